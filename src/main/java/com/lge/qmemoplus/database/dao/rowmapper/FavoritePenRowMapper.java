/*
 * Converts between favorite pen rows and FavoritePen entities, reading the six columns in set and
 * writing the same six in getContentValues.
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;

import com.lge.qmemoplus.database.entity.FavoritePen;

public class FavoritePenRowMapper extends RowMapper<FavoritePen> {

    @Override
    protected FavoritePen getEntity() {
        return new FavoritePen();
    }

    @Override
    protected void set(FavoritePen entity) {
        // Each reader returns -1 when its column is absent or NULL, so a partial projection leaves
        // those pen fields at -1.
        entity.setId(getLong("_id"));
        entity.setPenPosition(getInt("penPosition"));
        entity.setPenType(getInt("penType"));
        entity.setPenWidth(getInt("penWidth"));
        entity.setPenColor(getInt("penColor"));
        entity.setPenAlpha(getInt("penAlpha"));
    }

    @Override
    public ContentValues getContentValues(FavoritePen entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getId());
        values.put("penPosition", entity.getPenPosition());
        values.put("penType", entity.getPenType());
        values.put("penWidth", entity.getPenWidth());
        values.put("penColor", entity.getPenColor());
        values.put("penAlpha", entity.getPenAlpha());

        return values;
    }
}
