/*
 * Holds shared keys and codes for the coloring editor: extra and preference keys, view-mode and
 * list-row type codes, storage directory names, and a table of Canny threshold values. Nothing is
 * computed here; other code reads these static final fields.
 */
package com.lge.qmemoplus.ui.editor.coloring;

public class ColoringConstant {

    // Extra
    public static final String EXTRA_COLORING_CREATED_FILE_PATH     = "coloring_created_file_path";
    public static final String EXTRA_COLORING_CREATED_OUTLINE_FILE_PATH = "coloring_created_outline_file_path";
    public static final String EXTRA_COLORING_IS_PRELOAD            = "coloring_is_preload";
    public static final String EXTRA_COLORING_PRELOAD_RESOURCE_ID   = "coloring_preload_resource_id";
    public static final String EXTRA_COLORING_IS_NEW_CREATED        = "coloring_is_new_created";

    // Preference
    public static final String PREF_COLORING_BACKGROUND_DISPLAY_STATE = "pref_coloring_background_display_state";

    // View
    public static final int                 VIEW_NORMAL                 = 0;
    /**
     * The two view modes must keep distinct values so a mode can be compared against either one.
     */
    public static final int                 VIEW_MULTI_SELECT           = 1;

    // List view types
    public static final int                 CREATED_LIST_NEW_VIEW           = 1;
    /**
     * All four list row types differ from one another, so each can select its own row layout.
     */
    public static final int                 CREATED_LIST_ITEM_VIEW          = 2;
    public static final int                 PRELOAD_LIST_TITLE_VIEW         = 3;
    public static final int                 PRELOAD_LIST_ITEM_VIEW          = 4;

    // My design directories
    public static final String             MY_DESIGN_DIR_NAME       = "ColoringMyDesign";
    public static final String             MY_DESIGN_BACKGROUND_DIR_NAME = "ColoringMyDesignBackground";
    public static final String             MY_DESIGN_TEMP_DIR_NAME  = "ColoringMyDesignTemp";
    /**
     * A bare suffix with no extension.
     */
    public static final String             MY_DESIGN_BACKGROUND_FILE_NAME_SUFFIX = "_bg";

    // Canny
    public static final int CANNY_DEFAULT_THRESHOLD = 15;
    public static final int CANNY_DEFAULT_THRESHOLD_PROGRESS = 85;


    /**
     * Holds 100 ascending values, so valid indices run from 0 to 99. The first 80 rise by 0.75
     * from 1.00 to 60.25, and the last 20 rise by 2.00 from 62.00 to 100.00, so steps are finer at
     * the low end. For example, index 10 gives 8.50 and index 80 gives 62.00.
     */
    public static final double CANNY_THRESHOLD1_ARRAY[] =
            {1.00, 1.75, 2.50, 3.25, 4.00, 4.75, 5.50, 6.25, 7.00, 7.75,
            8.50, 9.25, 10.00, 10.75, 11.50, 12.25, 13.00, 13.75, 14.50, 15.25,
            16.00, 16.75, 17.50, 18.25, 19.00, 19.75, 20.50, 21.25, 22.00, 22.75,
            23.50, 24.25, 25.00, 25.75, 26.50, 27.25, 28.00, 28.75, 29.50, 30.25,
            31.00, 31.75, 32.50, 33.25, 34.00, 34.75, 35.50, 36.25, 37.00, 37.75,
            38.50, 39.25, 40.00, 40.75, 41.50, 42.25, 43.00, 43.75, 44.50, 45.25,
            46.00, 46.75, 47.50, 48.25, 49.00, 49.75, 50.50, 51.25, 52.00, 52.75,
            53.50, 54.25, 55.00, 55.75, 56.50, 57.25, 58.00, 58.75, 59.50, 60.25,
            62.00, 64.00, 66.00, 68.00, 70.00, 72.00, 74.00, 76.00, 78.00, 80.00,
            82.00, 84.00, 86.00, 88.00, 90.00, 92.00, 94.00, 96.00, 98.00, 100.00,
            };
}
