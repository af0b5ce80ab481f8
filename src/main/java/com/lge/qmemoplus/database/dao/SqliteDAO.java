/*
 * Generic data access base for one SQLite table. A subclass calls setTable to fix the table name
 * and its "select * from" statement, and supplies a RowMapper that turns cursor rows into entities
 * and entities into ContentValues. Reads run a raw query through queryForObject or queryForList,
 * map rows with that mapper and close the cursor in a finally block. Writes go to the helper's
 * writable database. setTable must run before any table-bound method, because the selects, counts
 * and item writes all read the fields it sets.
 */
package com.lge.qmemoplus.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class SqliteDAO<T> {

    private static final String TAG = SqliteDAO.class.getSimpleName();
    private String mSelection_clause;
    private String mTable_name;

    protected SQLiteOpenHelper mHelper;

    public SqliteDAO(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    /**
     * Opens the writable database, spins while the calling thread holds its lock, then hands back
     * the shared helper rather than the database.
     */
    public SQLiteOpenHelper getDbHelper() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        while (db.isDbLockedByCurrentThread()) {
            // Do nothing.
        }
        return mHelper;
    }

    protected long insert(ContentValues values, String tableName) {
        return mHelper.getWritableDatabase().insert(tableName, null, values);
    }

    protected int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return mHelper.getWritableDatabase().update(tableName, values, whereClause, whereArgs);
    }

    protected int delete(String tableName, String whereClause, String[] whereArgs) {
        return mHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);
    }

    abstract protected RowMapper<T> getRowMapper();

    /**
     * Maps only the first result row; returns null when there is no row or when any Throwable is
     * caught and logged.
     */
    private T queryForObject(String sql, String[] args, RowMapper<T> rowMapper) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                return rowMapper.execute(cursor);
            }
        } catch (Throwable e) {
            Log.e(TAG, "[queryForObject] " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps every row in cursor order; an empty result gives an empty list, and an error midway
     * returns the rows mapped before it.
     */
    private List<T> queryForList(String sql, String[] args, RowMapper<T> rowMapper) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    list.add(rowMapper.execute(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Log.e(TAG, "[queryForList] " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    protected int queryForCount(String whereClause, String[] whereArgs) {
        return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), mTable_name, whereClause, whereArgs);
    }

    /**
     * A null or empty clause selects every row; otherwise "memoId=?" with {"5"} becomes "select *
     * from <table> WHERE memoId=?" with 5 bound.
     */
    public List<T> selectBy(String where_caluse, String[] selectionArgs) {
        StringBuilder sb = new StringBuilder();
        sb.append(mSelection_clause);
        if (!TextUtils.isEmpty(where_caluse)) {
            sb.append(" WHERE ");
            sb.append(where_caluse);
        }
        return queryForList(sb.toString(), selectionArgs, getRowMapper());
    }

    public List<T> rawSelectBy(String rawQuery, String[] selectionArgs) {
        return queryForList(rawQuery.toString(), selectionArgs, getRowMapper());
    }


    protected void setTable(String tableName) {
        mTable_name = tableName;
        mSelection_clause = "select * from " + mTable_name;
    }

    public T selectByPK(long id) {
        // The id is concatenated, not bound: id 7 gives "... WHERE _id=7"; null comes back when no
        // row matches.
        return queryForObject(mSelection_clause + " WHERE " + BaseColumns._ID + "=" + id, null, getRowMapper());
    }

    public T selectByColumn(String colName, String val) {
        // The value is bound but the column name is spliced in as given; only the first match is
        // returned.
        return queryForObject(mSelection_clause + " WHERE " + colName + "=?", new String[]{val}, getRowMapper());
    }

    public long insertItem(T item) {
        ContentValues values = getRowMapper().getContentValues(item);
        // Dropping _id lets SQLite assign a fresh row id, which is returned.
        values.remove(BaseColumns._ID);
        return insert(values, mTable_name);
    }

    public int updateItem(T item) {
        ContentValues values = getRowMapper().getContentValues(item);
        // Selects the row by the item's own _id and rewrites every mapped column; returns 0 when
        // no row has that id.
        return update(mTable_name, values, BaseColumns._ID + "=" + values.getAsString(BaseColumns._ID), null);
    }

    public int deleteByPK(long id) {
        return delete(mTable_name, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
    }

    public int deleteChild(String tableName, String colName, long fId) {
        return delete(tableName, colName + "=?", new String[]{String.valueOf(fId)});
    }

    public long isValidFK(String tableName, long fId) {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        StringBuilder query = new StringBuilder();
        query.append("SELECT EXISTS (SELECT "+BaseColumns._ID+"\n");
        query.append("FROM "+tableName+"\n");
        query.append("WHERE "+BaseColumns._ID+" = ?)");

        // EXISTS yields 1 when a row with _id fId is present in tableName and 0 otherwise.
        return DatabaseUtils.longForQuery(db, query.toString(), new String[]{String.valueOf(fId)});
    }

    public boolean isTableEmpty() {
        return DatabaseUtils.queryIsEmpty(mHelper.getReadableDatabase(), mTable_name);
    }

    public void beginTransaction() {
        mHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        mHelper.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Without setTransactionSuccessful after beginTransaction, this rolls the work back; each
     * begin needs a matching end.
     */
    public void endTransaction() {
        mHelper.getWritableDatabase().endTransaction();
    }
}
