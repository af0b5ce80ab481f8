/*
 * Stamps a brush bitmap along the stroke and records the bounding box every stamp covers. Once the
 * stroke ends, it rewrites the color channels of that box in the work layout bitmap to the tool's
 * base color, keeping each pixel's alpha. onNewBaseLayout must run first so initScreen sizes the
 * screen buffers, and onNewWorkLayout must supply the bitmap that mergeColors reads and writes.
 * setColor and onRecreate reset the box and the merged flag so the next stroke merges again, and
 * subclasses act on each clipped stamp through drawMask.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Base class of tools for brush which has blending effect.
 */
public abstract class BaseBlendingTool extends BaseImageTool {

    protected Bitmap mLayoutBitmap;

    protected int mBaseColor;

    /**
     * Set after a merge, so further mergeColors calls do nothing until clearData clears it.
     */
    protected boolean isColorMerged;

    protected int mScreenBackground[];

    protected int[] mScreenColors;

    /** Flag to indicate that you need to load the whole screen colors. */
    protected boolean mFlagLoadScreen = true;

    /**
     * The min fields start at Integer.MAX_VALUE and the max fields at Integer.MIN_VALUE, which
     * marks an empty box; the first checkRegion call replaces all four.
     */
    protected int mMinX = Integer.MAX_VALUE;

    protected int mMinY = Integer.MAX_VALUE;

    protected int mMaxX = Integer.MIN_VALUE;

    protected int mMaxY = Integer.MIN_VALUE;

    public BaseBlendingTool(Context context, int toolType, int lineWidth, float velocityFactor) {
        super(context, toolType, lineWidth, velocityFactor);
    }

    @Override
    public boolean onNewPoint(final MotionEvent event, final VelocityTracker vTracker) {
        return super.onNewPoint(event, vTracker);
    }

    @Override
    public void onNewWorkLayout(final Bitmap workBMP) {
        mLayoutBitmap = workBMP;
    }

    @Override
    public void onNewBaseLayout(final Bitmap baseBMP) {
        initScreen(baseBMP.getWidth(), baseBMP.getHeight());
        if (mFlagLoadScreen) {
            baseBMP.getPixels(mScreenColors, 0, mScreenWidth, 0, 0, mScreenWidth, mScreenHeight);
        }
    }

    protected void initScreen(final int screenWidth, final int screenHeight) {
        // Buffers are reallocated only when the size changes; new Java arrays start zero-filled.
        if (mScreenWidth == screenWidth && mScreenHeight == screenHeight) {
            return;
        }
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mScreenBackground = new int[mScreenWidth * mScreenHeight];
        if (mFlagLoadScreen) {
            mScreenColors = new int[mScreenBackground.length];
        }
    }

    @Override
    public void setColor(final int color) {
        super.setColor(color);
        // Only the RGB part is kept, e.g. 0x80FF8800 gives 0x00FF8800, so mergeColors can OR it
        // onto a pixel's own alpha.
        mBaseColor = 0x00FFFFFF & color;
        clearData();
    }

    @Override
    public void onRecreate() {
        super.onRecreate();
        clearData();
    }

    @Override
    public void onRecreate(final Bitmap baseBMP) {
        onRecreate();
        if (mScreenColors != null) {
            // Uses the width and height from the last initScreen call, so baseBMP is expected to
            // have that size.
            baseBMP.getPixels(mScreenColors, 0, mScreenWidth, 0, 0, mScreenWidth, mScreenHeight);
        }
    }

