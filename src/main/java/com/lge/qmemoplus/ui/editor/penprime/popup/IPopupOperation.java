/*
 * Callbacks that popups use to close themselves, finish the hosting window, save output, and clear
 * all content from the eraser popup.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;

public interface IPopupOperation {

    /****************************
     * Storage Popup
     ****************************/
	
    public void finishWindow();

    public void saveToGallery();
    public void saveToQMemoplus();


	/**
	 * BasePopup.dismiss passes the popup itself as the argument.
	 */
	public void dismissPopup(IFloatingWindow view);

    /****************************
     * Eraser Popup
     ****************************/

    public void clearAll(IFloatingWindow view);

}
