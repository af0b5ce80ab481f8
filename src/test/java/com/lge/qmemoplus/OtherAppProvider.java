package com.lge.qmemoplus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Another app's content provider on the device, for the tests: it names no type and takes no
 * writes; each test's provider gives its own query and what else it answers.
 */
public abstract class OtherAppProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
