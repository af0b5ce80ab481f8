/*
 * Runs the foreground service behind PopAniWindow: onStartCommand posts a notification, then ends
 * at once during a call, with low storage, in wide screen mode, when the reported component
 * belongs to one listed package, or without storage permission. For a pen-detached event,
 * handlePopAni builds the window, sets the PopAni show preference, runs a storage check and
 * registers finish and screen-off receivers, and registerActivityTrigger then watches resumed
 * activities. A resumed permission activity leads to finishService, whose finish broadcast clears
 * the preference and stops the service. onDestroy releases whatever was registered.
 */
package com.lge.qmemoplus.popani;

import android.app.ActivityManagerEx;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.frameworks.IActivityTrigger;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.lang.ref.WeakReference;

public class PopAniService extends Service {
    private static final String TAG = "PopAniService";

    /**
     * handlePopAni reads this key with -1 as default, so a missing extra falls to the no-op
     * default branch.
     */
    public static final String INTENT_EXTRA_POPANI_EVENT = "POPANI_EVENT";
    public static final int EXTRA_ACCESSORY_PEN_DETACHED = 0;

    /**
     * Class names that isShowPermissionActivity matches as substrings; any of them resuming ends
     * the service.
     */
    public static final String PERMISSION_GRANT
            = "com.android.packageinstaller.permission.ui.GrantPermissionsActivity";
    public static final String PERMISSION_MANAGE
            = "com.android.packageinstaller.permission.ui.ManagePermissionsActivity";
    public static final String PERMISSION_REQUEST
            = "com.lge.app.permission.RequestPermissionsActivity";

    /**
     * Assigned only in handlePopAni, so other methods check for null; the screen-off receiver is
     * registered only after it is set.
     */
    private PopAniWindow mPopAniWindow;
    /**
     * Set true on the first pen-detached event and never cleared here, so later events to the same
     * instance return early instead of opening a second window.
     */
    private boolean mIsShow = false;
    private InitGuidePopUp mInitGuidePopUp;
    private BroadcastReceiver mPopAniFinishReceiver;
    private BroadcastReceiver mScreenOffReceiver;
    /**
     * The trigger and its handler are created lazily in registerActivityTrigger; the trigger is
     * cleared only after a successful unregister.
     */
    private ActivityTrigger mActivityTrigger;
    private Handler mActivityTriggerHandler;
    /**
     * Kept so registerActivityTrigger can read the outcome of the check made in handlePopAni.
     */
    private PopAniStorageCheck mPopAniStorageCheck;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The channel has to exist before startForeground posts on it, and going foreground comes
        // before every check so even the paths that stop at once have done it.
        NotificationUtils.createSaveNotificationChannelIfNeeded(this, "QMEMOPLUS_POPANI");
        startForeground(QuickModeConstants.SERVICE_ID_POP_ANI,
                NotificationUtils.getNotification(getApplicationContext(), "QMEMOPLUS_POPANI",
                        R.string.gif_capture, R.string.capturing_screen, R.drawable.stat_sys_capture_plus));

        // isAbleToLaunch has already shown its toast; stopForeground(true) also removes the
        // notification.
        if (!isAbleToLaunch()) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Without storage permission the service only opens the permission activity with reason
        // code 10400 and ends; nothing here resumes the request after a grant.
        if (!PermissionUtils.checkStoragePermission(getApplicationContext())) {
            Intent permissionIntent = new Intent("com.lge.qmemoplus.action.OPEN_PERMISSION_ACTIVITY");
            // NEW_TASK is required to start an activity from a service context.
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            permissionIntent.putExtra("REQUEST_REASON", 10400);
            startActivity(permissionIntent);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // A null intent handles no event and registers no trigger.
        if (intent != null) {
            if (intent.getIntExtra("QUICKTASK_TOOL", -1) == QuickModeConstants.QUICK_TASK_TOOL_OPERATION) {
                Intent quickcollapse = new Intent("com.lge.quicktasktools.fab.collapse");
                quickcollapse.setPackage("com.lge.floatingbar");
                sendBroadcast(quickcollapse);
            }

            // The previous image is deleted only when the query returns a cursor with at least one
            // row; getCount decides, not the result of moveToNext.
            String imagePath = intent.getStringExtra("imagePath");
            if (imagePath != null) {
                Cursor cursor = getContentResolver().query(Uri.parse(imagePath), null, null,
                        null, null);
                if (cursor != null) {
                    cursor.moveToNext();
                    if (cursor.getCount() != 0) {
                        getContentResolver().delete(Uri.parse(imagePath), null, null);
                    }
                    cursor.close();
                }
            }
            handlePopAni(intent);
            // Runs after handlePopAni so it sees the storage check object that handlePopAni may
            // have created.
            registerActivityTrigger();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only receivers that were registered are unregistered, since unregisterReceiver throws
        // for an unknown receiver, as happens when the service stopped before handlePopAni.
        if (mPopAniFinishReceiver != null) {
            unregisterReceiver(mPopAniFinishReceiver);
            mPopAniFinishReceiver = null;
        }
        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffReceiver = null;
        }
        if (mPopAniWindow != null) {
            mPopAniWindow.removeAllView();
        }

        unregisterActivityTrigger();

        // This collapse broadcast carries state 0, unlike the one in onStartCommand, which has no
        // state extra.
        if (DeviceInfoUtils.isSupportFloatingBar(getApplicationContext())) {
            Intent quickcollapse = new Intent("com.lge.quicktasktools.fab.collapse");
            quickcollapse.putExtra("state", 0);
            quickcollapse.setPackage("com.lge.floatingbar");
            sendBroadcast(quickcollapse);
        }
    }

