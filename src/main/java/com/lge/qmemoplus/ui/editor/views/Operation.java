/*
 * One recorded step of a layout edit: adding a child view at an index, removing it, or restoring
 * its caret. The constructor snapshots the view's focus and, for a QTextView, its caret, so
 * OperationManager can replay or revert the step later.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.view.View;

class Operation {
    static final int UNKNOWN_OPERATION = 0;
    static final int ADD_OPERATION = 1;
    static final int REMOVE_OPERATION = 2;
    static final int CURSOR_OPERATION = 3;

    int mType;
    View mView;
    /**
     * Set only by the three-argument constructor; cursor steps leave it at 0.
     */
    int mIdx;
    int mCursor; // current cursor
    boolean mHasFocus;

    public Operation(int type, View view, int index) {
        this(type, view);
        mIdx = index;
    }

    public Operation(int type, View view) {
        mCursor = -1;
        mHasFocus = false;
        mType = type;
        mView = view;

        mHasFocus = view.hasFocus();
        if (view instanceof QTextView) {
            mCursor = ((QTextView) view).getQEditText().getCurrentCursor();
        }
    }
}
