/*
 * Reports whether a launch-mode chooser is currently attached to a window.
 */
package com.lge.qmemoplus.quickmode;

public interface ILaunchModeChooserWindow {
    boolean isAddedWindow();
}
