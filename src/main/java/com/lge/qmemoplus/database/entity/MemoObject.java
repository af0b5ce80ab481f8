/*
 * Describes one object inside a memo, such as an image or thumbnail, as Gson-mapped fields: id,
 * order, type, checked state, top-left position, size, alignment, angle and two text forms. The
 * memo id comes from the base class Fileable. This class answers Fileable's getType from its
 * stored mType.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

public class MemoObject extends Fileable {
    @SerializedName("Id")
    private long mId;

    // Order in memo content
    @SerializedName("OrderNum")
    private int mOrder;

    @SerializedName("Type")
    private int mType;

    @SerializedName("IsChecked")
    private int mIsChecked;

    // Top Left
    @SerializedName("X")
    private int mX = -1;

    /**
     * Like X above, Y, Width and Height start at -1, not 0. Gson builds these objects through the
     * no-argument constructor, so a JSON record without these keys keeps -1. A new MemoObject also
     * keeps -1 until its setters run.
     */
    @SerializedName("Y")
    private int mY = -1;

    @SerializedName("Width")
    private int mWidth = -1;

    @SerializedName("Height")
    private int mHeight = -1;

    @SerializedName("Alignment")
    private int mAlignment;

    // Angle of Image
    @SerializedName("Angle")
    private int mAngle;

    @SerializedName("Desc")
    private String mDesc;

    @SerializedName("DescRaw")
    private String mDescRaw;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    /**
     * Returns whatever setType stored, for example OBJECT_TYPE_IMAGE or OBJECT_TYPE_THUMBNAIL when
     * Scratch creates its objects, and 0 if it was never set.
     */
    @Override
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(int mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

    public int getX() {
        return mX;
    }

    public void setX(int mX) {
        this.mX = mX;
    }

    public int getY() {
        return mY;
    }

    public void setY(int mY) {
        this.mY = mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getAlignment() {
        return mAlignment;
    }

    public void setAlignment(int mAlignment) {
        this.mAlignment = mAlignment;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int mAngle) {
        this.mAngle = mAngle;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getDescRaw() {
        return mDescRaw;
    }

    public void setDescRaw(String mDescRaw) {
        this.mDescRaw = mDescRaw;
    }
}
