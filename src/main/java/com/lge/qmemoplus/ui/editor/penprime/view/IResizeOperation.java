/*
 * Callbacks that report the start, the moves and the end of a resize drag.
 */
package com.lge.qmemoplus.ui.editor.penprime.view;

import android.view.MotionEvent;

public interface IResizeOperation {
	void startResizeWindow(MotionEvent ev);
	void resizingWindow(MotionEvent ev);
	void endResizeWindow();
}
