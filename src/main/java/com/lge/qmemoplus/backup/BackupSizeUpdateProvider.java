/*
 * Reports the backup data size through the update call rather than through a query. Each update
 * measures the qmemoplus.db database file, adds the attachment size reported by
 * QMemoPlusBackupAgent.FileWalker with the private locked_memo folder included, and returns the
 * total in kilobytes as the update count. Every other provider operation does nothing.
 */
package com.lge.qmemoplus.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Provide the size of the backup information
 */
public class BackupSizeUpdateProvider extends ContentProvider {
    public static final String TAG = BackupSizeUpdateProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The uri, values and selection arguments are ignored, and a missing database file simply
        // counts as zero bytes.
        File dbFile = getContext().getDatabasePath("qmemoplus.db");
        long byteSize = 0;
        if (dbFile.exists()) {
            byteSize = dbFile.length();
            Log.d(TAG, "[update] dbFile exist byteSize : " + byteSize);
        }

        QMemoPlusBackupAgent.FileWalker fileWalker = new QMemoPlusBackupAgent.FileWalker();
        // getDir creates the folder if it is absent, so the path given to the walker always
        // exists.
        File lockedMemoFolder = getContext().getDir("locked_memo", Context.MODE_PRIVATE);
        fileWalker.addSecondaryPath(lockedMemoFolder.getAbsolutePath());

        byteSize = byteSize + fileWalker.getAttachmentSize();
        Log.d(TAG, "[update] byteSize : " + byteSize);
        int kiloSize = changeKiloByte(byteSize);
        Log.d(TAG, "[update]kiloSize : " + kiloSize);

        return kiloSize;
    }

    private int changeKiloByte(long byteSize) {
        // 0b  == 0Kb
        // 4b  == 1Kb
        // 16b  == 1Kb
        // 512b == 1Kb
        // 1024b == 1Kb
        // 4099b == 4Kb

        // zero or negative size is zero
        if (0L >= byteSize)
            return 0;

        // if between zero and Kilo byte, return 1Kb
        if (0L < byteSize && byteSize < 1024L)
            return 1;

        // if 1kbyte, return 1Kb
        if (byteSize == 1024L)
            return 1;

        // Partial kilobytes are dropped, e.g. 2047 bytes gives 1 and 3072 gives 3.
        return (int) (byteSize / 1024L);
    }
}
