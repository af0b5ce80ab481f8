/*
 * Pen selector layout for this mode that differs from the base layout only in the preview's
 * background color. The color is set after super.onAttachedToWindow, so it is applied on every
 * attach, after the parent's attach work.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.lge.qmemoplus.R;

public class PrestoModePenSelectorLayout extends PenSelectorLayout {
    private static final String TAG = PrestoModePenSelectorLayout.class.getSimpleName();

    public PrestoModePenSelectorLayout(Context context) {
        super(context);
    }

    public PrestoModePenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrestoModePenSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPreview.setBGColor(getContext().getColor(R.color.scratch_pen_popup_bg_color));
    }
}
