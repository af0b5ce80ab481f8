/*
 * Pen selector popup for the scratch editor that uses ScratchPenSelectorLayout and passes a
 * clear-all click listener through to it.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class ScratchPenSelectorPopup extends PenSelectorPopup {

    public ScratchPenSelectorPopup(Context context, EditorToolBarSettings settings) {
        super(context, settings);
    }

    public ScratchPenSelectorPopup(Context context, View anchor, EditorToolBarSettings settings) {
        super(context, anchor, settings);
    }

    @Override
    public PenSelectorLayout getPenSelectorLayout() {
        // Each call builds a new scratch layout.
        return new ScratchPenSelectorLayout(mContext);
    }

    public void setOnClearAllBtnClickListener(View.OnClickListener onClearAllBtnClickListener) {
        ((ScratchPenSelectorLayout)mSelectorLayout).setOnClearAllBtnClickListener(onClearAllBtnClickListener);
    }
}
