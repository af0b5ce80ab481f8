package com.lge.qmemoplus.reminder;

public class ReminderConstants {

    public static final int QMEMOPLUS_UNIQUE_ID = 110110;
    public static final int SHORT_ADDRESS_COUNT = 2;
    /**
     * This is 30 * 60 * 1000 = 1,800,000 ms and must stay equal to SNOOZE_TIME_MIN minutes.
     */
    public static final long SNOOZE_TIME_MILLISEC = 30 * 60 * 1000;
    public static final int SNOOZE_TIME_MIN = 30;
    public static final String SNOOZE_LOCATION_ADDITIONAL_ID = "_OUT";
    /**
     * This is used as the getLongExtra default when MEMO_ID is absent.
     */
    public static final long LONG_NULL = -1L;
    public static final String MEMO_ID = "memoId";
    public static final String IS_FROM_DB = "is_from_db";

    /** Activity and Alarm receiver Action */
    public static final String ACTION_VIEW_REMINDERS = "com.lge.qmemoplus.action.OPEN_REMINDER";
    public static final String ACTION_VIEW_REMINDER = "com.lge.qmemoplus.action.OPEN_EDITOR";
    public static final String ACTION_REMOVE_REMINDER = "com.lge.qmemoplus.action.REMOVE_REMINDER";
    public static final String ACTION_SELECT_SNOOZE = "com.lge.qmemoplus.action.SELECT_SNOOZE";
    public static final String ACTION_NOTI_DELETED = "com.lge.qmemoplus.action.NOTI_DELETED";

    public static final String ACTION_SET_ALLREMINDERS = "com.lge.qmemoplus.action.SET_REMINDERS";
    /**
     * AlarmReceiver dispatches on this exact string, so the sender's intent action must match it.
     */
    public static final String ACTION_SET_TIMEREMINDER = "com.lge.qmemoplus.action.SET_TIME";

    /**
     * The geofence intent must carry this action to reach the location handler.
     */
    public static final String ACTION_SET_LOCATIONREMINDER = "com.lge.qmemoplus.action.SET_LOCATION";
    public static final String ACTION_SET_REGISTER_ALL_LOCATION = "com.lge.qmemoplus.action.SET_REMINDERS_REGISTER_LOCATION";
    public static final String ACTION_SET_UNREGISTER_ALL_LOCATION = "com.lge.qmemoplus.action.SET_REMINDERS_UNREGISTER_LOCATION";

    /** Reminder Manager */
    public static final String TYPE = "TYPE";
    public static final int REMINDER_TYPE_TIME = 0;
    public static final int REMINDER_TYPE_LOCATION = 1;

    public static final long SNOOZE_VALUE_LOCATION = 1L;
    public static final long SNOOZE_VALUE_LOCATION_ALARMED = 2L;
    public static final int LOCATION_RADIUS = 300;
    /**
     * These sentinels lie outside every valid latitude and longitude, so they cannot collide with
     * a real coordinate.
     */
    public static final double NO_SETTING_LOCATION = -5000.0;
    public static final double FAILED_GET_LOCATION = -5001.0;

    public static final int STATUS_SUCCESS = 100;
    public static final int STATUS_NOT_CONNECTED = 101;
    public static final int STATUS_NO_LOCATION_INFO = 102;
    public static final int STATUS_NO_RESULT = 103;

    public static final String PREFIX_TIME_REMINDER_TEXT = "T";
    public static final String PREFIX_LOCATION_REMINDER_TEXT = "L";
    /**
     * AlarmReceiver treats "A", like an empty value, as no snooze text, and maps other values to
     * "L".
     */
    public static final String PREFIX_LOCATION_REMINDER_ALARM = "A";

}
