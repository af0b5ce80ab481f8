/*
 * Holds one notebook's metadata as a Serializable bean that NoteInfoReader fills by deserializing
 * noteinfo.ser and that MainActivity reads for its cover type and title. Every property is a
 * getter/setter pair with no checks across fields. The only setters that alter their input are
 * those for the cover title and the cover image name, which turn null into an empty string. Java
 * deserialization restores fields directly without calling setters, so a Note read from a file can
 * still hold a null title or image name.
 */
package com.lge.Notebook.viewallnotes;

import java.io.Serializable;

/**
 * POJO for note models.
 */
public class Note implements Serializable {
    /**
     * Must equal the value stored in an existing noteinfo.ser, because a mismatch makes
     * ObjectInputStream reject the file with InvalidClassException. NoteInfoReader catches that as
     * an IOException and returns null.
     */
    private static final long serialVersionUID = 7993682727873486257L;

    /**
     * The serialized form is built from these non-static, non-transient fields by name and type.
     * Renaming a field leaves it at its default value when older files are read, and changing a
     * field's type makes the read fail.
     */
    private int masterId;
    private int coverType;
    private int paperType;
    private int paperColor;
    private int noOfPages;
    private int recentPageNo;
    private String coverTitle;
    private String coverImageName;

    private int viewId;
    private int sample;
    private int readOnly;
    private int isShowOncePageNavi;

    /**
     * coverExType and paperExType are stored separately from coverType and paperType, and setting
     * one of a pair never updates the other.
     */
    private int coverExType;
    private int paperExType;
    private int version;
    private String model;
    private int screenWidth;
    private int screenHeight;

    private String date;

    // Note locking info.
    private int lock;
    private String lockPwd;

    private String uid;
    /**
     * The UUID is kept as two independent long halves, matching the setters' most and least
     * significant bits parameters, so both setters must be called to describe one value.
     */
    private long uuidMSB;
    private long uuidLSB;

    private float density;

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public int getPaperColor() {
        return paperColor;
    }

    public void setPaperColor(int paperColor) {
        this.paperColor = paperColor;
    }

    public int getNoOfPages() {
        return noOfPages;
    }

    public void setNoOfPages(int noOfPages) {
        this.noOfPages = noOfPages;
    }

    public int getRecentPageNo() {
        return recentPageNo;
    }

    public void setRecentPageNo(int recentPageNo) {
        this.recentPageNo = recentPageNo;
    }

    public String getCoverTitle() {
        return coverTitle;
    }

    /**
     * Only values that pass through this setter are normalized; a null title restored from a
     * stream stays null.
     */
    public void setCoverTitle(String coverTitle) {
        if (coverTitle == null) {
            coverTitle = "";
        }
        this.coverTitle = coverTitle;
    }

    public String getCoverImageName() {
        return coverImageName;
    }

    public void setCoverImageName(String coverImageName) {
        if (coverImageName == null) {
            coverImageName = "";
        }
        this.coverImageName = coverImageName;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getSample() {
        return sample;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public int getReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public int getIsShowOncePageNavi() {
        return isShowOncePageNavi;
    }

    public void setIsShowOncePageNavi(int isShowOncePageNavi) {
        this.isShowOncePageNavi = isShowOncePageNavi;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getLockPwd() {
        return lockPwd;
    }

    public void setLockPwd(String lockPwd) {
        this.lockPwd = lockPwd;
    }

    public long getUuidLSB() {
        return uuidLSB;
    }

    public void setUuidLSB(long leastSignificantBits) {
        this.uuidLSB = leastSignificantBits;
    }

    public long getUuidMSB() {
        return uuidMSB;
    }

    public void setUuidMSB(long mostSignificantBits) {
        this.uuidMSB = mostSignificantBits;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCoverExType() {
        return coverExType;
    }

    public void setCoverExType(int coverExType) {
        this.coverExType = coverExType;
    }

    public int getPaperExType() {
        return paperExType;
    }

    public void setPaperExType(int paperExType) {
        this.paperExType = paperExType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

}
