/*
 * Int color callback that both picker wrappers forward their picker events to.
 */
package com.lge.qmemoplus.common.colorpicker;

public interface OnColorChangedListenerWrapper {
    public void onColorChanged(int color);
}
