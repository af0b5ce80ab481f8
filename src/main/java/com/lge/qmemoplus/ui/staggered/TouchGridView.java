/*
 * Grid interface implemented by StaggeredGridViewWrapper, which passes itself to its
 * TouchListener: status, span count, column changes, scroll listeners.
 */
package com.lge.qmemoplus.ui.staggered;

import androidx.recyclerview.widget.RecyclerView;

public interface TouchGridView {

    int getViewStatus();

    void changeColumnCount(int newColumnCount, boolean animate, boolean hardReset);

    void addOnScrollListener(RecyclerView.OnScrollListener listener);

    int getSpanCount();
}
