/*
 * Byte-bounded LRU cache of thumbnail bitmaps keyed by media id, guarded by mLock. The cache is
 * created only when enough heap headroom remains; otherwise mCache stays null and every method
 * becomes a no-op or returns null. Ids added with isEventList are tracked in mIds, so replacing
 * their entry recycles the old bitmap.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailCacheManager {
    private static final String TAG = ThumbnailCacheManager.class.getSimpleName();
    /**
     * Capacity is 15 × 192 × 4 × 1024 = 11,796,480 bytes, measured with Bitmap.getByteCount.
     */
    private static final int THUMB_SIZE = 192 * 4 * 1024;
    private final int sMaxSize = 15 * THUMB_SIZE;

    private LruCache<Long, Bitmap> mCache;
    private Object mLock = new Object();
    private List<Long> mIds;

    public ThumbnailCacheManager() {
        if (!isAllocatable())
            return;
        mIds = new ArrayList<Long>();
        mCache = new LruCache<Long, Bitmap>(sMaxSize) {

            @Override
            protected int sizeOf(Long key, Bitmap value) {
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue,
                    Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                synchronized (mLock) {
                    if (mIds.contains(key)) {
                        // The old bitmap is recycled only when a live bitmap replaces it; eviction
                        // (newValue null) leaves it unrecycled but still drops its id.
                        if (oldValue != null && !oldValue.isRecycled() && newValue != null
                                && !newValue.isRecycled()) {
                            oldValue.recycle();
                        }
                        mIds.remove(key);
                    }
                }
            }
        };
    }

    private boolean isAllocatable() {
        // Headroom is the maximum heap minus the part in use (total minus free); for example, a
        // 256 MB maximum with 100 MB used leaves 156 MB, enough for the cache.
        long nativeHeap = Runtime.getRuntime().maxMemory()
                - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        if (nativeHeap < sMaxSize) {
            Log.d(TAG, "[ThumbnailCacheManager]not allocatable");
            return false;
        }
        return true;
    }

    public void putBitmap(long id, Bitmap bitmap, boolean isEventList) {
        if (mCache == null)
            return;
        // An id that is already cached is not overwritten, and the lookup also marks it most
        // recently used.
        if (getBitmap(id) == null) {
            synchronized (mLock) {
                if (isEventList) {
                    mIds.add(id);
                }
                mCache.put(id, bitmap);
            }
        }
    }

    public Bitmap getBitmap(long id) {
        if (mCache == null)
            return null;
        synchronized (mLock) {
            return mCache.get(id);
        }
    }

    public void clear() {
        if (mCache == null)
            return;
        synchronized (mLock) {
            if (mCache.size() > 0) {
                mCache.evictAll();
            }
        }
    }
}
