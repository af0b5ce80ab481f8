/*
 * Decodes bitmaps for the editor's image views from a file path or a content Uri, and draws a
 * placeholder when the source is missing or unreadable. Both loaders first read only the image
 * bounds, then pass them to makeBitmapOption, which picks a sample size and pixel format for the
 * real decode from the requested scale and free heap. Out-of-memory during the real decode is
 * logged and yields null instead of crashing. makeOnClickListener gives the image views their
 * click behaviour: in lock mode it runs a temporary unlock task, otherwise it opens the original
 * file in an external viewer.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

final class QImageViewUtils {
    private final static String LOG_TAG = "QImageViewUtils";

    private QImageViewUtils() {}
    /**
     * Falls back to the placeholder when the path is empty or the file does not exist. It returns
     * null when the decode runs out of memory or BitmapFactory cannot decode the file.
     */
    static Bitmap loadBitmapByPath(final Context context, String imagePath,
                                   float scale, int width, int height) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            return getNotFoundBitmap(context, width, height);
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight without allocating pixels; makeBitmapOption
        // needs those sizes to predict memory use.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);

        // OOM
        Bitmap bitmap = null;
        try {
            // OutOfMemoryError is caught here so a huge image leaves bitmap null instead of
            // killing the editor.
            BitmapFactory.Options bitmapOptions = makeBitmapOption(context, scale, bmOptions);
            bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
        } catch (OutOfMemoryError e) {
            Log.d(LOG_TAG, "OOM occurred:" + e.getMessage());
        }
        return bitmap;
    }

    static Bitmap loadBitmapByUri(final Context context, Uri uri,
                                  float scale, int width, int height) throws SecurityException {
        // A ratio of 0 selects the whole-image branch of the overload below.
        return loadBitmapByUri(context, uri, scale, width, height, 0);
    }

    /**
     * A missing file or an IllegalStateException from the resolver gives the placeholder, but a
     * SecurityException is logged and rethrown to the caller. With ratio > 0 only a top strip
     * whose height is at most ratio times the width is decoded.
     */
    static Bitmap loadBitmapByUri(final Context context, Uri uri,
                                  float scale, int width, int height, int ratio)
            throws SecurityException {
        if (uri == null) {
            return getNotFoundBitmap(context, width, height);
        }

        ParcelFileDescriptor pfd;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "FileNotFoundException : " + e.getMessage());
            pfd = null;
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "SecurityException : " + e.getMessage());
            throw e;
        } catch (IllegalStateException e) {
            Log.d(LOG_TAG, "IllegalStateException : " + e.getMessage());
            pfd = null;
        }

        if (pfd == null) {
            return getNotFoundBitmap(context, width, height);
        }

        FileDescriptor fd = pfd.getFileDescriptor();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, bmOptions);
        Bitmap bm = null;
        try {
            // Example: a 1000x5000 image with ratio 3 gives the rect 0,0,1000,min(3000,5000), so
            // only the top 1000x3000 region is decoded.
            if (ratio > 0) {
                BitmapRegionDecoder region = BitmapRegionDecoder.newInstance(fd, false);
                Rect rect = new Rect(0, 0, region.getWidth(),
                        Math.min(region.getWidth() * ratio, region.getHeight()));
                try {
                    bm = region.decodeRegion(rect, makeBitmapOption(context, scale, bmOptions));
                } finally {
                    // The region decoder is released even when decodeRegion throws.
                    region.recycle();
                }
            } else {
                bm = BitmapFactory.decodeFileDescriptor(fd, null,
                        makeBitmapOption(context, scale, bmOptions));
            }
        } catch (OutOfMemoryError e) {
            Log.w(LOG_TAG, "OOM occurred:" + e.getMessage());
        } catch (IOException e) {
            Log.w(LOG_TAG, "IOException:" + e.getMessage());
        } finally {
            // The descriptor is closed on every path once it was opened, including after OOM or
            // IOException, so no file handle leaks.
            try {
                pfd.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "IOException:" + e.getMessage());
            }
        }

        return bm;
    }

    /**
     * The sample size comes from the scale: at most 0.125 gives 8, at most 0.25 gives 4, at most
     * 0.5 gives 2, otherwise 1. If the estimated ARGB_8888 size (4 bytes per pixel) exceeds free
     * heap and the longer side is over 1.5 times the device maximum, the decode switches to
     * RGB_565 and doubles the sample size, capped at 8. Example: a 4000x3000 image at scale 0.4
     * starts at 2; with 48,000,000 bytes needed, less free memory and a device maximum of 2000
     * (4000 > 3000), it becomes RGB_565 with sample size 4.
     */
    static BitmapFactory.Options makeBitmapOption(Context context,
                                                  float scale, BitmapFactory.Options bmOptions) {
        int imageSize = bmOptions.outHeight * bmOptions.outWidth * 4;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 1;
        if (scale <= (float) 0.125) {
            bitmapOptions.inSampleSize = 8;
        } else if (scale <= (float) 0.25) {
            bitmapOptions.inSampleSize = 4;
        } else if (scale <= (float) 0.5) {
            bitmapOptions.inSampleSize = 2;
        }
        // freeMemory is the unused part of the heap currently allocated, not the maximum heap, so
        // the prediction is conservative.
        long freeMemory = Runtime.getRuntime().freeMemory();
        int realMaxSize = DeviceInfoUtils.getRealDeviceMaxSize(context);
        int imageMaxSize = Math.max(bmOptions.outHeight, bmOptions.outWidth);
        if (imageSize > freeMemory && imageMaxSize > (float) realMaxSize * 1.5f) {
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmapOptions.inSampleSize = Math.min(bitmapOptions.inSampleSize * 2, 8);
            Log.d(LOG_TAG, "OOM predicted:" + imageSize + " > " +
                    freeMemory + ":inSampleSize:" + bitmapOptions.inSampleSize);
        }
        return bitmapOptions;
    }

    /**
     * Returns null for a non-positive width or height. Otherwise the bitmap is half the requested
     * size, e.g. 400x300 gives 200x150, white with the localized message in black.
     */
    static Bitmap getNotFoundBitmap(Context context, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        int notFoundBitmapWidth = width / 2;
        int notFoundBitmapHeight = height / 2;
        Bitmap bitmap = Bitmap.createBitmap(notFoundBitmapWidth, notFoundBitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        tp.setColor(Color.BLACK);
        // The message uses half the editor's font size so it fits in the half-size bitmap.
        float editorTextSize = DimenUtils.getEditorFontSizeInStyle(context) / 2;
        tp.setTextSize(editorTextSize);

        String cannotFindImageStr = context.getResources().getString(
                R.string.cannot_find_image);
        StaticLayout sl = new StaticLayout(cannotFindImageStr, tp,
                notFoundBitmapWidth, Layout.Alignment.ALIGN_CENTER, 1.0f,
                0.0f, false);
        // Shifts the canvas so the wrapped text block is vertically centred, e.g. a 150px bitmap
        // and a 40px layout translate by 75 - 20 = 55.
        canvas.translate(0, (notFoundBitmapHeight / 2) - (sl.getHeight() / 2));
        sl.draw(canvas);
        return bitmap;
    }

    static View.OnClickListener makeOnClickListener(final Context context,
                                               final TemporaryUnlockTask.OnUnlockTaskListener onUnlockTaskListener,
                                               final String orgImagePath,
                                               final String lockImagePath) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The lock temp directory is prepared before the unlock task is created, and the
                // task receives both paths and the clicked view.
                if (StatusManager.getLockMode().isLock()) {
                    StatusManager.getLockTempDir(context);
                    TemporaryUnlockTask task = new TemporaryUnlockTask(context,
                            orgImagePath, lockImagePath, onUnlockTaskListener, view);
                    task.execute();
                } else if (orgImagePath != null && new File(orgImagePath).exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;

                    try {
                        // getUriForFile throws IllegalArgumentException for files outside the
                        // provider's configured paths; that case ends in the null check below and
                        // the click is ignored.
                        uri = FileProvider.getUriForFile(context.getApplicationContext(),
                                "com.lge.files.qmemoplus.fileprovider", new File(orgImagePath));
                    } catch (IllegalArgumentException e) {
                        Log.d(LOG_TAG, "IllegalArgumentException " + e.getMessage());
                    }

                    if (uri == null) {
                        Log.d(LOG_TAG, "uri is null");
                        return;
                    }
                    String contentType = URLConnection.guessContentTypeFromName(uri.getPath());
                    if (contentType == null) {
                        intent.setDataAndType(uri, "image/*");
                    } else {
                        intent.setDataAndType(uri, contentType);
                    }
                    // Without this grant the receiving app could not read the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        context.startActivity(intent);

                        // The listener is removed right after launch and restored 1000 ms later by
                        // a Handler message, so quick repeated taps cannot start several viewers;
                        // the restored listener is a fresh one with the same arguments.
                        view.setOnClickListener(null);
                        Handler handler = new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                view.setOnClickListener(makeOnClickListener(context,
                                        onUnlockTaskListener, orgImagePath, lockImagePath));
                                return true;
                            }
                        });
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } catch (ActivityNotFoundException e) {
                        Log.d(LOG_TAG, e.getMessage());
                    }
                }
            }
        };
    }
}