    /**
     * Only EXTRA_ACCESSORY_PEN_DETACHED does anything; any other value, including the -1 default,
     * is ignored.
     */
    private void handlePopAni(Intent intent) {
        int event = intent.getIntExtra(INTENT_EXTRA_POPANI_EVENT, -1);
        switch (event) {
            case EXTRA_ACCESSORY_PEN_DETACHED:
                if (mIsShow) {
                    return;
                }
                // The preference goes true before the storage check; PopAniStorageCheck, built
                // with reset true, sets it back to false on failure.
                PopAniStatus.setPopAniPreference(getApplicationContext(), true);
                mPopAniWindow = new PopAniWindow(this);

                mIsShow = true;

                // Each receiver is registered at most once per instance; the null check prevents a
                // second registration.
                if (mPopAniFinishReceiver == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH");
                    mPopAniFinishReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Clearing the preference and stopping here makes onDestroy release
                            // the remaining receivers, the window and the trigger.
                            if ("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH".equals(intent.getAction())) {
                                PopAniStatus.setPopAniPreference(getApplicationContext(), false);
                                stopForeground(true);
                                stopSelf();
                            }
                        }
                    };
                    registerReceiver(mPopAniFinishReceiver, filter);
                }

                mPopAniStorageCheck = new PopAniStorageCheck(this, true);
                // On failure the method returns before the guide popup and the screen-off
                // receiver, but the window, the finish receiver and the true preference already
                // exist.
                if (!mPopAniStorageCheck.checkStorage()) {
                    return;
                }

                mInitGuidePopUp = new InitGuidePopUp(this);
                mInitGuidePopUp.showDialog();

