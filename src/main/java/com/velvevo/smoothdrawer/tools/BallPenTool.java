/*
 * Computes a ball pen's stroke radius for each point and stamps a filled circle of that radius at
 * each point the base path yields. Stylus input scales the maximum width by pressure and touch
 * size, while other input shrinks it as velocity rises. The SRC transfer mode makes each circle
 * replace the pixels under it instead of blending with them.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

/**
 * Ball pen tool.<br>
 * It chooses line width by touching tilt angle and pressure.
 * 
 */
public class BallPenTool extends BaseTool {

    private static final String TAG = BallPenTool.class.getSimpleName();

    private static final float VELOCITY_FACTOR = 3;

    /** Minimum velocity which increases line width */
    private static final float MIN_VELOCITY = 0.0f;

    /** Maximum velocity which decreases line width */
    private float mMaxVelocity = 10.0f;

    private static final float MIN_LINE_WIDTH = 2.0f;

    private static final float MAX_LINE_WIDTH = 30.0f;

    public BallPenTool(Context context) {
        super(context, BaseTool.TYPE_BALL_PEN, MIN_LINE_WIDTH, MAX_LINE_WIDTH
                * context.getResources().getInteger(R.integer.ball_pen_width),
                1, VELOCITY_FACTOR);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSkipControlPoints = false;
        if (mDeviceWidth < DeviceConfig.QHD_WIDTH) {
            mMaxVelocity = 10.0f;
        }
        if (DeviceConfig.sIsTablet) {
            mMaxVelocity = 9.0f;
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The path returns either a list of interpolated points or, when that is null, at most a
        // single point, so both cases are drawn.
        LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
        if (points != null) {
            for (LinePoint point : points) {
                canvas.drawCircle(point.x, point.y, point.R, mPaint);
            }
        } else {
            LinePoint point = mBSplinePath.getDrawingPoint();
            if (point != null) {
                canvas.drawCircle(point.x, point.y, point.R, mPaint);
            }
        }
    }

    @Override
    protected float calculateR(final float velocity, final float pressure, final float touchSize,
            final int deviceType) {
        // Velocity is capped at mMaxVelocity, so for non-stylus input the last factor falls to 0
        // at that speed; with max width 30, pressure 1 and velocity 5 the width is 30 × 1.0 × 0.5
        // = 15.
        float vel = (velocity > mMaxVelocity) ? mMaxVelocity : velocity;
        float lineWidth = mMaxLineWidth;
        if (deviceType == MotionEvent.TOOL_TYPE_STYLUS) {
            // The pressure is 0 if it's not touched.
            if (pressure != 0.0f) {
                // A pressure of 0.5 leaves the width unchanged and higher pressure widens it;
                // velocity is not used on this branch.
                lineWidth *=  pressure * 2;
            }
            // The touchSize is 0 if it's not touched.
            if (touchSize != 0.0f) {
                lineWidth *= touchSize * 4;
            } else {
                Log.d(TAG, "tilt = 0");
            }
        } else {
            lineWidth = mMaxLineWidth * (0.7f + 0.3f * pressure) * (1 - (vel - MIN_VELOCITY) / mMaxVelocity);
        }
        return lineWidth;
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
