/*
 * Describes one drawing layer of a memo as Gson-mapped fields: id, page, offset, left and top
 * position, and an empty flag. The memo id comes from the base class Fileable, and the type is not
 * stored but fixed.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;
import com.lge.qmemoplus.database.DataConstant;

public class MemoPath extends Fileable {
    @SerializedName("Id")
    private long mId;

    @SerializedName("Page")
    public int mPage;

    @SerializedName("Offset")
    public float mOffset;

    @SerializedName("Left")
    public float mLeft;
    @SerializedName("Top")
    public float mTop;

    @SerializedName("IsEmpty")
    private int mIsEmpty;

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public float getOffset() {
        return mOffset;
    }

    public void setOffset(float mOffset) {
        this.mOffset = mOffset;
    }

    public float getLeft() {
        return mLeft;
    }

    public void setLeft(float mLeft) {
        this.mLeft = mLeft;
    }

    public float getTop() {
        return mTop;
    }

    public void setTop(float mTop) {
        this.mTop = mTop;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    /**
     * Always answers TYPE_DRAWING whatever the object holds, so every MemoPath reports itself as a
     * drawing.
     */
    @Override
    public int getType() {
        return DataConstant.MemoPath.TYPE_DRAWING;
    }

    /**
     * Prints only the id and the inherited memo id, which keeps log lines short but leaves out the
     * position fields.
     */
    @Override
    public String toString() {
        return "MemoPath { "
                + "Id=" + mId
                + ", MemoId=" + getMemoId()
                + " }";
    }

    public int getIsEmpty() {
        return mIsEmpty;
    }

    public void setIsEmpty(int mIsEmpty) {
        this.mIsEmpty = mIsEmpty;
    }
}
