package com.lge.qmemoplus.ui.editor.penprime.view;

import com.lge.qmemoplus.ui.editor.penprime.popup.PenStatusChangeListener;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;

/**
 * Pen Prime mode title {@link TitleView} operation
 */
public interface ITitleOperation {

    /**
     * QMemo+ share button clicked event
     */
    void share();

    /**
     * QMemo+ close button clicked event
     * @param isRemoveTitle will remove title {@link TitleView}
     * @param isRemoveFloating will remove floating window
     */
    void stopFloating(boolean isRemoveTitle, boolean isRemoveFloating);

    /**
     * Title {@link TitleView} remove
     * @param isRecreate recreate floating view
     */
    void removeTitle(boolean isRecreate);

    /**
     * show pen selector popup window
     * @param editorToolBarSettings Editor toolbar settings
     * @param changeListener for button change popup response
     */
    void showPenToolPopup(EditorToolBarSettings editorToolBarSettings, PenStatusChangeListener changeListener);

    /**
     * show eraser selector popup window
     * @param editorToolBarSettings Editor toolbar settings
     */
    void showEraserToolPopup(EditorToolBarSettings editorToolBarSettings);

    /**
     * QMemo+ translucent enter button clicked event
     */
    void enterTranslucentMode();

    /**
     * QMemo+ translucent exit button clicked event
     */
    void exitTranslucentMode();

    /**
     * set floating view touchability
     * @param isTouchable touchable
     */
    void setTouchEnable(boolean isTouchable);
}
