// Stands in for com.lyft.android.scissors2.BitmapLoader of the scissors2 crop library (not served):
// the interface that the bundled Glide and Picasso loaders implement.
package com.lyft.android.scissors2;

import android.widget.ImageView;

public interface BitmapLoader {
    /**
     * Loads the image named by model (Uri, path, File, resource id...) into target.
     */
    void load(Object model, ImageView target);
}
