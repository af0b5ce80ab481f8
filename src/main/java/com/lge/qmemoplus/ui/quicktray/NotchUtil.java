/*
 * Helpers that keep content clear of a display notch when the device is turned sideways. Rotation
 * is read from the default display. At 90 degrees the inset goes on the start or left side, at 270
 * degrees on the end or right side, and at 0 or 180 degrees it is cleared. Callers either pass an
 * INotch, which applies its own padding, or a Toolbar or ActionBar.LayoutParams, which get fixed
 * dimension resources. Notch status is probed once and cached in static flags.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.app.ActionBar;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toolbar;

import com.lge.config.Features;
import com.lge.qmemoplus.R;

import java.util.Objects;

public class NotchUtil {
    private static final String TAG = NotchUtil.class.getSimpleName();
    /**
     * sIsNotchDeviceInit records that sIsNotchDevice has been computed; once it is set, later
     * calls return the cached value without checking the feature again.
     */
    private static boolean sIsNotchDevice = false;
    private static boolean sIsNotchDeviceInit = false;

    private static final int MODE_QHD = 0;
    private static final int MODE_FHD = 1;
    private static final int MODE_HD = 2;

    private static class PaddingInfo {
        int mPaddingStart = -1;
        int mPaddingEnd = -1;
    }

    public static boolean isNotchDevice() {

        if (sIsNotchDeviceInit) {
            Log.d(TAG, "[Notch] is notch device? " + sIsNotchDevice);
            return sIsNotchDevice;
        }
        sIsNotchDeviceInit = true;

        // Objects.equals keeps a null Features.LGE_DISPLAY_SHAPE from throwing, so such a device
        // simply stays marked as non-notch.
        if (Objects.equals(Features.LGE_DISPLAY_SHAPE, "NOTCH")) {
            sIsNotchDevice = true;
        }

        Log.d(TAG, "[Notch] is notch device? " + sIsNotchDevice);
        return sIsNotchDevice;
    }

    public static int getRotation(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;

        // With no window manager or display, 0 (Surface.ROTATION_0) is returned, and every padding
        // helper here treats that as no inset.
        int rotation = display != null ? display.getRotation() : 0;

        Log.d(TAG, "[getRotation] rotation ? " + rotation);

        return rotation;
    }

    public static int getNotchHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.notch_height);
    }

    public static int getNotchHeightForComposer(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.notch_height_composer);
    }

    public static int getNotchPadding(Context context) {
        // The user resolution setting picks the padding resource. An absent setting reads as 0
        // (QHD), and any value other than 1 (FHD) or 2 (HD) also falls back to QHD; for example, 7
        // yields notch_padding_qhd.
        int mode = Settings.Global.getInt(context.getContentResolver(), "screen_resolution_user_set", 0);
        int notchPaddingId;
        switch (mode) {
            case MODE_FHD:
                notchPaddingId = R.integer.notch_padding_fhd;
                break;
            case MODE_HD:
                notchPaddingId = R.integer.notch_padding_hd;
                break;

            case MODE_QHD:
            default:
                notchPaddingId = R.integer.notch_padding_qhd;
                break;
        }
        return context.getResources().getInteger(notchPaddingId);
    }

    public static void setNotchPadding(int rotation, INotch notch) {
        Log.d(TAG, "[setNotchPadding] rotation : " + rotation);

        if (notch == null) {
            Log.d(TAG, "[setNotchPadding] no view selected");
            return;
        }

        // Padding is cleared before the new side is applied, so turning from 90 to 270 degrees
        // leaves only end padding, not both.
        notch.removeAllPadding();

        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                notch.addPaddingToStart();
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                notch.addPaddingToEnd();
                break;
            default:
                break;
        }
    }

    /* This Function is for Toolbar For Notch UI */
    public static void updateToolbarNotchUIPadding(Context context, Toolbar toolbar) {
        // Padding is set by absolute left and right: 90 degrees puts notch_padding_view_width on
        // the left, 270 puts it on the right, and 0 or 180 zero all sides. A null toolbar makes
        // every case a no-op.
        int currentRotation = NotchUtil.getRotation(context);
        switch (currentRotation) {
            case Surface.ROTATION_0:
                if (toolbar != null) {
                    toolbar.setPadding(0, 0, 0, 0);
                }
                break;
            case Surface.ROTATION_90:
                if (toolbar != null)
                    toolbar.setPadding(context.getResources().getDimensionPixelSize(R.dimen.notch_padding_view_width), 0,
                            0, 0);
                break;
            case Surface.ROTATION_180:
                if (toolbar != null) {
                    toolbar.setPadding(0, 0, 0, 0);
                }
                break;
            case Surface.ROTATION_270:
                if (toolbar != null)
                    toolbar.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.notch_padding_view_width), 0);
                break;
            default:
                break;
        }
    }

    /* This Function is for Actionbar For Notch UI */
    public static ActionBar.LayoutParams updateActionbarNotchUIPadding(Context context, ActionBar.LayoutParams actionbarviewParam) {
        // Uses the same rotation mapping as the toolbar helper, but through margins of
        // notch_padding_actionbar_width; the passed object is modified in place and returned,
        // including when it is null.
        int currentRotation = NotchUtil.getRotation(context);
        switch (currentRotation) {
            case Surface.ROTATION_0:
                if (actionbarviewParam != null) {
                    actionbarviewParam.setMargins(0, 0, 0, 0);
                }
                break;
            case Surface.ROTATION_90:
                if (actionbarviewParam != null)
                    actionbarviewParam.setMargins(context.getResources()
                            .getDimensionPixelSize(R.dimen.notch_padding_actionbar_width), 0, 0, 0);
                break;
            case Surface.ROTATION_180:
                if (actionbarviewParam != null) {
                    actionbarviewParam.setMargins(0, 0, 0, 0);
                }
                break;
            case Surface.ROTATION_270:
                if (actionbarviewParam != null)
                    actionbarviewParam.setMargins(0, 0, context.getResources()
                            .getDimensionPixelSize(R.dimen.notch_padding_actionbar_width), 0);
                break;
            default:
                break;
        }
        return actionbarviewParam;
    }
}
