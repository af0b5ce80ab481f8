package com.lge.qmemoplus.utils.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.lge.qmemoplus.ui.editor.pen.IPage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads images into an {@link ImageCache}. Image views put and look up their decoded bitmaps;
 * drawing pages ask for their file with {@link #loadImage(String, IPage)}, which decodes it off
 * the UI thread and hands the result to the page.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private final Resources mResources;
    private ImageCache mImageCache;
    private final Set<String> mPending = new HashSet<>();

    public ImageLoader(Context context) {
        mResources = context.getResources();
    }

    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (mImageCache != null) {
            mImageCache.addBitmapToCache(key, drawable);
        }
    }

    public void addBitmapToCache(String key, Bitmap bitmap, IPage page) {
        if (mImageCache != null && bitmap != null) {
            mImageCache.addBitmapToCache(key, new PageBitmapDrawable(mResources, bitmap, page));
        }
    }

    public BitmapDrawable getImageFromCache(String key) {
        if (mImageCache == null) {
            return null;
        }
        return mImageCache.getBitmapFromMemCache(key);
    }

    public Map<String, BitmapDrawable> getMemCacheSnapshot() {
        if (mImageCache == null) {
            return new java.util.HashMap<>();
        }
        return mImageCache.snapshot();
    }

    /**
     * Gives the page the image of the file at path: at once from the cache, else after decoding
     * the file in the background. A path already being decoded is not decoded twice.
     */
    public void loadImage(String path, IPage page) {
        if (path == null || page == null) {
            return;
        }
        BitmapDrawable cached = getImageFromCache(path);
        if (cached != null) {
            page.setImageDrawable(cached);
            return;
        }
        synchronized (mPending) {
            if (!mPending.add(path)) {
                return;
            }
        }
        new PageLoaderTask(path, page).executeOnDualThread();
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    private class PageLoaderTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final String mPath;
        private final IPage mPage;

        PageLoaderTask(String path, IPage page) {
            mPath = path;
            mPage = page;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Pages draw on the decoded bitmap, so it must be mutable.
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
            if (bitmap == null) {
                Log.w(TAG, "cannot decode " + mPath);
                return null;
            }
            return new PageBitmapDrawable(mResources, bitmap, mPage);
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            synchronized (mPending) {
                mPending.remove(mPath);
            }
            if (drawable != null && !isCancelled()) {
                // Cached only now, on the UI thread: a page drawn from the cache before it got
                // the image would draw it a second time over itself.
                addBitmapToCache(mPath, drawable);
                mPage.setImageDrawable(drawable);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable drawable) {
            synchronized (mPending) {
                mPending.remove(mPath);
            }
        }
    }
}
