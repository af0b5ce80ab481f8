/*
 * Watches posted status bar notifications and passes alarm or timer ones on to a
 * FloatingWindow.Callback. The instance is built directly with a Context: start registers it
 * through registerAsSystemService, and stop unregisters it. Registration failures are only logged.
 * A notification counts only when its extras hold a "TYPE" string equal to "alarm" or "timer";
 * missing extras, an empty type or any other value are ignored.
 */
package com.lge.qmemoplus.ui.editor.penprime;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class ClockNotificationListener extends NotificationListenerService {
    private final String TAG = ClockNotificationListener.class.getSimpleName();

    Context mContext;

    FloatingWindow.Callback mCallback;

    public ClockNotificationListener(Context context, FloatingWindow.Callback callBack) {
        // Keeps the application context instead of the passed-in one, and uses it when
        // registering.
        mContext = context.getApplicationContext();
        mCallback = callBack;
    }

    public void start() {
        Log.d(TAG, "[start]");
        try {
            // Registers this class, inside the app's own package, as the listener component.
            registerAsSystemService(
                    mContext,
                    new ComponentName(mContext.getPackageName(), getClass()
                            .getCanonicalName()),
                    0);
            Log.i(TAG, "registerAsSystemService");
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to register notification listener", e);
        }
    }

    public void stop() {
        Log.d(TAG, "[stop]");
        try {
            unregisterAsSystemService();
            Log.i(TAG, "unregisterAsSystemService");
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to unregister notification listener", e);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d(TAG, "[onNotificationPosted]");
        Bundle extras = sbn.getNotification().extras;
        if (extras == null) {
            return;
        }
        String type = extras.getString("TYPE");
        if (type == null || type.isEmpty()) {
            return;
        }

        if (type.equals("alarm") || type.equals("timer")) {
            Log.d(TAG, "alarm/timer posted");
            // With a null callback, matching notifications are only logged.
            if (mCallback != null) {
                mCallback.onAlarmTimerPosted();
            }
        }
    }
}
