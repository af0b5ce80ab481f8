package com.lge.qmemoplus.ui.editor.undo;

/**
 * Within one group, onUndo runs in reverse order of registration and onRedo runs in forward order.
 */
public interface OnUndoRedoListener {

    /**
     * Callback method for undo action.
     */
    void onUndo();

    /**
     * Callback method for redo action.
     */
    void onRedo();
}
