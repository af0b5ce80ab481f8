/*
 * Eraser popup for quick mode that uses the quick-mode selector layout, which shows the clear-all
 * button.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class QuickModeEraserSelectorPopup extends EraserSelectorPopup {

    public QuickModeEraserSelectorPopup(Context context, View anchorView, EditorToolBarSettings editorToolBarSettings) {
        super(context, anchorView, editorToolBarSettings);
        // The layout is replaced before init() runs, so init works with the quick-mode layout
        // rather than the base one.
        mSelectorLayout = new QuickModeEraserSelectorLayout(mContext, editorToolBarSettings);
        init();
    }
}
