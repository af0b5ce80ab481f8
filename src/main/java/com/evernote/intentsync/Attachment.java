/*
 * Holds a note attachment as three strings (a file name, a source URI and a MIME type) and carries
 * them across Android process boundaries as a Parcelable. The constructors and setters fill the
 * fields. writeToParcel and the private Parcel constructor must handle them in the same order, and
 * CREATOR rebuilds an instance from a Parcel.
 */
package com.evernote.intentsync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utility class for referencing attachments on notes.
 */
public class Attachment implements Parcelable {

    private String mFileName;

    private String mSourceUri;

    private String mMime;

    public Attachment() {}

    /**
     * Sets only the source URI; file name and MIME stay null until their setters are called.
     */
    public Attachment(String fileUri) {
        mSourceUri = fileUri;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        this.mMime = mime;
    }

    public String getFileUri() {
        return mSourceUri;
    }

    public void setFileUri(String mFileUri) {
        this.mSourceUri = mFileUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes file name, source URI, MIME in that order; the Parcel constructor reads the same
     * order, so changing one side alone silently swaps fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mFileName);
        out.writeString(mSourceUri);
        out.writeString(mMime);
    }

    private Attachment(Parcel in) {
        mFileName = in.readString();
        mSourceUri = in.readString();
        mMime = in.readString();
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {

        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("{Attachment} ");
        sb.append("mFileName=").append(mFileName);
        sb.append(" ");
        sb.append("mMime=").append(mMime);
        sb.append(" ");
        sb.append("mFileUri=").append(mSourceUri);
        sb.append("]");
        return sb.toString();
    }
}
