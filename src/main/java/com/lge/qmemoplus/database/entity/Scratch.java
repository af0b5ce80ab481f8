package com.lge.qmemoplus.database.entity;

public class Scratch extends DrawingArt {

    public Scratch(long categoryId) {
        // 2: scratch memo type
        super(2, categoryId);
    }

    public Scratch(Memo memo, MemoObject backgroundImage, MemoObject thumbnailImage, MemoPath drawing) {
        super(memo, backgroundImage, thumbnailImage, drawing);
    }

    public Scratch(Memo memo, MemoObject backgroundImage, MemoObject thumbnailImage,
                   MemoObject outlineImage, MemoPath drawing) {
        super(memo, backgroundImage, thumbnailImage, outlineImage, drawing);
    }

    /**
     * This and the other factories read getMemo().getId(), so the memo must be set before they
     * run.
     */
    @Override
    MemoObject createBackgroundImageObject() {
        MemoObject backgroundImg = new MemoObject();
        backgroundImg.setMemoId(getMemo().getId());
        backgroundImg.setType(1);
        return backgroundImg;
    }

    @Override
    MemoObject createThumbnailImageObject() {
        MemoObject thumbnail = new MemoObject();
        thumbnail.setMemoId(getMemo().getId());
        thumbnail.setType(6);
        return thumbnail;
    }

    @Override
    MemoPath createDrawingImageObject() {
        MemoPath drawing = new MemoPath();
        drawing.setMemoId(getMemo().getId());
        drawing.setFileName("");
        return drawing;
    }

    /**
     * A scratch built through this path gets no outline object, so callers must handle null.
     */
    @Override
    MemoObject createOutlineImageObject() {
        return null;
    }
}
