package com.lge.qmemoplus.ui.editor.penprime.view;

import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;

/**
 * Pen Prime mode Draw {@link RootView} operation
 */
public interface IRootViewOperation {
    /**
     * Orientation or display rotation changed event
     * @param floatingWindow the window whose orientation changed
     */
    void orientationChanged(IFloatingWindow floatingWindow);
}
