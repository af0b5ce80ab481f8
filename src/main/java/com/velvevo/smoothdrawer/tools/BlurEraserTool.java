/*
 * Erases with a round brush: the paint uses DST_OUT, so drawing removes alpha from the destination
 * instead of adding color. At full alpha each point erases a solid circle. Below full alpha it
 * stamps a prebuilt bitmap that is opaque inside an inner radius and fades toward the outer
 * radius, and the inner radius grows with the tool's alpha. initBitmap rebuilds that bitmap when
 * alpha or line width changes, and getUpdatedRegion widens the touched area by the brush size.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.LinkedList;

/**
 * Blurred eraser tool.
 * 
 */
public class BlurEraserTool extends BaseTool {

    private Bitmap mBitmap;

    private int mRadius;

    /**
     * Radius inside which the brush is fully opaque, equal to mRadius × mBaseAlpha / 255,
     * truncated.
     */
    private int mInnerRadius;

    /** Width of the brush bitmap. */
    private int mBitmapWidth;

    /** Height of the brush bitmap. */
    private int mBitmapHeight;

    /** X coordinate of the center point of the brush bitmap. */
    private int mBitmapXCenter;

    /** Y coordinate of the center point of the brush bitmap. */
    private int mBitmapYCenter;

    /** True once a single point has been drawn on the canvas. */
    private boolean mIsOnePointDrawn;
    
    private static final float MIN_LINE_WIDTH = 4.0f;
    private static final float MAX_LINE_WIDTH = 30.0f;
    private static final float VELOCITY_FACTOR = 1.0f;
    
