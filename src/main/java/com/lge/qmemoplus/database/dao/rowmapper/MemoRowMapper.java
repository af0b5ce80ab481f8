/*
 * Converts between memo rows and Memo entities: set copies each column into the entity and
 * getContentValues writes the same column names back, so both lists must stay in step when a
 * column is added. It overrides getInt so missing or NULL integer columns read as 0, while getLong
 * and getString keep the base defaults of -1 and null.
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;

import com.lge.qmemoplus.database.entity.Memo;

public class MemoRowMapper extends RowMapper<Memo> {

    @Override
    protected Memo getEntity() {
        return new Memo();
    }

    @Override
    protected void set(Memo memo) {
        // Ids and times use the base getLong, so a missing categoryId or createdTime reads as -1,
        // unlike the integer fields.
        memo.setId(getLong("_id"));
        memo.setCategoryId(getLong("categoryId"));
        memo.setCreatedTime(getLong("createdTime"));
        memo.setModifiedTime(getLong("modifiedTime"));
        memo.setIsLocked(getInt("isLocked"));
        memo.setPreviewImage(getString("previewImage"));
        memo.setDrawImage(getString("drawImage"));
        memo.setDriveId(getString("driveId"));
        memo.setEvernoteId(getString("evernoteId"));
        memo.setIsSynced(getInt("isSynced"));
        memo.setUid(getString("uid"));
        // Order, style, color and the flag columns come through the overridden getInt: absent or
        // NULL gives 0, e.g. a query without isLocked leaves isLocked at 0.
        memo.setOrder(getInt("orderNum"));
        memo.setStyle(getInt("style"));
        memo.setColor(getInt("color"));
        memo.setWeather(getString("weather"));
        memo.setLocation(getString("location"));
        memo.setReminderText(getString("reminderText"));
        memo.setDesc(getString("desc"));
        memo.setCheckboxDesc(getString("checkboxDesc"));
        memo.setObjectOrder(getString("objectOrder"));
        memo.setTemperature(getString("temperature"));
        memo.setDeviceWidth(getInt("deviceWidth"));
        memo.setBrowserUrl(getString("browserUrl"));
        // The same spelled names are used in getContentValues, so a rename must change both
        // places.
        memo.setDrawLayoutHeight(getInt("drawlayoutHeight"));
        memo.setFontSizePx(getInt("fontsize"));
        memo.setIsEmpty(getInt("isEmpty"));
        memo.setIsAutoLinked(getInt("isAutolinked"));
        memo.setType(getInt("type"));
        memo.setOrderInList(getInt("orderInList"));
    }

    @Override
    public ContentValues getContentValues(Memo memo) {
        ContentValues values = new ContentValues();
        // _id is included so updateItem can target the row; insertItem removes it first.
        values.put("_id", memo.getId());
        values.put("categoryId", memo.getCategoryId());
        values.put("createdTime", memo.getCreatedTime());
        values.put("modifiedTime", memo.getModifiedTime());
        values.put("isLocked", memo.getIsLocked());
        values.put("previewImage", memo.getPreviewImage());
        values.put("drawImage", memo.getDrawImage());
        values.put("driveId", memo.getDriveId());
        values.put("evernoteId", memo.getEvernoteId());
        values.put("isSynced", memo.getIsSynced());
        values.put("uid", memo.getUid());
        values.put("orderNum", memo.getOrder());
        values.put("style", memo.getStyle());
        values.put("color", memo.getColor());
        values.put("weather", memo.getWeather());
        values.put("location", memo.getLocation());
        values.put("reminderText", memo.getReminderText());
        values.put("desc", memo.getDesc());
        values.put("checkboxDesc", memo.getCheckboxDesc());
        values.put("objectOrder", memo.getObjectOrder());
        values.put("temperature", memo.getTemperature());
        values.put("deviceWidth", memo.getDeviceWidth());
        values.put("browserUrl", memo.getBrowserUrl());
        values.put("drawlayoutHeight", memo.getDrawLayoutHeight());
        values.put("fontsize", memo.getFontSizePx());
        values.put("isEmpty", memo.getIsEmpty());
        values.put("isAutolinked", memo.getIsAutoLinked());
        values.put("type", memo.getType());
        values.put("orderInList", memo.getOrderInList());
        return values;
    }

    @Override
    protected Integer getInt(String colName) {
        String val = getString(colName);
        if (val == null) {
            return 0;
        }
        return Integer.valueOf(val);
    }

}
