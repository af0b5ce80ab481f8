/*
 * Carries one piece of a memo's editor body: its type, its text kept as plain, styled and raw
 * strings, a Uri, checked state, size, rotation, alignment, file name and folder, order and
 * vertical position. It is a plain mutable holder with no logic. MemoEditorContent.addSubContent
 * groups items by getMemoId, so the memo id must be set before an item is added.
 */
package com.lge.qmemoplus.database.entity;

import android.net.Uri;

public class MemoEditorSubContent {
    private long mMemoId;
    private int  mType;
    private String mDesc;
    /**
     * CharSequence rather than String, so the styled form of the text can hold markup objects and
     * not only plain characters.
     */
    private CharSequence mHtmlDesc;
    private Uri mUri;
    private int mChecked;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private int mAlignment;
    private String mFileName;
    private String mDataAbsolutePath;
    private int mOrder;
    private int mY;

    /**
     * Read and written through setDescRaw and getDescRaw.
     */
    private String mDestRaw;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getChecked() {
        return mChecked;
    }

    public void setChecked(int mChecked) {
        this.mChecked = mChecked;
    }

    public CharSequence getHtmlDesc() {
        return mHtmlDesc;
    }

    public void setHtmlDesc(CharSequence desc) {
        mHtmlDesc = desc;
    }


    /**
     * MemoEditorContent.addSubContent compares this value against its first stored item, and a
     * mismatch makes that list drop its earlier items.
     */
    public long getMemoId() {
        return mMemoId;
    }

    public void setMemoId(long mMemoId) {
        this.mMemoId = mMemoId;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    public int getAlignment() {
        return mAlignment;
    }

    public void setAlignment(int alignment) {
        this.mAlignment = alignment;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getDataAbsolutePath() {
        return mDataAbsolutePath;
    }

    public void setDataAbsolutePath(String dataAbsolutePath) {
        mDataAbsolutePath = dataAbsolutePath;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public void setY(int y) {
        mY = y;
    }

    public int getY() {
        return mY;
    }

    public void setDescRaw(String descRaw) {
        mDestRaw = descRaw;
    }

    public String getDescRaw() {
        return mDestRaw;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
