/*
 * Declares view operations a host implements: reload, removing views, reacting to rotation,
 * updating record and resize views, adjusting coordinates, and opening the GIF editor for a GIF
 * and job uid.
 */
package com.lge.qmemoplus.popani;

import android.graphics.RectF;

public interface IPopAniOperation {

    void reload();

    void removeAllView();

    void changedRotate(int orientation);

    void changedRecordView();

    void removeRecordView();

    void adjustCoordinate(int x, int y, int width, boolean makeNew);

    void updateView(RectF rect, int rotation);

    void removeResizeView(RectF rect, int rotation);

    void updateResizeView(RectF rect);

    void showGifEditActivity(String gif, String jobUid);

}
