/*
 * Gathers the editor toolbar's fixed settings: integer tool ids, default colors, thicknesses and
 * opacity indices, preference key strings grouped by editing mode, and three enums that turn a
 * tool id into an indicator drawable. Data flows one way: callers pass an id from the constants
 * here to one of the enums' static getResource methods, and a *_TRANSPARENCY_PROGRESS index picks
 * an alpha value out of PEN_OPACITY_ARRAY. All state is static and set during class
 * initialization, so the only order the code relies on is the textual order of the static
 * initializers. getDefaultPenType is the single method that consults the device, choosing between
 * two of the pen ids.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Color;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.ArrayList;

/**
 * Every member is static or a nested enum, so callers read it without creating an instance.
 */
public class ToolBarConfig {

    // QuickMode pen color, Mini Activity slice button Color definition
    public static final int DEFAULT_QUICKMODE_PEN_COLOR = Color.parseColor("#ff2b2b");
    /**
     * A six-digit hex string passed to Color.parseColor gets alpha 0xFF, so this white and the red
     * above are fully opaque.
     */
    public static final int DEFAULT_PRESTOMODE_PEN_COLOR = Color.parseColor("#ffffff");
    /**
     * Written directly as packed ARGB: the top byte 0xCC (204 of 255) makes this white partly
     * see-through, unlike the parsed colors above.
     */
    public static final int MINI_ACTIVITY_BTN_COLOR = 0xCCFFFFFF;

    public static final int DEFAULT_PEN_THICKNESS = 1;
    /**
     * Names ending in _TRANSPARENCY_PROGRESS hold a position in the 100-slot opacity tables below,
     * not an alpha value; position 0 selects 255, fully opaque.
     */
    public static final int DEFAULT_PEN_TRANSPARENCY_PROGRESS = 0;
    /**
     * Already an alpha value rather than a table position; it matches PEN_OPACITY_ARRAY[0].
     */
    public static final int DEFAULT_PEN_TRANSPARENCY = 255;
    public static final int DEFAULT_HIGHLIGHTER_THICKNESS = 60;
    /**
     * Position 50 in PEN_OPACITY_ARRAY holds 127, about half opacity;
     * DEFAULT_HIGHLIGHTER_TRANSPARENCY below performs that lookup.
     */
    public static final int DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS = 50;
    public static final int DEFAULT_NORMAL_PEN_THICKNESS = 5;
    public static final int DEFAULT_PRESTO_THICKNESS = 5;
    /**
     * The default of 50 lies inside the bounds of 10 to 300 given by the MIN and MAX constants
     * that follow.
     */
    public static final int SCRATCH_NORMAL_PEN_THICKNESS_DEFAULT = 50;
    public static final int SCRATCH_NORMAL_PEN_THICKNESS_MAX = 300;
    public static final int SCRATCH_NORMAL_PEN_THICKNESS_MIN = 10;
    public static final int DEFAULT_NORMAL_PEN_TRANSPARENCY_PROGRESS = 0;
    public static final int DEFAULT_CALLIGRAPHIC_PEN_THICKNESS = 3;
    public static final int DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS = 0;
    /**
     * Position 20 in PEN_OPACITY_ARRAY holds 204, so the ball pen starts slightly translucent;
     * DEFAULT_BALL_PEN_TRANSPARENCY resolves it.
     */
    public static final int DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS = 20;
    public static final int DEFAULT_BALL_PEN_THICKNESS = 31;
    /**
     * Position 40 in PEN_OPACITY_ARRAY holds 153; DEFAULT_CHARCOAL_TRANSPARENCY resolves it.
     */
    public static final int DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS = 40;
    public static final int DEFAULT_ERASER_THICKNESS = 80;
    public static final int SCRATCH_ERASER_THICKNESS_DEFAULT = 5;
    public static final int SCRATCH_ERASER_THICKNESS_MAX = 60;
    public static final int SCRATCH_ERASER_THICKNESS_MIN = 10;
    /**
     * 99 is the last valid position in either 100-entry opacity table.
     */
    public static final int SCRATCH_ERASER_TRANSPARENCY_DEFAULT = 99;
    public static final int DEFAULT_PEN_COLOR_FOR_DOG_FOOD = 0xFFC5003D;
    public static final int DEFAULT_TEXT_COLOR_FOR_DOG_FOOD = 0xFF000000;

