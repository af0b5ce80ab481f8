/*
 * Picasso transformation that rescales a decoded bitmap to a size computed from the source
 * dimensions and a fixed viewport size. The viewport size given at construction also forms the
 * cache key, so different viewports keep separate transformed results.
 */
package com.lyft.android.scissors2;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

class PicassoFillViewportTransformation implements Transformation {

  private final int viewportWidth;
  private final int viewportHeight;

  public PicassoFillViewportTransformation(int viewportWidth, int viewportHeight) {
    this.viewportWidth = viewportWidth;
    this.viewportHeight = viewportHeight;
  }

  @Override public Bitmap transform(Bitmap source) {
    Rect targetRect =
        CropViewExtensions.computeTargetSize(source.getWidth(), source.getHeight(), viewportWidth,
            viewportHeight);
    // Scaling is done with filtering enabled, so the result is smoothed rather than taken from
    // nearest pixels.
    Bitmap result = Bitmap.createScaledBitmap(source, targetRect.width(), targetRect.height(), true);
    // createScaledBitmap can hand back the source itself, and recycling it then would invalidate
    // the returned bitmap.
    if (result != source) {
      source.recycle();
    }
    return result;
  }

  @Override public String key() {
    // For a 1080 by 720 viewport the key is "1080x720", so two transformations with equal
    // viewports share a key.
    return viewportWidth + "x" + viewportHeight;
  }

  public static Transformation createUsing(int viewportWidth, int viewportHeight) {
    return new PicassoFillViewportTransformation(viewportWidth, viewportHeight);
  }
}
