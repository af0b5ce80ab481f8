// Stands in for com.lyft.android.scissors2.GlideFillViewportTransformation of the scissors2 crop
// library (not served): a Glide transformation that scales an image to cover the crop viewport.
package com.lyft.android.scissors2;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class GlideFillViewportTransformation extends BitmapTransformation {

    private final int viewportWidth;
    private final int viewportHeight;

    GlideFillViewportTransformation(int viewportWidth, int viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        Rect target = CropViewExtensions.computeTargetSize(source.getWidth(), source.getHeight(),
                viewportWidth, viewportHeight);
        return Bitmap.createScaledBitmap(source, target.width(), target.height(), true);
    }

    private String id() {
        return "GlideFillViewportTransformation" + viewportWidth + "x" + viewportHeight;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(id().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideFillViewportTransformation
                && ((GlideFillViewportTransformation) o).viewportWidth == viewportWidth
                && ((GlideFillViewportTransformation) o).viewportHeight == viewportHeight;
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }

    static BitmapTransformation createUsing(int viewportWidth, int viewportHeight) {
        return new GlideFillViewportTransformation(viewportWidth, viewportHeight);
    }
}
