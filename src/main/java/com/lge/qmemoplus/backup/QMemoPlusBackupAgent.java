/*
 * Backs up and restores the memo app's data for the LG backup framework (IBNRFrameworkAPI). Backup
 * first checkpoints the SQLite WAL. It then gathers the database file, a metadata file, and the
 * attachment and locked-memo folders, zips them while reporting progress, and reports a
 * BNRFailItem. Restore unzips into the external cache dir, finds the backed-up database and calls
 * restoreInternal. That method cleans the backup copy, deletes the live data it will replace,
 * re-creates categories and memos with old-to-new id maps, copies child rows and moves attachment
 * folders. onRestore fills mUnzipPreFix and mUnzipDBPath for the path helpers, and restoreInternal
 * creates mMemoFacade before any step that uses it.
 */
package com.lge.qmemoplus.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.framework.LGBackupAgent;
import com.lge.bnr.framework.LGBackupErrorCode;
import com.lge.bnr.framework.LGBackupException;
import com.lge.bnr.framework.LGBackupMediaScanner;
import com.lge.bnr.model.BNRFailItem;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.MetadataManager;
import com.lge.qmemoplus.database.columns.CategoryColumns;
import com.lge.qmemoplus.database.columns.MemoColumns;
import com.lge.qmemoplus.database.columns.MemoObjectColumns;
import com.lge.qmemoplus.database.columns.MemoPathColumns;
import com.lge.qmemoplus.database.columns.ReminderColumns;
import com.lge.qmemoplus.database.dao.rowmapper.MemoRowMapper;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoMetaData;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Both entry points report their outcome by filling one BNRFailItem in a finally block, so the
 * framework hears a result even when an LGBackupException ends the work early.
 */
public class QMemoPlusBackupAgent extends BackupAgent {
    private static final String TAG = QMemoPlusBackupAgent.class.getSimpleName();
    
    // DB 파일 명칭
    static final String DBFILE_NAME = "qmemoplus.db";

    // Database Table명

    private static final String MEMO_TABLE = "memo";
    private static final String MEMOOBJECT_TABLE = "memoObject";
    private static final String CATEGORY_TABLE = "category";
    private static final String REMINDER_TABLE = "reminder";
    private static final String MEMOPATH_TABLE = "memoPath";

    // QuickMemo+ DB Table별 칼럼 리스트
    private static final String[] CATEGORY_COLUMNS = CategoryColumns.PROJECTION_ALL;
    /**
     * These projections list every column this app version knows. Before the backup copy is read
     * they are intersected with the columns that copy actually has, so a backup from an older
     * schema is read with only the shared columns.
     */
    private static final String[] MEMO_COLUMNS = MemoColumns.PROJECTION_ALL;
    private static final String[] MEMOOBJECT_COLUMNS = MemoObjectColumns.PROJECTION_ALL;
    private static final String[] MEMOPATH_COLUMNS = MemoPathColumns.PROJECTION_ALL;
    private static final String[] REMINDER_COLUMNS = ReminderColumns.PROJECTION_ALL;

    // SERVER -> LOCAL인 경우 삭제가 된 메모를 제외하고 복원하기 위한 SQL문 관련 변수
    private static final String SELECTION_EXCLUDE_SYNC_DELETED = "isSynced<>3 and isSynced<>5";

    /**
     * The message marker is the text of LGBackupExceptions raised for an account mismatch;
     * onRestore looks for it in the exception message and then reports
     * DIFFERENT_ACCOUNT_ERROR_CODE instead of the exception's own error code.
     */
    private static final String DIFFERENT_ACCOUNT_PROBLEM="DIFFERENT_ACCOUNT_PROBLEM";
    private static final int DIFFERENT_ACCOUNT_ERROR_CODE = 20001;

    // 복원을 위해 필요한 여유 메모리
    private static final int REQUIRE_SPACE_KB_FOR_RESTORE = 2048;

    // 압축 해제 경로 prefix
    private String mUnzipPreFix;

    // 압축 해제한 DB 경로
    private String mUnzipDBPath;

    /**
     * Assigned in restoreInternal right before the delete and create steps;
     * removeCurrentAttachment, removeCurrentMemos, createMemos and moveAttachments all dereference
     * it, so they must only run after that assignment.
     */
    private MemoFacade mMemoFacade;

    public QMemoPlusBackupAgent(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Cancellation only raises the static LGBackupAgent.isCancle flag and returns at once; nothing
     * here waits for a running backup to stop.
     */
    @Override
    public void onBackupCancel(IBNRFrameworkAPI framework) {
        Log.d(TAG, "onBackupCancel()");
        LGBackupAgent.isCancle = true;
    }

    /**
     * Builds the list of files to archive in a fixed order: the database, the metadata file,
     * attachment files, then locked-memo files. Only LGBackupException is caught. Either way the
     * finally block fills in package data, reports completion, deletes the metadata file and stops
     * BackupService.
     */
    @Override
    public void onBackup(IBNRFrameworkAPI framework) {
        String dbFilePath;
        Log.d(TAG, "onBackup() start");
        
        // Starts with no fail code; the try sets NO_ERROR only after writeZip returns, and the
        // catch sets the exception's code instead.
        BNRFailItem bnrFailItem = new BNRFailItem();
        
        try {
            final ArrayList<File> files = new ArrayList<File>();
            
            /**
             *  backup DB file
             */
           
            dbFilePath = mContext.getDatabasePath(DBFILE_NAME).getAbsolutePath();

            // wal 파일의 내용을 DB 파일에 반영한다.
            SQLiteDatabase db = null;
            // Without the checkpoint, recent commits may still sit only in the -wal file, and only
            // the main .db file is archived. Open or SQL failures here are only logged, so the
            // backup goes on with the file as it is.
            try {
                db = SQLiteDatabase.openDatabase(dbFilePath, null, 0);
                DatabaseUtils.stringForQuery(db, "pragma wal_checkpoint;", null);
                Log.d(TAG, "pragma wal_checkpoint;");
            } catch (SQLiteCantOpenDatabaseException cantOpenExp) {
                Log.d(TAG, "[onBackup][SQLiteCantOpenDatabaseException] getMessage : " + cantOpenExp.getLocalizedMessage());
            } catch (SQLiteException e) {
                Log.d(TAG, "[onBackup][SQLiteException] : " + e.getLocalizedMessage());
            } catch (IllegalArgumentException exp2) {
                Log.d(TAG, "[onBackup][IllegalArgumentException] getMessage : " + exp2.getLocalizedMessage());
            } finally {
                // The handle exists only for the checkpoint; closing it in finally releases the
                // database before the file is zipped.
                if (db != null) {
                    db.close();
                }
            }

            // The database file is added even when the checkpoint above failed.
            files.add(new File(dbFilePath));

            /**
             * Backup meta data file
             */
            String metaFileDirPath = mContext.getCacheDir().getAbsolutePath();
            // The metadata file is written into the cache dir, so it is archived under that path.
            // On restore, checkRestoreStates and removeUnavailableAccount read it back from the
            // mirrored path built by getUnzipMetaDataPath.
            File file = MetadataManager.getInstance().makeMetaDataFile(mContext, metaFileDirPath, MetadataManager.MODE_LGBACKUP);
            // If no metadata file is produced, the backup continues without it.
            if (file != null && file.exists()) {
                files.add(file);
            }

            // Progress goes 0, 4 and 9 while files are collected, and writeZip is told to spread
            // its own reports from 10 to 100.
            framework.setBackupProgress(mPackageName, 0);

            /**
             * Backup attachments
             */

            files.addAll(FileUtils.getOnlyFileList(getAttachmentRoot()));

            framework.setBackupProgress(mPackageName, 4);

            // The locked-memo folder is the app-private getDir folder, so its files are archived
            // under the app data path rather than the external attachment root.
            files.addAll(FileUtils.getOnlyFileList(getLockedDirectory()));

            framework.setBackupProgress(mPackageName, 9);

            writeZip(mPackageName, files, 10 , 100);
            // 오류(예외)없는 경우는 NO_ERROR 설정
            bnrFailItem.setFailCode(LGBackupErrorCode.NO_ERROR.value());
        } catch (LGBackupException e) {
            // 오류가 난 경우 해당 오류 코드 설정
            Log.d(TAG, "Backup Exception = " + e.getErrorCode().value());
            // The framework receives the exception's error code value unchanged.
            bnrFailItem.setFailCode(e.getErrorCode().value());
        } finally {
            // BNR에게 BackupComplete 알리기 위한 내용 설정
            bnrFailItem.setPackageNm(mPackageName);

            // A failed version lookup is only logged; the version fields stay unset on the fail
            // item and completion is still reported.
            PackageManager packageManager = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 0);
                bnrFailItem.setPackageVersion(packageInfo.versionName);
                bnrFailItem.setPackageVersionCode(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Backup Exception = " + "NameNotFoundException");
            }

            // BNR에게 BackupComplete 알리는 부분
            framework.setBackupComplete(mPackageName, bnrFailItem);

            // Backup이 끝났으므로 메타파일을 삭제한다.
            deleteMetaDataFile();

            // BackupService is stopped on every path, success or failure.
            Intent intent = new Intent(mContext, BackupService.class);
            mContext.stopService(intent);

            Log.d(TAG, "onBackup() complete");
           
        }
    }

