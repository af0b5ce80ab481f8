/*
 * Popup that hosts an EraserScratchSelectorLayout anchored to a view, creating the layout before
 * calling the base init. show refreshes the eraser preview after the base popup is shown, and
 * dispose and the clear-all listener are passed on to the layout.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class EraserScratchSelectorPopup extends SelectorPopup {

    public EraserScratchSelectorPopup(Context context, View anchor,
            EditorToolBarSettings settings) {
        super(context, anchor);
        inflateRootLayout(settings);
        init();
    }

    protected void inflateRootLayout(EditorToolBarSettings settings) {
        mSelectorLayout = new EraserScratchSelectorLayout(mContext, settings);
    }

    public void setOnClearAllBtnClickListener(View.OnClickListener listener) {
        ((EraserScratchSelectorLayout) mSelectorLayout).setOnClearAllBtnClickListener(listener);
    }

    @Override
    public void show(int showType) {
        super.show(showType);
        ((EraserScratchSelectorLayout) mSelectorLayout).updatePreview();
    }

    public void dispose() {
        if (mSelectorLayout != null) {
            ((EraserScratchSelectorLayout) mSelectorLayout).dispose();
        }
    }
}
