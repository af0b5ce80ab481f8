/*
 * Holds one category row with its memo count, account, display and original names, icon, default
 * flag, order and sync state, mapped to JSON keys through Gson SerializedName annotations. Getters
 * and setters only store and return fields. equals and hashCode define identity from the id,
 * account name, category name, icon and default flag, and hashCode also folds in the original
 * name.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Entity representing Category table.
 */
public class Category {
    @SerializedName("Id") private long mId;
    /**
     * Starts at 0, so a category whose count was never set reports no memos.
     */
    @SerializedName("MemoCount") private int mMemoCount = 0;
    @SerializedName("AccountName") private String mAccountName;
    @SerializedName("CategoryName") private String mCategoryName;
    @SerializedName("OriginalCategoryName") private String mOriginalCategoryName;
    @SerializedName("Icon") private int mIcon;
    @SerializedName("IsDefault") private int mIsDefault;
    @SerializedName("Order") private int mOrder;
    @SerializedName("IsSynced") private int mIsSynced;

    public int getMemoCount() {
        return mMemoCount;
    }

    public void setMemoCount(int memoCount) {
        mMemoCount = memoCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getOriginalCategoryName() {
        return mOriginalCategoryName;
    }

    public void setOriginalCategoryName(String categoryName) {
        mOriginalCategoryName = categoryName;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    /**
     * Returns the int field boxed as an Integer; equals compares it with an int, which unboxes it,
     * so the two flags are compared by value rather than by reference.
     */
    public Integer getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(int isDefault) {
        mIsDefault = isDefault;
    }

    public int getOrder() {
        return this.mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public int getIsSynced() {return mIsSynced;}

    public void setIsSynced(int isSynced) {mIsSynced = isSynced;}

    @Override
    public String toString() {
        // Lists the id, both names, the icon, the default flag and the sync state; memo count and
        // order are left out.
        String str = "Category {";

        str += " id=" + this.mId;
        str += ", accountName=" + this.mAccountName;
        str += ", categoryName=" + this.mCategoryName;
        str += ", originalCategoryName=" + this.mOriginalCategoryName;
        str += ", icon=" + this.mIcon;
        str += ", isDefalut=" + this.mIsDefault;
        str += ", isSynced=" + this.mIsSynced;
        str += " }";

        return str;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Category)) return false;

        Category category = (Category) obj;

        // Memo count, order, sync state and original name are ignored here, so two objects that
        // differ only in those count as equal.
        return this.mId == category.getId()
                && this.mAccountName.equals(category.getAccountName())
                && this.mCategoryName.equals(category.getCategoryName())
                && this.mIcon == category.getIcon()
                && this.mIsDefault == category.getIsDefault();
    }

    @Override
    public int hashCode() {
        int result = 17;

        // Mixes the fields with the usual 17/31 scheme, where Long.hashCode is (int)(id ^ (id >>>
        // 32)); for id 5 the result is 31 * 17 + 5 = 532 before the account name is added.
        result = 31 * result + Long.valueOf(this.mId).hashCode();
        result = 31 * result + this.mAccountName.hashCode();
        result = 31 * result + this.mCategoryName.hashCode();
        result = 31 * result + this.mOriginalCategoryName.hashCode();
        result = 31 * result + this.mIcon;
        result = 31 * result + this.mIsDefault;

        return result;
    }
}
