/*
 * Callback contract for a formatting toolbar: each method receives a View for one style,
 * alignment, color or checkbox action.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.view.View;

public interface OnToolbarSelectListener {
    void onUnderlineSelect(View view);
    void onItalicSelect(View view);
    void onBoldSelect(View view);
    void onColorSelect(View view);
    void onLeftSelect(View view);
    void onCenterSelect(View view);
    void onRightSelect(View view);
    void onCheckboxSelect(View view);
}
