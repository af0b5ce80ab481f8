/*
 * Saves a tall image memo whose drawing is split across screen-sized pages. The full save scales
 * the source image to the page width, draws each page's drawing onto it at its vertical offset,
 * and writes the result as one PNG. The separated save writes the background alone. It then cuts
 * the page drawings into slices scaled to the resized background width, and each slice's empty
 * bottom band is filled with the top of the next page. The steps share state through fields:
 * mResizedWidth comes from adjustBitmapSize, mImageWidth and mImageHeight must be set before
 * retrieveImageFromUri reads them, and mMemoPathList, built in insertDrawingBitmap, decides the
 * grid preview.
 */
package com.lge.qmemoplus.quickmode.save;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.ui.editor.pen.IPage;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongSavingAsyncTask extends SavingAsyncTask {

    /**
     * Row at which images taller than the canvas limit are split into a top and a bottom region in
     * retrieveImageFromUri.
     */
    public static final int HALF_HEIGHT_LONG_IMAGE = 15000;
    private static final String TAG = "LongSavingAsyncTask";

    /** path format to get the source bitmap */
    private String mSourcePathFormat;
    /** path format to retrieve the target bitmap */
    private String mTargetPathFormat;
    /** current page width */
    private final int mPageWidth;
    /** current page height */
    private final int mPageHeight;
    /** resized width of full image file */
    private int mResizedWidth;
    /** resize width ratio : page width / bitmap width */
    private float mWidthRatio;

    /** width of full image file */
    private int mImageWidth;

    /** height of full image file */
    private int mImageHeight;

    /** MemoPath list for insertion db, should be an ordered list by page */
    private List<MemoPath> mMemoPathList;

    /**
     * Constructor
     *
     * @param handler
     *            : attached handler
     * @param data
     *            : saving object
     */
    public LongSavingAsyncTask(int type, Handler handler, SavingData data) {
        super(type, handler, data);

        // The page is the screen in portrait: the shorter side is the width and the longer side is
        // the height, whatever the current orientation.
        mPageWidth = DeviceInfoUtils.getRealDeviceMinSize(data.mContext);
        mPageHeight = DeviceInfoUtils.getRealDeviceMaxSize(data.mContext);
    }

    /**
     * Constructor
     *
     * @param handler
     *            : attached handler
     * @param data
     *            : saving object
     */
    public LongSavingAsyncTask(int type, Handler handler, SavingData data, boolean isAddToSticker) {
        super(type, handler, data, isAddToSticker);

        mPageWidth = DeviceInfoUtils.getRealDeviceMinSize(data.mContext);
        mPageHeight = DeviceInfoUtils.getRealDeviceMaxSize(data.mContext);
    }

    @Override
    protected void adjustBitmapSize() {
        // Uses the source image size stored in LongSavingData as the size to adjust.
        LongSavingData longSavingData = (LongSavingData) mSavingData;
        adjustBitmapSize(longSavingData.getImageWidth(), longSavingData.getImageHeight());
    }

    @Override
    protected void adjustBitmapSize(int width, int height) {
        super.adjustBitmapSize(width, height);
        // Keeps the adjusted width. saveSeparatedBitmaps divides by it to get mWidthRatio and
        // scales every page slice to it, so this must run before that step.
        mResizedWidth = mSavingData.mAdjustedBitmapSize.x;
    }

    @Override
    protected boolean saveFullBitmap() {
        // The writes below go to mFullSavedFile, which this call prepares.
        createSavingBitmapFile(QuickModeConstants.SAVE_FILE_FULL, 1);

        // A cropped image is already in memory as mFullBitmap and is written as is. Only the
        // uncropped path can report failure, when composing the long image left no output file.
        if (mSavingData.mIsCropped) {
            savePartialImage();
        } else {
            saveLongFullImage();
            if (!mFullSavedFile.exists()) {
                return false;
            }
        }

        return true;
    }

    private void savePartialImage() {
        BitmapUtils.saveBitmapToFile(mFullSavedFile, mSavingData.mFullBitmap);
    }

    /**
     * A fresh Canvas reports the software limit; images at or above this height take the
     * two-region decode path.
     */
    private int getCanvasMaximumBitmapHeight() {
        return new Canvas().getMaximumBitmapHeight();
    }

    /**
     * Decodes the image at the data's URI to mImageWidth by mImageHeight, so the caller must set
     * those fields first. Returns null when the stream can't be opened or decoding fails.
     */
    private Bitmap retrieveImageFromUri(LongSavingData longSavingData) {
        Context context = longSavingData.mContext;
        Uri uri = longSavingData.getImagePathUri();
        Bitmap bitmap = null;
        InputStream ins = null;
        try {
            ins = context.getContentResolver().openInputStream(uri);
            if (ins != null) {
                BitmapRegionDecoder decoder;
                Bitmap overLimitationBitmap;
                try {
                    int imageSize[] = BitmapUtils.retrieveImageSize(context, uri);
                    int width = imageSize[0];
                    int height = imageSize[1];
                    if (height < getCanvasMaximumBitmapHeight()) {
                        BitmapFactory.Options mutablebitmap = new BitmapFactory.Options();
                        // Mutable so that saveLongFullImage can wrap the result in a Canvas and
                        // draw pages onto it.
                        mutablebitmap.inMutable = true;
                        bitmap = BitmapFactory.decodeStream(ins, null, mutablebitmap);
                        if (mPageWidth != width && bitmap != null) {
                            // Scales to the page width using the caller's precomputed height
                            // rather than the decoded aspect ratio.
                            bitmap = Bitmap.createScaledBitmap(bitmap, mPageWidth, mImageHeight , true);
                        }
                    } else {
                        // too tall for a single canvas: decode the top and bottom parts separately
                        decoder = BitmapRegionDecoder.newInstance(ins, false);
                        // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of this
                        // very tall bitmap; no alpha channel is kept.
                        overLimitationBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(overLimitationBitmap);
                        Bitmap half = decoder.decodeRegion(new Rect(0, 0, width, HALF_HEIGHT_LONG_IMAGE), new BitmapFactory.Options());
                        // Top part in the target scale: a 1440-wide image scaled to 1080 gives
                        // 1080 * 15000 / 1440 = 11250 rows.
                        Bitmap topHalf = Bitmap.createScaledBitmap(half, mImageWidth, mImageWidth * HALF_HEIGHT_LONG_IMAGE /longSavingData.getImageWidth(), false);
                        canvas.drawBitmap(topHalf, 0, 0, null);
                        topHalf.recycle();
                        half.recycle();
                        half = decoder.decodeRegion(new Rect(0, HALF_HEIGHT_LONG_IMAGE, width, height), new BitmapFactory.Options());
                        // Bottom part in the target scale: for 1440x40000 drawn at 1080x30000 this
                        // is 25000 * 1080 / 1440 = 18750 rows.
                        int cheight = (height - HALF_HEIGHT_LONG_IMAGE) * mImageWidth / width;
                        Bitmap bottomHalf = Bitmap.createScaledBitmap(half, mImageWidth, cheight, false);
                        // Anchored to the bottom edge, at 30000 - 18750 = 11250 in the example, so
                        // any integer rounding lands at the seam rather than as a gap at the image
                        // end.
                        canvas.drawBitmap(bottomHalf, 0, mImageHeight - cheight, null);
                        bottomHalf.recycle();
                        half.recycle();
                        Log.d(TAG, "retrieveImageFromUri: " + mPageWidth + " " + mImageHeight + " " + cheight);
                        decoder.recycle();
                        return overLimitationBitmap;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private void saveLongFullImage() {
        LongSavingData longSavingData = (LongSavingData) mSavingData;
        // Folder holding each page's drawing, looked up by the page's file name.
        mSourcePathFormat = FileUtils.getCurrentQuickModeDrawingsPath(longSavingData.mContext) + File.separator + "%s";
        mImageWidth = longSavingData.getImageWidth();
        mImageHeight = longSavingData.getImageHeight();

        int originalHeight = mImageHeight;

        int originalWidth = longSavingData.getImageWidth();
        // Images are scaled to the page width, keeping aspect, as the editor shows them. For
        // example, 1440x4000 on a 1080 page gives round(4000 * 1080 / 1440) = 3000.
        if (originalWidth != mPageWidth) {
            originalHeight = Math.round((float) mImageHeight * (float) mPageWidth / longSavingData.getImageWidth());
            mImageHeight = originalHeight;
            mImageWidth = mPageWidth;
        }

        List<IPage> pageList = longSavingData.getPageList();
        int drawPageSize = (pageList == null ? 0 : pageList.size());
        // With no drawing pages, the source file is copied unchanged at its original size, without
        // decoding.
        if (drawPageSize == 0) {
            Log.d("LongSavingAsyncTask", "saveLongFullImage: drawPageSize is 0, just copy file");
            BitmapUtils.copyFileFromUri(longSavingData.mContext, longSavingData.getImagePathUri(), mFullSavedFile);
            return;
        }

        OutputStream out = null;
        try {
            // The output file is opened before decoding, so a failed decode must remove it below.
            out = new FileOutputStream(mFullSavedFile);

            Bitmap bitmap = retrieveImageFromUri(longSavingData);
            if (bitmap == null) {
                // Deleting the empty output makes saveFullBitmap report failure through its
                // existence check.
                mFullSavedFile.delete();
                return;
            }
            Canvas canvas = new Canvas(bitmap);

            Log.d("LongSavingAsyncTask", "saveLongFullImage: drawPageSize:" + drawPageSize);
            for (int i = 0; i < drawPageSize; i++) {
                final IPage page = pageList.get(i);

                String fileName = page.getFileName();
                String drawingPath = String.format(mSourcePathFormat, fileName);

                int drawHeight = Math.min(originalHeight, mPageHeight);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap drawBitmap = BitmapFactory.decodeFile(drawingPath, options);

                if (drawBitmap != null) {
                    // Each drawing is drawn at its decoded size and its own vertical offset, in
                    // list order, so later pages cover earlier ones where they overlap.
                    canvas.drawBitmap(drawBitmap, 0f, page.getOffsetY(), null);
                    drawBitmap.recycle();
                }

                originalHeight = originalHeight - drawHeight;
            }

            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
        } catch (IOException e) {
            Log.w(TAG, "saveLongFullImage: IOException while treating output file");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "saveLongFullImage: IOException while closing output file");
                }
            }
        }
    }

    @Override
    protected boolean saveSeparatedBitmaps() {

        // Cropped or sliced data is handled by the base class's separate save.
        if (mSavingData.mIsCropped || mSavingData.mIsSliced) {
            return super.saveSeparatedBitmaps();
        }

        Context context = mSavingData.mContext;
        LongSavingData longSavingData = (LongSavingData) mSavingData;

        // When the memo has no background of its own, the image background is saved first; its
        // resize branch also updates mImageWidth and mImageHeight.
        if (!mSavingData.mIsMemoBG) {
            createSavingBitmapFile(QuickModeConstants.SAVE_FILE_BG, 1);
            saveBackgroundOnly(context, longSavingData);
        }

        mSourcePathFormat = FileUtils.getCurrentQuickModeDrawingsPath(context) + File.separator + "%s";
        // Slices are written to the memo's drawing folder under the same file names as their
        // sources.
        mTargetPathFormat = QuickModeUtils.getSavingDirName(mSavingData.mAppContext, mMemoId, QuickModeConstants.SAVE_FILE_DRAWING) + File.separator + "%s";

        List<IPage> pageList = longSavingData.getPageList();
        int drawPageSize = (pageList == null ? 0 : pageList.size());
        if (drawPageSize == 0) {
            return true;
        }
        // For example, a 1080 page width and a 972 resized width give a ratio of about 1.111.
        mWidthRatio = (float)mPageWidth / mResizedWidth;
        // The last list entry is taken as the highest page number, so the list must be ordered by
        // page; a larger number earlier in the list would not fit the array.
        int maxPage = pageList.get(pageList.size() - 1).getPageNo() + 1;
        // Height of the empty band at the bottom of the current slice, which the next page fills;
        // it is 0 before the first page.
        int lackHeight = 0;
        IPage[] rearrangedPageList = makePageArray(pageList, maxPage);
        for (int curPage = 0; curPage < maxPage; curPage++) {
            IPage nextDrawPage = (rearrangedPageList.length > curPage + 1 ? rearrangedPageList[curPage + 1] : null);
            IPage curDrawPage = rearrangedPageList[curPage];
            // A missing page number before an existing page is filled by a clone of that next
            // page.
            if (curDrawPage == null && nextDrawPage != null) { // handling case misplaced drawing(Page) data.
                int nextPageIndex = pageList.indexOf(nextDrawPage);
                curDrawPage = nextDrawPage.clone();
                curDrawPage.setPageNo(nextDrawPage.getPageNo() - 1);

                // set next drawing object's top position as virtual empty canvas(only height).
                float virtualDrawTopPx = nextDrawPage.getOffsetY() - mPageHeight;
                curDrawPage.setOffsetY(virtualDrawTopPx);
                // Inserted into the shared page list just before the next page, so
                // insertDrawingBitmap also stores a row for it.
                pageList.add(nextPageIndex, curDrawPage);
            }
            if (curDrawPage != null) {
                saveDrawing(curDrawPage, nextDrawPage, lackHeight);
            }
            // Advanced for every page number, including gaps, so the band height stays in step
            // with the page's position.
            lackHeight = getNextLackHeight(lackHeight);
        }

        return true;
    }

    /**
     * Writes the background to mBGSavedFile. It is copied raw when already at page width;
     * otherwise it is decoded at page width and written again as PNG.
     */
    private void saveBackgroundOnly(Context context, LongSavingData longSavingData) {
        Uri uri = longSavingData.getImagePathUri();
        int[] imageSize = BitmapUtils.retrieveImageSize(context, uri);
        if (imageSize[0] == mPageWidth) {
            BitmapUtils.copyFileFromUri(context, uri, mBGSavedFile);
        } else {
            try (OutputStream out = new FileOutputStream(mBGSavedFile)) {
                mImageWidth = mPageWidth;
                // Integer division: 1440x4000 becomes 1080 by 1080 * 4000 / 1440 = 3000.
                mImageHeight = (mPageWidth * longSavingData.getImageHeight()) / longSavingData.getImageWidth();
                // Updates the stored adjusted size to match the rescaled background before
                // decoding.
                longSavingData.updateBitmapSize(getAdjustedBitmapSizeWith(mImageWidth, mImageHeight));
                Bitmap bitmap = retrieveImageFromUri(longSavingData);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    bitmap.recycle();
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "saveSeparatedBitmaps: FileNotFoundException:" + e.getMessage());
            } catch (IOException e) {
                Log.w(TAG, "saveSeparatedBitmaps: IOException:" + e.getMessage());
            }
        }
    }

    /**
     * Saves one page slice and records the result on the page: a fully transparent slice gives
     * null and the page is disposed, otherwise the bitmap becomes the page's base image.
     */
    private void saveDrawing(final IPage curDrawPage, final IPage nextDrawPage, final int lackHeight) {
        String fileName = curDrawPage.getFileName();
        String drawingPath = String.format(mSourcePathFormat, fileName);

        String savePath = String.format(mTargetPathFormat, fileName);

        Bitmap bitmap;
        if (curDrawPage.getPageNo() == 0) {
            bitmap = saveFirstDrawing(drawingPath, savePath, nextDrawPage);
        } else {
            bitmap = saveRestDrawing(lackHeight, drawingPath, savePath, nextDrawPage);
        }

        if (bitmap == null) {
            curDrawPage.dispose();
        } else {
            curDrawPage.setBaseImage(bitmap);
        }

        // The source drawing is removed once its slice is saved. Pages run in ascending order, so
        // the previous page's fillLack has already read from it.
        new File(drawingPath).delete();
    }

    /**
     * Slots are indexed by page number, so absent numbers stay null and a duplicate number keeps
     * the later page.
     */
    private IPage[] makePageArray(List<IPage> pageList, int drawPageSize) {
        IPage[] pageArray = new IPage[drawPageSize];
        for (IPage page : pageList) {
            int pageNo = page.getPageNo();
            pageArray[pageNo] = page;
        }

        return pageArray;
    }

    /**
     * Each page's drawing shrinks by 1/mWidthRatio, so the empty band grows with each page. With
     * page height 2160, ratio 1080/972 and top margin 100, the first band is round(2160 - 1944 -
     * 100) = 116.
     */
    private int getNextLackHeight(int lackHeight) {
        if (lackHeight == 0) {
            lackHeight = Math.round(mPageHeight - (float)mPageHeight / mWidthRatio - mSavingData.mDrawingTopMargin);
        } else {
            // The next page starts 116 * ratio ≈ 129 source rows down, and its remaining rows
            // scale to about 1828. That gives a band of 2160 - 1828 = 332, the same value
            // saveRestDrawing computes locally.
            lackHeight = mPageHeight - Math.round((mPageHeight - (lackHeight * mWidthRatio)) / mWidthRatio);
        }
        return lackHeight;
    }

    /**
     * For page 0, the whole source drawing is scaled to mResizedWidth and passed to
     * buildTransformedBitmap. A missing source gives a blank page-size bitmap.
     */
    private Bitmap saveFirstDrawing(String drawingPath, String savePath, IPage firstPage) {
        // For example, 2160 * 972 / 1080 = 1944 rows.
        int scaledHeight = Math.round((float)mPageHeight * mResizedWidth / mPageWidth);

        Bitmap scaledBitmap;
        File drawingFile = new File(drawingPath);
        if (drawingFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(drawingPath, options);
            bitmap = Bitmap.createScaledBitmap(bitmap, mResizedWidth, scaledHeight, false);
            scaledBitmap = buildTransformedBitmap(bitmap);
        } else {
            scaledBitmap = Bitmap.createBitmap(mPageWidth, mPageHeight, Bitmap.Config.ARGB_8888);
        }

        // Same as the first step of getNextLackHeight, for example 2160 - 1944 - 100 = 116.
        int lackHeight = Math.round(((float)mPageHeight) - scaledHeight - mSavingData.mDrawingTopMargin);
        if (firstPage != null && lackHeight > 0) {
            fillLack(scaledBitmap, lackHeight, firstPage);
        }

        // A fully transparent slice is not written and yields null.
        if (BitmapUtils.isCleanTransparentBitmap(scaledBitmap)) {
            return null;
        }

        BitmapUtils.saveBitmapToFile(new File(savePath), scaledBitmap);

        return scaledBitmap;
    }

    /**
     * For later pages, skips the source rows already shown at the bottom of the previous slice.
     * The remaining rows are scaled to mResizedWidth and drawn from the top, with no top margin.
     * The slice's own bottom band is then filled from the next page.
     */
    private Bitmap saveRestDrawing(int lackHeight, String drawingPath, String savePath, IPage nextDrawPage) {
        Bitmap scaledBitmap = Bitmap.createBitmap(mPageWidth, mPageHeight, Bitmap.Config.ARGB_8888);

        try {
            // Converts the previous band back to source rows, for example 1080 * 116 / 972 ≈ 129.
            int drawingTop = Math.round((float)mPageWidth * lackHeight / mResizedWidth);
            // For example, round((2160 - 129) * 972 / 1080) = 1828.
            int drawingHeight = Math.round((float)(mPageHeight - drawingTop) * mResizedWidth / mPageWidth);

            File backgroundFile = new File(drawingPath);
            if (!backgroundFile.exists()) {
                // A missing source is replaced by an empty bitmap file so that the region decoder
                // has a file to open.
                BitmapUtils.makeEmptyBitmapFile(mSavingData.mAppContext, backgroundFile);
            }

            if (backgroundFile.exists()) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(drawingPath, false);
                Rect rect = new Rect(0, drawingTop, mPageWidth, mPageHeight);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                Bitmap bitmap = decoder.decodeRegion(rect, options);
                decoder.recycle();
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, mResizedWidth, drawingHeight, false);
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.drawBitmap(resizedBitmap, mSavingData.mDrawingLeftMargin, 0, null);
                resizedBitmap.recycle();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            // The band left under this slice, for example 2160 - 1828 = 332.
            lackHeight = mPageHeight - drawingHeight;
            if (nextDrawPage != null && lackHeight > 0) {
                fillLack(scaledBitmap, lackHeight, nextDrawPage);
            }
        } catch (IOException e) {
            Log.e(TAG, "getImageObjectBitmap: IOException:" + e.getMessage());
        }

        if (BitmapUtils.isCleanTransparentBitmap(scaledBitmap)) {
            return null;
        }

        BitmapUtils.saveBitmapToFile(new File(savePath), scaledBitmap);
        return scaledBitmap;
    }

    /**
     * Copies the top of the next page's source drawing into the bottom lackHeight rows of the
     * slice, so strokes that cross the page boundary continue.
     */
    private void fillLack(Bitmap scaledBitmap, int lackHeight, IPage nextDrawPage) {
        String fileName = nextDrawPage.getFileName();
        String drawingPath = String.format(mSourcePathFormat, fileName);

        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(drawingPath, false);
            int bitmapWidth = decoder.getWidth();
            // Source rows matching the band at the resized scale, for example 1080 * 116 / 972 ≈
            // 129 rows for a 116-row band.
            int decodableHeight = Math.round((float)bitmapWidth * lackHeight / mResizedWidth);

            Rect rect = new Rect(0, 0, bitmapWidth, decodableHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decoder.decodeRegion(rect, options);
            decoder.recycle();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, mResizedWidth, lackHeight, false);
            Canvas canvas = new Canvas(scaledBitmap);
            // Uses the same left margin as the slice body so both parts line up.
            canvas.drawBitmap(resizedBitmap, mSavingData.mDrawingLeftMargin, mPageHeight - lackHeight, null);
            resizedBitmap.recycle();
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            Log.e(TAG, "getImageObjectBitmap: IOException");
        }
    }

    @Override
    protected boolean insertDrawingBitmap() {
        LongSavingData longSavingData = (LongSavingData) mSavingData;

        List<IPage> pageList = longSavingData.getPageList();
        if (pageList == null || pageList.size() == 0) {
            return false;
        }

        MemoFacade memoFacade = new MemoFacade(mSavingData.mAppContext);
        mMemoPathList = new ArrayList<>();
        for (IPage page : pageList) {
            if (page.isEmpty()) {
                continue;
            }

            MemoPath memoPath = new MemoPath();
            memoPath.mOffset = 0;
            memoPath.mLeft = 0;
            memoPath.mTop = 0;
            memoPath.mPage = page.getPageNo();
            memoPath.setMemoId(mMemoId);
            // The page's vertical offset replaces the 0 set above.
            memoPath.mOffset = page.getOffsetY();

            String fileName = page.getFileName();

            memoPath.mFileName = fileName;
            mMemoPathList.add(memoPath);
        }
        // Passes empty lists for the other two collections and the device's longer side as the
        // height.
        memoFacade.saveMemoPaths(mMemoPathList, Collections.emptyList(), Collections.emptyList(), DeviceInfoUtils.getRealDeviceMaxSize(mSavingData.mAppContext), mMemoId);

        return true;
    }

    /**
     * Both getters return the size set by saveLongFullImage or saveBackgroundOnly, and 0 before
     * either runs.
     */
    @Override
    int getImageHeight() {
        return mImageHeight;
    }

    @Override
    int getImageWidth() {
        return mImageWidth;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // After the base handling, the editor, storage and text modes close the screen, so
        // mContext must be an Activity in those modes or the cast fails.
        super.onPostExecute(result);
        // here, we'll finish activity.
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_EDITOR || mSavingData.mMode == QuickModeConstants.SAVE_MODE_STORAGE
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_TEXT) {
            ((Activity)mSavingData.mContext).finish();
        }
    }

    @Override
    void setPreviewImageForGrid(Memo memo, String bgFileName) {
        if (mMemoPathList != null && mMemoPathList.size() > 0) {
            insertMemoThumbnail(memo, bgFileName);
        } else {
            if (mBGSavedFile != null) {
                memo.setPreviewImage(mBGSavedFile.getName());
            }
        }
    }
}
