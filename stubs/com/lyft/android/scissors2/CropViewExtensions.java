// Stands in for com.lyft.android.scissors2.CropViewExtensions of the scissors2 crop library (not
// served): the size rule the bundled loaders use to scale an image to a crop viewport.
package com.lyft.android.scissors2;

import android.graphics.Rect;

class CropViewExtensions {

    /**
     * The size an image of sourceWidth x sourceHeight takes when scaled, keeping its aspect ratio,
     * just enough to cover a viewport of viewportWidth x viewportHeight.
     */
    static Rect computeTargetSize(int sourceWidth, int sourceHeight, int viewportWidth, int viewportHeight) {
        if (sourceWidth <= 0 || sourceHeight <= 0 || viewportWidth <= 0 || viewportHeight <= 0) {
            return new Rect(0, 0, Math.max(sourceWidth, 1), Math.max(sourceHeight, 1));
        }
        float scale = Math.max((float) viewportWidth / sourceWidth, (float) viewportHeight / sourceHeight);
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        return new Rect(0, 0, width, height);
    }
}
