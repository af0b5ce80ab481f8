/*
 * Callback for a launch-mode choice, which gets the chosen item's index as which.
 */
package com.lge.qmemoplus.quickmode;

public interface OnLaunchModeSelectListener {
    public void onSelected(int which);
}
