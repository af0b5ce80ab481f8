/*
 * Popup that hosts a LassoSelectorLayout built on the given toolbar settings. The layout is
 * assigned before init() runs, and lasso-change listeners are passed straight through to it.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class LassoSelectorPopup extends SelectorPopup {

    public LassoSelectorPopup(Context context, View anchor, EditorToolBarSettings editorToolBarSettings) {
        super(context, anchor);
        mSelectorLayout = new LassoSelectorLayout(mContext, editorToolBarSettings);
        init();
    }

    public void setOnLassoChangedListener(OnLassoChangedListener onLassoChangedListener) {
        ((LassoSelectorLayout) mSelectorLayout).setOnLassoChangedListener(onLassoChangedListener);
    }
}
