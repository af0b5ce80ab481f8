/*
 * Defines the shared contract for the editor's inner image views, so a container can attach, size,
 * position, load, select and dispose an image the same way whatever its kind. Each implementation
 * reports its kind through getType as one of the IMAGE_TYPE constants.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.utils.cache.ImageLoader;

interface QInnerImageView  {
    int IMAGE_TYPE_SIMPLE = 0;
    int IMAGE_TYPE_LONG = 1;
    int IMAGE_TYPE_GIF = 2;
    int IMAGE_TYPE_LONG_WIDGET = 3;

    int TRANSITION_TIME = 300;
    /**
     * As an interface field this is a single static drawable shared by every implementation.
     */
    ColorDrawable DEFAULT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    void addViewOn(ViewGroup view);
    void removeOn(ViewGroup view);
    void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener);
    void setOnClickListener(boolean enable,
                            TemporaryUnlockTask.OnUnlockTaskListener onUnlockTaskListener,
                            String orgImagePath, String lockImagePath);
    /**
     * Implementations receive both a path and a Uri and may use either. Scale and the requested
     * size are hints that some implementations ignore.
     */
    void load(String path, Uri uri, float scale, int reqWidth, int reqHeight);
    void unload();
    void setOnLongClickListener(View.OnLongClickListener onLongClickListener);
    RectF getSelectableRectF();
    void setRotation(float rotation);
    float getRotation();
    void setLayout(int width, int height);
    int getWidth();
    int getHeight();
    void setGravity(int gravity);
    int getGravity();
    RectF getBoundRectF();
    void calculateMargin(float parentsWidth);
    boolean isFocused();
    boolean isPreloadDrawable();
    void setBitmapCache(ImageLoader bitmapCache);
    void setMemoId(long memoId);
    void setImageDrawable(Drawable drawable);
    int getType();
    void dispose();
    void setOnImageLoadedCallback(QSimpleImageView.ImageLoadedCallback callback);
    int getSelectableMenu();
    int getSelectableType();
}
