/*
 * FrameLayout that measures itself square: the width spec is passed as the height spec too, so a
 * cell given 120 px of width is measured 120 px tall, whatever height its parent offers.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThumbnailGridView extends FrameLayout {

    public ThumbnailGridView(Context context) {
        super(context);
    }

    public ThumbnailGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions to keep the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
