/*
 * Runs a restore request in a foreground service on a background thread. onStartCommand posts a
 * progress notification, then hands the intent's extras to a RestoreThread. The thread rebuilds an
 * intent with the backup fields, picks the agent for the requested action and runs either a full
 * or an old-format restore. When that returns, the thread stops the whole service.
 */
package com.lge.qmemoplus.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lge.bnr.framework.LGBackupAgent;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.PanelUtils;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class RestoreService extends Service {
    private static final String TAG = RestoreService.class.getSimpleName();

    public static final String EXTRA_ACTION = "action";
    private static final int NOTIFICATION_ID = 902;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        NotificationUtils.createSaveNotificationChannelIfNeeded(this, "QMEMOPLUS_RESTORE_SERVICE");

        // startForeground is called before the thread starts, so the service is already in the
        // foreground for the whole restore.
        startForeground(NOTIFICATION_ID, NotificationUtils.getNotification(getApplicationContext(),
                "QMEMOPLUS_RESTORE_SERVICE", R.string.app_name, R.string.sp_restore_progressing_NORMAL,
                R.drawable.indi_notify_qmemo));

        // Only the extras are handed over; RestoreThread reads the action and every other field
        // from them.
        Thread restoreThread = new Thread(new RestoreThread(this.getApplicationContext(), intent.getExtras()));
        restoreThread.start();

        // START_NOT_STICKY: if the process is killed, the service is not recreated to rerun the
        // restore.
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

    class RestoreThread implements Runnable {
        private LGBackupAgent mLGBackupAgent;
        private Intent mIntent = new Intent();
        private Context mContext;

        /**
         * Copies only the known backup extras into a fresh intent; BNR_MODE defaults to 2 and
         * OLD_FILELIST is added only when present.
         */
        public RestoreThread(Context context, Bundle bundle) {
            mContext = context;
            String action = bundle.getString(EXTRA_ACTION);
            int bnrMode = bundle.getInt("BNR_MODE", 2);
            String pathAndName = bundle.getString("LBF_PATH_AND_NAME");
            long offSet = bundle.getLong("ITEM_OFFSET", 0);
            long size = bundle.getLong("ITEM_SIZE", 0);
            int versionCode = bundle.getInt("nVersionCode", 0);
            String versionName = bundle.getString("sVersionName");
            String[] oldBackupFiles = bundle.getStringArray("OLD_FILELIST");

            mIntent.setAction(action);
            mIntent.putExtra("BNR_MODE", bnrMode);
            mIntent.putExtra("LBF_PATH_AND_NAME", pathAndName);
            mIntent.putExtra("ITEM_OFFSET", offSet);
            mIntent.putExtra("ITEM_SIZE", size);
            mIntent.putExtra("nVersionCode", versionCode);
            mIntent.putExtra("sVersionName", versionName);
            if (oldBackupFiles != null) mIntent.putExtra("OLD_FILELIST", oldBackupFiles);

        }

        @Override
        public void run() {
            Log.d(TAG, "RestoreThread_run()");

            // The action selects the agent: QMEMOPLUS, NOTEBOOK or MEMO requests each map to their
            // own agent class.
            String action = mIntent.getAction();
            if ("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS".equals(action)) {
                mLGBackupAgent = new QMemoPlusBackupAgent(mContext, mIntent);
            } else if ("com.lge.bnr.intent.action.REQUEST_NOTEBOOK".equals(action)) {
                mLGBackupAgent = new NotebookBackupAgent(mContext, mIntent);
            } else if ("com.lge.bnr.intent.action.REQUEST_MEMO".equals(action)) {
                mLGBackupAgent = new RichNoteBackupAgent(mContext, mIntent);
            }

            // Mode 2, also the default, runs startRestore; any other mode restores from the
            // OLD_FILELIST paths carried in the extras.
            if (2 == mIntent.getIntExtra("BNR_MODE", 2)) {
                mLGBackupAgent.startRestore();
            } else {
                String[] oldFileName = mIntent
                        .getStringArrayExtra("OLD_FILELIST");
                ArrayList<String> restoreFileList = new ArrayList<String>(
                        Arrays.asList(oldFileName));
                mLGBackupAgent.startRestoreOld(restoreFileList);
            }

            // On tablets the home panel is cleared after the restore.
            if (DeviceInfoUtils.isTablet()) {
                PanelUtils.clearHomePanel(mContext);
            }

            // stopService stops the service as a whole rather than a single start request, so the
            // first restore thread to finish ends it along with its foreground notification.
            mContext.stopService(new Intent(mContext, RestoreService.class));
        }
    }
}
