/*
 * Captures screen or view contents as Bitmaps. getLayerScreenShot asks the window manager wrapper
 * for the lowest layer among two lists of package and window-title pairs, then captures the
 * display up to that layer. The getScreenshot overloads copy a view's drawing cache, or draw the
 * view into a new bitmap when there is no cache, and can then crop the result to a path or
 * rectangle through BitmapUtils. The getLongScreenshot overloads draw the whole measured view, cut
 * out its visible part and rescale it before any crop.
 */
package com.lge.qmemoplus.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;

import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.WindowManagerWrapper;
import com.lge.view.SurfaceControlEx;

import java.util.ArrayList;

/**
 * Utility to get screencapture image data
 */

public class Screenshot {
    private static final String TAG = Screenshot.class.getSimpleName();

    /**
     * Returns null when the layer lookup throws SecurityException or the capture yields nothing;
     * otherwise returns the captured bitmap at the crop size with ROTATION_0.
     */
    public static Bitmap getLayerScreenShot(Context context, int displayId) {
        Display display;
        Context displayContext;
        displayContext = DeviceInfoUtils.createDisplayContext(context, displayId);
        display = displayContext.getDisplay();

        int deviceMinSize = DeviceInfoUtils.getRealDeviceMinSize(displayContext);
        int deviceMaxSize = DeviceInfoUtils.getRealDeviceMaxSize(displayContext);
        // The two swaps together give this result: every rotation keeps width = min and
        // height = max.
        if (display.getRotation() == Surface.ROTATION_0
                || display.getRotation() == Surface.ROTATION_180) {
            int temp = deviceMinSize;
            deviceMinSize = deviceMaxSize;
            deviceMaxSize = temp;
        }

        if (display.getRotation() != Surface.ROTATION_90
                && display.getRotation() != Surface.ROTATION_270) {
            int temp = deviceMaxSize;
            deviceMaxSize = deviceMinSize;
            deviceMinSize = temp;
        }

        // For a display whose real sizes are 1080 and 2340, the crop is 1080 wide and 2340 tall in
        // every rotation, and the same values are passed as the output size.
        Rect sourceCrop = new Rect(0, 0, deviceMinSize, deviceMaxSize);
        Bitmap screenShot;
        SurfaceControl lowestLayer = null;

        // The lookup gets the first list built without the floating-window entry, plus the
        // dock-view list, and is limited to this display.
        try {
            lowestLayer = WindowManagerWrapper.getLowestLayer(getLayerCheckList(false),
                    getQSlideLayerCheckList(), displayId);
        } catch (SecurityException e) {
            Log.d(TAG, "getLayerScreenShot / SecurityException : " + e.getMessage());
            return null;
        }

        screenShot = SurfaceControlEx.screenshotUpToLayer(context, displayId, lowestLayer,
                sourceCrop, sourceCrop.width(), sourceCrop.height(), false,
                Surface.ROTATION_0);
        if (screenShot == null) {
            return null;
        } else {
            return screenShot;
        }
    }

    /**
     * Builds window entries as package and title pairs. When the flag is true, the floating-window
     * entry goes first, giving five entries instead of four. The Boolean is unboxed, so null
     * throws.
     */
    public static ArrayList<WindowManagerWrapper.LayerData> getLayerCheckList(Boolean isIncludeFloating) {
        ArrayList<WindowManagerWrapper.LayerData> layerList = new ArrayList<>();

        WindowManagerWrapper.LayerData layerFloatingIcon = new WindowManagerWrapper.LayerData(
                "com.lge.floatingbar", "quicktasktools_floating_icon");
        WindowManagerWrapper.LayerData layerExpandedPanel = new WindowManagerWrapper.LayerData(
                "com.lge.floatingbar", "quicktasktools_expanded_panel");
        WindowManagerWrapper.LayerData layerTrashbox = new WindowManagerWrapper.LayerData(
                "com.lge.floatingbar", "quicktasktools_trash_box");
        WindowManagerWrapper.LayerData layerPopAniTitle = new WindowManagerWrapper.LayerData(
                "com.lge.qmemoplus", "POP ANI TITLE");

        if (isIncludeFloating) {
            WindowManagerWrapper.LayerData layerFloating = new WindowManagerWrapper.LayerData(
                    "com.lge.qmemoplus", "Floating");
            layerList.add(layerFloating);
        }
        layerList.add(layerPopAniTitle);
        layerList.add(layerFloatingIcon);
        layerList.add(layerExpandedPanel);
        layerList.add(layerTrashbox);

        return layerList;
    }

