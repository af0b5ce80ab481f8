/*
 * Listens for the voice-memo-copied action, logs it, and forwards the intent's file-name array
 * unchanged to InsertVoiceMemoService. Other actions are ignored. If storage is unavailable it
 * shows a short toast and starts nothing. The names are not checked here; InsertVoiceMemoTask
 * validates them later.
 */
package com.lge.qmemoplus.voicememo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

public class VoiceMemoReceiver extends BroadcastReceiver {

    private static final String TAG = VoiceMemoReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "[onReceive] " + action);
        if(VoiceMemoConstants.ACTION_BROADCAST_VOICE_MEMO_COPIED.equals(action)) {
            CommonUtils.addMLTLog(context, "Qmemo_Webos", "VoiceMemo");

            String[] fileNames = intent.getStringArrayExtra(VoiceMemoConstants.BROADCAST_EXTRA_FILE_NAMES);
            startInsertingService(context, fileNames);
        }
    }

    /**
     * Runs on the receiver's thread and only hands off the names, so the file copying and database
     * writes happen in the service's AsyncTask.
     */
    private void startInsertingService(Context context, String[] fileNames) {
        if (!StorageUtils.isAvailableStorage()) {
            Toast.makeText(context, R.string.no_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, InsertVoiceMemoService.class);
        intent.putExtra(VoiceMemoConstants.BROADCAST_EXTRA_FILE_NAMES, fileNames);
        context.startService(intent);
    }

}
