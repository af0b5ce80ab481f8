package com.lge.qmemoplus.ui.editor.draw;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Robolectric builds an activity's base context without a display, where a device associates it
 * with the display the activity is on; the editor's drawing views read that display. This gives
 * such contexts the default display.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DisplayContextShadow extends ShadowContextImpl {
    @Implementation
    protected Display getDisplay() {
        return ShadowDisplay.getDefaultDisplay();
    }
}
