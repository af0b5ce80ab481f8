/*
 * Provides the video source for the thumbnail tray: the external video collection, four columns,
 * and bitmap decoding. Each column reader catches any exception, logs only the exception class,
 * and returns 0 or null. Thumbnails come first from the file path in the shared thumbnail map and
 * otherwise from the MediaStore mini thumbnail. An OutOfMemoryError yields null, so the base class
 * shows the video error image.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import com.lge.qmemoplus.ui.editor.AttachManager;

public class VideoQuickTrayItem extends ThumbnailQuickTrayItem {

    private static final String TAG = VideoQuickTrayItem.class.getSimpleName();

    private static final String[] PROJECTION = new String[] {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.MIME_TYPE
    };

    /**
     * The indexes follow the PROJECTION order; reordering one requires changing the other.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_SIZE = 1;
    private static final int COLUMN_INDEX_NAME = 2;
    private static final int COLUMN_INDEX_TYPE = 3;

    public VideoQuickTrayItem(IQuickTrayHolder holder, boolean isMultiWindowMode, boolean isFloatingMode) {
        super(AttachManager.ATTACH_VIDEO, holder, isMultiWindowMode, isFloatingMode);
    }

    @Override
    protected Uri getUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected long getId(Cursor c) {
        // On failure it returns 0, so the base class builds an item URI ending in "/0".
        try {
            return c.getLong(COLUMN_INDEX_ID);
        } catch (Exception e) {
            Log.e(TAG, "getId() : " + e.getClass().getSimpleName());
            return 0;
        }
    }

    @Override
    protected long getSize(Cursor c) {
        try {
            return c.getLong(COLUMN_INDEX_SIZE);
        } catch (Exception e) {
            Log.e(TAG, "getSize() : " + e.getClass().getSimpleName());
            return 0;
        }
    }

    @Override
    protected String getName(Cursor c) {
        try {
            return c.getString(COLUMN_INDEX_NAME);
        } catch (Exception e) {
            Log.e(TAG, "getName() : " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    protected String getMimeType(Cursor c) {
        try {
            return c.getString(COLUMN_INDEX_TYPE);
        } catch (Exception e) {
            Log.e(TAG, "getMimeType() : " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    protected Bitmap getThumbnail(ContentResolver resolver, Uri uri,
            BitmapFactory.Options options) {
        try {
            // The id is cast to int to match the int keys of mThumbnailStoreData.
            int id = (int) ContentUris.parseId(uri);
            if (mThumbnailStoreData != null) {
                String storedPath = mThumbnailStoreData.get(id);
                if (storedPath != null) {
                    // The file is decoded without the passed options, so the default bitmap config
                    // applies.
                    Bitmap thumb = BitmapFactory.decodeFile(storedPath);
                    if (thumb != null) {
                        return thumb;
                    }
                }
            }
            // Mini-kind thumbnail decoded with the caller's options (RGB_565).
            return MediaStore.Video.Thumbnails.getThumbnail(resolver, ContentUris.parseId(uri),
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
        } catch (OutOfMemoryError e) {
            // Memory exhaustion is logged and turned into null rather than ending the loader
            // thread.
            Log.v(TAG, "getThumbnail OutOfMemoryError");
        }
        return null;
    }
}
