/*
 * A grid layout manager that adds a spacing decoration when it is attached to a
 * ColoringRecyclerView. The decoration gives every cell half the configured margin on each side,
 * so neighboring cells end up one full margin apart. setItemMargin has to be called before
 * attachment, because the margin is read when the decoration is created.
 */
package com.lge.qmemoplus.ui.editor.coloring.gridview;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ColoringLayoutManager extends GridLayoutManager {

    private static final String TAG = "ColoringLayoutManager";
    private int mItemMargin;
    private MarginDecoration mMarginDecoration;

    public ColoringLayoutManager(Context context, int SpanCount) {
        super(context, SpanCount);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        // The cast fails if this manager is attached to a plain RecyclerView.
        ColoringRecyclerView coloringRecyclerView = (ColoringRecyclerView) view;
        // Removing the previous decoration keeps offsets from stacking when the view is detached
        // and attached again.
        if (mMarginDecoration != null) {
            coloringRecyclerView.removeItemDecoration(mMarginDecoration);
        }
        mMarginDecoration = new MarginDecoration(mItemMargin);
        coloringRecyclerView.addItemDecoration(mMarginDecoration);
    }

    public void setItemMargin(int margin) {
        mItemMargin = margin;
    }

    private class MarginDecoration extends RecyclerView.ItemDecoration {
        private int mHalfMargin;
        MarginDecoration(int margin){
            // The half margin is rounded. A margin of 15 becomes 8 per side, so adjacent cells are
            // 16 apart.
            mHalfMargin = Math.round((float)margin / 2.0f);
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
