/*
 * Host callback to begin a row drag and learn its result.
 */
package com.lge.qmemoplus.ui.main.rearrange;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    public void onStartDrag(RecyclerView.ViewHolder viewHolder);
    public void onFinishDrag(boolean isMoved);
}
