package com.lge.qmemoplus.ui.editor.views;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lge.qmemoplus.database.entity.MemoObject;

public class QViewUtils {
    /**
     * Load {@link MemoObject} from given cursor
     *
     * @param cursor the cursor used for loading
     * @return {@link MemoObject}
     */
    public static MemoObject loadMemoObject(Cursor cursor) {
        // Every column is looked up by name, so a cursor missing any of them throws
        // IllegalArgumentException. No partially filled object is returned. The order value comes
        // from the "orderNum" column.
        MemoObject emo = new MemoObject();
        emo.setAlignment(cursor.getInt(cursor.getColumnIndexOrThrow("alignment")));
        emo.setAngle(cursor.getInt(cursor.getColumnIndexOrThrow("angle")));
        emo.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
        emo.setDescRaw(cursor.getString(cursor.getColumnIndexOrThrow("descRaw")));
        emo.setDriveId(cursor.getString(cursor.getColumnIndexOrThrow("driveId")));
        emo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
        emo.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        // _id is read here, but bindObject never binds it, because it has no bind index.
        emo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        emo.setIsChecked(cursor.getInt(cursor.getColumnIndexOrThrow("isChecked")));
        emo.setMemoId(cursor.getLong(cursor.getColumnIndexOrThrow("memoId")));
        emo.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("orderNum")));
        emo.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        emo.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
        emo.setX(cursor.getInt(cursor.getColumnIndexOrThrow("x")));
        emo.setY(cursor.getInt(cursor.getColumnIndexOrThrow("y")));
        return emo;
    }

    /**
     * Bind a string value to a {@link SQLiteStatement}
     *
     * @param statement the {@link SQLiteStatement} used for binding
     * @param index     the index used in binding
     * @param value     the string need be sent to the {@link SQLiteStatement}
     */
    public static void bindString(SQLiteStatement statement, int index, String value) {
        // A null value binds SQL NULL, because SQLiteStatement.bindString rejects null.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Bind a {@link MemoObject} to a {@link SQLiteStatement}
     *
     * @param statement the {@link SQLiteStatement} used for binding
     * @param emo       the {@link MemoObject} used for binding
     */
    public static void bindObject(SQLiteStatement statement, MemoObject emo) {
        // A null object still binds default MemoObject values, so parameters 1 to 14 are always
        // set.
        if (emo == null) {
            emo = new MemoObject();
        }
        // Each value uses an explicit index, so the order of these calls does not matter.
        // VIEW_ID_BIND_IDX (15) is not bound here and is left to the caller.
        statement.bindLong(QView.ALIGNMENT_BIND_IDX, emo.getAlignment());
        statement.bindLong(QView.ANGLE_BIND_IDX, emo.getAngle());
        bindString(statement, QView.DESC_BIND_IDX, emo.getDesc());
        bindString(statement, QView.DESC_RAW_BIND_IDX, emo.getDescRaw());
        bindString(statement, QView.DRIVE_ID_BIND_IDX, emo.getDriveId());
        bindString(statement, QView.FILE_NAME_BIND_IDX, emo.getFileName());
        statement.bindLong(QView.HEIGHT_BIND_IDX, emo.getHeight());
        statement.bindLong(QView.IS_CHECKED_BIND_IDX, emo.getIsChecked());
        statement.bindLong(QView.MEMO_ID_BIND_IDX, emo.getMemoId());
        statement.bindLong(QView.ORDER_BIND_IDX, emo.getOrder());
        statement.bindLong(QView.TYPE_BIND_IDX, emo.getType());
        statement.bindLong(QView.WIDTH_BIND_IDX, emo.getWidth());
        statement.bindLong(QView.X_BIND_IDX, emo.getX());
        statement.bindLong(QView.Y_BIND_IDX, emo.getY());
    }
}
