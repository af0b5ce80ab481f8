/*
 * Editor callbacks for reporting drawing state and swapping between the eraser and a remembered
 * earlier tool.
 */
package com.lge.qmemoplus.ui.editor.penprime.activepen;

public interface IPenButtonListener {
    public boolean isDrawing();

    public void changeToEraserTool();
    public void setLastSelectedTool();
    public int getLastSelectedTool();
    public void returnToLastSelectedTool();
    public void needToChangeTool();
    public void clearSelectors();
}
