/*
 * Turns scroll events of a ScrollView into notifications of which vertical range of a layout is
 * visible. Ranges are given in unscaled units by dividing by the subclass's getScale(). One scroll
 * listener is installed when the first observer registers and removed when the last one leaves.
 * Notifications are throttled to scroll moves larger than SCROLL_THRESHOLD_VARIATION, and
 * onScaleEnd sends the current range right away.
 */
package com.lge.qmemoplus.common.view;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

public abstract class LongImageScrollChangeMediator {
    private ArrayList<LongImageScrollChangeObserver> mObservers = new ArrayList<>();
    private final ViewGroup mLayout;
    private final ScrollView mScrollView;
    private boolean mEnabled;

    public LongImageScrollChangeMediator(final ScrollView scrollView,
                                         final ViewGroup mediatorLayout,
                                         boolean enabled) {
        mScrollView = scrollView;
        mLayout = mediatorLayout;
        mEnabled = enabled;
    }

    private void notifyScrollChanged(int visibleTop, int visibleBottom) {
        for (LongImageScrollChangeObserver observer: mObservers) {
            observer.notifyScrollChanged(visibleTop, visibleBottom);
        }
    }

    public void registerScrollChangeObserver(LongImageScrollChangeObserver observer) {
        // A duplicate registration is stored twice and so is notified twice. remove() drops only
        // one copy.
        mObservers.add(observer);
        if (mObservers.size() == 1) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                // Starts at 0, so the first notification needs scrollY to move more than 100 from
                // the top.
                private int mPreScrollY;

                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldX, int oldY) {
                    // While disabled, scrolls are ignored and mPreScrollY is not updated.
                    if (!mEnabled) {
                        return;
                    }
                    if (Math.abs(mPreScrollY - scrollY) > LongImageScrollChangeNotifier.SCROLL_THRESHOLD_VARIATION) {
                        final Rect visibleRect = new Rect();
                        mLayout.getLocalVisibleRect(visibleRect);

                        float scale = getScale();
                        // The visible rect is divided by the scale. For example, top 500 and
                        // bottom 1700 at scale 2.0 are reported as 250 and 850.
                        notifyScrollChanged((int) (visibleRect.top / scale),
                                (int) (visibleRect.bottom / scale));

                        // The baseline moves only when a notification is sent, so many small
                        // scrolls add up until they pass the threshold.
                        mPreScrollY = scrollY;
                    }
                }
            });
        }
    }

    public void unregisterScrollChangeObserver(LongImageScrollChangeObserver observer) {
        mObservers.remove(observer);
        // Once the list is empty the ScrollView listener is removed, which also happens for an
        // unknown observer when the list was already empty.
        if (mObservers.size() == 0) {
            mScrollView.setOnScrollChangeListener(null);
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public abstract float getScale();

    public void reduceResources() {
        Log.d("LongImageMediator", "reduceResources() called.");
        for (LongImageScrollChangeObserver observer: mObservers) {
            observer.reduceResources();
        }
    }

    /**
     * Reports the range at the new scale without waiting for the scroll threshold.
     */
    public void onScaleEnd() {
        final Rect visibleRect = new Rect();
        mLayout.getLocalVisibleRect(visibleRect);

        float scale = getScale();
        notifyScrollChanged((int) (visibleRect.top / scale),
                (int) (visibleRect.bottom / scale));
    }
}
