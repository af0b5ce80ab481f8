/*
 * Speaks text to accessibility services such as TalkBack by sending an announcement event that
 * carries it, only while accessibility is enabled.
 */
package com.lge.qmemoplus.utils.media;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    public static void populateTalkback(Context context, String text) {
        AccessibilityManager am = (AccessibilityManager) context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // When disabled, no event is built and the call does nothing.
        if (am.isEnabled()) {
            AccessibilityEvent ae = AccessibilityEvent.obtain(AccessibilityEvent
                    .TYPE_ANNOUNCEMENT);
            if (ae != null) {
                ae.getText().add(text);
                am.sendAccessibilityEvent(ae);
            }
        }
    }

}
