/*
 * Provides memoObject table access through the generic SqliteDAO operations with a
 * MemoObjectRowMapper, plus one delete keyed on memo and object type.
 */
package com.lge.qmemoplus.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.qmemoplus.database.dao.rowmapper.MemoObjectRowMapper;
import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

public class MemoObjectDAO extends SqliteDAO<MemoObject> {

    public MemoObjectDAO(SQLiteOpenHelper dbHelper, String table) {
        super(dbHelper);
        setTable(table);
    }

    public MemoObjectDAO(Context context) {
        this(DatabaseHelper.getInstance(context), "memoObject");
    }

    public int deleteMemoObject(long memoId, int type) {
        StringBuilder where = new StringBuilder();
        where.append("memoId = ? AND ");
        where.append("type = ? ");
        // Removes every object of one type from one memo; type is widened to long, so the bound
        // text is its plain decimal value.
        String[] selectionArgs = {Long.toString(memoId), Long.toString(type)};

        return delete("memoObject", where.toString(), selectionArgs);
    }

    @Override
    protected RowMapper<MemoObject> getRowMapper() {
        return new MemoObjectRowMapper();
    }
}
