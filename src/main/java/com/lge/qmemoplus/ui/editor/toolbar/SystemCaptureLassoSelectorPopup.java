/*
 * Lasso selector popup for the system capture toolbar. Its init installs quick-mode animations
 * before the base init reads mPopupAnimation.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class SystemCaptureLassoSelectorPopup extends LassoSelectorPopup {

    public SystemCaptureLassoSelectorPopup(Context context, View anchor, EditorToolBarSettings editorToolbarSettings) {
        super(context, anchor, editorToolbarSettings);
    }

    @Override
    protected void init() {
        mPopupAnimation = new QuickModePopupAnimations(mContext);
        super.init();
    }

}
