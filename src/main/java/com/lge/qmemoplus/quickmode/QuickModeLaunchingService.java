/*
 * Runs one screen-capture launch as a foreground service, driven from onStartCommand. It
 * screenshots the app in the background and checks the conditions that block a capture. It then
 * opens the quick-mode activity, binds the "com.lge.nextcapture" service, or does both. The bound
 * service replies through mMessenger to IncomingHandler. That reply either starts next capture
 * directly or opens a LaunchModeChooserWindow, whose selection starts the chosen feature and stops
 * this service. onCreate registers screen, cover, lens and camera listeners and onDestroy releases
 * them. The static sScreenshot and the fields set in onStartCommand are shared by all of these
 * paths.
 */
package com.lge.qmemoplus.quickmode;

import android.app.ActivityManager;
import android.app.ActivityManagerEx;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.lens.sdk.LensApi;
import com.lge.qmemoplus.App;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.popani.PopAniService;
import com.lge.qmemoplus.popani.PopAniStatus;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.mdm.LGMDMUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.CameraSound;
import com.lge.qmemoplus.utils.media.Screenshot;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;

/**
 * onCreate registers the listeners before any start request runs, and onDestroy unregisters them
 * and unbinds. Each start request runs with a fresh foreground notification.
 */
public class QuickModeLaunchingService extends Service {
    private static final String TAG = QuickModeLaunchingService.class.getSimpleName();

    /**
     * Holds the intent of the first start request. bindNextCaptureService, setLaunchedMode and
     * startQuickModeActivity read extras from it, so it must be assigned before any of them runs.
     */
    private Intent mReceivedIntent = null;
    /**
     * Component of the app behind the capture, looked up with index 0 in onStartCommand. It may be
     * null. Its package and class are sent to the nextcapture service once connected, and it is
     * added to the launch intents.
     */
    private ComponentName mBGComponent = null;
    /**
     * Starts as the "Q_BUTTON_PATH" extra with LAUNCHED_BY_HOTKEY as default. It is replaced by
     * LAUNCHED_ON_SECURITY when the background component matches the security class list.
     */
    private int mLaunchedMode = 0;
    /**
     * Set only by the lens availability callback, when the status is 2 and both QLens and Google
     * Lens are supported. showQLensToast reads it when the chooser opens.
     */
    private boolean mIsShowQLensToast;
    /**
     * Filled in asynchronously by the initGoogleLens callback. If the chooser opens before that
     * callback has run, the chooser gets the default false.
     */
    private boolean mIsSupportGoogleLens;
    /**
     * True means only quick mode is launched. The nextcapture service is then not bound unless
     * next capture starts directly, and the screenshot saving task stops the service when it
     * finishes.
     */
    private boolean mIsDirectStartQuickMode;
    private LensApi mLensApi;
    /**
     * Null when the activity service is not the extended type. Every use checks for null first.
     */
    private ActivityManagerEx mAmEx;

    private BroadcastReceiver mScreenReceiver;
    /**
     * Messenger to the bound nextcapture service. It is non-null only between onServiceConnected
     * and onServiceDisconnected.
     */
    private Messenger mService;
    private boolean mIsBound;

    /**
     * Static, so it outlives one service instance. screenshot() sets it to a mutable ARGB_8888
     * copy of the capture, and the rejection paths in startNextCaptureDirectly set it back to
     * null.
     */
    static Bitmap sScreenshot = null;
    /**
     * Chooser window. It stays null until startLaunchModeChooser runs, so the screen-off, unlock
     * and cover handlers check it before use.
     */
    private LaunchModeChooserWindow mWindow;
    /**
     * Set true on the camera checker thread whenever any camera becomes unavailable. Only
     * playCameraSound resets it, after it plays the sound in that branch.
     */
    private boolean mCameraInUse;

    /**
     * Values of Message.what for messages sent to the nextcapture service. MSG_SET_VALUE is also
     * the only what that IncomingHandler handles itself.
     */
    private static final int MSG_REGISTER_CLIENT = 18;
    private static final int MSG_UNREGISTER_CLIENT = 28;
    private static final int MSG_SET_VALUE = 38;

    /**
     * Values placed in arg2 of the unregister message. The enable value is sent only after next
     * capture was started; every other exit sends the disable value.
     */
    private static final int MSG_ARG2_ENABLE_ACCESS_SERVICE = 818;
    private static final int MSG_ARG2_DISABLE_ACCESS_SERVICE = 108;
    /**
     * Compared with arg1 of the reply from the nextcapture service.
     */
    public static final int MODE_ON = 218;
    public static final int MODE_OFF = 818;

    /**
     * Set true only for a quick-task next-capture launch. It skips the quick-mode activity, the
     * chooser and the camera sound. unbindNextCaptureService clears it.
     */
    private boolean mIsStartNextCaptureDirectly = false;
    /**
     * The "display_id" extra, default -1. The value 1 gets its own display context, launch options
     * and a direct quick-mode start; any other value is treated as the default display.
     */
    private int mDisplayId;
    private SmartCoverManager mSmartCoverManager;
    private SmartCoverManager.CoverCallback mCoverCallback;

