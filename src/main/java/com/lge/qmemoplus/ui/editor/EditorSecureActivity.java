/*
 * An editor activity that, while alive, listens for the app's start-live-message broadcast and
 * switches a locked state to temporary unlock. It also returns RESULT_OK when the user backs out.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.lge.qmemoplus.ui.editor.status.StatusManager;

public class EditorSecureActivity extends EditorActivity {
    private static final String TAG = EditorSecureActivity.class.getSimpleName();

    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The mode changes only when it is currently locked; other modes are left as
                    // they are.
                    if (StatusManager.getLockMode().isLock()) {
                        Log.d(TAG, "StatusManager isLock...");
                        StatusManager.setLockMode(StatusManager.LockMode.TEMP_UNLOCK);
                    }
                    Log.d(TAG, "onReceive ACTION_START_LIVE_MESSAGE so enter temporary unlock mode");
                }
            };
        }
        // RECEIVER_NOT_EXPORTED means only broadcasts from within the app, or the system, are
        // delivered. The receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(EditorConstant.ACTION_START_LIVE_MESSAGE),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the result is in place when the activity finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mReceiver = null;
    }
}
