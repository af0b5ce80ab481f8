// Stands in for com.lyft.android.scissors2.CropView of the scissors2 crop library (not served):
// an ImageView that shows a bitmap behind a crop viewport (the view less a padding, the rest
// covered by an overlay colour), lets it be panned with one finger and zoomed with two, and crops
// what the viewport shows. Only the members the app calls.
package com.lyft.android.scissors2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CropView extends ImageView {

    private static final float MAX_ZOOM = 10f;

    private Bitmap mBitmap;
    private final Matrix mTransform = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mOverlayPaint = new Paint();
    private int mOverlayColor = 0xC8000000;
    private int mOverlayPadding;

    // bitmap pixels to view pixels: view = bitmap * mScale + (mTransX, mTransY)
    private float mScale = 1f;
    private float mTransX;
    private float mTransY;
    private boolean mNeedsFit = true;

    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mOverlayPaint.setColor(mOverlayColor);
    }

    public void setViewportOverlayColor(int color) {
        mOverlayColor = color;
        mOverlayPaint.setColor(color);
        invalidate();
    }

    public void setViewportOverlayPadding(int padding) {
        mOverlayPadding = padding;
        mNeedsFit = true;
        fitIfReady();
        invalidate();
    }

    public int getViewportWidth() {
        return Math.max(0, getWidth() - 2 * mOverlayPadding);
    }

    public int getViewportHeight() {
        return Math.max(0, getHeight() - 2 * mOverlayPadding);
    }

    /**
     * Shows the bitmap scaled to cover the viewport, centred.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * Shows the bitmap; with resetPosition false the current pan and zoom are kept (the new bitmap
     * replaces the old one in place), else it is scaled to cover the viewport, centred.
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetPosition) {
        boolean sizeChanged = mBitmap == null || bitmap == null
                || mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight();
        mBitmap = bitmap;
        if (resetPosition || sizeChanged) {
            mNeedsFit = true;
            fitIfReady();
        }
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * What the viewport shows, at the bitmap's own resolution; null when there is no bitmap or
     * the view has no size yet.
     */
    public Bitmap crop() {
        if (mBitmap == null || getViewportWidth() <= 0 || getViewportHeight() <= 0) {
            return null;
        }
        int width = Math.max(1, Math.round(getViewportWidth() / mScale));
        int height = Math.max(1, Math.round(getViewportHeight() / mScale));
        Bitmap.Config config = mBitmap.getConfig() != null ? mBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.scale(1f / mScale, 1f / mScale);
        canvas.translate(-mOverlayPadding, -mOverlayPadding);
        updateMatrix();
        canvas.drawBitmap(mBitmap, mTransform, mBitmapPaint);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNeedsFit = true;
        fitIfReady();
    }

    private void fitIfReady() {
        if (!mNeedsFit || mBitmap == null || getViewportWidth() <= 0 || getViewportHeight() <= 0) {
            return;
        }
        mScale = minScale();
        mTransX = mOverlayPadding + (getViewportWidth() - mBitmap.getWidth() * mScale) / 2f;
        mTransY = mOverlayPadding + (getViewportHeight() - mBitmap.getHeight() * mScale) / 2f;
        mNeedsFit = false;
    }

    private float minScale() {
        return Math.max((float) getViewportWidth() / mBitmap.getWidth(),
                (float) getViewportHeight() / mBitmap.getHeight());
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (mBitmap == null) {
            return;
        }
        float min = minScale();
        float newScale = Math.max(min, Math.min(min * MAX_ZOOM, mScale * factor));
        float applied = newScale / mScale;
        mTransX = focusX - (focusX - mTransX) * applied;
        mTransY = focusY - (focusY - mTransY) * applied;
        mScale = newScale;
        keepViewportCovered();
        invalidate();
    }

    private void panBy(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        keepViewportCovered();
        invalidate();
    }

    private void keepViewportCovered() {
        float left = mOverlayPadding;
        float top = mOverlayPadding;
        float right = left + getViewportWidth();
        float bottom = top + getViewportHeight();
        float imageWidth = mBitmap.getWidth() * mScale;
        float imageHeight = mBitmap.getHeight() * mScale;
        mTransX = Math.min(left, Math.max(right - imageWidth, mTransX));
        mTransY = Math.min(top, Math.max(bottom - imageHeight, mTransY));
    }

    private void updateMatrix() {
        mTransform.reset();
        mTransform.postScale(mScale, mScale);
        mTransform.postTranslate(mTransX, mTransY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    int other = index == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(other);
                    mLastX = event.getX(other);
                    mLastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!mScaleDetector.isInProgress()) {
                    panBy(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            fitIfReady();
            updateMatrix();
            canvas.drawBitmap(mBitmap, mTransform, mBitmapPaint);
        }
        float left = mOverlayPadding;
        float top = mOverlayPadding;
        float right = getWidth() - mOverlayPadding;
        float bottom = getHeight() - mOverlayPadding;
        RectF r = new RectF();
        r.set(0, 0, getWidth(), top);
        canvas.drawRect(r, mOverlayPaint);
        r.set(0, bottom, getWidth(), getHeight());
        canvas.drawRect(r, mOverlayPaint);
        r.set(0, top, left, bottom);
        canvas.drawRect(r, mOverlayPaint);
        r.set(right, top, getWidth(), bottom);
        canvas.drawRect(r, mOverlayPaint);
    }
}
