/*
 * Staggered grid layout manager that spaces its children through an item decoration it installs
 * itself when attached to a view. Each item gets half the configured margin on all four sides, so
 * neighbours end up a full margin apart and the outer edge gets half. The margin is only read at
 * attach time, and predictive item animations are turned off.
 */
package com.lge.qmemoplus.ui.staggered;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MemoListLayoutManager extends StaggeredGridLayoutManager {
    private static final String TAG = "MemoListLayoutManager";

    private int mItemMargin;
    /**
     * Kept so that a later attach can remove this decoration before adding a new one; otherwise
     * the offsets would stack.
     */
    private MarginDecoration mMarginDecoration;

    public MemoListLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * The margin is read here, so setItemMargin must be called before the view attaches. The view
     * must be a StaggeredGridView or the cast throws, and each attach replaces the previous decoration.
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (mMarginDecoration != null) {
            view.removeItemDecoration(mMarginDecoration);
        }
        mMarginDecoration = new MarginDecoration(mItemMargin);
        ((StaggeredGridView) view).addItemDecoration(mMarginDecoration);
    }

    public void setItemMargin(int margin) {
        mItemMargin = margin;
    }

    /**
     * Returning false lets RecyclerView skip the pre-layout pass that predictive animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    private class MarginDecoration extends RecyclerView.ItemDecoration {
        private int mHalfMargin;

        MarginDecoration(int margin) {
            // Rounded half margin, for example margin 5 gives round(2.5) = 3, so two adjacent
            // items sit 6 apart; margin 0 gives no spacing.
            mHalfMargin = Math.round(margin / 2.0f);
            Log.d(TAG, "MarginDecoration: " + mHalfMargin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            outRect.left = mHalfMargin;
            outRect.top = mHalfMargin;
            outRect.right = mHalfMargin;
            outRect.bottom = mHalfMargin;
        }
    }
}
