/*
 * Reads values from the current theme and configuration: single attributes as colors, color lists
 * or floats, the accent color nested under the action bar theme, a vendor additional-theme flag,
 * and whether night mode is on. Each attribute helper obtains a TypedArray for one attribute,
 * reads index 0 and recycles it before returning, so callers get plain values and have no array to
 * release.
 */
package com.lge.qmemoplus.utils.device;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.lge.qmemoplus.R;

import javax.annotation.Nonnull;

public class ThemeUtils {

    private static final String TAG = ThemeUtils.class.getSimpleName();

    private ThemeUtils() {//private constructor
    }

    public static int getColor(@Nonnull final Context context,
                               final int attr) {
        // The one-element array makes index 0 the requested attribute; 0 is returned when it does
        // not resolve to a color.
        final int[] textSizeAttr = new int[]{attr};
        final TypedArray a =
                context.getTheme().obtainStyledAttributes(textSizeAttr);
        final int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static ColorStateList getColorState(@Nonnull final Context context,
                                               final int attr) {
        final int[] textSizeAttr = new int[]{attr};
        final TypedArray a =
                context.getTheme().obtainStyledAttributes(textSizeAttr);
        // May be null when the theme does not set the attribute.
        final ColorStateList colorState = a.getColorStateList(0);
        a.recycle();
        return colorState;
    }

    public static ContextThemeWrapper getAppThemeContext(
            final Context context) {
        // Attributes read through the returned context resolve against the app theme rather than
        // the caller's theme.
        return new ContextThemeWrapper(context, R.style.QMemoplusTheme);
    }

    public static boolean isAdditionalTheme(final Context context) {
        boolean applied_additional_theme = false;
        // getIdentifier returns 0 when no such resource exists; getBoolean(0) then throws
        // NotFoundException, which is caught, so the answer stays false.
        int additionalTheme = context.getResources().getIdentifier(
                "config_theme_is_additional", "bool", "com.lge");
        try {
            applied_additional_theme = context
                    .getResources().getBoolean(additionalTheme);
            Log.d(TAG, "applied_additional_theme : " + applied_additional_theme);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "Resources.NotFoundException config_theme_is_additional");
        }
        return applied_additional_theme;
    }

    public static int getAccentColorFromTheme(Context context) {
        int color = 0;
        TypedArray themeAttrs = context.getTheme()
                .obtainStyledAttributes(new int[]
                        {android.R.attr.actionBarTheme});
        // Resource id 0 when the theme sets no actionBarTheme.
        int actionBarThemeResId = themeAttrs.getResourceId(0, 0);

        // Resolves colorAccent inside the action bar style found above, so the result can differ
        // from the theme's own accent.
        TypedArray appBarAttrs = context.getTheme()
                .obtainStyledAttributes(actionBarThemeResId, new int[]
                        {android.R.attr.colorAccent});
        color = appBarAttrs.getColor(0, 0);

        // release attrs
        themeAttrs.recycle();
        appBarAttrs.recycle();

        return color;
    }

    public static float getFloat(final Context context,
                               final int attr) {
        final int[] textSizeAttr = new int[]{attr};
        final TypedArray a =
                context.getTheme().obtainStyledAttributes(textSizeAttr);
        final float value = a.getFloat(0, 0);
        a.recycle();
        return value;
    }

    public static boolean isNightModeOn(final Context context) {
        // Masking keeps only the night bits of uiMode, so other mode bits do not affect the
        // comparison.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
