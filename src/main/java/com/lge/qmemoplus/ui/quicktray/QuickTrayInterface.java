/*
 * Adds active-state and root-view queries to the base floating-mode and Activity accessors.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.view.View;

public interface QuickTrayInterface extends QuickTrayInterfaceBase {

    boolean isQuickTrayActive();
    View getRootView();
}
