/*
 * Sends each touch gesture to a single child, chosen on ACTION_DOWN, and bypasses normal ViewGroup
 * dispatch for the rest of that gesture. The guide overlay gets the gesture when it exists, is
 * showing or animating, and is not being skipped; otherwise the draw view gets it. mMotionTarget
 * carries that choice from DOWN until UP or CANCEL. initScreenInfo replaces this view's own layout
 * params with a fixed width.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lge.qmemoplus.R;

public class QQuickTouchLayout extends FrameLayout {
    /**
     * mMotionTarget holds one of these values; the choice lasts from a DOWN until the matching UP
     * or CANCEL.
     */
    private static final int TARGET_NONE = 0;
    private static final int TARGET_GUIDE = 1;
    private static final int TARGET_DRAW = 3;

    private FrameLayout mDrawView;
    private FrameLayout mGuide;
    private int mMotionTarget;
    /**
     * Read only on ACTION_DOWN, so changing it in the middle of a gesture does not re-route that
     * gesture.
     */
    private boolean mIsSkipGuideTouch = false;

    public void setSkipGuideTouch(boolean isSkip) {
        mIsSkipGuideTouch = isSkip;
    }

    public QQuickTouchLayout(Context context) {
        this(context, null);
    }

    public QQuickTouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QQuickTouchLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        mDrawView = (FrameLayout) findViewById(R.id.drawView);
        mGuide = (FrameLayout) findViewById(R.id.q_guideline);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mMotionTarget != TARGET_NONE) {
                mMotionTarget = TARGET_NONE;
            }
            // A guide that is hidden but still has an animation attached counts as active, so
            // touches go to it during the animation.
            if (mGuide == null || mIsSkipGuideTouch
                    || (mGuide.getVisibility() != View.VISIBLE && mGuide.getAnimation() == null)) {
                // The draw target is set before dispatch and kept even if the draw view returns
                // false; the result is passed up unchanged.
                mMotionTarget = TARGET_DRAW;
                if (mDrawView.dispatchTouchEvent(ev)) {
                    return true;
                }
                return false;
            } else {
                if (mGuide.dispatchTouchEvent(ev)) {
                    mMotionTarget = TARGET_GUIDE;
                    return true;
                }
                // If the guide declines the DOWN, the target stays NONE, so the rest of the
                // gesture goes to this layout's own onTouchEvent.
                return super.dispatchTouchEvent(ev);
            }
        }
        // The target is kept so the final UP/CANCEL still reaches it after the reset
        final int target = mMotionTarget;
        // With no target, children are skipped and this view handles the event itself.
        if (target == TARGET_NONE) {
            return onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mMotionTarget = TARGET_NONE;
        }
        switch (target) {
            case TARGET_GUIDE: {
                if (mGuide != null) {
                    return mGuide.dispatchTouchEvent(ev);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            }
            case TARGET_DRAW:
                // mDrawView is used without a null check, so the layout needs a drawView child.
                return mDrawView.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Sets new FrameLayout params with the given width and wrap-content height on this view.
     */
    public void initScreenInfo(int width, int height) {
        LayoutParams params = new FrameLayout.LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }
}
