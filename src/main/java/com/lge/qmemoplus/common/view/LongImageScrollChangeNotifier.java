/*
 * Contract for objects that register scroll observers. SCROLL_THRESHOLD_VARIATION is the minimum
 * scroll distance, in pixels, between notifications.
 */
package com.lge.qmemoplus.common.view;

public interface LongImageScrollChangeNotifier {
    int SCROLL_THRESHOLD_VARIATION = 100;

    void registerScrollChangeObserver(LongImageScrollChangeObserver observer);
    void unregisterScrollChangeObserver(LongImageScrollChangeObserver observer);
}
