/*
 * Drawing-operation history; when clearOperation returns true, drawClear drops the containing undo
 * group.
 */
package com.lge.qmemoplus.ui.editor.undo;

import com.lge.qmemoplus.ui.editor.pen.IPen;

public interface IHistoryOperationManager {
    void registerOperation(OnUndoRedoListener operation);

    boolean clearOperation(IPen pen);

    void undo();

    void redo();
}
