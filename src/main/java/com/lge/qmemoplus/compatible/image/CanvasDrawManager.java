/*
 * Renders a vertical stack of views into one ARGB_8888 bitmap, moving the canvas origin down after
 * each view so the next one lands below it. allocNewCanvas must run before any drawing or
 * translation, since the other methods use the canvas it creates. translateCanvas keeps a running
 * total of every shift, so initCanvasPosition can undo them in one step. mCanvasRemainHeight
 * counts down the space left and goes negative once content overflows.
 */
package com.lge.qmemoplus.compatible.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class CanvasDrawManager {
    private String TAG = CanvasDrawManager.class.getSimpleName();

    private Canvas mCanvas;
    private Bitmap mCanvasBitmap;
    private int mCanvasHeight;
    private int mCanvasWidth;
    /**
     * Running totals of every shift made through translateCanvas, which initCanvasPosition uses to
     * return the origin to the top left.
     */
    private float mCanvasOffsetX = 0;
    private float mCanvasOffsetY = 0;
    /**
     * Space left below the current origin: it starts at the bitmap height and drops by each drawn
     * height, so a negative value means content has run past the bottom.
     */
    private int mCanvasRemainHeight;

    public CanvasDrawManager() {

    }

    public void initCanvasPosition() {
        mCanvas.translate(-mCanvasOffsetX, -mCanvasOffsetY);
        mCanvasOffsetX = 0;
        mCanvasOffsetY = 0;
    }


    public void allocNewCanvas(int width, int height){
        mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mCanvasBitmap);

        mCanvasWidth = width;
        mCanvasHeight = height;
        mCanvasOffsetX = 0;
        mCanvasOffsetY = 0;
        mCanvasRemainHeight = height;
    }

    public int getCanvasRemainHeight() {
        return mCanvasRemainHeight;
    }

    private void translateCanvas(float x, float y) {
        mCanvasOffsetX = mCanvasOffsetX + x;
        mCanvasOffsetY = mCanvasOffsetY + y;
        mCanvas.translate(x, y);
    }

    public void setCanvasMargin(float marginTop, float marginBottom) {
        translateCanvas(marginTop, marginBottom);
        mCanvasRemainHeight -= marginBottom;
    }

    public void drawCanvas(View childView, int cropOffset, int bgOffset, int bgHeight,
                                           int bgColor, int addHeight) {

        // Shifting up by cropOffset pushes the child's top cropOffset pixels above the origin, so
        // the child appears cropped from the top; the x shift is undone right after drawing.
        translateCanvas(addHeight, -cropOffset);
        childView.draw(mCanvas);

        translateCanvas(-addHeight, 0);
        int drawHeight = childView.getMeasuredHeight() - cropOffset;

        Log.d(TAG, "[drawCanvas] drawCanvas mCanvasOffsetY " + mCanvasOffsetY
                + " drawHeight " + drawHeight + " src top " + cropOffset);

        if (bgOffset > 0 && bgHeight > 0) {
            Rect rect = new Rect();
            rect.set(-50, bgOffset , mCanvasWidth, bgHeight + bgOffset);
            Paint gPaint = new Paint();
            gPaint.setColor(bgColor);
            mCanvas.drawRect(rect, gPaint);
        }

        // The net vertical move is drawHeight: for a 500 px view with cropOffset 120, the y shifts
        // are -120, +120 and +380, leaving the origin 380 px lower.
        translateCanvas(0, cropOffset);
        translateCanvas(0, drawHeight);

        mCanvasRemainHeight -= drawHeight;
    }

    public void drawCanvas(View view, int margin) {
        translateCanvas(margin, 0);
        view.draw(mCanvas);
        translateCanvas(-margin, 0);
        translateCanvas(0, view.getMeasuredHeight());

        mCanvasRemainHeight -= view.getMeasuredHeight();
    }
    public Bitmap getCanvasBitmap() {
        return mCanvasBitmap;
    }

    public void drawColor(int backgroundColor) {
        mCanvas.drawColor(backgroundColor);
    }

    public void dispose() {
        if (mCanvas != null) {
            mCanvas.setBitmap(null);
            mCanvas = null;
        }
        if (null != mCanvasBitmap) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
        }
    }

    public void drawBitmap(Bitmap thumbnail, float l, float t, Paint paint) {
        mCanvas.drawBitmap(thumbnail,l,t,paint);
    }
}
