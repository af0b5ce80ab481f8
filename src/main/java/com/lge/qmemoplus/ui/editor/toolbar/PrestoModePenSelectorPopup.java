/*
 * Pen selector popup for this mode that supplies PrestoModePenSelectorLayout as its layout. The
 * two-argument constructor passes a null parent view.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class PrestoModePenSelectorPopup extends PenSelectorPopup {
    private static final String TAG = PrestoModePenSelectorPopup.class.getSimpleName();

    public PrestoModePenSelectorPopup(Context context, EditorToolBarSettings settings){
        this(context, null, settings);
    }

    public PrestoModePenSelectorPopup(Context context ,View parent, EditorToolBarSettings settings) {
        super(context, parent, settings);
    }

    @Override
    public PenSelectorLayout getPenSelectorLayout() {
        // Each call builds a new layout from mContext.
        return new PrestoModePenSelectorLayout(mContext);
    }

}
