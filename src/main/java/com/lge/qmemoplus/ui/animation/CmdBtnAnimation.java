/*
 * Slides the bottom command layout up from below or down out of place while fading it, using the
 * same easing curve as the title animation. It then runs the caller's Runnable. Showing waits for
 * a pre-draw pass so that the layout's height is known; hiding reads the current height and sets
 * the view to GONE at the end.
 */
package com.lge.qmemoplus.ui.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;

public class CmdBtnAnimation {
    private static PathInterpolator mEaseInOutCubicInterpolator = new PathInterpolator(0.69f, 0.01f, 0.37f, 0.99f);
    private static int DURATION_CMD_BTN_ANIM = 400;

    public static void start(View bottomCmdLayout, boolean isShow, Runnable actionAfterAnim) {
        if (isShow) {
            bottomCmdLayout.setVisibility(View.VISIBLE);

            // A view just switched from GONE to VISIBLE may not be measured yet, so the height is
            // read in the next pre-draw. The listener removes itself so that this runs only once.
            bottomCmdLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bottomCmdLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                    int translationY = bottomCmdLayout.getHeight();
                    bottomCmdLayout.setTranslationY(translationY);
                    bottomCmdLayout.setAlpha(0.0f);
                    // setListener(null) drops the GONE listener left by a previous hide; without
                    // this, that listener would hide the layout when this show ends.
                    bottomCmdLayout.animate().translationY(0).alpha(1).setInterpolator(mEaseInOutCubicInterpolator)
                            .setDuration(DURATION_CMD_BTN_ANIM).setListener(null).withEndAction(actionAfterAnim)
                            .start();

                    // Returning false cancels this frame's draw, so the layout is never drawn at
                    // rest before the offset and zero alpha take effect.
                    return false;
                }
            });
        } else {
            // The layout slides down by its own height, e.g. 120 px for a 120-px-tall layout, so
            // it ends fully below its resting position.
            int translationY = bottomCmdLayout.getHeight();
            bottomCmdLayout.animate().translationY(translationY).alpha(0.0f).setInterpolator(mEaseInOutCubicInterpolator)
                    .setDuration(DURATION_CMD_BTN_ANIM).setListener(withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            bottomCmdLayout.setVisibility(View.GONE);
                        }
                    })).withEndAction(actionAfterAnim).start();
        }
    }

    /**
     * Same adapter as in the title animation: it runs the Runnable only from onAnimationEnd and
     * ignores a null one.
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
