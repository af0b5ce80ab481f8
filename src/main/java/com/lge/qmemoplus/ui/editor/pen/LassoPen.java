/*
 * Lasso selection pen built on the base stroke logic: touch points are clamped into the page area
 * before the base class extends the path, and the path is closed when the gesture ends. drawLasso
 * draws the path as a dashed outline whose dashes move on each call, while draw fills the enclosed
 * area with CLEAR to erase it. The same path is used to cut the enclosed part out of a page
 * bitmap.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;

public class LassoPen extends PathBasePen {
    private static final String TAG = LassoPen.class.getSimpleName();
    /**
     * Dash pattern of 10 units drawn, then 10 units skipped.
     */
    private static final float[] LASSO_DASH_INTERVALS = {10, 10};
    /**
     * Upper bound for touch x: the shorter device side in portrait and the longer side otherwise,
     * as set by calcMaximumX.
     */
    private int mMaximumX;
    private float mLassoPhase;

    public LassoPen(Context context, IPenSetting setting, float scale) {
        super(context, setting, scale);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.selection_lasso_stroke));
        mMaximumX = DeviceInfoUtils.getRealDeviceMinSize(context);
    }

    public void calcMaximumX() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMaximumX = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        } else {
            mMaximumX = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (x < 0) {
            x = 0;
        } else if (x > mMaximumX) {
            x = mMaximumX;
        }
        // Y is clamped to the page top at mOffsetY. With offset 200, y = 150 becomes 200 and y =
        // -5 also becomes 200; with a negative offset, a negative y becomes 0.
        if (y < 0) {
            y = Math.max(0, getOffsetY());
        } else if ((y - getOffsetY()) < 0) {
            y = getOffsetY();
        }
        // The event is rewritten in place, so the base class and any later handler of this event
        // see the clamped point.
        event.setLocation(x, y);
        super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP ||
                event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Closing joins the last point back to the first, giving the closed outline that
            // filling and clipping rely on.
            getPath().close();
        }
        return true;
    }

    public void drawLasso(Canvas canvas) {
        // Post-increment shifts the dash phase by one on each frame, so the dashes crawl along the
        // outline; the first call uses phase 0.
        mPaint.setPathEffect(new DashPathEffect(LASSO_DASH_INTERVALS, mLassoPhase++));
        super.draw(canvas);
    }

    /**
     * The path bounds are in view coordinates, and top is shifted into bitmap rows by mOffsetY.
     * For example, bounds top 500 with offset 200 gives top 300, so the bitmap must be at least
     * 300 + height tall. Null is returned for empty bounds, a negative origin, a null bitmap, or
     * bounds that run past the bitmap edge.
     */
    public Bitmap clipBitmap(Bitmap bitmap) {
        mPath.close();
        Bitmap clipped;

        RectF rectF = new RectF();
        mPath.computeBounds(rectF, true);

        Rect rect = new Rect();
        rectF.round(rect);

        int width = rect.width();
        int height = rect.height();
        if (width <= 0 || height <= 0) {
            return null;
        }

        int left = rect.left;
        int top = (int) (rect.top - mOffsetY);

        if (left < 0 || top < 0) {
            return null;
        }
        if (bitmap == null) {
            Log.d(TAG, "[clipBitmap] bitmap is null");
            return null;
        }
        if (bitmap.getWidth() < left + width || bitmap.getHeight() < top + height) {
            return null;
        }

        clipped = BitmapUtils.clipBitmap(mContext, bitmap, mPath, rect, top);

        return clipped;
    }

    public Bitmap clipSelectableBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return BitmapUtils.clipSelectableBitmap(bitmap, mPath, mPaint, false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Reset drops the dash effect and the stroke width; CLEAR with FILL then zeroes every
        // pixel inside the path.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStyle(Paint.Style.FILL);
        super.draw(canvas);
    }
}
