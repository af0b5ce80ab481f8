/*
 * Declares one callback that returns an untouchable list height for an item position.
 */
package com.lge.qmemoplus.ui.staggered;

public interface ViewHeightMediator {
    int getListUntouchableHeight(int position);
}
