/*
 * Loads an image into an ImageView through Picasso, scaled by a transformation built from a crop
 * view's viewport size. load picks the Picasso load overload that matches the model's runtime
 * type, then applies the transformation and bypasses the memory cache. The factory methods read
 * the viewport dimensions once and pair the transformation with a Picasso instance.
 */
package com.lyft.android.scissors2;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

public class PicassoBitmapLoader implements BitmapLoader {

  private final Picasso picasso;
  private final Transformation transformation;

  public PicassoBitmapLoader(Picasso picasso, Transformation transformation) {
    this.picasso = picasso;
    this.transformation = transformation;
  }

  @Override public void load(Object model, ImageView target) {
    RequestCreator requestCreator;
    // A null model takes the Uri branch because the cast of null succeeds, so null is passed on to
    // Picasso rather than rejected here.
    if (model instanceof Uri || model == null) {
      requestCreator = picasso.load((Uri) model);
    } else if (model instanceof String) {
      requestCreator = picasso.load((String) model);
    } else if (model instanceof File) {
      requestCreator = picasso.load((File) model);
    } else if (model instanceof Integer) {
      requestCreator = picasso.load((Integer) model);
    } else {
      throw new IllegalArgumentException("Unsupported model " + model);
    }
    // Skipping the memory cache means each load decodes and transforms the image again instead of
    // reusing a cached bitmap.
    requestCreator
        .skipMemoryCache()
        .transform(transformation)
        .into(target);
  }

  public static BitmapLoader createUsing(CropView cropView) {
    return createUsing(cropView, Picasso.with(cropView.getContext()));
  }

  public static BitmapLoader createUsing(CropView cropView, Picasso picasso) {
    Transformation transformation = PicassoFillViewportTransformation.createUsing(
        cropView.getViewportWidth(),
        cropView.getViewportHeight()
    );
    return new PicassoBitmapLoader(picasso, transformation);
  }
}
