/*
 * Holds the image source (uri, file path, rect flag); the presenter runs createBitmap off the main
 * thread, then reads getBitmap.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ICropShotManager {
    Bitmap getBitmap();
    void createBitmap();

    void setFilePath(String filePath);
    String getFilePath();
    void setUri(Uri uri);
    Uri getUri();
    void setIsRectBitmap(boolean value);
    boolean isRectBitmap();
}