    // define opacity table
    public static final int[] PEN_OPACITY_ARRAY
            = new int[] { 255, 252, 249, 247, 244, 242, 239, 237, 234, 232, 229, 227, 224,
            221, 219, 216, 214, 211, 209, 206, 204, 201, 198, 196, 193, 191, 188, 186, 183,
            181, 178, 176, 174, 170, 168, 165, 163, 160, 158, 155, 153, 150, 147, 145, 142,
            140, 137, 135, 132, 130, 127, 125, 122, 119, 117, 114, 112, 109, 107, 104, 102,
            99, 96, 94, 91, 89, 86, 84, 81, 79, 76, 74, 71, 68, 66, 63, 61, 58, 56, 53, 51,
            48, 46, 43, 40, 38, 35, 33, 30, 28, 25, 23, 20, 17, 15, 12, 10, 7, 5, 2 };

    /**
     * Same 100 slots as PEN_OPACITY_ARRAY, indexed 0 to 99 by a progress value and falling from
     * 255 at position 0. The two tables differ only in the last slot, where this one holds 0 and
     * the pen table holds 2. Any index outside 0 to 99 throws ArrayIndexOutOfBoundsException. The
     * final modifier fixes only the array reference, so elements must never be written, since
     * every reader shares the same array.
     */
    public static final int[] ERASER_OPACITY_ARRAY
            = new int[]{255, 252, 249, 247, 244, 242, 239, 237, 234, 232, 229, 227, 224,
            221, 219, 216, 214, 211, 209, 206, 204, 201, 198, 196, 193, 191, 188, 186, 183,
            181, 178, 176, 174, 170, 168, 165, 163, 160, 158, 155, 153, 150, 147, 145, 142,
            140, 137, 135, 132, 130, 127, 125, 122, 119, 117, 114, 112, 109, 107, 104, 102,
            99, 96, 94, 91, 89, 86, 84, 81, 79, 76, 74, 71, 68, 66, 63, 61, 58, 56, 53, 51,
            48, 46, 43, 40, 38, 35, 33, 30, 28, 25, 23, 20, 17, 15, 12, 10, 7, 5, 0};

    /**
     * Filled by a call into the color picker wrapper while the class initializes, before any later
     * field is set. The final modifier fixes the reference but not the list's contents.
     */
    public static final ArrayList<Integer> DEFAULT_COLOR_PICKER_LIST
            = BasicLayoutColorPickerWrapper.getDefaultColorList();

    public static final int DEFAULT_PEN_COLOR = Color.parseColor("#000000");
    public static final int DEFAULT_COLORING_PEN_COLOR = Color.parseColor("#FF5A26");
    public static final int CUSTOM_COLOR_INDEX = 13;
    public static final int DEFAULT_CUSTOM_COLOR = 0;
    /**
     * Must stay below PEN_OPACITY_ARRAY: a static field that reads a later one by simple name is
     * an illegal forward reference. Position 0 yields 255.
     */
    public static final int DEFAULT_NORMAL_PEN_TRANSPARENCY = PEN_OPACITY_ARRAY[DEFAULT_PEN_TRANSPARENCY_PROGRESS];
    public static final int DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY = PEN_OPACITY_ARRAY[DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS];
    /**
     * PEN_OPACITY_ARRAY[20] resolves to 204.
     */
    public static final int DEFAULT_BALL_PEN_TRANSPARENCY = PEN_OPACITY_ARRAY[DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS];
    /**
     * PEN_OPACITY_ARRAY[50] resolves to 127.
     */
    public static final int DEFAULT_HIGHLIGHTER_TRANSPARENCY = PEN_OPACITY_ARRAY[DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS];
    /**
     * PEN_OPACITY_ARRAY[40] resolves to 153.
     */
    public static final int DEFAULT_CHARCOAL_TRANSPARENCY = PEN_OPACITY_ARRAY[DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS];
    /**
     * Kept as a position, not an alpha; 99 is the last slot, which holds 0 in ERASER_OPACITY_ARRAY
     * and 2 in PEN_OPACITY_ARRAY.
     */
    public static final int DEFAULT_ERASER_TRANSPARENCY_PROGRESS = 99;
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#000000");

