/*
 * Pops up the scratch eraser selector, using the scratch layout and the scratch preview background
 * color.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

import com.lge.qmemoplus.R;

public class ScratchEraserSelectorPopup extends EraserScratchSelectorPopup {

    public ScratchEraserSelectorPopup(Context context, View anchor, EditorToolBarSettings settings) {
        super(context, anchor, settings);
        ((EraserScratchSelectorLayout)mSelectorLayout).setPreviewBackground(context.getColor(R.color.scratch_pen_preview_bg_color));
    }

    @Override
    protected void inflateRootLayout(EditorToolBarSettings settings) {
        mSelectorLayout = new ScratchEraserSelectorLayout(mContext, settings);
    }
}
