/*
 * Single-method contract reporting whether the editor is currently in text edit mode.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public interface EditorStatusChecker {
	public boolean isTextEditMode();
}
