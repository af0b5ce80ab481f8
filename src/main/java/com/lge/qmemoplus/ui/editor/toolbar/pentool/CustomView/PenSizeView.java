/*
 * A pen-size button made of a centered stroke image on top of a larger selection background.
 * setImageDrawable sets the stroke. setSelected shows or hides the background, either at once or
 * by scaling it up from zero over 400 ms or down to zero over 300 ms, each after an optional
 * delay.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qmemoplus.R;

public class PenSizeView extends FrameLayout {
    ImageView mForeground;
    ImageView mBackground;

    public PenSizeView(Context context) {
        super(context);
        init();
    }

    public PenSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PenSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The stroke image uses the button size and the background uses its own size, both
        // truncated to whole pixels.
        int size = (int) (getContext().getResources().getDimension(R.dimen.pensize_btn_size));
        int size1 = (int) (getContext().getResources().getDimension(R.dimen.pensize_btn_bg_size));
        mForeground = new ImageView(getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        mForeground.setLayoutParams(params);
        mForeground.setScaleType(ImageView.ScaleType.CENTER);
        mBackground = new ImageView(getContext());
        LayoutParams params1 = new LayoutParams(size1, size1);
        params1.gravity = Gravity.CENTER;
        mBackground.setLayoutParams(params1);
        mBackground.setScaleType(ImageView.ScaleType.CENTER);
        mBackground.setImageDrawable(getContext().getResources()
                .getDrawable(R.drawable.qmemo_pen_stork_bg));
        addView(mBackground);
        addView(mForeground);
    }

    /**
     * Sets the stroke image; the background drawable is fixed in init.
     */
    public void setImageDrawable(Drawable imageDrawable) {
        mForeground.setImageDrawable(imageDrawable);
    }

    public void setSelected(boolean selected, boolean anim, int delay) {
        if (selected) {
            mBackground.setVisibility(View.VISIBLE);
            if (anim) {
                mBackground.setScaleX(0.0f);
                mBackground.setScaleY(0.0f);
                mBackground.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(delay)
                        .setDuration(400)
                        .setInterpolator(
                                AnimationUtils.loadInterpolator(getContext(),
                                        R.anim.interpolator_scale_in_small)
                        ).start();
            } else {
                // Cancelling stops a running shrink, whose end action would otherwise hide the
                // background after this call made it visible.
                mBackground.animate().cancel();
                mBackground.setScaleX(1.0f);
                mBackground.setScaleY(1.0f);
            }

        } else {
            if (anim) {
                // The shrink always starts from full size, even if the background was partway
                // through growing.
                mBackground.setScaleX(1.0f);
                mBackground.setScaleY(1.0f);
                mBackground.animate().scaleX(0.0f).scaleY(0.0f).setStartDelay(delay).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mBackground.setVisibility(View.INVISIBLE);
                            }
                        })
                        .start();
            } else {
                // Without animation the background is hidden at once, and its scale is left as it
                // was.
                mBackground.setVisibility(View.INVISIBLE);
            }
        }
    }
}
