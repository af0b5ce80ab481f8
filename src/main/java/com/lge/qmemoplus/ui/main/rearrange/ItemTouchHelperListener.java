/*
 * Receives reorder steps as adapter positions, then a final moved-or-not result.
 */
package com.lge.qmemoplus.ui.main.rearrange;

public interface ItemTouchHelperListener {
    public boolean onItemMove(int fromPosition, int toPosition);
    public void onItemMoveFinished(boolean isMoved);
}
