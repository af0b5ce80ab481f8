/*
 * Stores per-widget appearance settings in the app's default SharedPreferences, one key per
 * setting and widget, built as a fixed prefix followed by the widget id, such as
 * "list_widget_bg_color12" for widget 12. List widgets and detail widgets use separate key
 * families, so the same id can hold different values in each. Each getter returns the caller's
 * fallback when the key is absent. Each setter writes with apply(), which updates the in-memory
 * preferences at once and saves to disk in the background.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetPreferenceUtils {

    /**
     * These are prefixes only; the widget id is appended at every use.
     */
    public static final String PREF_KEY_LIST_WIDGET_TRANSPARENCY = "list_widget_transparency";
    public static final String PREF_KEY_DETAIL_WIDGET_TRANSPARENCY = "detail_widget_transparency";

    public static final String PREF_KEY_LIST_WIDGET_BG_COLOR = "list_widget_bg_color";
    public static final String PREF_KEY_DETAIL_WIDGET_BG_COLOR = "detail_widget_bg_color";
    /**
     * Alpha keys hold floats while the other keys hold ints. Reading a key with a getter of the
     * wrong type makes SharedPreferences throw ClassCastException, so each prefix must keep one
     * type.
     */
    public static final String PREF_KEY_LIST_WIDGET_BG_ALPHA = "list_widget_bg_alpha";
    public static final String PREF_KEY_DETAIL_WIDGET_BG_ALPHA = "detail_widget_bg_alpha";
    public static final String PREF_KEY_LIST_WIDGET_TITLE_COLOR = "list_widget_title_color";
    public static final String PREF_KEY_DETAIL_WIDGET_TITLE_COLOR = "detail_widget_title_color";

    /**
     * The alpha passed in is only the fallback for a widget with no stored alpha.
     */
    public static float getDetailWidgetBGAlpha(Context context, int widgetId, float alpha) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(PREF_KEY_DETAIL_WIDGET_BG_ALPHA + widgetId, alpha);
    }

    public static void setDetailWidgetBGAlpha(Context context, int widgetId, float alpha) {
        SharedPreferences.Editor ed
                = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putFloat(PREF_KEY_DETAIL_WIDGET_BG_ALPHA + widgetId, alpha);
        // apply() returns nothing, so a failed disk write is not seen by the caller.
        ed.apply();
    }

    public static float getListWidgetBGAlpha(Context context, int widgetId, float alpha) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(PREF_KEY_LIST_WIDGET_BG_ALPHA + widgetId, alpha);
    }

    public static void setListWidgetBGAlpha(Context context, int widgetId, float alpha) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putFloat(PREF_KEY_LIST_WIDGET_BG_ALPHA + widgetId, alpha);
        ed.apply();
    }

    /**
     * Background color, title color and transparency follow the same get-with-fallback and apply()
     * pattern as the alpha pairs above.
     */
    public static int getDetailWidgetBGColor(Context context, int widgetId, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_KEY_DETAIL_WIDGET_BG_COLOR + widgetId, color);
    }

    public static void setDetailWidgetBGColor(Context context, int widgetId, int color) {
        SharedPreferences.Editor ed
                = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(PREF_KEY_DETAIL_WIDGET_BG_COLOR + widgetId, color);
        ed.apply();
    }

    public static int getListWidgetBGColor(Context context, int widgetId, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_KEY_LIST_WIDGET_BG_COLOR + widgetId, color);
    }

    public static void setListWidgetBGColor(Context context, int widgetId, int color) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(PREF_KEY_LIST_WIDGET_BG_COLOR + widgetId, color);
        ed.apply();
    }

    public static int getDetailWidgetTitleColor(Context context, int widgetId, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_KEY_DETAIL_WIDGET_TITLE_COLOR + widgetId, color);
    }

    /**
     * Despite the BG in its name, this writes the detail title color key that
     * getDetailWidgetTitleColor reads.
     */
    public static void setDetailWidgetBGTitleColor(Context context, int widgetId, int color) {
        SharedPreferences.Editor ed
                = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(PREF_KEY_DETAIL_WIDGET_TITLE_COLOR + widgetId, color);
        ed.apply();
    }

    public static int getListWidgetTitleColor(Context context, int widgetId, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_KEY_LIST_WIDGET_TITLE_COLOR + widgetId, color);
    }

    /**
     * Likewise writes the list title color key read by getListWidgetTitleColor.
     */
    public static void setListWidgetBGTitleColor(Context context, int widgetId, int color) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(PREF_KEY_LIST_WIDGET_TITLE_COLOR + widgetId, color);
        ed.apply();
    }

    /**
     * Transparency is stored as an int, separate from the float alpha keys; this class neither
     * converts nor checks one against the other.
     */
    public static int getDetailWidgetTransparency(Context context, int widgetId, int transparent) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_KEY_DETAIL_WIDGET_TRANSPARENCY + widgetId, transparent);
    }

    public static void setDetailWidgetTransparency(Context context, int widgetId, int transparent) {
        SharedPreferences.Editor ed =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(PREF_KEY_DETAIL_WIDGET_TRANSPARENCY + widgetId, transparent);
        ed.apply();
    }

    /**
     * Reads the list family's transparency key, falling back to the given value when the widget
     * has none.
     */
    public static int getListWidgetTransparency(Context context, int widgetId, int transparent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_KEY_LIST_WIDGET_TRANSPARENCY + widgetId, transparent);
    }

    /**
     * Writes only the list transparency key; the detail key for the same widget id is left
     * unchanged.
     */
    public static void setListWidgetTransparency(Context context, int widgetId, int transparent) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(PREF_KEY_LIST_WIDGET_TRANSPARENCY + widgetId, transparent);
        ed.apply();
    }

}