    /**
     * 3 is the BALL_PEN tool id.
     */
    public static final int DEFAULT_COLORING_PEN_TYPE = 3;
    /**
     * 1 is the NORMAL_PEN tool id; getDefaultPenType falls back to it.
     */
    public static final int DEFAULT_PEN_TYPE = 1;

    // Penux support
    private static final int DEFAULT_PENUX_PEN_TYPE = 2;

    public static final int DEFAULT_CHARCOAL_THICKNESS = 50;

    /**
     * 15 is the LASSO_SLICE id, so Slice.getResource(DEFAULT_SLICE_TYPE) returns the ic_t_crop_4
     * drawable.
     */
    public static final int DEFAULT_SLICE_TYPE = 15;

    /**
     * 20 is the LASSO_FREE id. Pen maps it to ic_t_lasso, but Slice and MiniActivitySlice hold no
     * constant of type 20, so their getResource returns 0 for it.
     */
    public static final int DEFAULT_LASSO_TYPE = 20;

    /**
     * 31 is CALLIGRAPHY_FONT_FIRST.
     */
    public static final int DEFAULT_CALLIGRAPHY_FONT_TYPE = 31;

    // Tool types
    public final static int NORMAL_PEN = 1;
    /**
     * The enums below compare these ids with == in a linear scan, so giving two tools the same
     * number would make the constant declared first win the lookup.
     */
    public final static int CALLIGRAPHIC_PEN = 2;
    public final static int BALL_PEN = 3;
    public final static int HIGHLIGHTER = 4;
    public final static int CHARCOAL = 5;
    public final static int LASSO = 6;
    public final static int BRUSH_PEN = 7;
    public final static int TEXT = 8;
    public final static int SHARE = 9;
    public final static int ERASER = 10;
    public final static int FAVOURITE_PEN = 11;
    public final static int RECT_SLICE = 12;
    public final static int ELLIPTICAL_SLICE = 13;
    public final static int POLY_SLICE = 14;
    public final static int LASSO_SLICE = 15;
    /**
     * Ids jump from 15 to 20 here, and the groups below start at 31, 40 and 50.
     */
    public final static int LASSO_FREE = 20;

    /**
     * Four consecutive font ids, 31 to 34; Pen maps every one of them to the same calligraphy
     * drawable.
     */
    public final static int CALLIGRAPHY_FONT_FIRST = 31;
    public final static int CALLIGRAPHY_FONT_SECOND = 32;
    public final static int CALLIGRAPHY_FONT_THIRD = 33;
    public final static int CALLIGRAPHY_FONT_SYSTEM = 34;

    public final static int CALLIGRAPHY_LASSO = 40;

    public final static int CAPTURE_PLUS_CROP = 50;

    /**
     * Storage key strings: a value already saved under one string would not be found if the
     * constant's text changed.
     */
    public final static String PREF_KEY_LAST_SELECTED_TYPE_KIND = "LAST_SELECTED_TYPE_KIND";
    public final static String PREF_KEY_LAST_SELECTED_TYPE = "LAST_SELECTED_TYPE";

    /**
     * These three keys pair with the SCRATCH_* defaults and bounds near the top of the class.
     */
    public final static String SCRATCH_PREF_KEY_NORMAL_PEN_THICKNESS = "SCRATCH_NORMAL_PEN_THICKNESS";
    public final static String SCRATCH_PREF_KEY_ERASER_THICKNESS = "SCRATCH_ERASER_THICKNESS";
    public final static String SCRATCH_PREF_KEY_ERASER_TRANSPARENCY = "SCRATCH_ERASER_TRANSPARENCY";

