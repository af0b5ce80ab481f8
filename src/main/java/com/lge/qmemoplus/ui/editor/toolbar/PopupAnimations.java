/*
 * Loads the selector popups' in and out animations once at construction and hands them out through
 * getters. The in animation gets an exponential ease-out interpolator, while the out animation
 * keeps whatever its resource defines. Subclasses can override the two init methods to supply
 * other animations, and a getter reloads its animation when the field is null.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.animation.Animation;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.AnimationUtils;

public class PopupAnimations {
    protected Context mContext;
    protected Animation mInAnimation;
    protected Animation mOutAnimation;

    public PopupAnimations(Context context) {
        mContext = context;
        // Both init methods run from the constructor, so an override runs before any subclass
        // field initialisers.
        initInAnimation();
        initOutAnimation();
    }

    protected void initInAnimation() {
        mInAnimation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.selector_in);
        mInAnimation.setInterpolator(new AnimationUtils.Expo.EaseOut());
    }

    protected void initOutAnimation() {
        mOutAnimation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.selector_out);
    }

    public Animation getInAnimation() {
        if (mInAnimation == null) {
            initInAnimation();
        }
        return mInAnimation;
    }

    public Animation getOutAnimation() {
        if (mOutAnimation == null) {
            initOutAnimation();
        }
        return mOutAnimation;
    }
}
