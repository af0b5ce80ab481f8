/*
 * Draws a rounded preview image for a staggered-grid cell from a bitmap held in the shared
 * ImagePreviewCache. setImageBitmap records the path, the cell size and, for non-thumbnails, the
 * first memo object's size and angle, then loadBitmap either uses a cached bitmap or starts a
 * BitmapWorkerTask that decodes and scales the file off the UI thread. When that task finishes it
 * computes the source and destination rects, caches the bitmap and fades the view in. onDraw draws
 * only what the cache holds under getImageCacheKey and reloads on a miss, so the key, the rects
 * and the cached bitmap must agree.
 */
package com.lge.qmemoplus.ui.staggered.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.utils.media.BitmapUtils;

import java.io.File;
import java.util.List;

@RemoteViews.RemoteView
public class ImagePreview extends RoundImageView  {
    private static final String TAG = ImagePreview.class.getSimpleName();
    private String mImageAbsolutePath;
    private BitmapWorkerTask mBitmapTask;
    /**
     * Flag bits; HEIGHT_TYPE masks both HEIGHT_TOP and HEIGHT_CENTER so computeDrawingArea can
     * tell which vertical alignment is set.
     */
    private int mScaleType = HEIGHT_TOP;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Minimum cell height; when cropping to the cell shape would leave fewer bitmap rows than
     * this, computeDrawingArea narrows the width instead.
     */
    private int mViewHeightMin;
    private boolean mIsThumbnail;
    /**
     * Filled from the first memo object only for non-thumbnails; the ratio and angle also feed the
     * cache key.
     */
    private int mObjectAngle;
    private int mObjectWidth;
    private int mObjectHeight;
    private float mObjectRatio;
    private Rect mSrcRect = new Rect();
    private Rect mDestRect = new Rect();
    private Paint mBitmapPaint = new Paint();
    public static final int HEIGHT_TOP = 0x04;
    public static final int HEIGHT_CENTER = 0x08;
    private static final int HEIGHT_TYPE = 0x0C;
    /**
     * Shared by every instance; when true getCreateBitmap halves the output width.
     */
    private static boolean sIsReduceBitmapSize = false;
    public ImagePreview(Context context) {
        this(context, null);
    }

