package com.lge.qmemoplus.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import java.util.Map;

/**
 * Memory cache of decoded images, keyed by their path. It holds at most
 * {@link ImageCacheParams#memCacheSize} images; the least recently used one is dropped first.
 * A drawing page that leaves the cache with unsaved strokes is written to its file first, so the
 * loader finds the strokes there when the page is drawn again.
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    private final ImageCacheParams mCacheParams;
    private LruCache<String, BitmapDrawable> mMemoryCache;
    private boolean mClearing;

    public ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, cacheParams.memCacheSize)) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                    BitmapDrawable newValue) {
                if (evicted && !mClearing && oldValue instanceof PageBitmapDrawable) {
                    PageBitmapDrawable page = (PageBitmapDrawable) oldValue;
                    if (page.getPage() != null && page.getPage().getDirtyBit()) {
                        Log.d(TAG, "save evicted page " + key);
                        page.getPage().save();
                    }
                }
            }
        };
    }

    public ImageCacheParams getCacheParams() {
        return mCacheParams;
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        if (key == null || value == null) {
            return;
        }
        mMemoryCache.put(key, value);
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        return mMemoryCache.get(key);
    }

    public void removeBitmap(String key) {
        if (key != null) {
            mMemoryCache.remove(key);
        }
    }

    public Map<String, BitmapDrawable> snapshot() {
        return mMemoryCache.snapshot();
    }

    /** Drops every image; pages are not saved here, their owner decides that. */
    public void clearCache() {
        mClearing = true;
        mMemoryCache.evictAll();
        mClearing = false;
    }

    /**
     * What a cache is made with: the name of the folder its images belong to (empty for none),
     * the number of images kept in memory and the format images are written in.
     */
    public static class ImageCacheParams {
        public static final int DEFAULT_MEM_CACHE_SIZE = 5;

        public final String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
}
