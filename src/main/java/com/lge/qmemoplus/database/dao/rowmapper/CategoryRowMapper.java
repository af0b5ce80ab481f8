/*
 * Converts between category rows and Category entities for the SQLite DAO: set reads each column
 * by name through the base-class readers, and getContentValues writes the same columns back.
 */
package com.lge.qmemoplus.database.dao.rowmapper;

import android.content.ContentValues;

import com.lge.qmemoplus.database.entity.Category;

public class CategoryRowMapper extends RowMapper<Category> {

    @Override
    protected Category getEntity() {
        return new Category();
    }

    @Override
    protected void set(Category entity) {
        entity.setId(getLong("_id"));
        entity.setAccountName(getString("accountName"));
        entity.setCategoryName(getString("categoryName"));
        entity.setOriginalCategoryName(
                getString("OriginalCategoryName"));
        entity.setIcon(getInt("icon"));
        entity.setIsDefault(getInt("isDefault"));
        entity.setOrder(getInt("orderNum"));
        entity.setIsSynced(getInt("isSynced"));
        // total_count is read but never written, so it must come from the query itself; without it
        // the memo count is -1.
        entity.setMemoCount(getInt("total_count"));
    }

    @Override
    public ContentValues getContentValues(Category category) {
        ContentValues values = new ContentValues();
        // _id is written too: insertItem strips it, while updateItem uses it to choose the row.
        values.put("_id", category.getId());
        values.put("accountName", category.getAccountName());
        values.put("categoryName", category.getCategoryName());
        values.put("OriginalCategoryName", category.getOriginalCategoryName());
        values.put("icon", category.getIcon());
        values.put("isDefault", category.getIsDefault());
        values.put("orderNum", category.getOrder());
        values.put("isSynced", category.getIsSynced());
        return values;
    }
}
