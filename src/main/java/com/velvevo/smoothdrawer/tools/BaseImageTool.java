/*
 * Loads the tool's brush image from a resource and scales it to the current line width. It keeps
 * the brush both as an ARGB_8888 bitmap and as a pixel array that applyColorToMask recolors.
 * onDraw stamps that bitmap with its center on each point the path yields. Subclasses choose the
 * image through getBitmapResId and may supply other bitmaps through getBitmap, and changing the
 * line width rebuilds the brush and repaints it in the current color.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.LinkedList;

/**
 * Base class of the tool which uses bitmap for drawing.<br>
 * Example: Eraser, Crayon etc.
 * 
 */
public abstract class BaseImageTool extends BaseTool {

    protected Bitmap mBitmap;

    protected Canvas mBitmapCanvas;

    protected int mBitmapWidth;

    protected int mBitmapHeight;

    /** Center x coordinate of bitmap (i.e. width / 2). */
    protected float mBitmapXCenter;

    /** Center y coordinate of bitmap (i.e. height /2). */
    protected float mBitmapYCenter;

    /** Flag indicates that brush bitmap is ready. */
    protected boolean mIsBrushReady;

    protected Resources mResources;

    protected int[] mBitmapPixels;

    public BaseImageTool(Context context, int toolType, int lineWidth, float velocityFactor) {
        super(context, toolType, UNDEFINED_LINE_WIDTH, UNDEFINED_LINE_WIDTH, lineWidth, velocityFactor);
        mResources = context.getResources();
        initBitmap();
    }

    public BaseImageTool(Context context, int toolType, float minLineWidth, float maxLineWidth, int lineWidth,
            float velocityFactor) {
        super(context, toolType, minLineWidth, maxLineWidth, lineWidth, velocityFactor);
        mResources = context.getResources();
        initBitmap();
    }

    /**
     * Get bitmap resource ID of tool.
     */
    protected abstract int getBitmapResId();

    protected void initBitmap() {
        int bitmapResId = getBitmapResId();
        // A resource ID of −1 means no brush image: the fields stay unset and mIsBrushReady stays
        // false, so onDraw draws nothing.
        if (bitmapResId == -1) {
            return;
        }

        Bitmap defaultBitmap = BitmapFactory.decodeResource(mResources, bitmapResId);
        if (mLineWidth != LINE_WIDTH_RANGE_MAX) {
            // Example: a 64-pixel image at a quarter of LINE_WIDTH_RANGE_MAX becomes 16 pixels; a
            // width under a tenth of it is clamped to factor 0.1, giving 6 pixels.
            float factor = getScaleFactory();
            defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap,
                    (int) (defaultBitmap.getWidth() * factor),
                    (int) (defaultBitmap.getHeight() * factor), true);
        }
        mBitmapWidth = defaultBitmap.getWidth();
        mBitmapHeight = defaultBitmap.getHeight();
        mLineWidthPixels = (mBitmapWidth > mBitmapHeight) ? mBitmapWidth : mBitmapHeight;

        // Integer division happens before the float conversion, so a 15-pixel side gives a center
        // of 7.0, not 7.5.
        mBitmapXCenter = mBitmapWidth / 2;
        mBitmapYCenter = mBitmapHeight / 2;
        mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas(mBitmap);
        // Full alpha while copying keeps the resource's own alpha in mBitmap; the tool's alpha is
        // restored right after so strokes still use it.
        mPaint.setAlpha(255);
        mBitmapCanvas.drawBitmap(defaultBitmap, 0, 0, mPaint);
        mBitmapPixels = new int[mBitmapWidth * mBitmapHeight];
        mBitmap.getPixels(mBitmapPixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
        mPaint.setAlpha(mBaseAlpha);

        mIsBrushReady = true;
        setUpdatedRegionOffset((int) mBitmapXCenter + 1, (int) mBitmapYCenter + 1);
    }

    protected float getScaleFactory() {
        if (mLineWidth != LINE_WIDTH_RANGE_MAX) {
            float factor = ((float) mLineWidth) / LINE_WIDTH_RANGE_MAX;
            if (factor < 0.1f) {
                factor = 0.1f;
            }
            return factor;
        } else {
            return 1.0f;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With mBitmapPixels null, later applyColorToMask calls return early.
        mBitmap.recycle();
        mBitmapPixels = null;
    }

    @Override
    public boolean setLineWidth(final int lineWidth) {
        boolean isChanged = super.setLineWidth(lineWidth);
        if (isChanged) {
            // initBitmap redraws the uncolored resource, so the current color is applied again
            // with isNewImage true, which reloads the pixel cache from the new bitmap first.
            initBitmap();
            applyColorToMask(getColor(), mBitmap, true);
        }
        return isChanged;
    }

    @Override
    public int getLineWidthPixels() {
        return mLineWidthPixels;
    }

    @Override
    public void setColor(final int color) {
        super.setColor(color);
        // Works on the cached pixels without reloading them, so the alpha values from the last
        // load are kept.
        applyColorToMask(color, mBitmap, false);
    }

    /**
     * Apply color to mask.
     * 
     * @param color The color.
     * @param bm Bitmap to apply.
     * @param isNewImage true if it's new mask image and set image to color cache.
     */
    protected void applyColorToMask(final int color, final Bitmap bm, final boolean isNewImage) {
        if (mBitmapPixels == null) {
            return;
        }

        if (isNewImage) {
            bm.getPixels(mBitmapPixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
        }
        // Each pixel's alpha is kept and its RGB replaced, e.g. 0x40123456 with color 0xFF00FF00
        // becomes 0x4000FF00; pixels exactly equal to 0x00ffffff are left unchanged.
        int colorValue = color & 0x00ffffff; // remove alpha
        int originPixel = 0;
        for (int i = 0; i < mBitmapPixels.length; i++) {
            originPixel = mBitmapPixels[i];
            if (originPixel != 0x00ffffff) {
                mBitmapPixels[i] = (mBitmapPixels[i] & 0xff000000) | colorValue;
            }
        }
        bm.setPixels(mBitmapPixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (!mIsBrushReady) {
            return;
        }
        LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
        if (points != null) {
            for (LinePoint point : points) {
                // Both branches place the bitmap's center on the point, since getX and getY
                // subtract the same center values that the single-point branch uses.
                canvas.drawBitmap(getBitmap(point), this.getX(point.x), this.getY(point.y), mPaint);
            }
        } else {
            LinePoint point = mBSplinePath.getDrawingPoint();
            if (point != null) {
                canvas.drawBitmap(getBitmap(point), point.x - mBitmapXCenter, point.y - mBitmapYCenter, mPaint);
            }
        }
    }

    /**
     * Get drawable bitmap instance.
     * 
     * @return Bitmap used for drawing.
     */
    protected Bitmap getBitmap(final LinePoint point) {
        // Subclasses may override this to pick a bitmap for each point.
        return mBitmap;
    }

    protected float getX(final float x) {
        return x - mBitmapXCenter;
    }

    protected float getY(final float y) {
        return y - mBitmapYCenter;
    }
}
