/*
 * A square, rounded preview image that shows a coloring page from a file path or, when no such
 * file exists, from a raw resource. loadBitmap first checks ColoringImageCache, and on a miss
 * hides the view and starts a background task that decodes, caches and fades the result in. The
 * preview width is static, so every instance measures to the same square, and it has to be set
 * before layout.
 */
package com.lge.qmemoplus.ui.editor.coloring.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import com.lge.qmemoplus.common.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ColoringImageView extends RoundImageView {
    private static final String TAG = ColoringImageView.class.getSimpleName();
    private BitmapWorkerTask mBitmapWorkerTask;
    private String mPath;
    private static int sPreviewWidth;

    public ColoringImageView(Context context) {
        this(context, null);
    }

    public ColoringImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoringImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The measure specs are ignored. If setPreviewWidth has not been called, the view measures to
     * 0 by 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a square of the preview width
        setMeasuredDimension(sPreviewWidth, sPreviewWidth);
    }

    public static void setPreviewWidth(int width) {
        sPreviewWidth = width;
    }

    /**
     * A running task is cancelled only when the path changes, so re-binding the same page lets the
     * pending decode finish. The path must not be null.
     */
    public void loadBitmap(String path, int resourceId) {

        if (null != mBitmapWorkerTask && !path.equals(mPath)) {
            mBitmapWorkerTask.cancel(true);
        }

        mPath = path;

        Bitmap bitmap = ColoringImageCache.getInstance().getBitmapFromMemCache(mPath);
        // A cache hit is shown at once and fully opaque, undoing any fade a previous load left
        // behind.
        if (null != bitmap) {
            setImageBitmap(bitmap);
            setAlpha(1.0f);
            return;
        }

        // The view stays invisible until onPostExecute fades the decoded bitmap in.
        setAlpha(0.0f);
        mBitmapWorkerTask = new BitmapWorkerTask(mPath, resourceId);
        mBitmapWorkerTask.execute();
    }

    /**
     * An existing file is decoded and, when its width differs from the preview width, scaled to a
     * preview-width square. Otherwise the resource id is opened as a raw resource, which is how
     * preload keys (resource-id strings, not file paths) are loaded.
     */
    private Bitmap getCreateBitmap(String path, int resourceId) {
        Bitmap bitmap = null;
        File imgFile = new File(path);

        if (imgFile.exists()) {
            bitmap = BitmapFactory.decodeFile(path);

            if (bitmap != null && bitmap.getWidth() != sPreviewWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, sPreviewWidth, sPreviewWidth, true);
            }
        } else {
           Log.d(TAG,"resourceId : " + resourceId);
           // The stream is closed automatically, and the catch only logs an IOException from
           // reading or closing.
           try (InputStream is = getContext().getResources().openRawResource(resourceId)) {
               bitmap = BitmapFactory.decodeStream(is);
           } catch (IOException e) {
               Log.w(TAG, "close failed", e);
           }
        }
        return bitmap;
    }

    /**
     * Keeps its own copy of the path and resource id so that a later loadBitmap on this view
     * cannot change what the task decodes.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private String mPath;
        private int mResourceId;
        public BitmapWorkerTask(String path,int resId) {
            mPath = path;
            mResourceId = resId;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a worker thread. A bitmap that fails to decode is neither cached nor shown.
            Bitmap bitmap = getCreateBitmap(mPath, mResourceId);
            if (null == bitmap) {
                return null;
            }
            ColoringImageCache.getInstance().addBitmapToMemoryCache(mPath, bitmap);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only the task still recorded on this view may set the image, so a recycled cell
            // never shows a bitmap from an earlier binding.
            if (null != result && mBitmapWorkerTask == this) {
                setImageBitmap(result);
                if (getAlpha() < 1.0f) {
                    animate().alpha(1.0f).setDuration(200);
                }
            }
            // Clears the reference, if still current, so the next loadBitmap has no task to cancel.
            if (mBitmapWorkerTask == this) {
                mBitmapWorkerTask = null;
            }
        }
    }
}
