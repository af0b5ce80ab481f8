/*
 * Supplies the quick-mode popup's in and out animations, loaded from the selector_up and
 * selector_down resources with the app's Expo.EaseOut interpolator.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lge.qmemoplus.R;

public class QuickModePopupAnimations extends PopupAnimations {

    public QuickModePopupAnimations(Context context) {
        super(context);
        // mContext is assigned before the two init calls because both read it to load their
        // animations. Both animations are therefore built in the constructor.
        mContext = context;
        initInAnimation();
        initOutAnimation();
    }

    @Override
    protected void initInAnimation() {
        mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.selector_up);
        mInAnimation.setInterpolator(new com.lge.qmemoplus.utils.AnimationUtils.Expo.EaseOut());
    }

    @Override
    protected void initOutAnimation() {
        mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.selector_down);
        mOutAnimation.setInterpolator(new com.lge.qmemoplus.utils.AnimationUtils.Expo.EaseOut());
    }

    @Override
    public Animation getInAnimation() {
        // A null field is reloaded on demand instead of being returned as null.
        if (mInAnimation == null) {
            initInAnimation();
        }
        return mInAnimation;
    }

    @Override
    public Animation getOutAnimation() {
        if (mOutAnimation == null) {
            initOutAnimation();
        }
        return mOutAnimation;
    }
}
