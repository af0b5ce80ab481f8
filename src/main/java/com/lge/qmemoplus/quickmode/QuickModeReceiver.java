/*
 * Entry point for broadcasts that start, toggle or stop quick mode and start or stop presto mode.
 * onReceive first drops any broadcast that arrives less than a second after the last accepted one,
 * stores the intent in mReceivedIntent, then dispatches on its action. A start reuses that same
 * intent to start a foreground service, so the action and extras reach the launching service. A
 * wake or stop instead sends a fresh broadcast to this app's own package, chosen from the launched
 * state that App keeps.
 */
package com.lge.qmemoplus.quickmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lge.qmemoplus.App;
import com.lge.qmemoplus.R;

import java.util.concurrent.atomic.AtomicLong;

public class QuickModeReceiver extends BroadcastReceiver {

    private static final String TAG = QuickModeReceiver.class.getSimpleName();
    /**
     * Duplicate window in milliseconds; a gap of 1000 or more is accepted.
     */
    private static final long ACCEPTABLE_TIMING_THRESHOLD = 1000L;

    /**
     * Static, so every instance of this receiver in the process shares the last accepted time. It
     * starts at 0, which makes the first broadcast pass the check.
     */
    private static AtomicLong sReceviedTime = new AtomicLong(0);

    private Intent mReceivedIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (checkDuplicatedEvent()) {
            Log.d(TAG, "[onReceive] duplicated event. broadcast drop.");
            return;
        }

        mReceivedIntent = intent;
        String action = intent.getAction();
        Log.d(TAG, "[onReceive] action : " + action);

