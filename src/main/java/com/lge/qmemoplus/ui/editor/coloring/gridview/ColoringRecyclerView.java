/*
 * A RecyclerView for a grid of coloring items that reads an item margin from layout attributes and
 * works out how wide each column is. On each measure it splits the width among the
 * GridLayoutManager's spans. It tells a registered listener whenever that width changes.
 */
package com.lge.qmemoplus.ui.editor.coloring.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;

public class ColoringRecyclerView extends RecyclerView {

    private int mItemMargin;
    private int mColumnWidth;
    private OnColumnChangeListener mColumnChangeListener;

    public ColoringRecyclerView(Context context) {
        this(context, null);
    }

    public ColoringRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoringRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With no attributes, as from the one-argument constructor, the margin stays 0 and no
        // padding is set.
        if (attrs != null) {
            final TypedArray arr = context.obtainStyledAttributes(attrs,
                    R.styleable.StaggeredGridView, defStyle, 0);

            // index 6 of StaggeredGridView: item margin
            mItemMargin = arr.getDimensionPixelSize(6, 0);
            arr.recycle();

            final int halfMargin = Math.round(mItemMargin / 2.0F);
            setPadding(halfMargin, halfMargin, halfMargin,
                    context.getResources().getDimensionPixelSize(R.dimen.end_of_list_padding));
            setClipToPadding(false);
        }
    }

    public int getItemMargin() {
        return mItemMargin;
    }

    public int calculateColumnWidth(int columnCount) {
        // One margin is taken per gap, counting both edges, and integer division follows: width
        // 1000, 3 columns and margin 20 give (1000 - 80) / 3 = 306. A columnCount of 0 throws.
        mColumnWidth = (getMeasuredWidth() - (columnCount + 1) * mItemMargin) / columnCount;
        return mColumnWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int columnWidth = mColumnWidth;
        // A GridLayoutManager must be set before the first measure, or this cast fails.
        int columnCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();

        calculateColumnWidth(columnCount);

        // The listener fires only on a change, including the first pass if the new width is not 0.
        if (mColumnWidth != columnWidth && mColumnChangeListener != null) {
            mColumnChangeListener.onColumnChanged(mColumnWidth);
        }
    }

    public interface OnColumnChangeListener {
        void onColumnChanged(int newColumnWidth);
    }

    public void setOnColumnChangeListener(OnColumnChangeListener listener) {
        mColumnChangeListener = listener;
    }
}
