/*
 * Holds the intent actions and extra keys shared by the notification builder and the service that
 * handles its buttons: the two reminder types, the button and delete actions, and the memo id and
 * locked extras.
 */
package com.lge.qmemoplus;

public class WearConstant {
    /** reminder intent actions, extras */
    public static final String INTENT_ACTION_SET_LOCATIONREMINDER = "com.lge.qmemoplus.action.SET_LOCATION";
    public static final String INTENT_ACTION_SET_TIMEREMINDER = "com.lge.qmemoplus.action.SET_TIME";
    public static final String INTENT_ACTION_IN_30_MIN = "action_in_30_min";
    public static final String INTENT_ACTION_WHEN_LEAVING = "action_when_leaving";
    public static final String INTENT_ACTION_DELETE_NOTI = "action_del_noti";
    public static final String INTENT_ACTION_OPEN_ON_PHONE = "action_open_on_phone";
    public static final String INTENT_EXTRA_MEMO_ID = "extra_memo_id";
    public static final String INTENT_EXTRA_IS_LOCKED = "extra_is_locked";
}
