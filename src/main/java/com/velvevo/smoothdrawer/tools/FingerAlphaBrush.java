/*
 * Smudges paint along a stroke. At each drawing point the brush picks up the screen colours under
 * its footprint into mBrushBitmapPixels. At the next point it draws that buffer at the new
 * position and averages it, channel by channel, with the screen wherever the brush mask is set,
 * writing the result back into mScreenColors. The first point after onRecreate only copies
 * colours, since nothing is carried yet. Footprints that cross a screen edge are clipped in
 * onDraw, and the clip offsets tell createNextBrush how to walk the mask.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

/**
 * Brush tool (finger brush)
 */
public class FingerAlphaBrush extends BaseBlendingTool {
	
	private int[] mBrushBitmapPixels;
	
	private boolean mIsInitBaseImage;
	
	private int mLastWidth;
	private int mLastHeight;

    private int[][] mColorMixMap;
	
	public FingerAlphaBrush(Context context) {
		super(context, ToolTypes.TYPE_FINGER_BRUSH, LINE_WIDTH_RANGE_MAX, 0);
        initMixColorMap();
		mBrushBitmapPixels = new int[mBitmapPixels.length];
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		for (int i = 0; i < mBitmapPixels.length; i++) {
			// Mask pixels with alpha below 22 are cleared to exactly transparent, because
			// createNextBrush treats only Color.TRANSPARENT as outside the brush.
			if ((mBitmapPixels[i] & 0xff000000) >>> 24 < 22) {
				mBitmapPixels[i] = Color.TRANSPARENT;
			}
		}
	}

    private void initMixColorMap() {
        if (this.mColorMixMap != null) {
            return;
        }
        // Rounded 50/50 averages, e.g. [10][21] = round(15.5) = 16, built once per instance thanks
        // to the null check above.
        this.mColorMixMap = new int[256][256];
        for (int i = 0; i < 256; i += 1) {
            final int[] mapRow = this.mColorMixMap[i];

            for (int n = 0; n < 256; n += 1) {
                mapRow[n] = ChannelBlend.mix2(0.5f, i, n);
            }
        }
    }

    @Override
    public void onRecreate() {
        super.onRecreate();
		// Makes the next stroke start with a fresh pickup through createFirstBrush.
		mIsInitBaseImage = false;
	}

    @Override
	protected int getBitmapResId() {
		return R.drawable.finger_brush;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		boolean isEndPoint = mBSplinePath.isEndPoint();
		// The end point, when not replaying an item, finishes the stroke without drawing;
		// mLastWidth is zeroed so no stale buffer width carries over.
		if (isEndPoint && !mBSplinePath.isDrawingFromItem()) {
			mergeColors();
			mBSplinePath.removeUndrawableControlPoints();
			mLastWidth = 0;
			return;
		}
		LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
		if (points != null) {
			int x, y;
			for (LinePoint p: points) {
				x = (int)getX(p.x);
				y = (int)getY(p.y);
				int srcX = 0;
				int srcY = 0;
				int width = mBitmapWidth;
				int height = mBitmapHeight;
				// Left clip: x -5 with a 40-pixel brush gives width 35 and skips the first 5 mask
				// columns.
				if (x < 0) {
					width = mBitmapWidth + x;
					srcX = -x;
					x = 0;
				} else if (x + mBitmapWidth > mScreenWidth) {
					// Right clip: screen width 100, x 80 and brush width 40 give width 20 and srcX
					// -20, a negative value that createNextBrush reads as a clip on the right.
					width = mScreenWidth - x;
					srcX = width - mBitmapWidth;
				}
				if (y < 0) {
					height = mBitmapHeight + y;
					srcY = -y;
					y = 0;
				} else if (y + mBitmapHeight > mScreenHeight) {
					// A bottom clip only shortens the height; mask rows still start at srcY.
					height = mScreenHeight - y;
				}
				if (!mIsInitBaseImage) {
					createFirstBrush(x, y, width, height, srcX, srcY);
					mIsInitBaseImage = true;
				} else {
					// The buffer is packed with the previous footprint's width as its row stride,
					// so it is drawn with mLastWidth and mLastHeight before createNextBrush
					// overwrites it for this point.
					canvas.drawBitmap(mBrushBitmapPixels, 0, mLastWidth, x, y, mLastWidth,
							mLastHeight, true, mPaint);
					createNextBrush(x, y, width, height, srcX, srcY);
				}
				mLastWidth = width;
				mLastHeight = height;
			}
		}
		if (isEndPoint) {
			mergeColors();
		}
	}
	
