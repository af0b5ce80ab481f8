/*
 * Eraser selector for this mode that inflates its own layout instead of the parent's and exposes
 * that layout's erase-all row as mAllClear. Measuring right after inflation gives a natural size
 * that callers can read before the view is laid out.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;

public class PrestoModeEraserSelectorLayout extends QuickModeEraserSelectorLayout {

    public PrestoModeEraserSelectorLayout(Context context, EditorToolBarSettings editorToolBarSettings) {
        super(context, editorToolBarSettings);
    }

    public PrestoModeEraserSelectorLayout(Context context,
                                    AttributeSet attrs, int defStyleAttr,
                                    EditorToolBarSettings editorToolBarSettings) {
        super(context, attrs, defStyleAttr, editorToolBarSettings);
    }

    public PrestoModeEraserSelectorLayout(Context context, AttributeSet attrs,
            EditorToolBarSettings editorToolBarSettings) {
        super(context, attrs, editorToolBarSettings);
    }

    @Override
    protected void init() {
        View.inflate(getContext(), R.layout.layout_presto_eraser_selector, this);
        measure(0,0);
        // The layout must hold a LinearLayout with this id, or the cast fails.
        mAllClear = (LinearLayout) findViewById(R.id.prestoEraseAllButton);
    }
}
