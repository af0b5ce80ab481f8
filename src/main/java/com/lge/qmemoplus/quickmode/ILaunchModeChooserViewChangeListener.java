/*
 * Callback told when a launch-mode chooser view's configuration changes.
 */
package com.lge.qmemoplus.quickmode;

public interface ILaunchModeChooserViewChangeListener {
    void onChange();
}
