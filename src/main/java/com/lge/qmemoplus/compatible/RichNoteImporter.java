/*
 * Imports notes from a zipped richnote backup into the memo database. start(String) unzips the
 * archive into a folder under the external cache directory and keeps that folder in mUnZipPath.
 * importFile then walks the extracted tree for a file named "richnote", opens it as SQLite and
 * turns each row of its notes table into a new Memo. Each row's XML is parsed into typed items,
 * and image, location and audio paths are remapped into the unzip folder before
 * InsertObjectManager attaches them. Memos go into the category made in the constructor, the
 * extracted tree is deleted afterwards, and the result is a memo id or -1.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lge.app.richnote.backward.RichNoteXmlParser;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class RichNoteImporter implements ImportInterface {
    private static final String TAG = RichNoteImporter.class.getSimpleName();
    private static final String RICHNOTE_FOLDER_NAME = "Memo";
    private static final String RICHNOTE_DB_NAME = "richnote";
    private static final String RICHNOTE_TABLE_NAME = "notes";
    private static final String RICHNOTE_DATA_COLUMN = "data";
    private static final String RICHNOTE_TITLE_COLUMN = "title";
    private static final String RICHNOTE_COLOR_COLUMN = "color";

    private static final String RICHNOTE_FOLDER_NAME_OLD = "richnote";

    private Context mContext;

    private long mCategoryId;

    /**
     * Shared across the recursive calls of importProcessRichnote, so a database found in a nested
     * folder is still reported by the outermost call; it stays -1 when no "richnote" file is
     * found.
     */
    private long mResult = -1;

    /**
     * Root of the extracted archive, set by start(String); media paths are rebuilt under it and
     * bounded by it in isInsideUnZipPath, which returns false while it is null.
     */
    private String mUnZipPath;

    public RichNoteImporter(Context context) {
        mContext = context;
        // Every memo from this importer is filed under this category; a negative id makes
        // makeMemoContents refuse to create any memo.
        mCategoryId = CategoryUtils.makeDefaultCategory(mContext, "My memos");
        mUnZipPath = null;
    }

    @Override
    public long start(String src) {
        if (TextUtils.isEmpty(src)) {
            return -1;
        }

        File cacheDir = mContext.getExternalCacheDir();
        if (cacheDir == null) {
            return -1;
        }

        // The extraction folder sits in the external cache directory, under a name taken from the
        // source file.
        mUnZipPath = cacheDir.getAbsolutePath() + File.separator + FileUtils.getFileName(src);
        String path = ZipUtils.unZipFile(src, mUnZipPath);

        // unZipFile may return null, which importFile turns into -1.
        return importFile(path);
    }

    @Override
    public long start(Uri uri) {
        return 0;
    }

    private long importFile(String path) {
        if (path == null) {
            return -1;
        }
        long result = importProcessRichnote(path);
        Log.d(TAG, "[importFile] result : "+result);
        // The extracted path is deleted whether or not the import succeeded.
        FileUtils.delete(new File(path));
        return result;
    }

    private long importProcessRichnote(String path) {
        File fileDir = new File(path);
        File[] files = fileDir.listFiles();

        if (files == null) {
            return -1;
        }
        // Depth-first search: a file named exactly "richnote" is imported and ends the loop of its
        // own folder only, so outer levels keep scanning; the return of each recursive call is
        // ignored because the result is carried in mResult.
        for (File file : files) {
            if (file.isFile()) { //file
                String dbName = file.getName();
                if (dbName.equals(RICHNOTE_DB_NAME)) {
                    mResult = importDatabaseRichnote(file.getPath());
                    Log.d(TAG, "[importProcessRichnote] result : " + mResult);
                    break;
                }
            } else if (file.isDirectory()) { //folder
                importProcessRichnote(file.getAbsolutePath());
            }
        }
        return mResult;
    }

    private long importDatabaseRichnote(String path) {
        if (path == null) {
            return -1;
        }
        long resultMemoId;
        boolean isExistColorColumn = false;
        SQLiteDatabase openDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // The data and title columns are required; the color column is optional and is probed by
        // the query below.
        if (!isDatabaseFine(openDB)) {
            openDB.close();
            return -1;
        }
        Cursor cursor = null;
        try {
            // The query asks for the color column first; if the table lacks it, SQLite throws and
            // the query is retried without it, and each row then uses the default richnote color
            // index.
            try {
                cursor = openDB.query(RICHNOTE_TABLE_NAME, new String[]{RICHNOTE_DATA_COLUMN, RICHNOTE_TITLE_COLUMN, RICHNOTE_COLOR_COLUMN}, null, null, null, null, null);
                isExistColorColumn = true;
            } catch (SQLiteException exception) {
                cursor = openDB.query(RICHNOTE_TABLE_NAME, new String[]{RICHNOTE_DATA_COLUMN, RICHNOTE_TITLE_COLUMN}, null, null, null, null, null);
            }
            if (cursor == null) {
                return -1;
            }
            // An empty notes table yields -1, the same as a failure.
            if (!cursor.moveToFirst()) {
                return -1;
            }
            resultMemoId = -1;

            do {
                String data = cursor.getString(cursor.getColumnIndex(RICHNOTE_DATA_COLUMN));
                String title = cursor.getString(cursor.getColumnIndex(RICHNOTE_TITLE_COLUMN));
                int colorIndex = isExistColorColumn ?
                        cursor.getInt(cursor.getColumnIndex(RICHNOTE_COLOR_COLUMN)) :
                        MemoColorManager.instance(mContext).getRichnoteDefaultColorIndex();
                // A row whose XML fails to parse is logged and skipped; the remaining rows still
                // import, and resultMemoId keeps the id from the previous row.
                try {
                    ArrayList<String[]> contentDataList = RichNoteXmlParser.parseXml(data);
                    resultMemoId = makeMemoContents(title, colorIndex, contentDataList);
                } catch (XmlPullParserException e) {
                    Log.d(TAG, "[importDatabaseRichnote] XmlPullParserException");
                    Log.d(TAG, "[importDatabaseRichnote] " + e.getLocalizedMessage());
                } catch (IOException e) {
                    Log.d(TAG, "[importDatabaseRichnote] IOException");
                    Log.d(TAG, "[importDatabaseRichnote] " + e.getLocalizedMessage());
                }
            } while (cursor.moveToNext());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "[importDatabaseRichnote] IllegalArgumentException");
            Log.d(TAG, "[importDatabaseRichnote] " + e.getLocalizedMessage());
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            openDB.close();
        }
        return resultMemoId;
    }

    /**
     * Creates a memo in two passes: saveMemo inserts a bare memo to obtain its id, then the parsed
     * items are attached through InsertObjectManager and the memo is updated with sync status
     * NEEDED. Returns the new id, or -1 when the category is invalid or the insert fails.
     */
    private long makeMemoContents(String title, int colorIndex, ArrayList<String[]> contentDataList) {
        if (mCategoryId < 0) {
            Log.d(TAG, "Category ID is " + mCategoryId + ", so import stop");
            return -1;
        }
        long resultMemoId;
        InsertObjectManager insertObjectManager;
        long now = System.currentTimeMillis();
        MemoFacade facade = new MemoFacade(mContext);
        Memo memo = new Memo();
        memo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
        memo.setCategoryId(mCategoryId);
        memo.setCreatedTime(now);
        memo.setModifiedTime(now);
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
        memo.setColor(MemoColorManager.instance(mContext).getRichnoteColor(colorIndex));
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));
        // Saved as SYNC_STATUS_NO_NEED first; it becomes NEEDED only after the content is attached
        // at the end.
        resultMemoId = facade.saveMemo(memo);

        if (resultMemoId < 0) {
            Log.d(TAG, "[makeMemoContents] fail to save memo because memoId is not accepable");
            return -1;
        }

        memo.setId(resultMemoId);
        memo.setUid(UUID.randomUUID().toString());
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<Integer> typeList = new ArrayList<Integer>();
        // Content types: 0 text, 5 checkbox, 1 image, 3 audio
        for (String[] dataList : contentDataList) {
            String text = null;
            // The title is prepended to the first text item only and then cleared; e.g. title
            // "Shop" with text items "milk" and "eggs" gives "Shopmilk" and "eggs". If there is no
            // text item, the title is dropped.
            if (dataList[0].equals("text")) {
                if (TextUtils.isEmpty(title)) {
                    text = dataList[1];
                } else {
                    text = title + dataList[1];
                    title = null;
                }
                list.add(text);
                typeList.add(0);
            } else if (dataList[0].equals("li")) {
                text = dataList[1];
                list.add(text);
                typeList.add(5);
            } else if (dataList[0].equals("image") || dataList[0].equals("location")) {
                // A media item whose remapped path resolves outside the unzip folder is dropped
                // rather than added.
                text = getNewPathRichnoteUnzip(dataList[1]);
                if (text != null) {
                    list.add(text);
                    typeList.add(1);
                }
            } else if (dataList[0].equals("audio")) {
                text = getNewPathRichnoteUnzip(dataList[1]);
                if (text != null) {
                    list.add(text);
                    typeList.add(3);
                }
            }
        }
        insertObjectManager = new InsertObjectManager(mContext, memo);
        insertObjectManager.insertObjectList(list, typeList, false, false);

        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        boolean succeed = facade.updateMemo(memo, false);
        Log.d(TAG, "setPreviewData update memo success ? " + succeed);
        return memo.getId();
    }

    /**
     * Rewrites a stored media path to its place in the extracted archive by splitting on the first
     * marker found ("richnote" before "Memo") and keeping the piece after it; e.g.
     * /sdcard/richnote/img/a.jpg gives mUnZipPath/richnote//img/a.jpg. A path with neither marker
     * is kept unchanged and passes only if it already lies inside the unzip folder.
     */
    private String getNewPathRichnoteUnzip(String path) {
        if (path.contains(RICHNOTE_DB_NAME)) {
            String[] temp = path.split(RICHNOTE_DB_NAME);
            path = mUnZipPath + File.separator + RICHNOTE_DB_NAME + File.separator + temp[1];
        } else if (path.contains(RICHNOTE_FOLDER_NAME)) {
            String[] temp = path.split(RICHNOTE_FOLDER_NAME);
            path = mUnZipPath + File.separator + RICHNOTE_FOLDER_NAME + File.separator + temp[1];
        }
        if (!isInsideUnZipPath(path)) {
            Log.d(TAG, "[getNewPathRichnoteUnzip] path is outside of unzip folder");
            return null;
        }
        return path;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. Appending the separator stops a sibling such as /cache/abc2 from matching base
     * /cache/abc, and it also rejects the base folder itself. Any I/O error counts as outside.
     */
    private boolean isInsideUnZipPath(String path) {
        if (path == null || mUnZipPath == null) {
            return false;
        }
        try {
            String base = new File(mUnZipPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isDatabaseFine(SQLiteDatabase db) {
        if (!db.isOpen()) {
            return false;
        }
        if (!hasColumnInTable(db, RICHNOTE_TABLE_NAME, RICHNOTE_DATA_COLUMN)) {
            return false;
        }
        if (!hasColumnInTable(db, RICHNOTE_TABLE_NAME, RICHNOTE_TITLE_COLUMN)) {
            return false;
        }
        return true;
    }

    private boolean hasColumnInTable(SQLiteDatabase db, String tableName, String desiredColumn) {
        Cursor cursor = null;
        boolean hasColumn = false;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String columnName = cursor.getString(1);
                    if (columnName.equals(desiredColumn)) {
                        hasColumn = true;
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasColumn;
    }
}
