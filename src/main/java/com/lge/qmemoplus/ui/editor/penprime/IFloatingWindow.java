package com.lge.qmemoplus.ui.editor.penprime;

/**
 * Exposes only the attached-state check of a floating window.
 */
public interface IFloatingWindow {

    /**
     * Check whether the floating window is added to the screen.
     *
     * @return true if the floating window is added to the screen.
     */
    boolean isAddedWindow();
}
