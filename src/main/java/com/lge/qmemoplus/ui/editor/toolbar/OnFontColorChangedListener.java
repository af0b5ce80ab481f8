/*
 * Callback carrying the new font color as an int.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public interface OnFontColorChangedListener {
    void onFontColorChanged(int fontColor);
}
