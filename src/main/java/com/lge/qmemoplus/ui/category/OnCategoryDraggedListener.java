package com.lge.qmemoplus.ui.category;

/**
 * Told when the drag handle of a category row is pressed, so the list can start dragging that row.
 */
public interface OnCategoryDraggedListener {
    void onCategoryDragged();
}
