/*
 * Builds the pen selector from its own layout and keeps its bottom padding in step with the screen
 * space left for it. Each inflate replaces any earlier children. It then sets the height limit to
 * the display height minus the status bar indicator size and the title bar height, and registers a
 * global-layout listener. After every layout pass, that listener adds a bottom padding when the
 * measured height has reached the limit and removes it when the selector is shorter.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class PenprimePenSelectorLayout extends PenSelectorLayout {

    private int mMaxHeight;
    private int mStatusBarHeight;
    private int mTitleHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public PenprimePenSelectorLayout(Context context) {
        super(context);
    }

    public PenprimePenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenprimePenSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate() {
        // Clearing first stops a repeated inflate from stacking a second copy of the layout inside
        // this view.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        View.inflate(getContext(), R.layout.layout_pen_selector_penprime, this);
        // Measuring with unspecified specs gives the content's natural size before any parent has
        // laid it out.
        measure(0, 0);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(displayMetrics);
        mStatusBarHeight = DeviceInfoUtils.getIndicatorSize(getContext());
        mTitleHeight = getContext().getResources().
                getDimensionPixelSize(R.dimen.penprime_titlebar_height);
        // Example: a 2000 px tall display, a 60 px indicator and a 150 px title bar give a limit
        // of 1790 px.
        mMaxHeight = displayMetrics.heightPixels - mStatusBarHeight - mTitleHeight;
        // Dropping the old listener before making a new one keeps one listener registered, even
        // when inflate runs more than once.
        if (mLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getMeasuredHeight() >= mMaxHeight) {
                    // The padding is set only when it differs, so later layout passes that keep
                    // the same height leave the padding alone; setPadding here also zeroes the
                    // left, top and right padding.
                    if (getPaddingBottom() == 0) {
                        setPadding(0, 0, 0,
                                getResources().getDimensionPixelSize(R.dimen.pop_memo_pen_bottom_padding));
                    }
                } else {
                    if (getPaddingBottom() != 0) {
                        setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }
}
