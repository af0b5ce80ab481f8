/*
 * Holds one reminder attached to a memo through mMemoId, with its type, time fields, done state,
 * and a location part made of coordinates, name, id, address and radius. Gson maps each field
 * under the key in its annotation, and each field has a plain getter and setter. No method checks
 * or converts values. Records inside MemoPackage are read and written through this mapping.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

public class Reminder {
    @SerializedName("Id")
    private long mId;
    /**
     * Links the reminder to a memo by id, and nothing here checks that the memo exists.
     */
    @SerializedName("MemoId")
    private long mMemoId;
    @SerializedName("Type")
    private int mType;
    @SerializedName("RemindTime")
    private long mRemindTime;
    /**
     * The done state is a long while IsLeft below is an int. Keep each Java type when changing
     * setters, since Gson reads the JSON number into the declared type.
     */
    @SerializedName("IsDone")
    private long mIsDone;
    /**
     * The coordinates are strings, so Gson writes them as JSON strings, and the caller must parse
     * them before any numeric use.
     */
    @SerializedName("Latitude")
    private String mLatitude;
    @SerializedName("Longitude")
    private String mLongitude;
    @SerializedName("LocationName")
    private String mLocationName;
    @SerializedName("LocationId")
    private String mLocationId;
    @SerializedName("IsLeft")
    private int mIsLeft;
    @SerializedName("Address")
    private String mAddress;
    /**
     * The three time fields are longs, so values beyond the int range round-trip without overflow.
     */
    @SerializedName("ModifiedTime")
    private long mModifiedTime;
    @SerializedName("Radius")
    private int mRadius;
    @SerializedName("Snooze")
    private String mSnooze;
    @SerializedName("NotiTime")
    private long mNotiTime;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getMemoId() {
        return mMemoId;
    }

    public void setMemoId(long mMemoId) {
        this.mMemoId = mMemoId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public long getRemindTime() {
        return mRemindTime;
    }

    public void setRemindTime(long mRemindTime) {
        this.mRemindTime = mRemindTime;
    }

    public long getIsDone() {
        return mIsDone;
    }

    public void setIsDone(long mIsDone) {
        this.mIsDone = mIsDone;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String mLocationName) {
        this.mLocationName = mLocationName;
    }

    public String getLocationId() {
        return mLocationId;
    }

    public void setLocationId(String mLocationId) {
        this.mLocationId = mLocationId;
    }

    public int getIsLeft() {
        return mIsLeft;
    }

    public void setIsLeft(int mIsLeft) {
        this.mIsLeft = mIsLeft;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public long getModifiedTime() {
        return mModifiedTime;
    }

    public void setModifiedTime(long mModifiedTime) {
        this.mModifiedTime = mModifiedTime;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    public String getSnooze() {
        return mSnooze;
    }

    public void setSnooze(String mSnooze) {
        this.mSnooze = mSnooze;
    }

    public long getNotiTime() {
        return mNotiTime;
    }

    public void setNotiTime(long mNotiTime) {
        this.mNotiTime = mNotiTime;
    }
}
