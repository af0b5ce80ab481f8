/*
 * Keeps the drawing area sized to fit the space left above a bottom bar while the drawing fragment
 * is vertically scaled, and lets an outside listener claim touch events first. onFinishInflate
 * looks up three children by id. onLayout then calls refreshChildSize with the new height whenever
 * the layout changes, and other code can also call it directly. Resizing only happens when the
 * layout was built with an Activity context, which the constructor records once.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;

public class QMainRootLayout extends RelativeLayout {
    private static final String TAG = QMainRootLayout.class.getSimpleName();
    /**
     * Returning true from this callback makes the layout intercept the event, whatever
     * RelativeLayout itself would decide.
     */
    interface onInterceptTouchEventLisener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }
    private View mRootLayout;
    private View mBottomLayout;
    private View mViewerBottomLayout;
    /**
     * Set only in the constructor; when false, refreshChildSize returns without doing anything.
     */
    private boolean mIsActivity = false;

    private onInterceptTouchEventLisener mInterceptListener;

    public QMainRootLayout(Context context) {
        this(context, null);
    }

    public QMainRootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMainRootLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) {
            mIsActivity = true;
        }
        setBackgroundResource(R.drawable.coloring_default_design_title);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Either the listener or the default RelativeLayout interception can claim the event; with
        // no listener, only the default applies.
        return (mInterceptListener != null ? mInterceptListener.onInterceptTouchEvent(ev) : false)
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        // Any of these may be null if the inflated layout lacks that id, so refreshChildSize
        // checks each one before use.
        mRootLayout = findViewById(R.id.fragment_drawing);
        mBottomLayout = findViewById(R.id.textToolBarLayout);
        mViewerBottomLayout = findViewById(R.id.layout_viewer_bottmn_button);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "[onSizeChanged] " + h);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Unchanged layout passes skip the resize, so a layout pass that keeps the same bounds
        // does not reset the child's params again.
        if (!changed) {
            return;
        }
        int h = b - t;
        refreshChildSize(h);
    }

    public void refreshChildSize(int h) {
        if (h <= 0) {
            return;
        }
        if (!mIsActivity) {
            return;
        }
        Log.d(TAG, "[refreshChildSize] " + h);
        if (mRootLayout != null) {
            ViewGroup.LayoutParams rootLayoutParam = mRootLayout.getLayoutParams();
            int bh = 0;
            // bh is the height to reserve for a bottom bar and stays 0 when no bar is visible.
            if (mBottomLayout != null) {
                if (mBottomLayout.getVisibility() == View.VISIBLE) {
                    bh = mBottomLayout.getMeasuredHeight();
                }
                Log.d(TAG, "Bottom visibility:" + mBottomLayout.getVisibility() + " bh "
                        + bh);
            }
            // When both bars are visible, the viewer bar's height replaces the toolbar's, because
            // the second check overwrites bh.
            if (mViewerBottomLayout != null) {
                if (mViewerBottomLayout.getVisibility() == View.VISIBLE) {
                    bh = mViewerBottomLayout.getMeasuredHeight();
                }
                Log.d(TAG, "Bottom visibility:" + mViewerBottomLayout.getVisibility() + " bh "
                        + bh);
            }
            float scale = mRootLayout.getScaleY();
            // At exactly unit scale, no compensation is needed and the child just fills the
            // parent.
            if (Float.compare(scale, 1f) == 0) {
                rootLayoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mRootLayout.setLayoutParams(rootLayoutParam);
            } else {
                // The height is divided by the scale so that the scaled child covers exactly the
                // free space; for example h 1000, bh 200 and scale 0.5 give delta 2 and a height
                // of 1600, which is drawn as 800.
                float delta = 1 / scale;

                rootLayoutParam.height = (int) ((h - bh) * delta);
                Log.d(TAG, " param height "+rootLayoutParam.height);
                mRootLayout.setLayoutParams(rootLayoutParam);

                // The child is measured again at most the new height and then laid out, so the new
                // size is applied now and not only on the next pass.
                int rootspec = MeasureSpec.makeMeasureSpec(rootLayoutParam.height,
                        MeasureSpec.AT_MOST);
                mRootLayout.measure(0, rootspec);
                mRootLayout.requestLayout();
            }
        }
    }

    public void setOnInterceptTouchEventListener(onInterceptTouchEventLisener listener) {
        mInterceptListener = listener;
    }
}
