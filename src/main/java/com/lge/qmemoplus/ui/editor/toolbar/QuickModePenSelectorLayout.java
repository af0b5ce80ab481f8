/*
 * Pen selector layout for quick mode that inflates the tablet or the phone layout resource,
 * depending on the device's layout class.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class QuickModePenSelectorLayout extends PenSelectorLayout {

    public QuickModePenSelectorLayout(Context context) {
        super(context);
    }

    public QuickModePenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickModePenSelectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflate() {
        // Existing children are removed first, so repeated inflate calls do not stack a second
        // copy of the layout.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        if (DeviceInfoUtils.isTabletLayout(getContext())) {
            inflate(getContext(), R.layout.layout_pen_selector, this);
        } else {
            inflate(getContext(), R.layout.layout_pen_selector_phone, this);
        }
        // measure(0, 0) passes UNSPECIFIED specs, because 0 is MeasureSpec mode UNSPECIFIED with
        // size 0. The view therefore gets its natural size right after inflation.
        measure(0, 0);
    }
}
