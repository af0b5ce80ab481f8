/*
 * Supplies the memo id, drive id and file name shared by records that point at a file, and leaves
 * each subclass to report its own kind through getType.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Base entity for memo items that refer to a file.
 */
abstract public class Fileable {
    @SerializedName("MemoId") private long mMemoId;
    @SerializedName("DriveId") private String mDriveId;
    /**
     * Public, unlike its siblings, so it can be read or written directly as well as through the
     * accessors.
     */
    @SerializedName("FileName") public String mFileName;

    public long getMemoId() {
        return mMemoId;
    }

    public void setMemoId(long memoId) {
        mMemoId = memoId;
    }

    public String getDriveId() {
        return mDriveId;
    }

    public void setDriveId(String drvieId) {
        mDriveId = drvieId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public abstract int getType();
}
