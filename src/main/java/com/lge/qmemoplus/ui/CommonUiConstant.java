/*
 * Holds compile-time constants shared by UI classes: multi-select animation values, a text length
 * limit, activity request codes, one result code, a preference key, a broadcast action string and
 * the sort-order values. Nothing here is computed at run time except the request codes, which are
 * offsets from one private base.
 */
package com.lge.qmemoplus.ui;

public class CommonUiConstant {
    public static final int MULTI_SELECT_ANIM_DURATION = 150;
    public static final float MULTI_SELECT_SCALE_FACTOR = 0.9f;
    public static final int MAX_TEXT_LENGTH = 10000;

    /**
     * REQ_CODE_MEMO_CAMERA is the base itself (10000), and the rest step up by one each, to 10014,
     * so all of them stay distinct. A new code should take the next offset, 15.
     */
    private static final int REQ_CODE_DEFAULT_VALUE = 10000;

    public static final int REQ_CODE_MEMO_CAMERA = REQ_CODE_DEFAULT_VALUE;
    /**
     * Set directly to 7000, outside the 10000–10014 block, so it cannot collide with the offset
     * codes.
     */
    public static final int REQ_CODE_PHOTO_SCANNER = 7000;
    public static final int REQ_CODE_EULA = REQ_CODE_DEFAULT_VALUE + 1;
    public static final int REQ_CODE_MEMO_CAMERA_OPEN_EDITOR = REQ_CODE_DEFAULT_VALUE + 2;
    public static final int REQ_CODE_SET_LOCK = REQ_CODE_DEFAULT_VALUE + 3;
    public static final int REQ_CODE_REQUEST_AUTH_FOR_LOCK = REQ_CODE_DEFAULT_VALUE + 4;
    public static final int REQ_CODE_REQUEST_AUTH_FOR_UNLOCK = REQ_CODE_DEFAULT_VALUE + 5;
    public static final int REQ_CODE_REQUEST_AUTH_FOR_SHOWING_LOCK = REQ_CODE_DEFAULT_VALUE + 6;
    public static final int REQ_CODE_REQUEST_AUTH_FOR_OPEN_LOCKED_MEMO = REQ_CODE_DEFAULT_VALUE + 7;
    public static final int REQ_CODE_OPENED_LOCKED_MEMO = REQ_CODE_DEFAULT_VALUE + 8;
    public static final int REQ_CODE_GOOGLE_SERVICE_PERMISSION = REQ_CODE_DEFAULT_VALUE + 9;
    public static final int REQ_CODE_KCC_POLICY = REQ_CODE_DEFAULT_VALUE + 10;
    public static final int REQ_CODE_LOCATION_ENABLE_FOR_LOCATION_REMINDER = REQ_CODE_DEFAULT_VALUE + 11;
    public static final int REQ_CODE_LOCATION_ENABLE_FOR_CURRENT_LOCATION = REQ_CODE_DEFAULT_VALUE + 12;
    public static final int REQ_CODE_LOCATION_ENABLE_FOR_ATTACH_LOCATION = REQ_CODE_DEFAULT_VALUE + 13;
    public static final int REQ_CODE_ADEULA = REQ_CODE_DEFAULT_VALUE + 14;

    public static final int RESULT_CODE_EXIT_LOCKMODE = 1000;

    // Preference storage key
    public static final String PREFERENCE_SORT_BY = "preference_sort_by";
    public static final String BR_SETTING_CHANGED_ACTION = "action_setting_changed";

    /**
     * Consecutive values from 0 to 3, so each sort order maps to its own int.
     */
    public static final int SORT_BY_CREATED_DATE = 0;
    public static final int SORT_BY_UPDATE_DATE = 1;
    public static final int SORT_BY_PAPER_COLOR = 2;
    public static final int SORT_BY_USER_CHANGE = 3;

    public static final long MIN_DIALOG_WAIT_INTERVAL_MILLS = 500;
}
