/*
 * A check box that forwards visibility changes to one optional listener. It does so only when the
 * view whose visibility changed, this box or an ancestor, has window focus; changes made without
 * focus are dropped, not queued.
 */
package com.lge.qmemoplus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxForCheckingVisibility extends CheckBox {
    /**
     * Null until set; setting it again replaces the previous listener.
     */
    private OnVisibilityChangedListener mOnVisibilityChangedListener;

    public CheckBoxForCheckingVisibility(Context context) {
        super(context);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mOnVisibilityChangedListener = listener;
    }

    public CheckBoxForCheckingVisibility(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxForCheckingVisibility(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxForCheckingVisibility(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor rather than this box, and the value passed on is that
        // view's new visibility.
        if (mOnVisibilityChangedListener != null && changedView.hasWindowFocus()) {
            mOnVisibilityChangedListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Receives the View visibility constant of the changed view.
     */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