    /**
     * Returns ten entries that share one package string and differ only in the dock-view window
     * title; getLayerScreenShot passes them as the second check list.
     */
    public static ArrayList<WindowManagerWrapper.LayerData> getQSlideLayerCheckList() {
        ArrayList<WindowManagerWrapper.LayerData> qslideLayerList = new ArrayList<>();

        WindowManagerWrapper.LayerData layerContacts = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.android.contacts");
        WindowManagerWrapper.LayerData layerVideoPlayer = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.videoplayer");
        WindowManagerWrapper.LayerData layerQuickMemo = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.qmemoplus");
        WindowManagerWrapper.LayerData layerTdmb = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.tdmb");
        WindowManagerWrapper.LayerData layerLatinDmb = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.latindmb");
        WindowManagerWrapper.LayerData layerMms = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.android.mms");
        WindowManagerWrapper.LayerData layerCalendar = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.android.calendar");
        WindowManagerWrapper.LayerData layerEmail = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.email");
        WindowManagerWrapper.LayerData layerFilemanager = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.filemanager");
        WindowManagerWrapper.LayerData layerLteCall = new WindowManagerWrapper.LayerData(
                "com.lge", "DockView: for com.lge.ltecall");

        qslideLayerList.add(layerContacts);
        qslideLayerList.add(layerVideoPlayer);
        qslideLayerList.add(layerQuickMemo);
        qslideLayerList.add(layerTdmb);
        qslideLayerList.add(layerLatinDmb);
        qslideLayerList.add(layerMms);
        qslideLayerList.add(layerCalendar);
        qslideLayerList.add(layerEmail);
        qslideLayerList.add(layerFilemanager);
        qslideLayerList.add(layerLteCall);

        return qslideLayerList;
    }

