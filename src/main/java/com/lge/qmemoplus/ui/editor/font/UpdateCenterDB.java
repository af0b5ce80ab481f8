/*
 * Checks whether a package name has a row in a content provider's update_app_info table. It
 * returns true only when a query filtered on package_name finds at least one row, and false in
 * every other case.
 */
package com.lge.qmemoplus.ui.editor.font;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class UpdateCenterDB {

    public static final String AUTHORITY = "com.lge.appbox.contentprovider";
    public static final Uri UPDATE_APP_INFO_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/update_app_info");
    public static final String PACKAGE_NAME_FIELD = "package_name";
    public static final String[] TABLE_UPDATEAPP_PROJ = { PACKAGE_NAME_FIELD };

    public static Boolean isExistsApkInUpdateCenter(final Context context,
            final String packageName) {

        // A null context or a null or empty name gives false without any query.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        Cursor cursor = null;
        Boolean ret = false;
        String selection = PACKAGE_NAME_FIELD + " = ?";
        String[] selectionArgs = { packageName };
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            }

            cursor = contentResolver.query(UPDATE_APP_INFO_CONTENT_URI,
                    TABLE_UPDATEAPP_PROJ, selection, selectionArgs, null);
            if (cursor == null) {
                return ret;
            }

            // moveToFirst succeeds only when at least one row matches; no column values are read.
            if (cursor.moveToFirst()) {
                ret = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including the early returns
            // inside the try block.
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }
}