    public final static String PREF_KEY_SELECTED_PEN = "SELECTED_PEN";
    public final static String PREF_KEY_SELECTED_PEN_COLOR = "SELECTED_PEN_COLOR";
    public final static String PREF_KEY_SELECTED_THICKNESS = "SELECTED_THICKNESS";
    public final static String PREF_KEY_SELECTED_TRANSPARENCY_INDEX = "SELECTED_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_NORMAL_PEN_COLOR = "NORMAL_PEN_COLOR";
    public final static String PREF_KEY_NORMAL_PEN_THICKNESS = "NORMAL_PEN_THICKNESS";
    public final static String PREF_KEY_NORMAL_PEN_TRANSPARENCY_INDEX = "NORMAL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_CALLIGRAPHIC_PEN_COLOR = "CALLIGRAPHIC_PEN_COLOR";
    public final static String PREF_KEY_CALLIGRAPHIC_FONT_COLOR = "CALLIGRAPHIC_FONT_COLOR";
    public final static String PREF_KEY_CALLIGRAPHIC_PEN_THICKNESS = "CALLIGRAPHIC_PEN_THICKNESS";
    public final static String PREF_KEY_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX = "CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_BALL_PEN_COLOR = "BALL_PEN_COLOR";
    public final static String PREF_KEY_BALL_PEN_THICKNESS = "BALL_PEN_THICKNESS";
    public final static String PREF_KEY_BALL_PEN_TRANSPARENCY_INDEX = "BALL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_HIGHLIGHTER_COLOR = "HIGHLIGHTER_COLOR";
    public final static String PREF_KEY_HIGHLIGHTER_THICKNESS = "HIGHLIGHTER_THICKNESS";
    public final static String PREF_KEY_HIGHLIGHTER_TRANSPARENCY_INDEX = "HIGHLIGHTER_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_CHARCOAL_COLOR = "CHARCOAL_COLOR";
    public final static String PREF_KEY_CHARCOAL_THICKNESS = "CHARCOAL_THICKNESS";
    public final static String PREF_KEY_CHARCOAL_TRANSPARENCY_INDEX = "CHARCOAL_TRANSPARENCY_INDEX";

    public final static String PREF_KEY_SELECTED_LASSO = "SELECTED_LASSO";
    public final static String PREF_KEY_ERASER_THICKNESS = "ERASER_THICKNESS";

    public final static String PREF_KEY_ERASER_TRANSPARENCY = "ERASER_TRANSPARENCY";

    /**
     * Three separate keys for the chosen calligraphy font: one plain, one with the QMEMO_ prefix,
     * and one for a path.
     */
    public final static String PREF_KEY_SELECTED_CALLIGRAPHIC_FONT = "SELECTED_CALLIGRAPHIC_FONT";
    public final static String PREF_KEY_QMEMO_SELECTED_CALLIGRAPHIC_FONT = "QMEMO_SELECTED_CALLIGRAPHIC_FONT";
    public final static String PREF_KEY_SELECTED_CALLIGRAPHIC_FONT_PATH = "SELECTED_CALLIGRAPHIC_FONT_PATH";