    /**
     * Returns a Screenshot of View.
     *
     * @param view View to be captured.
     * @return Bitmap Captured Screenshot
     */
    public static Bitmap getScreenshot(View view) {
        if (view == null) {
            return null;
        }

        // The copy is a mutable ARGB_8888 bitmap. When copy returns a different object, the cached
        // bitmap is recycled, and destroyDrawingCache then drops the cache.
        view.buildDrawingCache();
        Bitmap original = view.getDrawingCache();
        Bitmap copied;
        if (original != null) {
            copied = original.copy(Bitmap.Config.ARGB_8888, true);
            if (copied != original) {
                original.recycle();
            }
        } else {
            Log.d(TAG, "getDrawingCache returns null");

            Log.d(TAG, "view.getWidth = " + view.getWidth() + " view.getHeight = " + view.getHeight());
            // Fallback sizing: a laid-out view keeps its current size. Otherwise the view is laid
            // out from its LayoutParams and measured with 0 specs, which means unspecified with no
            // size limit, and the measured size is used. LayoutParams must be set, and a zero
            // measured size makes createBitmap throw.
            int width, height;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                width = view.getWidth();
                height = view.getHeight();
            } else {
                view.layout(0, 0,
                        view.getLayoutParams().width, view.getLayoutParams().height);
                view.measure(0, 0);
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
            copied = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(copied));
        }
        view.destroyDrawingCache();
        return copied;
    }

    /**
     * Returns a Screenshot of View.
     *
     * @param view View to be captured.
     * @param path Path to be applied to the captured Screenshot.
     * @return Bitmap Captured Screenshot
     */
    public static Bitmap getScreenshot(View view, Path path) {
        if (view == null) {
            return null;
        }

        // Captures exactly as the single-argument overload does; only the optional path crop at
        // the end differs.
        view.buildDrawingCache();
        Bitmap original = view.getDrawingCache();
        Bitmap copied;
        if (original != null) {
            copied = original.copy(Bitmap.Config.ARGB_8888, true);
            if (copied != original) {
                original.recycle();
            }
        } else {
            Log.d(TAG, "getDrawingCache returns null");
            int width, height;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                width = view.getWidth();
                height = view.getHeight();
            } else {
                view.layout(0, 0,
                        view.getLayoutParams().width, view.getLayoutParams().height);
                view.measure(0, 0);
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
            copied = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(copied));
        }
        view.destroyDrawingCache();
        // A null path returns the full copy; otherwise BitmapUtils crops it to the path.
        if (path == null) {
            return copied;
        } else {
            return BitmapUtils.cropBitmap(copied, path);
        }
    }

    /**
     * Returns a Screenshot of View.
     *
     * @param view   View to be captured.
     * @param region region to be applied to the captured Screenshot.
     * @return Bitmap Captured Screenshot
     */
    public static Bitmap getScreenshot(View view, RectF region) {
        if (view == null) {
            return null;
        }

        // Captures exactly as the single-argument overload does; only the rectangle crop at the
        // end differs.
        view.buildDrawingCache();
        Bitmap original = view.getDrawingCache();
        Bitmap copied;
        if (original != null) {
            copied = original.copy(Bitmap.Config.ARGB_8888, true);
            if (copied != original) {
                original.recycle();
            }
        } else {
            Log.d(TAG, "getDrawingCache returns null");
            int width, height;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                width = view.getWidth();
                height = view.getHeight();
            } else {
                view.layout(0, 0,
                        view.getLayoutParams().width, view.getLayoutParams().height);
                view.measure(0, 0);
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
            copied = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(copied));
        }
        view.destroyDrawingCache();
        // An empty region, such as one whose left equals its right, returns the full copy; region
        // itself must not be null.
        if (region.isEmpty()) {
            return copied;
        } else {
            return BitmapUtils.cropBitmap(copied, region);
        }
    }

    /**
     * Returns a Screenshot of the entire display of View.
     *
     * @param view View to be captured.
     * @param path Path to be applied to the captured Screenshot.
     * @return Bitmap Captured Screenshot
     */
    public static Bitmap getLongScreenshot(View view, Path path) {
        if (view == null) {
            return null;
        }

        Bitmap bitmap = getLongScreenshot(view);
        if (path == null) {
            return bitmap;
        } else {
            // The full-view bitmap is recycled once the crop is made, so only the cropped result
            // stays usable; a null path returns the full bitmap unchanged.
            Bitmap cropBitmap = BitmapUtils.cropBitmap(bitmap, path);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return cropBitmap;
        }
    }

    /**
     * Returns a Screenshot of the entire display of View.
     *
     * @param view   View to be captured.
     * @param region Region to be applied to the captured Screenshot.
     * @return Bitmap Captured Screenshot
     */
    public static Bitmap getLongScreenshot(View view, RectF region) {
        if (view == null) {
            return null;
        }

        Bitmap bitmap = getLongScreenshot(view);
        if (region == null) {
            return bitmap;
        } else {
            // Same handling as the path overload: the full bitmap is recycled after cropping, and
            // a null region returns it uncropped.
            Bitmap cropBitmap = BitmapUtils.cropBitmap(bitmap, region);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return cropBitmap;
        }
    }

    /**
     * Returns a Screenshot of the entire display of View.
     *
     * @param view View to be captured.
     * @return Bitmap Captured Screenshot
     */
    public static Bitmap getLongScreenshot(View view) {
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        // Ratio of the visible width to the measured width. When it exceeds 1, the visible
        // rectangle is shrunk to fit the measured bitmap, and the final scale by ratio restores
        // its size. Example: a measured width of 1000 and a visible range of 0 to 1200 give a
        // ratio of 1.2; the rect shrinks to 0 to 1000, and the 1000-pixel crop scales back to
        // 1200. A visible range of 0 to 500 gives a ratio of 0.5, so the 500-pixel crop becomes
        // 250 wide.
        float ratio = (float) (visibleRect.right - visibleRect.left) / view.getMeasuredWidth();
        if (ratio > 1.0f) {
            float multi = 1.0f / ratio;
            // Compound assignment multiplies in float and truncates back to int; for example, 1199
            // times 1/1.2 gives 999.
            visibleRect.left *= multi;
            visibleRect.top *= multi;
            visibleRect.bottom *= multi;
            visibleRect.right *= multi;
        }

        // The whole view is drawn at its measured size, so it must already be measured; a zero
        // measured width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, visibleRect.left,
                visibleRect.top, visibleRect.right - visibleRect.left,
                visibleRect.bottom - visibleRect.top);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap,
                Math.round(croppedBitmap.getWidth() * ratio),
                Math.round(croppedBitmap.getHeight() * ratio), false);
        // Only the full drawing is recycled here; the returned bitmap is the scaled one.
        bitmap.recycle();

        return scaledBitmap;
    }
}
