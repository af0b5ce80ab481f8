/*
 * Paints a textured brush stroke by stamping two bitmaps at each drawing point: an alpha-only
 * visibility stamp merged into a screen-sized visibility buffer, and a saturation mask that adds
 * per-pixel counts into a screen-sized buffer of color-table indices. Each stamp turns those
 * indices into pixels from a table of base-color shades, but only where the visibility buffer is
 * non-zero, and draws the clipped result to the canvas. The stroke's velocity scales how strongly
 * the mask adds. setColor must run before onDraw so the color table exists. The mIsReady counter
 * makes onDraw skip drawing while a relayout or recreate is in progress.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

public class BrushAlphaTool extends BaseTool {
	
	private static final float MAX_LINE_WIDTH = 9.0f;
	private static final float MIN_LINE_WIDTH = 0.0f;
	
	private static final float VELOCITY_FACTOR = 3f;
	private static final float VELOCITY_BORDER_MAX = 7.0f;
	private static final float VELOCITY_BORDER_MIN = 3.52f;
	
	private static final int ALPHA_MIN = 5;
	private static final int ALPHA_MAX = 215;
	private static final int ALPHA_DELTA = ALPHA_MAX - ALPHA_MIN;
	
	private static final float POINT_OFFSET_MASK = 7.8f;
	private static final float POINT_OFFSET_VISIBILITY = 4.8f;
	
	// 알파 단계별 색 반복 개수 (경계 이후 점점 커짐)
	private int[] COLORS_SIZES;
	// 256 * 256 배열
	private int[][] mColorMultiplyMap;
	// 색 테이블의 마지막 인덱스
	private int COLORS_LAST_INDEX;
	private int[] COLORS_TABLE;
		
	private int[] mScreenVisibility;
	private int[] mScreenBackground;
	
	private int[] mVisibilityPixels;
	private int mVisibilityCenterX;
	private int mVisibilityCenterY;
	private int mVisibilityWidth;
	private int mVisibilityHeight;
	
	private int mMaskWidth;
	private int mMaskHeight;
	private int mMaskCenterX;
	private int mMaskCenterY;
	private float mLastVelocity;
	private int[] mLastSaturationMask;
	
	private int[] mMaskSaturationOriginal;
	private int[] mMaskSaturationWork;
	private int[] mMaskClipedPixels;
	
	private int mIsReady;
	private int mToolSpace;

	private int mBaseColor;
	private int mDrawBackground;
	
	/**
	 * Step index from which each alpha step fills more than one color-table slot.
	 * initColorTableArrays gives steps 0 to 99 one slot each, 100 to 149 two, 150 to 199 three and
	 * 200 to 209 four, for a 390-entry table (COLORS_LAST_INDEX 389).
	 */
	private int COLORS_MIN_INCREASE_BORDER = 50;
	
	public BrushAlphaTool(Context context) {
		super(context, TYPE_VELVEVO_BRUSH, MIN_LINE_WIDTH, MAX_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, VELOCITY_FACTOR);
		
		MIN_DISTATION = 4.0f;
		MAX_DISTATION = 8.0f;
		 
		if (mScreenResolution == DeviceConfig.SCREEN_1080_1920) {
			mToolSpace = 24;
		} else {
			mToolSpace = 12;
		}
		
		initBitmap(context);
		
		 // Fills the table with ChannelBlend.multiply for every pair of 0 to 255 channel values.
		 mColorMultiplyMap = new int[256][256];
		 for (int j = 0; j < 256; j++) {
			 for (int i = 0; i < 256; i++) {
				 mColorMultiplyMap[j][i] = ChannelBlend.multiply(j, i);
			 }
		 }
		 
		 // SRC mode makes each drawn pixel replace the canvas pixel, so transparent mask pixels
		 // also overwrite it.
		 mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	@Override
	public void setColor(int color) {
		super.setColor(color);
		// The table's size does not depend on the color, so the arrays are allocated once and only
		// the entries are rewritten when the color changes.
		if (mBaseColor != color || 
				COLORS_SIZES == null) {
			mBaseColor = color;

			if (COLORS_SIZES == null) {
				initColorTableArrays();
			}	
			
			initColorTable(color);	
		}
	}
	
	@Override
	public Rect getUpdatedRegion() {
		// A stroke with fewer than four control points has drawn nothing, which matches
		// isImageChanged.
		if (mBSplinePath.getControlPoints().size() < 4) {
			return null;
		}
		
		return super.getUpdatedRegion();
	}
	
	@Override
	public boolean setLineWidth(int width)  {
		return true;
	}

	@Override
	public boolean isImageChanged() {
		return mBSplinePath.getControlPoints().size() >= 4;
	}
	
	@Override
	public boolean isLineWidthSupported() {
		return false;
	}

	@Override
	public boolean isAlphaSupported() {
		return false;
	}
	
	@Override
	public void onNewBaseLayout(Bitmap srcBitmap) {
		// Holding mIsReady non-zero makes onDraw return early until the screen buffers are in
		// place.
		mIsReady++;
		
		if (mScreenVisibility == null) {
			initScreen(srcBitmap.getWidth(), srcBitmap.getHeight());
		}

		mIsReady--;
	}
	
	protected void initScreen(int width, int height) {
		// Buffers are reallocated only when the size changes, and reallocation leaves them zeroed.
		if(mScreenWidth == width && mScreenHeight == height)
			return;
		
		mScreenWidth = width;
		mScreenHeight = height;
		mScreenVisibility = new int[mScreenWidth * mScreenHeight];
		mScreenBackground = new int[mScreenVisibility.length];
	}

	@Override
	public void onRecreate() {
		mIsReady++;
		
		// Read before super.onRecreate, because that call may change the control points this check
		// counts.
		boolean isUpdate = isImageChanged();
		super.onRecreate();
		
		if (isUpdate && mScreenBackground != null && mScreenVisibility != null) {
			// Clears both buffers wherever the mask added color, so the next stroke starts its
			// index counts from zero.
			for (int i = 0; i < mScreenVisibility.length; i++) {
				if (mScreenBackground[i] != 0) {
					mScreenVisibility[i] = 0;
					mScreenBackground[i] = 0;
				}
			}
		}
		
		// A factor of 0 is never produced by updateMaskBitmap, so the next call recomputes the
		// mask. Resetting mDrawBackground makes the first point of the next stroke add to the
		// indices.
		mLastVelocity = 0.0f;
		mDrawBackground = 0;
		
		mIsReady--;
	}

	@Override
	public void onRecreate(Bitmap srcBitmap) {
		mIsReady++;
		
		boolean isUpdate = isImageChanged();
		super.onRecreate(srcBitmap);
		
		if (isUpdate && mScreenBackground != null && mScreenVisibility != null) {
			for (int i = 0; i < mScreenVisibility.length; i++) {
				if (mScreenBackground[i] != 0) {
					mScreenVisibility[i] = 0;
					mScreenBackground[i] = 0;
				}
			}
		}
		
		mLastVelocity = 0.0f;
		mDrawBackground = 0;
		
		mIsReady--;
	}
	
	private void initColorTableArrays() {
		int array_size = 0;
		
		this.COLORS_SIZES = new int[ALPHA_MAX-ALPHA_MIN];
				
		COLORS_SIZES[0] = 1;
		array_size += 1;
		for (int i = 1; i < COLORS_SIZES.length; i++) {
			if(i < COLORS_MIN_INCREASE_BORDER) {
				COLORS_SIZES[i] = 1;
			} else {
				COLORS_SIZES[i] = (int)((i-COLORS_MIN_INCREASE_BORDER)*0.02 + 1.0);
			}
			array_size += COLORS_SIZES[i];
		}
		this.COLORS_TABLE = new int[array_size];
		this.COLORS_LAST_INDEX = COLORS_TABLE.length - 1;
	}
	
	private void initColorTable(int baseColor) {
		 int rgbColor = baseColor & 0x00FFFFFF;
		 
		 int start_offset = 0;
		 for (int j = 0, k = ALPHA_MIN; j < COLORS_SIZES.length; j++, k++) {
			 final float normalized = ChannelBlend.normalize(k);
			 // Squaring the normalized value makes alpha rise slowly at low steps. The shade keeps
			 // the base RGB and replaces only the alpha byte.
			 final int alpha = (int) (normalized * normalized * 255);	
			 final int newColor = rgbColor | (alpha << 24);
			 
			 // Repeating a shade over several slots means higher-alpha shades need larger summed
			 // mask values to move past.
			 for (int i = 0; i < COLORS_SIZES[j]; i++) {
				 COLORS_TABLE[start_offset+i] = newColor;
			 }
			 
			 start_offset += COLORS_SIZES[j];
		 }
	}
	
	private void initTextureMaskBitmap(Context context) {
		 Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_bg_100_2);	
		 mMaskWidth = srcBitmap.getWidth();
		 mMaskHeight = srcBitmap.getHeight();
		 mMaskCenterX = mMaskWidth / 2;
		 mMaskCenterY = mMaskHeight / 2;
		 
		mMaskSaturationOriginal = new int[mMaskWidth * mMaskHeight];
		mMaskSaturationWork = new int[mMaskSaturationOriginal.length];
		mMaskClipedPixels = new int[mMaskSaturationOriginal.length];
		srcBitmap.getPixels(mMaskSaturationOriginal, 0, 
				mMaskWidth, 
				0, 
				0,
				mMaskWidth, 
				mMaskHeight);
		srcBitmap.recycle();

		for (int i = 0; i < mMaskSaturationOriginal.length; i++) {
			if (mMaskSaturationOriginal[i] != 0) {
				// Keeps only the alpha byte and raises it by 60 percent, capped at 200. For
				// example, alpha 100 becomes 160 and alpha 150 becomes 200.
				final int mask_color = mMaskSaturationOriginal[i] >> 24 & 0XFF;
				final int new_color = (int) (mask_color + (mask_color * 0.6));
				if (new_color < 1) {
					continue;
				}
				mMaskSaturationOriginal[i] =  (new_color > 200) ? 200 : new_color;
				mMaskSaturationWork[i] = mMaskSaturationOriginal[i];
			}
		}
	}
	
	private void updateMaskBitmap(float velocity) {
		float velocity_delta;
		// Faster strokes weaken the mask: 7 or more gives 0.1, 3.52 or less gives 1.2, and in
		// between the factor is 1 minus (velocity minus 3.52) divided by 7. For example, velocity
		// 5 gives about 0.79.
		if (velocity >= VELOCITY_BORDER_MAX) {
			velocity_delta = 0.1f;
		} else if (velocity <= VELOCITY_BORDER_MIN) {
			velocity_delta = 1.2f;
		} else {
			final float v_delta = velocity - VELOCITY_BORDER_MIN;
			velocity_delta = 1.0f - (v_delta/VELOCITY_BORDER_MAX);
		}

		// mLastVelocity holds the factor, not the velocity. A change smaller than 0.01 reuses the
		// mask already scaled.
		if (mLastSaturationMask != null && Math.abs(mLastVelocity - velocity_delta) < 0.01) {
			return;
		}
		
		mLastVelocity = velocity_delta;
		if (velocity_delta != 1.0f) {
			for (int j = 0; j < mMaskSaturationOriginal.length; j++) {
				mMaskSaturationWork[j] =
					(int) (mMaskSaturationOriginal[j] * mLastVelocity);
			}
			
			// The active mask then shares the work array, which the next rescale overwrites in
			// place.
			mLastSaturationMask = mMaskSaturationWork;	
		} else {
			mLastSaturationMask = mMaskSaturationOriginal;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int srcX;
		int srcY;
		int srcWidth;
		int srcHeight;
		
		// Non-zero only while onNewBaseLayout or onRecreate is running.
		if (mIsReady != 0) return;
		
		if (mBSplinePath.isEndPoint() && !mBSplinePath.isDrawingFromItem()) {
			mBSplinePath.removeUndrawableControlPoints();
			return;
		}
		
		LinkedList<LinePoint> points = mBSplinePath.getDrawingPoints();
		if (points == null) {
			return;
		}
		
		for (LinePoint point : points) {
			int c_x = (int) point.x;
			int c_y = (int) point.y;
			// The stamp is centered on the point and shifted by noise that depends on the other
			// coordinate. The mask at 348 uses a larger offset.
			int s_x = c_x - mVisibilityCenterX + (int) randomNoise((int) point.y, POINT_OFFSET_VISIBILITY);
			int s_y = c_y - mVisibilityCenterY + (int) randomNoise((int) point.x, POINT_OFFSET_VISIBILITY);
						
			if (s_x < 0) {
				srcWidth = mVisibilityWidth + s_x;
				srcX = -s_x;
				s_x = 0;
			} else if ((s_x + mVisibilityWidth) > mScreenWidth) {
				srcWidth = (mScreenWidth - s_x);
				// negative: number of source pixels to skip per row
				srcX = srcWidth - mVisibilityWidth;
			} else {
				srcX = 0;
				srcWidth = mVisibilityWidth;
			}
			
			if (s_y < 0) {
				srcHeight = mVisibilityHeight + s_y;
				srcY = -s_y;
				s_y = 0;
			} else if ((s_y + mVisibilityHeight) > mScreenHeight) {
				// A bottom clip keeps srcY at 0 and only shortens the rows, because reading starts
				// from the top of the source either way.
				srcY = 0;
				srcHeight = mScreenHeight - s_y;
			} else {
				srcY = 0;
				srcHeight = mVisibilityHeight;
			}
			
			drawVisibility(s_x, s_y, srcWidth, srcHeight, srcX, srcY);
			
			s_x = c_x - mMaskCenterX + (int) randomNoise((int) point.y, POINT_OFFSET_MASK);
			s_y = c_y - mMaskCenterY + (int) randomNoise((int) point.x, POINT_OFFSET_MASK);
			
			if (s_x < 0) {
				srcX = Math.abs(s_x);
				srcWidth = mMaskWidth + s_x;	
				s_x = 0;
			} else if ((s_x + mMaskWidth) > mScreenWidth) 	{
				srcWidth = (mScreenWidth - s_x);
				// negative: number of source pixels to skip per row
				srcX = srcWidth - mMaskWidth;
			} else {
				srcX = 0;
				srcWidth = mMaskWidth;
			}
			
			if (s_y < 0) {
				srcY = Math.abs(s_y);
				srcHeight = mMaskHeight + s_y;
				s_y = 0;
			} else if ((s_y + mMaskHeight) > mScreenHeight) {
				srcY = 0;
				srcHeight = mScreenHeight - s_y;
			} else {
				srcY = 0;
				srcHeight = mMaskHeight;
			}
			
			updateMaskBitmap(point.R);
			// A mask taller than the screen and placed at the top would otherwise read more rows
			// than the screen holds.
			if (s_y == 0 && srcHeight > mScreenHeight) {
				srcHeight = mScreenHeight;	
			}
			
			// Alternates between the two paths: one point adds the mask to the indices, and the
			// next only redraws the stored indices. For example, states 0, 1, 0 run drawMask,
			// drawMask2, drawMask.
			if (mDrawBackground == 0) {
				drawMask(s_x, s_y, srcWidth, srcHeight, srcX, srcY);
				mDrawBackground = 1;
			} else {
				drawMask2(s_x, s_y, srcWidth, srcHeight);
				mDrawBackground--;
			}

			// mMaskClipedPixels is packed with a row stride of srcWidth, starting at offset 0,
			// matching how drawMask and drawMask2 fill it.
			canvas.drawBitmap(mMaskClipedPixels, 
					0, 
					srcWidth, 
					s_x, 
					s_y, 
					srcWidth, 
					srcHeight, 
					true, 
					mPaint);
		}
	}
	
	private void drawVisibility(int sx, int sy, int srcWidth, int srcHeight, int srcX, int srcY) {
		int delta_sx = sy * mScreenWidth + sx;
		int delta_dx;
		
		// A negative srcX marks a right-edge clip: reading starts at the first pixel of row srcY
		// and -srcX pixels are skipped after each row. For a 36-wide source ending 10 pixels inside the
		// screen, srcWidth is 10 and srcX is -26. A positive srcX is a left-edge clip and both
		// offsets and pads each row.
		if (srcX < 0) {
			delta_dx = mVisibilityWidth * srcY;
			srcX = -srcX;
		} else {
			delta_dx = mVisibilityWidth * srcY + srcX;
		}
		
		for (int j = 0; j < srcHeight; j++) {
			for (int i = 0; i < srcWidth; i++) {
				final int color = mVisibilityPixels[delta_dx];
				if(color != 0) {
					// Values hold only an alpha byte, so alpha 128 and above reads as a negative
					// int. An empty screen pixel takes the stamp value unchanged.
					final int currentColor = mScreenVisibility[delta_sx + i];
					if (currentColor == 0) {
						mScreenVisibility[delta_sx + i] = color;
					} else if (currentColor > 0) {
						if (color < 0 || color > currentColor) {
							mScreenVisibility[delta_sx + i] = color;	
						}
					} else {
						// alpha < 0
						if (color < currentColor) {
							mScreenVisibility[delta_sx + i] = color;	
						}				
					}					
				}
				delta_dx++;
			}
			
			delta_dx += srcX;
			delta_sx += mScreenWidth;
		}
	}
	
	private void drawMask(int sx, int sy, int srcWidth, int srcHeight, int srcX, int srcY) {
		int delta_sx = sy * mScreenWidth + sx;
		int delta_dx;
		
		// Uses the same signed srcX encoding for edge clipping as drawVisibility.
		if (srcX < 0) {
			delta_dx = mMaskWidth * srcY;
			srcX = -srcX;
		} else {
			delta_dx = mMaskWidth * srcY + srcX;
		}
		
		int offset = 0;
		
		for (int j = 0; j < srcHeight; j++) {
			for (int i = 0; i < srcWidth; i++) {
				final int background_color = mScreenBackground[delta_sx + i];
				
				// A pixel already at the last index stops adding but is still output.
				if (background_color != COLORS_LAST_INDEX) {
					 final int alpha_value = mLastSaturationMask[delta_dx];
					 if (alpha_value != 0) {
						 // mScreenBackground holds COLOR_TABLE indices, and the mask's saturation
						 // value raises them. For example, index 300 plus mask value 120 is capped
						 // at 389.
						 final int final_pixel = background_color + alpha_value;
						 mScreenBackground[delta_sx + i] =  (final_pixel > COLORS_LAST_INDEX) ? COLORS_LAST_INDEX : final_pixel;
						 // Color is output only where the visibility stamp has marked the screen.
						 // Elsewhere the output pixel is transparent, and SRC mode clears the
						 // canvas there.
						 if (mScreenVisibility[delta_sx + i] != 0) {
							 mMaskClipedPixels[offset++] = COLORS_TABLE[mScreenBackground[delta_sx + i]];
						 } else {
							 mMaskClipedPixels[offset++] = 0;	 
						 }
					 } else {
						 if (background_color != 0) {
							 if (mScreenVisibility[delta_sx + i] != 0) {
								 mMaskClipedPixels[offset++] = COLORS_TABLE[background_color];	
							 } else {
								 mMaskClipedPixels[offset++] = 0;
							 }
						 } else {
							 mMaskClipedPixels[offset++] = 0;
						 }
					 }
				} else {
					if (mScreenVisibility[delta_sx + i] != 0) {
						mMaskClipedPixels[offset++] = COLORS_TABLE[background_color];	
					} else {
						mMaskClipedPixels[offset++] = 0;
					}
				}
				
				delta_dx++;
			}
			
			delta_dx += srcX;
			delta_sx += mScreenWidth;
		}		
	}
	
	private void drawMask2(int sx, int sy, int srcWidth, int srcHeight) {
		// Reads the stored indices without touching the mask, so srcX and srcY are not needed
		// here.
		int delta_sx = sy * mScreenWidth + sx;
		int offset = 0;
		
		for (int j = 0; j < srcHeight; j++) {
			for (int i = 0; i < srcWidth; i++) {
				
				if (mScreenVisibility[delta_sx + i] != 0) {
					
					final int background_color = mScreenBackground[delta_sx + i];
					if (background_color != 0) {
						mMaskClipedPixels[offset++] = COLORS_TABLE[background_color];	
					} else {
						mMaskClipedPixels[offset++]= 0;
					}		
				} else {
					mMaskClipedPixels[offset++] = 0;
				}
			}
			
			delta_sx += mScreenWidth;
		}		
	}
	
	private void initBitmap(Context context) {	
		final Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush36x36v3);	
		mVisibilityWidth = srcBitmap.getWidth();
		mVisibilityHeight = srcBitmap.getHeight();
		mVisibilityCenterX = mVisibilityWidth / 2;
		mVisibilityCenterY = mVisibilityHeight / 2;
		
		mVisibilityPixels = new int[mVisibilityWidth * mVisibilityHeight];
		srcBitmap.getPixels(mVisibilityPixels, 0, mVisibilityWidth, 0, 0, 
				mVisibilityWidth, mVisibilityHeight);
		srcBitmap.recycle();	
		for (int i = 0; i < mVisibilityPixels.length; i++) {
			// Keeps only the alpha channel, so the visibility buffer compares coverage and not
			// color.
			mVisibilityPixels[i] &= 0xFF000000;
		}
		
		// For a 36x36 stamp, the line width is 36 plus Math.round(5.8f), which is 6, giving 42.
		int line_width = Math.max(mVisibilityWidth, mVisibilityHeight) + 
				Math.round(5.8f);
		
		mLineWidthPixels = line_width; 
	
		// Must run before any drawing, because it sizes the mask arrays and mMaskClipedPixels.
		initTextureMaskBitmap(context);
		setUpdatedRegionOffset(mVisibilityCenterX + 11, mVisibilityCenterY + 11);
	}
	
	
	@Override
	protected int getSpace() {
		return mToolSpace;
	}

}
