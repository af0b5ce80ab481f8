/*
 * Restores notebooks from an older backup into memos. onRestore checks free space, unpacks the
 * backup archive into the external cache directory and hands the file list to onRestoreOld.
 * onRestoreOld finds the notebook database and the folder holding each note's page images, then
 * calls restoreInternal. restoreInternal opens that database read-only and passes it to insertDB.
 * insertDB reads every note row and its page rows into memory, closes the database, and then
 * creates one memo per note with the cover and pages inserted as objects. Failures travel up as
 * LGBackupException and end as the fail code sent to setBackupComplete.
 */
package com.lge.qmemoplus.backup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.util.Log;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.framework.LGBackupErrorCode;
import com.lge.bnr.framework.LGBackupException;
import com.lge.bnr.framework.LGBackupMediaScanner;
import com.lge.bnr.model.BNRFailItem;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class NotebookBackupAgent extends BackupAgent {
    private static final String TAG = NotebookBackupAgent.class.getSimpleName();

    /**
     * Table in the old notebook database with one row per note; its name is passed to insertDB as
     * the FROM target.
     */
    private static final String CRNOTESINFO_TABLE = "crnotesinfo";
    private static final String CRNOTESINFO_COLUMNS = "_id, covertype, totalpageno, covertitle, lock";
    /**
     * Each note's files live in a folder named with this prefix plus the note's _id under
     * mPreFilePath, for example mPreFilePath/Note_7.
     */
    private static final String NOTE_PREFIX_NAME = "Note_";
    /**
     * A page row whose imagecontent equals this name is the cover image rather than a content
     * page.
     */
    private static final String NOTE_COVER_FILENAME = "decal_image0.png";
    /**
     * covertype value, compared as a string, for which neither the cover title nor the cover image
     * is added to the memo.
     */
    private static final String NOTE_NO_COVER_TYPE = "10";

    private static final int REQUIRE_SPACE_KB_FOR_RESTORE = (20 * 1024);   //20MB

    /**
     * Path of the first restored file named CRNotes; set by onRestoreOld and opened by
     * restoreInternal.
     */
    private String mNotebookDBPath;
    /**
     * Absolute path of the directory two levels above a restored file when that directory is named
     * files; note folders are resolved under it. Like mNotebookDBPath it keeps the first match and
     * is only assigned while null.
     */
    private String mPreFilePath;

    public NotebookBackupAgent(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Reports 50 before and 100 after the import, and maps SQLite failures to backup error codes;
     * the database is closed in finally even when insertDB returns early or throws. The
     * cannot-open catch must stay ahead of the SQLiteException catch, because it is a subclass and
     * would otherwise be reported as ETC_MEMORY_FULL.
     */
    @Override
    protected void restoreInternal(String dbPath, IBNRFrameworkAPI api) throws LGBackupException {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            api.setRestoreProgress(mPackageName, 50);
            insertDB(db, null, CRNOTESINFO_TABLE, CRNOTESINFO_COLUMNS, api);
            api.setRestoreProgress(mPackageName, 100);
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d(TAG, "[restoreInternal][SQLiteCantOpenDatabaseException] getMessage : " + e.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.DB_TRANSACTION_ERR);
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(mContext, e);
            Log.d(TAG, "[restoreInternal][SQLiteException] getMessage : " + e.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.ETC_MEMORY_FULL);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, " ************Pacakge not found************ ");
            Log.d(TAG, "[restoreInternal][IllegalArgumentException] getMessage : " + e.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.DB_TRANSACTION_ERR);
        } finally {
            FileUtils.closeStream(db);
        }
    }

    /**
     * Entry point for a full backup archive: unpacks it and then runs the same import as
     * onRestoreOld. Failures thrown before onRestoreOld runs, such as too little free space, are
     * reported here; onRestoreOld sends its own completion.
     */
    @Override
    public void onRestore(IBNRFrameworkAPI api, int mode, String packageName, String path) {
        Log.d(TAG, "onRestore()");
        BNRFailItem failItem = new BNRFailItem();
        try {
            // Requires 20480 KB free before unpacking; below that the restore stops with
            // ETC_MEMORY_FULL and nothing is unpacked.
            if (!StorageUtils.hasEnoughMemory(REQUIRE_SPACE_KB_FOR_RESTORE)) {
                Log.d(TAG, "onRestore()... ETC_MEMORY_FULL");
                throw new LGBackupException(LGBackupErrorCode.ETC_MEMORY_FULL);
            }

            // The archive is unpacked under the external cache directory; the returned paths are
            // the restored files that onRestoreOld searches.
            ArrayList<String> oldFileList = writeUnzip(mPackageName, getUnzipPrefix(), 10, 60);

            new LGBackupMediaScanner(mContext, oldFileList).runMediaScan();

            onRestoreOld(api, oldFileList);
        } catch (LGBackupException e) {
            Log.d(TAG, "Restore Exception = " + e.getErrorCode().value());
            failItem.setFailCode(e.getErrorCode().value());
            failItem.setPackageNm(mPackageName);
            api.setBackupComplete(mPackageName, failItem);
        }
    }

    /**
     * Locates the database and the note folder among the restored files, runs the import, and
     * finishes by sending setBackupComplete with the resulting code and this package's version, so
     * an import failure is reported rather than thrown.
     */
    @Override
    public void onRestoreOld(IBNRFrameworkAPI api, ArrayList<String> oldFileList) {
        Log.d(TAG, "onRestoreOld()");

        BNRFailItem failItem = new BNRFailItem();

        new LGBackupMediaScanner(mContext, oldFileList).runMediaScan();

        for (String src : oldFileList) {
            File oldFile = new File(src);
            // The first file named CRNotes is taken as the notebook database; later matches are
            // ignored.
            if (mNotebookDBPath == null && oldFile.getName().equals("CRNotes")) {
                mNotebookDBPath = src;
            }

            if (mPreFilePath == null) {
                // For a file at .../files/X/page.png the grandparent is files, so mPreFilePath
                // becomes .../files and a note folder such as .../files/Note_3 is resolved beneath
                // it.
                String notebookFilePath = oldFile.getParentFile().getParentFile().getName();
                if ("files".equals(notebookFilePath)) {
                    mPreFilePath = oldFile.getParentFile().getParentFile().getAbsolutePath();
                }
            }
        }

        // A failed import's error code is reported in the completion below.
        LGBackupErrorCode errorCode = LGBackupErrorCode.NO_ERROR;
        try {
            restoreInternal(mNotebookDBPath, api);
        } catch (LGBackupException e) {
            Log.d(TAG, "[onRestoreOld] LGBackupException");
            Log.d(TAG, "[onRestoreOld] " + e.getLocalizedMessage());
            errorCode = e.getErrorCode();
        }

        // Progress is set to 100 again here so it completes even when the import failed before
        // reaching that point.
        api.setRestoreProgress(mPackageName, 100);

        failItem.setFailCode(errorCode.value());
        failItem.setPackageNm(mPackageName);

        // The package version is attached when the package can be found; otherwise the result is
        // still sent without it.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mPackageName, 0);
            failItem.setPackageVersion(packageInfo.versionName);
            failItem.setPackageVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Backup Exception = NameNotFoundException");
        }

        api.setBackupComplete(mPackageName, failItem);
    }

    /**
     * Reads the note table named by projects, with the columns in colums, and the matching
     * crnotepageinfo rows into NotebookBackupInfo objects, then builds memos from them after the
     * database is closed. With no default My memos category (id -1) it imports nothing.
     */
    protected void insertDB(SQLiteDatabase db, Uri table, String projects, String colums,
            IBNRFrameworkAPI api) throws LGBackupException {
        MemoFacade facade = new MemoFacade(mContext);
        long categoryId = CategoryUtils.getDefaultCategoryId(mContext, "My memos");
        // No error is raised in this case, so the restore still completes with NO_ERROR.
        if (categoryId == -1) {
            Log.d(TAG, "[insertDB] categoryId is -1, there is no phone account or my memo category");
            return;
        }

        List<NotebookBackupInfo> noteList = new ArrayList<>();
        Cursor cursor = null;
        Cursor pageCursor = null;
        try {
            int listIndex = 0;
            do {
                // Rows are read 100 at a time; pass n uses OFFSET n*100 and the loop stops at the
                // first empty result. For 230 notes the offsets 0, 100 and 200 return 100, 100 and
                // 30 rows, and offset 300 returns none.
                String orginalQuery = "SELECT " + colums + " FROM " + projects + " LIMIT 100 OFFSET " + Integer.toString(listIndex * 100);
                cursor = db.rawQuery(orginalQuery, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    break;
                }

                cursor.moveToFirst();
                for (int cnt = 0; cnt < cursor.getCount(); cnt++) {
                    NotebookBackupInfo addItem = new NotebookBackupInfo();
                    // The integer _id is kept as text because it is spliced into the page query
                    // and into folder names later.
                    addItem.mNoteId = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    addItem.mCoverType = cursor.getString(cursor.getColumnIndex("covertype"));
                    addItem.mCoverTitle = cursor.getString(cursor.getColumnIndex("covertitle"));
                    addItem.mTotalPageCount = cursor.getString(cursor.getColumnIndex("totalpageno"));
                    noteList.add(addItem);

                    cursor.moveToNext();
                }

                // Each cursor is closed before the next query; the close after the loop and the
                // one in finally cover the cursor left open by the break or by a throw.
                FileUtils.closeStream(cursor);
                listIndex++;
            } while (true);
            FileUtils.closeStream(cursor);

            // find each page information
            for (NotebookBackupInfo noteItem : noteList) {
                List<NotebookBackupItem> pageDatas = new ArrayList<>();
                noteItem.mItemList = pageDatas;
                int innerCnt = 0;
                String orginalQuery = null;
                do {
                    String noteID = noteItem.mNoteId;
                    // Pages are matched by masterid equal to the note's _id and fetched in the
                    // same 100-row passes as the notes.
                    String queryStr = "masterid = " + noteID;
                    orginalQuery = "SELECT masterid, pageno, imagecontent"
                        + " FROM crnotepageinfo"
                        + " WHERE " + queryStr
                        + " LIMIT 100 OFFSET " + Integer.toString(innerCnt * 100);
                    pageCursor = db.rawQuery(orginalQuery, null);
                    if (pageCursor == null || pageCursor.getCount() <= 0) {
                        break;
                    }
                    pageCursor.moveToFirst();
                    for (int cnt = 0; cnt < pageCursor.getCount(); cnt++) {
                        String pageno = String.valueOf(pageCursor.getInt(pageCursor
                            .getColumnIndex("pageno")));
                        String imagePath = pageCursor.getString(pageCursor
                            .getColumnIndex("imagecontent"));

                        NotebookBackupItem addPageItem = new NotebookBackupItem();
                        addPageItem.mPageNo = Integer.parseInt(pageno);
                        // imagecontent holds a file name inside the note's folder, or the cover
                        // file name.
                        addPageItem.mShareInfo = imagePath;
                        pageDatas.add(addPageItem);

                        pageCursor.moveToNext();
                    }
                    noteItem.mItemList = pageDatas;

                    FileUtils.closeStream(pageCursor);
                    innerCnt++;
                } while (true);
                FileUtils.closeStream(pageCursor);
            }
        } catch (SQLiteException e) {
            // Any SQLite error while reading becomes ETC_MEMORY_FULL and an argument error becomes
            // DB_TRANSACTION_ERR, the same mapping as restoreInternal.
            SqliteWrapper.checkSQLiteException(mContext, e);
            Log.d(TAG, "[insertDB][SQLiteException] getMessage : "
                + e.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.ETC_MEMORY_FULL);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "[insertDB][IllegalArgumentException] getMessage : "
                + e.getLocalizedMessage());
            throw new LGBackupException(LGBackupErrorCode.DB_TRANSACTION_ERR);
        } finally {
            FileUtils.closeStream(cursor);
            FileUtils.closeStream(pageCursor);
            // The database is closed here, before any memo is written, so the second phase works
            // only from noteList.
            FileUtils.closeStream(db);
        }

        for (NotebookBackupInfo item : noteList) {
            api.setRestoreProgress(mPackageName, 70);
            // totalpageno is parsed with Integer.parseInt, and notes whose count is zero or
            // negative get no memo.
            if (Integer.parseInt(item.mTotalPageCount) <= 0)
                continue;
            ArrayList<String> shareList = new ArrayList<>();
            ArrayList<Integer> typeList = new ArrayList<>();
            // The memo is saved once up front so its returned id can be stored, then saved again
            // after its objects are inserted; it also gets a fresh random UUID.
            Memo memo = MemoConstruct.getDefaultMemo(mContext);
            memo.setCategoryId(categoryId);
            memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));
            memo.setId(facade.saveMemo(memo));
            memo.setUid(UUID.randomUUID().toString());

            // order pages by page number
            Collections.sort(item.mItemList, new PageCompare());

            // Content pages are appended in page-number order with type 1, while the cover goes to
            // the front: title at index 0 with type 0, image at index 1 with type 1. Sorted pages
            // p1, cover, p2 therefore give title, cover image, p1, p2.
            for (int index = 0; index < item.mItemList.size(); index++) {
                NotebookBackupItem pageItem = item.mItemList.get(index);
                if (!NOTE_COVER_FILENAME.equals(pageItem.mShareInfo)) {
                    String pagePath = resolvePagePath(item.mNoteId, pageItem.mShareInfo);
                    if (pagePath == null) {
                        Log.d(TAG, "[insertDB] page path is outside of note folder, skip");
                        continue;
                    }
                    shareList.add(pagePath);
                    typeList.add(1);
                } else {
                    // the cover title and cover image go first
                    if (!NOTE_NO_COVER_TYPE.equals(item.mCoverType)) {
                        shareList.add(0, item.mCoverTitle);
                        typeList.add(0, 0);
                        shareList.add(1, mPreFilePath + File.separator + NOTE_PREFIX_NAME
                            + item.mNoteId + File.separator + pageItem.mShareInfo);
                        typeList.add(1, 1);
                    }
                }
            }
            InsertObjectManager insertObjectMaanger = new InsertObjectManager(mContext, memo);
            insertObjectMaanger
                    .setWorkingMessageListener(new InsertObjectManager.WorkingMessage() {
                        @Override
                        public void workingObjectIndex(int objectIndex) {
                            // Progress stays at 70 for every inserted object; this call uses the
                            // context's own package name rather than mPackageName.
                            if (api != null) {
                                api.setRestoreProgress(mContext.getPackageName(), 70);
                            }
                        }
                    });
            // The two lists are passed in step: entry i of typeList describes entry i of
            // shareList.
            insertObjectMaanger.insertObjectList(shareList, typeList, false, false);
            // After insertion the memo is marked as needing sync, saved again and announced with a
            // new-memo broadcast.
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            facade.updateMemo(memo);
            MemoChangeBroadcast.sendNewMemo(mContext, memo);
        }
    }

    @Override
    public void onBackupCancel(IBNRFrameworkAPI api) {
        super.onBackupCancel(api);
    }

    private String getUnzipPrefix() {
        return mContext.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Returns the page path under mPreFilePath/Note_<noteId>, or null when the name resolves
     * outside that folder or canonicalisation fails. The trailing separator keeps a sibling such
     * as Note_12 from passing as Note_1, and a name like ../Note_2/a.png is rejected. The returned
     * path is the joined form, not the canonical one.
     */
    private String resolvePagePath(String noteId, String fileName) {
        String notePath = mPreFilePath + File.separator + NOTE_PREFIX_NAME + noteId;
        File baseDir = new File(notePath);
        // String.valueOf turns a null name into the text null instead of throwing from the File
        // constructor.
        File pageFile = new File(baseDir, String.valueOf(fileName));
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (!pageFile.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return notePath + File.separator + fileName;
    }

    /**
     * Orders pages by ascending mPageNo using comparisons rather than subtraction, so extreme
     * values cannot overflow.
     */
    class PageCompare implements Comparator<NotebookBackupItem> {
        @Override
        public int compare(NotebookBackupItem item1, NotebookBackupItem item2) {
            return item1.mPageNo < item2.mPageNo ? -1 : item1.mPageNo > item2.mPageNo ? 1 : 0;
        }
    }

    class ShareInfo {
        ArrayList<String> mShareList;
        ArrayList<Integer> mTypeList;
    }

    /**
     * One note row: mNoteId is the _id as text, mTotalPageCount the raw totalpageno string, and
     * mItemList its page rows, filled by the second query pass.
     */
    class NotebookBackupInfo {
        String mNoteId;
        String mTotalPageCount;
        String mCoverType;
        String mCoverTitle;
        List<NotebookBackupItem> mItemList;
    }

    /**
     * One crnotepageinfo row: its page number and its imagecontent file name.
     */
    class NotebookBackupItem {
        int mPageNo;
        String mShareInfo;
    }
}
