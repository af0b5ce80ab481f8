/*
 * Eraser selector that behaves as EraserSelectorLayout but inflates its own eraser layout resource
 * into this view as the root content. Every constructor passes its arguments, settings included,
 * straight to the base class.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lge.qmemoplus.R;

public class PenprimeEraserSelectorLayout extends EraserSelectorLayout {

    public PenprimeEraserSelectorLayout(Context context, EditorToolBarSettings settings) {
        super(context, settings);
    }

    public PenprimeEraserSelectorLayout(Context context, AttributeSet attrs,
            EditorToolBarSettings settings) {
        super(context, attrs, settings);
    }

    public PenprimeEraserSelectorLayout(Context context, AttributeSet attrs, int defStyle,
            EditorToolBarSettings settings) {
        super(context, attrs, defStyle, settings);
    }

    @Override
    protected void inflateRootLayout() {
        View.inflate(getContext(), R.layout.layout_eraser_selector_penprime, this);
    }
}
