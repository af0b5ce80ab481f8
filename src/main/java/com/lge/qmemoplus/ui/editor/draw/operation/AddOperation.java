/*
 * Records the insertion of one pen into a shared drawing list as an undoable step. Constructing it
 * performs the insertion at once, undo removes that pen and redo appends it again.
 */
package com.lge.qmemoplus.ui.editor.draw.operation;

import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;

import java.util.List;

public class AddOperation implements OnUndoRedoListener {
    private List<IPen> mPenList;
    private IPen mAddPen;

    public AddOperation(List<IPen> penList, IPen addPen) {
        mPenList = penList;
        mAddPen = addPen;

        // The change is applied here, so the operation is registered only after the pen is already
        // in the list.
        add();
    }

    @Override
    public void onUndo() {
        remove();
    }

    @Override
    public void onRedo() {
        add();
    }

    private void add() {
        mPenList.add(mAddPen);
    }

    private void remove() {
        mPenList.remove(mAddPen);
    }

    public IPen getAddedPen() {
        return mAddPen;
    }
}
