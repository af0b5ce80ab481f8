// Stand-in for the scissors2 crop view (com.lyft.android.scissors2.CropView, in the form this app calls
// it, with setImageBitmap(bitmap, reset)), which no served package has. It shows a bitmap that fills a
// viewport (the view less the overlay padding on each side), lets one finger move it and two fingers
// zoom it, covers what lies outside the viewport with the overlay colour, and crop() returns the part
// of the image inside the viewport.
package com.lyft.android.scissors2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CropView extends ImageView {
    private final Matrix mTransform = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mOverlayPaint = new Paint();
    private final Rect mViewport = new Rect();
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private int mOverlayPadding;
    private float mLastX;
    private float mLastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOverlayPaint.setColor(0x99000000);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mTransform.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setViewportOverlayColor(int color) {
        mOverlayPaint.setColor(color);
        invalidate();
    }

    public void setViewportOverlayPadding(int padding) {
        mOverlayPadding = padding;
        updateViewport(getWidth(), getHeight());
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /** With reset false the image keeps the place and zoom it was given. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        mBitmap = bitmap;
        if (reset) {
            fillViewport();
        }
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /** The image inside the viewport, at the size the viewport has on screen. */
    public Bitmap crop() {
        if (mBitmap == null || mViewport.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(mViewport.width(), mViewport.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-mViewport.left, -mViewport.top);
        canvas.drawBitmap(mBitmap, mTransform, mBitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateViewport(w, h);
        fillViewport();
    }

    private void updateViewport(int width, int height) {
        mViewport.set(mOverlayPadding, mOverlayPadding, width - mOverlayPadding, height - mOverlayPadding);
    }

    /** Scales the image to cover the viewport and centres it there. */
    private void fillViewport() {
        mTransform.reset();
        if (mBitmap == null || mViewport.isEmpty()) {
            return;
        }
        float scale = Math.max((float) mViewport.width() / mBitmap.getWidth(),
                (float) mViewport.height() / mBitmap.getHeight());
        mTransform.postScale(scale, scale);
        mTransform.postTranslate(mViewport.centerX() - mBitmap.getWidth() * scale / 2f,
                mViewport.centerY() - mBitmap.getHeight() * scale / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mTransform, mBitmapPaint);
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, mViewport.top, mOverlayPaint);
        canvas.drawRect(0, mViewport.bottom, w, h, mOverlayPaint);
        canvas.drawRect(0, mViewport.top, mViewport.left, mViewport.bottom, mOverlayPaint);
        canvas.drawRect(mViewport.right, mViewport.top, w, mViewport.bottom, mOverlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mTransform.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }
}