    /**
     * This block repeats the unprefixed pen keys with a QMODE_ prefix, so quick mode keeps its own
     * color, thickness and transparency index for each pen.
     */
    public final static String PREF_KEY_QMODE_SELECTED_PEN = "QMODE_SELECTED_PEN";
    public final static String PREF_KEY_QMODE_SELECTED_PEN_COLOR = "QMODE_SELECTED_PEN_COLOR";
    public final static String PREF_KEY_QMODE_SELECTED_THICKNESS = "QMODE_SELECTED_THICKNESS";
    public final static String PREF_KEY_QMODE_SELECTED_TRANSPARENCY_INDEX = "QMODE_SELECTED_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_QMODE_NORMAL_PEN_COLOR = "QMODE_NORMAL_PEN_COLOR";
    public final static String PREF_KEY_QMODE_NORMAL_PEN_THICKNESS = "QMODE_NORMAL_PEN_THICKNESS";
    public final static String PREF_KEY_QMODE_NORMAL_PEN_TRANSPARENCY_INDEX = "QMODE_NORMAL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_QMODE_CALLIGRAPHIC_PEN_COLOR = "QMODE_CALLIGRAPHIC_PEN_COLOR";
    public final static String PREF_KEY_QMODE_CALLIGRAPHIC_PEN_THICKNESS = "QMODE_CALLIGRAPHIC_PEN_THICKNESS";
    public final static String PREF_KEY_QMODE_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX = "QMODE_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_QMODE_BALL_PEN_COLOR = "QMODE_BALL_PEN_COLOR";
    public final static String PREF_KEY_QMODE_BALL_PEN_THICKNESS = "QMODE_BALL_PEN_THICKNESS";
    public final static String PREF_KEY_QMODE_BALL_PEN_TRANSPARENCY_INDEX = "QMODE_BALL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_QMODE_HIGHLIGHTER_COLOR = "QMODE_HIGHLIGHTER_COLOR";
    public final static String PREF_KEY_QMODE_HIGHLIGHTER_THICKNESS = "QMODE_HIGHLIGHTER_THICKNESS";
    public final static String PREF_KEY_QMODE_HIGHLIGHTER_TRANSPARENCY_INDEX = "QMODE_HIGHLIGHTER_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_QMODE_CHARCOAL_COLOR = "QMODE_CHARCOAL_COLOR";
    public final static String PREF_KEY_QMODE_CHARCOAL_THICKNESS = "QMODE_CHARCOAL_THICKNESS";
    public final static String PREF_KEY_QMODE_CHARCOAL_TRANSPARENCY_INDEX = "QMODE_CHARCOAL_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_QMODE_SELECTED_LASSO = "QMODE_SELECTED_LASSO";
    public final static String PREF_KEY_QMODE_SELECTED_SLICE = "SELECTED_SLICE";
    public final static String PREF_KEY_QMODE_ERASER_THICKNESS = "QMODE_ERASER_THICKNESS";

    /**
     * The COLORING set holds the same per-pen color, thickness and transparency-index keys plus an
     * eraser thickness, under its own prefix.
     */
    public final static String PREF_KEY_COLORING_SELECTED_PEN = "COLORING_SELECTED_PEN";
    public final static String PREF_KEY_COLORING_NORMAL_PEN_COLOR = "COLORING_NORMAL_PEN_COLOR";
    public final static String PREF_KEY_COLORING_NORMAL_PEN_THICKNESS = "COLORING_NORMAL_PEN_THICKNESS";
    public final static String PREF_KEY_COLORING_NORMAL_PEN_TRANSPARENCY_INDEX = "COLORING_NORMAL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_COLORING_CALLIGRAPHIC_PEN_COLOR = "COLORING_CALLIGRAPHIC_PEN_COLOR";
    public final static String PREF_KEY_COLORING_CALLIGRAPHIC_PEN_THICKNESS = "COLORING_CALLIGRAPHIC_PEN_THICKNESS";
    public final static String PREF_KEY_COLORING_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX = "COLORING_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_COLORING_BALL_PEN_COLOR = "COLORING_BALL_PEN_COLOR";
    public final static String PREF_KEY_COLORING_BALL_PEN_THICKNESS = "COLORING_BALL_PEN_THICKNESS";
    public final static String PREF_KEY_COLORING_BALL_PEN_TRANSPARENCY_INDEX = "COLORING_BALL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_COLORING_HIGHLIGHTER_COLOR = "COLORING_HIGHLIGHTER_COLOR";
    public final static String PREF_KEY_COLORING_HIGHLIGHTER_THICKNESS = "COLORING_HIGHLIGHTER_THICKNESS";
    public final static String PREF_KEY_COLORING_HIGHLIGHTER_TRANSPARENCY_INDEX = "COLORING_HIGHLIGHTER_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_COLORING_CHARCOAL_COLOR = "COLORING_CHARCOAL_COLOR";
    public final static String PREF_KEY_COLORING_CHARCOAL_THICKNESS = "COLORING_CHARCOAL_THICKNESS";
    public final static String PREF_KEY_COLORING_CHARCOAL_TRANSPARENCY_INDEX = "COLORING_CHARCOAL_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_COLORING_ERASER_THICKNESS = "COLORING_ERASER_THICKNESS";

