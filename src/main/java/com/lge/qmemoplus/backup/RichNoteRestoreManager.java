/*
 * Restores notes from an older rich-note database that a backup framework leaves in the app's
 * cache directory, turning each row into a new memo. importDatabaseRichnote drives the flow.
 * getDatabase records every cache file path and opens the "richnote" database read-only once
 * isDatabaseFine has confirmed the data and title columns. Each row then goes through
 * restoringData, which parses its XML and passes the pieces to makeMemoContents. makeMemoContents
 * saves a memo built by getMemo, maps each parsed element to object data and a type code, resolves
 * media names against the recorded file list with matchingPath, and reports progress to the backup
 * agent. Once the database is open, the cache directory is deleted when the import ends, whether
 * it succeeded or failed.
 */
package com.lge.qmemoplus.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.lge.app.richnote.backward.RichNoteXmlParser;
import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class RichNoteRestoreManager {
    private static final String RICHNOTE_DB_NAME = "richnote";
    private static final String RICHNOTE_TABLE_NAME = "notes";
    private static final String RICHNOTE_DATA_COLUMN = "data";
    private static final String RICHNOTE_TITLE_COLUMN = "title";
    private static final String RICHNOTE_COLOR_COLUMN = "color";
    private static final String LOG_TAG = RichNoteRestoreManager.class.getSimpleName();
    private Context mContext;
    /**
     * Absolute paths of all files found in the cache directory. getDatabase appends to it and
     * nothing here clears it; matchingPath searches it to resolve media names.
     */
    private ArrayList<String> mLGBackupFileList;
    /**
     * Package name passed with every setRestoreProgress call.
     */
    private String mPackageName;

    public RichNoteRestoreManager(Context context, String packageName) {
        mContext = context;
        mLGBackupFileList = new ArrayList<>();
        mPackageName = packageName;
    }

    /**
     * Returns false when no usable database is found, when the table yields no rows, or when an
     * IllegalArgumentException escapes while rows are read. A row whose XML fails to parse is only
     * logged and does not change the result.
     */
    public boolean importDatabaseRichnote(IBNRFrameworkAPI backupAgent) {
        boolean hasColor = true;
        String path = mContext.getCacheDir().getAbsolutePath();
        SQLiteDatabase db = getDatabase(path);
        if (db == null) {
            Log.d(LOG_TAG, "Database is null");
            return false;
        }

        Cursor cursor = null;
        try {
            // A database without the color column makes the first query fail, so the query is
            // retried with only data and title, and every row then gets the default color index.
            try {
                cursor = db.query(RICHNOTE_TABLE_NAME,
                        new String[]{RICHNOTE_DATA_COLUMN, RICHNOTE_TITLE_COLUMN, RICHNOTE_COLOR_COLUMN},
                        null, null, null, null, null);
            } catch (SQLiteException e) {
                cursor = db.query(RICHNOTE_TABLE_NAME, new String[]{RICHNOTE_DATA_COLUMN, RICHNOTE_TITLE_COLUMN},
                        null, null, null, null, null);
                hasColor = false;
            }

            // An empty table counts as failure, but the finally block still closes the database
            // and removes the cache directory.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }

            do {
                restoringData(cursor, hasColor, backupAgent);
            } while (cursor.moveToNext());
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "[importDatabaseRichnote] " + e.getLocalizedMessage());
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The database file lives inside path, so it is closed before the whole directory is
            // deleted.
            db.close();

            FileUtils.delete(new File(path));
        }

        return true;
    }

    /**
     * The color column is not checked here because importDatabaseRichnote falls back to a query
     * without it; a database that is not open is rejected outright.
     */
    private boolean isDatabaseFine(SQLiteDatabase db) {
        boolean result = false;

        if (!db.isOpen()) {
            return result;
        }

        if (hasColumnInTable(db, RICHNOTE_TABLE_NAME, RICHNOTE_DATA_COLUMN) &&
                hasColumnInTable(db, RICHNOTE_TABLE_NAME, RICHNOTE_TITLE_COLUMN)) {
            result = true;
        }

        return result;
    }

    /**
     * Returns without inserting any objects when the default category lookup gives -1 or the memo
     * insert returns a negative id.
     */
    private void makeMemoContents(String title, int colorIndex, ArrayList<String[]> values,
                                  IBNRFrameworkAPI backupAgent) {
        long categoryId = CategoryUtils.getDefaultCategoryId(mContext, "My memos");
        if (categoryId == -1L) {
            return;
        }

        backupAgent.setRestoreProgress(mPackageName, 50);
        Memo memo = getMemo(categoryId, colorIndex);

        MemoFacade memoFacade = new MemoFacade(mContext);
        long memoId = memoFacade.saveMemo(memo);
        if (memoId < 0) {
            return;
        }

        // The saved id and a fresh random UUID are set on the memo before its objects are inserted
        // and it is updated.
        memo.setId(memoId);
        memo.setUid(UUID.randomUUID().toString());

        // Object type codes: 0 text, 5 list item, 1 image, 3 audio
        ArrayList<String> dataList = new ArrayList<>();
        // dataList and typeList are parallel: entry i of each describes the same object, in parsed
        // order.
        ArrayList<Integer> typeList = new ArrayList<>();
        for (String[] value : values) {
            backupAgent.setRestoreProgress(mPackageName, 60);
            // The title is prepended to the first text element only and then cleared. For example,
            // title "Trip" with texts "Day 1" and "Day 2" gives "TripDay 1" and "Day 2". If there
            // is no text element the title is not stored, and elements with any other tag are
            // skipped.
            if (value[0].equals("text")) {
                String message = value[1];

                if (!TextUtils.isEmpty(title)) {
                    message = title + value[1];
                    title = null;
                }

                dataList.add(message);
                typeList.add(0);
            } else if (value[0].equals("li")) {
                dataList.add(value[1]);
                typeList.add(5);
            } else if (value[0].equals("image") || value[0].equals("location")) {
                dataList.add(matchingPath(mLGBackupFileList, value[1]));
                typeList.add(1);
            } else if (value[0].equals("audio")) {
                dataList.add(matchingPath(mLGBackupFileList, value[1]));
                typeList.add(3);
            }
        }

        InsertObjectManager insertManager = new InsertObjectManager(mContext, memo);
        insertManager.setWorkingMessageListener(new InsertObjectManager.WorkingMessage() {
            @Override
            public void workingObjectIndex(int index) {
                // Called for each object being inserted; the progress value stays at 70 rather
                // than growing with the index.
                if (backupAgent != null) {
                    backupAgent.setRestoreProgress(mPackageName, 70);
                }
            }
        });

        insertManager.insertObjectList(dataList, typeList, false, false);
        // The memo is updated and broadcast after all objects are inserted; the update result is
        // only logged.
        boolean updated = memoFacade.updateMemo(memo, false);
        MemoChangeBroadcast.sendNewMemo(mContext, memo);
        Log.d(LOG_TAG, "setPreviewData update memo success ? " + updated);
    }

    /**
     * The match key keeps the leading separator, so "a/b/pic.jpg" becomes "/pic.jpg". The first
     * recorded path containing it wins, empty entries are skipped, and null is returned when
     * nothing matches.
     */
    private String matchingPath(ArrayList<String> fileList, String name) {
        String matchingName = name.substring(name.lastIndexOf(File.separator));

        for (String path : fileList) {
            if (TextUtils.isEmpty(path) || !path.contains(matchingName)) {
                continue;
            }

            return path;
        }

        return null;
    }

    private boolean hasColumnInTable(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;

        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name.equals(columnName)) {
                    result = true;
                    break;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns null if the path is not a directory or cannot be listed. When the directory exists
     * but holds no usable "richnote" database, the whole directory is deleted before null is
     * returned.
     */
    private SQLiteDatabase getDatabase(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return null;
        }

        String[] fileNames = dir.list();
        if (fileNames == null) {
            return null;
        }

        // Every file is recorded, not only the database, so media named in notes can later be
        // found by matchingPath.
        for (String fileName : fileNames) {
            mLGBackupFileList.add(path + File.separator + fileName);
        }

        String dbPath = dir + File.separator + RICHNOTE_DB_NAME;
        Log.d(LOG_TAG, "dbpath : " + dbPath);

        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            FileUtils.delete(dir);
            return null;
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        if (!isDatabaseFine(db)) {
            db.close();
            FileUtils.delete(dir);
            return null;
        }

        return db;
    }

    /**
     * Created and modified times share one timestamp, and the stored color comes from translating
     * the rich-note color index through MemoColorManager.
     */
    private Memo getMemo(long categoryId, int colorIndex) {
        long dateMills = System.currentTimeMillis();

        Memo memo = new Memo();
        memo.setCategoryId(categoryId);
        memo.setCreatedTime(dateMills);
        memo.setModifiedTime(dateMills);
        memo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        memo.setColor(MemoColorManager.instance(mContext).getRichnoteColor(colorIndex));
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));

        return memo;
    }

    /**
     * Reads data and title by column name. The color index comes from the row only when the color
     * column was queried; otherwise the default rich-note index is used.
     */
    private void restoringData(Cursor cursor, boolean hasColor, IBNRFrameworkAPI backupAgent) {
        int colorIndex;
        final String data = cursor.getString(cursor.getColumnIndex(RICHNOTE_DATA_COLUMN));
        final String title = cursor.getString(cursor.getColumnIndex(RICHNOTE_TITLE_COLUMN));

        if (hasColor) {
            colorIndex = cursor.getInt(cursor.getColumnIndex(RICHNOTE_COLOR_COLUMN));
        } else {
            colorIndex = MemoColorManager.instance(mContext).getRichnoteDefaultColorIndex();
        }

        try {
            // Each parsed entry holds the tag in element 0 and the text or file name in element 1.
            // Parse errors are logged, and only this row is skipped.
            ArrayList<String[]> values = RichNoteXmlParser.parseXml(data);
            makeMemoContents(title, colorIndex, values, backupAgent);
        } catch (XmlPullParserException e) {
            Log.d(LOG_TAG, "[importDatabaseRichnote] " + e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d(LOG_TAG, "[importDatabaseRichnote] " + e.getLocalizedMessage());
        }
    }
}
