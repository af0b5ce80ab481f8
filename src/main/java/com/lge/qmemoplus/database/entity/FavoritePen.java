/*
 * Holds one saved pen preset: its slot position, pen type, width, color and alpha, with Gson
 * SerializedName annotations giving each field its JSON key.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Entity representing FavoritePen table.
 */
public class FavoritePen {
    /**
     * Row id. The other fields are plain ints that are stored and returned unchanged, with no
     * range checks on width, color or alpha.
     */
    @SerializedName("Id") private long mId;
    @SerializedName("PenPosition") private int mPenPosition;
    @SerializedName("PenType") private int mPenType;
    @SerializedName("PenWidth") private int mPenWidth;
    @SerializedName("PenColor") private int mPenColor;
    @SerializedName("PenAlpha") private int mPenAlpha;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getPenPosition() {
        return mPenPosition;
    }

    public void setPenPosition(int penPosition) {
        mPenPosition = penPosition;
    }

    public int getPenType() {
        return mPenType;
    }

    public void setPenType(int penType) {
        mPenType = penType;
    }

    public int getPenWidth() {
        return mPenWidth;
    }

    public void setPenWidth(int penWidth) {
        mPenWidth = penWidth;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getPenAlpha() {
        return mPenAlpha;
    }

    public void setPenAlpha(int penAlpha) {
        mPenAlpha = penAlpha;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation and lists every field, the id included.
        String str = "FavoritePen {";

        str += " id=" + this.mId;
        str += ", penPosition=" + this.mPenPosition;
        str += ", penType=" + this.mPenType;
        str += ", penWidth=" + this.mPenWidth;
        str += ", penColor=" + this.mPenColor;
        str += ", penAlpha=" + this.mPenAlpha;
        str += " }";

        return str;
    }
}
