/*
 * Reflows a numbered series of page images into output pages of a fixed width and adjustable
 * height. Each getNextPageBitmap() call fills one output bitmap from top to bottom, decoding the
 * next source file only as far as needed and holding the undrawn lower part in mPrevRemainBitmap
 * for the following call. Every slice is scaled to the output width, so heights move between
 * source and output pixels by the width ratio. Missing or unreadable sources become blank bitmaps;
 * calls return null once every source up to lastSource and any remainder are used.
 */
package com.lge.qmemoplus.utils.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ImageListRecombine {
    private static final String TAG = ImageListRecombine.class.getSimpleName();

    /**
     * Source page index to file path; a missing key or empty path yields a blank page.
     */
    private HashMap<Integer,String> mSourceImageMap;
    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * Next source index to decode; starts at 0 and runs up to mLastSourcePage inclusive.
     */
    private int mSourcePagePosition;
    private int mSourceWidth;
    private int mSourceHeight;
    /**
     * Undrawn lower part of the last source, in source pixels; while non-null it is drawn before
     * any new file is read.
     */
    private Bitmap mPrevRemainBitmap = null;
    /**
     * Index of the most recently returned output page; -1 before the first call.
     */
    private int mLastOutputPage = -1;
    private int mLastSourcePage;

    public ImageListRecombine(HashMap<Integer,String> sourceImageMap, int sourceWidth,
            int sourceHeight, int lastSource, int outputWidth, int outputHeight) {
        mSourceImageMap = sourceImageMap;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mSourcePagePosition = 0;
        mSourceHeight = sourceHeight;
        mSourceWidth = sourceWidth;
        mLastSourcePage = lastSource;
    }

    public void changeOutputHeight(int outputHeight) {
        // Takes effect on the next call; an existing remainder keeps its source-pixel size.
        mOutputHeight = outputHeight;
    }

    public int getLastOutputPage() {
        return mLastOutputPage;
    }

    public Bitmap getNextPageBitmap() {
        Log.d(TAG, "[getNextPageBitmap] draw start " + (mLastOutputPage + 1) 
                + " last source " + mLastSourcePage);

        if (mOutputWidth <= 0 || mOutputHeight <= 0 ) {
            return null;
        }

        // Finished when all sources are consumed and no remainder is left.
        if ((mSourcePagePosition > mLastSourcePage) && mPrevRemainBitmap == null) {
            return null;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        Bitmap restoreImg = null;
        int drawHeight = 0;
        // Output pixels still to fill; each slice is requested at exactly this height.
        int neededHeight = mOutputHeight;
        Paint paint = new Paint();


        while (drawHeight < mOutputHeight) {
            if (neededHeight <= 0) {
                break;
            }

            if (mPrevRemainBitmap == null) {
                Log.d(TAG, "[DRAW SOURCE] mSourcePage pos " + mSourcePagePosition);
                String imagePath = mSourceImageMap.get(mSourcePagePosition);
                restoreImg = getRegionBitmapFromFile(imagePath, neededHeight);
                // The index advances even when the path is missing, so a gap produces a blank
                // slice rather than a retry.
                mSourcePagePosition++;
                Log.d(TAG, "[DRAW SOURCE] draw source " + imagePath + " H " 
                        + restoreImg.getHeight() + " W " + restoreImg.getWidth());
                // Example: a 1000-wide slice of height 500 scaled to an 800-wide output becomes
                // 800 by 400.
                restoreImg = getResizedBitmap(restoreImg);

            } else {
                restoreImg = getRegionBitmapFromRemainBitmap(neededHeight);
                Log.d(TAG, "[DRAW REMAIN] draw remain  H " + restoreImg.getHeight() 
                    + " W " + restoreImg.getWidth());
                restoreImg = getResizedBitmap(restoreImg);
            }

            if (restoreImg != null) {
                canvas.drawBitmap(restoreImg, 0, drawHeight, paint);
                // Rounding during scaling can leave a few rows unfilled; the next pass takes them
                // from the remainder or the next source.
                drawHeight = drawHeight + restoreImg.getHeight();
                neededHeight = mOutputHeight - drawHeight;
                Log.d(TAG, "[DRAWING]  next need H " + neededHeight + " draw H " + drawHeight);
            }

            // Stops early when the last source is drawn and nothing remains; the rest of the
            // output stays transparent.
            if (mSourcePagePosition > mLastSourcePage && mPrevRemainBitmap == null) {
                break;
            }
        }
        // Counted even for a partly filled final page.
        mLastOutputPage++;
        return outputBitmap;

    }

    /**
     * Blank slice of source width whose height is the request converted into source pixels;
     * whatever is left of a full source page becomes a blank remainder.
     */
    private Bitmap getEmptyBitmap(int neededHeight) {

        // Example: source width 1000, output width 800 and 400 needed rows give rate 1.25 and 500
        // source rows; with source height 1200 the remainder is 700 rows.
        float rate = ((mSourceWidth <= 0)? 1:(float)mSourceWidth) / mOutputWidth;
        int changedReqestHeight = (int) (rate * (float)neededHeight);

        if (changedReqestHeight <= 0) {
            changedReqestHeight = 1;
        }

        Bitmap retBitmap = Bitmap.createBitmap(
                mSourceWidth > 0? mSourceWidth : 1 , changedReqestHeight,
                Bitmap.Config.ARGB_8888);
        Log.d(TAG, "[getEmptyBitmap] H " + retBitmap.getHeight() 
                + " W " + retBitmap.getWidth());

        if (changedReqestHeight < mSourceHeight) {
            int changedRemainHeight = mSourceHeight;

            changedRemainHeight -= changedReqestHeight;

            if (changedRemainHeight <= 0) {
                changedRemainHeight = 1;
            }

            mPrevRemainBitmap = Bitmap.createBitmap(
                    mSourceWidth > 0? mSourceWidth : 1 , changedRemainHeight,
                    Bitmap.Config.ARGB_8888);
            Log.d(TAG, "[getEmptyBitmap] remain height " + changedRemainHeight);

        } else {
            mPrevRemainBitmap = null;
        }

        return retBitmap;
    }

    /**
     * Decodes only the top part of the file that fills neededHeight after scaling, and keeps the
     * lower part as the new remainder.
     */
    private Bitmap getRegionBitmapFromFile(String path, int neededHeight) {
        if (TextUtils.isEmpty(path)) {
            return getEmptyBitmap(neededHeight);
        }
        File env = new File(path);
        if (!env.exists()) {
            return getEmptyBitmap(neededHeight);
        }

        Options bitmapOption = new Options();
        bitmapOption.inDither = false;
        bitmapOption.inPurgeable = true;
        // A bounds-only decode reads the dimensions without allocating pixels.
        bitmapOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOption);
        int rotateHeight = bitmapOption.outHeight;
        int rotateWidth= bitmapOption.outWidth;
        Rect rect = new Rect();
        // Example: a 1080 by 1920 file, output width 720 and 600 needed rows give 900 source rows;
        // rows 900 to 1920 become the remainder.
        int needHeight = (int) ((float) rotateWidth / mOutputWidth * neededHeight);
        if (needHeight <= 0) {
            needHeight = 1;
        }
        Rect rRect = null;
        // Cleared first so a file that fits entirely leaves no remainder.
        mPrevRemainBitmap = null;
        if (needHeight >= rotateHeight) {
            needHeight = rotateHeight;
        } else {
            rRect = new Rect();
            rRect.set(0, needHeight, rotateWidth, rotateHeight);
        }
        rect.set(0, 0, rotateWidth, needHeight);

        try {
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder
                    .newInstance(path, false);
            Bitmap bitmap = regionDecoder.decodeRegion(rect, null);

            if (rRect != null) {
                mPrevRemainBitmap = regionDecoder.decodeRegion(rRect, null);
            }
            regionDecoder.recycle();

            return bitmap;
        } catch (IOException ex) {
            Log.d(TAG, "[getRegionBitmapFromFile] ioexception getEmptyBitmap");
            // On decode failure a blank slice is returned, and getEmptyBitmap may set a blank
            // remainder.
            return getEmptyBitmap(neededHeight);
        }
    }

    /**
     * Cuts the requested height, converted to the remainder's own pixel scale, from its top and
     * keeps the rest; taking all of it clears the remainder.
     */
    private Bitmap getRegionBitmapFromRemainBitmap(int neededHeight) {
        if (mPrevRemainBitmap == null) {
            Log.d(TAG, "[getRegionBitmapFromRemainBitmap] mPrevRemainBitmap null");
            return null;
        }
        int requestReaminHeight = 
                (int) ((float) mPrevRemainBitmap.getWidth() / mOutputWidth * neededHeight);

        if (requestReaminHeight <= 0) {
            requestReaminHeight = 1;
        }
        boolean needNext = false;
        if (requestReaminHeight >= mPrevRemainBitmap.getHeight()) {
            requestReaminHeight = mPrevRemainBitmap.getHeight();
        } else {
            needNext = true;
        }
        Bitmap retBitmap = Bitmap.createBitmap(mPrevRemainBitmap, 0, 0,
                mPrevRemainBitmap.getWidth(), requestReaminHeight);
        if (needNext) {
            mPrevRemainBitmap = Bitmap.createBitmap(mPrevRemainBitmap, 0, requestReaminHeight, 
                    mPrevRemainBitmap.getWidth(), mPrevRemainBitmap.getHeight() 
                    - requestReaminHeight);

        } else {
            mPrevRemainBitmap = null;
        }

        return retBitmap;
    }

    /**
     * Scales any slice to exactly the output width while keeping its aspect ratio; the height is
     * at least 1 pixel.
     */
    private Bitmap getResizedBitmap(Bitmap originBitmap) {
        if (originBitmap == null) {
            Log.d(TAG, "[getResizedBitmap] originBitmap null");
            return null;
        }
        int width = mOutputWidth;
        float ratio = (float) originBitmap.getHeight() / originBitmap.getWidth();
        int changedHeight = (int) ((float)width * ratio);

        if (changedHeight <= 0) {
            changedHeight = 1;
        }

        return Bitmap.createScaledBitmap(originBitmap,width,changedHeight,true);
    }
}
