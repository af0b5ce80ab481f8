/*
 * Wraps one ImageView that shows either a screenshot bitmap or a plain paper colour, and shrinks
 * large screenshots to fit the layout. setImageView must be called first, because most methods use
 * the held view without a null check. setImageBitmap stores the bitmap so showScreenshot can bring
 * it back after showPaper. Unless setIsFromGallery was called, it also posts a step that sizes the
 * parent to the bitmap and scales it down to fit between the toolbars. That step reports the new
 * size to the optional ViewSizeChangedListener and passes the scale to a CapturePlusScaleLayout
 * root.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.AdjustableImageView;
import com.lge.qmemoplus.utils.cache.ImageLoader;

public class SimpleImageViewWrapper implements ImageViewWrapper {
    private boolean mIsFromGallery = false;
    private ImageView mImageView;
    private Bitmap mScreenshotBitmap;
    /**
     * Extra shrink subtracted from the fit scale so that a downscaled screenshot leaves some
     * margin.
     */
    private final float SCALE_BUFFER = 0.06f;
    private ViewSizeChangedListener mViewSizeChangedListener;

    public SimpleImageViewWrapper() {
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return mImageView.getLayoutParams();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mImageView.setLayoutParams(params);
    }

    @Override
    public void setImageView(View view) {
        if (!(view instanceof ImageView)) throw new IllegalArgumentException("Not ImageView");
        mImageView = (ImageView) view;
    }

    @Override
    public void setImageBitmap(final Bitmap bgScreenshot) {
        mScreenshotBitmap = bgScreenshot;
        mImageView.setImageBitmap(bgScreenshot);

        if (bgScreenshot == null) {
            return ;
        }

        if (mIsFromGallery) {
            return;
        }
        // Posted so it runs after the current layout pass, when the main layout's measured size is
        // available.
        mImageView.post(new Runnable() {
            @Override
            public void run() {

                View mainLayout = mImageView.getRootView().findViewById(R.id.quickmodeMain);
                View rootLayout = mImageView.getRootView().findViewById(R.id.captureLayoutRoot);
                float toolbarHeight = mImageView.getResources().getDimension(R.dimen.capture_plus_toolbar_height);
                float bottomToolbarHeight = mImageView.getResources().getDimension(R.dimen.capture_plus_toolbar_height);
                float LayoutHeight = mainLayout.getMeasuredHeight();
                float imageHeight = bgScreenshot.getHeight();
                float LayoutWidth = mainLayout.getMeasuredWidth();
                float imageWidth = bgScreenshot.getWidth();
                // The fit scale is the smaller of the width and height ratios, with two toolbar
                // heights taken off the height. Example: a 1080x2000 layout, toolbars of 150 each
                // and a 1440x2560 image give min(0.75, 0.664) = 0.664, then 0.604 after the
                // buffer.
                float min = Math.min(LayoutWidth / imageWidth,
                        (LayoutHeight - toolbarHeight - bottomToolbarHeight) / imageHeight);

                // Screenshots that already fit (scale 1 or more) keep their natural size. Only
                // larger ones get the parent resized to the bitmap size and scaled down.
                if (min < 1) {
                    min = min - SCALE_BUFFER;
                    View parent = (View) mImageView.getParent();
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    params.width = (int) imageWidth;
                    params.height = (int) imageHeight;

                    parent.setLayoutParams(params);
                    if (mViewSizeChangedListener != null) {
                        mViewSizeChangedListener.viewSizeChanged((int)imageWidth,(int)imageHeight);
                    }

                    parent.setScaleX(min);
                    parent.setScaleY(min);

                    // The scale root receives the fitted scale as its minimum zoom.
                    if (rootLayout instanceof CapturePlusScaleLayout) {
                        ((CapturePlusScaleLayout) rootLayout).setMinZoom(min);
                    }
                }

                ((AdjustableImageView) mImageView).setLayout(bgScreenshot.getWidth(),bgScreenshot.getHeight());
            }
        });

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the drawable also drops the stored screenshot, so a later showScreenshot shows
        // nothing.
        if (drawable == null) {
            mScreenshotBitmap = null;
        }

        mImageView.setImageDrawable(drawable);
    }

    @Override
    public int getOriginalImageWidth() {
        // The size is read from the drawable bounds. It returns 0 when there is no view or no
        // drawable.
        if (mImageView != null && mImageView.getDrawable() != null) {
            return mImageView.getDrawable().getBounds().width();
        } else {
            return 0;
        }

    }

    @Override
    public int getOriginalImageHeight() {
        if (mImageView != null && mImageView.getDrawable() != null) {
            return mImageView.getDrawable().getBounds().height();
        } else {
            return 0;
        }
    }

    @Override
    public void showScreenshot() {
        if (mImageView != null) {
            mImageView.setImageBitmap(mScreenshotBitmap);
        }
    }

    @Override
    public void showPaper(int color) {
        if (mImageView != null) {
            // The drawable is cleared but the stored screenshot is kept, so showScreenshot can
            // restore it.
            mImageView.setImageDrawable(null);
            mImageView.setBackgroundColor(color);
        }
    }

    @Override
    public View getImageView() {
        return mImageView;
    }

    @Override
    public void setBitmapCache(ImageLoader imageLoader) {
    }

    public void setViewSizeChangedListener(ViewSizeChangedListener listener) {
        mViewSizeChangedListener = listener;
    }

    @Override
    public void setImageUri(Uri uri) {
    }

    public interface ViewSizeChangedListener {
        public void viewSizeChanged(int width, int height);
    }

    public void setIsFromGallery() {
        mIsFromGallery = true;
    }
}
