/*
 * Callback notified with the new pen color as an int.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public interface OnPenColorChangedListener {
    void onPenColorChanged(int penColor);
}
