package com.lge.qmemoplus.ui.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.entity.Category;

import java.util.Collections;
import java.util.List;

/**
 * The category list of CategoryEditActivity. Pressing a row's drag handle starts a drag; while the
 * finger moves, the dragged category swaps places with the row under it. On release the new order
 * is written to the database and the change listener is told, so the screen reloads the list.
 */
public class DynamicListView extends ListView implements OnCategoryDraggedListener {

    public interface OnCategoryChangeListener {
        void onChangeCategory();
    }

    private List<Category> mCategories;
    private OnCategoryChangeListener mOnCategoryChangeListener;
    private boolean mDragRequested;
    private int mDragPosition = INVALID_POSITION;
    private boolean mOrderChanged;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The same list instance the adapter shows; rows are reordered in it while dragging. */
    public void setCategoryList(List<Category> categories) {
        mCategories = categories;
    }

    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        mOnCategoryChangeListener = listener;
    }

    @Override
    public void onCategoryDragged() {
        mDragRequested = true;
    }

    /** Takes the row under the finger once the handle has asked for a drag in this gesture. */
    private boolean startDrag(MotionEvent event) {
        if (mDragRequested && mDragPosition == INVALID_POSITION) {
            mDragPosition = pointToPosition((int) event.getX(), (int) event.getY());
        }
        return mDragPosition != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The handle's listener runs after this, while the same DOWN goes on to the row; the drag
        // starts on a later event of the gesture here or in onTouchEvent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragRequested = false;
        } else if (startDrag(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!startDrag(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mDragRequested = false;
            }
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != mDragPosition) {
                    moveCategory(mDragPosition, target);
                    mDragPosition = target;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                return true;
            default:
                return true;
        }
    }

    /** Moves the category at from to position to, one row at a time. */
    void moveCategory(int from, int to) {
        if (mCategories == null || from < 0 || to < 0
                || from >= mCategories.size() || to >= mCategories.size()) {
            return;
        }
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Collections.swap(mCategories, i, i + step);
        }
        mOrderChanged = true;
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /** Stores the shown order (0, 1, 2, ...) when a row moved, then tells the listener. */
    void finishDrag() {
        mDragRequested = false;
        mDragPosition = INVALID_POSITION;
        if (!mOrderChanged || mCategories == null) {
            return;
        }
        mOrderChanged = false;
        for (int i = 0; i < mCategories.size(); i++) {
            mCategories.get(i).setOrder(i);
        }
        new CategoryFacade(getContext()).updateCategories(mCategories);
        if (mOnCategoryChangeListener != null) {
            mOnCategoryChangeListener.onChangeCategory();
        }
    }
}