                if (mScreenOffReceiver == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.lge.android.intent.action.EARLY_SCREEN_OFF");
                    mScreenOffReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction().equals("com.lge.android.intent.action.EARLY_SCREEN_OFF")) {
                                // mPopAniWindow is non-null here because it is assigned before
                                // this receiver is registered.
                                mPopAniWindow.screenOff();
                            }
                        }
                    };
                    registerReceiver(mScreenOffReceiver, filter);
                }
                break;
            default:
                break;
        }
    }

    private void registerActivityTrigger() {
        // Skips registration when a check object exists and its isStorageFull() returns true,
        // which is that object's mIsAvailableStorage flag; with no check object registration goes
        // ahead.
        if (mPopAniStorageCheck != null && mPopAniStorageCheck.isStorageFull()) {
            return;
        }

        if (mActivityTriggerHandler == null) {
            // The handler binds to the calling thread's looper, so the Binder callbacks in
            // ActivityTrigger hand their work over to that thread.
            mActivityTriggerHandler = new PermissionHandler(this);
        }

        if (mActivityTrigger == null) {
            mActivityTrigger = new ActivityTrigger();
            try {
                ActivityManagerEx am = (ActivityManagerEx) getSystemService(Context.ACTIVITY_SERVICE);
                am.registerActivityTrigger(mActivityTrigger);
                Log.d(TAG, "[registerActivityTrigger] ok");
            } catch (Exception e) {
                Log.d(TAG, "[registerActivityTrigger] " + e.getMessage());
            }
        }
    }

    private void unregisterActivityTrigger() {
        if (mActivityTrigger != null) {
            try {
                ActivityManagerEx am = (ActivityManagerEx) getSystemService(Context.ACTIVITY_SERVICE);
                am.unregisterActivityTrigger(mActivityTrigger);
                mActivityTrigger = null;
                Log.d(TAG, "[unregisterActivityTrigger] ok");
            } catch (Exception e) {
                Log.d(TAG, "[unregisterActivityTrigger] " + e.getMessage());
            }
        }
    }

    /**
     * An empty name falls back to getBGAppComponentName, whose toString looks like
     * "ComponentInfo{pkg/cls}"; e.g.
     * "ComponentInfo{com.android.packageinstaller/com.android.packageinstaller.permission.ui.GrantPermissionsActivity}"
     * contains PERMISSION_GRANT and gives true, while a still empty name gives false.
     */
    private boolean isShowPermissionActivity(String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            ComponentName tmpComponent = DeviceInfoUtils.getBGAppComponentName(
                    this.getApplicationContext(), 0);
            if (tmpComponent != null) {
                componentName = tmpComponent.toString();
            }
        }
        if (TextUtils.isEmpty(componentName)) {
            return false;
        }

        return componentName.contains(PERMISSION_GRANT)
                || componentName.contains(PERMISSION_MANAGE)
                || componentName.contains(PERMISSION_REQUEST);
    }

    /**
     * Holds the service weakly so a queued message does not keep a destroyed service reachable;
     * msg.obj must be the String put there by activityResuming.
     */
    private static class PermissionHandler extends Handler {
        private final WeakReference<PopAniService>mService;

        PermissionHandler(PopAniService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            String activityName = (String) msg.obj;
            Log.d(TAG, "[mActivityTriggerHandler] " + activityName);

            PopAniService service = mService.get();
            if (service == null) {
                Log.d(TAG, "PermissionHandler: PopAniService has already been destroyed.");
                return;
            }

            if (service.isShowPermissionActivity(activityName)) {
                service.finishService();
            }
        }
    }

    /**
     * Removes the window at once and leaves stopping to the finish receiver from handlePopAni;
     * without that receiver this broadcast changes nothing in this class.
     */
    private void finishService() {
        if (mPopAniWindow != null) {
            mPopAniWindow.removeAllView();
        }

        Intent intent = new Intent("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH");
        sendBroadcast(intent);
    }

    /**
     * activityStarting only logs; activityResuming forwards the component name to
     * mActivityTriggerHandler, which registerActivityTrigger creates before this object.
     */
    private class ActivityTrigger extends IActivityTrigger.Stub {
        @Override
        public void activityStarting(String componentName) {
            Log.d(TAG, "[activityStarting]");
        }

        @Override
        public void activityResuming(String componentName) {
            Message msg = new Message();
            msg.obj = componentName;
            mActivityTriggerHandler.sendMessage(msg);
        }
    }

    private boolean isAbleToLaunch() {
        // The checks short-circuit in order, so only the first failing one shows its toast; e.g.
        // during a ringing call storage is never checked.
        if (checkCallState() || isStorageFull() || isWideScreenMode() || isUplusIdolLive()) {
            if (DeviceInfoUtils.isSupportFloatingBar(getApplicationContext())) {
                Intent quickcollapse = new Intent("com.lge.quicktasktools.fab.collapse");
                quickcollapse.putExtra("state", 0);
                quickcollapse.setPackage("com.lge.floatingbar");
                sendBroadcast(quickcollapse);
            }
            return false;
        }
        return true;
    }

    private boolean checkCallState() {
        int callState = DeviceInfoUtils.getCallState(getApplicationContext());
        // 1: incoming call ringing, 100: outgoing call
        if (callState == DeviceInfoUtils.CALL_STATE_RINGING) {
            showToast(getResources().getString(R.string.not_available_during_incoming_call));
            return true;
        } else if (callState == DeviceInfoUtils.CALL_STATE_OUTGOING) {
            showToast(getResources().getString(R.string.not_available_during_outgoing_call));
            return true;
        }
        return false;
    }

    private boolean isStorageFull() {
        // Two separate toasts: storage missing entirely, or less free space than
        // STORAGE_FULL_SIZE_KB.
        if (!StorageUtils.isAvailableStorage()) {
            showToast(getResources().getString(R.string.no_storage));
            return true;
        }
        if (!StorageUtils.hasEnoughMemory(StorageUtils.STORAGE_FULL_SIZE_KB)) {
            showToast(getResources().getString(R.string.not_enough_internal_storage));
            return true;
        }
        return false;
    }

    private boolean isWideScreenMode() {
        // If the activity service is not an ActivityManagerEx, am is null and wide screen mode
        // counts as off.
        ActivityManagerEx am = getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE) instanceof ActivityManagerEx amEx ? amEx : null;
        if (am != null && am.getWideScreenMode()) {
            showToast(getResources().getString(R.string.cannot_gif_capture));
            return true;
        }
        return false;
    }

    private boolean isUplusIdolLive() {
        ComponentName tmpComponent = DeviceInfoUtils.getBGAppComponentName(
                this.getApplicationContext(), 0);

        // A null component allows launch; only an exact package match blocks it.
        if (tmpComponent != null) {
            String pkgName = tmpComponent.getPackageName();
            if ("com.uplus.musicshow".equals(pkgName)) {
                showToast(getResources().getString(R.string.cannot_gif_capture));
                return true;
            }
        }
        return false;
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
