/*
 * A single, lazily created in-memory LRU cache of preview bitmaps keyed by path or resource-id
 * string. dispose recycles every cached bitmap and drops the shared instance, so the next
 * getInstance builds a new, empty cache.
 */
package com.lge.qmemoplus.ui.editor.coloring.gridview;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.Iterator;
import java.util.Map;

public class ColoringImageCache {
    private static ColoringImageCache sInstance;
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * LruCache counts entries by default when sizeOf is not overridden, so this limit is 15
     * bitmaps rather than bytes.
     */
    private static final int CACHE_MAX_SIZE = 15;

    public static ColoringImageCache getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (ColoringImageCache.class) {
            if (sInstance == null) {
                sInstance = new ColoringImageCache();
            }
        }
        return sInstance;
    }

    private ColoringImageCache() {
        mMemoryCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key wins, and a later bitmap for the same key is not
        // cached.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        // Rebuilds the map if dispose ran while a caller still held this instance.
        if (mMemoryCache == null) {
            mMemoryCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE);
        }
        return mMemoryCache.get(key);
    }

    public void dispose() {
        if (mMemoryCache == null) {
            return;
        }
        // The iterator walks a snapshot copy, so removing from it does not touch the cache.
        // evictAll then clears the real entries.
        Iterator<Map.Entry<String, Bitmap>> it = mMemoryCache.snapshot().entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            Bitmap bitmap = entry.getValue();
            if(bitmap != null) {
                bitmap.recycle();
            }

            it.remove();
        }

        mMemoryCache.evictAll();
        mMemoryCache = null;
        sInstance = null;
    }
}
