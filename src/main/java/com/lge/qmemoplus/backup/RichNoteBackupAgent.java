/*
 * Restores rich notes from an old-format backup. onRestoreOld copies each restored file into the
 * app's cache directory and then lets RichNoteRestoreManager import them. It then sends
 * setBackupComplete with this package's name and version.
 */
package com.lge.qmemoplus.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.framework.LGBackupException;
import com.lge.bnr.model.BNRFailItem;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class RichNoteBackupAgent extends BackupAgent {
    private static final String TAG = RichNoteBackupAgent.class.getSimpleName();
    public static final String RICHNOTE_RESTORE_FOLDER = "richnoteRestore";

    private Context mContext;
    private ArrayList<String> mLGBackupFileList = null;

    public RichNoteBackupAgent(Context context, Intent intent) {
        super(context, intent);
        mContext = context;
    }

    @Override
    public void onRestoreOld(IBNRFrameworkAPI api, ArrayList<String> oldFileList) {
        Log.d(TAG, "onRestoreOld() called");
        mLGBackupFileList = oldFileList;
        BNRFailItem failItem = new BNRFailItem();
        // Files are copied flat into the cache directory root by name, so two files with the same
        // name share one destination path.
        String folder = mContext.getCacheDir().getAbsolutePath();
        File file = new File(folder);
        // If makeDir fails, nothing is imported and setBackupComplete is not sent.
        if (FileUtils.makeDir(file)) {
            for (String filepath : mLGBackupFileList) {
                Log.d(TAG, "filepath : " + filepath + ", desPath : " + folder);
                // Progress is set to 30 for each listed path; only regular files are copied, and a
                // failed copy is logged and the loop moves on.
                api.setRestoreProgress(mPackageName, 30);
                File decodeFile = new File(filepath);
                if (decodeFile.isFile()) {
                    boolean isSuccess = FileUtils.copy(filepath,
                            folder + File.separator + decodeFile.getName());
                    Log.d(TAG, "[onRestoreOld] isSuccess : " + isSuccess);
                }
            }
        } else {
            Log.d(TAG, "folder does not created. return");
            return;
        }
        // The import result is only logged; the completion sent below does not depend on it.
        boolean isSuccess = new RichNoteRestoreManager(mContext, mPackageName).importDatabaseRichnote(api);
        Log.d(TAG, "RichNote restore is success ? " + isSuccess);

        api.setRestoreProgress(mPackageName, 100);
        // failItem is given the package name and version, with no fail code set here.
        failItem.setPackageNm(mPackageName);

        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mPackageName, 0);
            failItem.setPackageVersion(packageInfo.versionName);
            failItem.setPackageVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Backup Exception = NameNotFoundException");
            Log.d(TAG, "[NameNotFoundException] getMessage : " + e.getLocalizedMessage());
        }
        api.setBackupComplete(mPackageName, failItem);
    }

    /**
     * Empty: this agent does all of its restore work in onRestoreOld.
     */
    @Override
    protected void restoreInternal(String dbPath, IBNRFrameworkAPI api) throws LGBackupException {
    }

    @Override
    public void onBackupCancel(IBNRFrameworkAPI api) {
        super.onBackupCancel(api);
    }
}
