/*
 * Bucket fill over a snapshot of the base layer. onNewBaseLayout copies the bitmap into
 * mScreenColors and allocates a blank mScreenWorkColors. onEndPoint reads the touched pixel and,
 * if it differs from the fill colour, starts fill() on a new thread, which spreads the colour
 * through similar pixels in both arrays and widens the region bounds. When that thread ends, it
 * sets mIsPostDrawingFinished and notifies the listener. The next onDraw then draws the work
 * array, where only filled pixels are non-zero, and drops both arrays so the next base layout is
 * snapshotted again.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.velvevo.smoothdrawer.format.DrawItem;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Fill tool
 */
public class FloodFill2Tool implements ITool {

	private Paint mPaint;
	private Point mPoint;
	private boolean mFilled;
	private int mColor;
	
	private int mScreenWidth;
	private int mScreenHeight;
	private int[] mScreenColors;
	private int[] mScreenWorkColors;
	
	/**
	 * Minimums start at Integer.MAX_VALUE and maximums at 0, so the first filled row and run
	 * replace them.
	 */
	private int mRegionMinX = Integer.MAX_VALUE;
	private int mRegionMaxX;
	private int mRegionMinY = Integer.MAX_VALUE;
	private int mRegionMaxY;
	
	private boolean mIsPostDrawingFinished;
	/**
	 * Together with mIsPostDrawingFinished, limits onDraw to one draw per fill.
	 */
	private boolean mIsNeedToDraw = true;
	
	private int mTargetColor;
	private int mTargetColorA;
	private int mTargetColorR;
	private int mTargetColorG;
	private int mTargetColorB;
	private int mReplacementColor;
	
	/**
	 * Limit on the squared alpha difference, which allows at most 5 either way.
	 */
	private static final int ALPHA_DIFFERENCE = 25;
	/**
	 * Exclusive limit on the sum of the squared differences of all four channels, used in
	 * isSimilarColor.
	 */
	private static final int COLOR_DIFFERENCE = 676;
	
	private PostDrawingListener mPostDrawingListener;

    private Queue<Point> mQueue;

	public FloodFill2Tool(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(255);
        this.mQueue = new LinkedList<>();
	}
	
	@Override
	public int getType() {
		return ToolTypes.TYPE_FLOOD_FILL;
	}

	@Override
	public void setColor(int color) {
		mPaint.setColor(color);
		this.mColor = color;
	}
	
	@Override
	public int getColor() {
		return mColor;
	}
	
