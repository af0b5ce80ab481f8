/*
 * Receives pen-type and color changes reported by the pen tool popup.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

public interface PenStatusChangeListener {

	public void onPenChanged(int penType, int color);

	public void onColorChanged(int penColor);

}
