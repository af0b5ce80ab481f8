/*
 * Defines the two-way contract for a floating crop shot window. The presenter receives lifecycle
 * calls and drag start, drag and drag-end events. The view moves the window and reports screen
 * metrics and orientation, so the presenter can work out where the window should settle.
 */
package com.lge.qmemoplus.quickmode.cropshot;

public interface CropShotContract {
    interface Presenter {
        void subscribe();
        void unSubscribe();
        void startMove(int rawX, int rawY, int startAbsoluteX, int startAbsoluteY);
        void moving(int movingAbsoluteX, int movingAbsoluteY);
        void endMove(Rectangle rectangle, boolean isPortrait);
        Rectangle getEndPositionForOrientationChanged(Rectangle rectangle, boolean isPortrait);
    }

    interface View {
        void setPresenter(Presenter presenter);
        void show(int width, int height);
        void dismiss(boolean destroy);
        void movingWindow(int x, int y);
        void endMoveWindow(int left, int top, int right, int bottom);
        int getStatusBarHeight();
        int getNavigationBarHeight();
        int getMaxRealDeviceSize();
        int getMinRealDeviceSize();
        boolean isPortrait();
    }
}
