/*
 * Converts between reminder rows and Reminder entities, reading each column by name in set and
 * writing the same names in getContentValues.
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;

import com.lge.qmemoplus.database.entity.Reminder;

public class ReminderRowMapper extends RowMapper<Reminder> {

    @Override
    protected Reminder getEntity() {
        return new Reminder();
    }

    @Override
    protected void set(Reminder entity) {
        entity.setId(getLong("_id"));
        entity.setMemoId(getLong("memoId"));
        entity.setType(getInt("type"));
        // Times (remindTime, modifiedTime, notitime) are read as longs; an absent or NULL column
        // reads as -1 through getLong.
        entity.setRemindTime(getLong("remindTime"));
        entity.setIsDone(getInt("isDone"));
        // Coordinates are kept as strings in both directions, so no numeric parsing or rounding
        // happens here.
        entity.setLatitude(getString("latitude"));
        entity.setLongitude(getString("longitude"));
        entity.setLocationId(getString("locationId"));
        entity.setLocationName(getString("locationName"));
        // Integer fields such as isDone, isLeft and radius read -1 when their column is absent or
        // NULL, not 0.
        entity.setIsLeft(getInt("isLeft"));
        entity.setAddress(getString("address"));
        entity.setModifiedTime(getLong("modifiedTime"));
        entity.setRadius(getInt("radius"));
        entity.setSnooze(getString("snooze"));
        entity.setNotiTime(getLong("notitime"));
    }

    @Override
    public ContentValues getContentValues(Reminder entity) {
        ContentValues values = new ContentValues();
        // _id travels with the values; insertItem strips it and updateItem keys the update on it.
        values.put("_id", entity.getId());
        values.put("memoId", entity.getMemoId());
        values.put("type", entity.getType());
        values.put("remindTime", entity.getRemindTime());
        values.put("isDone", entity.getIsDone());
        values.put("latitude", entity.getLatitude());
        values.put("longitude", entity.getLongitude());
        values.put("locationId", entity.getLocationId());
        values.put("locationName", entity.getLocationName());
        values.put("isLeft", entity.getIsLeft());
        values.put("address", entity.getAddress());
        values.put("modifiedTime", entity.getModifiedTime());
        values.put("radius", entity.getRadius());
        values.put("snooze", entity.getSnooze());
        values.put("notitime", entity.getNotiTime());
        return values;
    }

}
