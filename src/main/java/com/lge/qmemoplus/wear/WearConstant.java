/*
 * Shared constants: a 320 by 320 wearable screen size and intent extra keys for the memo id,
 * title, reminder text and locked state.
 */
package com.lge.qmemoplus.wear;

public class WearConstant {

    // Wearable device's screen + Window size.
    public static final int WEARABLE_WIDTH = 320;
    public static final int WEARABLE_HEIGHT = 320;

    // Intent extras
    public static final String INTENT_EXTRA_MEMO_ID = "extra_memo_id";
    public static final String INTENT_EXTRA_TITLE = "extra_title";
    public static final String INTENT_EXTRA_REMINDER_TEXT = "extra_reminder_text";
    public static final String INTENT_EXTRA_IS_LOCKED = "extra_is_locked";
}
