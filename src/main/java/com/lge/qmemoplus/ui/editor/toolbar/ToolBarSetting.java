/*
 * Holds a process-wide, mutable text color in a static field.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

public class ToolBarSetting {
    public static int sTextColor = ToolBarConfig.DEFAULT_TEXT_COLOR;

}
