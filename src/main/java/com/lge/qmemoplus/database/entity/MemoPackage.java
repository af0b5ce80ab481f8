/*
 * Bundles one memo with its category, its object and path lists and its reminder, so Gson can
 * write or read them as a single JSON object under the keys in the annotations. Fields are only
 * stored and returned, and nothing checks that the parts belong to the same memo.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemoPackage {
    // JSON Object and its relationship
    @SerializedName("Category")
    private Category mCategory;
    @SerializedName("Memo")
    private Memo mMemo;
    /**
     * Each list stays null if it was never set or if its key is missing from the JSON, so readers
     * must handle null as well as an empty list.
     */
    @SerializedName("MemoObjectList")
    private List<MemoObject> mMemoObjectList;
    @SerializedName("MemoPathList")
    private List<MemoPath> mMemoPathList;
    @SerializedName("Reminder")
    private Reminder mReminder;

    public Category getcategory() {
        return mCategory;
    }

    public void setcategory(Category mcategory) {
        this.mCategory = mcategory;
    }

    public Memo getMemo() {
        return mMemo;
    }

    public void setMemo(Memo mMemo) {
        this.mMemo = mMemo;
    }

    public List<MemoObject> getMemoObjectList() {
        return mMemoObjectList;
    }

    public void setMemoObjectList(List<MemoObject> mMemoObjectList) {
        this.mMemoObjectList = mMemoObjectList;
    }

    public List<MemoPath> getMemoPathList() {
        return mMemoPathList;
    }

    public void setMemoPathList(List<MemoPath> mMemoPathList) {
        this.mMemoPathList = mMemoPathList;
    }

    public Reminder getReminder() {
        return mReminder;
    }

    public void setReminder(Reminder mReminder) {
        this.mReminder = mReminder;
    }
}
