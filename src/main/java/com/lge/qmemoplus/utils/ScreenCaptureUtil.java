/*
 * Takes a full-resolution screenshot of the default display, but only when called from a context
 * on the second hardware display. It saves the image as a JPEG in a private folder and returns a
 * FileProvider content URI. screenshot drives the chain: takeScreenshotFullscreen measures the
 * display and captureScreenshot reads its pixels. Then writeFile picks a unique name through
 * getSavingFileName and stores the bitmap through targetBitmap_saveToFile. Any failing step yields
 * a null URI. deleteCapturedFile removes a file by name from that same folder.
 */
package com.lge.qmemoplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.view.SurfaceControlEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCaptureUtil {

    private final static String TAG = "[ScreenCaptureUtil]";
    private static final String FOLDER_NAME = "displayCapture";
    private static final String FILE_NAME = "screenshot";
    private static final String JPG_EXTENTION = ".jpg";
    /**
     * Must match a FileProvider authority declared in the app manifest.
     */
    private static final String FILE_PROVIDER_AUTH = "com.lge.files.qmemoplus.fileprovider";

    /**
     * Returns null when the caller's display is not the second hardware display, or when the
     * capture or the file write fails.
     */
    public static Uri screenshot(Context context) {
        int display_id = context.getDisplay().getDisplayId();
        Log.d(TAG, "current display : " + display_id);

        // only captured when called from display 4
        if(display_id != DeviceInfoUtils.DISPLAY_SECOND_HW_ID) {
            return null;
        }

        // The capture source is the default display, not the caller's display, so a context bound
        // to it is created to obtain its Display.
        Context display_context = DeviceInfoUtils.createDisplayContext(context, Display.DEFAULT_DISPLAY);
        Display display = display_context.getDisplay();

        Bitmap capture = takeScreenshotFullscreen(context, display);
        Log.d(TAG, ", mScreenBitmap : " + capture);
        Uri uri = writeFile(context, capture);

        return uri;
    }

    /**
     * fileName is a bare name resolved inside the capture folder. Returns false when the file does
     * not exist or deletion fails.
     */
    public static boolean deleteCapturedFile(Context context, String fileName) {
        Log.d(TAG, "[deleteCapturedFile]" + fileName);

        boolean result = false;
        File dir = new File(context.getFilesDir() +File.separator+FOLDER_NAME);
        File imageFile = new File(dir, fileName);
        if ( imageFile.exists() ) {
            result = imageFile.delete();
        }

        Log.d(TAG, "[deleteCapturedFile]" + result);
        return result;
    }

    private static Rect getDisplayRect(Display targetDisplay) {

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        targetDisplay.getRealMetrics(realDisplayMetrics);

        Rect rect = new Rect(0, 0, realDisplayMetrics.widthPixels,
                realDisplayMetrics.heightPixels);

        return rect;
    }

    private static Uri writeFile(Context context, Bitmap capture) {
        Uri result = null;

        File dir = new File(context.getFilesDir() +File.separator+FOLDER_NAME);
        if ( !dir.exists() ) {
            dir.mkdir();
        }
        // The result of mkdir is ignored. If the folder is still missing, the write below fails
        // and null is returned.
        String fileName = getSavingFileName(dir);
        File file = new File(context.getFilesDir() +File.separator+FOLDER_NAME, fileName);

        // FileProvider throws IllegalArgumentException unless the file lies under a path
        // configured for this authority. No URI is built if writing the JPEG failed.
        File savedFile = targetBitmap_saveToFile(file, capture);
        if (savedFile == null) {
            return null;
        }
        result = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTH, savedFile);

        Log.d(TAG, "== result == : " + result);
        return result;
    }


    /**
     * Writes at the highest JPEG quality, 100. Any failure, including a null bitmap, is
     * logged, the file is deleted and null is returned.
     */
    private static File targetBitmap_saveToFile(File file, Bitmap targetBitmap) {

        FileOutputStream outStream = null;
        boolean saved = false;

        try {

            outStream = new FileOutputStream(file);

            // compress reports failure by returning false, so that is turned into an exception to
            // reach the cleanup path.
            if (!targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                throw new IOException("JPEG compress failed");
            }
            outStream.flush();
            saved = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // A failed close may leave the JPEG incomplete, so it counts as a failed save.
                    saved = false;
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        if (!saved) {
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * Example: first tries screenshot_<millis>.jpg. If that exists, it tries
     * screenshot_<millis>(0).jpg, then (1), up to (999), and returns the first free name.
     */
    private static String getSavingFileName(File savingDir) {
        String fileName = null;

        fileName = FILE_NAME + "_" + System.currentTimeMillis();

        // get an uniq filename
        boolean bExists = new File(savingDir, fileName + JPG_EXTENTION).exists();
        if (!bExists) {
            return fileName + JPG_EXTENTION;
        } else {
            //if file is existing, append "(index)" to the filename
            bExists = false;
            int fileIndex = 0;
            String baseName = fileName;

            while (fileIndex < 1000) {
                fileName = baseName + "(" + fileIndex + ")";
                bExists = new File(savingDir, fileName + JPG_EXTENTION).exists();

                if (!bExists) {
                    return fileName + JPG_EXTENTION;
                }
                fileIndex++;
            }
        }

        return String.valueOf(System.currentTimeMillis());
    }


    /**
     * A null display falls back to the window manager's default display. The crop spans the real
     * size including system bars, e.g. 0,0,1080,2340 on a 1080x2340 panel.
     */
    private static Bitmap takeScreenshotFullscreen(Context context, Display display) {

        Bitmap bitmap = null;
        if (display == null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
        }

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        Rect item = new Rect(0, 0, realDisplayMetrics.widthPixels,
                realDisplayMetrics.heightPixels);

        bitmap = captureScreenshot(context, item, display);

        return bitmap;
    }

    /**
     * Output width and height equal the crop size, so the bitmap is not scaled. Displays without a
     * physical address, such as virtual ones, yield null.
     */
    private static Bitmap captureScreenshot(Context context, Rect sourceCrop, Display display) {
        int width = sourceCrop.width();
        int height = sourceCrop.height();

        DisplayAddress addr = display.getAddress();
        if (!(addr instanceof DisplayAddress.Physical)) {
            Log.e(TAG, "Skipping Screenshot - Default display does not have a physical address: " + display);
            return null;
        }
        // The display's whole layer stack is read back through LG's screenshot extension of
        // SurfaceControl (no layer cut).
        Bitmap bitmap = SurfaceControlEx.screenshotUpToLayer(context, display.getDisplayId(), null,
                sourceCrop, width, height, false, Surface.ROTATION_0);
        return bitmap;
    }
}
