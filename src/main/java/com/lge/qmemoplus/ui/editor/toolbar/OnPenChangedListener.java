/*
 * Callback notified with the new pen type.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public interface OnPenChangedListener {
    void onPenChanged(int penType);
}
