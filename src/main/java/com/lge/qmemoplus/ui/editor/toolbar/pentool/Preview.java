/*
 * Shows a tinted sample stroke for the current pen and keeps it in step with the PenManager passed
 * to setPenManager; updatePreview does nothing until that call. updatePreview reads the pen
 * setting, fades in a backing image when the colour is white, and picks the stroke image. It then
 * tints the image through updateColor, either at once or by cross-fading two stacked ImageViews,
 * and applies the pen's alpha to both. mPreviousColor and mPreviewResource hold what was last
 * applied, so repeated calls with an unchanged setting skip redundant work.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.Logd;

public class Preview extends FrameLayout {
    private static final String TAG = "[Preview] ";

    /**
     * Front image. The behind image holds the new tint during a cross-fade and is hidden at all
     * other times.
     */
    private ImageView mImgView;
    private ImageView mImgViewBehind;
    private PenManager mPenManager;
    private ValueAnimator mAnimator;
    private ValueAnimator mBGAnimator;

    /**
     * Last colour applied, with 0 meaning none. It is reset to 0 whenever the image changes so
     * that the next animated updateColor is not skipped.
     */
    private int mPreviousColor = 0;
    /**
     * Resource id of the loaded stroke image, with -1 meaning no image is loaded.
     */
    private int mPreviewResource = -1;

    public Preview(Context context) {
        super(context);
        inflate(context, R.layout.layout_pen_preview, this);
        init();
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_pen_preview, this);
        init();
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_pen_preview, this);
        init();
    }

    private void init() {
        mImgView =findViewById(R.id.preview);
        mImgViewBehind = findViewById(R.id.preview_behind);
        mImgViewBehind.setVisibility(GONE);
    }

    public void setPenManager(PenManager pm) {
        mPenManager = pm;
    }

    /**
     * Fades both views in from 0.2 to full opacity with a decelerating curve. This changes the
     * views' own alpha, which is separate from the drawable alpha that setAlpha(Drawable) sets.
     */
    public void startDrawLineAnimation(int duration) {
        if(mImgView != null) {
            mImgView.setAlpha(0.2f);
            mImgView.animate()
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .start();
        }
        if(mImgViewBehind != null) {
            mImgViewBehind.setAlpha(0.2f);
            mImgViewBehind.animate()
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(duration)
                .start();
        }
    }
    public void startDrawLineAnimation() {
        startDrawLineAnimation(300);
    }

    private void updateColor(final int color, boolean withAnim) {
        Logd.d(TAG + "[updateColor] : " + color + ", withAnim : " + withAnim);
        if (withAnim) {
            // Only the animated path skips a repeated colour, so the non-animated path always
            // re-applies the tint.
            if(mPreviousColor == color) {
                return;
            }
            mPreviousColor = color;

            // Cancelling fires the old animator's cancel and end callbacks, which tint the front
            // with the previous target colour and hide the behind view. That is why the behind
            // view is made visible only after this step.
            if(mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            }

            mImgViewBehind.setVisibility(VISIBLE);
            mImgViewBehind.getDrawable().mutate().setTint(color);

            // Cross-fade from the old tint (front) to the new tint (behind)
            final Drawable frontDrawable = mImgView.getDrawable();
            final Drawable behindDrawable = mImgViewBehind.getDrawable();
            final int startAlpha = frontDrawable.getAlpha();
            // The front alpha runs from startAlpha down to 0 while the behind alpha rises by the
            // same amount. For startAlpha 255 at the halfway point, value 127.5 gives front 127
            // and behind 128.
            mAnimator = ValueAnimator.ofFloat(startAlpha, 0).setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    frontDrawable.setAlpha((int) value);
                    behindDrawable.setAlpha(startAlpha - (int) value);
                }
            });
            mAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The front view takes over the new colour and the pen alpha, so the behind
                    // view can be hidden without any visible change.
                    mImgView.getDrawable().mutate().setTint(color);
                    setAlpha(mImgView.getDrawable());
                    mImgViewBehind.setVisibility(GONE);
                    Logd.d(TAG + "[onAnimationEnd]");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mImgView.getDrawable().mutate().setTint(color);
                    setAlpha(mImgView.getDrawable());
                    mImgViewBehind.setVisibility(GONE);
                    Logd.d(TAG + "[onAnimationCancel]");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.start();
        } else {
            // Cancel comes before the tinting below because the cancel callbacks would otherwise
            // overwrite the new colour with the old animation's target.
            if(mAnimator != null) {
                mAnimator.cancel();
            }
            mPreviousColor = color;
            mImgView.getDrawable().mutate().setTint(color);
            mImgViewBehind.getDrawable().mutate().setTint(color);
        }
    }

    public void updatePreview() {
        updatePreview(false);
    }

    /**
     * A white stroke gets a backing drawable that fades in so it stays visible; any other colour
     * removes that drawable at once.
     */
    private void updateBackground(final int color) {
        boolean isWhite = color == Color.WHITE;
        if (isWhite) {
            // A backing drawable that is already present means the white case is already shown, so
            // the fade is not restarted.
            if (getBackground() != null) return;

            setBackground(getResources().getDrawable(R.drawable.qmemo_stork_bg));
            final Drawable finalBg = getBackground();

            if(mBGAnimator != null && mBGAnimator.isRunning()) {
                mBGAnimator.cancel();
            }

            // Fades the new background from alpha 0 to 255 over 200 ms. Both the end and cancel
            // callbacks pin the alpha at 255, so an interrupted fade never leaves it
            // part-transparent.
            mBGAnimator = ValueAnimator.ofFloat(0, 255).setDuration(200);
            mBGAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    finalBg.setAlpha((int) value);
                }
            });
            mBGAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finalBg.setAlpha(255);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finalBg.setAlpha(255);
                }
            });
            mBGAnimator.start();

        } else {
            if(mBGAnimator != null) {
                mBGAnimator.cancel();
            }
            setBackground(null);
        }
    }


    /**
     * Order of steps: background from colour, then lasso or image choice, then tint, then pen
     * alpha.
     */
    public void updatePreview(boolean withAnim) {
        if(mPenManager == null) {
            return;
        }
        updateBackground(mPenManager.getPenSetting().getColor());

        // Lasso uses a fixed image and returns before any tint or alpha is applied. It also
        // cancels a running cross-fade so that its callbacks act on the new drawables at once.
        if(mPenManager.getType() == IPenSetting.PenType.LASSO) {
            if(mAnimator != null) {
                mAnimator.cancel();
            }
            mPreviousColor = 0;
            mImgView.setImageResource(R.drawable.qmemo_stork_preview_06);
            mImgViewBehind.setImageResource(R.drawable.qmemo_stork_preview_06);

            mPreviewResource = R.drawable.qmemo_stork_preview_06;
            return;
        }
        Logd.d(TAG + "[updatePreview] withAnim : " + withAnim);
        int previewResource = mPenManager.getPenSetting().getPreviewResource();

        if(mPreviewResource != previewResource) {
            mPreviousColor = 0;
            Logd.d(TAG + "[updatePreview] previewResource : " + previewResource);

            // A preview resource of 0 clears both images and returns before updateColor, which
            // would otherwise call methods on a null drawable.
            if(previewResource == 0) {
                if(mAnimator != null) {
                    mAnimator.cancel();
                }
                mImgView.setImageDrawable(null);
                mImgViewBehind.setImageDrawable(null);
                mPreviewResource = -1;
                return;
            }

            // Each view loads its own drawable so that the two can be tinted and faded separately.
            mImgView.setImageDrawable(getResources().getDrawable(previewResource));
            mImgViewBehind.setImageDrawable(getResources().getDrawable(previewResource));
            mPreviewResource = previewResource;
        }

        updateColor(mPenManager.getPenSetting().getColor(), withAnim);

        setAlpha(mImgView.getDrawable());
        setAlpha(mImgViewBehind.getDrawable());
    }

    /**
     * Writes the pen setting's alpha, in Drawable's 0–255 range, into the given drawable and
     * returns the same drawable. It needs both a PenManager and a non-null drawable.
     */
    private Drawable setAlpha(Drawable d) {
        d.setAlpha(mPenManager.getPenSetting().getAlpha());
        return d;
    }
}
