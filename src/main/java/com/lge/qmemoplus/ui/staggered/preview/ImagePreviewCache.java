/*
 * Holds decoded preview bitmaps in one process-wide LRU map keyed by string, capped by entry count
 * at 20 because LruCache counts each entry as one by default. ImagePreview reads and fills it.
 * dispose recycles the bitmaps and drops the map; the next lookup builds a new one, and adds made
 * before then are ignored.
 */
package com.lge.qmemoplus.ui.staggered.preview;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.lge.qmemoplus.utils.Logd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ImagePreviewCache {
    private static final int CACHE_MAX_SIZE = 20;
    private LruCache<String, Bitmap> mMemoryCache;
    private static ImagePreviewCache sInstance;
    private ImagePreviewCache() {
        mMemoryCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE);
    }

    public static ImagePreviewCache getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ImagePreviewCache.class) {
            if (sInstance == null) {
                sInstance = new ImagePreviewCache();
            }
        }
        return sInstance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (mMemoryCache == null) {
            Logd.d("[ImagePreviewCache]", "[addBitmapToMemoryCache] cache is null. maybe disposed.");
            return;
        }
        // An existing entry is kept, so the first bitmap stored for a key stays.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        if (mMemoryCache == null) {
            mMemoryCache = new LruCache<String, Bitmap>(CACHE_MAX_SIZE);
        }

        return mMemoryCache.get(key);
    }

    public void dispose() {
        if (mMemoryCache == null) {
            return;
        }
        // Iterates a snapshot; removing from the copy leaves the live cache as it is, which is why
        // evictAll clears it afterwards.
        Map<String, Bitmap> cacheCopy = mMemoryCache.snapshot();

        Iterator<Map.Entry<String, Bitmap>> cursor = cacheCopy.entrySet().iterator();
        while (cursor.hasNext()) {
            Map.Entry<String, Bitmap> entry = cursor.next();
            Bitmap bitmap = entry.getValue();
            if (bitmap != null) {
                bitmap.recycle();
            }
            cursor.remove();
        }
        mMemoryCache.evictAll();
        mMemoryCache = null;
    }

    /**
     * Keeps only entries whose key equals some id in ids; every other bitmap is recycled and
     * removed, so an empty list empties the cache but keeps it usable.
     */
    public void dispose(ArrayList<String> ids) {
        if (mMemoryCache == null) {
            return;
        }
        Map<String, Bitmap> cacheCopy = mMemoryCache.snapshot();

        Iterator<Map.Entry<String, Bitmap>> cursor = cacheCopy.entrySet().iterator();
        while (cursor.hasNext()) {
            Map.Entry<String, Bitmap> entry = cursor.next();

            boolean remove = true;

            for (String id : ids) {
                if (entry.getKey().equals(id)) {
                    remove = false;
                    break;

                }
            }

            if (remove) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                cursor.remove();
                mMemoryCache.remove(entry.getKey());
            }
        }
    }
}
