/*
 * Picks readable text colors for memo widgets from background or wallpaper colors. isBrightness
 * scores a color with a luma-style weighted sum against a scaled threshold. That score picks the
 * widget title color, and it is also the last fallback inside getAdaptiveTextColor, which first
 * asks the cover wallpaper provider or the wallpaper manager, depending on the display, and then
 * the theme. changeRGB flattens a translucent color over a background into an opaque one.
 */
package com.lge.qmemoplus.utils.data;

import android.app.WallpaperManager;
import android.app.WallpaperManagerEx;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.WindowManager;
import android.os.Bundle;
import android.util.Log;

import com.lge.qmemoplus.R;

public class DesignUtils {

    private final static String TAG = DesignUtils.class.getSimpleName();

    private static final int DEFAULT_BRIGHTNESS_THRESHOLD = 160;

    private static final String URI_COVER_WALL_PAPER = "content://com.lge.secondlauncher.coverwallpaper";

    private static final String METHOD_GET_ADAPTIVETEXT_COLOR = "getAdaptiveTextColor";

    /**
     * Bright backgrounds get the default title color and dark ones get the white title color.
     */
    public static int calculateMemoBackgroundBrightness(Context context, int color) {
        if (isBrightness(color))
        {
            return context.getResources().getColor(R.color.widget_default_title_color);
        }
        else
        {
            return context.getResources().getColor(R.color.widget_white_title_color);
        }

    }

    /**
     * The weights sum to 1000, so the score runs from 0 to 255000 and is compared with 160 scaled
     * to 160000. Mid gray 128,128,128 scores 128000 and counts as dark, while white scores 255000
     * and counts as bright.
     */
    public static boolean isBrightness(int bgColor) {
        return (299 * Color.red(bgColor) + 587 * Color.green(bgColor) + 114 * Color.blue(bgColor)) >= proveThreshold(DEFAULT_BRIGHTNESS_THRESHOLD);
    }

    /**
     * Clamps the threshold to 0..255 and multiplies it by 1000 to match the scale of the weighted
     * sum.
     */
    private static int proveThreshold(int threshold) {
        if (threshold > 255) {
            return 255000;
        }
        if (threshold < 0) {
            return 0;
        }
        return threshold * 1000;
    }

    /**
     * Alpha-blends fColor over bColor and returns an opaque color; a fully opaque fColor is
     * returned unchanged. With alpha 128 and red 200 over red 0, opacity is about 0.502 and red
     * becomes round(100.4) = 100.
     */
    public static int changeRGB(int fColor, int bColor) {
        double opacity = 1.0;

        if (Color.alpha(fColor) == 255) {
            return fColor;
        } else {
            opacity = Color.alpha(fColor) / 255.0;
        }
        double red = Color.red(fColor);
        double bgRed = Color.red(bColor);
        double green = Color.green(fColor);
        double bgGreen = Color.green(bColor);
        double blue = Color.blue(fColor);
        double bgBlue = Color.blue(bColor);

        return Color.rgb((int) Math.round(red * opacity + bgRed
                        * (1.0 - opacity)),
                (int) Math.round(green * opacity + bgGreen * (1.0 - opacity)),
                (int) Math.round(blue * opacity + bgBlue * (1.0 - opacity)));
    }

    public static int getAdaptiveTextColor(Context context) {
        int adaptiveTextColor = 0;
        try {
            // The Application context has no display of its own (getDisplay throws there), so the
            // context's display is read through its window manager.
            if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getDisplayId() == 1)
            {
                // secondary display: ask the cover wallpaper provider
                Uri uri = Uri.parse(URI_COVER_WALL_PAPER);
                Bundle bundle = context.getContentResolver().call(uri, METHOD_GET_ADAPTIVETEXT_COLOR, null, null);
                // A null bundle throws here and, like any other failure in this block, is caught
                // and leads to the theme fallback below.
                adaptiveTextColor = bundle.getInt(METHOD_GET_ADAPTIVETEXT_COLOR);
            }
            else
            {
                adaptiveTextColor = ((WallpaperManagerEx)WallpaperManager.getInstance(context)).getTextColorForCurrentWallpaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
            adaptiveTextColor = 0;
        }

        // Zero means either a failure or a provider answer of 0; in both cases the brightness of
        // the theme color chooses between white and black.
        if (adaptiveTextColor == 0) {
            adaptiveTextColor = isBrightness(getAdaptiveColorFromTheme(context)) ? Color.WHITE : Color.BLACK;
        }
        return adaptiveTextColor;
    }

    /**
     * getIdentifier yields 0 when the platform color is absent; the lookup then throws, and the
     * app's default title color is kept.
     */
    private static int getAdaptiveColorFromTheme(Context context){
        int themePlatformID = context.getResources().getIdentifier("transparent_bg_widget_text_basic_color","color","com.lge");
        int adaptiveTextColor = context.getColor(R.color.widget_default_title_color);
        try {
            adaptiveTextColor = context.getColor(themePlatformID);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "getAdaptiveColorFromTheme:fail to read:", e);
        }
        return adaptiveTextColor;
    }
}
