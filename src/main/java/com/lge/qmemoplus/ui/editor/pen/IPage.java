/*
 * Contract for one page of a drawing: pens are added to it, and it draws itself onto a canvas,
 * optionally together with an eraser pen. It carries identity (id, page number, file name), a
 * size, a vertical offset and a backing drawable whose changes go to a listener. Flags for delete,
 * insert, update, cleared, dirty and cached state are kept alongside. Load, save, refreshCache and
 * dispose manage its stored image through an ImageLoader.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lge.qmemoplus.utils.cache.ImageLoader;

public interface IPage {
    void add(IPen pen);

    IPage clone();

    void clear(boolean keepBaseImage);

    void clearBitmap(Bitmap bgBitmap);

    boolean getDeleteFlag();

    void setCleared(boolean isCleared);

    boolean isCleared();

    void setDeleteFlag(boolean flag);

    RectF getDirtyRect();

    Drawable getDrawable();

    long getId();

    int getHeight();

    int getWidth();

    void setImageDrawable(Drawable value);

    boolean isEmpty();

    void draw(Canvas canvas);

    void draw(Canvas canvas, IPen eraser);

    boolean getInsertFlag();

    void setInsertFlag(boolean flag);

    void setUpdateFlag(boolean flag);

    boolean getUpdateFlag();

    void setOnChangeDrawableListener(ChangeDrawableListener listener);

    void setOffsetY(float offsetY);

    float getOffsetY();

    boolean isNew();

    boolean isEdited();

    int getPageNo();

    void setId(long id);

    void setPageNo(int pageNo);

    boolean getDirtyBit();

    void setDirtyBit(boolean value);

    void setFileName(String fileName);

    String getFileName();

    void loadAndDraw(Canvas canvas);

    void load();

    void save();

    void refreshCache();

    void dispose();

    boolean isSaved();

    void setImageLoader(ImageLoader imageLoader);

    boolean getCached();

    void setBaseImage(Bitmap bitmap);

    void setCurrentDrawingsPath(String currentDrawingsPath);
}
