/*
 * Converts between memo object rows and MemoObject entities, with set reading columns through the
 * base readers and getContentValues writing the same column names. Both directions normalize
 * isChecked so only 1 survives as checked.
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;

import com.lge.qmemoplus.database.entity.MemoObject;

public class MemoObjectRowMapper extends RowMapper<MemoObject> {

    public MemoObjectRowMapper() {
    }

    @Override
    protected MemoObject getEntity() {
        return new MemoObject();
    }

    @Override
    protected void set(MemoObject entity) {
        entity.setId(getLong("_id"));
        entity.setMemoId(getLong("memoId"));
        entity.setOrder(getInt("orderNum"));
        entity.setType(getInt("type"));
        entity.setDriveId(getString("driveId"));
        // Any value but 1 becomes 0: a stored 2, or the -1 given for a missing or NULL column,
        // maps to unchecked.
        int isChecked = getInt("isChecked");
        if (isChecked == 1) {
            entity.setIsChecked(isChecked);
        } else {
            entity.setIsChecked(0);
        }
        entity.setFileName(getString("fileName"));
        // Position and size are read as integers; text that is not a whole number throws
        // NumberFormatException, which the DAO query methods catch and log.
        entity.setX(getInt("x"));
        entity.setY(getInt("y"));
        entity.setWidth(getInt("width"));
        entity.setHeight(getInt("height"));
        entity.setAlignment(getInt("alignment"));
        entity.setAngle(getInt("angle"));
        entity.setDesc(getString("desc"));
        entity.setDescRaw(getString("descRaw"));
    }

    @Override
    public ContentValues getContentValues(MemoObject memoObject) {
        ContentValues values = new ContentValues();
        values.put("_id", memoObject.getId());
        values.put("memoId", memoObject.getMemoId());
        values.put("orderNum", memoObject.getOrder());
        values.put("type", memoObject.getType());
        values.put("driveId", memoObject.getDriveId());
        int isChecked = memoObject.getIsChecked();
        // Same rule on write, so an entity holding -1 is stored as 0 and the column only ever
        // receives 0 or 1 from here.
        if (isChecked == 1) {
            values.put("isChecked", isChecked);
        } else {
            values.put("isChecked", 0);
        }
        values.put("fileName", memoObject.getFileName());
        values.put("x", memoObject.getX());
        values.put("y", memoObject.getY());
        values.put("width", memoObject.getWidth());
        values.put("height", memoObject.getHeight());
        values.put("alignment", memoObject.getAlignment());
        values.put("angle", memoObject.getAngle());
        values.put("desc", memoObject.getDesc());
        values.put("descRaw", memoObject.getDescRaw());
        return values;
    }
}
