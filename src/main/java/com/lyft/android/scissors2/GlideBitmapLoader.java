/*
 * Loads an image into an ImageView through Glide as a bitmap, scaled by a transformation built
 * from a crop view's viewport size. The factory methods read the viewport width and height once,
 * wrap them in a transformation and pair it with a request manager. Each call to load then applies
 * that transformation with the memory cache bypassed.
 */
package com.lyft.android.scissors2;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

public class GlideBitmapLoader implements BitmapLoader {

  private final RequestManager requestManager;
  private final BitmapTransformation transformation;

  public GlideBitmapLoader(RequestManager glide, BitmapTransformation transformation) {
    this.requestManager = glide;
    this.transformation = transformation;
  }

  @Override public void load(Object model, ImageView target) {
      RequestOptions requestOptions = new RequestOptions();
      // Skipping the memory cache makes every load decode again, and the DATA disk strategy stores
      // only the source data, so the transformation is redone each time.
      requestOptions.skipMemoryCache(true)
          .diskCacheStrategy(DiskCacheStrategy.DATA)
          .transform(transformation);
      requestManager
          .asBitmap()
          .load(model)
          .apply(requestOptions)
          .into(target);

  }

  public static BitmapLoader createUsing(CropView cropView) {
    return createUsing(cropView, Glide.with(cropView.getContext()));
  }

  /**
   * The viewport size is captured here, so if the crop view's viewport later changes, this loader
   * keeps scaling to the old size.
   */
  public static BitmapLoader createUsing(CropView cropView, RequestManager glide) {
    BitmapTransformation transformation = GlideFillViewportTransformation.createUsing(
        cropView.getViewportWidth(),
        cropView.getViewportHeight()
    );
    return new GlideBitmapLoader(glide, transformation);
  }
}
