/*
 * Writes drawing-path rows in memoPath through precompiled SQLiteStatement objects that callers
 * drive in a bind-then-execute cycle. initStatement compiles the insert, update, delete,
 * drawlayout-height and duplicate-removal statements on the writable database. Each bindXxx call
 * must be followed by the matching executeXxx on the same statement, and close releases them all.
 * The empty-flag update is compiled anew on each call, and duplicate removal compiles its own
 * statement if initStatement has not run.
 */
package com.lge.qmemoplus.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lge.qmemoplus.database.dao.rowmapper.MemoPathRowMapper;
import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

public class MemoPathDAO extends SqliteDAO<MemoPath> {

    private final static String DRAWING_INSERT_SQL = "INSERT INTO memoPath(memoId,page,filename,offset,left,top) VALUES (?,?,?,?,?,?);";

    private final static String DRAWING_UPDATE_SQL = "UPDATE memoPath SET left=?,top=? WHERE _id=?;";

    private final static String DRAWING_DELETE_SQL = "DELETE FROM memoPath WHERE _id=?;";

    /**
     * Targets the memo table, not memoPath, so it changes the parent memo's drawlayoutHeight.
     */
    private final static String UPDATE_DRAWLAYOUT_HEIGHT_SQL = "UPDATE memo SET drawlayoutHeight=? WHERE _id=?;";

    /**
     * Keeps only the lowest _id for each (memoId, page) pair; for example, if rows 4 and 9 both
     * have memoId 2 and page 0, row 9 is deleted.
     */
    private final static String DELETE_DUPLICATE_ROW_SQL = "DELETE FROM memoPath WHERE _id NOT IN (SELECT MIN(_id) FROM memoPath GROUP BY memoId, page);";

    private final static String IS_EMPTY_UPDATE_SQL = "UPDATE memoPath SET isEmpty=? WHERE page=? AND memoId=?;";

    private SQLiteStatement mInsertStatement;
    private SQLiteStatement mUpdateStatement;
    private SQLiteStatement mDeleteStatement;
    private SQLiteStatement mDrawlayoutHeightUpdateStatement;
    private SQLiteStatement mDeleteDuplicateRowStatement;
    private SQLiteStatement mEmptyUpdateStatement;

    public MemoPathDAO(SQLiteOpenHelper dbHelper, String table) {
        super(dbHelper);
        setTable(table);
    }

    public MemoPathDAO(Context context) {
        this(DatabaseHelper.getInstance(context), "memoPath");
    }

    @Override
    protected RowMapper<MemoPath> getRowMapper() {
        return new MemoPathRowMapper();
    }

    /**
     * Must run before any bind or execute method, because those use the statement fields without a
     * null check.
     */
    public void initStatement() {
        SQLiteDatabase database = getDbHelper().getWritableDatabase();
        mInsertStatement = database.compileStatement(DRAWING_INSERT_SQL);
        mUpdateStatement = database.compileStatement(DRAWING_UPDATE_SQL);
        mDeleteStatement = database.compileStatement(DRAWING_DELETE_SQL);
        mDrawlayoutHeightUpdateStatement = database.compileStatement(UPDATE_DRAWLAYOUT_HEIGHT_SQL);
        mDeleteDuplicateRowStatement = database.compileStatement(DELETE_DUPLICATE_ROW_SQL);
    }

    public void bindInsertData(MemoPath path) {
        // Indices 1 to 6 follow the column order memoId, page, filename, offset, left, top in
        // DRAWING_INSERT_SQL.
        mInsertStatement.clearBindings();
        mInsertStatement.bindLong(1, path.getMemoId());
        mInsertStatement.bindLong(2, path.getPage());
        mInsertStatement.bindString(3, path.getFileName());
        mInsertStatement.bindDouble(4, path.getOffset());
        mInsertStatement.bindDouble(5, path.getLeft());
        mInsertStatement.bindDouble(6, path.getTop());
    }

    public void bindUpdateData(MemoPath path) {
        // left, top, _id
        mUpdateStatement.clearBindings();
        // Order matches the placeholders: left, top, then _id in the WHERE clause.
        mUpdateStatement.bindDouble(1, path.getLeft());
        mUpdateStatement.bindDouble(2, path.getTop());
        mUpdateStatement.bindLong(3, path.getId());
    }

    public void bindDeleteData(long memopathId) {
        mDeleteStatement.clearBindings();
        mDeleteStatement.bindLong(1, memopathId);
    }

    public void bindDrawLayoutHeightUpdateData(int drawLayoutHeight, long memoId) {
        mDrawlayoutHeightUpdateStatement.clearBindings();
        mDrawlayoutHeightUpdateStatement.bindLong(1, drawLayoutHeight);
        mDrawlayoutHeightUpdateStatement.bindLong(2, memoId);
    }

    public int executeDrawLayoutHeightUpdate() {
        // Returns the number of memo rows changed, which is 0 when no memo has that _id.
        return mDrawlayoutHeightUpdateStatement.executeUpdateDelete();
    }

    public long executeInsert() {
        // Returns the new row id, or -1 if the insert fails, as SQLiteStatement.executeInsert
        // does.
        return mInsertStatement.executeInsert();
    }

    public int executeUpdate() {
        return mUpdateStatement.executeUpdateDelete();
    }

    public int executeDelete() {
        return mDeleteStatement.executeUpdateDelete();
    }

    public int deleteDuplicateRow() {
        // Compiles on demand so that this method also works without a prior initStatement.
        if (mDeleteDuplicateRowStatement == null) {
            SQLiteDatabase database = getDbHelper().getWritableDatabase();
            mDeleteDuplicateRowStatement = database.compileStatement(DELETE_DUPLICATE_ROW_SQL);
        }
        return mDeleteDuplicateRowStatement.executeUpdateDelete();
    }

    public void updateEmptyInfo(long memoId, int pageNumber, boolean isEmpty) {
        SQLiteDatabase database = getDbHelper().getWritableDatabase();
        // Closes the previous statement before recompiling, so this field holds at most one open
        // statement; close() releases the last one.
        closeStatement(mEmptyUpdateStatement);
        mEmptyUpdateStatement = database.compileStatement(IS_EMPTY_UPDATE_SQL);
        // The boolean is stored as 1 or 0.
        mEmptyUpdateStatement.bindLong(1, isEmpty ? 1 : 0);
        mEmptyUpdateStatement.bindLong(2, pageNumber);
        mEmptyUpdateStatement.bindLong(3, memoId);

        mEmptyUpdateStatement.executeUpdateDelete();
    }

    private void closeStatement(SQLiteStatement stmt) {
        if (stmt != null) {
            stmt.close();
        }
    }

    /**
     * After this call, the bind and execute methods need a fresh initStatement.
     */
    public void close() {
        closeStatement(mInsertStatement);
        closeStatement(mUpdateStatement);
        closeStatement(mDeleteStatement);
        closeStatement(mEmptyUpdateStatement);
        closeStatement(mDrawlayoutHeightUpdateStatement);
        closeStatement(mDeleteDuplicateRowStatement);
    }
}
