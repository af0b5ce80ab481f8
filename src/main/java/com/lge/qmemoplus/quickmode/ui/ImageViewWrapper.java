/*
 * Declares a common facade over an image-showing View: attach the view, set its content from a
 * bitmap, drawable or URI, read the source image's pixel size, and switch between showing the
 * image and a plain paper colour.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.utils.cache.ImageLoader;

public interface ImageViewWrapper {
    void setImageView(View imageView);
    View getImageView();
    ViewGroup.LayoutParams getLayoutParams();
    void setLayoutParams(ViewGroup.LayoutParams params);
    void setImageBitmap(Bitmap bitmap);
    void setImageDrawable(Drawable drawable);
    void setImageUri(Uri uri);
    int getOriginalImageWidth();
    int getOriginalImageHeight();
    void setBitmapCache(ImageLoader cache);
    void showScreenshot();
    void showPaper(int paperColor);
}
