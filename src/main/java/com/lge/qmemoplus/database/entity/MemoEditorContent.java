/*
 * Holds the editor-side state of one memo: its id, creation time, paper color and style, paddings,
 * device width, type, reminder, location and browser URL flags, weather text, data folder path,
 * and the list of sub contents that make up its body. Every member is a plain getter/setter pair
 * except addSubContent, which keeps that list limited to sub contents of a single memo id. Callers
 * reach the list through getSubContents, which returns the live list rather than a copy.
 */
package com.lge.qmemoplus.database.entity;

import java.util.ArrayList;

public class MemoEditorContent {

    private long mMemoId;

    private long mCreatedTime;

    // there is more than one memo object for each memo
    private ArrayList<MemoEditorSubContent> mSubContents;

    /**
     * These three flags start false in the constructor and change only through setReminder,
     * setLocation and setBrowserUrl.
     */
    private boolean mHasReminder;
    private boolean mHasLocation;
    private boolean mHasBrowserUrl;

    // string to store weather info
    private String mWeather;

    // paddings of editor and layout
    private int mPaddingTop;
    private int mPaddingStart;
    private int mPaddingEnd;

    private int mPaperColor;
    private int mPaperStyle;
    private int mDeviceWidth;
    private int mType;

    // absolute path of the memo data folder
    private String mDataAbsolutePath;

    /**
     * Creates the list up front, so addSubContent and getSubContents work on a new object without
     * the caller supplying a list.
     */
    public MemoEditorContent() {
        mSubContents = new ArrayList<MemoEditorSubContent>();
        mHasReminder = false;
        mHasLocation = false;
        mHasBrowserUrl = false;
    }

    public void setDeviceWidth(int deviceWidth) {
        mDeviceWidth = deviceWidth;
    }

    public int getDeviceWidth() {
        return mDeviceWidth;
    }

    public void setPaperColor(int color) {
        mPaperColor = color;
    }

    public int getPaperColor() {
        return mPaperColor;
    }

    public int getPaperStyle() {
        return mPaperStyle;
    }

    public void setPaperStyle(int style) {
        mPaperStyle = style;
    }

    /**
     * Compares the new item's memo id only with the first stored item, not with this object's
     * mMemoId. Example: the list holds two items of memo 5; adding an item of memo 7 clears both
     * and leaves just that one, while adding another item of memo 5 appends it as the third. A
     * null argument is appended when the list is empty but throws once the list holds items.
     */
    public void addSubContent(MemoEditorSubContent subContent) {
        // sub contents of a different memo are dropped first
        if (mSubContents != null && mSubContents.size() > 0 &&
                    mSubContents.get(0).getMemoId() != subContent.getMemoId()) {
            mSubContents.clear();
        }
        if (mSubContents != null ) {
            mSubContents.add(subContent);
        }
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<MemoEditorSubContent> getSubContents() {
        return mSubContents;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setCreatedTime(long createdTime) {
        mCreatedTime = createdTime;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setPaddingStart(int paddingStart) {
        mPaddingStart = paddingStart;
    }

    public int getPaddingStart() {
        return mPaddingStart;
    }

    public void setPaddingEnd(int paddingEnd) {
        mPaddingEnd = paddingEnd;
    }

    public int getPaddingEnd() {
        return mPaddingEnd;
    }

    public String getDataAbsolutePath() {
        return mDataAbsolutePath;
    }

    public void setDataAbsolutePath(String dataAbsolutePath) {
        mDataAbsolutePath = dataAbsolutePath;
    }

    public long getMemoId() {
        return mMemoId;
    }

    public void setMemoId(long mMemoId) {
        this.mMemoId = mMemoId;
    }

    public boolean hasReminder() {
        return mHasReminder;
    }

    public void setReminder(boolean mHasReminder) {
        this.mHasReminder = mHasReminder;
    }

    public boolean hasLocation() {
        return mHasLocation;
    }

    public void setLocation(boolean mHasLocation) {
        this.mHasLocation = mHasLocation;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setWeather(String mWeather) {
        this.mWeather = mWeather;
    }

    public boolean hasBrowserUrl() {
        return mHasBrowserUrl;
    }

    public void setBrowserUrl(boolean mHasBrowserUrl) {
        this.mHasBrowserUrl = mHasBrowserUrl;
    }
}
