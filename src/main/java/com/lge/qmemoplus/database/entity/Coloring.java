/*
 * Builds the coloring kind of drawing memo by passing DrawingArt the coloring memo type and by
 * supplying the four child records that DrawingArt creates for a new memo. Each factory links its
 * record to the memo DrawingArt has already built. That memo's id is still the default 0 until
 * setId copies the real id down to every child.
 */
package com.lge.qmemoplus.database.entity;

import com.lge.qmemoplus.database.DataConstant;

public class Coloring extends DrawingArt {

    public Coloring(long categoryId) {
        super(DataConstant.Memo.TYPE_COLORING, categoryId);
    }

    public Coloring(Memo memo, MemoObject backgroundImageObject, MemoObject thumnailImageObject, MemoPath drawingImageObject) {
        super(memo, backgroundImageObject, thumnailImageObject, drawingImageObject);
    }

    public Coloring(Memo memo, MemoObject backgroundImageObject, MemoObject outlineImageObject, MemoObject thumnailImageObject, MemoPath drawingImageObject) {
        super(memo, backgroundImageObject, outlineImageObject, thumnailImageObject, drawingImageObject);
    }

    @Override
    MemoObject createBackgroundImageObject() {
        MemoObject memoObject = new MemoObject();
        memoObject.setMemoId(getMemo().getId());
        // The background takes a coloring-specific object type, while the outline record below
        // takes the plain image type.
        memoObject.setType(DataConstant.MemoObject.OBJECT_TYPE_COLORING_BACKGROUND_IMAGE);
        return memoObject;
    }

    @Override
    MemoObject createOutlineImageObject() {
        MemoObject outlineImageObject = new MemoObject();
        outlineImageObject.setMemoId(getMemo().getId());
        outlineImageObject.setType(DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
        return outlineImageObject;
    }

    @Override
    MemoObject createThumbnailImageObject() {
        MemoObject memoObject = new MemoObject();
        memoObject.setMemoId(getMemo().getId());
        memoObject.setType(DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL);
        return memoObject;
    }

    @Override
    MemoPath createDrawingImageObject() {
        MemoPath memoPath = new MemoPath();
        memoPath.setMemoId(getMemo().getId());
        // Uses an empty name rather than null, so getDrawingFileName returns "" until
        // setDrawingFile is called.
        memoPath.setFileName("");
        return memoPath;
    }
}
