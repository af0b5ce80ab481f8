/*
 * Callbacks the view sends to its floating window: drag start, drag moves, drag end, orientation
 * and density changes.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import android.view.MotionEvent;

interface ICropShotFloatingWindowOperation {
    void handleStartMoveEvent(MotionEvent event);
    void handleMovingEvent(MotionEvent event);
    void handleEndMoveEvent();
    void orientationChanged();
    void densityChanged(float ratio);
}
