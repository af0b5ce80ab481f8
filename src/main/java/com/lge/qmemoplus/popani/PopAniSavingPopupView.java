/*
 * A LinearLayout for the saving popup that records in `mIsAttached` whether it is currently
 * attached to a window, setting the flag before the superclass attach or detach runs.
 * `changeVisibility` forwards straight to `setVisibility`.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PopAniSavingPopupView extends LinearLayout {

    protected boolean mIsAttached = false;

    public PopAniSavingPopupView(Context context) {
        this(context, null);
    }

    public PopAniSavingPopupView(Context context, AttributeSet attrs) {
        // Only this two-argument path applies `Theme_Holo_Dialog` as defStyleRes; the
        // three-argument constructor passes 0.
        this(context, attrs, 0, android.R.style.Theme_Holo_Dialog);
    }

    public PopAniSavingPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PopAniSavingPopupView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void changeVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        mIsAttached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        super.onDetachedFromWindow();
    }
}
