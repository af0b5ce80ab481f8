/*
 * Popup that hosts a PenSelectorLayout made by getPenSelectorLayout, giving it the pen manager and
 * settings before init so the layout's preview gets the manager when the layout attaches. Listener
 * setters forward to the layout, show refreshes the layout's preview after the base class shows
 * the popup, and dispose releases that preview.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class PenSelectorPopup extends SelectorPopup {
    private static final String TAG = PenSelectorPopup.class.getSimpleName();

    public PenSelectorPopup(Context context, EditorToolBarSettings settings) {
        this(context, null, settings);
    }

    public PenSelectorPopup(Context context, View buttonView,
            EditorToolBarSettings settings) {
        super(context, buttonView);
        mSelectorLayout = getPenSelectorLayout();
        ((PenSelectorLayout) mSelectorLayout).setPenManager(settings.getPenManager());
        ((PenSelectorLayout) mSelectorLayout).setSettings(settings);

        init();
    }

    /**
     * Subclasses can return a different layout; this runs from the constructor, before init.
     */
    public PenSelectorLayout getPenSelectorLayout() {
        return new PenSelectorLayout(mContext);
    }

    public void setOnPenChangedListener(OnPenChangedListener listener) {
        ((PenSelectorLayout) mSelectorLayout).setOnPenChangedListener(listener);
    }

    public void setOnPenColorChangedListener(OnPenColorChangedListener listener) {
        ((PenSelectorLayout) mSelectorLayout).setOnPenColorChangedListener(listener);
    }

    @Override
    public void show(int showType) {
        super.show(showType);
        ((PenSelectorLayout) mSelectorLayout).updatePreview();
    }

    public void dispose() {
        if (mSelectorLayout != null) {
            ((PenSelectorLayout) mSelectorLayout).dispose();
            Log.d(TAG, "dispose popup_quick mode");
        }
    }
}
