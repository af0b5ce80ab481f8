/*
 * Carries one memo row (text, type name and id) so it can be passed through an Android Parcel.
 * writeToParcel and readFromParcel must keep the same field order (desc, type, then id), or a read
 * row gets the wrong values.
 */
package com.lge.qmemoplus.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MemoObjectParcelable implements Parcelable {
    private String mDesc;
    private String mType;
    /**
     * Holds the object id that MemoDataMap passes for checkbox rows, or -1 for text rows.
     */
    private long   mMemoId;

    public MemoObjectParcelable() {
    }

    public MemoObjectParcelable(String desc, String type, long memoId) {
        mDesc = desc;
        mType = type;
        mMemoId = memoId;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public long getId() {
        return mMemoId;
    }

    public void setId(long memoId) {
        this.mMemoId = memoId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDesc);
        dest.writeString(mType);
        dest.writeLong(mMemoId);
    }

    public void readFromParcel(Parcel source) {
        mDesc = source.readString();
        mType = source.readString();
        mMemoId = source.readLong();
    }

    /**
     * Rebuilds rows through the Parcel constructor, which reads fields in the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MemoObjectParcelable createFromParcel(Parcel source) {
            return new MemoObjectParcelable(source);
        }

        public MemoObjectParcelable[] newArray(int size) {
            return new MemoObjectParcelable[size];
        }
    };

    public MemoObjectParcelable(Parcel source) {
        readFromParcel(source);
    }

}
