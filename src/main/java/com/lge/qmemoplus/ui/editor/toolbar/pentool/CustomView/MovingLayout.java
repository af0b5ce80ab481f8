/*
 * A container that takes over the touch stream from its children once the finger moves past the
 * platform touch slop from where it went down. Drags therefore go to this view, while taps still
 * reach the children.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MovingLayout extends FrameLayout {

    private float mPosX = -1;
    private float mPosY = -1;
    private int mTouchSlop;

    public MovingLayout(Context context) {
        super(context);
        init();
    }

    public MovingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isMoved = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPosX = ev.getX();
                mPosY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is checked on its own rather than the diagonal distance, so with a
                // slop of 8 a move of 6 by 6 is not intercepted.
                float deltaX = Math.abs(mPosX - ev.getX());
                float deltaY = Math.abs(mPosY - ev.getY());
                if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
                    isMoved = true;
                }
                break;
        }
        if (!isMoved) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning true sends the rest of the gesture to this view's onTouchEvent, and the
            // child receives ACTION_CANCEL.
            return true;
        }
    }
}
