/*
 * Keeps bounded undo and redo stacks of operations. Each operation applies and reverts its own
 * change, and the manager only decides which one runs and moves it between the stacks. Registering
 * a new operation drops all redo history.
 */
package com.lge.qmemoplus.ui.editor.draw.operation;

import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.undo.IHistoryOperationManager;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;

import java.util.Iterator;
import java.util.Stack;

public class DrawOperationManager implements IHistoryOperationManager {

    private Stack<OnUndoRedoListener> mUndoList = new Stack<OnUndoRedoListener>();
    private Stack<OnUndoRedoListener> mRedoList = new Stack<OnUndoRedoListener>();

    @Override
    public void undo() {
        if (mUndoList.isEmpty()) {
            return;
        }

        // Reverts before moving the operation, so the one just undone becomes the next to redo.
        mUndoList.lastElement().onUndo();
        mRedoList.push(mUndoList.pop());
    }

    @Override
    public void redo() {
        if (mRedoList.isEmpty()) {
            return;
        }

        // Moved first, then reapplied, leaving the operation on top of the undo stack again.
        mUndoList.push(mRedoList.pop());
        mUndoList.lastElement().onRedo();
    }

    @Override
    public void registerOperation(OnUndoRedoListener operation) {
        //When a new operation is added, clear redo list. This is redo shall be possible only when
        //previous changes are from undo operations.
        mRedoList.clear();
        mUndoList.push(operation);

        // Caps history at 20: a 21st registration discards the oldest entry at the bottom, which
        // can then no longer be undone.
        if (mUndoList.size() > 20) {
            mUndoList.removeElementAt(0);
        }
    }

    public int getHistorySize() {
        return mUndoList.size();
    }

    @Override
    public boolean clearOperation(IPen pen) {
        // Drops only the first add operation holding this exact pen instance, without reverting
        // it, and returns false when none matches.
        for (Iterator<OnUndoRedoListener> iterator = mUndoList.iterator(); iterator.hasNext();) {
            OnUndoRedoListener operation = iterator.next();
            if (operation instanceof AddOperation) {
                if (((AddOperation) operation).getAddedPen() == pen) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }
}
