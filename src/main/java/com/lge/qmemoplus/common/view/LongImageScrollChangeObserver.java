/*
 * Callback receiving visible vertical ranges and requests to release held resources.
 */
package com.lge.qmemoplus.common.view;

public interface LongImageScrollChangeObserver {
    void notifyScrollChanged(int visibleTop, int visibleBottom);
    void reduceResources();
}
