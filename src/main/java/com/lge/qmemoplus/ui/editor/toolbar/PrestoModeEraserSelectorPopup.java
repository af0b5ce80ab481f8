/*
 * Eraser selector popup for this mode that shows PrestoModeEraserSelectorLayout. The constructor
 * sets that layout after the parent constructor and then calls init. addLayout waits until the
 * layout is attached to a window. It then measures the layout and updates the popup at an x offset
 * from mAnchor, with the device's smaller real screen size as width and wrap-content height.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class PrestoModeEraserSelectorPopup extends QuickModeEraserSelectorPopup {

    public PrestoModeEraserSelectorPopup(Context context, View anchor, EditorToolBarSettings editorToolBarSettings) {
        super(context, anchor, editorToolBarSettings);

        mSelectorLayout = new PrestoModeEraserSelectorLayout(mContext, editorToolBarSettings);
        // init runs after the layout is set, so its set-up works on this layout.
        init();
    }

    @Override
    protected void addLayout() {
        mSelectorLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {

            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // Measuring first gives a valid width for working out the x offset.
                mSelectorLayout.measure(0, 0);
                int layoutWidth = mSelectorLayout.getMeasuredWidth();
                update(mAnchor, getPopupOffsetX(layoutWidth), 0,
                        DeviceInfoUtils.getRealDeviceMinSize(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
                // The listener removes itself, so the popup is placed only on the first attach.
                v.removeOnAttachStateChangeListener(this);
            }
        });

        this.setContentView(mSelectorLayout);
    }


}
