/*
 * Renders a textured brush stroke by keeping per-pixel state for the whole screen instead of
 * painting straight onto the canvas. For each drawing point, onDraw stamps an alpha-only brush
 * into mScreenVisibility, then stamps a texture mask whose saturation values push each pixel's
 * index in mScreenBackground forward through COLORS_TABLE. The indexed colour is multiplied with
 * the pixel's base colour from mScreenColors, cached in mScreenMixedColors, and drawn with the
 * visibility alpha. setColor builds COLORS_TABLE and onNewBaseLayout sizes the screen arrays, so
 * both are needed before drawing. The onRecreate variants clear the per-stroke state, and mIsReady
 * makes onDraw skip while they or onNewBaseLayout run.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

public class BrushPenTool extends BaseTool {
	private static final float MIN_LINE_WIDTH = 0f;
	private static final float MAX_LINE_WIDTH = 9f;
	private static final float VELOCITY_FACTOR = 3;
	private static final float VELOCITY_BORDER_MIN = 3.52f;
	private static final float VELOCITY_BORDER_MAX = 7f;
	/**
	 * Table steps below this index get one COLORS_TABLE slot each; from here on the slot count
	 * grows by one every 50 steps.
	 */
	private int COLORS_MIN_INCREASE_BORDER = 50;
	private static final float POINT_OFFSET_VISIBILITY = 4.8f;
	private static final float POINT_OFFSET_MASK = 7.8f;
	private static final int ALPHA_MIN = 5;
	private static final int ALPHA_DELTA = 210;
	private static final int ALPHA_MAX = ALPHA_MIN + ALPHA_DELTA;
	/**
	 * Colour per accumulated saturation index, each alpha step repeated COLORS_SIZES times, so
	 * higher steps need more accumulation to pass through.
	 */
	private int[] COLORS_TABLE;
	/**
	 * Number of COLORS_TABLE slots per alpha step, ALPHA_DELTA entries long.
	 */
	private int[] COLORS_SIZES;
	private int COLORS_LAST_INDEX;
	private int mToolSpace;
	private int mVisibilityWidth;
	private int mVisibilityHeight;
	private int mVisibilityCenterX;
	private int mVisibilityCenterY;
	/**
	 * Brush pixels reduced to their alpha byte in the top 8 bits with RGB cleared, so each value
	 * can be ORed over an RGB colour whose alpha is 0.
	 */
	private int[] mVisibilityPixels;
	
	// from mask bitmap
	private int mMaskWidth;
	private int mMaskHeight;
	private int mMaskCenterX;
	private int mMaskCenterY;
	/**
	 * Scaled copy of mMaskSaturationOriginal, rewritten by updateMaskBitmap whenever the
	 * coefficient is not 1.
	 */
	private int[] mMaskSaturationWork;
	
	// from screen region
	private int[] mScreenVisibility;	// dimension based on canvas size
	private int[] mScreenColors;		// dimension based on canvas size
	private int[] mScreenMixedColors;	// dimension based on canvas size
	private int[] mScreenBackground;	// dimension based on canvas size
	/**
	 * Refers to either the original or the scaled mask; null until the first updateMaskBitmap,
	 * which makes that first call build it.
	 */
	private int[] mLastSaturationMask;
	
	private int[] mMaskClipedPixels;	// fixed mask dimension
	
	// data for create a mask from original bitmap
	private int[] mMaskSaturationOriginal;
	
	/**
	 * Switches between drawMask (0) and drawMask2 (1) from one drawing point to the next.
	 */
	private int mDrawBackground;
	/**
	 * Count of running updates of the shared screen arrays; onDraw draws nothing while it is
	 * nonzero.
	 */
	private int mIsReady;
	private int mBaseColor;
	/**
	 * Precomputed ChannelBlend.multiply for every pair of channel bytes, so mixColors does three
	 * lookups per pixel instead of three calls.
	 */
	private int[][] mColorMultiplyMap;
	/**
	 * Holds the last mask coefficient, not a velocity; resetting it to 0 forces a rebuild on the
	 * next updateMaskBitmap, because every coefficient produced there is at least 0.1.
	 */
	private float mLastVelocity;
	
	public BrushPenTool(Context context) {
		super(context, TYPE_BRUSH_PEN, MIN_LINE_WIDTH, MAX_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, VELOCITY_FACTOR);
		MIN_DISTATION = 4;
		MAX_DISTATION = 8;

		// Larger spacing on 1080x1920 screens; getSpace returns this value.
		if (mScreenResolution == DeviceConfig.SCREEN_1080_1920) {
			mToolSpace = 24;
		} else {
			mToolSpace = 12;
		}
		initBitmap(context);
		mColorMultiplyMap = new int[256][256];
		for (int row = 0; row < 256; row++) {
			for (int col = 0; col < 256; col++) {
				mColorMultiplyMap[row][col] = ChannelBlend.multiply(row, col);
			}
		}
	}
	
	@Override
	public void onNewBaseLayout(Bitmap bitmap) {
		mIsReady++;
		// The arrays are allocated and filled from the first base bitmap only; later calls keep
		// the current screen state.
		if (mScreenColors == null) {
			initScreen(bitmap.getWidth(), bitmap.getHeight());
			initScreenColors(bitmap);
		}
		mIsReady--;
	}
	
	private void initScreenColors(Bitmap bitmap) {
		// Copies the base image with stride mScreenWidth, then passes each non-transparent pixel
		// through ChannelBlend.alphaRGB; transparent pixels stay 0, for which mixColors returns
		// the table colour unchanged.
		bitmap.getPixels(mScreenColors, 0, mScreenWidth, 0, 0, mScreenWidth, mScreenHeight);
		for(int index = 0; index < mScreenColors.length; index++) {
			int color = mScreenColors[index];
			if (color != Color.TRANSPARENT) {
				mScreenColors[index] = ChannelBlend.alphaRGB(color);
			}
		}
	}
	
	protected void initScreen(int width, int height) {
		// Same-size calls keep the existing arrays and their contents; a size change reallocates
		// all four and drops any stroke state.
		if (mScreenWidth == width && mScreenHeight == height) {
			return;
		}
		mScreenWidth = width;
		mScreenHeight = height;
		
		mScreenColors = new int[mScreenWidth*mScreenHeight];
		mScreenMixedColors = new int[mScreenColors.length];
		mScreenVisibility = new int[mScreenColors.length];
		mScreenBackground = new int[mScreenColors.length];
	}
	
	private void initBitmap(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush36x36v3);
		
		mVisibilityWidth = bitmap.getWidth();
		mVisibilityHeight = bitmap.getHeight();
		mVisibilityCenterX = mVisibilityWidth/2;
		mVisibilityCenterY = mVisibilityHeight/2;
		
		mVisibilityPixels = new int[mVisibilityWidth*mVisibilityHeight];
		bitmap.getPixels(mVisibilityPixels, 0, mVisibilityWidth, 0, 0, mVisibilityWidth, mVisibilityHeight);
		bitmap.recycle();

		// Keeps alpha only; for alpha 128 and above the resulting int is negative, which
		// drawVisibility accounts for when comparing.
		for (int index = 0; index < mVisibilityPixels.length; index++) {
			mVisibilityPixels[index] &= 0xFF000000;
		}
		
		// Line width is the brush's larger side plus 6 pixels, since Math.round(5.8f) is 6.
		mLineWidthPixels = Math.max(mVisibilityWidth, mVisibilityHeight) + Math.round(5.8f);
		
		initTextureMaskBitmap(context);
		setUpdatedRegionOffset(mVisibilityCenterX + 11, mVisibilityCenterY + 11);
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
		// Same colour with tables already built: nothing to rebuild.
		if (mBaseColor == color && COLORS_SIZES != null) {
			return;
		}
		mBaseColor = color;
		// Slot counts depend only on constants, so the arrays are allocated once and only the
		// colours are refilled per colour.
		if (COLORS_SIZES == null) {
			initColorTableArrays();
		}
		initColorTable(color);
	}
	
	@Override
	public Rect getUpdatedRegion() {
		// No region is reported until the path has four control points.
		if (mBSplinePath.getControlPoints().size() < 4) {
			return null;
		}
		return super.getUpdatedRegion();
	}

	private void initColorTableArrays() {
		// Steps 0..49 get one slot, later ones 1 + 0.02*(index − 50) truncated, e.g. index 120
		// gives 2 and index 209 gives 4; COLORS_LAST_INDEX is the total minus one, the cap
		// drawMask clamps to.
		COLORS_SIZES = new int[ALPHA_DELTA];
		COLORS_SIZES[0] = 1;
		int alphaTableSize = 1;
		for(int index = 1; index < ALPHA_DELTA; index++) {
			if (index < COLORS_MIN_INCREASE_BORDER) {
				COLORS_SIZES[index] = 1;
			} else {
				COLORS_SIZES[index] = (int)(1 + 0.02*(index - COLORS_MIN_INCREASE_BORDER));
			}
			alphaTableSize += COLORS_SIZES[index];
		}
		COLORS_TABLE = new int[alphaTableSize];
		COLORS_LAST_INDEX = COLORS_TABLE.length - 1;
	}
	
	private void initColorTable(int color) {
		
		// White puts one colour in every slot, so accumulation never changes the table colour;
		// mixColors then uses only its blue byte.
		if (color == Color.WHITE) {
			for(int index = 0; index < COLORS_TABLE.length; index++) {
				COLORS_TABLE[index] = ChannelBlend.alphaRGBWhite(Color.WHITE);
			}
			return;
		}
		
		int alphaCount = ALPHA_MIN;
		int index = 0;
		
		// The step index runs over COLORS_SIZES while alphaCount starts at ALPHA_MIN, so slot
		// colours apply alpha 5 up to 214 to the base RGB.
		for(int alpha = 0; alpha < COLORS_SIZES.length; alpha++, alphaCount++) {
			// table colors contain alpha channel as is just for save alpha channel but they are not compressed to screen 
			int colorLimitedSaturation = (alphaCount << 24) | (mBaseColor & 0x00FFFFFF);
			int colorAlphaCompressed = ChannelBlend.alphaRGB((alphaCount << 24) | (ChannelBlend.alphaRGB(colorLimitedSaturation) & 0x00FFFFFF));
			// Stored opaque; mixColors reads only the RGB bytes and the caller ORs in visibility
			// as alpha.
			int col = (colorAlphaCompressed & 0x00FFFFFF) | 0xFF000000;
			int count = COLORS_SIZES[alpha];
			for (int cnt = 0; cnt < count; cnt++, index++) {
				COLORS_TABLE[index] = col;
			}
		}
	}
	
	@Override
	public void onRecreate() {
		mIsReady++;
		super.onRecreate();
		// Commit pass: for every pixel the stroke reached (nonzero index), a cached mix becomes
		// the new base colour, then visibility, mix and index are cleared so the next stroke
		// starts from the result.
		if (mScreenBackground != null && mScreenMixedColors != null && mScreenVisibility != null) {
			for(int pos = 0; pos < mScreenVisibility.length; pos++) {
				if (mScreenBackground[pos] != 0) {
					if (mScreenVisibility[pos] != 0) {
						if (mScreenMixedColors[pos] != 0) {
							mScreenColors[pos] = mScreenMixedColors[pos];
						}
						mScreenVisibility[pos] = 0;
						mScreenMixedColors[pos] = 0;
					}
					mScreenBackground[pos] = 0;
				}
			}
		}
		// Forces a mask rebuild and restarts the drawMask/drawMask2 alternation with drawMask.
		mLastVelocity = 0;
		mDrawBackground = 0;
		mIsReady--;
	}
	
	@Override
	public void onRecreate(Bitmap bitmap) {
		mIsReady++;
		super.onRecreate(bitmap);
		if (mScreenBackground != null && mScreenMixedColors != null && mScreenVisibility != null) {
			for(int pos = 0; pos < mScreenVisibility.length; pos++) {
				// Same clearing as onRecreate(), but mixes are dropped rather than committed,
				// because initScreenColors then reloads every base colour from the given bitmap.
				if (mScreenBackground[pos] != 0) {
					if (mScreenVisibility[pos] != 0) {
						mScreenVisibility[pos] = 0;
						mScreenMixedColors[pos] = 0;
					}
					mScreenBackground[pos] = 0;
				}
			}
			initScreenColors(bitmap);
		}
		mLastVelocity = 0;
		mDrawBackground = 0;
		mIsReady--;
	}
	
	private void initTextureMaskBitmap(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_bg_100_2);
		
		mMaskWidth = bitmap.getWidth();
		mMaskHeight = bitmap.getHeight();
		mMaskCenterX = mMaskWidth/2;
		mMaskCenterY = mMaskHeight/2;
		
		mMaskSaturationOriginal = new int[mMaskWidth*mMaskHeight];
		mMaskSaturationWork = new int[mMaskSaturationOriginal.length];
		
		mMaskClipedPixels = new int[mMaskSaturationOriginal.length];
		
		bitmap.getPixels(mMaskSaturationOriginal, 0, mMaskWidth, 0, 0, mMaskWidth, mMaskHeight);
		bitmap.recycle();
		// Each pixel becomes its alpha times 1.6, truncated and capped at 200: alpha 100 gives
		// 160, alpha 150 gives 240 and then 200; transparent pixels stay 0 in both arrays.
		for (int index = 0; index < mMaskSaturationOriginal.length; index++) {
			if (mMaskSaturationOriginal[index] == Color.TRANSPARENT) {
				continue;
			}
			double saturation = (mMaskSaturationOriginal[index] >>> 24) & 0xFF;
			saturation += 0.6*saturation;
			int quantumSaturation = (int)saturation;
			if (quantumSaturation < 1) {
				continue;
			}
			if (quantumSaturation > 200) {
				quantumSaturation = 200;
			}
			mMaskSaturationOriginal[index] = quantumSaturation;
			mMaskSaturationWork[index] = quantumSaturation;
		}
	}
	
	private void updateMaskBitmap(float velocity) {
		float coefficient;
		// Fast strokes thin the mask: velocity 7 or more gives 0.1, 3.52 or less gives 1.2, and
		// between them 1 − (v − 3.52)/7, e.g. v = 5 gives about 0.79.
		if (velocity >= VELOCITY_BORDER_MAX) {
			coefficient = 0.1f;
		} else if (velocity <= VELOCITY_BORDER_MIN) {
			coefficient = 1.2f;
		} else {
			coefficient = (velocity - VELOCITY_BORDER_MIN)/VELOCITY_BORDER_MAX;
			coefficient = 1 - coefficient;
		}
		// Coefficients within 0.01 of the previous one reuse the current mask.
		if (mLastSaturationMask != null && Math.abs(mLastVelocity - coefficient) < 0.01) {
			return;
		}
		mLastVelocity = coefficient;
		// Exactly 1 reuses the original; otherwise each value is scaled and truncated, so 200
		// becomes 20 at 0.1 and 240 at 1.2.
		if (coefficient != 1) {
			for(int index = 0; index < mMaskSaturationOriginal.length; index++) {
				mMaskSaturationWork[index] = (int)(mMaskSaturationOriginal[index]*mLastVelocity);
			}
			mLastSaturationMask = mMaskSaturationWork;
		} else {
			mLastSaturationMask = mMaskSaturationOriginal;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (mIsReady != 0) {
			return;
		}
		// At the end of a live stroke, leftover control points are trimmed and nothing is drawn.
		if (mBSplinePath.isEndPoint() && !mBSplinePath.isDrawingFromItem()) {
			mBSplinePath.removeUndrawableControlPoints();
			return;
		}
		LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
		if (points == null) {
			return;
		}
		for (LinePoint point: points) {
			int pointX = (int) point.x;
			int pointY = (int) point.y;
			
			// step 1 - draw visibility parts of bitmap (from tool bitmap)
			int left = pointX - mVisibilityCenterX + (int)randomNoise((int)point.y, POINT_OFFSET_VISIBILITY);
			int top = pointY - mVisibilityCenterY + (int)randomNoise((int)point.x, POINT_OFFSET_VISIBILITY);
			int width;
			int height;
			int offsetX;
			int offsetY;
			
			// After clipping, offsetX > 0 means source columns skipped at the row start and
			// offsetX < 0 columns skipped at the end; a 36-wide stamp at left −10 gives width 26
			// and offsetX 10, at left 1060 on a 1080-wide screen width 20 and offsetX −16.
			if (left < 0) {
				width = mVisibilityWidth + left;
				offsetX = -left;
				left = 0;
			} else if (left + mVisibilityWidth > mScreenWidth) {
				width = mScreenWidth - left;
				offsetX = width - mVisibilityWidth;
			} else {
				width = mVisibilityWidth;
				offsetX = 0;
			}
			if (top < 0) {
				height = mVisibilityHeight + top;
				offsetY = -top;
				top = 0;
			} else if (top + mVisibilityHeight > mScreenHeight) {
				height = mScreenHeight - top;
				offsetY = 0;
			} else {
				height = mVisibilityHeight;
				offsetY = 0;
			}
			drawVisibility(left, top, width, height, offsetX, offsetY);
			

			// step 2 - draw mask (from tool bitmap)
			left = pointX - mMaskCenterX + (int)randomNoise((int)point.y, POINT_OFFSET_MASK);
			top = pointY - mMaskCenterY + (int)randomNoise((int)point.x, POINT_OFFSET_MASK);
			
			// Same clipping as for the visibility stamp, against the mask size.
			if (left < 0) {
				offsetX = Math.abs(left);
				width = mMaskWidth + left;
				left = 0;
			} else if (left + mMaskWidth > mScreenWidth) {
				width = mScreenWidth - left;
				offsetX = width - mMaskWidth;
			} else {
				width = mMaskWidth;
				offsetX = 0;
			}
			
			if (top < 0) {
				offsetY = Math.abs(top);
				height = mMaskHeight + top;
				top = 0;
			} else if (top + mMaskHeight > mScreenHeight) {
				height = mScreenHeight - top;
				offsetY = 0;
			} else {
				height = mMaskHeight;
				offsetY = 0;
			}
			
			// The point's R value is what updateMaskBitmap reads as velocity to scale the mask.
			updateMaskBitmap(point.R);
			if (top == 0 && height > mScreenHeight) {
				height = mScreenHeight;
			}
			// Even points add saturation through drawMask, odd points only redraw stored state
			// through drawMask2, so colour builds up on every other point.
			if (mDrawBackground == 0) {
				drawMask(left, top, width, height, offsetX, offsetY);
				mDrawBackground = 1;
			} else {
				drawMask2(left, top, width, height);
				mDrawBackground--;
			}
			
			// create colored bitmap
			canvas.drawBitmap(mMaskClipedPixels, 0, width, left, top, width, height, true, mPaint);
		}
	}
	
	/**
	 * Per row the source index moves width steps, then skips offset to reach the start of the next
	 * source row.
	 */
	private void drawVisibility(int left, int top, int width, int height, int offsetX, int offsetY) {
		int screenOffset = left + top*mScreenWidth;
		int srcOffset;
		int offset;
		if (offsetX < 0) {
			offset = -offsetX;
			srcOffset = offsetY*mVisibilityWidth;
		} else {
			offset = offsetX;
			srcOffset = offsetX + offsetY*mVisibilityWidth;
		}
			
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int visibility = mVisibilityPixels[srcOffset];
				if (visibility != 0) {
					// !!! for call drawBitmap function mask contains opaque color only and one color of all image !!!
					// !!! mask is saturation channel with RGB is pressure value !!!
					int screenPos = screenOffset + col;
					// Values are alpha << 24, so alphas 1..127 are positive and 128..255 negative;
					// the branches compare within those ranges, and among positive values the
					// larger alpha is kept.
					int visibilityMask = mScreenVisibility[screenPos];
					if (visibilityMask == 0) {
						mScreenVisibility[screenPos] = visibility;
					} else {
						if (visibilityMask > 0) {
							if (visibility >= 0 && visibility <= visibilityMask) {
								// skip saturation layer
								srcOffset++;
								continue;
							}
							mScreenVisibility[screenPos] = visibility;
						} else {
							if (visibility < visibilityMask) {
								mScreenVisibility[screenPos] = visibility;
							} else {
								// skip saturation layer
								srcOffset++;
								continue;
							}
						}
					}
				}
				srcOffset++;
			}
			screenOffset += mScreenWidth;
			srcOffset += offset;
		}
	}
	
	/**
	 * mScreenBackground holds an index into COLORS_TABLE per pixel, 0 for untouched and
	 * COLORS_LAST_INDEX for saturated; the output is the visibility alpha ORed with the mix of the
	 * table colour and base colour, and a cached mix is reused until the index moves.
	 */
	private void drawMask(int left, int top, int width, int height, int offsetX, int offsetY) {
		int screenOffset = left + top*mScreenWidth;
		int srcOffset;
		int maskOffset;
		int offset;
		if (offsetX < 0) {
			offset = -offsetX;
			srcOffset = offsetY*mMaskWidth;
		} else {
			offset = offsetX;
			srcOffset = offsetX + offsetY*mMaskWidth;
		}
		maskOffset = 0;
		for (int row = 0; row < height; row++) {
			int paintOffset = screenOffset;
			for (int col = 0; col < width; col++) {
				int background = mScreenBackground[paintOffset];
				if (background != COLORS_LAST_INDEX) {
					int colorIndexOffset = mLastSaturationMask[srcOffset];
					// A zero mask value adds nothing: untouched pixels stay transparent, touched
					// ones redraw from the cache or compute the mix once.
					if (colorIndexOffset == 0) {
						if (background == 0) {
							mMaskClipedPixels[maskOffset] = Color.TRANSPARENT;
						} else {
							int visibility = mScreenVisibility[paintOffset];
							if (visibility != 0) {
								if (mScreenMixedColors[paintOffset] != 0) {
									mMaskClipedPixels[maskOffset] = visibility | mScreenMixedColors[paintOffset];
								} else {
									int tableColor = COLORS_TABLE[background];
									int finalColor = mixColors(tableColor, mScreenColors[paintOffset]);
									mScreenMixedColors[paintOffset] = finalColor;
									mMaskClipedPixels[maskOffset] = visibility | finalColor;
								}
							} else {
								mMaskClipedPixels[maskOffset] = Color.TRANSPARENT;
							}
						}
					} else {	// colorIndexOffset > 0
						// Adds the mask saturation to the index with a clamp, e.g. with last index
						// L, L − 5 plus 20 stores L; the mix is always recomputed because the
						// index moved.
						background += colorIndexOffset;
						if (background > COLORS_LAST_INDEX) {
							background = COLORS_LAST_INDEX;
						}
						mScreenBackground[paintOffset] = background;
						int visibility = mScreenVisibility[paintOffset];
						if (visibility != 0) {
							int tableColor = COLORS_TABLE[background];
							int finalColor = mixColors(tableColor, mScreenColors[paintOffset]);
							mScreenMixedColors[paintOffset] = finalColor;
							mMaskClipedPixels[maskOffset] = visibility | finalColor;
						} else {
							mMaskClipedPixels[maskOffset] = Color.TRANSPARENT;
						}
					}
				} else {
					// Saturated pixel: the index no longer moves, so it is only redrawn.
					int visibility = mScreenVisibility[paintOffset];
					if (visibility != 0) {
						if (mScreenMixedColors[paintOffset] != 0) {
							mMaskClipedPixels[maskOffset] = visibility | mScreenMixedColors[paintOffset];
						} else {
							int tableColor = COLORS_TABLE[background];
							int finalColor = mixColors(tableColor, mScreenColors[paintOffset]);
							mScreenMixedColors[paintOffset] = finalColor;
							mMaskClipedPixels[maskOffset] = visibility | finalColor;
						}
					} else {
						mMaskClipedPixels[maskOffset] = Color.TRANSPARENT;
					}
				}
				maskOffset++;
				paintOffset++;
				srcOffset++;
			}
			screenOffset += mScreenWidth;
			srcOffset += offset;
		}
	}
	
	/**
	 * Redraws the rectangle from stored state alone, never reading the mask or moving an index, so
	 * it needs no source offsets.
	 */
	private void drawMask2(int left, int top, int width, int height) {
		int screenOffset = left + top*mScreenWidth;
		int maskOffset = 0;
		for (int row = 0; row < height; row++) {
			int paintOffset = screenOffset;
			for (int col = 0; col < width; col++) {
				int visibility = mScreenVisibility[paintOffset];
				if (visibility != 0) {
					if (mScreenMixedColors[paintOffset] != 0) {
						mMaskClipedPixels[maskOffset] = visibility | mScreenMixedColors[paintOffset];
					} else {
						int background = mScreenBackground[paintOffset];
						// Touched pixels without a cached mix compute and cache it; untouched ones
						// stay transparent.
						if (background != 0) {
							int tableColor = COLORS_TABLE[background];
							int finalColor = mixColors(tableColor, mScreenColors[paintOffset]);
							mScreenMixedColors[paintOffset] = finalColor;
							mMaskClipedPixels[maskOffset] = visibility | finalColor;
						} else {
							mMaskClipedPixels[maskOffset] = Color.TRANSPARENT;
						}
					}
				} else {
					mMaskClipedPixels[maskOffset] = Color.TRANSPARENT;
				}
				maskOffset++;
				paintOffset++;
			}
			screenOffset += mScreenWidth;
		}
	}
	
	/**
	 * Over transparent or -1 (opaque white) the table colour's RGB is returned as is. White blends the
	 * table's blue byte into each channel; other colours multiply per channel. Alpha is 0 so
	 * callers can OR in visibility.
	 */
	protected int mixColors(int colorBase, int colorAlpha) {
		if (colorAlpha == -1 || colorAlpha == Color.TRANSPARENT) {
			return colorBase & 0x00FFFFFF;
		}
		if (mBaseColor == Color.WHITE) {
			int mix = colorBase & 0x000000FF;
			int r = ChannelBlend.mix(mix, (colorAlpha & 0x00FF0000) >>> 16);
			int g = ChannelBlend.mix(mix, (colorAlpha & 0x0000FF00) >>> 8);
			int b = ChannelBlend.mix(mix, colorAlpha & 0x000000FF);
			
			return Color.argb(0, r, g, b);
		} else {
			// Channel bytes are 0..255, so every lookup stays inside the 256x256 table.
			int r = mColorMultiplyMap[(colorBase & 0x00FF0000) >>> 16][(colorAlpha & 0x00FF0000) >>> 16];
			int g = mColorMultiplyMap[(colorBase & 0x0000FF00) >>> 8][(colorAlpha & 0x0000FF00) >>> 8];
			int b = mColorMultiplyMap[(colorBase) & 0x000000FF][(colorAlpha) & 0x000000FF];
			
			return Color.argb(0, r, g, b);
		}
	}
	
	@Override
	protected int getSpace() {
		return mToolSpace;
	}

	@Override
	public boolean isLineWidthSupported() {
		return false;
	}

	@Override
	public boolean isAlphaSupported() {
		return false;
	}

	/**
	 * Reports success without changing anything, since this tool has a fixed width.
	 */
	@Override
	public boolean setLineWidth(int lineWidthPixels) {
		return true;
	}

	@Override
	public boolean isImageChanged() {
		// Needs more than four control points, while getUpdatedRegion already reports a region at
		// four.
		return mBSplinePath.getControlPoints().size() > 4;
	}
}
