/*
 * Shared constants for the category screens: the request code CategoryEditActivity uses to start
 * CategoryDeleteActivity and to recognise its result, plus three fifteen-entry int arrays that
 * line up by index.
 */
package com.lge.qmemoplus.ui.category;

import com.lge.qmemoplus.R;

public final class CategoryConstant {
    public static final int REQUEST_CODE_ACTIVITY_DEL = 1000;

    /**
     * Fifteen view ids, one per icon slot from 0 to 14, so a slot index here matches the same
     * index in the two arrays below.
     */
    public final static int[] ICON_SELECT_VIEW_ID_SET = { R.id.category_icon_0,
            R.id.category_icon_1, R.id.category_icon_2, R.id.category_icon_3,
            R.id.category_icon_4, R.id.category_icon_5, R.id.category_icon_6,
            R.id.category_icon_7, R.id.category_icon_8, R.id.category_icon_9,
            R.id.category_icon_10, R.id.category_icon_11, R.id.category_icon_12,
            R.id.category_icon_13, R.id.category_icon_14 };

    public final static int[] ICON_VIEW_RES_SET = { 2131165312,
            2131165310, 2131165309,
            2131165306, 2131165307,
            2131165305, 2131165319,
            2131165318, 2131165317,
            2131165311, 2131165316,
            2131165315, 2131165314,
            2131165313, 2131165308
    };


    /**
     * Holds the same fifteen values in the same order as ICON_VIEW_RES_SET, so looking up a slot
     * index in either array gives the same value.
     */
    public final static int[] ICON_SELECTED_VIEW_RES_SET = {
            2131165312, 2131165310,
            2131165309, 2131165306,
            2131165307, 2131165305,
            2131165319, 2131165318,
            2131165317, 2131165311,
            2131165316, 2131165315,
            2131165314, 2131165313,
            2131165308 };

}