    /**
     * Same shape as the COLORING set, under the PENPRIME_ prefix.
     */
    public final static String PREF_KEY_PENPRIME_SELECTED_PEN = "PENPRIME_SELECTED_PEN";
    public final static String PREF_KEY_PENPRIME_NORMAL_PEN_COLOR = "PENPRIME_NORMAL_PEN_COLOR";
    public final static String PREF_KEY_PENPRIME_NORMAL_PEN_THICKNESS = "PENPRIME_NORMAL_PEN_THICKNESS";
    public final static String PREF_KEY_PENPRIME_NORMAL_PEN_TRANSPARENCY_INDEX = "PENPRIME_NORMAL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PENPRIME_CALLIGRAPHIC_PEN_COLOR = "PENPRIME_CALLIGRAPHIC_PEN_COLOR";
    public final static String PREF_KEY_PENPRIME_CALLIGRAPHIC_PEN_THICKNESS = "PENPRIME_CALLIGRAPHIC_PEN_THICKNESS";
    public final static String PREF_KEY_PENPRIME_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX = "PENPRIME_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PENPRIME_BALL_PEN_COLOR = "PENPRIME_BALL_PEN_COLOR";
    public final static String PREF_KEY_PENPRIME_BALL_PEN_THICKNESS = "PENPRIME_BALL_PEN_THICKNESS";
    public final static String PREF_KEY_PENPRIME_BALL_PEN_TRANSPARENCY_INDEX = "PENPRIME_BALL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PENPRIME_HIGHLIGHTER_COLOR = "PENPRIME_HIGHLIGHTER_COLOR";
    public final static String PREF_KEY_PENPRIME_HIGHLIGHTER_THICKNESS = "PENPRIME_HIGHLIGHTER_THICKNESS";
    public final static String PREF_KEY_PENPRIME_HIGHLIGHTER_TRANSPARENCY_INDEX = "PENPRIME_HIGHLIGHTER_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PENPRIME_CHARCOAL_COLOR = "PENPRIME_CHARCOAL_COLOR";
    public final static String PREF_KEY_PENPRIME_CHARCOAL_THICKNESS = "PENPRIME_CHARCOAL_THICKNESS";
    public final static String PREF_KEY_PENPRIME_CHARCOAL_TRANSPARENCY_INDEX = "PENPRIME_CHARCOAL_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PENPRIME_ERASER_THICKNESS = "PENPRIME_ERASER_THICKNESS";

    /**
     * Same shape again, under the PRESTO_ prefix.
     */
    public final static String PREF_KEY_PRESTO_SELECTED_PEN = "PRESTO_SELECTED_PEN";
    public final static String PREF_KEY_PRESTO_NORMAL_PEN_COLOR = "PRESTO_NORMAL_PEN_COLOR";
    public final static String PREF_KEY_PRESTO_NORMAL_PEN_THICKNESS = "PRESTO_NORMAL_PEN_THICKNESS";
    public final static String PREF_KEY_PRESTO_NORMAL_PEN_TRANSPARENCY_INDEX = "PRESTO_NORMAL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PRESTO_CALLIGRAPHIC_PEN_COLOR = "PRESTO_CALLIGRAPHIC_PEN_COLOR";
    public final static String PREF_KEY_PRESTO_CALLIGRAPHIC_PEN_THICKNESS = "PRESTO_CALLIGRAPHIC_PEN_THICKNESS";
    public final static String PREF_KEY_PRESTO_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX = "PRESTO_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PRESTO_BALL_PEN_COLOR = "PRESTO_BALL_PEN_COLOR";
    public final static String PREF_KEY_PRESTO_BALL_PEN_THICKNESS = "PRESTO_BALL_PEN_THICKNESS";
    public final static String PREF_KEY_PRESTO_BALL_PEN_TRANSPARENCY_INDEX = "PRESTO_BALL_PEN_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PRESTO_HIGHLIGHTER_COLOR = "PRESTO_HIGHLIGHTER_COLOR";
    public final static String PREF_KEY_PRESTO_HIGHLIGHTER_THICKNESS = "PRESTO_HIGHLIGHTER_THICKNESS";
    public final static String PREF_KEY_PRESTO_HIGHLIGHTER_TRANSPARENCY_INDEX = "PRESTO_HIGHLIGHTER_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PRESTO_CHARCOAL_COLOR = "PRESTO_CHARCOAL_COLOR";
    public final static String PREF_KEY_PRESTO_CHARCOAL_THICKNESS = "PRESTO_CHARCOAL_THICKNESS";
    public final static String PREF_KEY_PRESTO_CHARCOAL_TRANSPARENCY_INDEX = "PRESTO_CHARCOAL_TRANSPARENCY_INDEX";
    public final static String PREF_KEY_PRESTO_ERASER_THICKNESS = "PRESTO_ERASER_THICKNESS";

