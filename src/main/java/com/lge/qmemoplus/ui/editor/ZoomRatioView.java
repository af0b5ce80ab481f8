package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;

/**
 * Overlay in the editor's top corner that shows the zoom rate while the page is pinched.
 * ZoomLayout finds its text by R.id.tv_sub_id, fades it in and out and writes the percentage.
 * It takes no touches, so the page below gets them.
 */
public class ZoomRatioView extends LinearLayout {

    public ZoomRatioView(Context context) {
        super(context);
        setGravity(Gravity.TOP | Gravity.END);
        TextView text = new TextView(context);
        text.setId(R.id.tv_sub_id);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x99000000);
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setVisibility(View.GONE);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(false);
        setFocusable(false);
    }
}
