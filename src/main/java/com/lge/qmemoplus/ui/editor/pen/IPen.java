/*
 * Contract for one drawable stroke on a page: it takes touch events to build its shape, exposes
 * that shape as a Path, sampled points and a Region, and draws itself onto a canvas directly or
 * through a DrawItem. Each pen holds an id, a page number, a vertical offset and an IPenSetting,
 * plus undo and dirty start and end flags. Its geometry can be rotated or transformed by a matrix,
 * and draw-to-text mode can copy one pen's path to another.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.velvevo.smoothdrawer.format.DrawItem;

import java.util.List;

public interface IPen {
    void draw(Canvas canvas);

    void drawItem(Canvas canvas, DrawItem drawItem);

    void setId(long id);

    long getId();

    boolean onTouchEvent(MotionEvent event);

    boolean getUndoable();

    void setUndoable(boolean undoable);

    Path getPath();

    List<PointF> getCoordinates();

    void setOffsetY(float offset);

    float getOffsetY();

    int getPageNo();

    void setPageNo(int pageNo);

    IPenSetting getSetting();

    void setSetting(IPenSetting set);

    Region getRegion();

    void setPath(Path mPath);

    void setRotation(float rotateDegree, float cx, float cy);

    void transform(Matrix matrix, float prevScaleX, float prevScaleY, float scaleX, float scaleY, float moveX, float moveY, float degree);

    Rect getUpdatedRegion();

    boolean getDirtyStart();

    boolean getDirtyEnd();

    void setDirtyStart(boolean dirty);

    void setDirtyEnd(boolean dirty);

    void setFileName(String fileName);

    String getFileName();

    void setBaseImage(Bitmap bitmap);

    void setCurrentDrawingsPath(String currentDrawingsPath);

    void setDrawToTextConvertMode(boolean isDrawToTextConvertMode, IPen from, IPen to);

    void dispose();
}
