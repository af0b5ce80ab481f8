/*
 * Lets an implementer receive the path of the drawing currently in use.
 */
package com.lge.qmemoplus.ui.editor.draw.operation;

public interface IQuickModeSupport {
    /**
     * set currently drawingPath
     */
    void setCurrentDrawingsPath(String path);
}
