/*
 * Names the memo table and its columns; PROJECTION_ALL selects _ID from BaseColumns plus every
 * column declared here, in declaration order.
 */
package com.lge.qmemoplus.database.columns;

import android.provider.BaseColumns;

public interface MemoColumns extends BaseColumns {
	public static final String TABLE_NAME = "memo";

    /**
     * Holds the _id of a category row; CategoryDAO joins on it to count memos per category.
     */
    public static final String CATEGORY_ID = "categoryId";
    public static final String CREATED_TIME = "createdTime";
    public static final String MODIFIED_TIME = "modifiedTime";
    /**
     * Only the single-argument getCategoriesWithCount leaves out memos whose isLocked is 1; the
     * overload that takes a sync status counts them.
     */
    public static final String IS_LOCKED = "isLocked";
    public static final String PREVIEW_IMAGE = "previewImage";
    public static final String DRAW_IMAGE = "drawImage";
    public static final String DRIVE_ID = "driveId";
    public static final String EVERNOTE_ID = "evernoteId";
    /**
     * Category counts leave out memos with isSynced 3 or 5, and CategoryDAO treats 3 on a category
     * row as marked deleted.
     */
    public static final String IS_SYNCED = "isSynced";
    public static final String UID = "uid";
    /**
     * The column is orderNum rather than order, which is an SQL keyword and would need quoting.
     */
    public static final String ORDER = "orderNum";
    public static final String STYLE = "style";
    public static final String COLOR = "color";
    public static final String WEATHER = "weather";
    public static final String LOCATION = "location";
    public static final String REMINDER_TEXT = "reminderText";
    public static final String DESC = "desc";
    public static final String CHECKBOX_DESC = "checkboxDesc";
    public static final String OBJECT_ORDER = "objectOrder";
    public static final String TEMPERATURE = "temperature";
    /**
     * ViewModeFacade.updateMemo fills in modifiedTime and deviceWidth when either is 0 before it
     * writes the row.
     */
    public static final String DEVICE_WIDTH = "deviceWidth";
    public static final String BROWSER_URL = "browserUrl";
    public static final String DRAWLAYOUT_HEIGHT = "drawlayoutHeight";
    /**
     * The Java name says px, but the stored column is fontsize.
     */
    public static final String FONT_SIZE_PX = "fontsize";
    /**
     * Category counts keep only rows where isEmpty<>1 holds, so a memo with isEmpty NULL also
     * drops out, because NULL<>1 is not true.
     */
    public static final String IS_EMPTY = "isEmpty";
    public static final String IS_AUTOLINKED = "isAutolinked";
    public static final String TYPE = "type";
    public static final String ORDER_IN_LIST = "orderInList";

    public static final String[] PROJECTION_ALL = {
            _ID,
            CATEGORY_ID,
            CREATED_TIME,
            MODIFIED_TIME,
            IS_LOCKED,
            PREVIEW_IMAGE,
            DRAW_IMAGE,
            DRIVE_ID,
            EVERNOTE_ID,
            IS_SYNCED,
            UID,
            ORDER,
            STYLE,
            COLOR,
            WEATHER,
            LOCATION,
            REMINDER_TEXT,
            DESC,
            CHECKBOX_DESC,
            OBJECT_ORDER,
            TEMPERATURE,
            DEVICE_WIDTH,
            BROWSER_URL,
            DRAWLAYOUT_HEIGHT,
            FONT_SIZE_PX,
            IS_EMPTY,
            IS_AUTOLINKED,
            TYPE,
            ORDER_IN_LIST
    };
}
