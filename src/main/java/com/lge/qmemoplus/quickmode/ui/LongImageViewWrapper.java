/*
 * Adapts a LongImageView to ImageViewWrapper. Content is loaded only through setImageUri, which
 * reads the image's pixel size, lays the view out at the device's smaller screen dimension with
 * the image's aspect ratio, and then loads the URI. Null bitmaps or drawables dispose of the
 * image. showScreenshot and showPaper toggle between the reloaded image and a solid background
 * colour. setImageView must be called before the other methods, which use the stored view.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.common.view.LongImageView;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;

public class LongImageViewWrapper implements ImageViewWrapper {

    private LongImageView mImageView;
    private int mOriginalImageWidth;
    private int mOriginalImageHeight;

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return mImageView.getLayoutParams();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mImageView.setLayoutParams(params);
    }

    @Override
    public void setImageView(View imageView) {
        // Any other view type is rejected at once, so a wrong view cannot reach the casts in later
        // calls.
        if (imageView instanceof LongImageView) {
            mImageView = (LongImageView) imageView;
        } else {
            throw new IllegalArgumentException("Not SubsamplingScaleImageView");
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Only a null bitmap has an effect, clearing the view; a non-null bitmap is ignored
        // because content arrives through setImageUri.
        if (null == bitmap) {
            mImageView.dispose();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (null == drawable) {
            mImageView.dispose();
        }
    }

    @Override
    public void setImageUri(Uri uri) {
        Context context = mImageView.getContext();
        // Grants this app's own package read access to the URI before its size is read and the
        // image is loaded from it.
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int[] size = BitmapUtils.retrieveImageSize(context, uri);
        mOriginalImageWidth = size[0];
        mOriginalImageHeight = size[1];
        int windowWidth = DeviceInfoUtils.getRealDeviceMinSize(context);
        // Height keeps the image's aspect ratio at the chosen width; e.g. width 1080 for a 2000 by
        // 6000 image gives 1080 times 3.0, which is 3240.
        int windowHeight = (int)(windowWidth * ((float)mOriginalImageHeight / (float)mOriginalImageWidth));
        mImageView.setLayout(windowWidth, windowHeight);
        mImageView.loadImage(uri);
    }

    @Override
    public int getOriginalImageWidth() {
        return mOriginalImageWidth;
    }

    @Override
    public int getOriginalImageHeight() {
        return mOriginalImageHeight;
    }

    @Override
    public void setBitmapCache(ImageLoader cache) {
        mImageView.setBitmapCache(cache);
    }

    @Override
    public void showScreenshot() {
        if (mImageView != null) {
            mImageView.reloadImage();
        }
    }

    @Override
    public void showPaper(int paperColor) {
        if (mImageView != null) {
            // The image is unloaded before the paper colour is set, so only the plain colour
            // remains visible.
            mImageView.unloadImage();
            mImageView.setBackgroundColor(paperColor);
        }
    }

    @Override
    public View getImageView() {
        return mImageView;
    }
}
