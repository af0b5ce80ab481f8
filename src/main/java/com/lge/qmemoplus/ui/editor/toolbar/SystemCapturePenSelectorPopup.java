/*
 * Pen selector popup for the system capture toolbar. Its init installs quick-mode animations
 * before the base init reads mPopupAnimation, and getPenSelectorLayout supplies a quick-mode pen
 * selector layout in place of the default one.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class SystemCapturePenSelectorPopup extends PenSelectorPopup {

    public SystemCapturePenSelectorPopup(Context context, EditorToolBarSettings editorToolbarSettings) {
        super(context, editorToolbarSettings);
    }

    public SystemCapturePenSelectorPopup(Context context, View anchor, EditorToolBarSettings editorToolbarSettings) {
        super(context, anchor, editorToolbarSettings);
    }

    @Override
    protected void init() {
        mPopupAnimation = new QuickModePopupAnimations(mContext);
        super.init();
    }

    @Override
    public PenSelectorLayout getPenSelectorLayout() {
        return new QuickModePenSelectorLayout(mContext);
    }
}
