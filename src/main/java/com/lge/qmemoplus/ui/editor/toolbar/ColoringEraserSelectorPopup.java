/*
 * Eraser popup that replaces the base selector layout with the coloring one before building its
 * contents.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class ColoringEraserSelectorPopup extends EraserSelectorPopup {

	public ColoringEraserSelectorPopup(Context applicationContext, View mAnchorView, EditorToolBarSettings editorToolbar) {
		super(applicationContext, mAnchorView, editorToolbar);
		// Replaced after the super constructor, so init() builds the popup around the coloring
		// layout.
		mSelectorLayout = new ColoringEraserSelectorLayout(mContext, editorToolbar);
		init();
	}

}
