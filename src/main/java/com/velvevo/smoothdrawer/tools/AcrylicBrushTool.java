/*
 * Paints an acrylic-style stroke by stamping a fixed cluster of small dot masks around each
 * drawing point taken from the B-spline path. Stroke velocity sets a factor cf that controls both
 * how opaque the stamps are and how many stamps are hidden for a while, so faster strokes look
 * fainter and patchier. setColor computes two RGB shades, and modifyBitmap uses them to repaint
 * every mask's pixels before each stamp. setLineWidth rescales the masks and stamp offsets from
 * their originals and recomputes the region the cluster covers.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velvevo.smoothdrawer.R;

import java.util.LinkedList;

public class AcrylicBrushTool extends BaseTool {
    /**
     * Index 0 is the small dot and index 1 the medium dot; APoint.type selects one of them.
     */
    private final Mask[] mMasks;
    private APoint mDrawPoints[];
    /**
     * Holds at most three hidden stamps; only the first mSkipCount entries are in use.
     */
    private APoint[] mSkipPoints = new APoint[3];
    private int mSkipCount;
    /**
     * Cooldown, counted in drawing points, during which the hidden count is not recalculated after
     * stamps were un-hidden.
     */
    private int mNoCheckSkip;
    private int mColor1;
    private int mColor2;
    /**
     * At or above MAX velocity cf is 0, giving the faintest stroke with the most gaps; at or below
     * MIN cf is 1.
     */
    private static final float VELOCITY_BORDER_MAX = 4.6f;
    private static final float VELOCITY_BORDER_MIN = 0.15f;
    /**
     * Alpha factor that modifyBitmap compares against to decide whether to skip rebuilding.
     */
    private float mLastV;
    
    /**
     * One dot image: mOriginalBitmap stays unscaled, and mBitmap is the scaled copy whose pixels
     * are rewritten for each color and alpha. mAlpha caches mBitmap's alpha channel, and mWork is
     * a buffer of the same size.
     */
    private class Mask {
        Bitmap mBitmap;
        Bitmap mOriginalBitmap;
        int mWidth;
        int mHeight;
        
        int[] mWork;
        int[] mAlpha;
        
        public Mask(Resources res, int resId) {
            Bitmap tmp_b = BitmapFactory.decodeResource(res, resId);
            // The decoded resource is copied into a mutable ARGB_8888 bitmap, and then the decoded
            // one is recycled.
            Bitmap mutableBitmap = Bitmap.createBitmap(tmp_b.getWidth(), tmp_b.getHeight(), Bitmap.Config.ARGB_8888);                    
            // Creating the Canvas object to acts as a 'surface' 
            Canvas canvas = new Canvas(mutableBitmap);            
            // Drawing to the Canvas copies the pixels of the original Bitmap
            canvas.drawBitmap(tmp_b, 0.0f, 0.0f, mPaint);
            tmp_b.recycle();
            mOriginalBitmap = mutableBitmap;
            updateBitmap(1f);
        }
        
        /**
         * Always scales from the original, so repeated width changes do not compound; a 20x20 mask
         * at factor 0.5 becomes 10x10 with 100-element buffers.
         */
        public void updateBitmap(float factor) {
            if (factor >= 1f) {
                mBitmap = Bitmap.createBitmap(mOriginalBitmap);
            } else {
                mBitmap = Bitmap.createScaledBitmap(mOriginalBitmap,
                        (int)(mOriginalBitmap.getWidth() * factor), (int)(mOriginalBitmap.getHeight() * factor), false);
            }
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
            
            mWork = new int[mWidth * mHeight];
            mAlpha = new int[mWork.length];
            
            mBitmap.getPixels(mAlpha, 0, mWidth, 0, 0, mWidth, mHeight);
            for (int i = 0; i < mAlpha.length; i++) {
                // Keep only the alpha channel of each ARGB pixel
                mAlpha[i] =  (mAlpha[i] >> 24) & 0xFF;
            }            
            
        }
    }
    
    /**
     * One stamp's offset from the drawing point. ox and oy are the unscaled offsets, skip counts
     * the remaining points for which the stamp is hidden (0 means it is drawn), and type indexes
     * mMasks.
     */
    private class APoint {
        int x;
        int y;
        
        int ox;
        int oy;
        
        int skip;

        int type;
        
        public APoint(int x, int y, int type) {
            this.x = x;
            this.y = y;
            this.ox = x;
            this.oy = y;
            this.type = type;
        }
        
        /**
         * Above 0.9 the original offset is restored; otherwise it is scaled and truncated, so ox
         * 33 at factor 0.5 gives 16.
         */
        public void updatePosition(float factor) {
            if (factor > 0.9f) {
                x = ox;
                y = oy;
            } else {
                x = (int)(ox * factor);
                y = (int)(oy * factor);
            } 
        }
    }
    
    public AcrylicBrushTool(Context context) {
        super(context, TYPE_ACRYLIC_BRUSH, UNDEFINED_LINE_WIDTH, UNDEFINED_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, 1f);    
        mMasks = new Mask[] {
                new Mask(context.getResources(), R.drawable.acr_small_dot),
                new Mask(context.getResources(), R.drawable.acr_medium_dot),
        };
        // Offsets are scaled by half the screen density: at density 3, koof is 1.5 and (22,-12)
        // becomes (33,-18).
        float koof = mScreenDensity / 2f;
        mDrawPoints = new APoint[] {
                new APoint(Math.round(22*koof), Math.round(-12*koof), 0),
                new APoint(Math.round(20*koof), Math.round(-4*koof), 0),
                new APoint(Math.round(16*koof), Math.round(1*koof), 1),
                new APoint(Math.round(14*koof), Math.round(-8*koof), 1),
                new APoint(Math.round(10*koof), Math.round(9*koof), 0),
                new APoint(Math.round(9*koof), Math.round(10*koof), 1),
                new APoint(Math.round(6*koof), Math.round(16*koof), 1),
                new APoint(Math.round(4*koof), Math.round(6*koof), 1),
                new APoint(Math.round(4*koof), Math.round(-7*koof), 0),
                new APoint(Math.round(-1*koof), Math.round(1*koof), 1),
                new APoint(Math.round(-1*koof), Math.round(15*koof), 0),
                new APoint(Math.round(-7*koof), Math.round(5*koof), 0),
                new APoint(Math.round(-8*koof), Math.round(14*koof), 1),
                new APoint(Math.round(-10*koof), Math.round(22*koof), 1),
        };
        // This reads both the masks and the draw points, so it must run after both are built.
        calculateRegionOffset();
    }

    /**
     * Builds only the masks; the draw points and the region offset are not set here.
     */
    protected AcrylicBrushTool(Context context, int type) {
        super(context, type, UNDEFINED_LINE_WIDTH, UNDEFINED_LINE_WIDTH, LINE_WIDTH_RANGE_MAX, 1f);    
        mMasks = new Mask[] {
                new Mask(context.getResources(), R.drawable.acr_small_dot),
                new Mask(context.getResources(), R.drawable.acr_medium_dot),
        };
    }

    
    /**
     * Finds the bounding box of all stamps: the minimum of their offsets and the maximum of offset
     * plus mask size. The absolute values are passed on, so a minimum x of -15 becomes 15.
     */
    private void calculateRegionOffset() {
        int minx =  Integer.MAX_VALUE;
        int miny =  Integer.MAX_VALUE;
        int maxx =  Integer.MIN_VALUE;
        int maxy =  Integer.MIN_VALUE;
        
        for (int i = 0; i < mDrawPoints.length; i++) {
            APoint p = mDrawPoints[i];
            int x = p.x;
            int y = p.y;
            if (minx > x) minx = x;
            if (miny > y) miny = y;
            x += mMasks[p.type].mBitmap.getWidth();
            y += mMasks[p.type].mBitmap.getHeight();
            if (maxx < x) maxx = x;
            if (maxy < y) maxy = y;
        }
        
        minx = Math.abs(minx);
        miny = Math.abs(miny);
        maxx = Math.abs(maxx);
        maxy = Math.abs(maxy);
        setUpdatedRegionOffset(minx, miny, maxx, maxy);
    }

    @Override
    public void onDraw(Canvas canvas) {
        System.out.println("draw");
        LinkedList<LinePoint> dps = mBSplinePath.getDrawingPoints();
        if (dps != null) {
            for (LinePoint p : dps) {
                // Decrease alpha
                float cf;
                // Example: at velocity 1.0, cf = 1 - 0.85/4.6, which is about 0.815.
                if (p.velocity >= VELOCITY_BORDER_MAX) {
                    cf = 0f;
                } else if (p.velocity <= VELOCITY_BORDER_MIN) {
                    cf = 1f;
                } else {
                    cf = 1f - (p.velocity - VELOCITY_BORDER_MIN) / VELOCITY_BORDER_MAX;
                    if (cf < 0) cf = 0;
                }
                int count;
                // The cooldown is decremented first; while it stays above zero, the hidden count
                // is held at its current value.
                if (mNoCheckSkip > 0) mNoCheckSkip--;
                if (mNoCheckSkip != 0) {
                    count = mSkipCount;
                } else {
                    // count = 3 - floor(3*cf), which ranges from 0 to 3, so it never exceeds
                    // mSkipPoints.length; cf 0.815 gives 1.
                    count = mSkipPoints.length - (int)((mSkipPoints.length)*cf);
                }
                
                // Hides randomly chosen stamps that are not already hidden until mSkipCount
                // reaches count. Each one stays hidden for 5 to 48 points.
                if (count > mSkipCount) {
                    int skip = count;
                    while(true) {
                        //increase
                        // Do not skip first point
                        APoint t;
                        // When fewer than three stamps are wanted, only indices 1 through length-2
                        // are chosen, so the first and last stamps stay visible.
                        if (skip > 2) {
                            t = mDrawPoints[mRandom.nextInt(mDrawPoints.length)];
                        } else {
                            t = mDrawPoints[mRandom.nextInt(mDrawPoints.length - 2) + 1];
                        }
                        if (t.skip <= 0) {
                            t.skip = 5 + mRandom.nextInt(25) + mRandom.nextInt(20);
                            mSkipPoints[(mSkipCount++)] = t;
                            if (skip == mSkipCount) break; 
                        }
                    }
                } else if (count < mSkipCount) {
                    // Un-hides random entries, shifting the rest left, until the count matches,
                    // and restarts a cooldown of 5 to 19 points.
                    int skip = count;
                    do {
                        //decrease
                        int index = mRandom.nextInt(mSkipCount);
                        mSkipPoints[index].skip = 0;
                        System.arraycopy(mSkipPoints, index + 1, mSkipPoints, index, mSkipPoints.length - index - 1);
                        mSkipCount--;
                        mNoCheckSkip = 5 + mRandom.nextInt(15); 
                    } while (skip != mSkipCount);
                }
                // minimal brush alpha ~= 10% from FF
                //  FF*0.1 = 26
                
                int alpha = 255 - (int)(255*cf);
                // Example: cf 0.815 gives alpha 255-207 = 48, and alpha is capped at 250. cf is
                // floored at 0.15 so faded pixels keep at least 15% of their alpha.
                if (alpha > 250) alpha = 250;
                if (cf < VELOCITY_BORDER_MIN) cf = VELOCITY_BORDER_MIN;
                
                modifyBitmap(alpha, cf);
                
                // Only stamps with skip 0 are drawn, each with its top-left corner at the drawing
                // point plus its offset.
                for (APoint mp : mDrawPoints) {
                    if (mp.skip == 0) canvas.drawBitmap(mMasks[mp.type].mBitmap,
                          (float)(p.x + mp.x),(float)(p.y + mp.y), mPaint);
                }
                //dec skip
                for (int i=0; i < mSkipCount; i++) {
                    mSkipPoints[i].skip--;
                    // If 0 - remove
                    if (mSkipPoints[i].skip == 0) {
                        System.arraycopy(mSkipPoints, i + 1, mSkipPoints, i, mSkipPoints.length - i - 1);
                        i--;
                        mSkipCount--;
                    }
                }
            }
        } else {
            // Single-point case: uses the same opacity rules but leaves the set of hidden stamps
            // unchanged.
            LinePoint p = mBSplinePath.getDrawingPoint();
            if (p != null) {
                // Draw first drawing point
                // Decrease alpha
                float cf;
                if (p.velocity >= VELOCITY_BORDER_MAX) {
                    cf = 0f;
                } else if (p.velocity <= VELOCITY_BORDER_MIN) {
                    cf = 1f;
                } else {
                    cf = 1f - (p.velocity - VELOCITY_BORDER_MIN) / VELOCITY_BORDER_MAX;
                    if (cf < 0) cf = 0;
                }
                
                // minimal brush alpha ~= 10% from FF
                //  FF*0.1 = 26
                
                int alpha = 255 - (int)(255*cf);
                if (alpha > 250) alpha = 250;
                if (cf < VELOCITY_BORDER_MIN) cf = VELOCITY_BORDER_MIN;
                
                modifyBitmap(alpha, cf);
                for (APoint mp : mDrawPoints) {
                    if (mp.skip == 0) canvas.drawBitmap(mMasks[mp.type].mBitmap,
                              (float)(p.x + mp.x),(float)(p.y + mp.y), mPaint);
                }
            }
        }
    }

    /**
     * Repaints each mask pixel. Pixels with alpha at or above alphaLimit keep their alpha, and
     * those in 201..209 get the mColor2 shade. Lower alphas are scaled by alphaFactor and cleared
     * below 26. With limit 48 and factor 0.815, alpha 40 becomes 32 and is kept, while alpha 30
     * becomes 24 and is cleared.
     */
    private void modifyBitmap(int alphaLimit, float alphaFactor) {
        // Skip the update when the factor barely changed
        if (Math.abs(alphaFactor - mLastV) < 0.015) return;
        for (Mask m : mMasks) {
            for (int i = 0; i < m.mAlpha.length; i++) {
                int a = m.mAlpha[i];
                if (a > 0) {
                    if (a >= alphaLimit) {
                        // Alpha values in (200, 210) use the second shade
                        if (a > 200 && a < 210) {
                            m.mWork[i] = a << 24 | mColor2;
                        } else {
                            m.mWork[i] = a << 24 | mColor1;
                        }
                    } else {
                        a = (int)(a * alphaFactor);
                        if (a < 26) {
                            m.mWork[i] = 0;
                        } else {
                            m.mWork[i] = a << 24 | mColor1;
                        }
                    }
                } else {
                    m.mWork[i] = 0;
                }
            }
            // Pushes the rebuilt buffer into the mask bitmap that onDraw stamps.
            m.mBitmap.setPixels(m.mWork, 0, m.mWidth, 0, 0, m.mWidth, m.mHeight);
        }
    }

    @Override
    public boolean isAlphaSupported() {
        return true;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Calculate two types of color
        float[] cf = new float[3];
        // The second shade shifts HSV value by 0.05: V 0.5 becomes 0.55, and V 0.95 becomes 0.9.
        Color.colorToHSV(color, cf);
        if (cf[2] < 0.9f) cf[2] += 0.05f;
        else cf[2] -= 0.05f;
        if (cf[2] > 1f) cf[2] = 1f; 
        //remove alpha
        mColor1 = color & 0xFFFFFF;
        mColor2 = Color.HSVToColor(cf) & 0xFFFFFF;
        // Forces the next modifyBitmap call to rebuild the masks in the new color.
        mLastV = 100; //any big number
    }

    @Override
    public boolean isLineWidthSupported() {
        return true;
    }
    
    @Override
    public boolean setLineWidth(int lineWidth) {
        // When the width is accepted, sf = (width/2 + LINE_WIDTH_RANGE_HALF)/LINE_WIDTH_RANGE_MAX,
        // or exactly 1 at the maximum width. Masks and offsets are rescaled from their originals,
        // and the region is recomputed because stamp sizes and positions changed.
        boolean isOk = super.setLineWidth(lineWidth);
        if (isOk) {
            // Update mask
            // Rebuild mask
            float sf;
            if (lineWidth==LINE_WIDTH_RANGE_MAX) { sf = 1f; }
            else {
                sf = ((float)lineWidth/2f + LINE_WIDTH_RANGE_HALF)/(float)LINE_WIDTH_RANGE_MAX;
            }
            for (int i = 0; i < mMasks.length; i++) {
                mMasks[i].updateBitmap(sf);
            }
            for (int i = 0; i < mDrawPoints.length; i++) {
                mDrawPoints[i].updatePosition(sf);
            }

            calculateRegionOffset();
        }
        return isOk;
    }
    
    @Override
    protected int getSpace() {
        return 1;
    }
}