    public BlurEraserTool(Context context) {
        super(context, BaseTool.TYPE_ERASER, MIN_LINE_WIDTH, MAX_LINE_WIDTH,
                LINE_WIDTH_RANGE_MAX, VELOCITY_FACTOR);
        MIN_DISTATION = MIN_LINE_WIDTH;
        MAX_DISTATION = MIN_LINE_WIDTH * 2;
        mPaint.setColor(Color.WHITE);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    public void onRecreate() {
        super.onRecreate();
        mIsOnePointDrawn = false;
    }

    @Override
    public boolean setAlpha(final int alpha) {
        if (alpha < 0 || alpha > 255) {
            return false;
        }

        if (mBaseAlpha == alpha) {
            return true;
        }

        // Zero is stored as 1, so mBaseAlpha is never set to 0 here.
        mBaseAlpha = (alpha == 0) ? 1 : alpha;
        mBaseAlphaNorm = ChannelBlend.normalize(mBaseAlpha);
        initBitmap();
        return true;
    }

    @Override
    public boolean setLineWidth(final int lineWidth) {
        boolean isChanged = super.setLineWidth(lineWidth);
        // mRadius is 0 until the first build, so the first call builds the bitmap even if the
        // width did not change.
        if (isChanged || mRadius == 0) {
            initBitmap();
        }
        return isChanged;
    }

    @Override
    public void setColor(final int color) {
        // Color cannot be changed in eraser tool.
    }

    private void initBitmap() {
        mRadius = (int) mMaxLineWidth;
        // Example: alpha 128 and radius 30 give 128 × 14 / 255 × 30 / 14 ≈ 15.06, so the inner
        // radius is 15 and the bitmap is 60 by 60 with its center at 30.
        mInnerRadius = (int) ((float) mBaseAlpha
                * 14.0f / 255.0f
                * ((float) mRadius / 14.0f));

        mBitmapWidth = mRadius * 2;
        mBitmapHeight = mRadius * 2;

        mBitmapXCenter = mBitmapWidth / 2;
        mBitmapYCenter = mBitmapHeight / 2;
        int[] colors = new int[mBitmapWidth * mBitmapHeight];

        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        for (int y = 0, cur = 0; y < mBitmapHeight; y++) {
            for (int x = 0; x < mBitmapWidth; x++) {
                colors[cur] = getAlphaPixel(x, y);
                // Each pixel is white with the computed alpha in the top byte; under DST_OUT only
                // that alpha affects the destination.
                colors[cur] = (getAlphaPixel(x, y) << 24) | 0x00ffffff;
                cur++;
            }
        }

        canvas.drawBitmap(colors, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight, true, paint);
        setUpdatedRegionOffset(mRadius + 1);
    }

    private int getAlphaPixel(final int x, final int y) {
        float deltaX = x - mBitmapXCenter;
        float deltaY = y - mBitmapYCenter;
        float len = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Outside the circle alpha is 0 and inside the inner radius 255; between them it falls
        // linearly, e.g. radius 30, inner 15 and distance 22.5 give (1 − 7.5 / 15) × 255 = 127.
        if (len > mRadius) {
            return 0;
        }
        if (len < mInnerRadius) {
            return 255;
        }
        int a = (int) ((1.0f - ((len - mInnerRadius) / (float) (mRadius - mInnerRadius))) * 255.0f);
        // Pixels near the rim would round down to 0, 1 or 2; they are raised to 3 so every pixel
        // inside the circle erases a little.
        if (a < 3) {
            return 3;
        }
        return a;
    }

    @Override
    protected int getSpace() {
        return (mLineWidth < 2) ? 1 : (mLineWidth < 3) ? 2 : 3;
    }

    @Override
    public Rect getUpdatedRegion() {
        // Returns null when there are no control points or when no region has been recorded, which
        // is marked by a minimum above the maximum.
        if (mBSplinePath.getControlPoints().size() == 0 || mRegionMinX > mRegionMaxX
                || mRegionMinY > mRegionMaxY) {
            return null;
        }

        // The recorded range is widened by the brush half-size plus one pixel and clamped to the
        // screen: with mRegionMinX 10 and a center of 30, left is −21 and becomes 0.
        int left = (int) (mRegionMinX - mBitmapXCenter - 1);
        left = (left < 0) ? 0 : left;
        int top = (int) (mRegionMinY - mBitmapYCenter - 1);
        top = (top < 0) ? 0 : top;
        int right = (int) (mRegionMaxX + mBitmapXCenter + 1);
        right = (right > mScreenWidth) ? mScreenWidth : right;
        int bottom = (int) (mRegionMaxY + mBitmapYCenter + 1);
        bottom = (bottom > mScreenHeight) ? mScreenHeight : bottom;
        return new Rect(left, top, right, bottom);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
        if (points != null) {
            for (LinePoint point : points) {
                // At alpha 255 the inner radius equals mRadius, so the brush has no soft edge and
                // a solid circle is drawn in place of the bitmap.
                if (mBaseAlpha == 255) {
                    canvas.drawCircle(point.x, point.y, mRadius, mPaint);
                } else {
                    canvas.drawBitmap(mBitmap, (int) point.x - mBitmapXCenter, (int) point.y
                            - mBitmapYCenter, mPaint);
                }
            }
        } else {
            LinePoint point = mBSplinePath.getDrawingPoint();
            // A lone point is drawn only once until onRecreate clears mIsOnePointDrawn, so
            // repeated draw calls for the same point do not erase more.
            if (point != null && !mIsOnePointDrawn) {
                if (mBaseAlpha == 255) {
                    canvas.drawCircle(point.x, point.y, mRadius, mPaint);
                } else {
                    // A lone point draws the brush bitmap three times.
                    canvas.drawBitmap(mBitmap, (int) point.x - mBitmapXCenter, (int) point.y
                            - mBitmapYCenter, mPaint);
                    // Under DST_OUT each pass multiplies the remaining destination alpha by one
                    // minus the source alpha, so a stamp pixel of alpha one half leaves 0.5 after
                    // one pass and 0.125 after three.
                    canvas.drawBitmap(mBitmap, (int) point.x - mBitmapXCenter, (int) point.y
                            - mBitmapYCenter, mPaint);
                    canvas.drawBitmap(mBitmap, (int) point.x - mBitmapXCenter, (int) point.y
                            - mBitmapYCenter, mPaint);
                }
                mIsOnePointDrawn = true;
            }
        }
    }
    
    @Override
    public boolean isAlphaSupported() {
        return true;
    }
    @Override
    public boolean isLineWidthSupported() {
    	return true;
    }
}
