/*
 * Contract for a pen preview: redraw it, set or clear its background, and release it.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public interface IPenPreview {
    void destroy();
    void updatePreview();
    void setBGColor(int mPopupItemBackgroundColor);
    void clearBGColor();
}