    /**
     * Restore runs as: space check, unzip (progress 0 to 60), media scan, locating the database,
     * restoreInternal, then the sync-key reset. The finally block deletes the unzip folder,
     * reports progress 100 and the result, resets widgets and stops RestoreService, whatever
     * happened before.
     */
    @Override
    public void onRestore(IBNRFrameworkAPI framework, int instanceVersion, String packageVersion,
            String osVersion) {
        Log.d(TAG, "onRestore() start, versionCode = " + instanceVersion + " versionName = "
                + packageVersion + " productInfo = " + osVersion);

        BNRFailItem bnrFailItem = new BNRFailItem();
        
        try {
            /**
             *  상태 확인 및 복원 가능 여부를 확인하는 부분
             */
            if (!StorageUtils.hasEnoughMemory(REQUIRE_SPACE_KB_FOR_RESTORE)) {
                // Checked before unzipping so a full device fails early; checkRestoreStates
                // repeats the same check before the live database is touched.
                Log.d(TAG, "onRestore()... ETC_MEMORY_FULL");
                throw new LGBackupException(LGBackupErrorCode.ETC_MEMORY_FULL);
            }

            //  unzip (0 - 60 %)
            final ArrayList<String> targetDirs = writeUnzip(mPackageName, getUnzipPrefix(), 0, 60);
            
            // MediaScanner Add
            new LGBackupMediaScanner(mContext, targetDirs).runMediaScan();
            
            //unzip된 경로에서 DB파일을 찾아내서 DB수행에 이용할 수 있도록 경로 저장한다.
            if (targetDirs == null) { // unzip 완료되었는데, file lists 가져 오지 못함
                // A null list means unzip finished without yielding file paths, so there is
                // nothing to restore.
                throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ);
            }

            // The first path containing the database file name is taken as the backed-up database;
            // restoreInternal opens it and moveAttachments derives the locked-folder path from it.
            for (String file : targetDirs) {
                if (TextUtils.isEmpty(file)) {
                    continue;
                }
                if (file.contains(DBFILE_NAME)) {
                    setUnzipDBPath(file);
                    break;
                }
            }

            // unzipDBPath가 null값일 경우, DB access 오류 발생시킨다.
            if (TextUtils.isEmpty(getUnzipDBPath())) {
                // Returning here still runs the finally block, so the unzip folder is deleted and
                // DB_ACCESS_ERR is reported with no change to the live database.
                Log.w(TAG, "unzipDBPath is null");
                // 해당 오류코드 설정
                bnrFailItem.setFailCode(LGBackupErrorCode.DB_ACCESS_ERR.value());
                return;
            }

            framework.setRestoreProgress(mPackageName, 61);

            /**
             *  writeUnzip이 끝났으므로, 복원과정만 남아 있음
             */
            restoreInternal(getUnzipPrefix(), framework);
            
            framework.setRestoreProgress(mPackageName, 90);

            // Runs only after restoreInternal returns. restoreInternal reports SQLite failures as
            // DB_ACCESS_ERR, so a failed merge skips this step and NO_ERROR.
            initLastChangedId();

            framework.setRestoreProgress(mPackageName, 95);

            // 예외가 없으면, SUCCESS를 bnrFailItem에 설정해 줌
            bnrFailItem.setFailCode(LGBackupErrorCode.NO_ERROR.value());
        } catch (LGBackupException e) {
            // 오류가 난 경우 해당 오류 코드 설정
            Log.d(TAG, "Restore Exception = " + e.getErrorCode().value());
            // Account mismatches are raised by checkRestoreStates and removeUnavailableAccount
            // with the DIFFERENT_ACCOUNT_PROBLEM text and map to 20001 here; every other exception
            // keeps its own code.
            if (e.getMessage().contains(DIFFERENT_ACCOUNT_PROBLEM)) {
                bnrFailItem.setFailCode(DIFFERENT_ACCOUNT_ERROR_CODE);
            } else {
                bnrFailItem.setFailCode(e.getErrorCode().value());
            }
        } finally {
            // 임시 경로로 복원해 놓은 데이터들을 삭제한다.
            File cacheFiles= new File(getUnzipPrefix());
            // The whole unzip prefix is removed: the unzipped database, the metadata file, and any
            // attachment files that renameOrCopy copied rather than moved.
            Log.d(TAG, "cache file path = " + cacheFiles.getAbsolutePath());
            boolean delSuccess = FileUtils.deleteFiles(cacheFiles);
            Log.d(TAG, "Delete cacheFiles success ? " + delSuccess);


            // BNR에게 RestoreComplete 알리기 위한 내용 설정
            framework.setRestoreProgress(mPackageName, 100);

            bnrFailItem.setPackageNm(mPackageName);

            PackageManager packageManager = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 0);
                bnrFailItem.setPackageVersion(packageInfo.versionName);
                bnrFailItem.setPackageVersionCode(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Backup Exception = " + "NameNotFoundException");
            }

