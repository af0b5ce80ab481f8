/*
 * Image object that plays an animated GIF through the superclass's mImageView. unload stops the
 * animation, and after a transition runAfterTransitionEnd sets the drawable's bitmap, if it has
 * one, and starts the animation in every case.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class QGifImageView extends QSimpleImageView {

    QGifImageView(Context context) {
        super(context);
    }

    @Override
    public void unload() {
        super.unload();
        mImageView.stop();
    }

    @Override
    protected void runAfterTransitionEnd(Drawable drawable) {
        // Only a BitmapDrawable with a non-null bitmap replaces the image; start() runs either
        // way.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
        mImageView.start();
    }

    public void setGifPath(String gifPath) {
        mImageView.setGifPath(gifPath);
    }

    public void setIsLocalVisible(boolean isLocalVisible) {
        mImageView.setIsLocalVisible(isLocalVisible);
    }

    @Override
    public int getType() {
        return IMAGE_TYPE_GIF;
    }
}
