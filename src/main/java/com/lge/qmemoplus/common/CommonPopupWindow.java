/*
 * Popup window with a transparent background that closes on touches outside it and does not
 * request the input method. update is overridden so that an IllegalArgumentException while
 * repositioning is logged and the popup is dismissed instead of the exception propagating.
 */
package com.lge.qmemoplus.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

public class CommonPopupWindow extends PopupWindow {
    public CommonPopupWindow(View contentView, int width, int height, boolean focusable, Context context) {
        super(contentView, width, height, focusable);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    @Override
    public void update(int x, int y, int w, int h, boolean force) {

        try {
            super.update(x, y, w, h, force);
        } catch (IllegalArgumentException e) {
            Log.d("CommonPopupWindow", "update error:" + e.getMessage());
            dismiss();
        }
    }

    /**
     * Callback type carrying the shown view; no method of this class invokes it.
     */
    public interface OnPopupWindowShowListener
    {
        void onPopupWindowShow(View view);
    }
}
