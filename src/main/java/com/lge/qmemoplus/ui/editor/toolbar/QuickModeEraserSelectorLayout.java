/*
 * Eraser selector layout for quick mode. It reuses the base layout and makes the clear-all button
 * visible once the base init has run.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QuickModeEraserSelectorLayout extends EraserSelectorLayout {

    public QuickModeEraserSelectorLayout(Context context, EditorToolBarSettings editorToolBarSettings) {
        super(context, editorToolBarSettings);
    }

    public QuickModeEraserSelectorLayout(Context context, AttributeSet attrs, EditorToolBarSettings editorToolBarSettings) {
        super(context, attrs, editorToolBarSettings);
    }

    public QuickModeEraserSelectorLayout(Context context, AttributeSet attrs, int defStyle, EditorToolBarSettings editorToolBarSettings) {
        super(context, attrs, defStyle, editorToolBarSettings);
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init(), so this visibility overrides whatever the base init set for the
        // clear-all button.
        mAllClear.setVisibility(View.VISIBLE);
    }
}
