/*
 * Holds one page's metadata as a Serializable bean, an array of which NoteInfoReader.getPageInfo
 * deserializes from pageinfo.ser. Every property is a plain getter/setter pair, and unlike in Note
 * no setter replaces null.
 */
package com.lge.Notebook.viewallnotes;

import java.io.Serializable;

/**
 * POJO for page models.
 */
public class Page implements Serializable {

    /**
     * Must equal the value in an existing pageinfo.ser; a mismatch makes the whole array
     * unreadable, and getPageInfo then returns null.
     */
    private static final long serialVersionUID = 8511762731884500661L;
    private int masterNoteId;
    private int pageNo;
    private String pageDate;
    private String drawInfoFile;
    private String imageContent;

    private int version;

    public int getMasterNoteId() {
        return masterNoteId;
    }

    public void setMasterNoteId(int noteId) {
        this.masterNoteId = noteId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getDrawInfoFile() {
        return drawInfoFile;
    }

    public void setDrawInfoFile(String drawInfoFile) {
        this.drawInfoFile = drawInfoFile;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public String getPageDate() {
        return pageDate;
    }

    public void setPageDate(String pageDate) {
        this.pageDate = pageDate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
