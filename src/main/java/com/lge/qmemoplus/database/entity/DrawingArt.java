/*
 * Groups a drawing memo with its background, outline, thumbnail and drawing-path records so they
 * can be created and renamed as one unit. A new instance builds the memo first and then asks the
 * subclass factories for each child record; the other constructors wrap records the caller already
 * has. setId pushes a memo id into every child that is present. The file setters and getters read
 * or write the file names held by those children.
 */
package com.lge.qmemoplus.database.entity;

import com.lge.qmemoplus.database.DataConstant;

import java.util.UUID;

public abstract class DrawingArt {
    private Memo mMemo;
    private MemoObject mBackgroundImageObject;
    private MemoObject mOutlineImageObject;
    private MemoObject mThumbnailImageObject;
    private MemoPath mDrawingImageObject;

    /**
     * These factories are called from the constructor before any subclass field initialisers run,
     * so implementations may use getMemo() but not their own instance state.
     */
    abstract MemoObject createBackgroundImageObject();
    abstract MemoObject createOutlineImageObject();
    abstract MemoObject createThumbnailImageObject();
    abstract MemoPath createDrawingImageObject();

    public DrawingArt(int type, long categoryId) {
        // The memo must exist first because each factory reads getMemo().getId().
        this.mMemo = createMemo(type, categoryId);
        this.mBackgroundImageObject = createBackgroundImageObject();
        this.mThumbnailImageObject = createThumbnailImageObject();
        this.mDrawingImageObject = createDrawingImageObject();
        this.mOutlineImageObject = createOutlineImageObject();
    }

    public DrawingArt(Memo memo, MemoObject backgroundImageObject,
            MemoObject thumbnailImageObject, MemoPath drawingImageObject) {
        this.mMemo = memo;
        this.mBackgroundImageObject = backgroundImageObject;
        this.mThumbnailImageObject = thumbnailImageObject;
        this.mDrawingImageObject = drawingImageObject;
        // This form has no outline, and setOutlineImageFile and getOutlineImageFileName need one,
        // so callers must not use them on such an instance.
        this.mOutlineImageObject = null;
    }

    public DrawingArt(Memo memo, MemoObject backgroundImageObject,
            MemoObject outlineImageObject, MemoObject thumbnailImageObject, MemoPath drawingImageObject) {
        this.mMemo = memo;
        this.mBackgroundImageObject = backgroundImageObject;
        this.mThumbnailImageObject = thumbnailImageObject;
        this.mDrawingImageObject = drawingImageObject;
        this.mOutlineImageObject = outlineImageObject;
    }

    public Memo getMemo() {
        return mMemo;
    }

    public void setMemo(Memo memo) {
        mMemo = memo;
    }

    public long getId() {
        // -1 marks a missing memo; a memo that exists but was never given an id reports its
        // default 0.
        return (mMemo != null) ? mMemo.getId() : -1;
    }

    /**
     * Requires a memo; each child record that is not null is then given the same memo id, which
     * keeps them linked to it.
     */
    public void setId(long id) {
        if (mMemo == null) {
            throw new NullPointerException("Memo is null so make sure memo does not be null");
        }
        mMemo.setId(id);
        if (mBackgroundImageObject != null) {
            mBackgroundImageObject.setMemoId(id);
        }
        if (mThumbnailImageObject != null) {
            mThumbnailImageObject.setMemoId(id);
        }
        if (mDrawingImageObject != null) {
            mDrawingImageObject.setMemoId(id);
        }
        if (mOutlineImageObject != null) {
            mOutlineImageObject.setMemoId(id);
        }
    }

    private Memo createMemo(int type, long categoryId) {
        Memo memo = new Memo();
        memo.setType(type);
        memo.setCategoryId(categoryId);
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        // Each new memo gets a fresh random UUID as its uid, separate from its numeric id.
        memo.setUid(UUID.randomUUID().toString());
        memo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
        // New memos start as needing sync and unlocked, with style 0, color -1 and the empty flag
        // 1.
        memo.setStyle(0);
        memo.setColor(-1);
        memo.setIsEmpty(1);
        return memo;
    }

    public void setThumbnail(String thumbnailFileName) {
        // The same name goes to the memo's draw image and to the thumbnail record, so both must be
        // present; unlike the background setter, there is no null check here.
        mMemo.setDrawImage(thumbnailFileName);
        mThumbnailImageObject.setFileName(thumbnailFileName);
    }

    public void setDrawingFile(String drawingFileName) {
        mDrawingImageObject.setFileName(drawingFileName);
    }

    public void setBackgroundImageFile(String backgroundImageFileName) {
        // Does nothing when there is no background record.
        if (mBackgroundImageObject != null) {
            mBackgroundImageObject.setFileName(backgroundImageFileName);
        }
    }

    public String getDrawingFileName() {
        return (mDrawingImageObject != null) ? mDrawingImageObject.getFileName() : null;
    }

    public String getThumbnailFileName() {
        return (mThumbnailImageObject != null) ? mThumbnailImageObject.getFileName() : null;
    }

    public String getBackgroundImageFileName() {
        return (mBackgroundImageObject != null) ? mBackgroundImageObject.getFileName() : null;
    }

    public MemoObject getBackgroundImageObject() {
        return mBackgroundImageObject;
    }

    public MemoObject getThumbnailImageObject() {
        return mThumbnailImageObject;
    }

    public MemoPath getDrawingImageObject() {
        return mDrawingImageObject;
    }

    public void setOutlineImageFile(String outlineImageFileName) {
        mOutlineImageObject.setFileName(outlineImageFileName);
    }

    public String getOutlineImageFileName() {
        return mOutlineImageObject.getFileName();
    }

    public MemoObject getOutlineImageObject() {
        return mOutlineImageObject;
    }
}
