/*
 * Charcoal pen that prebuilds 30 square stamp bitmaps of random dots and cycles through them along
 * the spline's drawing points. makePen rebuilds the stamps whenever width, colour or alpha
 * changes, drawing the dots with mPaint's current colour and alpha; it is skipped while mLoad is
 * set. While drawing, each stamp's alpha falls as the averaged velocity rises and is scaled by
 * pressure, and pointer tilt enlarges the stamp. Stamp positions are jittered by randomNoise.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import java.util.LinkedList;

public class LgeCharcoalTool extends BaseTool {
	
	private static final String TAG = LgeCharcoalTool.class.getSimpleName();
	
	private static final float MIN_LINE_WIDTH = 1.0f;
	private static final float MAX_LINE_WIDTH = 5.0f;	
	private static final float VELOCITY_FACTOR = 7;
	private static final float NOISE_FACTORY = 1.0f;
	private static final int MIN_ALPHA = 10;
	private static final int MAX_ALPHA = 255;
	private static final float MIN_VELOCITY = 0.0f;
	private static final float MAX_VELOCITY = 8.0f;
	private static final int NUMBER_OF_PATTERN = 30; 
	private static final int MIN_POINT_SIZE = 1;
	private static final int MAX_POINT_SIZE = 3;

	protected Canvas[] mCanvas;
	protected Bitmap[] mBitmap;
	private int mPatternCnt = 0;
	/**
	 * Ring buffer of the last 10 velocities; it starts as zeros, so the average ramps up over the
	 * first ten points.
	 */
	private float[] mVelocityAvg = new float[10];
	private int mCurrentIndex;
	private int mBitmapWidth;
	private int mBitmapHeight;
	protected int mBitmapXCenter;
	protected int mBitmapYCenter;
	
	public LgeCharcoalTool(Context context) {
		super(context, TYPE_LGE_CHARCOAL_PEN, MIN_LINE_WIDTH, MAX_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, VELOCITY_FACTOR);
		
		makePen();
	}
	
	private float getAverageVelocity(float velocity) {
		// Inputs are capped at MAX_VELOCITY and raised to at least 1.0, the value of
		// MIN_LINE_WIDTH, before averaging.
		if (velocity > MAX_VELOCITY) {
			velocity = MAX_VELOCITY;
		} else if (velocity < MIN_LINE_WIDTH) {
			velocity = MIN_LINE_WIDTH;
		}
		
		mVelocityAvg[mCurrentIndex] = velocity;
		mCurrentIndex++;
		
		if (mCurrentIndex == mVelocityAvg.length) {
			mCurrentIndex = 0;
		}
		
		float result = 0.0f;
		
		for (float avg : mVelocityAvg) {
			result = result + avg;
		}
		
		// E.g. the first call with velocity 5 returns 5 / 10 = 0.5.
		return result / mVelocityAvg.length;
	}
	
	@Override
	public boolean setLineWidth(int lineWidth) {
		// The requested width is scaled by the device width relative to DeviceConfig.QHD_WIDTH
		// before the base class stores it.
		boolean ret = super.setLineWidth((int) ((mDeviceWidth / DeviceConfig.QHD_WIDTH) * lineWidth));
		
		if(ret) {
			makePen();
		}
				
		return ret;
	}
	
	public void setColor(int color) {
		super.setColor(color);
		makePen();
	}
	
	@Override
	public boolean setAlpha(int value) {
		if (value < ALPHA_MIN || value > ALPHA_MAX) {
			return false;
		}
		// Values under 50 are raised to 50; setColor then rebuilds the stamps so the dots take the
		// new alpha.
		value = value < 50 ? 50 : value;
		mBaseAlpha = value;
		mBaseAlphaNorm = ChannelBlend.normalize(mBaseAlpha);
		mPaint.setAlpha(mBaseAlpha);
		setColor(mPaint.getColor());
		return true;
	}
	
	protected void makePen() {
		if (mLoad)
			return;
		
		mBitmapWidth = Math.round(getLineWidth() * 0.9f);
		mBitmapHeight = Math.round(getLineWidth() * 0.9f);
		mBitmapXCenter = mBitmapWidth / 2;
		mBitmapYCenter = mBitmapHeight / 2;
		setUpdatedRegionOffset(mBitmapXCenter, mBitmapYCenter);
		
		// Previous stamps are recycled before new ones are created.
		if (mBitmap != null) {
			for (int i = 0; i < mBitmap.length; i++) {
				mBitmap[i].recycle();
			}
		} else {
			mBitmap = new Bitmap[NUMBER_OF_PATTERN];
		}
		
		if (mCanvas == null) {
			mCanvas = new Canvas[NUMBER_OF_PATTERN];	
		}
		
		RectF rect = new RectF(0, 0, 0, 0);
		double mLineIndex;
		double mCircle;
		for (int i = 0; i < NUMBER_OF_PATTERN; i++) {
			mBitmap[i] = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
			mCanvas[i] = new Canvas(mBitmap[i]);
			mCircle = mBitmapWidth * 0.5;
			
			mLineIndex = 0;
			
			// Each stamp gets mLineWidth * 0.7 dots, each 1 to 3 pixels on a side.
			while (mLineIndex < mLineWidth * 0.7) {
				// pick a random dot until it falls inside the circle
				while (true) {
					rect.left = mRandom.nextInt(mBitmapWidth);
					rect.top = mRandom.nextInt(mBitmapHeight);
					rect.right = rect.left + 1 + (mRandom.nextInt(MAX_POINT_SIZE));
					rect.bottom = rect.top + 1 + mRandom.nextInt(MAX_POINT_SIZE);
					// Only the dot's top-left corner is tested against the circle of radius width
					// / 2 around (mCircle, mCircle).
					double diff = Math.sqrt(Math.pow(mCircle - rect.left, 2) + Math.pow(mCircle - rect.top, 2));
					if(mCircle >= diff)
						break;
				}
				
				mCanvas[i].drawOval(rect, mPaint);
				mLineIndex++;
			}
		}
		
	}
	
	private Bitmap getBitmap(float tilt) {
		// The counter is incremented before the modulo, so the first stamp used is index 1.
		int idx = ++mPatternCnt % NUMBER_OF_PATTERN;
		Bitmap bitmap = mBitmap[idx];
		if(bitmap != null) {
			if (tilt != 0.0f) {
				// Tilt scales the stamp by 1 + 1.5 * tilt, e.g. 0.4 gives 1.6 times the size; the
				// scaled copy is a new bitmap, and the redraw offset grows to its width plus one.
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * (1.0 + (tilt * 1.5))),
						(int) (bitmap.getHeight() * (1.0 + (tilt * 1.5))), false);
				setUpdatedRegionOffset(bitmap.getWidth() + 1);
				
			} else {
				Log.d(TAG, "tilt = 0");
			}
		}

		return bitmap;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
		LinePoint pointForDrawing;
		
		if (points != null) {
			for (LinePoint point : points) {
				// The alpha stays set on mPaint, so a following single-point draw uses the last
				// stroke point's alpha.
				mPaint.setAlpha(getNormalizedAlpha(getAverageVelocity(point.velocity),mBaseAlpha, point.pressure));
				Bitmap stamp = getBitmap(point.tilt);
				canvas.drawBitmap(stamp, point.x - stamp.getWidth() / 2 + randomNoise((int)point.x, NOISE_FACTORY), point.y - stamp.getHeight() / 2 + randomNoise((int)point.y, NOISE_FACTORY), mPaint);
			}						
		}
		else {
			pointForDrawing = mBSplinePath.getDrawingPoint();
			if (pointForDrawing != null) {
				Bitmap stamp = getBitmap(pointForDrawing.tilt);
				canvas.drawBitmap(stamp, pointForDrawing.x - stamp.getWidth() / 2, pointForDrawing.y - stamp.getHeight() / 2, mPaint);
			}
		}
	}
	
	private int getNormalizedAlpha(float velocity, int limitAlpha, float pressure) {
		float diff = MAX_VELOCITY - MIN_VELOCITY;
		// Alpha falls linearly from limitAlpha at velocity 0 toward 0 at velocity 8, e.g. limit
		// 200 at velocity 2 gives 150.
		float velocitynormalized = (velocity - MIN_VELOCITY) / diff;		
		int alpha = (int)(limitAlpha * (1.0f - velocitynormalized));
		
		if (pressure != 0.0f) {
			// Nonzero pressure scales by 2.1 * pressure, e.g. 150 at pressure 0.5 gives 157; the
			// result is then clamped to 10..255.
			alpha = (int) (alpha * pressure * 2.1);
		}
		
		if (alpha < MIN_ALPHA) {
			alpha = MIN_ALPHA;
		}
		else if (alpha > MAX_ALPHA) {
			alpha = MAX_ALPHA;
		}
		
		return alpha;
	}
	
	@Override
	protected int getSpace() {
		return 2;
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
