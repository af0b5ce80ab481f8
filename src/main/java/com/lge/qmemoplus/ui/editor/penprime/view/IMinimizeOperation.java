/*
 * Callbacks from a minimized floating view: drag start, drag moves, drag end, leaving minimize
 * mode, and orientation changes.
 */
package com.lge.qmemoplus.ui.editor.penprime.view;

import android.view.MotionEvent;

import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;

public interface IMinimizeOperation {
	void startMoveMinView(MotionEvent ev);
	void movingMinView(MotionEvent ev);
	void endMoveMinView();
	void exitMinimizeMode();
	void orientationChanged(IFloatingWindow minimizeview);
}
