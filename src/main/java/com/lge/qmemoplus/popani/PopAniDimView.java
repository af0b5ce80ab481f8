/*
 * Dims everything outside the capture area with translucent paint. It draws four non-overlapping
 * bands around mArea, grown by the frame line thickness and shifted down by the status indicator
 * size on notched portrait displays. setRect must be called before the first draw, since onDraw
 * reads mArea directly.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class PopAniDimView extends View {
    private Paint mPaint;
    private RectF mArea;
    private int mLineThickness;
    /**
     * Stays 0 unless onAttachedToWindow sets it, so the bands are only shifted for the notch case.
     */
    private int indicatorSize;
    protected boolean mIsAttached = false;

    public PopAniDimView(Context context) {
        this(context, null);
    }

    public PopAniDimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniDimView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PopAniDimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDimView();
    }

    protected void setRect(RectF area) {
        mArea = area;
    }

    private void initDimView() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        // Paint's default color is black, so alpha 50 of 255 gives a light black veil.
        mPaint.setAlpha(50);
        Context context = getContext();
        mLineThickness = context.getResources().getDimensionPixelSize(R.dimen.popani_line_thickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edges are pushed out by the line thickness so the frame lines stay undimmed. Example:
        // top 100, thickness 4 and indicator 80 give a band top of 176.
        final float top = mArea.top - mLineThickness + indicatorSize;
        final float left = mArea.left - mLineThickness;
        final float right = mArea.right + mLineThickness;
        final float bottom = mArea.bottom + mLineThickness + indicatorSize;

        // Bands are drawn in this order: above at full width, then left and right from the top
        // edge down, then below between them.
        canvas.drawRect(0, 0, getWidth(), top, mPaint);
        canvas.drawRect(0, top, left, getHeight(), mPaint);
        canvas.drawRect(right, top, getWidth(), getHeight(), mPaint);
        canvas.drawRect(left, bottom, right, getHeight(), mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        mIsAttached = true;
        super.onAttachedToWindow();
        // The indicator offset is computed only once at attach time, and only in portrait on a
        // notched display whose id is not 1.
        if (DeviceInfoUtils.isNotchDisplay()
                && getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT
                && getDisplay().getDisplayId() != 1) {
            indicatorSize = DeviceInfoUtils.getIndicatorSize(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        super.onDetachedFromWindow();
    }
}
