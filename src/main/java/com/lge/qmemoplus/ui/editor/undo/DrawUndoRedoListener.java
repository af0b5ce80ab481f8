/*
 * An undo/redo action that also exposes a drawing-operation manager, which drawClear queries per
 * pen.
 */
package com.lge.qmemoplus.ui.editor.undo;

public interface DrawUndoRedoListener extends OnUndoRedoListener {
    IHistoryOperationManager getDrawOperationManager();
}
