/*
 * Draws a highlighter stroke: each frame it stamps filled circles of radius mMaxLineWidth along
 * the spline's drawing points, then draws rotated cap shapes built from a rectangle plus a
 * recoloured pattern bitmap at both stroke ends. The pattern comes from a drawable, is scaled to
 * twice mPatternR in height and is tinted by applyColorToMask whenever the colour or width
 * changes. To move the end cap as the stroke grows, onDraw saves a square of work-bitmap pixels
 * around the current end point into mRegionBitmap and paints it back at the start of the next
 * frame. onRecreate clears the two tracked end points so the next stroke starts fresh.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

public class HighlightTool extends BaseTool {

	private static final float MIN_LINE_WIDTH = 4;
	private static final float MAX_LINE_WIDTH = 22;
	private static final float VELOCITY_FACTOR = 7;
	
	protected Bitmap mBitmap;
	protected int mBitmapWidth;
	protected int mBitmapHeight;
	protected float mBitmapXCenter;
	protected float mBitmapYCenter;
	protected float mBitmapOffset;
	protected int[] mBitmapPixels;
	protected Canvas mBitmapCanvas;
	private Paint mBitmapPaint = new Paint();
	private Paint mRegionPaint;
	private Bitmap mRegionBitmap;
	private int[] mRegionPixels;
	private int mRegionHalfSize;
	private int mRegionSize;
	private Bitmap mWorkBitmap;
	private LinePoint mFirstPoint;
	private LinePoint mLastPoint;
	protected Resources mResources;
	private Paint mClearPaint;
	private int mPatternR;
	
	public HighlightTool(Context context) {
		super(context, TYPE_HIGHLIGHT, MIN_LINE_WIDTH, MAX_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, VELOCITY_FACTOR);
		mResources = context.getResources();

		// SRC mode makes circles and cap rectangles replace pixels instead of blending, so
		// overlapping stamps within one stroke do not build up darker alpha.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// Must run before initBitmap, which reads mPatternR set here.
		calculateSize();
		setAlpha(mBaseAlpha / 2);

		mRegionPaint = new Paint();
		mRegionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mClearPaint = new Paint();
		mClearPaint.setColor(Color.TRANSPARENT);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		initBitmap();
	}
	
	public void onRecreate() {
		super.onRecreate();
		mFirstPoint = null;
		mLastPoint = null;
	}

	protected void initBitmap() {
		Bitmap tmp = BitmapFactory.decodeResource(mResources, R.drawable.highlight2);
		// The pattern is scaled to height 2 * mPatternR, with the width following the drawable's
		// aspect ratio.
		int size = mPatternR * 2;
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(tmp, (int)((float)(tmp.getWidth() * size) / tmp.getHeight()), size, true);
		
		mBitmapWidth = scaledBitmap.getWidth();
		mBitmapHeight = scaledBitmap.getHeight();
		mBitmapXCenter = mBitmapWidth / 2;
		mBitmapYCenter = mBitmapHeight / 2;
		mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		mBitmapCanvas = new Canvas(mBitmap);
		// Full alpha while copying, so the SRC paint copies the scaled drawable into mBitmap
		// unchanged; the base alpha is restored right after.
		mPaint.setAlpha(255);
		mBitmapCanvas.drawBitmap(scaledBitmap, 0, 0, mPaint);
		
		mBitmapPixels = new int[mBitmapWidth * mBitmapHeight];
		mBitmap.getPixels(mBitmapPixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
		mPaint.setAlpha(mBaseAlpha);
		
		// Shift used to place the end-cap pattern behind the point, e.g. mPatternR 22 gives 22 - 2
		// + 3 = 23.
		mBitmapOffset = mPatternR - 2 + mPatternR * 15 / 100;
	}
	
	/**
	 * Recolours the pattern: every pixel except those equal to 0xFFFFFF keeps its own alpha and
	 * takes the RGB of color. With getPixels false it reuses the cached mBitmapPixels instead of
	 * reading them from bitmap first.
	 */
	protected void applyColorToMask(int color, Bitmap bitmap, boolean getPixels) {
		if (mBitmapPixels == null)
			return;
		
		if (getPixels) {
			bitmap.getPixels(mBitmapPixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
		}
		for (int i = 0; i < mBitmapPixels.length; i++) {
			if (mBitmapPixels[i] != 0xFFFFFF) {
				mBitmapPixels[i] = (mBitmapPixels[i] & 0xFF000000) | (color & 0xFFFFFF);
			}
		}
		
		bitmap.setPixels(mBitmapPixels, 0, mBitmapWidth, 0, 0, mBitmapWidth, mBitmapHeight);
	}
	
	@Override
	public void setColor(int color) {
		super.setColor(color);
		int alpha = getAlpha();
		// The pattern paint is slightly more opaque than the stroke, e.g. alpha 100 gives 103;
		// from 253 upward it is capped at ALPHA_MAX.
		if (alpha < (ALPHA_MAX - 2)) {
			mBitmapPaint.setAlpha(alpha + 3);
		}
		else {
			mBitmapPaint.setAlpha(ALPHA_MAX);
		}
		applyColorToMask(color, mBitmap, false);
	}
	
	public void onNewWorkLayout(Bitmap bitmap) {
		super.onNewWorkLayout(bitmap);
		mWorkBitmap = bitmap;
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
	
	
	@Override
	public boolean setLineWidth(int lineWidth) {
		// Order matters: initBitmap reloads the uncoloured drawable, so the colour has to be
		// applied again afterwards.
		super.setLineWidth(lineWidth);
		calculateSize();
		initBitmap();
		applyColorToMask(getColor(), mBitmap, false);
		return true;
	}
	
	private void calculateSize() {
		// Half size is the diagonal of a square of side mMaxLineWidth, e.g. 22 gives
		// round(sqrt(968)) = 31, so the saved region is 62 by 62 pixels.
		mRegionHalfSize = (int)Math.round(Math.sqrt((mMaxLineWidth * mMaxLineWidth) + (mMaxLineWidth * mMaxLineWidth)));
		mRegionSize = mRegionHalfSize * 2;
		mRegionPixels = new int[mRegionSize * mRegionSize];
		mRegionBitmap = Bitmap.createBitmap(mRegionSize, mRegionSize, Bitmap.Config.ARGB_8888);
		mLineWidthPixels = mRegionSize;
		mPatternR = (int)mMaxLineWidth;
		// With the same numbers the offset is 31 + 2 + 6 = 39.
		setUpdatedRegionOffset(mRegionHalfSize + 2 + mPatternR * 30 / 100);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mWorkBitmap == null || mWorkBitmap.isRecycled()) {
			return;
		}
		
		LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
		LinePoint pointForDrawing;
		
		if (points != null && points.size() > 0) {
			// Paints back the pixels saved around the previous end point, covering the end cap
			// drawn in the last frame; only the first frame after onRecreate has no previous point
			// and records the stroke start instead.
			if (mLastPoint != null) {
				canvas.drawBitmap(mRegionBitmap, (int)mLastPoint.x - mRegionHalfSize, (int)mLastPoint.y - mRegionHalfSize, mRegionPaint);
			}
			else {
				mFirstPoint = points.getFirst();
			}
			
			int lastIndex = points.size() - 1;
			// Every point but the last gets a circle; the last one gets the end cap below.
			for(int i = 0; i < lastIndex; i++) {
				pointForDrawing = points.get(i);
				canvas.drawCircle(pointForDrawing.x, pointForDrawing.y, mMaxLineWidth, mPaint);
			}
			mLastPoint = points.getLast();
			// The start cap is drawn once, since mFirstPoint is cleared right after.
			if (mFirstPoint != null && mLastPoint != null) {
				canvas.save();
				canvas.rotate(mFirstPoint.angle, mFirstPoint.x, mFirstPoint.y);
				// For mPatternR 22 the rectangle spans 29 pixels behind the point, and the pattern
				// is placed a further 3 pixels back.
				canvas.drawRect(mFirstPoint.x - (mPatternR * 4 / 3), mFirstPoint.y - mPatternR, mFirstPoint.x, mFirstPoint.y + mPatternR, mPaint);
				canvas.drawBitmap(mBitmap, mFirstPoint.x - (mPatternR * 4 / 3) - (mPatternR * 15 / 100), mFirstPoint.y - mBitmapYCenter, mBitmapPaint);
				canvas.restore();
				mFirstPoint = null;
			}
			
			pointForDrawing = points.getLast();
			
			if (pointForDrawing == null) {
				return;
			}
			
			int left = (int)pointForDrawing.x - mRegionHalfSize;
			int top = (int)pointForDrawing.y - mRegionHalfSize;
			
			// x and y record clipping: a negative value is how far the region sticks out past the
			// left or top edge, a positive value is the visible width or height left before the
			// right or bottom edge.
			int x = 0;
			if (left < 0) {
				x = left;
			}
			else {
				if (left + mRegionSize > mScreenWidth) {
					x = mScreenWidth - left;
				}
			}
			
			int y = 0;
			if (top < 0) {
				y = top;
			}
			else {
				if (top + mRegionSize > mScreenHeight) {
					y = mScreenHeight - top;
				}
			}
			
			if (x != 0 || y != 0) {
				int rectW = mRegionSize;
				int rectX = left;
				int bitmapX = 0;
				// E.g. left = -10 with a 62 pixel region copies 52 columns from screen x 0 into
				// bitmap column 10.
				if (x < 0) {
					rectW = mRegionSize + x;
					rectX = 0;
					bitmapX = -x;
				}
				else {
					// E.g. screen width 1080 and left 1050 give x = 30, so 30 columns are copied
					// from x 1050.
					if (x > 0) {
						rectW = x;
					}
				}
				if (rectW < 0) {
					rectW = 0;
				}
				else if (rectW > mWorkBitmap.getWidth()) {
					rectW = mWorkBitmap.getWidth();
				}
				
				int rectH = mRegionSize;
				int rectY = top;
				int bitmapY = 0;
				if (y < 0) {
					rectH = mRegionSize + y;
					rectY = 0;
					bitmapY = -y;
				}
				else {
					if (y > 0) {
						rectH = y;
					}
				}
				if (rectH < 0) {
					rectH = 0;
				}
				else if (rectH > mWorkBitmap.getHeight()) {
					rectH = mWorkBitmap.getHeight();
				}
				
				// The stride equals rectW, so the copied rows are packed into the start of
				// mRegionPixels.
				mWorkBitmap.getPixels(mRegionPixels, 0, rectW, rectX, rectY, rectW, rectH);
				mRegionBitmap.setPixels(mRegionPixels, 0, rectW, bitmapX, bitmapY, rectW, rectH);
			}
			else {
				int right = left + mRegionSize;
				int bottom = top + mRegionSize;
				
				// A region outside the work bitmap is not saved and no end cap is drawn this
				// frame.
				if (right < 0 || right > mWorkBitmap.getWidth() || bottom <= 0 || bottom > mWorkBitmap.getHeight())
					return;
				
				mWorkBitmap.getPixels(mRegionPixels, 0, mRegionSize, left, top, mRegionSize, mRegionSize);
				mRegionBitmap.setPixels(mRegionPixels, 0, mRegionSize, 0, 0, mRegionSize, mRegionSize);
			}
			
			canvas.save();
			// The end cap faces the opposite way from the start cap, hence the extra 180 degrees.
			canvas.rotate(pointForDrawing.angle + 180, pointForDrawing.x, pointForDrawing.y);
			canvas.drawRect(pointForDrawing.x - mPatternR + 2, pointForDrawing.y - mPatternR, pointForDrawing.x, pointForDrawing.y + mPatternR, mPaint);
			canvas.drawBitmap(mBitmap, pointForDrawing.x - mBitmapOffset, pointForDrawing.y - mBitmapYCenter, mBitmapPaint);
			canvas.restore();
		}
		else {
			// A single tap: a circle with both caps at one random angle in [0, 180), facing in
			// opposite directions.
			pointForDrawing = mBSplinePath.getDrawingPoint();
			if (pointForDrawing != null) {
				int angle = mRandom.nextInt(180);
				canvas.drawCircle(pointForDrawing.x, pointForDrawing.y, mMaxLineWidth, mPaint);
				canvas.save();
				canvas.rotate(angle, pointForDrawing.x, pointForDrawing.y);
				canvas.drawRect(pointForDrawing.x - (mPatternR * 4 / 3), pointForDrawing.y - mPatternR, pointForDrawing.x, pointForDrawing.y + mPatternR, mPaint);
				canvas.drawBitmap(mBitmap, pointForDrawing.x - (mPatternR * 4 / 3) - (mPatternR * 15 / 100), pointForDrawing.y - mBitmapYCenter, mBitmapPaint);
				canvas.restore();
				
				canvas.save();
				canvas.rotate(angle + 180, pointForDrawing.x, pointForDrawing.y);
				canvas.drawRect(pointForDrawing.x - mPatternR + 2, pointForDrawing.y - mPatternR, pointForDrawing.x, pointForDrawing.y + mPatternR, mPaint);
				canvas.drawBitmap(mBitmap, pointForDrawing.x - mBitmapOffset, pointForDrawing.y - mBitmapYCenter, mBitmapPaint);
				canvas.restore();
			}
		}
	}
	
}
