/*
 * Stand-in for LG SUI's colour palette helpers (com.lge.sui.widget.util.SUIColorUtil): the default
 * palette of the SUI colour pickers (15 colours and, last, the custom colour button marked 0), and
 * its colour names as SUI string ids (see SUIRes).
 */
package com.lge.sui.widget.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SUIColorUtil {
    public static final int CUSTOM_COLOR = 0;

    static final int[] DEFAULT_COLORS = {
            0xFFC5003D, 0xFFF25D22, 0xFFF5A623, 0xFFF8E71C, 0xFF7ED321, 0xFF2EAD6B, 0xFF00A6A6,
            0xFF4A90E2, 0xFF1F4FB5, 0xFF7B3FB8, 0xFFD94F9C, 0xFF8B572A, 0xFF9B9B9B, 0xFF4A4A4A,
            0xFF000000};
    static final String[] DEFAULT_COLOR_NAMES = {
            "Red", "Orange", "Amber", "Yellow", "Light green", "Green", "Teal", "Blue", "Dark blue",
            "Purple", "Pink", "Brown", "Grey", "Dark grey", "Black"};

    /** Flag of getDefaultColorNameFlagByColorList: the list is the default palette, with or without the custom button. */
    public static final int FLAG_DEFAULT_WITH_CUSTOM = 1;
    public static final int FLAG_DEFAULT_WITHOUT_CUSTOM = 2;
    public static final int FLAG_OTHER = 0;

    public static ArrayList<Integer> getDefaultColorList() {
        ArrayList<Integer> list = getDefaultColorListWithoutCustomColor();
        list.add(CUSTOM_COLOR);
        return list;
    }

    public static ArrayList<Integer> getDefaultColorListWithoutCustomColor() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int color : DEFAULT_COLORS) {
            list.add(color);
        }
        return list;
    }

    public static ArrayList<Integer> getDefaultColorNameList(Context context) {
        ArrayList<Integer> list = getDefaultColorNameListWithoutCustomColor(context);
        list.add(SUIRes.getStringId("sui_talkback_color_all_colors"));
        return list;
    }

    public static ArrayList<Integer> getDefaultColorNameListWithoutCustomColor(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String name : DEFAULT_COLOR_NAMES) {
            list.add(SUIRes.getStringId(name));
        }
        return list;
    }

    public static int getDefaultColorNameFlagByColorList(List<Integer> colorList) {
        if (colorList == null) {
            return FLAG_OTHER;
        }
        if (colorList.equals(getDefaultColorList())) {
            return FLAG_DEFAULT_WITH_CUSTOM;
        }
        if (colorList.equals(getDefaultColorListWithoutCustomColor())) {
            return FLAG_DEFAULT_WITHOUT_CUSTOM;
        }
        return FLAG_OTHER;
    }

    static List<String> names() {
        return Arrays.asList(DEFAULT_COLOR_NAMES);
    }
}