    private void clearData() {
        isColorMerged = false;
        mMinX = Integer.MAX_VALUE;
        mMinY = Integer.MAX_VALUE;
        mMaxX = Integer.MIN_VALUE;
        mMaxY = Integer.MIN_VALUE;

        if (mScreenBackground != null) {
            Arrays.fill(mScreenBackground, 0);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        boolean isEnd = mBSplinePath.isEndPoint();

        // At the end of a live stroke nothing new is drawn: colors are merged and the leftover
        // control points are dropped.
        if (isEnd && !mBSplinePath.isDrawingFromItem()) {
            // Merge and drop the control points that cannot be drawn.
            mergeColors();
            mBSplinePath.removeUndrawableControlPoints();
            return;
        }

        LinkedList<LinePoint> drawingPoints = mBSplinePath.getDrawingPoints();

        if (drawingPoints != null) {
            for (LinePoint point : drawingPoints) {
                int startX = (int) getX(point.x);
                int startY = (int) getY(point.y);
                int width = mBitmapWidth;
                int height = mBitmapHeight;
                int maskStartX = 0;
                int maskStartY = 0;

                // With a 20-pixel-wide bitmap, startX −5 gives maskStartX 5, width 15 and startX
                // 0, while startX 100 on a 110-pixel screen trims width to 10; y is clipped the
                // same way.
                if (startX < 0) {
                    maskStartX = -startX;
                    width = mBitmapWidth + startX;
                    startX = 0;
                } else if (startX + width > mScreenWidth) {
                    width = mScreenWidth - startX;
                    maskStartX = 0;
                }

                if (startY < 0) {
                    maskStartY = -startY;
                    height = mBitmapHeight + startY;
                    startY = 0;
                } else if (startY + height > mScreenHeight) {
                    height = mScreenHeight - startY;
                }

                drawMask(startX, startY, width, height, maskStartX, maskStartY);
                checkRegion(startX, startY, startX + width, startY + height);

                canvas.drawBitmap(getBitmap(point), startX, startY, mPaint);
            }
        }

        // Reached with isEnd only when drawing from an item, so the merge follows the last drawn
        // points.
        if (isEnd) {
            // Merge already drawn colors.
            mergeColors();
        }

    }

    /**
     * Draw a mask. i.e. extract alpha channel from bitmap and apply the value to the destination.
     * 
     * @param screenStartX Draw start x coordinate on the screen.
     * @param screenStartY Draw start y coordinate.
     * @param width - mask width.
     * @param height Mask height.
     * @param maskStartX Mask x coordinate in a cropped bitmap.
     * @param maskStartY Mask y coordinate.
     */
    protected void drawMask(final int screenStartX, final int screenStartY, final int width,
            final int height, final int maskStartX, final int maskStartY) {
        // Override in child class.
    }

    protected void checkRegion(final int minX, final int minY, final int maxX, final int maxY) {
        if (minX < mMinX) {
            mMinX = minX;
        }
        if (minY < mMinY) {
            mMinY = minY;
        }
        if (maxX > mMaxX) {
            mMaxX = maxX;
        }
        if (maxY > mMaxY) {
            mMaxY = maxY;
        }
    }

    protected void mergeColors() {
        if (isColorMerged) {
            return;
        }
        isColorMerged = true;

        // The whole layout bitmap is read and written back, but only pixels inside the box change;
        // the box is exclusive at mMaxX and mMaxY.
        mLayoutBitmap.getPixels(mScreenBackground, 0, mScreenWidth, 0, 0, mScreenWidth,
                mScreenHeight);

        // With an empty box mMinY is Integer.MAX_VALUE, so no row runs and the bitmap is written
        // back unchanged.
        for (int row = mMinY; row < mMaxY; row++) {
            int scanLinePos = row * mScreenWidth + mMinX;
            for (int col = mMinX; col < mMaxX; col++) {
                int backPixel = mScreenBackground[scanLinePos];
                // Keeps alpha and swaps color: backPixel 0x80FF0000 with base color 0x0000FF00
                // becomes 0x8000FF00.
                mScreenBackground[scanLinePos] = (backPixel & 0xFF000000) | mBaseColor;
                scanLinePos++;
            }
        }

        mLayoutBitmap.setPixels(mScreenBackground, 0, mScreenWidth, 0, 0, mScreenWidth,
                mScreenHeight);
    }
}
