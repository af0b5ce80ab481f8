/*
 * Started service that launches the presto mode activity from the background and then stops at
 * once. onStartCommand makes sure the notification channel exists and enters the foreground with a
 * capture notification. It then starts the activity in a new, cleared task with the pen-detach
 * launch path as an extra. Finally it drops the notification and stops itself. Binding is not
 * offered: onBind throws UnsupportedOperationException.
 */
package com.lge.qmemoplus.quickmode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.NotificationUtils;

public class PrestoModeLaunchingService extends Service {
    private static final String TAG = PrestoModeLaunchingService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "[onBind]");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand] falgs : " + flags + " / startId : " + startId);
        NotificationUtils.createSaveNotificationChannelIfNeeded(this, "QMEMOPLUS_LAUNCH");
        // The channel must exist before the notification built on it is posted through
        // startForeground.
        startForeground(QuickModeConstants.SERVICE_ID_QUICKMODE, NotificationUtils.getNotification(getApplicationContext(),
                "QMEMOPLUS_LAUNCH",
                R.string.quick_mode_app_name, R.string.capturing_screen, R.drawable.stat_sys_capture_plus));
        startPrestoModeActivity();

        // stopForeground(true) also removes the notification, so it is shown only while the launch
        // intent is sent.
        stopForeground(true);
        stopSelf();
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if it
        // is killed before stopSelf takes effect.
        return Service.START_REDELIVER_INTENT;
    }

    private void startPrestoModeActivity() {
        Intent launchIntent = new Intent("com.lge.qmemoplus.action.LAUNCH_PRESTOMODE");
        // A new, cleared task with no animation, kept out of recents, replaces any earlier presto
        // task; including stopped packages lets the intent match even when they are in the stopped
        // state.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The extra records that the launch came from a detached pen.
        launchIntent.putExtra("com.lge.qmemoplus.action.PRESTO_PATH", QuickModeActions.LAUNCHED_BY_DETACHING_PEN);
        startActivity(launchIntent);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[onCreate]");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
    }
}
