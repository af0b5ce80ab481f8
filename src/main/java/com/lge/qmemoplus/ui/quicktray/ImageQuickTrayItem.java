/*
 * Supplies the image-specific parts of a thumbnail quick tray: the external MediaStore images
 * table, the columns to query, and per-row readers for id, size, display name and MIME type. Each
 * reader catches any cursor exception, logs its class name, and returns 0 or null, so one bad row
 * yields blank values instead of aborting the listing. A thumbnail comes from a stored file path
 * when one is known for the id, and otherwise from the MediaStore mini thumbnail.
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

public class ImageQuickTrayItem extends ThumbnailQuickTrayItem {
    private static final String TAG = ImageQuickTrayItem.class.getSimpleName();

    /**
     * These indexes must match the order of PROJECTION; index 1 (ORIENTATION) is queried but never
     * read here.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_SIZE = 2;
    private static final int COLUMN_INDEX_NAME = 3;
    private static final int COLUMN_INDEX_TYPE = 4;
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE };

    public ImageQuickTrayItem(IQuickTrayHolder quickTrayHolder, boolean isInMultiWindowMode, boolean isPresentationMode) {
        super(AttachManager.ATTACH_IMAGE, quickTrayHolder, isInMultiWindowMode, isPresentationMode);
    }

    @Override
    protected Uri getUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected long getId(Cursor cursor) {
        long result = 0;

        try {
            result = cursor.getLong(COLUMN_INDEX_ID);
        } catch (Exception e) {
            Log.e(TAG, "getId() : " + e.getClass().getSimpleName());
        }

        return result;
    }

    @Override
    protected long getSize(Cursor cursor) {
        long result = 0;

        try {
            result = cursor.getLong(COLUMN_INDEX_SIZE);
        } catch (Exception e) {
            Log.e(TAG, "getSize() : " + e.getClass().getSimpleName());
        }
        return result;
    }

    @Override
    protected String getName(Cursor cursor) {
        String result = null;

        try {
            result = cursor.getString(COLUMN_INDEX_NAME);
        } catch (Exception e) {
            Log.e(TAG, "getName() : " + e.getClass().getSimpleName());
        }
        return result;
    }

    @Override
    protected String getMimeType(Cursor cursor) {
        String result = null;

        try {
            result = cursor.getString(COLUMN_INDEX_TYPE);
        } catch (Exception e) {
            Log.e(TAG, "getMimeType() : " + e.getClass().getSimpleName());
        }
        return result;
    }

    @Override
    protected Bitmap getThumbnail(ContentResolver contentResolver, Uri uri,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            // The id is narrowed to int only for the stored-path lookup; the MediaStore fallback
            // parses the full long id again.
            int id = (int) ContentUris.parseId(uri);
            String path = mThumbnailStoreData != null ? mThumbnailStoreData.get(id) : null;

            // A known path that fails to decode (bitmap null) falls through to the MediaStore
            // thumbnail rather than returning null.
            if (path != null && (bitmap = BitmapFactory.decodeFile(path)) != null) {
                return bitmap;
            }
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver,
                    ContentUris.parseId(uri), MediaStore.Images.Thumbnails.MINI_KIND, options);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Log.v(TAG, "getThumbnail OutOfMemoryError");
            return null;
        }
    }
}
