package com.lge.qmemoplus.quickmode;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.qmemoplus.OtherAppProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device gallery of the app's time (MediaStore before scoped storage), which takes a row
 * naming its file in _data. Robolectric's own media provider follows today's rule and refuses
 * _data, so the capture tests put this one in its place.
 */
public class LegacyGallery extends OtherAppProvider {

    static final List<ContentValues> sRows = new ArrayList<>();

    public static void install() {
        sRows.clear();
        Robolectric.setupContentProvider(LegacyGallery.class, MediaStore.AUTHORITY);
    }

    /** The _data paths of the images the gallery was told about, oldest first. */
    public static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ContentValues row : sRows) {
            paths.add(row.getAsString(MediaStore.MediaColumns.DATA));
        }
        return paths;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        sRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, sRows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
    }
}