	@Override
	public boolean onNewPoint(MotionEvent event, VelocityTracker tracker) {
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mScreenWorkColors == null) {
			return;
		}
		// Draws only after the fill thread has finished, and only once; releasing the arrays makes
		// onNewBaseLayout take a fresh snapshot.
		if (mIsPostDrawingFinished && mIsNeedToDraw) {
			canvas.drawBitmap(mScreenWorkColors, 0, mScreenWidth, 0, 0, mScreenWidth,
					mScreenHeight, true, mPaint);
			mIsNeedToDraw = false;
			mScreenColors = null;
			mScreenWorkColors = null;
		}
	}
	
	@Override
	public boolean onEndPoint(MotionEvent event, VelocityTracker tracker) {
		if (!mFilled && mScreenWorkColors != null) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			mPoint = new Point(x, y);
			// x is checked on its own because an out-of-range x can still give an in-range
			// row-major index; the next check rejects rows past the bottom.
			int index = y * mScreenWidth + x;
			if (index < 0 || x < 0 || x >= mScreenWidth) {
				notifyDrawingFinished();
				return false;
			}
			if (index >= mScreenColors.length) {
				notifyDrawingFinished();
				return false;
			}
			int checkingColor = mScreenColors[index];
			// Tapping a pixel that already has the fill colour fills nothing and reports finished
			// at once.
			mFilled = checkingColor != mColor;
			if (mFilled) {
				mTargetColor = checkingColor;
				mTargetColorA = (mTargetColor >> 24) & 0xff;
				mTargetColorR = (mTargetColor >> 16) & 0xff;
				mTargetColorG = (mTargetColor >> 8) & 0xff;
				mTargetColorB = mTargetColor & 0xff;
				// The fill colour is copied, so a setColor during the background fill does not
				// change it.
				mReplacementColor = mColor;
				// fill runs off the calling thread; returning true means completion is reported
				// later through the listener.
				new Thread() {
					@Override
					public void run() {
						fill();
						mIsPostDrawingFinished = true;
						notifyDrawingFinished();
					}
				}.start();
				return true;
			}
		}
		notifyDrawingFinished();
		return false;
	}
	
	private void notifyDrawingFinished() {
		if (mPostDrawingListener != null) {
			try {
				// Listener exceptions are swallowed so the fill thread and onEndPoint still
				// finish.
				mPostDrawingListener.onDrawingFinished();
			} catch (Exception e) {
			}
		}
	}
	
	private boolean isSimilarColor(int color) {
		int alpha = (color >> 24) & 0xff;
		// Fully transparent pixels never count as similar, so they are filled only when they equal
		// the target exactly.
		if (alpha == 0) {
			return false;
		}
		int da = alpha - mTargetColorA;
		da *= da;
		if (da > ALPHA_DIFFERENCE) {
			return false;
		}
		// Remaining budget after each squared difference: with an opaque target of (100,100,100),
		// a pixel of (115,115,115) leaves 676 - 675 = 1 and matches, while (116,116,116) goes
		// negative and does not.
		int and = COLOR_DIFFERENCE - da;
		int dr = (color >> 16) & 0xff;
		dr -= mTargetColorR;
		and -= dr * dr;
		int dg = (color >> 8) & 0xff;
		dg -= mTargetColorG;
		and -= dg * dg;
		int db = color & 0xff;
		db -= mTargetColorB;
		and -= db * db;
		if (and > 0) {
			return true;
		}
		return false;
	}

    /*
		* Построчная заливка:
		* 1. Взять точку из очереди.
		* 2. Закрасить цветом замены непрерывный отрезок строки влево и вправо от неё,
		*    пока цвет совпадает с целевым.
		* 3. Для строк выше и ниже поставить в очередь по одной точке на каждый подходящий отрезок.
		* 4. Повторять, пока очередь не опустеет.
		*/
	public void fill() {
		int x, y, last, row, col;
		int index, upIndex, downIndex, upperColor, lowerColor;
		boolean firstWest, firstEast, upQueued, downQueued;

        mQueue.add(mPoint);
        while (!mQueue.isEmpty()) {
            Point point;
            try {
                point = mQueue.poll();
            } catch (Exception e) {
                return;
            }
			x = point.x;
			y = point.y;
			index = y * mScreenWidth + x;
			// A point can be queued more than once before its run is painted; once its pixel holds
			// the replacement colour, it is skipped.
			if (mScreenWorkColors[index] == mReplacementColor) {
				continue;
			}
			firstWest = true;
			firstEast = true;
			upQueued = false;
			downQueued = false;
			row = mScreenWidth * y;
			if (y < mRegionMinY) {
				mRegionMinY = y;
			}
			// Bottom and right bounds are end-exclusive, so the max row is y + 1.
			if (y + 1 > mRegionMaxY) {
				mRegionMaxY = y + 1;
			}
			int color = mScreenColors[index];
			boolean check;
			while (color == mTargetColor || isSimilarColor(color)) {
				mScreenWorkColors[index] = mReplacementColor;
				mScreenColors[index] = mReplacementColor;
				// The y - 1 >= 0 test repeats only until it passes once; on the top row it fails
				// for every pixel, so the row above is never read.
				if (firstWest) {
					if (point.y - 1 >= 0) {
						firstWest = false;
						check = true;
					} else {
						check = false;
					}
				} else {
					check = true;
				}
				if (check) {
					upIndex = index - mScreenWidth;
					upperColor = mScreenColors[upIndex];
					if (upperColor == mTargetColor || isSimilarColor(upperColor)) {
						// upQueued allows one queued point per contiguous matching run above; a
						// non-matching pixel resets it so the next run gets its own point, and
						// downQueued does the same below.
						if (!upQueued) {
							mQueue.add(new Point(x, point.y - 1));
							upQueued = true;
						}
					}
					else {
						upQueued = false;
					}
				}
				if (firstEast) {
					if (point.y + 1 < mScreenHeight) {
						firstEast = false;
						check = true;
					} else {
						check = false;
					}
				} else {
					check = true;
				}
				if (check) {
					downIndex = index + mScreenWidth;
					lowerColor = mScreenColors[downIndex];
					if (lowerColor == mTargetColor || isSimilarColor(lowerColor)) {
						if (!downQueued) {
							mQueue.add(new Point(x, point.y + 1));
							downQueued = true;
						}
					}
					else {
						downQueued = false;
					}
				}
				// Stopping at column 0 keeps the scan from wrapping into the previous row.
				if (x == 0) {
					break;
				}
				x--;
				col = row + x;
				index = col;
				color = mScreenColors[index];
			}
			// After the loop x is the first non-matching pixel left of the run, or 0 if the run
			// reached the edge, so the left bound may include one unfilled column.
			if (x < mRegionMinX) {
				mRegionMinX = x;
			}
			// The right scan starts one past the seed, which the left scan has already painted.
			x = point.x + 1;
			if (x >= mScreenWidth) {
				if (x > mRegionMaxX) {
					mRegionMaxX = x;
				}
				continue;
			}
			col = row + x;
			index = col;
			firstWest = true;
			upQueued = false;
			downQueued = false;
			// Final index of this row, where the right scan must stop.
			last = row + mScreenWidth - 1;
			color = mScreenColors[index];
			while (color == mTargetColor || isSimilarColor(color)) {
				mScreenWorkColors[index] = mReplacementColor;
				mScreenColors[index] = mReplacementColor;
				if (firstWest) {
					if (point.y - 1 >= 0) {
						firstWest = false;
						check = true;
					} else {
						check = false;
					}
				} else {
					check = true;
				}
				if (check) {
					upIndex = index - mScreenWidth;
					upperColor = mScreenColors[upIndex];
					if (upperColor == mTargetColor || isSimilarColor(upperColor)) {
						if (!upQueued) {
							mQueue.add(new Point(x, point.y - 1));
							upQueued = true;
						}
					}
					else {
						upQueued = false;
					}
				}
				if (firstEast) {
					if (point.y + 1 < mScreenHeight) {
						firstEast = false;
						check = true;
					} else {
						check = false;
					}
				} else {
					check = true;
				}
				if (check) {
					downIndex = index + mScreenWidth;
					lowerColor = mScreenColors[downIndex];
					if (lowerColor == mTargetColor || isSimilarColor(lowerColor)) {
						if (!downQueued) {
							mQueue.add(new Point(x, point.y + 1));
							downQueued = true;
						}
					}
					else {
						downQueued = false;
					}
				}
				// x advances before the break, so on exit it is one past the last painted column
				// and serves directly as the exclusive right bound.
				x++;
				if (col == last) {
					break;
				}
				col++;
				index = col;
				color = mScreenColors[index];
			}
			if (x > mRegionMaxX) {
				mRegionMaxX = x;
			}
		}
	}
	
	@Override
	public boolean isImageChanged() {
		return mFilled;
	}

	@Override
	public boolean isPostDrawingFinished() {
		// With nothing being filled, there is no background work to wait for.
		if (!isImageChanged()) {
			return true;
		}
		return mIsPostDrawingFinished;
	}

	@Override
	public Rect getUpdatedRegion() {
		// A fill that painted nothing leaves the bounds at their start values, so no region is
		// reported.
		if (mFilled && mRegionMaxX > mRegionMinX && mRegionMaxY > mRegionMinY) {
			return new Rect(mRegionMinX, mRegionMinY, mRegionMaxX, mRegionMaxY);
		}
		return null;
	}
	
	@Override
	public boolean isLineWidthSupported() {
		return false;
	}
	
	@Override
	public boolean setLineWidth(int lineWidth) {
		return true;
	}
	
	@Override
	public int getLineWidth() {
		return 0;
	}
	
	@Override
	public boolean isPostDrawingTool() {
		return true;
	}

	@Override
	public void onNewWorkLayout(Bitmap bitmap) {
	}
	
	@Override
	public void setPostDrawingListener(PostDrawingListener l) {
		mPostDrawingListener = l;
	}

	@Override
	public void onRecreate() {
		mFilled = false;
		mIsPostDrawingFinished = false;
		mIsNeedToDraw = true;
		mRegionMinX = Integer.MAX_VALUE;
		mRegionMinY = Integer.MAX_VALUE;
		mRegionMaxX = 0;
		mRegionMaxY = 0;
		if (mScreenWorkColors != null) {
			// Zeroing makes the work array fully transparent again, so the next fill draws only
			// its own pixels.
			for (int i = 0; i < mScreenWorkColors.length; i++) {
				mScreenWorkColors[i] = 0;
			}
		}
	}

	@Override
	public void onNewBaseLayout(Bitmap bitmap) {
		// Snapshots only when no work array exists, that is on first use or after onDraw released
		// it; the dimensions come from this bitmap.
		if (mScreenWorkColors == null) {
			mScreenWidth = bitmap.getWidth();
			mScreenHeight = bitmap.getHeight();
			mScreenColors = new int[mScreenWidth * mScreenHeight];
			bitmap.getPixels(mScreenColors, 0, mScreenWidth, 0, 0, mScreenWidth, mScreenHeight);
			mScreenWorkColors = new int[mScreenColors.length];
		}
	}

	@Override
	public boolean setCustomPattern(Bitmap bitmap) {
		return false;
	}

	@Override
	public boolean setCustomPattern(String pattern) {
		return false;
	}
	
	@Override
	public Bitmap getCustomPattern() {
		return null;
	}

	@Override
	public boolean isAlphaSupported() {
		return false;
	}

	@Override
	public DrawItem createDrawItem() {
		return null;
	}

	@Override
	public void onDrawItem(DrawItem item, Canvas canvas) {
	}

	@Override
	public int getLineWidthPixels() {
		return 0;
	}

	@Override
	public void onRecreate(Bitmap bitmap) {
		onRecreate();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean setAlpha(int alpha) {
		return false;
	}

	@Override
	public int getAlpha() {
		return 0;
	}

	@Override
	public String getName() {
		return "FloodFill";
	}

	@Override
	public void setCustomPatternSpacing(int spacing) {
	}

	@Override
	public void setLoading(boolean isLoading) {
	}
}
