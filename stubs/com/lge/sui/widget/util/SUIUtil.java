/*
 * Stand-in for LG SUI's helpers (com.lge.sui.widget.util.SUIUtil): dp to pixels, orientation.
 */
package com.lge.sui.widget.util;

import android.content.Context;
import android.content.res.Configuration;

public class SUIUtil {
    public static int dip2pixel(int dip, Context context) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLandScapeMode(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