        if (QuickModeActions.START_QUICKMODE.equals(action)) {
            onStartReceived(context);
        } else if (QuickModeActions.TOGGLE_QUICKMODE.equals(action)
                || QuickModeActions.TOGGLE_CAPTUREPLUS.equals(action)) {
            onToggleReceived(context);
        } else if (QuickModeActions.STOP_QUICKMODE.equals(action)) {
            onStopRecieved(context);
        } else if (QuickModeActions.PRESTO_MODE.equals(action)) {
            onPrestoStartReceived(context);
        } else if (QuickModeActions.PRESTO_ACTION_STOP.equals(action)) {
            stopPrestoMode(context);
        }

    }

    /**
     * Example with events at 600 and 1200 ms after an accepted one: the event at 600 is dropped.
     * Because the time is updated only on acceptance, the event at 1200 sees a gap of 1200 and
     * passes. A gap of 0 or less, from the same millisecond or a clock moved back, counts as new
     * and resets the time. The get and the set are separate steps, not one atomic update.
     */
    private boolean checkDuplicatedEvent() {
        long currentTime = System.currentTimeMillis();
        long receivedTime = sReceviedTime.get();
        long gapTime = currentTime - receivedTime;

        boolean isDuplicatedEvent = ((gapTime < ACCEPTABLE_TIMING_THRESHOLD) && (gapTime > 0));
        if (!isDuplicatedEvent) {
            sReceviedTime.set(currentTime); // set current time as last received time
        }

        return isDuplicatedEvent;
    }

    private void onStartReceived(Context context) {
        if (isQuickModeEnabled(context)) {
            return;
        } else {
            startQuickMode(context);
        }
    }

    /**
     * Capture+ will not be launched.
     *
     * @param context context
     * @return true if quick mode is already launched
     */
    private boolean isQuickModeEnabled(Context context) {
        // Returns true and shows a short toast, built with the application context, when App
        // reports quick mode already launched, so a START request is then ignored.
        if (((App) context.getApplicationContext()).isQuickModeLaunched()) {
            String appName = context.getResources().getString(R.string.quick_mode_app_name);
            String msg = context.getResources().getString(R.string.capture_not_available_during,
                    appName);
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    private void startQuickMode(Context context) {
        Log.d(TAG, "startQuickMode");
        // The incoming intent itself is redirected to the service, so the service receives the
        // original action and extras such as EXTRA_LAUNCHED_MODE.
        mReceivedIntent.setClass(context, QuickModeLaunchingService.class);
        context.startForegroundService(mReceivedIntent);
    }

    private void startPrestoMode(Context context) {
        Log.d(TAG, "[startPrestoMode]");
        mReceivedIntent.setClass(context, PrestoModeLaunchingService.class);
        context.startForegroundService(mReceivedIntent);
    }

    private void onToggleReceived(Context context) {
        if (!((App) context.getApplicationContext()).isQuickModeLaunched()) {
            startQuickMode(context);
        } else {
            // A missing extra counts as LAUNCHED_BY_HOTKEY, which takes the stop path below.
            int launchModePath = mReceivedIntent.getIntExtra(
                    QuickModeActions.EXTRA_LAUNCHED_MODE, QuickModeActions.LAUNCHED_BY_HOTKEY);
            if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == launchModePath) {
                wakeUpQuickMode(context);
            } else {
                // Display id 1 is compared with where App says quick mode runs. For example,
                // display_id 1 while running on the main display, or a missing id (-1) while
                // running on the cover display, stops and then starts again. A request from the
                // same display only stops.
                int displayId = mReceivedIntent.getIntExtra("display_id", -1);
                boolean isMainDisplay = ((App) context.getApplicationContext()).isQuickModeLaunchedOnMainDisplay();
                boolean isCoverDisplay = ((App) context.getApplicationContext()).isQuickModeLaunchedOnCoverDisplay();

                // restart when the request comes from the other display
                boolean isEndedByRotation = false;
                if ((displayId != 1 && isCoverDisplay)
                        || (displayId == 1 && isMainDisplay)) {
                    isEndedByRotation = true;
                }
                // This branch always sends the stop; the restart is added only when the request
                // came from the other display.
                stopQuickMode(context);
                if (isEndedByRotation) {
                    startQuickMode(context);
                }
            }
        }
    }

    private void onPrestoStartReceived(Context context) {
        Log.d(TAG, "[onPrestoStartReceived]");

        if (!((App) context.getApplicationContext()).isPrestoModeLaunched()) {
            //if presto mode is not launched, launch Presto Mode
            startPrestoMode(context);
        } else {
            //if Presto mode is launched already
            int launchModePath = mReceivedIntent.getIntExtra(
                    QuickModeActions.PRESTO_LAUNCHED_PATH, QuickModeActions.LAUNCHED_BY_DETACHING_PEN);
            if (QuickModeActions.LAUNCHED_BY_DETACHING_PEN == launchModePath) {
                //If it is called to wake up Presto Mode
                wakeUpPrestoMode(context);
            } else {
                //If it is called to stop Presto Mode which is already launched
                stopPrestoMode(context);
            }
        }
    }

    private void wakeUpQuickMode(Context context) {
        Intent intent = new Intent(QuickModeActions.INTERNAL_ACTION_WAKEUP);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void onStopRecieved(Context context) {
        stopQuickMode(context);
    }

    private void stopQuickMode(Context context) {
        Log.d(TAG, "stopQuickMode");
        Intent intent = new Intent(QuickModeActions.INTERNAL_ACTION_STOP);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void wakeUpPrestoMode(Context context) {

        Intent intent = new Intent(QuickModeActions.PRESTO_ACTION_WAKEUP);
        intent.setPackage(context.getPackageName());
        // Presto signals go through Context.sendBroadcast, limited by setPackage to this app,
        // unlike the local broadcasts used for quick mode.
        context.sendBroadcast(intent);

        Log.d(TAG, "[wakeUpPrestoMode]");
    }

    private void stopPrestoMode(Context context) {
        Intent intentStopPresto = new Intent(QuickModeActions.PRESTO_ACTION_STOP);
        intentStopPresto.setPackage(context.getPackageName());
        context.sendBroadcast(intentStopPresto);
        Log.d(TAG, "[stopPrestoMode]");
    }
}
