/*
 * Clears a whole drawing list as one undoable step and tracks what was cleared. It snapshots each
 * pen by its index, moves the pens into a shared deleted list, and keeps the manager's clear-all
 * counter equal to the number of clears currently applied.
 */
package com.lge.qmemoplus.ui.editor.draw.operation;

import android.util.SparseArray;

import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;

import java.util.List;

public class RemoveOperation implements OnUndoRedoListener {

    private UndoRedoManager mUndoRedoManager;
    private List<IPen> mCurrentDeletedList;
    private List<IPen> mDrawingList;
    private SparseArray<IPen> mDeletedPens;

    public RemoveOperation(List<IPen> ml, List<IPen> currentDeletedList, UndoRedoManager manager) {
        mUndoRedoManager = manager;
        mCurrentDeletedList = currentDeletedList;
        // The counter is incremented on construction and redo, and decremented on undo.
        mUndoRedoManager.mClearAllCount++;

        mDrawingList = ml;

        mDeletedPens = new SparseArray<IPen>();
        // Keys are the original positions; for example, pens A, B, C become keys 0, 1, 2.
        for (int i = 0; i < mDrawingList.size(); i++) {
            mDeletedPens.append(i, mDrawingList.get(i));
            currentDeletedList.add(mDrawingList.get(i));
        }
        mDrawingList.clear();
    }

    @Override
    public void onUndo() {
        mUndoRedoManager.mClearAllCount--;
        add();
    }

    @Override
    public void onRedo() {
        mUndoRedoManager.mClearAllCount++;
        remove();
    }

    private void add() {
        // SparseArray keys iterate in ascending order. Reinserting A, B, C into an empty list at
        // 0, 1, 2 therefore keeps each index within the current size and restores the original
        // order.
        for (int i = 0; i < mDeletedPens.size(); i++) {
            int index = mDeletedPens.keyAt(i);
            // get the object by the key.
            IPen obj = mDeletedPens.get(index);

            mDrawingList.add(index, obj);
            mCurrentDeletedList.remove(obj);
        }
    }

    private void remove() {
        for (int i = 0; i < mDeletedPens.size(); i++) {
            int index = mDeletedPens.keyAt(i);
            // get the object by the key.
            IPen obj = mDeletedPens.get(index);

            // Removes each snapshotted pen by value rather than by index, since positions may have
            // shifted.
            mDrawingList.remove(obj);
            mCurrentDeletedList.add(obj);
        }
    }
}
