/*
 * Routes backup-and-restore broadcasts to the app's services. The action picks the path and the
 * BNR_MODE extra picks backup or restore. The needed extras are copied into a fresh Bundle and
 * sent as an explicit intent to BackupService or RestoreService, started as a foreground service.
 * Restore starts also carry the triggering action and any old file list.
 */
package com.lge.qmemoplus.backup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class BackupReceiver extends BroadcastReceiver {
    private static final String TAG = BackupReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() action=" + intent.getAction());

        String action = intent.getAction();
        // Notebook requests always go to restore whatever their mode, while memo requests go to
        // restore only in mode 3. Any other action is ignored.
        if ("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS".equals(action)) {
            actionRequestQMemoplus(context, intent);
        } else if ("com.lge.bnr.intent.action.REQUEST_NOTEBOOK".equals(action)){
            int bnrMode = intent.getExtras().getInt("BNR_MODE");

            Log.d(TAG, "bnr mode" + bnrMode);

            startRestoreService(context, intent);
        } else if ("com.lge.bnr.intent.action.REQUEST_MEMO".equals(action)){
            int bnrMode = intent.getExtras().getInt("BNR_MODE");

            Log.d(TAG, "bnr mode" + bnrMode);

            // 3 = restore_old
            if (bnrMode == 3) {
                startRestoreService(context, intent);
            }
        }
    }

    private void actionRequestQMemoplus(Context context, Intent intent) {
        int bnrMode = intent.getExtras().getInt("BNR_MODE");

        Log.d(TAG, "bnr mode=" + bnrMode + "::1=backup, 2=restore, 3=restore_old");

        // Modes other than 1, 2 and 3 start nothing.
        if (bnrMode == 1) {
            startBackupService(context, intent);
        } else if (bnrMode == 2
                || bnrMode == 3) {
            startRestoreService(context, intent);
        }
    }

    private void startBackupService(Context context, Intent intent) {
        Log.d(TAG, "startBackupService");
        Bundle data = buildBundleFrom(intent);
        startService(context, new ComponentName(context, BackupService.class), data);
    }

    private void startRestoreService(Context context, Intent intent) {
        Log.d(TAG, "startRestoreService");
        Bundle data = buildBundleFrom(intent);
        // The action is passed along because the same restore service is started for all three
        // request kinds.
        data.putString("action", intent.getAction());

        ArrayList<String> filePathList = intent.getStringArrayListExtra("OLD_FILELIST");
        if (filePathList != null) {
            Log.d(TAG, "filePathList");
            // The list becomes a plain String array under the same key, e.g. a list of two paths
            // becomes a String[2].
            data.putStringArray("OLD_FILELIST",
                    filePathList.toArray(new String[filePathList.size()]));
        }
        startService(context, new ComponentName(context, RestoreService.class), data);
    }

    private Bundle buildBundleFrom(Intent intent) {
        // Missing extras fall back to mode 1, offset and size 0, version code 0, and null for the
        // path and version name, so the services always find every key.
        int bnrMode = intent.getIntExtra("BNR_MODE", 1);
        String mergeFilePath = intent.getStringExtra("LBF_PATH_AND_NAME");
        long itemOffset = intent.getLongExtra("ITEM_OFFSET", 0);
        long itemSize = intent.getLongExtra("ITEM_SIZE", 0);
        int nVersionCode = intent.getIntExtra("nVersionCode", 0);
        String sVersionName = intent.getStringExtra("sVersionName");

        Bundle data = new Bundle();
        data.putInt("BNR_MODE", bnrMode);
        data.putString("LBF_PATH_AND_NAME", mergeFilePath);
        data.putLong("ITEM_OFFSET", itemOffset);
        data.putLong("ITEM_SIZE", itemSize);
        data.putInt("nVersionCode", nVersionCode);
        data.putString("sVersionName", sVersionName);
        return data;
    }

    private void startService(Context context, ComponentName componentName, Bundle data) {
        Log.d(TAG, "startService");
        Intent newIntent = new Intent();
        newIntent.setComponent(componentName);
        newIntent.putExtras(data);
        // A service started this way must call startForeground soon after starting, which
        // BackupService does in onStartCommand.
        context.startForegroundService(newIntent);
    }
}
