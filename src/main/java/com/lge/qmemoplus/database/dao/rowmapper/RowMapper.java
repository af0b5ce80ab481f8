/*
 * Base row mapper: execute stores the cursor, creates an empty entity with getEntity and has set
 * fill it from the current row through the typed readers, which all start from getString.
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class RowMapper<T> {

    private Cursor mCursor;

    public T execute(Cursor cursor) {
        mCursor = cursor;
        T Entity = getEntity();
        set(Entity);
        return Entity;
    }

    abstract protected T getEntity();

    abstract protected void set(T entity);

    abstract public ContentValues getContentValues(T entity);

    protected String getString(String colName) {
        int index = mCursor.getColumnIndex(colName);
        // A column absent from the cursor gives null; Cursor.getString also gives null for SQL
        // NULL, so the numeric readers fall back to -1.
        if (index < 0) {
            return null;
        }
        return mCursor.getString(index);
    }

    protected Long getLong(String colName) {
        String val = getString(colName);
        if (val == null) {
            return (long) -1;
        }
        return Long.valueOf(val);
    }

    protected Integer getInt(String colName) {
        String val = getString(colName);
        if (val == null) {
            return -1;
        }
        return Integer.valueOf(val);
    }

    protected Float getFloat(String colName) {
        String val = getString(colName);
        if (val == null) {
            return (float) -1.0;
        }
        return Float.valueOf(val);
    }

}
