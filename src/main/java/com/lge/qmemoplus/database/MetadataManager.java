/*
 * Writes and reads a pretty-printed JSON metadata file named metadata.mtd inside a backup archive
 * directory, and compares a loaded record with the running app. makeMetaDataFile records a version
 * code chosen by backup mode, the current sync mode ordinal, the account name and the app version
 * name, and loadMetaDataFile parses that record back with Gson. isSupportedVersion and
 * isCorrectSyncModeAndAccount then check the record against the current mode and account; both
 * treat a missing record as acceptable. A single shared instance is obtained through getInstance.
 */
package com.lge.qmemoplus.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.entity.MemoMetaData;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;

public class MetadataManager {

    public static final String METADATA_NAME = "metadata.mtd";

    /**
     * All four backup modes currently map to version 10, and -1 marks an unrecognised mode.
     */
    public static final int VERSION_CODE_SYNC_DRIVE = 10;
    public static final int VERSION_CODE_SYNC_EVERNOTE = 10;
    public static final int VERSION_CODE_LQM = 10;
    public static final int VERSION_CODE_LGBACKUP = 10;
    public static final int VERSION_CODE_UNKNOWN = -1;

    /**
     * These codes are what getVersionCode accepts. Any other value yields VERSION_CODE_UNKNOWN.
     */
    public static final int MODE_SYNC_DRIVE = 0;
    public static final int MODE_SYNC_EVERNOTE = 1;
    public static final int MODE_LQM = 2;
    public static final int MODE_LGBACKUP = 3;

    private static final Object LOCK_OBJ = new Object();

    private static MetadataManager sInstance = null;
    /**
     * Creation happens under LOCK_OBJ, so concurrent first calls produce one instance.
     */
    public static MetadataManager getInstance() {
        synchronized (LOCK_OBJ) {
            if (sInstance == null) {
                sInstance = new MetadataManager();
            }
        }
        return sInstance;
    }

    private MetadataManager() {}

    // throws if mode is not correct, returns null if the file can't be written
    public File makeMetaDataFile(Context context, String backupArchivePath, int backupMode) {
        // An unrecognised mode, such as 5, maps to -1 and raises IllegalArgumentException before
        // any file is written.
        int versionCode = getVersionCode(backupMode);
        if (versionCode == VERSION_CODE_UNKNOWN) {
            throw new IllegalArgumentException("VERSION_CODE_UNKNOWN, so make sure mode is corrently");
        }

        MemoMetaData metaData = new MemoMetaData();
        metaData.setMetaVersion(versionCode);
        metaData.setSyncMode(SyncManager.getMode().ordinal());
        metaData.setAccountName(AccountManager.getAccount());
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            metaData.setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup stores a null app version rather than aborting the file.
            metaData.setAppVersion(null);
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(metaData);
        // This is the same archive-path-plus-name rule that loadMetaDataFile uses to find the
        // file.
        String filePath = backupArchivePath + File.separator + METADATA_NAME;

        return FileUtils.makeFile(filePath, json) ? new File(filePath) : null;
    }

    public MemoMetaData loadMetaDataFile(String metaDataPath) {
        String metaDataJson = FileUtils.loadFile(metaDataPath + File.separator + METADATA_NAME);

        // A missing or empty file gives null, which both check methods treat as compatible.
        if (TextUtils.isEmpty(metaDataJson)) {
            return null;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        MemoMetaData metaData = gson.fromJson(metaDataJson, MemoMetaData.class);

        if (metaData == null) {
            return null;
        }

        return metaData;
    }

    /**
     * Supported when the running version code is at least the stored one. For example, stored 10
     * against current 10 gives true, while stored 11 gives false. An unknown mode gives -1, which
     * fails for any stored version of 0 or more, and a null record is always supported.
     */
    public boolean isSupportedVersion(MemoMetaData metaData, int curentBackupMode) {
        int versionCode = getVersionCode(curentBackupMode);

        return (metaData != null) ? (versionCode >= metaData.getMetaVersion()) : true;
    }

    public boolean isCorrectSyncModeAndAccount(MemoMetaData metaData) {
        if (metaData == null) {
            return true;
        }

        boolean isCorrect = true;
        int curentSyncMode = SyncManager.getMode().ordinal();
        int backupSyncMode = metaData.getSyncMode();
        String curentAccount = AccountManager.getAccount();
        // sync mode 0 matches any backup
        if (curentSyncMode != 0 && backupSyncMode != 0) {
            // When both modes are non-zero they must match, and the current account must equal the
            // stored account name. For example, current mode 1 against backup mode 2 gives false.
            if (curentSyncMode == backupSyncMode) {
                isCorrect = curentAccount.equals(metaData.getAccountName()) ? true : false;
            } else {
                isCorrect = false;
            }
        }

        return isCorrect;
    }

    /**
     * Maps a backup mode to its version code, returning -1 for any value not listed.
     */
    private int getVersionCode(int backupMode) {
        int versionCode = VERSION_CODE_UNKNOWN;
        switch (backupMode) {
            case MODE_SYNC_DRIVE:
                versionCode = VERSION_CODE_SYNC_DRIVE;
                break;
            case MODE_SYNC_EVERNOTE:
                versionCode = VERSION_CODE_SYNC_EVERNOTE;
                break;
            case MODE_LQM:
                versionCode = VERSION_CODE_LQM;
                break;
            case MODE_LGBACKUP:
                versionCode = VERSION_CODE_LGBACKUP;
                break;
        }

        return versionCode;
    }


}
