/*
 * Carries the extra inputs for saving a long, multi-page capture on top of the common save data.
 * The constructor passes the full bitmap to the base as its background bitmap, with no clipboard
 * bitmap and a zero drawing diff, and also stores it as mFullBitmap. The page list, image size and
 * target URI are final; only the adjusted bitmap size can change later.
 */
package com.lge.qmemoplus.quickmode.save;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.lge.qmemoplus.ui.editor.pen.IPage;

import java.util.List;

public class LongSavingData extends SavingData {
    private final List<IPage> mPageList;
    private final int mImageWidth;
    private final int mImageHeight;
    private final Uri mImagePathUri;
    public LongSavingData(Context context, int mode, long savedTime,
            int rotation, int systemBarState, Bitmap fullBitmap,
            Bitmap drawingBitmap, boolean isCropped, boolean isSliced,
            boolean isMemoBG, int bgColor, ComponentName bgAppInfo,
            List<IPage> pageList, int imageWidth, int imageHeight,
            Uri imagePathUri, boolean isSavedClipBoard) {
        super(context, mode, savedTime, rotation, systemBarState, fullBitmap,
                drawingBitmap, isCropped, isSliced, isMemoBG, bgColor, bgAppInfo,
                isSavedClipBoard, null, 0);
        // The base constructor used here leaves mFullBitmap null, so it is set here.
        mFullBitmap = fullBitmap;
        this.mPageList = pageList;
        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
        this.mImagePathUri = imagePathUri;
    }

    List<IPage> getPageList() {
        return mPageList;
    }

    int getImageHeight() {
        return mImageHeight;
    }

    int getImageWidth() {
        return mImageWidth;
    }

    Uri getImagePathUri() {
        return mImagePathUri;
    }

    /**
     * Only the Point reference is stored, so later changes to the caller's Point show through
     * here.
     */
    void updateBitmapSize(Point size) {
        mAdjustedBitmapSize = size;
    }
}
