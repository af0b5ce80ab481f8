/*
 * Holds a horizontal and vertical scroll position as an Observable. The getters and setters,
 * including setInfo, only store values and never notify anyone. Observers hear about a change only
 * when a caller first calls the public setChanged and then calls notifyObservers.
 */
package com.lge.qmemoplus.ui.editor.draw;

import java.util.Observable;

public class PositionInfo extends Observable {

    //---------------------------------------------------------------------------//
    // Fields Definition
    //---------------------------------------------------------------------------//
    private float mScrollPosX;
    private float mScrollPosY;

    //---------------------------------------------------------------------------//
    // Public Methods Definition
    //---------------------------------------------------------------------------//
    public float getScrollPosX() {
        return mScrollPosX;
    }

    public void setScrollPosX(float scrollPosX) {
        mScrollPosX = scrollPosX;
    }

    public float getScrollPosY() {
        return mScrollPosY;
    }

    public void setScrollPosY(float scrollPosY) {
        mScrollPosY = scrollPosY;
    }

    /**
     * Sets both coordinates in one call. Like the single setters, it neither marks the object
     * changed nor notifies observers.
     */
    public void setInfo(float scrollPosX, float scrollPosY) {
        mScrollPosX = scrollPosX;
        mScrollPosY = scrollPosY;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append("{");
        builder.append(" scrollPosX=").append(mScrollPosX).append(",");
        builder.append(" scrollPosY=").append(mScrollPosY);
        builder.append(" }");
        return builder.toString();
    }

    /**
     * Observable declares setChanged as protected, and this override makes it public. Code outside
     * the class can then flag a change before calling notifyObservers, which Observable skips
     * while the object is unchanged.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }

}
