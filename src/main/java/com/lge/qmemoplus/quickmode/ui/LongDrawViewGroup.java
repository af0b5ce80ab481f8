/*
 * Extends the drawing view group so that its laid-out height never exceeds its parent's current
 * height, and so that saving goes through the background view instead of the base save path.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;

public class LongDrawViewGroup extends DrawViewGroup {

    public LongDrawViewGroup(Context context) {
        super(context);
    }

    public LongDrawViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongDrawViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Height is limited to the parent's height
    @Override
    public void setLayout(int w, int h) {
        int height = h;
        if (getParent() != null) {
            int parentHeight = ((View) getParent()).getHeight();
            // A parent that has not been laid out yet reports height 0, and then the clamp is
            // skipped and h passes unchanged; e.g. h 5000 with a parent of 1800 becomes 1800.
            if (parentHeight > 0) {
                height = (height > parentHeight) ? parentHeight : h;
            }
        }
        super.setLayout(w, height);
    }

    @Override
    public boolean save(long timeoutMs, int quality) {
        // With no background view there is nothing to save, so false is reported.
        if (mBackgroundView == null) {
            return false;
        }
        return mBackgroundView.save();
    }
}
