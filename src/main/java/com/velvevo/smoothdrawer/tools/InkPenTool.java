/*
 * Ink pen whose stroke radius shrinks as pointer velocity rises and is scaled by the chosen line
 * width. setLineWidth sets the width factor and the minimum and maximum radius that calculateR
 * uses to clamp its result.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class InkPenTool extends BaseTool {

	private static final float MIN_LINE_WIDTH = 1.4f;
	private static final float MAX_LINE_WIDTH = 8;	
	private static final float VELOCITY_FACTOR = 7;
	
	private float mLineWidthFactor;
	
	public InkPenTool(Context context) {
		super(context, TYPE_INK_PEN, MIN_LINE_WIDTH, MAX_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, VELOCITY_FACTOR);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mSkipControlPoints = false;
	}

	@Override
	protected float calculateR(float velocity, float tangent, float pressure, int numberOfPoints) {
		// r = (8 - 7 * v^s / 10^(s-1)) * factor with s = mScreenFactor; for s = 1 and v = 0.5 this
		// is 4.5 * factor, before clamping.
		float r = (MAX_LINE_WIDTH - (float)(VELOCITY_FACTOR * (Math.pow(velocity, mScreenFactor) / Math.pow(10, mScreenFactor - 1.0f)))) * (float)(mLineWidthFactor);

		if (r < mMinLineWidth) {
			r = mMinLineWidth;
		}
		else if (r > mMaxLineWidth) {
			r = mMaxLineWidth;
		}
		
		return r;
	}
	
	@Override
	public boolean setLineWidth(int lineWidth) {
		if (lineWidth >= LINE_WIDTH_RANGE_MIN && lineWidth <= LINE_WIDTH_RANGE_MAX) {
			// mMaxLineWidth and mLineWidthPixels are computed from the current minimum here;
			// mMaxLineWidth is then set again below and mLineWidthPixels keeps this first value.
			mLineWidth = lineWidth;
			mMaxLineWidth = mMinLineWidth + (mDeltaLineWidth * LINE_WIDTH_RANGE_MAX);
			mLineWidthPixels = (int)(mMaxLineWidth * 2);
			// E.g. width 45 gives a factor of about 5.18; with mScreenFactor 1 the minimum radius
			// becomes about 2.59 and the maximum about 20.7, giving a region offset of 21.
			mLineWidthFactor = lineWidth * 0.11516854f;
			mMinLineWidth = (mLineWidthFactor * mScreenFactor) / 2.0f;
			mMaxLineWidth = mMinLineWidth * 8;
			setUpdatedRegionOffset((int)(mMaxLineWidth + 1));
			return true;
		}
		return false;
	}
	
	@Override
	protected int getSpace() {
		return 1;
	}
	
	@Override
	public boolean isLineWidthSupported() {
		return true;
	}
	
	@Override
	public boolean isAlphaSupported() {
		return true;
	}
}
