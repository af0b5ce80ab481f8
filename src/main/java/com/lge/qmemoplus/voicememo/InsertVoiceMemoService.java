/*
 * Each start request that carries an intent launches one InsertVoiceMemoTask with the intent's
 * file-name array and a shared stop handler. When the task finishes it sends an empty message to
 * that handler, and the handler stops the service. A null intent stops that start id at once.
 * Binding is not supported, so onBind returns null.
 */
package com.lge.qmemoplus.voicememo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class InsertVoiceMemoService extends Service {

    private static final String TAG = InsertVoiceMemoService.class.getSimpleName();

    private Handler mStopHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // stopSelf() without a start id stops the whole service, not just the request that
            // started this task.
            stopSelf();
            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "[onBind]");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand]");

        // With the sticky value that super.onStartCommand returns, a restart after the process is
        // killed can deliver a null intent, and there are no file names to work on then.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String[] fileNames = intent.getStringArrayExtra(VoiceMemoConstants.BROADCAST_EXTRA_FILE_NAMES);
        new InsertVoiceMemoTask(getApplicationContext(), fileNames, mStopHandler).execute();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
    }

}
