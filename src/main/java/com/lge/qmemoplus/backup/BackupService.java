/*
 * Runs a backup as a foreground service. Each start shows a progress notification, then hands the
 * request extras to a worker thread, which builds a QMemoPlusBackupAgent and calls startBackup off
 * the main thread.
 */
package com.lge.qmemoplus.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.NotificationUtils;

public class BackupService extends Service {
    private static final String TAG = BackupService.class.getSimpleName();
    /**
     * Because the id is fixed, repeated starts update the same notification instead of stacking
     * new ones.
     */
    private static final int NOTIFICATION_ID = 901;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        final String CHANNEL_ID = "QMEMOPLUS_BACKUP_SERVICE";
        // The channel must exist before startForeground posts a notification on it.
        NotificationUtils.createSaveNotificationChannelIfNeeded(this, CHANNEL_ID);

        startForeground(NOTIFICATION_ID,
                NotificationUtils.getNotification(getApplicationContext(), CHANNEL_ID,
                        R.string.app_name,
                        R.string.sp_backup_progressing_NORMAL, R.drawable.indi_notify_qmemo));

        BackupThread backup = new BackupThread(getApplicationContext(), intent.getExtras());
        new Thread(backup).start();

        // The system does not recreate the service if it kills it, so an interrupted backup is not
        // resumed automatically.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class BackupThread implements Runnable {
        private QMemoPlusBackupAgent mBnr;
        private Context mContext;
        private Intent mIntent = new Intent();

        /**
         * Rebuilds an Intent from the Bundle because the agent is constructed from an Intent.
         * Missing keys get the same defaults the receiver uses.
         */
        public BackupThread(Context context, Bundle data) {
            mContext = context;

            int bnrMode = data.getInt("BNR_MODE", 1);
            String mergeFilePath = data.getString("LBF_PATH_AND_NAME");
            long itemOffset = data.getLong("ITEM_OFFSET", 0);
            long itemSize = data.getLong("ITEM_SIZE", 0);
            int nVersionCode = data.getInt("nVersionCode", 0);
            String sVersionName = data.getString("sVersionName");

            mIntent.putExtra("BNR_MODE", bnrMode);
            mIntent.putExtra("LBF_PATH_AND_NAME", mergeFilePath);
            mIntent.putExtra("ITEM_OFFSET", itemOffset);
            mIntent.putExtra("ITEM_SIZE", itemSize);
            mIntent.putExtra("nVersionCode", nVersionCode);
            mIntent.putExtra("sVersionName", sVersionName);
        }

        @Override
        public void run() {
            Log.d(TAG, "BackupThread_run()");

            // A new agent is built on each run, inside the worker thread.
            mBnr = new QMemoPlusBackupAgent(mContext, mIntent);
            mBnr.startBackup();
        }
    }
}
