/*
 * Stand-in for LG SUI's resource access (com.lge.sui.widget.util.SUIRes). The SUI library's own
 * resources are not here: its strings are a small table (ids are positions in it, above
 * STRING_ID_BASE so they never meet an app resource id), its drawables are plain outlined circles
 * (as LayerDrawables, the type the callers cast some of them to), its view ids are the app's own.
 */
package com.lge.sui.widget.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

public class SUIRes {
    private static final int STRING_ID_BASE = 0x7F7F0000;
    private static final List<String> STRINGS = new ArrayList<>();

    static {
        STRINGS.addAll(SUIColorUtil.names());
        STRINGS.add("All colours");
    }

    private static final String[][] STRING_KEYS = {
            {"sui_talkback_color_all_colors", "All colours"},
            {"sui_talkback_saturation_brightness", "Saturation and brightness"},
            {"sui_talkback_hue", "Hue"},
    };

    static synchronized int getStringId(String keyOrText) {
        String text = lookup(keyOrText);
        int index = STRINGS.indexOf(text);
        if (index < 0) {
            STRINGS.add(text);
            index = STRINGS.size() - 1;
        }
        return STRING_ID_BASE + index;
    }

    private static String lookup(String key) {
        for (String[] pair : STRING_KEYS) {
            if (pair[0].equals(key)) {
                return pair[1];
            }
        }
        return key;
    }

    public static synchronized String getString(Context context, int id) {
        int index = id - STRING_ID_BASE;
        if (index >= 0 && index < STRINGS.size()) {
            return STRINGS.get(index);
        }
        return context.getString(id);
    }

    public static String getString(Context context, String name) {
        return lookup(name);
    }

    public static Drawable getDrawable(Context context, String name) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.TRANSPARENT);
        circle.setStroke(SUIUtil.dip2pixel(2, context),
                name.contains("selected") ? Color.DKGRAY : Color.LTGRAY);
        return new LayerDrawable(new Drawable[] {circle});
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