	private void createFirstBrush(int x, int y, int width, int height, int srcX, int srcY) {
		// Copies the width-by-height screen block row by row into the front of the buffer with no
		// gaps, then clears the tail so leftovers from a larger footprint are never drawn.
		int screenIndex = y * mScreenWidth + x;
		int brushIndex = 0;
		int screenIndexTemp;
		
		for (int i = 0; i < height; i++) {
			screenIndexTemp = screenIndex;
			for (int j = 0; j < width; j++) {
				mBrushBitmapPixels[brushIndex] = mScreenColors[screenIndexTemp];
				brushIndex++;
				screenIndexTemp++;
			}
			screenIndex += mScreenWidth;
		}
		
		while (brushIndex < mBrushBitmapPixels.length) {
			mBrushBitmapPixels[brushIndex] = Color.TRANSPARENT;
			brushIndex++;
		}
	}
	
	protected void createNextBrush(int x, int y, int width, int height, int srcX, int srcY) {
		int screenIndex = y * mScreenWidth + x;
		int brushIndex = 0;
		int bitmapIndex;
		int screenIndexTemp;
		
		// A negative srcX means a right clip, so mask columns start at 0 and the flipped value is
		// the count skipped at each row end. Otherwise the first srcX columns are skipped, and
		// adding the same count after each row lands on the next row's visible part.
		if (srcX < 0) {
			bitmapIndex = srcY * mBitmapWidth;
			srcX = -srcX;
		} else {
			bitmapIndex = srcY * mBitmapWidth + srcX;
		}
		
		for (int i = 0; i < height; i++) {
			screenIndexTemp = screenIndex;
			for (int j = 0; j < width; j++) {
				if (mBitmapPixels[bitmapIndex] != Color.TRANSPARENT) {
					// Where the mask is set and the buffer carries a colour, the two are averaged
					// and stored both in the buffer, to carry on, and on the screen; elsewhere the
					// buffer just picks up the screen colour.
					if (mBrushBitmapPixels[brushIndex] != Color.TRANSPARENT) {
						// fully transparent white
						int white = 255 << 16 | 255 << 8 | 255;
						int top = mBrushBitmapPixels[brushIndex];
						int bottom = mScreenColors[screenIndexTemp];
						if (mScreenColors[screenIndexTemp] == Color.TRANSPARENT) {
							bottom = white;
						}
						int newColor = mixColors(top, bottom);
						mBrushBitmapPixels[brushIndex] = newColor;
						mScreenColors[screenIndexTemp] = newColor;
					} else {
						mBrushBitmapPixels[brushIndex] = mScreenColors[screenIndexTemp];
					}
				} else {
					mBrushBitmapPixels[brushIndex] = mScreenColors[screenIndexTemp];
				}
				brushIndex++;
				bitmapIndex++;
				screenIndexTemp++;
			}
			bitmapIndex += srcX;
			screenIndex += mScreenWidth;
		}
		
		while (brushIndex < mBrushBitmapPixels.length) {
			mBrushBitmapPixels[brushIndex] = Color.TRANSPARENT;
			brushIndex++;
		}
	}

    // Averages each channel of the two colors through the precomputed mix table
    private int mixColors(final int colorA, final int colorB) {
        final int rB8 = colorA >> 24 & 0xFF;
        final int gB8 = colorA >> 16 & 0xFF;
        final int bB8 = colorA >> 8 & 0xFF;
        final int aB8 = colorA & 0xFF;

        final int rT8 = colorB >> 24 & 0xFF;
        final int gT8 = colorB >> 16 & 0xFF;
        final int bT8 = colorB >> 8 & 0xFF;
        final int aT8 = colorB & 0xFF;

        // Each byte position of the two colours is paired and looked up, and the results go back
        // into the same byte positions: mixing 0xFF000000 with 0x00FFFFFF gives 0x80808080.
        return Color.argb(
                this.mColorMixMap[rB8][rT8],
                this.mColorMixMap[gB8][gT8],
                this.mColorMixMap[bB8][bT8],
                this.mColorMixMap[aB8][aT8]
        );
    }
	
	@Override
	public boolean isImageChanged() {
		// True once any point of a stroke has been processed since the last onRecreate.
		return mIsInitBaseImage;
	}

	@Override
	protected int getSpace() {
		return 2;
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