    public ImagePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        setRoundSize(context.getResources().getDimension(R.dimen.item_round_thumbnail));
    }

    public void resetImage() {
        mImageAbsolutePath = null;
    }

    /**
     * An empty path returns before any state changes. Thumbnails skip the database query and keep
     * the earlier object values, which their cache key ignores. Thumbnails align to the top, all
     * other images to the vertical centre.
     */
    public void setImageBitmap(String path, String memoGroupId, int minHeight, boolean isThumbnail,
            int itemWidth, int itemHeight, long memoId) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mIsThumbnail = isThumbnail;
        if (!isThumbnail) {
            long start = System.currentTimeMillis();
            List<MemoObject> objects = new MemoFacade(getContext()).loadMemoObjects(memoId, memoGroupId);
            int width = 0;
            int height = 0;
            int angle = 0;
            if (objects != null && objects.size() > 0) {
                width = objects.get(0).getWidth();
                height = objects.get(0).getHeight();
                angle = objects.get(0).getAngle();
            }
            Log.d(TAG, "db q  " + (System.currentTimeMillis() - start));
            // Folds the angle into one turn, e.g. 450 becomes 90; a negative angle stays negative
            // because Java's % keeps the dividend's sign.
            mObjectAngle = angle % 360;
            mObjectWidth = width;
            mObjectHeight = height;
            mObjectRatio = (float) mObjectWidth / mObjectHeight;
        }
        mViewHeightMin = minHeight;
        mScaleType = HEIGHT_CENTER;
        if (mIsThumbnail) {
            mScaleType = HEIGHT_TOP;
        }
        mViewWidth = itemWidth;
        mViewHeight = itemHeight;
        // Cancelling a task that is decoding a different path keeps its onPostExecute from caching
        // and showing the old image.
        if (mBitmapTask != null && !path.equals(mImageAbsolutePath)) {
            mBitmapTask.cancel(true);
        }
        mImageAbsolutePath = path;
        loadBitmap();
    }

    /**
     * A cache hit sets the rects and shows the image at once; a miss hides the view with alpha 0
     * until the task's onPostExecute fades it in.
     */
    private void loadBitmap() {
        String key = getImageCacheKey();
        Bitmap bitmap = ImagePreviewCache.getInstance().getBitmapFromMemCache(key);
        if (bitmap == null) {
            setAlpha(0f);
            mBitmapTask = new BitmapWorkerTask(mImageAbsolutePath, key, mIsThumbnail,
                    mObjectAngle, mObjectWidth, mObjectHeight);
            mBitmapTask.execute();
        } else {
            computeDrawingArea(bitmap);
            setAlpha(1f);
        }
    }

    /**
     * Copies the path, key, thumbnail flag, angle and object size at start, so a later
     * setImageBitmap cannot change what this task decodes or where it caches the result.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private String mData;
        private boolean mIsThumbnail;
        private int mObjectAngle;
        private int mObjectWidth;
        private int mObjectHeight;
        private String mCacheKey;

        public BitmapWorkerTask(String path, String key, boolean isThumnail, int angle, int width,
                int height) {
            mData = path;
            mCacheKey = key;
            mIsThumbnail = isThumnail;
            mObjectAngle = angle;
            mObjectHeight = height;
            mObjectWidth = width;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Void... params) {
            return getCreateBitmap(mData, mIsThumbnail, mObjectAngle, mObjectWidth,
                    mObjectHeight);
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The rects are set on the UI thread before the bitmap enters the cache, because
                // onDraw draws only a cached bitmap and must find rects that match it. They are
                // set only while the view still shows this image.
                if (mCacheKey.equals(getImageCacheKey())) {
                    computeDrawingArea(bitmap);
                }
                ImagePreviewCache.getInstance().addBitmapToMemoryCache(mCacheKey, bitmap);
                // Fades in, over 200 ms, a view that loadBitmap hid.
                if (getAlpha() < 1f) {
                    animate().alpha(1f).setDuration(200);
                }
                invalidate();
                onBitmapTaskFinished();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once setImageBitmap has given both item dimensions, they fix the view size; before that
        // normal measurement applies.
        if (mViewWidth != 0 && mViewHeight != 0) {
            setMeasuredDimension(mViewWidth, mViewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Picks the bitmap region that fills the cell. Example: a 400x800 bitmap in a 200x300 cell
     * gives scaleW 2, 600 source rows; with HEIGHT_CENTER srcY is (800-600)/2 = 100, so rows 100
     * to 700 are drawn into the 200x300 destination.
     */
    public void computeDrawingArea(Bitmap bitmap) {
        int cropW = bitmap.getWidth();
        int cropH = bitmap.getHeight();
        float scaleW = (float) cropW / mViewWidth;
        float scaleH = (float) cropH / mViewHeight;
        int adjustRetHeight = (int) (mViewHeight * scaleW);
        if (cropH <= adjustRetHeight) {
            adjustRetHeight = cropH;
        }
        // Wide bitmaps keep their full height and crop the width. Example: 800x400 in a 200x300
        // cell with a 250 minimum gives scaleW 4, rows 400, below 1000, so cropW becomes 266 and
        // the crop starts at x 267.
        if (adjustRetHeight < (mViewHeightMin * scaleW) && cropW > mViewWidth * scaleH) {
            cropW = (int) (mViewWidth * scaleH);
            adjustRetHeight = cropH;
        }

        // srcWidth and srcHeight are the right and bottom edges, not sizes, as Rect.set expects.
        int srcX = (bitmap.getWidth() - cropW) / 2;
        int srcY = 0;
        int srcWidth = srcX + cropW;
        int srcHeight = srcY + adjustRetHeight;
        
        float lineSpace = 0;
        if ((mScaleType & HEIGHT_TYPE) == HEIGHT_CENTER) {
            srcY = (bitmap.getHeight() - adjustRetHeight) / 2;
            srcHeight = srcY + adjustRetHeight;
        }

        mSrcRect.set(srcX, srcY, srcWidth, srcHeight);
        // The clip padding passed to RoundImageView is the item padding less half a pixel.
        lineSpace = getContext().getResources().
                getDimension(R.dimen.staggered_preview_item_padding) - 0.5f;

        mDestRect.set(0, 0, mViewWidth, mViewHeight);
        super.setClipPadding(lineSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A miss, e.g. after eviction from the 20-entry cache, restarts loading instead of
        // drawing.
        Bitmap bitmap = ImagePreviewCache.getInstance().getBitmapFromMemCache(getImageCacheKey());
        if (bitmap != null) {
            super.onDraw(canvas);
            canvas.drawBitmap(bitmap, mSrcRect, mDestRect, mBitmapPaint);
        } else {
            loadBitmap();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (TextUtils.isEmpty(mImageAbsolutePath)) {
            return;
        }
        Bitmap bitmap = ImagePreviewCache.getInstance().getBitmapFromMemCache(
                getImageCacheKey());
        // Starts no second decode while a task is pending; mBitmapTask is cleared only after a
        // non-null result.
        if (visibility == View.VISIBLE && bitmap == null && mBitmapTask == null) {
            loadBitmap();
        }
    }

    /**
     * Runs on the worker thread. Scales the decoded image to the cell width, or 500 when the size
     * is unknown, keeping its aspect ratio: a 1000x2000 image in a 300-wide cell becomes 300x600,
     * or 150x300 when reduction is on.
     */
    private Bitmap getCreateBitmap(String path, boolean isThumnail, int angle,
            int width, int height) {
        Bitmap bitmap = null;
        int outWidth = 1;
        int outHeight= 1;

        if (new File(path).exists()) {
            bitmap = PreviewUtils.getPreviewImage(path, isThumnail, angle, width, height);
        } else {
            return null;
        }

        if (bitmap != null) {
            outWidth = (mViewWidth > 0 && mViewHeight > 0) ? mViewWidth : 500;
        } else {
            Log.d(TAG, "bitmap is null");
            return null;
        }

        if(sIsReduceBitmapSize) {
            outWidth = outWidth / 2;
        }

        outHeight = (int) ((float)bitmap.getHeight() / bitmap.getWidth() * outWidth);

        if (outHeight <= 0) {
            outHeight = 1;
        }
        // Too tall for a texture: size by cell height instead, e.g. 100x20000 with a height of 300
        // gives width 1.5, stored as 1, and height 300.
        if (outHeight > BitmapUtils.getMaxTextureSize()) {
            int temp = (mViewHeight > 0) ? mViewHeight : 1;
            outWidth = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * temp);
            outHeight = temp;
            if (outWidth <= 0) {
                outWidth = 1;
            }
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);

        return bitmap;
    }

    private void onBitmapTaskFinished() {
        mBitmapTask = null;
    }

    public static void setReduceBitmapSize(boolean fourK) {
        sIsReduceBitmapSize = fourK;
    }

    /**
     * Thumbnails key by path alone; others add ratio and angle, so one file drawn for different
     * objects is cached separately.
     */
    public String getImageCacheKey() {
        if (TextUtils.isEmpty(mImageAbsolutePath)) {
            return null;
        }
        return mIsThumbnail ? mImageAbsolutePath :
                mImageAbsolutePath + "_" + mObjectRatio + "_" + mObjectAngle;
    }

    /**
     * True when the ratios differ by at most 0.2, e.g. 1.5 and 1.65.
     */
    private boolean isSameRatio(float objRatio, float imgRatio) {
        Log.d(TAG, "[getImageObjectBitmap] " + imgRatio + " obj " + objRatio);
        if (Math.abs(objRatio - imgRatio) <= 0.2) {
            return true;
        } else {
            return false;
        }
    }
}
