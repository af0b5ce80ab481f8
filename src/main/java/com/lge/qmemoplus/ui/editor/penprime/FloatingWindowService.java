/*
 * A foreground service that shows or removes the floating pen memo window when an accessory pen is
 * detached or docked. onStartCommand cancels any pending self-stop and checks storage permission
 * on detach. handleFloatingWindow then creates the window once, points it at the intent's display
 * id, and starts, shows, hides or stops it. mIsStarted records whether the window is running and
 * decides between those calls. A dock that leaves nothing running stops the service two seconds
 * later. Receivers for resolution switches and screen off restart or stop the window and are
 * unregistered in onDestroy.
 */
package com.lge.qmemoplus.ui.editor.penprime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowService extends Service {

    private static final String TAG = FloatingWindowService.class.getSimpleName();
    /**
     * Used for startForeground and for the cancel calls after each pen event.
     */
    private static final int NOTIFICATON_ID = 1000;

    private FloatingWindow mFloatingWindow;
    private NotificationManager mNotiManager;
    /**
     * Runs the delayed stopSelf. A cancelled Timer cannot schedule again, so a new one is made
     * before each schedule.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    private boolean mIsStarted;
    /**
     * Holds the handler that restarts the window after a resolution switch, so that a dock can
     * drop the pending restart.
     */
    private Handler mRestartHandler;

    private BroadcastReceiver mResolutionChangedReceiver;
    private BroadcastReceiver mScreenOffReceiver;
    private int mDisplayId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reads -1 when the extra is absent; only 0 (detached) and 1 (docked) are acted on.
        int event = intent.getIntExtra(FloatingWindowConstant.INTENT_EXTRA_PEN_EVENT, -1);
        Log.d(TAG, "onStartCommand:" + intent + ", pen event : " + event);
        // Cancels a stopSelf left by an earlier dock, so a pen event within two seconds keeps the
        // service running.
        mTimer.cancel();
        if (event == FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED) {
            if (!PermissionUtils.checkStoragePermission(getApplicationContext())) {
                Intent permissionIntent = new Intent(
                        "com.lge.qmemoplus.action.OPEN_PERMISSION_ACTIVITY");
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                permissionIntent.putExtra("REQUEST_REASON", 10500);
                startActivity(permissionIntent);

                // Without storage permission the window is never created; after asking for
                // permission, the service leaves the foreground and ends.
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        handleFloatingWindow(intent);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Notification for foreground service
        NotificationUtils.createNotificationChannelIfNeeded(this,
                "QMEMOPLUS_PEN", R.string.screen_memo);
        final Notification.Builder builder = new Notification.Builder(this,
                "QMEMOPLUS_PEN")
                .setContentTitle(getResources().getString(R.string.screen_memo))
                .setContentText(getResources().getString(R.string.popmemo_noti_msg))
                .setSmallIcon(R.drawable.stat_sys_popmemo);
        startForeground(NOTIFICATON_ID, builder.build());

        mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification id that startForeground has just used.
        mNotiManager.cancel(NOTIFICATON_ID);

        // Created here so onStartCommand can always cancel it, even before any stop has been
        // scheduled.
        mTimer = new Timer();
    }

    private void handleFloatingWindow(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "handleFloatingWindow / intent is null");
            return;
        }

        // TEMP_ACTION 1 marks a temporary show or hide; any other value, including 0 for a missing
        // extra, means a full start or stop.
        int action = intent.getIntExtra("TEMP_ACTION", 0);
        boolean isPrestoLaunched = intent.getBooleanExtra(
                FloatingWindowConstant.EXTRA_PRESTO_LAUNCHED, false);
        mDisplayId = intent.getIntExtra("display_id", 0);
        // The window and both receivers are created on the first handled intent only; later
        // intents reuse them and only re-target the display.
        if (mFloatingWindow == null) {
            mFloatingWindow = new FloatingWindow(FloatingWindowService.this, mDisplayId);
            registerResolutionChangedReceiver();
            registerScreenOffReceiver();
        }
        mFloatingWindow.initWindowManager(mDisplayId);

        boolean isTemp = (action == 1) ? true : false;
        int event = intent.getIntExtra(FloatingWindowConstant.INTENT_EXTRA_PEN_EVENT, -1);
        Log.d(TAG, "handleFloatingWindow / penEvent = " + event + " isTemp = "
                + isTemp + " isPrestoLaunched = " + isPrestoLaunched);
        if (event == FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED) {

            // After a full start, a temporary detach just shows the window again. Otherwise
            // startFloating is given the previous state, which is false on the first detach.
            if (isTemp && mIsStarted) {
                mFloatingWindow.showFloating(isPrestoLaunched);
            } else {
                mFloatingWindow.startFloating(mIsStarted, isPrestoLaunched);
                mIsStarted = true;
            }
            mNotiManager.cancel(NOTIFICATON_ID);
        } else if (event == FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DOCKED) {
            if (mRestartHandler != null) {
                // Drops a restart queued by the resolution receiver, so the window does not come
                // back after docking.
                mRestartHandler.removeMessages(0);
            }
            mNotiManager.cancel(NOTIFICATON_ID);
            // No window was started, so there is nothing to hide or stop.
            if (!mIsStarted) {
                // Nothing is shown, so stop the service shortly.
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                };
                mTimer.schedule(mTimerTask, 2000);
                return;
            }
            if (isTemp) {
                // Hides the window but leaves mIsStarted true, so the next temporary detach uses
                // showFloating.
                mFloatingWindow.hideFloating();
            } else {
                mFloatingWindow.stopFloating(true, false);
                mIsStarted = false;
                mTimer = new Timer();
                mTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        stopSelf();
                    }
                };
                mTimer.schedule(mTimerTask, 2000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mResolutionChangedReceiver != null) {
            unregisterReceiver(mResolutionChangedReceiver);
            mResolutionChangedReceiver = null;
        }
        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffReceiver = null;
        }
    }

    private void registerResolutionChangedReceiver() {
        // Registers at most once per service instance.
        if (mResolutionChangedReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FloatingWindowConstant.ACTION_RESOLUTION_SWITCH);

        mResolutionChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "[mResolutionChangedReceiver]");
                // A switch while nothing is running is ignored; otherwise the window is stopped
                // now and rebuilt one second later.
                if (!mIsStarted) {
                    Log.d(TAG, "[mResolutionChangedReceiver] is not start");
                    return;
                }
                mFloatingWindow.stopFloating(true, false, false);
                mIsStarted = false;
                // A Handler built without a Looper binds to the calling thread's looper; onReceive
                // runs on the main thread, so handleMessage does too.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mFloatingWindow.initLayout();
                        // Passes the current mIsStarted, which is false unless a pen event started
                        // the window during the delay.
                        mFloatingWindow.startFloating(mIsStarted, false);
                        mIsStarted = true;
                    }
                };
                mRestartHandler = handler;
                handler.sendEmptyMessageDelayed(0, 1000);
            }

        };
        registerReceiver(mResolutionChangedReceiver, intentFilter);

    }

    private void registerScreenOffReceiver() {
        // Called only when the window is created, which happens once, so a single receiver is
        // registered.
        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "[registerScreenOffReceiver] - onReceive : "
                        + mDisplayId);
                // Display 0 is skipped, so screen off stops the window only when it was placed on
                // another display.
                if (mDisplayId == 0) {
                    return;
                }
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    mFloatingWindow.stopFloating(true, false);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, filter);
    }

}
