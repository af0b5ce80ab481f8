/*
 * Eraser selector layout for the coloring editor; it differs from the base layout only by showing
 * the clear-all control after the base setup.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColoringEraserSelectorLayout extends EraserSelectorLayout {

	public ColoringEraserSelectorLayout(Context applicationContext, EditorToolBarSettings editorToolbar) {
		super(applicationContext, editorToolbar);
	}

	public ColoringEraserSelectorLayout(Context context, AttributeSet attrs, EditorToolBarSettings editorToolbar) {
		super(context, attrs, editorToolbar);
	}

	public ColoringEraserSelectorLayout(Context context, AttributeSet attrs, int defStyle, EditorToolBarSettings editorToolbar) {
		super(context, attrs, defStyle, editorToolbar);
	}

	@Override
	protected void init() {
		super.init();
		// Runs after super.init(), so this visibility overrides whatever the base setup chose.
		mAllClear.setVisibility(View.VISIBLE);
	}

}