    /**
     * Registration must come before the value message, because the register message carries
     * mMessenger as replyTo so that replies reach IncomingHandler.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName component, IBinder binder) {
            Log.d(TAG, "[onServiceConnected] nextcapture service connected");
            mService = new Messenger(binder);
            mIsBound = true;
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);

                Message messageToSend =
                        Message.obtain(null, MSG_SET_VALUE, hashCode(), 0);
                Bundle data = new Bundle();
                // mBGComponent was assigned in onStartCommand before bindService was called, which
                // is the only place binding starts.
                data.putString("package_name", mBGComponent.getPackageName());
                data.putString("class_name", mBGComponent.getClassName());
                messageToSend.setData(data);
                mService.send(messageToSend);
            } catch (RemoteException e) {
                // A failed send is only logged. The binding stays in place until
                // unbindNextCaptureService runs.
                Log.d(TAG, "[onServiceConnected] " + e.getMessage());
            }
        }

        public void onServiceDisconnected(ComponentName component) {
            Log.d(TAG, "[onServiceDisconnected] nextcapture service disconnected");
            // With mIsBound false, a later unbindNextCaptureService call does nothing, not even
            // the unbindService call.
            mIsBound = false;
            mService = null;
        }

    };

    private void bindNextCaptureService() {
        Log.d(TAG, "bindNextCaptureService");
        // The "imagePath" extra is read from the start intent, so this must run after
        // onStartCommand has stored mReceivedIntent.
        String layerImageUri = mReceivedIntent.getStringExtra("imagePath");
        if (layerImageUri != null) {
            // If the extra names a content URI with rows that this app made itself, that entry is
            // deleted before binding. A missing extra skips this step.
            Cursor c =
                    getContentResolver().query(Uri.parse(layerImageUri), null, null, null,
                            null);
            if (c != null) {
                // Moves to the first row. The getCount check below keeps an empty cursor from
                // being read.
                c.moveToNext();
                int owner = c.getColumnIndex(MediaStore.MediaColumns.OWNER_PACKAGE_NAME);
                // Short-circuit evaluation means getString runs only when there is a row and the
                // owner column exists (index not -1).
                if (c.getCount() != 0 && owner != -1 && getPackageName().equals(c.getString(owner))) {
                    getContentResolver().delete(Uri.parse(layerImageUri), null, null);
                }
                c.close();
            }
        }
        Intent service = new Intent(
                "com.lge.nextcapture.LaunchModeService.BIND");
        service.setPackage("com.lge.nextcapture");
        // BIND_AUTO_CREATE creates the remote service if needed. The connection arrives later on
        // mConnection, so nothing here waits for it.
        bindService(service, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * The unregister message goes out while the binding is still alive, carrying msgValue in arg2,
     * and unbindService follows it. mIsBound is cleared at the end, so later calls, such as the
     * one in onDestroy after a chooser choice, do nothing.
     */
    private void unbindNextCaptureService(int msgValue) {
        Log.d(TAG, "unbindNextCaptureService : isBounded = " + mIsBound);
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    msg.arg2 = msgValue;
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.d(TAG, "RemoteException" + e.getMessage());
                }
            }
            try {
                mIsStartNextCaptureDirectly = false;
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException : " + e.getMessage());
            }
            mIsBound = false;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[onCreate]");
        super.onCreate();
        // Listeners, the lens check and the camera callback are registered before the first
        // onStartCommand. A camera going unavailable in between is therefore already recorded in
        // mCameraInUse.
        registerReceivers();
        initGoogleLens();
        registerAvailabilityCallback();
    }

    /**
     * Created while the service object is being constructed, so the Handler's no-argument
     * constructor ties it to the looper of the thread creating the service.
     */
    class IncomingHandler extends Handler {

        public void handleMessage(Message msg) {
            // Sent for every incoming message before what is examined, including messages that end
            // up in the default branch.
            getApplicationContext().sendBroadcast(
                    new Intent("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH"));
            switch (msg.what) {
                case MSG_SET_VALUE:
                    // arg1 is the mode value from the nextcapture service, compared with MODE_ON
                    // and MODE_OFF.
                    if (startNextCaptureDirectly(msg.arg1)) {
                        stopSelf();
                        return;
                    } else {
                        // Not a direct next capture: the user picks the capture mode; the chooser
                        // stops the service once a choice is made.
                        startLaunchModeChooser(msg.arg1 == MODE_ON,
                                DeviceInfoUtils.isSupportQLens(getApplicationContext()),
                                mIsSupportGoogleLens);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Returns false only when this launch is not a direct next capture; the caller then opens
         * the capture-mode chooser. Every path that returns true either starts next capture or shows a
         * toast and unbinds. The orientation and wide-screen rejections also clear sScreenshot so
         * it is not left over for a later launch.
         */
        private boolean startNextCaptureDirectly(int msgValue) {
            boolean bRet = false;
            if (!mIsStartNextCaptureDirectly)
                return bRet;
            bRet = true;

            Configuration config = getApplicationContext().getResources().getConfiguration();
            // Any orientation other than portrait is rejected with a toast, which also unbinds the
            // service.
            if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
                handleUnableState(getResources().getString(
                        R.string.landscape_not_supported));
                sScreenshot = null;
                return bRet;
            }

            if (mAmEx != null && mAmEx.getWideScreenMode()) {
                handleUnableState(getResources().getString(
                        R.string.cannot_nextcapture_screen));
                sScreenshot = null;
                return bRet;
            }

            // Only MODE_ON starts capture. MODE_OFF and any other value end in the same "cannot
            // next capture" toast and unbind.
            switch (msgValue) {
                case MODE_ON:
                    // QSlide visibility is changed before the capture service starts.
                    QuickModeUtils.handleQSlideVisibility(
                            getApplicationContext(), true);
                    startNextCapture();
                    // Capture has started, so the unregister message carries the enable value.
                    unbindNextCaptureService(MSG_ARG2_ENABLE_ACCESS_SERVICE);
                    break;
                case MODE_OFF:
                    sScreenshot = null;
                    // no break occurred.
                default:
                    sScreenshot = null;
                    handleUnableState(getResources().getString(
                            R.string.cannot_nextcapture_screen));
            }

            return bRet;
        }

        /**
         * Logs the capture attempt, shows the message and unbinds with the disable value. It then
         * sets floating bar and pen UX visibility back to 0, reversing the 1 that onStartCommand
         * set.
         */
        private void handleUnableState(String string) {
            addMLTLog();
            showToast(string);
            unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
            QuickModeUtils.handleFloatingBarVisibility(
                    getApplicationContext(), 0);
            QuickModeUtils.handlePenUXVisibility(getApplicationContext(),
                    0);
        }

        private void addMLTLog() {
            // The log entry gets the background app's label only when its component is known.
            if (mBGComponent != null) {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_ScrollCapture",
                        DeviceInfoUtils.getAppLable(getApplicationContext(),
                                mBGComponent.getPackageName()));
            } else {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_ScrollCapture");
            }
        }
    }

    /**
     * Passed as replyTo in the register and unregister messages, so replies from the nextcapture
     * service arrive in IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    private final CameraManager.AvailabilityCallback mAvailabilityCallback =
            new CameraManager.AvailabilityCallback() {

                @Override
                public void onCameraAvailable(String cameraId) {
                    // Availability is only logged here. mCameraInUse is not reset by this
                    // callback.
                    super.onCameraAvailable(cameraId);
                    Log.d(TAG, "onCameraAvailable cameraId = " + cameraId);
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    // Any camera id sets the flag, and it stays set until playCameraSound consumes
                    // it.
                    mCameraInUse = true;
                    Log.d(TAG, "onCameraUnavailable cameraId = " + cameraId);
                }
            };
    private HandlerThread mCameraCheckThread;
    private Handler mCameraCheckHandler;
    private CameraManager mCameraManager;

    private void registerAvailabilityCallback() {

        // The callbacks run on this dedicated thread. mCameraInUse is therefore written here and
        // read on the sound thread.
        mCameraCheckThread =
                new HandlerThread("CameraAvailableChecker-Thread");
        mCameraCheckThread.start();

        mCameraCheckHandler = new Handler(mCameraCheckThread.getLooper());
        mCameraManager =
                (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        mCameraManager.registerAvailabilityCallback(mAvailabilityCallback,
                mCameraCheckHandler);
    }

    /**
     * Stops the checker thread's looper and then unregisters the callback. The callback field is
     * final and non-null, so unregistering always runs.
     */
    private void unregisterAvailabilityCallback() {
        if (mCameraCheckThread != null) {
            mCameraCheckThread.quit();
            mCameraCheckThread.interrupt();
        }
        if (mAvailabilityCallback != null)
            mCameraManager
                    .unregisterAvailabilityCallback(mAvailabilityCallback);
    }

    private void registerReceivers() {
        // Early screen-off cancels the chooser and ends the service. Unlock relaunches an existing
        // chooser window; it does not create one.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                if ("com.lge.android.intent.action.EARLY_SCREEN_OFF".equals(act)) {
                    if (mWindow != null) {
                        mWindow.cancel();
                    }
                    stopForeground(true);
                    stopSelf();
                } else if (Intent.ACTION_USER_PRESENT.equals(act)) {
                    if (mWindow != null) {
                        mWindow.launch();
                    }
                }
            }
        };
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction("com.lge.android.intent.action.EARLY_SCREEN_OFF");
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, screenStateFilter);

        // getLGSystemService may give null. The callback is then built but never registered.
        mSmartCoverManager = (SmartCoverManager) new LGContext(getApplicationContext())
                .getLGSystemService("smartcover");
        mCoverCallback = new SmartCoverManager.CoverCallback() {
            public void onStateChanged(int coverState) {
                // Only cover state 1 is acted on. Every other state is ignored.
                if (coverState == 1) {
                    // Posted to the main looper so that cancel runs on the main thread, as it does
                    // on the broadcast receiver path.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWindow != null) {
                                mWindow.cancel();
                            }
                        }
                    });
                }
            }
        };
        if (mSmartCoverManager != null) {
            mSmartCoverManager.registerCallback(mCoverCallback);
        }
    }

    /**
     * Each listener is released only if present and its reference is then nulled, so a second call
     * does nothing.
     */
    private void unRegisterReceivers() {
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        if (mSmartCoverManager != null && mCoverCallback != null) {
            mSmartCoverManager.unRegisterCallback(mCoverCallback);
            mSmartCoverManager = null;
            mCoverCallback = null;
        }
    }

    private void initGoogleLens() {
        mLensApi = new LensApi(getApplicationContext());
        // The result arrives asynchronously. The device setting is read first, and any non-zero
        // status then forces Google Lens support to false. For example, status 2 with QLens and
        // Google Lens both supported sets the QLens toast flag, writes "QLens" as the lens type,
        // and leaves mIsSupportGoogleLens false. Status 0 keeps the setting's value.
        mLensApi.checkLensAvailability(new LensApi.LensAvailabilityCallback() {
            @Override
            public void onAvailabilityStatusFetched(int availabilityStatus) {
                mIsSupportGoogleLens = DeviceInfoUtils.isSupportGoogleLens(getApplicationContext());

                Log.d(TAG, "get first supportGoogleLens value : " + mIsSupportGoogleLens);
                Log.d(TAG, "checkLensAvailability : " + availabilityStatus);

                if (availabilityStatus != 0) {
                    if (availabilityStatus == 2) {
                        if (DeviceInfoUtils.isSupportQLens(getApplicationContext())
                                && mIsSupportGoogleLens) {
                            mIsShowQLensToast = true;
                            DeviceInfoUtils.setSystemSettingLensType(getApplicationContext(),
                                    "QLens");
                        }
                    }
                    mIsSupportGoogleLens = false;
                }

                Log.d(TAG, "get last supportGoogleLens value : " + mIsSupportGoogleLens);
            }
        });
    }

    private void startAsForegroundService() {
        final String CHANNEL_ID = "QMEMOPLUS_LAUNCH";
        // The channel has to exist before a notification on it is posted with startForeground.
        NotificationUtils.createSaveNotificationChannelIfNeeded(this, CHANNEL_ID);

        Notification not = NotificationUtils.getNotification(getApplicationContext(), CHANNEL_ID,
                R.string.quick_mode_app_name,
                R.string.capturing_screen, R.drawable.stat_sys_capture_plus);

        startForeground(QuickModeConstants.SERVICE_ID_QUICKMODE, not);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "[onBind]");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand] falgs : " + flags + " / startId : " + startId);
        // Called first on every start, including starts that stop at once, so each start request
        // enters the foreground before it can stop.
        startAsForegroundService();

        // startId above 1 means this instance is already running. stopSelf() with no id stops the
        // whole service, so a repeat request ends the session in progress instead of starting a
        // second one.
        if (1 < startId) {
            stopSelf();
            return START_NOT_STICKY;
        }

        mReceivedIntent = intent;
        mDisplayId = mReceivedIntent.getIntExtra("display_id", -1);
        // The host's activity service may be a plain ActivityManager; then there is no LG extension.
        mAmEx = getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE) instanceof ActivityManagerEx amEx ? amEx : null;
        if (mAmEx != null && mAmEx.getLockTaskModeState() != 0) {
            Log.d(TAG, "[onStartCommand] stop service, getLockTaskModeState = "
                    + mAmEx.getLockTaskModeState());
            // The toast text depends on the navigation mode: full gesture, normal, or any other
            // mode.
            if (DeviceInfoUtils.getNavigationMode(this) == DeviceInfoUtils.NAVIGATION_MODE_ONLY_GESTURE) {
                Toast.makeText(this, R.string.screen_pinning_toast_full_gesture,
                        Toast.LENGTH_SHORT).show();
            } else if (DeviceInfoUtils.getNavigationMode(this) == DeviceInfoUtils.NAVIGATION_MODE_NORMAL) {
                Toast.makeText(this, R.string.lock_to_app_toast,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.screen_pinning_toast_recents_invisible,
                        Toast.LENGTH_SHORT).show();
            }
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Sets pen UX and floating bar visibility with 1. The blocked-launch path at the end of
        // this method and handleUnableState set them back with 0; the quick-task stop and
        // permission paths below do not.
        QuickModeUtils.handlePenUXVisibility(this, 1);

        boolean sleep = QuickModeUtils.handleFloatingBarVisibility(this, 1);
        // Waits 50 ms, before any screenshot is taken, only when the floating bar call returns
        // true.
        if (sleep) {
            SystemClock.sleep(50);
        }

        // This read defaults to LAUNCHED_DEFAULT, while setLaunchedMode defaults to
        // LAUNCHED_BY_HOTKEY. An intent without the extra therefore matches none of these
        // quick-task modes here.
        int launchedMode = mReceivedIntent.getIntExtra(
                "com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_DEFAULT);
        if (launchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_QUICKMODE
                || launchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP
                || launchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_NEXTCAPTURE) {
            getApplicationContext().sendBroadcast(
                    new Intent("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH"));
            // A quick-task launch while quick mode is already showing tells it to stop and ends
            // this service, so the same quick task acts as a toggle.
            if (((App)getApplicationContext()).isQuickModeLaunched()) {
                finishQuickMode(false);
                stopSelf();
                return START_NOT_STICKY;
            } else if (launchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_NEXTCAPTURE) {
                // The flag is set before the permission check. Without storage permission, the
                // permission activity is opened with reason 10600 and the service stops before any
                // capture.
                mIsStartNextCaptureDirectly = true;
                if (!PermissionUtils.checkStoragePermission(getApplicationContext())) {
                    Intent openPermConfirmationIntent = new Intent(
                        "com.lge.qmemoplus.action.OPEN_PERMISSION_ACTIVITY");
                    openPermConfirmationIntent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openPermConfirmationIntent.putExtra("REQUEST_REASON", 10600);
                    this.startActivity(openPermConfirmationIntent);
                    stopForeground(true);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
        }
        // Index 0 is used here. playCameraSound asks for index 1 when this component is the
        // quick-mode activity itself.
        mBGComponent = DeviceInfoUtils.getBGAppComponentName(getApplicationContext(), 0);
        // Must follow the mBGComponent and mDisplayId assignments, because the security check and
        // isDirectStartQuickmode read them.
        setLaunchedMode();

        // Short-circuit evaluation means no screenshot is taken when a check blocks the launch.
        if (isAbleToLaunch(mBGComponent) && screenshot()) {
            // The sound decision runs off the main thread. It may call getRunningServices and read
            // mCameraInUse.
            Thread playSoundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playCameraSound();
                }
            });
            playSoundThread.start();
            // Direct next capture: no activity, then bind. Direct quick mode: activity, no
            // binding, and the saving task stops the service. Neither: activity, then bind, and
            // the chooser follows the reply.
            if (!mIsStartNextCaptureDirectly) {
                startQuickModeActivity();
            }
            if (!mIsDirectStartQuickMode || mIsStartNextCaptureDirectly) {
                bindNextCaptureService();
            }

            Log.d(TAG, "[onStartCommand] Launched mode : " + mLaunchedMode);
            Log.d(TAG, "[onStartCommand] BG component : " + mBGComponent);
            Log.d(TAG, "[onStartCommand] mIsDirectStartQuickMode : " + mIsDirectStartQuickMode);
            return START_NOT_STICKY;
        }
        // Reached when a check blocked the launch or the screenshot failed. Most checks have
        // already shown their own toast; isPenDetached shows none.
        QuickModeUtils.handleFloatingBarVisibility(this, 0);
        QuickModeUtils.handlePenUXVisibility(this, 0);
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Returns true at once for the listed launch modes, when the nextcapture package is not
     * enabled, on the light version, or for display 1. Otherwise it returns multi-window or
     * wide-screen mode. getWideScreenMode is not called when multi-window mode is already true,
     * and an exception leaves whatever was computed so far.
     */
    private boolean isDirectStartQuickmode(int launchedMode) {
        boolean ret = false;

        if (launchedMode == QuickModeActions.LAUNCHED_BY_OTHER_MODULE
                || launchedMode == QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS
                || launchedMode == QuickModeActions.LAUNCHED_BY_NEXTCAPTURE
                || launchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_QUICKMODE
                || launchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP
                || DeviceInfoUtils.getAppState(this,
                        "com.lge.nextcapture") != DeviceInfoUtils.APP_STATE_ENABLED
                || DeviceInfoUtils.isLightVersion(this) || mDisplayId == 1) {
            return true;
        }

        try {
            if (mAmEx != null) {
                ret = mAmEx.inMultiWindowMode();
                ret = ret || mAmEx.getWideScreenMode();
            }
        } catch (Exception e) {
            Log.d(TAG, "[isDirectStartQuickmode] " + e.getMessage());
        }
        return ret;
    }

    private boolean screenshot() {
        // Security and volume-up launches take no screenshot. They leave sScreenshot as it is and
        // start no saving task.
        if (QuickModeActions.LAUNCHED_ON_SECURITY == mLaunchedMode ||
            QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode) {
            return true;
        }

        Bitmap bitmap = Screenshot.getLayerScreenShot(getApplicationContext(), mDisplayId);
        // A failed capture shows a toast and returns false, so onStartCommand takes its
        // blocked-launch path.
        if (bitmap == null) {
            String message = getResources().getString(R.string.cannot_take_screenshot);
            showToast(message);
            return false;
        }
        int rotation = getRotation();
        Log.d(TAG, "[screenshot] width " + bitmap.getWidth() +
                " height "+ bitmap.getHeight());

        // On a notched display turned 90 or 270 degrees, the inset is scaled by the bitmap height
        // over the device's maximum size. For example, height 1560, max size 3120 and inset 100
        // give notchSize 50, so the top 50 rows are dropped and 1510 remain.
        if (DeviceInfoUtils.isNotchDisplay()
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && DeviceInfoUtils.getNotchInset(getApplicationContext(), mDisplayId) > 0) {
            int maxsize = DeviceInfoUtils.getRealDeviceMaxSize(this);
            int notchSize = Math.round((float) (bitmap.getHeight() / (float) (maxsize)) *
                    (float) DeviceInfoUtils.getNotchInset(getApplicationContext(), mDisplayId));
            Log.d(TAG, "[screenshot] notchSize " + notchSize);

            // sScreenshot is cut from a separate mutable copy. The saving task can then recycle
            // the original without touching the shared bitmap. The saved file holds the uncropped
            // capture.
            sScreenshot = Bitmap.createBitmap(
                    bitmap.copy(Bitmap.Config.ARGB_8888, true),
                    0, notchSize, bitmap.getWidth(), bitmap.getHeight() - notchSize);
        } else {
            sScreenshot = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        new ScreenshotSavingTask(bitmap).execute();
        return true;
    }

    /**
     * Writes the original capture to the background-screenshot file off the main thread and
     * recycles it. onPostExecute runs on the main thread and announces the save with a local
     * broadcast. The result is always true.
     */
    private class ScreenshotSavingTask extends AsyncTask<Void, Void, Boolean> {

        Bitmap mScreenshot = null;

        public ScreenshotSavingTask(Bitmap screenshot) {
            mScreenshot = screenshot;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            BitmapUtils.saveBitmapToFileUsingByte(QuickModeUtils.getBGScreenshotFile(getApplicationContext()),
                    mScreenshot);
            if (mScreenshot != null) {
                mScreenshot.recycle();
                mScreenshot = null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSucceed) {
            Intent intent = new Intent("com.lge.qmemoplus.action.INTERNAL_BG_SCREENSHOT_SAVED");
            intent.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            // if scroll capture is not launched, only quick mode is launched
            if (mIsDirectStartQuickMode) {
                stopForeground(true);
                stopSelf();
            }
            super.onPostExecute(isSucceed);
        }
    }

    private void setLaunchedMode() {
        // Security detection overrides the mode from the extra. mIsDirectStartQuickMode is then
        // computed from the final mode.
        mLaunchedMode = mReceivedIntent.getIntExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_BY_HOTKEY);
        if (mBGComponent != null
                && DeviceInfoUtils.checkBGAppComponent(getApplicationContext(), mBGComponent,
                        0, QuickModeConstants.CLASSES_SECURITY, false)) {
            mLaunchedMode = QuickModeActions.LAUNCHED_ON_SECURITY;
        }
        mIsDirectStartQuickMode = isDirectStartQuickmode(mLaunchedMode);
    }

    /**
     * The checks run in order and stop at the first failure, so at most one toast is shown.
     */
    private boolean isAbleToLaunch(ComponentName bgComponent) {
        return !isPenDetached() &&
                !checkCallState() && !isScreenshotBlocked() && !isVMWareVisible() &&
                    !isStorageFull() &&
                        !LGMDMUtils.isMDMBlockedScreenCapture(getApplicationContext(), bgComponent);
    }

    /**
     * Blocks a pen-detach launch while quick mode is already launched. No toast is shown.
     */
    private boolean isPenDetached() {
        return (((App) getApplicationContext()).isQuickModeLaunched())
                && (QuickModeActions.LAUNCHED_BY_DETACHING_PEN == mLaunchedMode);
    }

    private boolean checkCallState() {
        int callState = DeviceInfoUtils.getCallState(getApplicationContext());
        // Ringing and outgoing call states each block the launch with their own toast. Any other
        // state allows it.
        if (callState == DeviceInfoUtils.CALL_STATE_RINGING) {
            String message = getResources().getString(R.string.not_available_during_incoming_call);
            showToast(message);
            return true;
        } else if (callState == DeviceInfoUtils.CALL_STATE_OUTGOING) {
            String message = getResources().getString(R.string.not_available_during_outgoing_call);
            showToast(message);
            return true;
        }
        return false;
    }

    private boolean isScreenshotBlocked() {
        // The setting name is read by reflection from a static field, so the instance passed to
        // get is not used. Any exception or Error, such as a missing field, counts as not blocked.
        // A stored value of 1 blocks the launch.
        try {
            String strSet =
                    (String) Settings.Secure.class.getDeclaredField("SCREENSHOT_BLOCKED")
                            .get(new Settings.Secure());
            if (Settings.Secure.getInt(getContentResolver(), strSet, 0) == 1) {
                String message = getResources().getString(R.string.disabled_screenshot_by_prolicy);
                showToast(message);
                return true;
            }
        } catch (Exception e) {
            return false;
        } catch (java.lang.Error e) {
            return false;
        }
        return false;
    }

    private boolean isVMWareVisible() {
        if (DeviceInfoUtils.isVMWareVisible(getApplicationContext())) {
            String message = getResources().getString(R.string.disabled_screenshot_by_prolicy);
            showToast(message);
            return true;
        }
        return false;
    }

    private boolean isStorageFull() {
        // Volume-up launches skip the storage checks, matching screenshot(), which saves nothing
        // for that mode.
        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode) {
            return false;
        }
        if (!StorageUtils.isAvailableStorage()) {
            String message = getResources().getString(R.string.no_storage);
            showToast(message);
            return true;
        }
        if (!StorageUtils.hasEnoughMemory(StorageUtils.STORAGE_FULL_SIZE_KB)) {
            String message = getResources().getString(R.string.not_enough_internal_storage);
            showToast(message);
            return true;
        }
        return false;
    }

    /**
     * The parameter hides the field. Only 1 selects display 1, and every other value, such as -1,
     * uses the default display. The service itself is returned when the display manager or display
     * is null.
     */
    private Context createDisplayContext(int mDisplayId) {
        int displayId = mDisplayId == 1 ? 1 : Display.DEFAULT_DISPLAY;
        Context displayContext = this;
        DisplayManager dm =
                (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            Display display = dm.getDisplay(displayId);
            if (display != null) {
                displayContext = createDisplayContext(display);
            }
        }
        return displayContext;
    }

    /**
     * Each selection sends its own unbind value: enable only for full-screen next capture, disable
     * for the rest. The service stops after any selection, including unknown values, so the unbind
     * in onDestroy that follows does nothing.
     */
    private void startLaunchModeChooser(boolean isScrollCapture, boolean isEllieVision,
            boolean isSupportGoogleLens) {
        mWindow = new LaunchModeChooserWindow(createDisplayContext(mDisplayId), isScrollCapture, isEllieVision,
                isSupportGoogleLens);
        mWindow.setOnLaunchModeSelectListener(new OnLaunchModeSelectListener() {

            @Override
            public void onSelected(int launchMode) {
                switch (launchMode) {
                    case QuickModeConstants.LAUNCH_MODE_FULL_SCREEN: // next capture
                        // Quick mode is told to stop with nextcapture true before the capture
                        // service starts; GIF capture sends false instead.
                        finishQuickMode(true);
                        startNextCapture();
                        unbindNextCaptureService(MSG_ARG2_ENABLE_ACCESS_SERVICE);
                        break;
                    case QuickModeConstants.LAUNCH_MODE_CANCEL:
                        unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
                        break;
                    case QuickModeConstants.LAUNCH_MODE_CURRENT_SCREEN: // current screen
                        CommonUtils.addMLTLog(getApplicationContext(),
                                "Qmemo_CurrentScreen");
                        unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
                        break;
                    case QuickModeConstants.LAUNCH_MODE_ELLIE_VISION: // EllieVision
                        sendStartEllieVision();
                        unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
                        break;
                    case QuickModeConstants.LAUNCH_MODE_GOOGLE_LENS: // Google Lens
                        sendStartGoogleLens();
                        unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
                        break;
                    case QuickModeConstants.LAUNCH_MODE_GIF_CAPTURE: // GIF capture
                        finishQuickMode(false);
                        startGifCapture();
                        unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
                        break;
                    default:
                        break;
                }
                stopForeground(true);
                stopSelf();
            }
        });
        // The toast, when flagged, is shown right after the window launches.
        mWindow.launch();
        showQLensToast();
    }

    private void showQLensToast() {
        if (mIsShowQLensToast) {
            Toast qlensToast = Toast.makeText(getApplicationContext(),
                        R.string.setting_visual_search_error_code_language, Toast.LENGTH_SHORT);
            qlensToast.setGravity(
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0,
                        getApplicationContext().getResources().getDimensionPixelSize(
                                R.dimen.google_lens_toast_offset));
            qlensToast.show();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process get it. The
     * nextcapture extra is false.
     */
    private void sendStartGoogleLens() {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_GoogleLens");
        Intent intent = new Intent();
        intent.setAction("com.lge.qmemoplus.action.INTERNAL_START_GOOGLE_LENS");
        intent.putExtra("nextcapture", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendStartEllieVision() {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_EllieVision");
        Intent intent = new Intent();
        intent.setAction("com.lge.qmemoplus.action.INTERNAL_START_ELLIEVISION");
        intent.putExtra("nextcapture", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Visibility is set with 1 again before the capture service starts. handleUnableState may have
     * reset it on another path. The explicit component together with display_id and bgAppInfo
     * tells the capture service where and what to capture.
     */
    private void startNextCapture() {

        QuickModeUtils.handleFloatingBarVisibility(this, 1);
        QuickModeUtils.handlePenUXVisibility(this, 1);

        Intent intent = new Intent("com.lge.nextcapture.captureService.START");
        intent.setPackage("com.lge.nextcapture");
        intent.setComponent(new ComponentName("com.lge.nextcapture",
                "com.lge.nextcapture.capture.CaptureService"));
        intent.putExtra("display_id", mDisplayId);
        if (mBGComponent != null) {
            intent.putExtra("bgAppInfo",
                    mBGComponent);
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_ScrollCapture",
                    DeviceInfoUtils.getAppLable(getApplicationContext(),
                            mBGComponent.getPackageName()));
        } else {
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_ScrollCapture");
        }
        startForegroundService(intent);
    }

    /**
     * Logs the capture, sets the pop-animation preference to true, then starts PopAniService with
     * the pen-detached event.
     */
    private void startGifCapture() {
        if (mBGComponent != null) {
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_GIFCapture",
                    DeviceInfoUtils.getAppLable(getApplicationContext(),
                            mBGComponent.getPackageName()));
        } else {
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_GIFCapture");
        }
        // execute popani
        PopAniStatus.setPopAniPreference(getApplicationContext(), true);
        Intent popAniStart = new Intent(this, PopAniService.class);
        popAniStart.putExtra("POPANI_EVENT", PopAniService.EXTRA_ACCESSORY_PEN_DETACHED);
        startForegroundService(popAniStart);
    }

    private void startQuickModeActivity() {
        Intent quickModeIntent = makeDefaultIntent();
        // A launch from another module forwards its package, class and background type. A crop
        // quick-task launch puts its mode into the extra again.
        if (mLaunchedMode == QuickModeActions.LAUNCHED_BY_OTHER_MODULE) {
            String pkgName = mReceivedIntent.getStringExtra("package");
            String clsName = mReceivedIntent.getStringExtra("class");
            int bgType = mReceivedIntent.getIntExtra("bgType", QuickModeConstants.BG_TYPE_SCREENSHOT);

            quickModeIntent.putExtra("package", pkgName);
            quickModeIntent.putExtra("class", clsName);
            quickModeIntent.putExtra("bgType", bgType);
        } else if (mLaunchedMode == QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP) {
            quickModeIntent.putExtra("com.lge.intent.extra.Q_BUTTON_PATH",
                    QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP);
        }

        ActivityOptions options = ActivityOptions.makeBasic();
        // Display 1 gets a new task, no history and multiple-task flags plus the display_id extra.
        // Every other value launches on the default display.
        if (mDisplayId == 1) {
            options.setLaunchDisplayId(mDisplayId);

            quickModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            quickModeIntent.putExtra("display_id", mDisplayId);
        } else {
            options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
        }

        startActivityAsUser(quickModeIntent,
                options != null ? options.toBundle() : null, UserHandle.CURRENT);
        // A volume-up launch starts no saving task, so nothing else would stop the service. It is
        // stopped right after the activity launch.
        if (mLaunchedMode == QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS) {
            stopSelf();
        }
    }

    /**
     * The nextcapture extra tells the receiver whether next capture follows the stop.
     */
    private void finishQuickMode(boolean isNextCapture) {
        Intent intent = new Intent();
        intent.setAction("com.lge.qmemoplus.action.INTERNAL_STOP");
        intent.putExtra("nextcapture", isNextCapture);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Intent makeDefaultIntent() {
        // The constructor action is always overwritten. A launch from another module uses
        // LAUNCH_QUICKMODE and every other mode uses LAUNCH_SYSTEM_CAPTURE.
        Intent intent = new Intent("com.lge.qmemoplus.action.LAUNCH_QUICKMODE");
        if (mLaunchedMode == QuickModeActions.LAUNCHED_BY_OTHER_MODULE) {
            intent.setAction("com.lge.qmemoplus.action.LAUNCH_QUICKMODE");
        } else {
            intent.setAction("com.lge.qmemoplus.action.LAUNCH_SYSTEM_CAPTURE");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Volume-up launches also clear any existing task of the activity.
        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", mLaunchedMode);
        intent.putExtra("rotation", getRotation());
        intent.putExtra("systembarState", DeviceInfoUtils.getSystemBarRegionState());
        if (mBGComponent != null) {
            intent.putExtra("bgAppInfo", mBGComponent);
        }
        // wideMode stays false when mAmEx is null or the query throws.
        boolean inWideScreenMode = false;
        try {
            if (mAmEx != null) {
                inWideScreenMode = mAmEx.getWideScreenMode();
            }
        } catch (Exception e) {
            Log.d(TAG, "[makeDefaultIntent] " + e.getMessage());
        } catch (Error e) {
            Log.d(TAG, "[makeDefaultIntent] " + e.getMessage());
        }
        intent.putExtra("wideMode", inWideScreenMode);

        return intent;
    }

    private int getRotation() {
        // Rotation is taken from the same display that createDisplayContext picks for mDisplayId.
        Context context = createDisplayContext(mDisplayId);
        Display display = context.getDisplay();
        int rotation = display.getRotation();

        Log.d(TAG, "[getRotation] rotation : " + rotation);

        return rotation;
    }

    private void playCameraSound() {
        // Volume-up and direct next-capture launches play no sound.
        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode
                || mIsStartNextCaptureDirectly) {
            return;
        }
        if (mBGComponent != null) {
            // When the top component is the quick-mode activity, the component at index 1 is
            // checked instead. No component there means no sound. A non-camera app there falls
            // through to the camera-in-use check below.
            if ("com.lge.qmemoplus.quickmode.QuickModeActivity".equals(mBGComponent.getClassName())) {
                ComponentName realBGApp = DeviceInfoUtils.getBGAppComponentName(
                        getApplicationContext(), 1);
                if (realBGApp == null) {
                    return;
                }
                if ("com.lge.camera".equals(realBGApp.getPackageName())) {
                    new CameraSound(getApplicationContext(),
                            CameraSound.SOUNDTYPE_CAPTURE).play();
                    Log.d(TAG, "realBGApp.getPackageName()");
                    return;
                }
            }
            if ("com.lge.camera"
                    .equals(mBGComponent.getPackageName())) {
                new CameraSound(getApplicationContext(), CameraSound.SOUNDTYPE_CAPTURE)
                        .play();
                Log.d(TAG, "mBGComponent.getPackageName()");
            } else if (mCameraInUse) {
                if (!isAirTouchServiceRunning()) {
                    new CameraSound(getApplicationContext(), CameraSound.SOUNDTYPE_CAPTURE)
                            .play();
                    Log.d(TAG, "mCameraInUse");
                    mCameraInUse = false;
                }
            }
        }

    }

    /**
     * @return whether or not airtouch service is running
     */
    private boolean isAirTouchServiceRunning() {
        boolean retValue = false;
        ActivityManager manager =
                (ActivityManager) getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);

        try {
            // Scans every running service for either of two class names and stops at the first
            // match. A NullPointerException during the scan returns false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.lge.airtouchappservice.service.AirTouchAppService".equals(
                        service.service.getClassName()) ||
                        "com.lge.globaltofservice.service.GlobalUIService".equals(
                                service.service.getClassName())) {
                    Log.d(TAG, "Air touch service is running");
                    retValue = true;
                    break;
                }
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException " + e);
        }

        return retValue;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
        // Releases the listeners, the camera thread and the binding. The unbind does nothing when
        // the service is already unbound.
        unRegisterReceivers();
        unregisterAvailabilityCallback();
        unbindNextCaptureService(MSG_ARG2_DISABLE_ACCESS_SERVICE);
    }

}
