/*
 * Converts between memo path rows and MemoPath entities; set reads by column name and
 * getContentValues writes the same names, including the lowercase "filename".
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;

import com.lge.qmemoplus.database.entity.MemoPath;

public class MemoPathRowMapper extends RowMapper<MemoPath> {

    @Override
    protected MemoPath getEntity() {
        return new MemoPath();
    }

    @Override
    protected void set(MemoPath entity) {
        entity.setId(getLong("_id"));
        entity.setMemoId(getLong("memoId"));
        entity.setPage(getInt("page"));
        entity.setFileName(getString("filename"));
        // offset, left and top go through getFloat, which parses the column text and gives -1.0
        // when the column is missing or NULL.
        entity.setOffset(getFloat("offset"));
        entity.setLeft(getFloat("left"));
        entity.setTop(getFloat("top"));
        entity.setDriveId(getString("driveId"));
        // isEmpty uses the base getInt, so it reads -1, not 0, when absent.
        entity.setIsEmpty(getInt("isEmpty"));

    }

    @Override
    public ContentValues getContentValues(MemoPath entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getId());
        values.put("memoId", entity.getMemoId());
        values.put("page", entity.getPage());
        values.put("filename", entity.getFileName());
        values.put("offset", entity.getOffset());
        values.put("left", entity.getLeft());
        values.put("top", entity.getTop());
        values.put("driveId", entity.getDriveId());
        values.put("isEmpty", entity.getIsEmpty());
        return values;
    }

}
