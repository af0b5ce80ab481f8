/*
 * Names the reminder table and its columns; PROJECTION_ALL lists _ID and every column declared
 * here in declaration order. ViewModeFacade uses the same names on temp_reminder and inserts at
 * most one reminder per memo package.
 */
package com.lge.qmemoplus.database.columns;

import android.provider.BaseColumns;

public interface ReminderColumns extends BaseColumns {
	public static final String TABLE_NAME = "reminder";

	public static final String LOCATION_ID = "locationId";
	public static final String IS_DONE = "isDone";
	public static final String LATITUDE = "latitude";
	public static final String LOCATION_NAME = "locationName";
	public static final String LONGITUDE = "longitude";
	/**
	 * Links a reminder to its memo; deleteMemo clears reminders through this column, and
	 * saveDbFromJson logs this value, not _ID, when an insert fails.
	 */
	public static final String MEMO_ID = "memoId";
	public static final String REMIND_TIME = "remindTime";
	public static final String TYPE = "type";
	public static final String IS_LEFT = "isLeft";
	public static final String ADDRESS = "address";
	public static final String MODIFIED_TIME = "modifiedTime";
	public static final String RADIUS = "radius";
	public static final String SNOOZE = "snooze";
	public static final String NOTI_TIME = "notitime";

	public static final String[] PROJECTION_ALL = {
			_ID,
			LOCATION_ID,
			IS_DONE,
			LATITUDE,
			LOCATION_NAME,
			LONGITUDE,
			MEMO_ID,
			REMIND_TIME,
            TYPE,
            IS_LEFT,
            ADDRESS,
            MODIFIED_TIME,
            RADIUS,
            SNOOZE,
            NOTI_TIME
	};
}
