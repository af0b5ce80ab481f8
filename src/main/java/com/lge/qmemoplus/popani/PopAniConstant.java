/*
 * Holds shared constants and size helpers for the capture frame. The minimum frame width and
 * height come from the handle drawables plus a margin dimension. The limits that bound the frame
 * edges are derived from the device's real screen sizes, minus the navigation bar, notch inset or
 * status indicator as the orientation and layout require.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.res.Configuration;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class PopAniConstant {

    public static final String POPANI_TITLE = "POP ANI TITLE";
    public static final String PENPRIME_TITLE = "PEN PRIME TITLE";

    public static final int INTERRUPT_TYPE_NONE = 0;
    public static final int INTERRUPT_TYPE_STOP = 1;
    public static final int INTERRUPT_TYPE_SCREEN = 2;
    public static final int INTERRUPT_TYPE_CALL = 3;

    public static final boolean DEBUGGING = false;
    /**
     * Fraction of a handle's height used as its inset and hit-rect padding.
     */
    public static final float SCALE_RATIO = 0.5f;
    /**
     * A sentinel -1 that marks a touch matching no handle.
     */
    public static final int UNMATCHED_HANDLER = -1;
    /**
     * On and off lengths for the dashed frame lines.
     */
    public static final float[] DASH_INTERVALS = {2, 2};
    public static final int BLINK_INTERVAL = 500;

    public static final String ACTION_POP_ANI_FINISHED =
            "com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH";
    public static final String EXTRA_GIF_EDITOR_JOB_UID = "extra_gif_editor_frame_path";
    public static final String EXTRA_GIF_EDITOR_GIF_PATH = "extra_gif_editor_gif_path";
    public static final String EXTRA_GIF_EDITOR_ORIENTATION = "extra_gif_editor_orientation";
    public static final String EXTRA_GIF_HAS_NAVIGATION = "extra_gif_has_navigation";

    /**
     * Two corner widths plus the middle handler plus a margin, truncated to int. For example,
     * corners of 40, a handler of 30 and a margin of 20.5 give 130.
     */
    public static int getPopAniMinWidth(Context context) {
        return (int) (
                (context.getDrawable(R.drawable.ic_pop_ani_selected_control_top_left)
                        .getIntrinsicWidth() * 2)
                        + context.getDrawable(R.drawable.ic_pop_ani_selected_handler)
                        .getIntrinsicWidth()
                        + context.getResources()
                        .getDimension(R.dimen.popani_minimum_width_margin));
    }

    /**
     * Two corner heights plus the vertical control plus a margin, truncated to int.
     */
    public static int getPopAniMinHeight(Context context) {
        return (int) (
                (context.getDrawable(R.drawable.ic_pop_ani_selected_control_top_left)
                        .getIntrinsicHeight() * 2)
                        + context.getDrawable(R.drawable.ic_pop_ani_selected_control_ver)
                        .getIntrinsicHeight()
                        + context.getResources()
                        .getDimension(R.dimen.popani_minimum_height_margin));
    }

    /**
     * Portrait uses the short real side. Landscape uses the long side, minus the navigation bar on
     * non-tablet layouts and minus the notch inset. The control width is subtracted at the end.
     * Example: landscape 2340, bar 120, notch 80 and control 30 give 2110.
     */
    public static int getLimitX(Context context, int orientation) {
        int intrinsicWidth = context.getDrawable(R.drawable.ic_pop_ani_selected_control_ver)
                .getIntrinsicWidth();
        int width = DeviceInfoUtils.getRealDeviceMinSize(context);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = DeviceInfoUtils.getRealDeviceMaxSize(context);
            if (!DeviceInfoUtils.isTabletLayout(context)) {
                width -= DeviceInfoUtils.getNaviBarSize(context,
                        DeviceInfoUtils.getSystemBarRegionState(), orientation, false);
            }
            width -= DeviceInfoUtils.getNotchInset(context);
        }
        return width - intrinsicWidth;
    }

    /**
     * Portrait uses the long side minus the navigation bar and the notch indicator. Landscape uses
     * the short side, minus the navigation bar only on tablet layouts. No handle size is
     * subtracted here.
     */
    public static int getLimitY(Context context, int orientation) {
        int height = DeviceInfoUtils.getRealDeviceMinSize(context);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = DeviceInfoUtils.getRealDeviceMaxSize(context)
                    - DeviceInfoUtils.getNaviBarSize(context,
                    DeviceInfoUtils.getSystemBarRegionState(), orientation, false)
                    - getIndicatorSizeForNotch(context);
        } else {
            if (DeviceInfoUtils.isTabletLayout(context)) {
                height = DeviceInfoUtils.getRealDeviceMinSize(context)
                        - DeviceInfoUtils.getNaviBarSize(context,
                        DeviceInfoUtils.getSystemBarRegionState(), orientation, false);
            }
        }
        return height;
    }

    public static int getIndicatorSizeForNotch(Context context) {
        // Returns 0 on displays without a notch, so portrait limits subtract nothing for the
        // indicator.
        return !DeviceInfoUtils.isNotchDisplay() ? 0 : DeviceInfoUtils.getIndicatorSize(context);
    }

    /**
     * The navigation bar size while the bar shows its buttons; 0 with gesture-only navigation.
     * At 270 degrees the bar sits on the left, so the capture area is shifted by this size.
     */
    public static int getNaviBarSizeForButton(Context context) {
        if (DeviceInfoUtils.getNavigationMode(context) == DeviceInfoUtils.NAVIGATION_MODE_ONLY_GESTURE) {
            return 0;
        }
        return DeviceInfoUtils.getNaviBarSize(context, DeviceInfoUtils.getSystemBarRegionState(),
                context.getResources().getConfiguration().orientation, false);
    }
}
