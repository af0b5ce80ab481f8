/*
 * Adds a lasso pen and an optional stamp pen to a drawing list as one undoable step. The
 * constructor applies the step immediately by calling redo.
 */
package com.lge.qmemoplus.ui.editor.draw.operation;

import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.pen.LassoPen;
import com.lge.qmemoplus.ui.editor.pen.StampPen;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;

import java.util.List;

public class LassoOperation implements OnUndoRedoListener {

    private List<IPen> mDrawingList;
    private LassoPen mLasso;
    private StampPen mStamp;

    public LassoOperation(List<IPen> drawingList, LassoPen lasso, StampPen stamp) {
        mDrawingList = drawingList;
        mLasso = lasso;
        mStamp = stamp;

        onRedo();
    }

    @Override
    public void onUndo() {
        // A null stamp means the step holds only the lasso; removal mirrors redo's order, so the
        // stamp goes first.
        if (mStamp != null) {
            mDrawingList.remove(mStamp);
        }
        mDrawingList.remove(mLasso);
    }

    @Override
    public void onRedo() {
        // Lasso then stamp, so both are appended in that order at the end of the list.
        mDrawingList.add(mLasso);
        if (mStamp != null) {
            mDrawingList.add(mStamp);
        }
    }
}
