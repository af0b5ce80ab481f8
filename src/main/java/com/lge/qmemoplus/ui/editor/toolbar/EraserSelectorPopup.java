/*
 * Popup that hosts an EraserSelectorLayout anchored to a view, creating the layout before calling
 * the base init. show only calls the base popup, and the clear-all listener is passed on to the
 * layout.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class EraserSelectorPopup extends SelectorPopup {

    public EraserSelectorPopup(Context context, View anchor,
            EditorToolBarSettings settings) {
        super(context, anchor);
        inflateRootLayout(settings);
        init();
    }

    protected void inflateRootLayout(EditorToolBarSettings settings) {
        mSelectorLayout = new EraserSelectorLayout(mContext, settings);
    }

    public void setOnClearAllBtnClickListener(View.OnClickListener listener) {
        ((EraserSelectorLayout) mSelectorLayout).setOnClearAllBtnClickListener(listener);
    }

    @Override
    public void show(int showType) {
        super.show(showType);
    }
}
