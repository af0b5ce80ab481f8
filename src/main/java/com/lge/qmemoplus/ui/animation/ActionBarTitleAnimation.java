/*
 * Animates the action bar between normal mode and selection mode. The two title views slide
 * horizontally past each other while cross-fading, and the select-all checkbox scales and fades in
 * or out. A single static start call runs all three animations with one shared duration and easing
 * curve. End callbacks restore alpha, translation and visibility, so the next call starts from a
 * known state. The withEndAction helper turns a Runnable into an AnimatorListener that runs it
 * only when the animation ends.
 */
package com.lge.qmemoplus.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;

import java.util.ArrayList;

public class ActionBarTitleAnimation {
    private static final int DURATION_CHECKBOX_TRANSLATE_ANIM = 400;

    /**
     * Control points (0.69, 0.01) and (0.37, 0.99) give a slow start, a fast middle and a slow
     * finish.
     */
    private static PathInterpolator mEaseInOutCubicInterpolator = new PathInterpolator(0.69f, 0.01f, 0.37f, 0.99f);

    /**
     * entered true moves into selection mode, false moves back to normal mode. The views must
     * already be laid out, because slideDistance reads the checkbox width. The anonymous Runnables
     * read the parameters directly, which requires them to be effectively final.
     */
    public static void start(View actionBarTitleForNormalMode, View actionBarTitleForSelectMode,
            CheckBox checkboxAll, boolean entered) {

        ArrayList<ViewPropertyAnimator> animationList = new ArrayList<ViewPropertyAnimator>();
        ViewPropertyAnimator normal_mode_animator;
        ViewPropertyAnimator select_mode_animator;
        ViewPropertyAnimator checkbox_animator;
        // The titles travel the width the checkbox occupies; a 48-pixel checkbox with 8 pixels of
        // start padding gives 56.
        float slideDistance = checkboxAll.getWidth() + checkboxAll.getPaddingStart();

        if (entered) {
            actionBarTitleForNormalMode.setAlpha(1f);
            // The normal title slides right by slideDistance while fading to 0. Its end action
            // hides it and resets alpha to 1 and translation to 0, so a later exit can set its own
            // start values.
            normal_mode_animator = actionBarTitleForNormalMode.animate()
                    .translationX(slideDistance).setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).alpha(0f).setStartDelay(1)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            actionBarTitleForNormalMode.setVisibility(View.GONE);
                            actionBarTitleForNormalMode.setAlpha(1f);
                            actionBarTitleForNormalMode.setTranslationX(0f);
                        }
                    }));

            // The select title starts one slideDistance to the left and invisible, so it comes in
            // from the left as the normal title leaves to the right.
            actionBarTitleForSelectMode.setTranslationX(-slideDistance);
            actionBarTitleForSelectMode.setAlpha(0f);
            actionBarTitleForSelectMode.setVisibility(View.VISIBLE);
            select_mode_animator = actionBarTitleForSelectMode.animate().translationX(0).alpha(1f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).setStartDelay(1)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            actionBarTitleForSelectMode.setTranslationX(0);
                        }
                    }));

            // The checkbox grows from 60% to full size while fading in; its end action re-asserts
            // VISIBLE.
            checkboxAll.setVisibility(View.VISIBLE);
            checkboxAll.setScaleX(0.6f);
            checkboxAll.setScaleY(0.6f);
            checkboxAll.setAlpha(0);
            checkbox_animator = checkboxAll.animate().scaleX(1.0f).scaleY(1.0f).alpha(1).setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).setInterpolator(
                        mEaseInOutCubicInterpolator).setStartDelay(1)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                checkboxAll.setVisibility(View.VISIBLE);
                            }
                        });
        } else {
            // Reverse path: the normal title comes back in from the right, starting at
            // slideDistance with alpha 0.
            actionBarTitleForNormalMode.setAlpha(0f);
            actionBarTitleForNormalMode.setVisibility(View.VISIBLE);
            actionBarTitleForNormalMode.setTranslationX(slideDistance);
            normal_mode_animator = actionBarTitleForNormalMode.animate()
                    .translationX(0).alpha(1f).setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).setStartDelay(1).setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            actionBarTitleForNormalMode.setTranslationX(0f);
                            actionBarTitleForNormalMode.setAlpha(1f);
                            actionBarTitleForNormalMode.setVisibility(View.VISIBLE);
                        }
                    }));
            actionBarTitleForSelectMode.setTranslationX(0f);
            actionBarTitleForSelectMode.setAlpha(1f);
            actionBarTitleForSelectMode.setVisibility(View.VISIBLE);
            // The select title slides left by slideDistance and fades out, the mirror image of its
            // entry.
            select_mode_animator = actionBarTitleForSelectMode.animate().translationX(-slideDistance).alpha(0f)
                    .setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM).setStartDelay(1)
                    .setInterpolator(mEaseInOutCubicInterpolator)
                    .setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Translation is left at -slideDistance; entering resets it before it is shown
                            // again.
                            actionBarTitleForSelectMode.setVisibility(View.GONE);
                            // Alpha is put back to 1 while the view is GONE, so it is not left at
                            // 0.
                            actionBarTitleForSelectMode.setAlpha(1f);
                        }
                    }));

            checkboxAll.setVisibility(View.VISIBLE);
            checkboxAll.setScaleX(1.0f);
            checkboxAll.setScaleY(1.0f);
            checkboxAll.setAlpha(1);
            // The checkbox shrinks back to 60% and fades out, then becomes GONE at the end.
            checkbox_animator = checkboxAll.animate().scaleX(0.6f).scaleY(0.6f).alpha(0).setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM)
                    .setInterpolator(mEaseInOutCubicInterpolator).setStartDelay(1)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            checkboxAll.setVisibility(View.GONE);
                        }
                    });
                        }

        // The three ViewPropertyAnimators are already scheduled; each one starts by itself on the
        // next animation frame.
        animationList.add(normal_mode_animator);
        animationList.add(select_mode_animator);
        animationList.add(checkbox_animator);

        final ObjectAnimator animTitle = ObjectAnimator.ofPropertyValuesHolder(animationList);
        animTitle.setDuration(DURATION_CHECKBOX_TRANSLATE_ANIM);
        animTitle.start();
    }

    /**
     * Adapts a Runnable for ViewPropertyAnimator.setListener. It runs the Runnable only in
     * onAnimationEnd, skips a null Runnable, and leaves the start, repeat and cancel callbacks
     * empty. setListener replaces any listener set earlier on the same view's animator.
     */
    private static Animator.AnimatorListener withEndAction(final Runnable afterAnimation) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (afterAnimation != null) {
                    afterAnimation.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
    }
}