    public final static String PREF_KEY_QMEMO_CALLIGRAPHIC_FONT_COLOR = "QMEMO_CALLIGRAPHIC_FONT_COLOR";

    /**
     * Five display mode codes, 0 through 4.
     */
    public static final int SHOWING_NORMAL_MODE = 0;
    public static final int SHOWING_QUICK_MODE = 1;
    public static final int SHOWING_CONE_MODE = 2;
    public static final int SHOWING_LONG_QUICK_MODE = 3;
    public static final int SHOWING_SYSTEM_CAPTURE_MODE = 4;

    // Mini Activity Lasso indicator image
    public enum MiniActivitySlice {
        /**
         * Each constant pairs a tool id with a drawable. Both lasso constants carry
         * ToolBarConfig.LASSO (6), so the free-lasso entry never carries LASSO_FREE (20).
         */
        LASSO(ToolBarConfig.LASSO, R.drawable.ic_t_lasso),
        LASSO_FREE(ToolBarConfig.LASSO, R.drawable.ic_t_lasso),
        RECT_SLICE(ToolBarConfig.RECT_SLICE, R.drawable.miniactivity_ic_t_crop_1),
        ELLIPTICAL_SLICE(ToolBarConfig.ELLIPTICAL_SLICE, R.drawable.miniactivity_ic_t_crop_2),
        POLY_SLICE(ToolBarConfig.POLY_SLICE, R.drawable.miniactivity_ic_t_crop_3),
        LASSO_SLICE(ToolBarConfig.LASSO_SLICE, R.drawable.miniactivity_ic_t_crop_4);

        private final int mSliceType;
        private final int mResource;

        MiniActivitySlice(final int sliceType, final int resource) {
            mSliceType = sliceType;
            mResource = resource;
        }

        public int getSliceType() {
            return mSliceType;
        }

        public int getResource() {
            return mResource;
        }

        /**
         * Scans values() in declaration order and returns the first match, so type 6 resolves
         * through the LASSO constant. A type with no constant, such as 20 or 1, returns 0, which
         * callers must treat as having no drawable.
         */
        public static int getResource(final int sliceType) {
            for (MiniActivitySlice target : MiniActivitySlice.values()) {
                if (target.getSliceType() == sliceType) {
                    return target.getResource();
                }
            }
            return 0;
        }
    }

    // Lasso indicator image
    public enum Slice {
        /**
         * Uses the same ids as MiniActivitySlice but the ic_t_crop drawables, so the same slice
         * type yields a different icon on each surface.
         */
        LASSO(ToolBarConfig.LASSO, R.drawable.ic_t_lasso),
        LASSO_FREE(ToolBarConfig.LASSO, R.drawable.ic_t_lasso),
        RECT_SLICE(ToolBarConfig.RECT_SLICE, R.drawable.ic_t_crop_1),
        ELLIPTICAL_SLICE(ToolBarConfig.ELLIPTICAL_SLICE, R.drawable.ic_t_crop_2),
        POLY_SLICE(ToolBarConfig.POLY_SLICE, R.drawable.ic_t_crop_3),
        LASSO_SLICE(ToolBarConfig.LASSO_SLICE, R.drawable.ic_t_crop_4);

        private final int mSliceType;
        private final int mResource;

