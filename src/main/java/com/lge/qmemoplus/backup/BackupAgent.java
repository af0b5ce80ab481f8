/*
 * Serves as the shared base for the app's backup agents on top of the LG backup framework. The
 * constructor keeps the context and package name for subclasses, the backup and restore callbacks
 * are left empty here, and subclasses must supply restoreInternal. Two helpers work on SQLite
 * data: one copies the current cursor row into ContentValues, and the other checks a table's
 * schema for a column.
 */
package com.lge.qmemoplus.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lge.bnr.framework.IBNRFrameworkAPI;
import com.lge.bnr.framework.LGBackupAgent;
import com.lge.bnr.framework.LGBackupException;

import java.util.ArrayList;

public abstract class BackupAgent extends LGBackupAgent {

    protected static final int SUB_QUERY_COUNT = 100;

    protected Context mContext;
    protected String mPackageName;

    public BackupAgent(Context context, Intent intent) {
        super(context, intent);
        mContext = context;
        mPackageName = mContext.getPackageName();
    }

    @Override
    public void onBackup(IBNRFrameworkAPI IBNRFrameworkAPI) {
    }

    @Override
    public void onBackupCancel(IBNRFrameworkAPI IBNRFrameworkAPI) {
        // Cancelling only raises the framework's flag. Because the flag is reached through the
        // class name, it is shared by every agent instance rather than held per object.
        LGBackupAgent.isCancle = true;
    }

    @Override
    public void onRestore(IBNRFrameworkAPI IBNRFRameworkAPI, int versionCode, String versionName, String backupBackup) {
    }

    @Override
    public void onRestoreOld(IBNRFrameworkAPI IBNRFRameworkAPI, ArrayList<String> arrayOfString) {
    }

    protected abstract void restoreInternal(String path, IBNRFrameworkAPI IBNRFRameworkAPI) throws LGBackupException;

    /**
     * Reads from the cursor's current position, so the caller must have moved it onto a row first.
     * NULL columns add no key at all, so the values can hold fewer keys than the cursor has
     * columns, and float columns are stored in their string form.
     */
    protected final void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        String[] columnNames = cursor.getColumnNames();

        for (String key : columnNames) {
            int columnIndex = cursor.getColumnIndex(key);
            int fieldType = cursor.getType(columnIndex);
            switch (fieldType) {
                case Cursor.FIELD_TYPE_NULL: // skip NULL type
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(key, cursor.getLong(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                case Cursor.FIELD_TYPE_STRING:
                    values.put(key, cursor.getString(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(key, cursor.getBlob(columnIndex));
                    break;
                default:
                    values.put(key, cursor.getString(columnIndex));
                    break;
            }
        }
    }

    protected boolean hasColumnInTable(SQLiteDatabase db, String table, String column) {
        // In SQLite's table_info result, column 1 holds each column's name. The comparison is
        // exact and case-sensitive, and the scan stops at the first match.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        boolean isColumnExist = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1).equals(column)) {
                    isColumnExist = true;
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isColumnExist;
    }

}
