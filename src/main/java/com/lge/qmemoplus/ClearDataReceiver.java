package com.lge.qmemoplus;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The last step of clearing the app's data. ClearDataService empties the temporary folders and asks
 * the widgets to reset; once the widget provider has sent its reset to every widget it answers with
 * COMPLETE_SEND_MSG_ALL_WIDGET, and for the clear-app-data mode the app's data is cleared here.
 * Other modes only reset the widgets and end with this answer.
 */
public class ClearDataReceiver extends BroadcastReceiver {
    private static final String TAG = ClearDataReceiver.class.getSimpleName();
    public static final String ACTION_COMPLETE_SEND_MSG_ALL_WIDGET = "com.lge.qmemoplus.COMPLETE_SEND_MSG_ALL_WIDGET";
    public static final String EXTRA_CLEAR_MODE = "CLEAR_MODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_COMPLETE_SEND_MSG_ALL_WIDGET.equals(intent.getAction())) {
            return;
        }
        int clearMode = intent.getIntExtra(EXTRA_CLEAR_MODE, ClearDataService.NONE_MODE);
        Log.d(TAG, "[onReceive] clear mode " + clearMode);
        if (clearMode == ClearDataService.CLEAR_APP_DATA_MODE) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        }
    }
}
