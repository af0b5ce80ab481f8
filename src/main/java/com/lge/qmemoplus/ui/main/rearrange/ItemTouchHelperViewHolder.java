/*
 * Implemented by row holders to react when a drag picks them up and releases them.
 */
package com.lge.qmemoplus.ui.main.rearrange;

public interface ItemTouchHelperViewHolder {
    public void onItemSelected();

    public void onItemClear();
}
