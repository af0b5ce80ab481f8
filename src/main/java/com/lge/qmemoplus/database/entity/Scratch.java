/*
 * Represents a scratch memo as a DrawingArt of type TYPE_SCRATCH. The constructors only pass their
 * arguments through to the parent, and the overrides build the parts tied to the memo. Each
 * factory reads getMemo().getId(), so the memo must be present when it runs.
 */
package com.lge.qmemoplus.database.entity;

import com.lge.qmemoplus.database.DataConstant;

public class Scratch extends DrawingArt {

    public Scratch(long categoryId) {
        super(DataConstant.Memo.TYPE_SCRATCH, categoryId);
    }

    public Scratch(Memo memo, MemoObject backgroundImage, MemoObject thumbnailImage, MemoPath drawing) {
        super(memo, backgroundImage, thumbnailImage, drawing);
    }

    public Scratch(Memo memo, MemoObject backgroundImage, MemoObject thumbnailImage,
                   MemoObject outlineImage, MemoPath drawing) {
        super(memo, backgroundImage, thumbnailImage, outlineImage, drawing);
    }

    @Override
    MemoObject createBackgroundImageObject() {
        MemoObject backgroundImg = new MemoObject();
        backgroundImg.setMemoId(getMemo().getId());
        backgroundImg.setType(DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
        return backgroundImg;
    }

    @Override
    MemoObject createThumbnailImageObject() {
        MemoObject thumbnail = new MemoObject();
        thumbnail.setMemoId(getMemo().getId());
        thumbnail.setType(DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL);
        return thumbnail;
    }

    @Override
    MemoPath createDrawingImageObject() {
        MemoPath drawing = new MemoPath();
        drawing.setMemoId(getMemo().getId());
        // The drawing starts with an empty file name rather than null.
        drawing.setFileName("");
        return drawing;
    }

    /**
     * Returns null, so this class creates no outline object. The five-argument constructor is the
     * only one here that takes an outline.
     */
    @Override
    MemoObject createOutlineImageObject() {
        return null;
    }
}
