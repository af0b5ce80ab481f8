// Stand-in for the scissors2 image-crop view (com.lyft.android.scissors2.CropView, not served by Maven
// Central): shows a bitmap filling a square viewport inset by the overlay padding, lets the user move
// and zoom it with touch, dims what lies outside the viewport, and crops the viewport for real.
package com.lyft.android.scissors2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CropView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final Paint mOverlayPaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private int mOverlayPadding;
    private float mLastX;
    private float mLastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        // Only the plain ImageView attributes take effect here; the scissors2 view also reads its
        // own cropview XML attributes, such as the viewport ratio and overlay color.
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mOverlayPaint.setColor(0xC8000000);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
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
        fitToViewport();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /** A new bitmap; with reset false it keeps the current position and zoom. */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        boolean first = mBitmap == null;
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (reset || first) {
            fitToViewport();
        } else {
            setImageMatrix(mMatrix);
        }
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public int getViewportWidth() {
        return Math.round(getViewport().width());
    }

    public int getViewportHeight() {
        return Math.round(getViewport().height());
    }

    /** The part of the picture inside the viewport, at viewport size; null without a picture. */
    public Bitmap crop() {
        RectF viewport = getViewport();
        if (mBitmap == null || viewport.width() < 1 || viewport.height() < 1) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(Math.round(viewport.width()), Math.round(viewport.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-viewport.left, -viewport.top);
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToViewport();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags and pinches here move and scale the picture with no limits, so it can be shrunk or
        // moved until part of the viewport is empty; scissors2 keeps the image covering the
        // viewport and holds the zoom between its minimum and maximum scale.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF viewport = getViewport();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(viewport, Path.Direction.CW);
        canvas.drawPath(outside, mOverlayPaint);
    }

    // A square centred in the view, inset by the overlay padding.
    private RectF getViewport() {
        // The viewport is always a square in this stub, whereas scissors2 shapes it by its
        // viewport ratio.
        float side = Math.max(0, Math.min(getWidth(), getHeight()) - 2f * mOverlayPadding);
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    // The picture fills the viewport and is centred on it.
    private void fitToViewport() {
        RectF viewport = getViewport();
        mMatrix.reset();
        if (mBitmap != null && viewport.width() > 0) {
            float scale = Math.max(viewport.width() / mBitmap.getWidth(), viewport.height() / mBitmap.getHeight());
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate(viewport.centerX() - mBitmap.getWidth() * scale / 2f,
                    viewport.centerY() - mBitmap.getHeight() * scale / 2f);
        }
        setImageMatrix(mMatrix);
    }
}
