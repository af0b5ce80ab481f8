/*
 * Draws a calligraphic stroke as short diagonal segments, one per drawing point, whose half-length
 * R sets the nib width. calculateR gives R from pressure and mMaxLineWidth, and onDraw draws each
 * point from (x+R, y−R) to (x−R, y+R), so the nib keeps a fixed 45-degree slant.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

public class CalligraphicTool extends BaseTool {	
	private static final float MIN_LINE_WIDTH = 0.5f;
	private static final float MAX_LINE_WIDTH = 30;
	private static final float VELOCITY_FACTOR = 3;
	private static final float MIN_VELOCITY = 0f;
	private static final float MAX_VELOCITY = 10f;

	public CalligraphicTool(Context context) {
		super(context, TYPE_CALLIGRAPHIC_PEN, MIN_LINE_WIDTH, MAX_LINE_WIDTH*context.getResources().getInteger(R.integer.ball_pen_width), 1, VELOCITY_FACTOR);
		// SRC mode replaces destination pixels with the paint colour instead of blending.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mPaint.setStrokeWidth(3f);
		mSkipControlPoints = false;
		if (mDeviceWidth < DeviceConfig.QHD_WIDTH) {
			mPaint.setStrokeCap(Paint.Cap.ROUND);
		}
	}

	@Override
	protected float calculateR(float velocity, float pressure, float pressureStep, int maxWidthFactor) {
		// Velocity is ignored; tablets and wide screens map pressure to 0.4..1.0 of the maximum,
		// others to 0.8..1.0, e.g. pressure 0.5 gives 0.7 versus 0.9.
		float result;
		if (DeviceConfig.sIsTablet || mDeviceWidth >= DeviceConfig.QHD_WIDTH) {
			result = mMaxLineWidth*(0.4f + 0.6f*pressure);
		} else {
			result = mMaxLineWidth*(0.8f + 0.2f*pressure);
		}
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
		if (points == null) {
			LinePoint point = mBSplinePath.getDrawingPoint();
			if (point == null) {
				return;
			}
			// A lone point gets its own R: pressure 1 gives 0.35 of the maximum width, pressure 0
			// gives 0.7.
			point.R = mMaxLineWidth*(1-point.pressure*0.5f)*0.7f;
			canvas.drawLine(point.x + point.R, point.y - point.R, point.x - point.R, point.y + point.R, mPaint);
			return;
		}
		for (LinePoint point: points) {
			canvas.drawLine(point.x + point.R, point.y - point.R, point.x - point.R, point.y + point.R, mPaint);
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