            // BNR에게 RestoreComplete 알리는 부분
            framework.setBackupComplete(mPackageName, bnrFailItem);

            // Widgets are reset after every restore attempt, since memo and category ids in the
            // live database may have changed.
            MemoChangeBroadcast.sendResetAllWidgets(mContext, -1);

            Intent intent = new Intent(mContext, RestoreService.class);
            mContext.stopService(intent);

            Log.d(TAG, "onRestore() complete");
           
        }
    }

    /**
     * Deletes metadata.mtd from the cache dir, the directory onBackup hands to makeMetaDataFile.
     * Only a regular file is removed, and a failed delete is ignored.
     */
    private void deleteMetaDataFile() {
        File metaFile = new File(mContext.getCacheDir().getAbsolutePath() + File.separator
                + "metadata.mtd");
        if (metaFile.exists() && metaFile.isFile()) {
            metaFile.delete();
        }
    }

    /**
     * Cached after the first success. getExternalCacheDir returns null when external storage is
     * not available; the field then stays null and the lookup is retried on the next call.
     */
    private String getUnzipPrefix() {
        if (mUnzipPreFix == null) {
            File dir = mContext.getExternalCacheDir();
            if (dir != null) {
                mUnzipPreFix = dir.getAbsolutePath();
            }
        }
        return mUnzipPreFix;
    }

    private String getUnzipDBPath() {
        return mUnzipDBPath;
    }

    /**
     * Set only by onRestore's search over the unzipped file list; restoreInternal opens this path
     * as the backup database.
     */
    private void setUnzipDBPath(String path) {
        mUnzipDBPath = path;
    }

    /**
     * Unzipped files keep their absolute original paths beneath the prefix, so the attachment root
     * is found by appending its absolute path. For example, prefix P and root R/ give P + R/,
     * under which folders named qmemo_<oldId> are expected.
     */
    private String getUnzipAttachmentRoot() {
        return getUnzipPrefix() + getAttachmentRoot();
    }

    /**
     * The trailing slash lets callers append a folder name such as qmemo_12 or ColoringMyDesign
     * directly.
     */
    private static String getAttachmentRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.lge.qmemoplus/files/";
    }

    /**
     * Same mirroring as getUnzipAttachmentRoot, applied to the cache dir where onBackup wrote the
     * metadata file.
     */
    private String getUnzipMetaDataPath(Context context) {
        return getUnzipPrefix() + context.getCacheDir().getAbsolutePath();
    }

    /**
     * Merges the unzipped backup database (orgDB) into the live one (tgDB). The backup copy is
     * first cleaned in place. Then live categories other than the default one are deleted, along
     * with the memos and attachments in live categories. Backup rows are re-created through the
     * facades with new ids. Two old-to-new id maps link the steps, so the order of calls here must
     * be kept. SQLite failures become DB_ACCESS_ERR.
     */
    @Override
    protected void restoreInternal(String instanceVersion, IBNRFrameworkAPI framework)
            throws LGBackupException {

        String orgDBPath = getUnzipDBPath();
        String tgDBPath = mContext.getDatabasePath(DBFILE_NAME).getAbsolutePath();

        Log.d(TAG, "onRestoreInternal() start");

        // Runs before either database is opened, so a version, account or space failure leaves the
        // live data untouched.
        checkRestoreStates();

        SQLiteDatabase orgDB = null;
        SQLiteDatabase tgDB = null;

        try {
            Log.d(TAG, "Open orgDB file");
            // Flag 0 is OPEN_READWRITE, so the backup copy is writable. The cleanup steps below
            // change it in place, inside the unzip folder that onRestore deletes afterwards.
            orgDB = SQLiteDatabase.openDatabase(orgDBPath, null, 0);

            Log.d(TAG, "Open targetDB file");
            tgDB = SQLiteDatabase.openDatabase(tgDBPath, null, SQLiteDatabase.OPEN_READWRITE);

            // unavailable account가 존재하면, remove해준다.
            removeUnavailableAccount(orgDB);
             // Must follow removeUnavailableAccount: memos deleted there leave memoObject,
             // reminder and memoPath rows without a parent, and this step removes them.
             removeNoExistMemoData(orgDB, framework);
             // Every backup category takes the current account name, so categories re-created from
             // them belong to the current account; removeUnavailableAccount has already filtered
             // on the original names.
             updateAccountName(orgDB, AccountManager.getAccount());
             // Runs before createMemos reads memo rows, so restored memos carry the rewritten
             // isSynced value.
             updateSyncStatus(orgDB);

            Log.d(TAG, "Load all categoryIds, memoIds from targetDB");

            final String CATEGORY_ID_SELECTION = "select _id from category";
            // Ids are collected before anything is deleted; they decide which live memos,
            // attachments and categories are removed.
            final List<String> allCategoryIds = loadIds(tgDB, CATEGORY_ID_SELECTION, null);

            final StringBuilder memoIdSelectionBuilder = new StringBuilder();
            memoIdSelectionBuilder.append("select _id from memo \n");
            memoIdSelectionBuilder.append("where categoryId in ( ")
                    .append(getSelectionColumns(allCategoryIds)).append(")\n");

            // Selects every memo whose category exists in the live database, which is the set
            // whose rows and folders are deleted next.
            final List<String> allMemoIds = loadIds(tgDB, memoIdSelectionBuilder.toString(), null);

            mMemoFacade = new MemoFacade(mContext);
            // 복원하려는 데이터를 먼저 삭제한다
            removeCurrentAttachment(allMemoIds, framework);
            // Removes live categories except the default one.
            removeCurrentCategory(tgDB, allCategoryIds, framework);
            // removeCurrentAttachment has to run before this, because it loads each memo to learn
            // its lock state, and that needs the rows this call deletes.
            removeCurrentMemos(allMemoIds, framework);

            // Maps each backup category id to the id created for it in the live database; skipped
            // categories have no entry.
            final Map<Long, Long> orgRestoreCategoryIdMap = createCategories(orgDB, tgDB);

            // Rewrites categoryId in the backup memo table so the memos saved next point at the
            // new live categories.
            updateCategoryIdForMemoTable(orgDB, orgRestoreCategoryIdMap, framework);

            // Maps each backup memo id to the id saveMemo returned; only memos in this map get
            // child rows and attachments restored.
            final Map<Long, Long> orgRestoreMemoIdMap = createMemos(orgDB, framework);

            // Memo ID 업데이트
            updateMemoIdForOtherTables(framework, orgDB, tgDB, orgRestoreMemoIdMap);

            // Uses the same memo map, so attachment folders of skipped memos stay in the unzip
            // folder and are deleted with it.
            moveAttachments(orgRestoreMemoIdMap, framework);
        } catch (SQLiteCantOpenDatabaseException cantOpenExp) {
            Log.d(TAG, "[restoreInternal][SQLiteCantOpenDatabaseException] getMessage : " + cantOpenExp.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.DB_ACCESS_ERR);
        } catch (SQLiteException e) {
            Log.d(TAG, "[restoreInternal][SQLiteException] : " + e.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.DB_ACCESS_ERR);
        } catch (IllegalArgumentException exp2) {
            Log.d(TAG, " ************Pacakge not found************ ");
            Log.d(TAG, "[restoreInternal][IllegalArgumentException] getMessage : " + exp2.getLocalizedMessage());
        } finally {
            // Both databases are closed on every path, including after an exception.
            if (orgDB != null) {
                orgDB.close();
            }

            if (tgDB != null) {
                tgDB.close();
            }
        }

        Log.d(TAG, "restoreInternal() complete");
    }

    /**
     * Checks run in order: backup format version, then sync mode and account, then free space. The
     * metadata file is loaded from the unzipped cache path once per check. The account failure is
     * built from the DIFFERENT_ACCOUNT_PROBLEM text so onRestore reports it with its own code; the
     * other two carry framework error codes.
     */
    private void checkRestoreStates() throws LGBackupException {
        /**
         * 1. meta data파일을 읽어 와서 버전 확인
         *
         */
        if (!MetadataManager.getInstance().isSupportedVersion(
                MetadataManager.getInstance().loadMetaDataFile(getUnzipMetaDataPath(mContext)), MetadataManager.MODE_LGBACKUP)) {
            Log.d(TAG, "Not supported version");
            throw new LGBackupException(LGBackupErrorCode.APP_VERSION_PROBLEM);
        }

        // QMemo+와 동일하게 동기화를 하였는지를 여부 확인
        if (!MetadataManager.getInstance().isCorrectSyncModeAndAccount(
                MetadataManager.getInstance().loadMetaDataFile(getUnzipMetaDataPath(mContext)))) {
            Log.d(TAG, "Wrong sync mode");
            throw new LGBackupException(DIFFERENT_ACCOUNT_PROBLEM);
        }

        // 복원에 필요한 용량만큼의 메모리가 있는 지 여부 확인
        if (!StorageUtils.hasEnoughMemory(REQUIRE_SPACE_KB_FOR_RESTORE)) {
            Log.d(TAG, "restoreDatabase()... ETC_MEMORY_FULL");
            throw new LGBackupException(LGBackupErrorCode.ETC_MEMORY_FULL);
        }
    }

    /**
     * Only in DRIVE sync mode, this writes -1 under "largest_change_" plus the current account in
     * the "settings" preferences. For example, account acct1 gives the key largest_change_acct1.
     * commit writes synchronously, before onRestore reports success.
     */
    private void initLastChangedId() {
        if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
            SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("largest_change_" + AccountManager.getAccount(), -1);
            editor.commit();
        }
    }

    /**
     * Leaves the backup untouched when the current account is "phone" or the metadata cannot be
     * loaded. Otherwise it deletes every backup category whose accountName is neither 'phone' nor
     * the metadata account, with the memos in those categories. Example: categories for phone,
     * acct1 and acct2 with metadata account acct1 lose only the acct2 category. If no category
     * remains, the account mismatch error is raised.
     */
    private void removeUnavailableAccount(SQLiteDatabase orgDB) throws LGBackupException{
        if("phone".equals(AccountManager.getAccount())){
            return;
        }
        final MemoMetaData metaData = MetadataManager.getInstance().loadMetaDataFile(
                getUnzipMetaDataPath(mContext));
        if(metaData == null){
            return ;
        }
        final StringBuilder categoryIdSelection = new StringBuilder();
        // sqlEscapeString quotes the name and escapes embedded quotes; String.valueOf turns a null
        // account name into the text null.
        categoryIdSelection.append("select _id from category where ")
                .append("accountName")
                .append(" NOT IN ('phone', ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(metaData.getAccountName())))
                .append(")");
        final List<String> orgCategoryIds = loadIds(orgDB, categoryIdSelection.toString(), null);
        if(orgCategoryIds.isEmpty()){
            return; // remove 할 계정이 없음.
        }
        for(String categoryId: orgCategoryIds){
            // Ids come from the backup's own _id column, so they are concatenated into the WHERE
            // clause as numbers.
            orgDB.delete(CATEGORY_TABLE, "_id = " + categoryId, null);
            orgDB.delete(MEMO_TABLE, "categoryId = " + categoryId, null);
        }
        final List<String> orgCategoryIdsAfterDelete = loadIds(orgDB, "select _id from category", null);
        if(orgCategoryIdsAfterDelete.isEmpty()){
            throw new LGBackupException(DIFFERENT_ACCOUNT_PROBLEM);
        }
    }

    /**
     * No WHERE clause: every category row in the backup copy is rewritten, including those that
     * were 'phone'.
     */
    private void updateAccountName(SQLiteDatabase orgDB, String accountName){
        final ContentValues cValues = new ContentValues();
        cValues.put("accountName", accountName);
        orgDB.update(CATEGORY_TABLE, cValues, null, null);
    }

    /**
     * In the backup copy, memos with isSynced 1 or 4 become 2. Rows with 3 or 5 are handled by
     * removeNoExistMemoData and by the selection in createMemos.
     */
    private void updateSyncStatus(SQLiteDatabase orgDB) {
        Log.d(TAG, "[updateSyncStatus] start");
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ")
        .append(MEMO_TABLE).append(" ")
        .append("SET ").append("isSynced").append(" = ").append(2)
        .append(" WHERE ").append(MEMO_TABLE).append(".").append("isSynced").append("=").append(1).append(" OR ")
        .append(MEMO_TABLE).append(".").append("isSynced").append("=").append(4);
        orgDB.execSQL(sb.toString());
        Log.d(TAG, "[updateSyncStatus] end");

    }

    /**
     * For each restored memo, the live row is loaded to get its lock state. That state picks the
     * new folder from makeQMemoPlusDir and where the old folder sits in the unzipped tree. A
     * whole-folder rename is tried first; if it fails, for example across file systems, files are
     * moved or copied one by one. Memos that cannot be loaded or get no new folder are skipped.
     */
    private void moveAttachments(final Map<Long, Long> orgRestoreMemoIdMap,
            IBNRFrameworkAPI framework) {
        Log.d(TAG, "Move tagetDB attchments from unzipped");

        for (long orgMemoId : orgRestoreMemoIdMap.keySet()) {
            long tgMemoId = orgRestoreMemoIdMap.get(orgMemoId);

            // orgMemoId 에 해당하는 메모에 첨부된 파일들을 이동시킨다
            final Memo memo = mMemoFacade.loadMemo(tgMemoId);
            if (memo == null) {
                Log.d(TAG, "[moveAttachments] memo NULL " + tgMemoId);
                continue;
            }
            String newPath = FileUtils.makeQMemoPlusDir(mContext, tgMemoId, memo.getIsLocked());
            if (newPath == null) {
                Log.d(TAG, "[moveAttachments] newPath NULL ");
                continue;
            }
          String oldPath = getUnzipAttachmentRoot() + "qmemo_" + orgMemoId;
          if(memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
              // Locked folders were archived from the app-private getDir folder, which sits beside
              // the databases folder. Two getParentFile calls go from <prefix>/<app
              // data>/databases/qmemoplus.db up to <prefix>/<app data>, then the locked folder
              // name and qmemo_<oldId> are appended.
              File parentFile = new File(getUnzipDBPath()).getParentFile().getParentFile();
              oldPath = parentFile.getAbsolutePath() + File.separator
                           + getLockedDirectoryName() + File.separator  
                           + "qmemo_" + orgMemoId;
              Log.d(TAG, "[[[[[[[[LOCK_STATUS_LOCKED]]]]]]]] new " + newPath + "  OLD " + oldPath);
          }
            boolean rename = new File(oldPath).renameTo(new File(newPath));
            if (rename) {
               Log.d(TAG,  " folder has been renamed successfully");
            } else {
                // File-by-file fallback; renameOrCopy rebuilds any images, audios, videos or
                // drawings subfolder from each file's path.
                List<File> files = FileUtils.getOnlyFileList(oldPath);
                for (File file : files) {
                    renameOrCopy(orgMemoId, tgMemoId, newPath, file);
                }
            }
            framework.setRestoreProgress(mPackageName, 89);
        }

        // The ColoringMyDesign folder is moved only on pen-supported devices, the same condition
        // under which createMemos saves coloring and scratch memos.
        if (SystemPropertyInfoUtils.isPenSupported(mContext.getApplicationContext())) {
            moveMyDesign();
        }

    }

    /**
     * Renames the whole folder from the unzipped attachment root into the app's external data
     * path. A failure is only logged, with no copy fallback, and the folder is then deleted with
     * the unzip folder.
     */
    private void moveMyDesign() {
        boolean success = false;
        String backupImagePath = getUnzipAttachmentRoot() + "ColoringMyDesign";
        String newImagesDir = FileUtils.getExternalDataAbsolutePath(mContext) + File.separator
                + "ColoringMyDesign";
        final File oldFile = new File(backupImagePath);
        final File newFile = new File(newImagesDir);
        success = oldFile.renameTo(newFile);
        Log.d(TAG, "moveMyDesign success = " + success);
    }

    /**
     * Column lists are computed once from the backup schema. Then, for each mapped memo, the
     * memoObject, memoPath and reminder rows with the old memoId are inserted into the live
     * database under the new memoId.
     */
    private void updateMemoIdForOtherTables(IBNRFrameworkAPI framework, SQLiteDatabase orgDB,
            SQLiteDatabase tgDB, final Map<Long, Long> orgRestoreMemoIdMap) {
        Log.d(TAG, "Update memoId for orgDB\'s MemoObject / MemoPath / Reminder table");
        final String restoreMemoObjectColumn = getVerifiedColumns(orgDB, MEMOOBJECT_TABLE,
                MEMOOBJECT_COLUMNS);
        final String restoreMemoPathColumn = getVerifiedColumns(orgDB, MEMOPATH_TABLE,
                MEMOPATH_COLUMNS);
        final String restoreReminderColumn = getVerifiedColumns(orgDB, REMINDER_TABLE,
                REMINDER_COLUMNS);

        for (long orgMemoId : orgRestoreMemoIdMap.keySet()) {
            long tgMemoId = orgRestoreMemoIdMap.get(orgMemoId);

            ContentValues cValues = new ContentValues();
            cValues.put("memoId", tgMemoId);

            insertData(orgDB, tgDB, MEMOOBJECT_TABLE, restoreMemoObjectColumn, orgMemoId, tgMemoId,
                    "memoId");
            insertData(orgDB, tgDB, MEMOPATH_TABLE, restoreMemoPathColumn, orgMemoId, tgMemoId,
                    "memoId");
            insertData(orgDB, tgDB, REMINDER_TABLE, restoreReminderColumn, orgMemoId, tgMemoId,
                    "memoId");
        }
        framework.setRestoreProgress(mPackageName, 87);
        Log.d(TAG, "Finished restoring memoObject / memoPath / reminders data ");
    }

    /**
     * Reads backup memo rows, excluding isSynced 3 and 5, with only the columns both schemas
     * share, and saves each through MemoFacade. Coloring and scratch memos are dropped on devices
     * without pen support and get no map entry. A SQLiteException stops the loop, and the ids
     * mapped so far are still returned.
     */
    private Map<Long, Long> createMemos(SQLiteDatabase orgDB, IBNRFrameworkAPI framework) {
        Log.d(TAG, "Create memos for targetDB");

        Map<Long, Long> result = new HashMap<Long, Long>();
        Cursor c = null;

        try {
            c = orgDB.query(MEMO_TABLE, getOrgDBMemoColumns(orgDB),
                    SELECTION_EXCLUDE_SYNC_DELETED, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    // Read before saving, because the map key must be the backup id while saveMemo
                    // creates a new row with a new id.
                    final long orgMemoId = c.getLong(c.getColumnIndex("_id"));

                    Memo memo = new MemoRowMapper().execute(c);
                    if (memo.getType() == DataConstant.Memo.TYPE_COLORING
                            || memo.getType() == DataConstant.Memo.TYPE_SCRATCH) {
                        boolean penSupportedDevice = SystemPropertyInfoUtils
                                .isPenSupported(mContext.getApplicationContext());
                        // Empty branch: the memo is neither saved nor mapped, so its child rows
                        // and attachments are not restored.
                        if (!penSupportedDevice) {
                            // Colorings, ScrachBoxs는 펜패턴 지원되는 모델에서만 복원 가능 하다
                        } else {
                            // Get the id of the resorted memo
                            // which item created in targetDB
                            final long generatedMemoId = mMemoFacade.saveMemo(memo);

                            result.put(orgMemoId, generatedMemoId);

                            Log.d(TAG, "Memo ID MAP: " + orgMemoId + " -> " + generatedMemoId);
                            framework.setRestoreProgress(mPackageName, 85);
                        }
                    } else {
                        // Get the id of the resorted memo
                        // which item created in targetDB
                        final long generatedMemoId = mMemoFacade.saveMemo(memo);

                        result.put(orgMemoId, generatedMemoId);

                        Log.d(TAG, "Memo ID MAP: " + orgMemoId + " -> " + generatedMemoId);
                        framework.setRestoreProgress(mPackageName, 85);
                    }
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "SQLiteException = " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }

            // Progress 85 is reported even when the query fails or returns no rows.
            framework.setRestoreProgress(mPackageName, 85);
        }

        return result;
    }

    /**
     * Updates the backup memo table in place, one category at a time. Example: map {1→15, 2→16}
     * moves memos in category 1 to 15, then those in 2 to 16. If a new id equaled an old id still
     * waiting, memos already moved would be moved again. createCategories first advances live ids
     * past the backup's largest category id, keeping the two apart.
     */
    private void updateCategoryIdForMemoTable(SQLiteDatabase orgDB,
            final Map<Long, Long> orgRestoreCategoryIdMap, IBNRFrameworkAPI framework) {
        Log.d(TAG, "Update categoryId for orgDB\'s Memo table");

        for (long orgCategoryId : orgRestoreCategoryIdMap.keySet()) {
            long tgCategoryId = orgRestoreCategoryIdMap.get(orgCategoryId);

            ContentValues cValues = new ContentValues();
            cValues.put("categoryId", tgCategoryId);
            // 원본 Category Id가 같은 Memo를 Update한다
            orgDB.update(MEMO_TABLE, cValues, "categoryId = ?", new String[] {String.valueOf(orgCategoryId)});

            framework.setRestoreProgress(mPackageName, 80);
        }
    }

    /**
     * Returns MAX(_id) of the category table in the given database through one compiled statement;
     * createCategories passes the backup copy.
     */
    public long getMaxColumnData(SQLiteDatabase db) {
        long count = 0;
        SQLiteStatement statement = db
                .compileStatement("SELECT MAX(_id) FROM " + CATEGORY_TABLE);
        count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    /**
     * First creates and deletes one throwaway category in the live database per unit of the
     * backup's largest category id, so real categories then get ids above every backup id.
     * Example: backup max id 5 means five rounds. Each backup category is then re-created by its
     * original name: "My memos" maps to the live default, "Coloring book" and "Scratch art" only
     * on pen devices, other named ones through addDefaultCategory, unnamed ones through
     * addCategory.
     */
    private Map<Long, Long> createCategories(SQLiteDatabase orgDB, SQLiteDatabase tgDB) {
        Log.d(TAG, "Create categories for targetDB");

        Map<Long, Long> result = new HashMap<Long, Long>();
        Cursor cursor = null;

        try {
            cursor = orgDB.query(CATEGORY_TABLE, getOrgDBCategoryColumns(orgDB),
                    SELECTION_EXCLUDE_SYNC_DELETED, null, null, null, null);
            long maxSeed= getMaxColumnData(orgDB);
            CategoryFacade categoryFacade = new CategoryFacade(mContext);
            // 임시 카테고리를 추가 후 삭제하여 targetDB의 id를 orgDB의 최대 id만큼 진행시킨다.
            for (int i = 0; i < maxSeed; i++) {
                // A random UUID name keeps the throwaway category from clashing with any real
                // name; it is deleted straight from tgDB rather than through the facade.
                UUID uuid = UUID.randomUUID();
                String originalCategoryName = uuid.toString();
                long categoryId = categoryFacade.addCategory(originalCategoryName,AccountManager.getAccount(), 0);
                tgDB.delete(CATEGORY_TABLE, "_id = " + categoryId, null);
                
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final long orgCategoryId = cursor.getLong(cursor
                            .getColumnIndex("_id"));

                    final long defaultCategoryId;
                    String orgCategoryName = cursor.getString(cursor
                            .getColumnIndex("OriginalCategoryName"));
                    if (!TextUtils.isEmpty(orgCategoryName)) {
                    	// Not re-created, because removeCurrentCategory kept the live "My memos"
                    	// category; memos from the backup default category are attached to it.
                    	if("My memos".equals(orgCategoryName)){
                            defaultCategoryId = categoryFacade.getOriginalCategoryId(AccountManager.getAccount(), orgCategoryName);
                        } else if("Coloring book".equals(orgCategoryName)
                    			|| "Scratch art".equals(orgCategoryName)){
                    		boolean penSupportedDevice = SystemPropertyInfoUtils.isPenSupported(mContext.getApplicationContext());
                    		// In a do-while, continue jumps to the moveToNext condition, so
                    		// skipping a category still advances the cursor. The skipped category
                    		// gets no map entry, and its memos keep their old categoryId.
                    		if (penSupportedDevice) {
                    			defaultCategoryId = categoryFacade.addDefaultCategory(cursor
                    					.getString(cursor
                    							.getColumnIndex("categoryName")),
                    							cursor.getString(cursor
                    									.getColumnIndex("accountName")),
                    							cursor.getInt(cursor.getColumnIndex("icon")));
                    		} else {
                    			//category 생략
                    			continue;
                    		}
                    	} else {
                            defaultCategoryId = categoryFacade.addDefaultCategory(cursor
                                    .getString(cursor
                                            .getColumnIndex("categoryName")),
                                    cursor.getString(cursor
                                            .getColumnIndex("accountName")),
                                    cursor.getInt(cursor.getColumnIndex("icon")));
                        }

                    } else {
                        // Rows with no original name take the addCategory path instead of
                        // addDefaultCategory.
                        defaultCategoryId = categoryFacade
                                .addCategory(
                                        cursor.getString(cursor
                                                .getColumnIndex("categoryName")),
                                        cursor.getString(cursor
                                                .getColumnIndex("accountName")),
                                        cursor.getInt(cursor.getColumnIndex("icon")));
                    }

                    result.put(orgCategoryId, defaultCategoryId);

                    Log.d(TAG, "Category ID MAP: " + orgCategoryId + " -> " + defaultCategoryId);

                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "SQLiteException = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Keeps the order of columnNames and drops every name for which hasColumnInTable reports no
     * such column in tableName.
     */
    private List<String> getVerifiedDBColumns(SQLiteDatabase db, String tableName,
            String[] columnNames) {
        Log.d(TAG, "Check orgDB " + tableName);

        List<String> result = new ArrayList<String>();

        boolean exist;
        for (String column : columnNames) {
            exist = hasColumnInTable(db, tableName, column);
            if (exist) {
                result.add(column);
            }
        }

        return result;
    }

    /**
     * Same intersection for the category table, returned as an array for SQLiteDatabase.query.
     * Columns only the backup has are ignored, and columns the backup lacks are not selected.
     */
    private String[] getOrgDBCategoryColumns(SQLiteDatabase db) {
        Log.d(TAG, "Check orgDB category columns:");

        List<String> result = new ArrayList<String>();
        boolean exist;
        for (String column : CATEGORY_COLUMNS) {
            exist = hasColumnInTable(db, CATEGORY_TABLE, column);
            if (exist) {
                result.add(column);
            }
        }

        Log.d(TAG, "orgDB category columns={ " + getSelectionColumns(result) + "}");
        Log.d(TAG, "targetDB category columns={ " + getSelectionColumns(CATEGORY_COLUMNS) + "}");

        String[] columns = new String[result.size()];
        int index = 0;
        for (String column : result) {
            columns[index++] = column;
        }

        return columns;
    }

    /**
     * Memo-table counterpart of getOrgDBCategoryColumns, used by createMemos for its query.
     */
    private String[] getOrgDBMemoColumns(SQLiteDatabase db) {
        Log.d(TAG, "Check orgDB memo columns:");

        List<String> result = new ArrayList<String>();
        boolean exist;
        for (String column : MEMO_COLUMNS) {
            exist = hasColumnInTable(db, MEMO_TABLE, column);
            if (exist) {
                result.add(column);
            }
        }

        Log.d(TAG, "orgDB memo columns={ " + getSelectionColumns(result) + "}");
        Log.d(TAG, "targetDB memo columns={ " + getSelectionColumns(MEMO_COLUMNS) + "}");

        String[] columns = new String[result.size()];
        int index = 0;
        for (String column : result) {
            columns[index++] = column;
        }

        return columns;
    }

    /**
     * DB복원 수행하기 전 현재 phone에 등록되어 있는 account의 첨부파일 및 이미지를 삭제 한다
     *
     * @param tgMemoIds targetDB 메모 ids
     */
    private void removeCurrentAttachment(List<String> tgMemoIds,
            IBNRFrameworkAPI framework) {
        Log.d(TAG, "Remove current phone account attachments");

        // Ids come from loadIds as strings and are parsed back to longs.
        for (String tgMemoId : tgMemoIds) {
            long memoId = Long.parseLong(tgMemoId);
            // The memo's lock state selects which folder deleteMemoDir removes; an id that no
            // longer loads is skipped but still reports progress 65.
            Memo memoToRemove = mMemoFacade.loadMemo(memoId);
            if(memoToRemove != null){
                boolean success = FileUtils.deleteMemoDir(mContext, memoId, memoToRemove.getIsLocked());
                Log.d(TAG,"REMOVE FOLDER success=" +success);
                Log.d(TAG, "MEMO ID=" + tgMemoId);
            }
            framework.setRestoreProgress(mPackageName, 65);
        }
    }

    /**
     * 복원할 category를 targetDB에서 삭제한다
     * @param tgDb Target DB
     * @param tgCategoryIds targetDB's category Ids
     */
    private void removeCurrentCategory(SQLiteDatabase tgDb, List<String> tgCategoryIds,
            IBNRFrameworkAPI framework) {
        Log.d(TAG, "Remove category data from targetDB");

        if (tgCategoryIds.isEmpty()) {
            // 복원할 데이터가 없음... 지울 필요 없음.
            return;
        }              
        StringBuilder selection = new StringBuilder();
        // Categories are looked up through CategoryFacade, while deletion runs directly on tgDb.
        CategoryFacade categoryFacade = new CategoryFacade(mContext);
        for (String idToRemove : tgCategoryIds) {

            Category categoryToRemove = categoryFacade.getCategory(Long.valueOf(idToRemove));
            if (categoryToRemove == null) {
                framework.setRestoreProgress(mPackageName, 70);
                continue;
            }
            // The default category survives so createCategories can map the backup's "My memos"
            // onto it; this path skips the progress report.
            if ("My memos".equals(categoryToRemove.getOriginalCategoryName())) {
                // 기본 카테고리는 지우지 않는다.
                continue;
            }else{
                selection.setLength(0);
                selection.append("_id").append(" = ").append(idToRemove);
                tgDb.delete(CATEGORY_TABLE, selection.toString(), null);
            }

            framework.setRestoreProgress(mPackageName, 70);
        }

    }

    /**
     * 복원하려는 데이터를 먼저 삭제한다
     *
     * @param tgMemoIds targetDB 메모 ids
     */
    private void removeCurrentMemos(List<String> tgMemoIds, IBNRFrameworkAPI framework) {
        Log.d(TAG, "Remove memo data from targetDB");

        // With no live memos there is nothing to delete, and progress 75 is not reported.
        if (tgMemoIds.isEmpty()) {
            // 복원할 데이터가 없음... 지울 필요 없음.
            return;
        }

        for (String idToRemove : tgMemoIds) {

            // Deletion goes through MemoFacade, one memo at a time.
            mMemoFacade.deleteMemo(Long.valueOf(idToRemove));

        }

        framework.setRestoreProgress(mPackageName, 75);

    }

    /**
     * Builds the target as newPath plus an optional type subfolder plus the file name, then
     * renames, falling back to a copy. Example: a file .../qmemo_7/images/a.jpg with newPath N
     * becomes N/images/a.jpg. Returns false without touching the file when source and target are
     * the same path.
     */
    private boolean renameOrCopy(long orgMemoId, long tgMemoId, String newPath, File file) {
        boolean success;
            String newPathExtra = "";
            String subDir = getFileTypeDir(file);
            if(TextUtils.isEmpty(subDir)){
                 newPathExtra = newPath + File.separator + file.getName();
            } else {
               newPathExtra = newPath + File.separator + subDir + File.separator + file.getName();
            }

            File newFile = new File(newPathExtra);

            if (newPathExtra.equals(file.getAbsolutePath())) {
                return false;
            }

            success = file.renameTo(new File(newPathExtra));
            Log.d(TAG, "RENAME FILE success=" + success);

            // A rename can fail, for example across file systems; the copy leaves the source in
            // the unzip folder, which onRestore deletes at the end.
            if (!success) {
                // 이동이 실패하면 복사한다.
                try {
                    android.os.FileUtils.copyFileOrThrow(file, newFile);
                    success = true;
                } catch (IOException e) {
                    Log.d(TAG, "renameOrCopy copyFileOrThrow IOException = " + e.getMessage());
                    success = false;
                }
                Log.d(TAG, "Copy FILE success=" + success);

            }

        return success;
    }

    /**
     * Cleans the backup copy in three groups: memoObject, reminder and memoPath rows whose memoId
     * matches no memo; the same child rows for memos with isSynced 3; and, for isSynced 5, both
     * child rows and the memos themselves. Memos with isSynced 3 remain, but createMemos'
     * selection skips them. The isSynced 5 child rows go before their memos, since afterwards the
     * EXISTS lookup would find nothing.
     */
    private void removeNoExistMemoData(SQLiteDatabase orgDB, IBNRFrameworkAPI framework) {
        Log.d(TAG, "[removeNoExistMemoData] start");
        // Deleted Memo가 복원된 memo에 포함되지 않도록 여기서도 삭제.

        final String deleteObjectQuery ="DELETE FROM memoObject"
                     +" WHERE NOT EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memoObject.memoId=memo._id"
                     +" );";
        orgDB.execSQL(deleteObjectQuery);
        final String deleteReminderQuery ="DELETE FROM reminder"
                     +" WHERE NOT EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE reminder.memoId=memo._id"
                     +" );";
         orgDB.execSQL(deleteReminderQuery);
         final String deletePathQuery ="DELETE FROM memoPath"
                     +" WHERE NOT EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memoPath.memoId=memo._id"
                     +" );";
         orgDB.execSQL(deletePathQuery);

         final String deleteObjectQuery2 ="DELETE FROM memoObject"
                     +" WHERE EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memo.isSynced=3 AND memoObject.memoId=memo._id"
                     +" );";
        orgDB.execSQL(deleteObjectQuery2);
        final String deleteReminderQuery2 ="DELETE FROM reminder"
                     +" WHERE EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memo.isSynced=3 AND reminder.memoId=memo._id"
                     +" );";
         orgDB.execSQL(deleteReminderQuery2);
         final String deletePathQuery2 ="DELETE FROM memoPath"
                     +" WHERE EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memo.isSynced=3 AND memoPath.memoId=memo._id"
                     +" );";
         orgDB.execSQL(deletePathQuery2);
         final String deleteObjectQuery3 ="DELETE FROM memoObject"
                     +" WHERE EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memo.isSynced=5 AND memoObject.memoId=memo._id"
                     +" );";
        orgDB.execSQL(deleteObjectQuery3);
        final String deleteReminderQuery3 ="DELETE FROM reminder"
                     +" WHERE EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memo.isSynced=5 AND reminder.memoId=memo._id"
                     +" );";
         orgDB.execSQL(deleteReminderQuery3);
         final String deletePathQuery3 ="DELETE FROM memoPath"
                     +" WHERE EXISTS (" 
                     +" SELECT * FROM memo"
                     +" WHERE memo.isSynced=5 AND memoPath.memoId=memo._id"
                     +" );";
         orgDB.execSQL(deletePathQuery3);
         final String deleteMemoQurey3 ="DELETE FROM memo"
                     +" WHERE  memo.isSynced=5 ;";
         orgDB.execSQL(deleteMemoQurey3);
         Log.d(TAG, "[removeNoExistMemoData] end");
    }

    /**
     * Matches against the whole absolute path and returns the first of images, audios, videos or
     * drawings found anywhere in it, or null. A parent folder whose name contains one of these
     * words also matches.
     */
    private String getFileTypeDir(File file){
        if (file == null) {
            return null;
        }

        String path = file.getAbsolutePath();

        if(TextUtils.isEmpty(path)){
            return null;
        }

        String type = null;
        if(path.contains("images")){
            type = "images";
        }else if(path.contains("audios")){
            type = "audios";
        } else if(path.contains("videos")){
            type = "videos";
        } else if(path.contains("drawings")){
            type = "drawings";
        }
        return type ;
    }

    /**
     * Returns column 0 of every row as a string, in cursor order, or an empty list when the query
     * yields no rows; the cursor is closed on every path.
     */
    private List<String> loadIds(SQLiteDatabase db, String query, String[] selectionArgs) {
        List<String> result = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, selectionArgs);

            if (cursor.getCount() == 0) {
                return new ArrayList<String>();
            }

            cursor.moveToFirst();

            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the backup table's known columns as a comma-separated list for building raw SELECT
     * statements.
     */
    private String getVerifiedColumns(SQLiteDatabase orgDB, String tableName, String[] originColumns) {
        List<String> verifiedColumns = getVerifiedDBColumns(orgDB, tableName, originColumns);
        return getSelectionColumns(verifiedColumns);
    }

    /**
     * Copies one child table's rows for one memo from the backup to the live database. Example:
     * with columns "_id,memoId,x", old id 7 and new id 21, each row with memoId = 7 is read, loses
     * _id so SQLite assigns a new one, gets memoId 21 and is inserted. A SQLiteException is logged
     * and ends the copy for this table.
     */
    private void insertData(final SQLiteDatabase orgDb, final SQLiteDatabase targetDb, final String targetTable,
            String columns, long orgMemoId, long tgMemoId, String convertMemoId) {
        Cursor c = null;
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("SELECT ").append(columns);
            selection.append(" FROM ").append(targetTable);
            // orgMemoId is a long, so appending it directly gives a numeric comparison.
            selection.append(" WHERE memoId = ").append(orgMemoId);

            ContentValues cValues = new ContentValues();
            c = orgDb.rawQuery(selection.toString(), null);

            Log.d(TAG, targetTable + ", Cursor Count: " + c.getCount());

            if (!c.moveToFirst()) {
                return;
            }

            Long[] generatedIds = new Long[c.getCount()];
            int index = 0;
            do {
                cValues.clear();

                cursorRowToContentValues(c, cValues);
                if (cValues.containsKey("_id")) {
                    // 이전 레코드 id를 제거하여 insert 시 새로 id가 생성되도록 한다.
                    cValues.remove("_id");
                }

                // Overwrites the memoId copied from the backup row with the live memo's id.
                cValues.put(convertMemoId, tgMemoId);
                targetDb.insert(targetTable, null, cValues);
                Log.d(TAG, "insertData memoId : " + tgMemoId);

                generatedIds[index] = tgMemoId;

                index++;
            } while (c.moveToNext());

        } catch (SQLiteException e) {
            Log.d(TAG, "SQLiteException : " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Joins names with commas and no spaces, so ["_id","name"] gives "_id,name"; an empty list
     * gives an empty string.
     */
    private String getSelectionColumns(List<String> orgDBColumns) {
        StringBuilder sb = new StringBuilder();
        int remain = orgDBColumns.size();
        for (String column : orgDBColumns) {
            --remain;
            sb.append(column);
            if (remain > 0) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Array overload of the same join.
     */
    private String getSelectionColumns(String[] columns) {
        StringBuilder sb = new StringBuilder();
        int remain = columns.length;
        for (String column : columns) {
            --remain;
            sb.append(column);
            if (remain > 0) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * getDir creates the folder when it does not exist; onBackup lists files from this absolute
     * path.
     */
    private String getLockedDirectory() {
        return mContext.getDir("locked_memo", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Only the folder name, used by moveAttachments to rebuild the locked path inside the unzipped
     * tree.
     */
    private String getLockedDirectoryName() {
        return mContext.getDir("locked_memo", Context.MODE_PRIVATE).getName();
    }

    /**
     * Collects regular files by recursive descent from a start path and an optional secondary
     * path. mRes is never cleared, so each listing or size call appends to what earlier calls on
     * the same instance collected.
     */
    static public class FileWalker {
        /**
         * Default start is the external attachment root; the no-argument constructor sets the same
         * value again.
         */
        private String mStartPath = getAttachmentRoot();
        private String mSecondaryPath = null;
        private ArrayList<File> mRes = new ArrayList<File>();

        public FileWalker() {
            this.mStartPath = getAttachmentRoot();
        }

        public FileWalker(String path) {
            this.mStartPath = path;
        }

        /**
         * Holds one path; a later call replaces the earlier one.
         */
        public void addSecondaryPath(final String path) {
            this.mSecondaryPath = path;
        }

        public ArrayList<File> getAttachmentFileList() {
            walk(mStartPath);

            if (this.mSecondaryPath != null) {
                walk(this.mSecondaryPath);
            }

            return mRes;
        }

        /**
         * Walks only the start path, ignoring any secondary path.
         */
        public ArrayList<File> getAttachmentFileListForRestore() {
            walk(mStartPath);

            return mRes;
        }

        /**
         * Sums length() of the collected files that still exist at the time of summing.
         */
        public long getAttachmentSize() {
            walk(mStartPath);

            // 보조 경로가 지정된 경우 그 파일들의 크기도 포함한다.
            if (this.mSecondaryPath != null) {
                walk(this.mSecondaryPath);
            }

            long size = 0;
            for (File file : mRes) {
                if (file.exists()) {
                    size += file.length();
                }
            }
            return size;
        }

        /**
         * listFiles returns null for a path that does not exist, is not a folder or cannot be
         * read, so such paths add nothing. Folders are entered depth-first, and only non-folders
         * are kept.
         */
        private void walk(String path) {
            File root = new File(path);
            File[] list = root.listFiles();
            if (list == null)
                return;
            for (File f : list) {
                if (f.isDirectory()) {
                    walk(f.getAbsolutePath());
                } else {
                    mRes.add(f);
                }
            }
        }
    }

}
