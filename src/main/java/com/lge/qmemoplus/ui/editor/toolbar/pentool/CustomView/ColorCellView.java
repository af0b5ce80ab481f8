/*
 * A color swatch cell made of a background image that holds the swatch drawable, with a centered
 * check-mark image drawn over it. useSmallSize picks the small or large check mark and resizes the
 * swatch to the matching dimension. setSelected shows or hides the check mark, optionally scaling
 * it in after a delay.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qmemoplus.R;

public class ColorCellView extends FrameLayout {

    ImageView mForeground;
    ImageView mBackground;

    public ColorCellView(Context context) {
        super(context);
        init();
    }

    public ColorCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Until this is called, the swatch keeps WRAP_CONTENT from init and the check mark is the
     * small one.
     */
    public void useSmallSize(boolean useSmallSize) {
        if (useSmallSize) {
            mForeground.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.qmemo_panels_check_small));
            setColorCellSize(R.dimen.color_btn_small_size);
        } else {
            mForeground.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.qmemo_panels_check_large));
            setColorCellSize(R.dimen.color_btn_large_size);
        }
    }

    /**
     * Takes a dimension resource id, not a pixel value. The pixel size is truncated to int, and
     * only the swatch is resized while the check mark stays WRAP_CONTENT.
     */
    private void setColorCellSize(int sizeDimen) {
        int size = (int) (getContext().getResources().getDimension(sizeDimen));
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        mBackground.setLayoutParams(params);
    }

    private void init() {
        mForeground = new ImageView(getContext());
        mForeground.setScaleType(ImageView.ScaleType.CENTER);
        mForeground.setImageDrawable(getContext().getResources()
                .getDrawable(R.drawable.qmemo_panels_check_small));
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        mForeground.setLayoutParams(params1);

        mBackground = new ImageView(getContext());
        mBackground.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mBackground.setLayoutParams(params);
        // Adding the swatch first keeps the check mark drawn on top.
        addView(mBackground);
        addView(mForeground);
    }

    /**
     * Sets the swatch drawable in the background image and leaves the check mark unchanged.
     */
    public void setImageDrawable(Drawable bg) {
        mBackground.setImageDrawable(bg);
    }

    public void setSelected(boolean selected, boolean anim, int delay) {
        if (selected) {
            mForeground.setVisibility(View.VISIBLE);
            if (anim) {
                // Scale starts at zero, so the animation grows the check mark from nothing to full
                // size over 400 ms, beginning after delay milliseconds.
                mForeground.setScaleX(0.0f);
                mForeground.setScaleY(0.0f);
                mForeground.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(delay).setDuration(400)
                        .setInterpolator(
                                AnimationUtils.loadInterpolator(getContext(),
                                        R.anim.interpolator_scale_in_small)
                        ).start();
            }
        } else {
            // INVISIBLE hides the check mark at once, with no animation, while keeping its layout
            // space.
            mForeground.setVisibility(View.INVISIBLE);
        }
    }
}
