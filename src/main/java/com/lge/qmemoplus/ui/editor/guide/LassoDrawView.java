/*
 * Draws a dashed lasso outline from a path given in outer coordinates, rescaled so the path's
 * bounds fill this view, and can dim everything outside it with an inverse fill. Each normal draw
 * also paints the same content into an offscreen bitmap. The first draw after a size change
 * stretches that bitmap to the new size instead of recomputing the path. setPath, detaching and
 * each recompute drop the old bitmap, and getPath exposes the transformed path last drawn.
 */
package com.lge.qmemoplus.ui.editor.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lge.qmemoplus.R;

@SuppressWarnings("deprecation")
public class LassoDrawView extends View {

    /**
     * Dash length and gap length, 10 each.
     */
    private static final float[] LASSO_DASH_INTERVALS = { 10, 10 };
    /**
     * The caller's path, kept by reference; it is copied into mPath on each draw and never changed
     * here.
     */
    private Path mOriginPath;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private Path mInversePath = new Path();
    private Paint mInversePaint = new Paint();
    private RectF mRectF = new RectF();
    private Matrix mMatrix = new Matrix();

    private boolean mIsInverse = false;

    private Bitmap mCanvasBitmap = null;
    /**
     * Starts true, so a resize arriving while a cached bitmap exists shows the cached image on the
     * next draw.
     */
    private boolean mIsSizeChanged = true;
    private Rect mViewRect = new Rect();
    private Rect mCanvasRect = new Rect();
    private Paint mCanvasPaint = new Paint();

    public LassoDrawView(Context context) {
        super(context);
        initGuideView();
    }

    public LassoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGuideView();
    }

    public LassoDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGuideView();
    }

    /**
     * Set path.
     * @param path Path.
     */
    public void setPath(final Path path) {
        // Any new path drops the cached bitmap so a stale image is not replayed; a null path also
        // empties mPath so getPath reports nothing.
        mOriginPath = path;
        if (path == null) {
            mPath.reset();
        }

        releaseBitmap();
    }

    private void initGuideView() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.selection_lasso_stroke));

        mInversePaint.setStyle(Paint.Style.FILL);
        mInversePaint.setColor(getResources().getColor(R.color.quickmode_dim));
    }

    /**
     * Set stroke color.
     * @param color Stroke color value.
     */
    public void setColor(final int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * Set lasso inverse.
     * @param inverse Invert to over selection item.
     */
    public void setInverse(final boolean inverse) {
        mIsInverse = inverse;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOriginPath == null) {
            return;
        }

        // The flag is cleared before the size checks, so only one draw uses the cache and the next
        // one recomputes the path; with a zero size that frame stays blank.
        if (mIsSizeChanged && mCanvasBitmap != null) {
            mIsSizeChanged = false;
            if (mCanvasBitmap.getWidth() > 0
                    && mCanvasBitmap.getHeight() > 0
                    && getWidth() > 0
                    && getHeight() > 0) {
                mCanvasRect.set(0, 0, mCanvasBitmap.getWidth(), mCanvasBitmap.getHeight());
                mViewRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(mCanvasBitmap, mCanvasRect, mViewRect, mCanvasPaint);
            }
        } else {
            onDrawPath(canvas);
        }
    }

    private void onDrawPath(final Canvas canvas) {
        // Reloaded from the original every time, because the offset and scale below change mPath
        // in place and would otherwise compound.
        mPath.set(mOriginPath);
        mMatrix.reset();

        final View parent = (View) getParent();
        if (parent == null) {
            return;
        }

        if (getWidth() < 1 || getHeight() < 1) {
            return;
        }

        // Subtracting the parent's and this view's positions moves the path from the grandparent's
        // coordinate space into this view's.
        mPath.offset(-(parent.getX() + getX()), -(parent.getY() + getY()));
        mPath.computeBounds(mRectF, true);
        // Scale the path bounds separately on each axis to fill the view
        float scaleX = getWidth() / mRectF.width();
        float scaleY = getHeight() / mRectF.height();
        // Pivoting on the view centre shifts the path; the offset after mapRect removes that
        // shift.
        mMatrix.setScale(scaleX, scaleY, getWidth() / 2, getHeight() / 2);

        // mapRect turns mRectF into the scaled bounds, and offsetting by its left and top puts the
        // path's corner at (0,0), so the path spans exactly the view's width and height.
        mMatrix.mapRect(mRectF);
        mPath.transform(mMatrix);
        mPath.offset(-(mRectF.left), -(mRectF.top));
        mPaint.setPathEffect(new DashPathEffect(LASSO_DASH_INTERVALS, 0f));

        // The previous cache is dropped before a new one is made, so at most one bitmap is held.
        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
        }

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        if (canvasWidth > 0 && canvasHeight > 0) {
            mCanvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(mCanvasBitmap);

            // INVERSE_WINDING fills everything outside the path, dimming all but the selection; it
            // is drawn before the outline so the dashes stay on top.
            if (mIsInverse) {
                mInversePath.set(mPath);
                mInversePath.setFillType(Path.FillType.INVERSE_WINDING);
                canvas.drawPath(mInversePath, mInversePaint);
                tmpCanvas.drawPath(mInversePath, mInversePaint);
            }
            canvas.drawPath(mPath, mPaint);
            // Mirroring both draws into the bitmap lets a later resize show them without redoing
            // the path math.
            tmpCanvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Arms the one-time cached-bitmap draw in onDraw.
        mIsSizeChanged = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBitmap();
    }

    private void releaseBitmap() {
        // Skips a bitmap that is already recycled.
        if (mCanvasBitmap != null && !mCanvasBitmap.isRecycled()) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
        }
    }

    /**
     * Returns the live transformed path, not a copy; its contents match the last recompute, or are
     * empty after setPath(null).
     */
    public Path getPath() {
        return mPath;
    }
}
