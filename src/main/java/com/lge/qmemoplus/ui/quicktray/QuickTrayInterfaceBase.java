/*
 * Exposes whether the quick tray floats and which Activity hosts it.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.app.Activity;

public interface QuickTrayInterfaceBase {
    boolean isInFloatingMode();
    Activity getActivityEx();
}