        Slice(final int sliceType, final int resource) {
            mSliceType = sliceType;
            mResource = resource;
        }

        public int getSliceType() {
            return mSliceType;
        }

        public int getResource() {
            return mResource;
        }

        /**
         * Same first-match scan; for example RECT_SLICE (12) returns ic_t_crop_1, and an id with
         * no constant returns 0.
         */
        public static int getResource(final int sliceType) {
            for (Slice target : Slice.values()) {
                if (target.getSliceType() == sliceType) {
                    return target.getResource();
                }
            }
            return 0;
        }
    }

    // Pen indicator image
    public enum Pen {
        /**
         * One constant per pen-like tool. BALL_PEN and BRUSH_PEN share the qmemo_menu_pen_03
         * drawable, and the four font constants share one calligraphy drawable, so the drawable
         * alone cannot tell these tools apart.
         */
        PATH_PEN(ToolBarConfig.NORMAL_PEN, R.drawable.qmemo_menu_pen_02),
        CALLIGRAPHIC_PEN(ToolBarConfig.CALLIGRAPHIC_PEN, R.drawable.qmemo_menu_pen_01),
        FAVOURITE_PEN(ToolBarConfig.FAVOURITE_PEN, R.drawable.qmemo_menu_favourite),
        BALL_PEN(ToolBarConfig.BALL_PEN, R.drawable.qmemo_menu_pen_03),
        HIGHLIGHT(ToolBarConfig.HIGHLIGHTER, R.drawable.qmemo_menu_pen_04),
        CHARCOAL(ToolBarConfig.CHARCOAL, R.drawable.qmemo_menu_pen_05),
        BRUSH_PEN(ToolBarConfig.BRUSH_PEN, R.drawable.qmemo_menu_pen_03),
        ERASER(ToolBarConfig.ERASER, R.drawable.ic_t_eraser),
        LASSO(ToolBarConfig.LASSO, R.drawable.qmemo_menu_pen_06),
        LASSO_FREE(ToolBarConfig.LASSO_FREE, R.drawable.ic_t_lasso),
        CONVERT_FONT_FIRST(ToolBarConfig.CALLIGRAPHY_FONT_FIRST,
                R.drawable.btn_editor_actionbar_calligraphy),
        CONVERT_FONT_SECOND(ToolBarConfig.CALLIGRAPHY_FONT_SECOND,
                R.drawable.btn_editor_actionbar_calligraphy),
        CONVERT_FONT_THIRD(ToolBarConfig.CALLIGRAPHY_FONT_THIRD,
                R.drawable.btn_editor_actionbar_calligraphy),
        CONVERT_FONT_SYSTEM(ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM,
                R.drawable.btn_editor_actionbar_calligraphy);

        private final int mPenType;
        private final int mResource;

        Pen(final int penType, final int resource) {
            mPenType = penType;
            mResource = resource;
        }

        public int getPenType() {
            return mPenType;
        }

        public int getResource() {
            return mResource;
        }

        /**
         * A linear scan keyed on the pen id. The ids here are distinct, so declaration order does
         * not affect the result. TEXT (8), SHARE (9), the slice ids (12 to 15), CALLIGRAPHY_LASSO
         * (40) and CAPTURE_PLUS_CROP (50) have no constant, so each returns 0.
         */
        public static int getResource(final int penType) {
            for (Pen target : Pen.values()) {
                if (target.getPenType() == penType) {
                    return target.getResource();
                }
            }
            return 0;
        }
    }

    // Returns the default pen type, depending on whether the device supports a pen.
    public static int getDefaultPenType(Context context) {
        // Starts from 1, the NORMAL_PEN id.
        int iDefault = DEFAULT_PEN_TYPE;
        // A null context skips the device query and returns 1 instead of failing.
        if (context != null) {
            if (SystemPropertyInfoUtils.isPenSupported(context)) {
                // 2 is the CALLIGRAPHIC_PEN id, so a pen-capable device opens with the
                // calligraphic pen selected.
                iDefault = DEFAULT_PENUX_PEN_TYPE;
            }
        }
        return iDefault;
    }
}
