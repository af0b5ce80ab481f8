/*
 * Declares one callback, checkEraserRelease, with no arguments or result.
 */
package com.lge.qmemoplus.ui.editor.penprime;

public interface IPenButtonAction {

    void checkEraserRelease();

}
