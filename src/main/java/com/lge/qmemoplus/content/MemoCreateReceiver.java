/*
 * Passes on broadcasts that ask for a memo to be created and starts MemoCreateService in the
 * foreground with the broadcast's key and value lists. Broadcasts with any other action, event
 * name or intent type are ignored.
 */
package com.lge.qmemoplus.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MemoCreateReceiver extends BroadcastReceiver {

    private static final String TAG = "MemoCreateReceiver";

    private static final String INTENT_ACTION_IFTTT_HOST = "com.lge.iftttmanager.intent.ifttt.host";

    private static final String EXTRA_EVENT_NAME = "event_name";
    private static final String EXTRA_INTENT_TYPE = "intent_type";
    private static final String EXTRA_DATA_KEYS = "data_keys";
    private static final String EXTRA_DATA_VALUES = "data_values";

    private static final String VALUE_CREATE_QMEMO = "create_qmemo";
    private static final String VALUE_ACTION_NOTIFY = "action_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "MemoCreateReceiver onReceive called");
        // All three checks must pass. A null action or a missing extra fails the equals test
        // rather than throwing.
        if (INTENT_ACTION_IFTTT_HOST.equals(intent.getAction())
                && VALUE_CREATE_QMEMO.equals(intent.getStringExtra(EXTRA_EVENT_NAME))
                && VALUE_ACTION_NOTIFY.equals(intent.getStringExtra(EXTRA_INTENT_TYPE))) {
            Intent serviceIntent = new Intent(context, MemoCreateService.class);
            // The service reads these lists under the same extra names. Either list may be null,
            // and the service then logs and stops.
            serviceIntent.putExtra(EXTRA_DATA_KEYS, intent.getStringArrayListExtra(EXTRA_DATA_KEYS));
            serviceIntent.putExtra(EXTRA_DATA_VALUES, intent.getStringArrayListExtra(EXTRA_DATA_VALUES));
            // A service started this way must call startForeground soon, which onHandleIntent does
            // first.
            context.startForegroundService(serviceIntent);
        }
    }
}
