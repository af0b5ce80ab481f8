/*
 * A RelativeLayout used as the root of a preview cell, adding no layout behaviour and changing
 * only its text form for logging.
 */
package com.lge.qmemoplus.ui.staggered.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CellRootLayout extends RelativeLayout {
    private static final String TAG = CellRootLayout.class.getSimpleName();
    public CellRootLayout(Context context) {
        super(context);
    }

    public CellRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CellRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String toString() {
        // Returns at most the first five characters of the content description, e.g. "Shopping
        // list" gives "Shopp", or "NULL" when none is set.
        CharSequence cs = getContentDescription();
        if (cs == null) {
            return "NULL";
        }
        String content = cs.toString();
        return content.substring(0, Math.min(5, content.length()));
    }

}
