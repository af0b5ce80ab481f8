/*
 * Builds the storage paths, file names and bitmaps that quick mode uses when it captures the
 * screen and saves memos. Save directories and file names are chosen by request mode or add type,
 * and timestamped names get a "(n)" suffix to avoid clashing with existing files. A captured
 * bitmap goes through initQuickModeBitmap, which uses getDegreesForRotation and
 * getDimensionInRotation to turn it upright and swap width and height when needed. The padding
 * helpers fit an image inside a target box. The last three methods send broadcasts that hide or
 * show other floating windows.
 */
package com.lge.qmemoplus.quickmode.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lge.qmemoplus.App;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.QuickModeActions;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QuickModeUtils {
    private static final String TAG = QuickModeUtils.class.getSimpleName();
    /**
     * Read once, when the class loads, so every path built from it shares the same external
     * storage root.
     */
    private static final String DIR_EXT_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String DIR_NOTEBOOK = "_notebook";
    private static final String DRAWING_FILE_NAME = "_quickmode_drawing";
    private static final String DRAWING_HARDKEY_FILE_NAME = "_quickmode_hardkey_drawing";
    private static final String DRAWING_PRESTO_FILE_NAME = "_prestomode_drawing";
    private static final String BG_SCREENSHOT_FILE_NAME = "_quickmode_bg_screenshot";
    private static final String ELLIE_VISION_FILE_NAME = "ellevision_image";
    private static final String DRAWING_IMAGE_EDIT_FILE_NAME = "_image_edit_drawing";

    /**
     * Builds the directory from the request mode; any mode other than the three handled gives an
     * empty string.
     */
    public static final String getSavingDirName(Context context, int requestMode) {
        StringBuilder builder = new StringBuilder();

        switch (requestMode) {
            case QuickModeConstants.SAVE_FILE_FULL:
                builder.append(DIR_EXT_STORAGE)
                        .append(File.separator)
                        .append(Environment.DIRECTORY_PICTURES)
                        .append(File.separator)
                        .append(context.getResources().getString(R.string.quick_mode_directory));
                break;
            case QuickModeConstants.SAVE_FILE_FULL_NOTEBOOK:
                // Notebook saves go under the app's external data path rather than the shared
                // Pictures folder.
                builder.append(FileUtils.getExternalDataAbsolutePath(context))
                        .append(File.separator)
                        .append(DIR_NOTEBOOK);
                break;
            case QuickModeConstants.SAVE_FILE_FULL_PRESTO:
                builder.append(DIR_EXT_STORAGE)
                        .append(File.separator)
                        .append(context.getResources().getString(R.string.presto_memo_directory));
            default:
                break;
        }

        return builder.toString();
    }

    /**
     * Gives the memo's own folder (from FileUtils.makeQMemoPlusDir) plus "drawings" for
     * SAVE_FILE_DRAWING or "images" for any other mode.
     */
    public static final String getSavingDirName(Context context, long memoId, int requestMode) {
        StringBuilder builder = new StringBuilder();

        String dirName = "images";
        if (QuickModeConstants.SAVE_FILE_DRAWING == requestMode) dirName = "drawings";
        builder.append(FileUtils.makeQMemoPlusDir(context, memoId, 0))
                .append(File.separator)
                .append(dirName);

        return builder.toString();
    }

    /**
     * Resolves savePath as a Uri to a real file path and returns its parent directory. When no
     * real path can be resolved, it falls back to the external storage root.
     */
    public static final String getSavingDirName(Context context, String savePath, int requestMode) {

        String path = MediaUtils.getRealPathFromUri(context, Uri.parse(savePath));

        String dirName = path;

        if (TextUtils.isEmpty(path)) {
            dirName = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            int endIndex = path.lastIndexOf(File.separator);
            // Cuts at the last separator, so "/a/b/c.png" gives "/a/b".
            dirName = path.substring(0, endIndex);
        }

        return dirName;
    }

    /**
     * Builds the name from the mode's directory string resource, an underscore, a timestamp to the
     * second, and an extension. It returns only the name, not a full path, and checks it against
     * files already in dir.
     */
    public static String getSavingFileName(Context context, File dir, long timeMillis,
                                           int requestMode, int quickAddType) {
        SimpleDateFormat formatter = null;
        // Arabic and Farsi use Locale.US so the timestamp is written in ASCII digits. Other
        // languages use the default locale.
        if (DeviceInfoUtils.isArabicFarsiLanguage()) {
            formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        }
        String dateStr = formatter.format(new Date(timeMillis));
        String fileName = requestMode == QuickModeConstants.SAVE_FILE_FULL_PRESTO ? context.getResources().getString(R.string.presto_memo_directory) + "_%s" : context.getResources().getString(R.string.quick_mode_directory) + "_%s";
        // An add type of 2 gives ".jpg"; 1 and every other value give ".png".
        String fileExt = (quickAddType == 1) ? ".png"
                : (quickAddType == 2) ? ".jpg" : ".png";
        String baseName = String.format(fileName, new Object[]{dateStr});
        fileName = baseName + fileExt;

        File finalFile = new File(dir, fileName);
        if (!finalFile.exists()) {
            return fileName;
        }
        // A name taken in the same second gets the first free "(n)" before the extension.
        for (int i = 0; i < 1000; i++) {
            fileName = baseName + "(" + i + ")" + fileExt;
            finalFile = new File(dir, fileName);
            if (!finalFile.exists()) {
                return fileName;
            }
        }

        // Reached only when the plain name and all suffixes from "(0)" to "(999)" already exist,
        // so callers must handle null.
        return null;
    }

    /**
     * Returns a full attachment path for memo mId: type 1 goes under "images", type 2 under
     * "drawings", and any other type gives null.
     */
    public static String getSavingFileName(Context context, File dir, long timeMillis,
                                           int quickAddType, long mId) {
        String filePath = null;
        if (1 == quickAddType) {
            filePath = FileUtils.getNewAttachAbsoluteName(context, mId, "images", "", 0);
        } else if (2 == quickAddType) {
            filePath = FileUtils.getNewAttachAbsoluteName(context, mId, "drawings", "", 0);
        }
        return filePath;
    }

    /**
     * Each launch source gets its own file in the app's files directory. Volume-up long press and
     * image edit have their own names, and every other request code shares "_quickmode_drawing".
     */
    public static File getDrawingFile(Context context, int requestCode) {
        String drawingFileName = "_quickmode_drawing";
        if (requestCode == QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS) {
            drawingFileName = DRAWING_HARDKEY_FILE_NAME;
        } else if (requestCode == QuickModeActions.LAUNCHED_BY_IMAGE_EDIT) {
            drawingFileName = DRAWING_IMAGE_EDIT_FILE_NAME;
        }
        return new File(FileUtils.getFilesDir(context) + File.separator + drawingFileName);
    }

    public static File getPrestoDrawingFile(Context context) {
        String drawingFileName = DRAWING_PRESTO_FILE_NAME;
        return new File(FileUtils.getFilesDir(context) + File.separator + drawingFileName);
    }

    public static File getBGScreenshotFile(Context context) {
        return new File(FileUtils.getFilesDir(context) + File.separator
                + QuickModeUtils.BG_SCREENSHOT_FILE_NAME);
    }

    /**
     * Stored under the external data path, unlike the drawing and screenshot files, which live in
     * the internal files directory.
     */
    public static File getEllieVisionFile(Context context) {
        return new File(FileUtils.getExternalDataAbsolutePath(context) + File.separator
                + QuickModeUtils.ELLIE_VISION_FILE_NAME);
    }

    /**
     * Returns a new upright bitmap and recycles the input, so callers must not use the passed
     * bitmap afterwards.
     */
    public static Bitmap initQuickModeBitmap(Context context,
                                             Bitmap bitmap,
                                             int rotation,
                                             final int type,
                                             final int requestmode) {
        float[] dimens;
        float degrees;
        int naviSize;
        Bitmap inBitmap;
        int realMaxDevSize = DeviceInfoUtils.getRealDeviceMaxSize(context);

        /*
         * subtract notch cutout size
         */
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // In landscape rotations the notch inset is taken off the device's maximum size,
            // except when requestmode is 1.
            if (requestmode != 1) {
                int notchCutoutSize = (context instanceof Activity) ?
                        DeviceInfoUtils.getNotchInset((Activity)context) : DeviceInfoUtils.getNotchInset(context);
                realMaxDevSize -= notchCutoutSize;
            }
        }
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // Uses the application context because getDegreesForRotation casts its context to App.
        degrees = getDegreesForRotation(context.getApplicationContext(), rotation);
        boolean isRotation = (degrees > 0);

        dimens = getDimensionInRotation(isRotation, degrees, imageWidth, imageHeight);

        // Scale between the captured image and the real screen. For example, an image 1140 high on
        // a 2280 maximum gives 0.5, so a 126 px navigation bar becomes 63.
        float resizeRadio = imageHeight / (float) realMaxDevSize;

        naviSize = Math.round(DeviceInfoUtils.getNaviBarSize(context, type, rotation, isRotation) * resizeRadio);

        Log.d(TAG, "navigationBarSize : " + naviSize + ", resizeRatio : " + resizeRadio + " degrees : " + degrees);

        Rect src = new Rect();

        if (isRotation) {
            DeviceInfoUtils.getSystemBarWidth(context, rotation, naviSize);
            DeviceInfoUtils.getSystemBarHeight(context, rotation, naviSize);

            src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // dimens holds the size after rotation, so for 90 or 270 degrees the new bitmap has
            // width and height swapped.
            inBitmap = Bitmap.createBitmap((int) dimens[0], (int) dimens[1], bitmap.getConfig());
            Canvas canvas = new Canvas(inBitmap);
            // Moves the origin to the new bitmap's centre, rotates there, then shifts back by half
            // the source size. This draws the source rotated about its centre and keeps it inside
            // the swapped canvas.
            canvas.translate(inBitmap.getWidth() / 2, inBitmap.getHeight() / 2);
            canvas.rotate(degrees);
            canvas.translate(-imageWidth / 2f, -imageHeight / 2f); // translate coords center->topleft
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && degrees == 90) {
                canvas.translate(0, 0);
            }

            // src serves as both source and destination rectangle because the canvas transform
            // does the placement.
            canvas.drawBitmap(bitmap, src, src, null);
            // Detaches the canvas so it holds no reference to inBitmap.
            canvas.setBitmap(null);
        } else {
            // Without rotation, dimens equals the image size, so this is a same-size copy.
            src.set(0, 0, (int) dimens[0], (int) dimens[1]);
            inBitmap = Bitmap.createBitmap(src.width(), src.height(), bitmap.getConfig());

            Canvas canvas = new Canvas(inBitmap);
            canvas.drawBitmap(bitmap, src, src, null);
            canvas.setBitmap(null);
        }
        // Marks the result opaque, since a screen capture has no transparency to keep.
        inBitmap.setHasAlpha(false);
        inBitmap.prepareToDraw();
        bitmap.recycle();
        return inBitmap;
    }

    /**
     * Creates a blank RGB_565 bitmap the size of the full real display, with no content drawn into
     * it. Width and height are swapped when the rotation needs 90 or 270 degrees.
     */
    public static Bitmap makeDefaultQuickModeBitmap(WindowManager manager, Context context, int rotation) {

        Display display = manager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;

        Matrix matrix = new Matrix();

        float[] dimens = new float[]{width, height};

        float degrees = getDegreesForRotation(context, rotation);

        if (degrees > 0) {
            matrix.reset();
            matrix.preRotate(-degrees);
            matrix.mapPoints(dimens);
            dimens[0] = Math.abs(dimens[0]);
            dimens[1] = Math.abs(dimens[1]);
        }
        return Bitmap.createBitmap((int) dimens[0], (int) dimens[1], Bitmap.Config.RGB_565);
    }

    /**
     * Converts a Surface rotation into the degrees that turn a capture upright, using the device's
     * natural orientation. The context must be the App object; otherwise the cast throws
     * ClassCastException. Unknown rotation values give 0.
     */
    public static float getDegreesForRotation(Context context, int rotation) {
        float value = -1.0f;
        boolean isDefaultLandScape = ((App) context).mIsDefaultOrientationLandscape.get();
        // Landscape-default devices are offset by a quarter turn compared with portrait-default
        // ones. For example, ROTATION_0 gives 90 on a landscape device but 0 on a portrait one.
        if (isDefaultLandScape) {
            //if defaultOrientation is Landscape
            switch (rotation) {
                case Surface.ROTATION_0:
                    value = 90f;//if defaultOrientation is Landscape and portrait, then 90
                    break;
                case Surface.ROTATION_90:
                    value = 0f;
                    break;
                case Surface.ROTATION_180:
                    value = 270f;//if defaultOrientation is Landscape and portrait, then 270
                    break;
                case Surface.ROTATION_270:
                    value = 180f;
                    break;
                default:
                    value = 0f;
                    break;
            }
        } else {
            //if defaultOrientation is portrait
            switch (rotation) {
                case Surface.ROTATION_0:
                    value = 0f;
                    break;
                case Surface.ROTATION_90:
                    value = 270f;
                    break;
                case Surface.ROTATION_180:
                    value = 180f;
                    break;
                case Surface.ROTATION_270:
                    value = 90f;
                    break;
                default:
                    value = 0f;
                    break;
            }
        }
        return value;
    }

    /**
     * Rotates the point (width, height) by -degrees and takes absolute values to get the bounding
     * size. For 90 or 270, 1080x2280 becomes 2280x1080; for 180 the size stays the same apart from
     * float rounding.
     */
    public static float[] getDimensionInRotation(
            boolean isRotation, float degrees, int imageWidth, int imageHeight) {
        float[] dimens = new float[]{imageWidth, imageHeight};
        Matrix matrix = new Matrix();

        if (isRotation) {
            matrix.reset();
            matrix.preRotate(-degrees);
            matrix.mapPoints(dimens);
            dimens[0] = Math.abs(dimens[0]);
            dimens[1] = Math.abs(dimens[1]);
        }
        return dimens;
    }

    /**
     * Fits an image of fWidth by fHeight inside the target while keeping its aspect ratio, and
     * returns the padding that centres it. Indices 0 and 2 hold the horizontal padding; indices 1
     * and 3 hold the vertical padding.
     */
    public static int[] calcAbnormalPaddings(float fWidth, float fHeight, float fTargetWidth, float fTargetHeight) {
        int[] paddings;
        if (fWidth <= fTargetWidth && fHeight <= fTargetHeight) {
            paddings = calcOriginSizePaddings(fWidth, fHeight, fTargetWidth, fTargetHeight);
        } else if (fWidth <= fTargetWidth && fHeight > fTargetHeight) {
            paddings = calcHorizotalPaddings(fWidth, fHeight, fTargetWidth, fTargetHeight);
        } else if (fWidth > fTargetWidth && fHeight <= fTargetHeight) {
            paddings = calcVerticalPaddings(fWidth, fHeight, fTargetWidth, fTargetHeight);
        } else { // fWidth > fTargetWidth && fHeight > fTargetHeight
            paddings = calcHorizotalPaddings(fWidth, fHeight, fTargetWidth, fTargetHeight);
            if (fWidth * fTargetHeight / fHeight > fTargetWidth) {
                paddings = calcVerticalPaddings(fWidth, fHeight, fTargetWidth, fTargetHeight);
            }
        }

        return paddings;
    }

    /**
     * The image keeps its original size and is centred. For example, 800x600 in 1000x1000 gives
     * 100 left and right and 200 top and bottom.
     */
    public static int[] calcOriginSizePaddings(float fWidth, float fHeight, float fTargetWidth, float fTargetHeight) {
        int[] paddings = {0, 0, 0, 0};
        // horizontal padding
        int rProR = Math.round((fTargetWidth - fWidth) / 2);
        paddings[0] = (rProR > 0) ? rProR : 0;
        paddings[2] = (rProR > 0) ? rProR : 0;

        // vertical padding
        int tProB = Math.round((fTargetHeight - fHeight) / 2);
        paddings[1] = (tProB > 0) ? tProB : 0;
        paddings[3] = (tProB > 0) ? tProB : 0;

        return paddings;
    }

    /**
     * The image is scaled to the target height, and the leftover width is split evenly between
     * indices 0 and 2. Negative results are clamped to 0.
     */
    public static int[] calcHorizotalPaddings(float fWidth, float fHeight, float fTargetWidth, float fTargetHeight) {
        int[] paddings = {0, 0, 0, 0};
        // should pad horizontal fragments
        // calculate and get actual placed image's size
        float fTargetCWidth = (fWidth * fTargetHeight / fHeight);
        // horizontal padding
        int rProR = Math.round((fTargetWidth - fTargetCWidth) / 2);
        paddings[0] = (rProR > 0) ? rProR : 0;
        paddings[2] = (rProR > 0) ? rProR : 0;

        return paddings;
    }

    /**
     * The image is scaled to the target width, and the leftover height is split evenly between
     * indices 1 and 3. For example, 2000x1000 into 1000x1000 gives a height of 500 and padding of
     * 250.
     */
    public static int[] calcVerticalPaddings(float fWidth, float fHeight, float fTargetWidth, float fTargetHeight) {
        int[] paddings = {0, 0, 0, 0};

        // should pad vertical fragments
        // calculate and get actual placed image's size
        float fTargetCHeight = (fHeight / fWidth * fTargetWidth);
        // vertical padding
        int tProB = Math.round((fTargetHeight - fTargetCHeight) / 2);
        paddings[1] = (tProB > 0) ? tProB : 0;
        paddings[3] = (tProB > 0) ? tProB : 0;

        return paddings;
    }

    /**
     * Sends an implicit broadcast with the hide flag and this app's package name to hide or show
     * floating windows.
     */
    public static void handleQSlideVisibility(Context context, boolean hide) {
        Intent intent = new Intent();
        intent.setAction("com.lge.intent.action.FLOATING_WINDOW_ENTER_LOWPROFILE");
        intent.putExtra("hide", hide);
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns false and sends nothing when the device has no floating bar; otherwise sends the
     * state only to the floating bar package.
     */
    public static boolean handleFloatingBarVisibility(Context context, int state) {
        if (!DeviceInfoUtils.isSupportFloatingBar(context)) {
            return false;
        }
        Intent intent = new Intent("com.lge.quicktasktools.fab.collapse");
        intent.setPackage("com.lge.floatingbar");
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Does nothing when the pen feature is unsupported; otherwise it sends the state only to that
     * package.
     */
    public static void handlePenUXVisibility(Context context, int state) {
        if (!DeviceInfoUtils.isSupportPenPrime(context)) {
            return;
        }
        Intent intent = new Intent("com.lge.penprime.action.ACTION_FLOATING_WINDOW_CONTROL");
        intent.setPackage("com.lge.penprime");
        intent.putExtra("EXTRA_FLOATING_WINDOW_CONTROL", state);
        context.sendBroadcast(intent);
    }

}
