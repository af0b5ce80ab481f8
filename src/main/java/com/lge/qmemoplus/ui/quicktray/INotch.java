package com.lge.qmemoplus.ui.quicktray;

/**
 * A view holder that NotchUtil.setNotchPadding pads on the side where the notch sits after
 * rotation.
 */
public interface INotch {
    void removeAllPadding();

    void addPaddingToStart();

    void addPaddingToEnd();
}
