/*
 * Callback notified with the new lasso type.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public interface OnLassoChangedListener {
    void onLassoChanged(int lassoType);
}
