/*
 * Image view whose size can be set directly in pixels. setLayout overwrites the width and height
 * of the existing layout params, so the view must already have params, for example from being
 * added to a parent.
 */
package com.lge.qmemoplus.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {
    private static final String TAG = AdjustableImageView.class.getSimpleName();

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayout(int w, int h) {
        Log.d(TAG, "setLayout: " + w + " " + h);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = w;
        params.height = h;
        setLayoutParams(params);
        requestLayout();
    }
}
