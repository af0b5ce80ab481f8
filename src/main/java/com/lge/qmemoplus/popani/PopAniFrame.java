/*
 * Defines one side of the capture frame overlay. A side is identified by its Type, is added to,
 * updated in and removed from a WindowManager, shares the area rect, reports changes through
 * IPopAniOperation, and can be disabled so it ignores touches.
 */
package com.lge.qmemoplus.popani;

import android.graphics.RectF;
import android.view.WindowManager;

public interface PopAniFrame {
    enum Type {LEFT, UPPER, RIGHT, BOTTOM}

    void addTo(WindowManager windowManager, WindowManager.LayoutParams params);
    void updateTo(WindowManager windowManager, WindowManager.LayoutParams params);
    void removeFrom(WindowManager windowManager);
    WindowManager.LayoutParams getWindowLayoutParams();

    void setRectArea(RectF rect);

    Type getType();
    void setAlpha(float alpha);
    void setVisibility(int visibility);
    float getAlpha();
    int getVisibility();
    void setOperation(IPopAniOperation operation);

    void setDisabled();
}
