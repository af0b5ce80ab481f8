/*
 * Tracks whether an attach flow is in progress: startAttach sets the flag, onActivityResumed
 * clears it, and isAttaching reports it.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;

import com.lge.qmemoplus.ui.editor.views.QViewLayout;

class PanelAttachManager extends AttachManager {
    private boolean mAttaching;

    PanelAttachManager(Context context, long categoryId, int channel, int memoId, QViewLayout parent, boolean isEmpty) {
        super(context, categoryId, channel, memoId, parent, isEmpty);
    }

    @Override
    public void startAttach(int type) {
        super.startAttach(type);
        // The flag is set only after the base attach call returns.
        mAttaching = true;
    }

    void onActivityResumed() {
        mAttaching = false;
    }

    public boolean isAttaching() {
        return mAttaching;
    }
}
