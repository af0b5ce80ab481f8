/*
 * Abstract popup base for toolbar selector popups that animates in and out and positions itself
 * against a toolbar anchor. Subclasses must set mSelectorLayout before init(), because addLayout
 * registers a listener on it and makes it the content view, and init() then wires the in and out
 * animations from mPopupAnimation. show() starts the in-animation, computes a horizontal offset
 * with getPopupOffsetX and a vertical offset from the show type, then opens either as a drop-down
 * or at the bottom of the window. dismiss() only starts the out-animation; the window actually
 * closes in that animation's end callback. The two running flags make show() and dismiss() ignore
 * calls while an animation is in progress.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public abstract class SelectorPopup extends PopupWindow {
    private static final String TAG = SelectorPopup.class.getSimpleName();
    protected Context mContext;
    protected View mAnchor;
    protected View mSelectorLayout;
    protected Animation mInAnimation;
    protected Animation mOutAnimation;
    protected PopupAnimations mPopupAnimation;
    protected boolean mIsInAnimationRunning = false;
    protected boolean mIsOutAnimationRunning = false;
    /**
     * When true, the attach callback in addLayout skips its repositioning, so a popup placed at
     * the bottom by the system capture show type keeps that position.
     */
    protected boolean mIsFromSystemCaptureLayout = false;
    /**
     * Last vertical offset chosen by show(); the attach callback reuses it when it resizes the
     * popup.
     */
    protected int mOffsetY = 0;

    public SelectorPopup(Context context, View anchor) {
        super(context);
        mContext = context;
        setAnchorView(anchor);
        mPopupAnimation = new PopupAnimations(mContext);
    }

    /**
     * Picks the view the popup is placed against: the given anchor, replaced by its grandparent
     * when that grandparent is a RelativeLayout or a Toolbar. A null anchor leaves mAnchor null,
     * and a missing parent or grandparent keeps the anchor as passed.
     */
    private void setAnchorView(View anchor) {
        if (anchor == null) {
            return;
        }

        mAnchor = anchor;

        ViewParent parent = anchor.getParent();

        if (parent == null) {
            return;
        }

        ViewParent parentParent = parent.getParent();

        if (parentParent == null) {
            return;
        }

        if (parentParent instanceof RelativeLayout) {
            mAnchor = (RelativeLayout) parentParent;
        } else if (parentParent instanceof Toolbar) {
            mAnchor = (Toolbar) parentParent;
        }
    }

    protected void init() {
        addLayout();
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setAnimationResources();
    }

    /**
     * The attach callback runs once when the content view first attaches to the popup window. It
     * measures the real content, clamps the width to the screen and moves the window to the final
     * offset. It unregisters itself afterwards, so later attaches are not repositioned.
     */
    protected void addLayout() {
        mSelectorLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (!mIsFromSystemCaptureLayout) {
                    mSelectorLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    int popupWidth = mSelectorLayout.getMeasuredWidth();
                    int popupOffsetX = getPopupOffsetX(popupWidth);
                    // Screen width converted from dp to pixels, e.g. 360 dp at density 3.0 gives
                    // 1080 px.
                    int pixelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getConfiguration().screenWidthDp, mContext.getResources().getDisplayMetrics());

                    // A popup wider than the screen is shrunk to the screen width and pinned to
                    // the left edge, e.g. 1200 px against 1080 px gives width 1080 and offset
                    // (1080 - 1080) / 2 = 0.
                    if (popupWidth > pixelWidth) {
                        popupWidth = (int) ((pixelWidth / (float) popupWidth) * popupWidth);
                        popupOffsetX = (pixelWidth - popupWidth) / 2;
                    }

                    // update(anchor, ...) places the window as a drop-down from mAnchor again,
                    // which is why the system capture case, positioned with showAtLocation, skips
                    // this block.
                    update(mAnchor, popupOffsetX, mOffsetY, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                }

                view.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Do Nothing.
            }
        });

        setContentView(mSelectorLayout);
    }

    public void show(int showType) {
        // A show request made while either animation is running is ignored instead of being
        // queued.
        if (mIsInAnimationRunning || mIsOutAnimationRunning) {
            return;
        }

        mSelectorLayout.startAnimation(mInAnimation);
        mSelectorLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupWidth = mSelectorLayout.getMeasuredWidth();
        int popupOffsetX = getPopupOffsetX(popupWidth);
        View content = mAnchor.getRootView().findViewById(android.R.id.content);
        Rect anchorRect = new Rect();
        mAnchor.getBoundsOnScreen(anchorRect);

        switch (showType) {
            case ToolBarConfig.SHOWING_NORMAL_MODE:
                // showAsDropDown places the popup below the anchor's bottom, so this negative
                // distance lifts it up. For example, content top 0 and anchor bottom 168 give
                // -168.
                mOffsetY = content.getTop() - anchorRect.bottom;

                mSelectorLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // In multi-window mode the popup is aligned to the bottom of the platform action
                // bar container instead. If that view is not found, the offset is 0 and the popup
                // sits directly under the anchor.
                if (DeviceInfoUtils.isMultiWindow(mContext)) {
                    int actionBarContainerId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
                    View actionBarContainer = mAnchor.getRootView().findViewById(actionBarContainerId);
                    if (actionBarContainer != null) {
                        Rect actionBarContainerRect = new Rect();
                        actionBarContainer.getBoundsOnScreen(actionBarContainerRect);
                        mOffsetY = actionBarContainerRect.bottom - anchorRect.bottom;
                    } else {
                        mOffsetY = 0;
                    }
                }
                break;

            case ToolBarConfig.SHOWING_QUICK_MODE:
                mOffsetY = 0;
                break;

            case ToolBarConfig.SHOWING_CONE_MODE:
                // Lifts the popup above the anchor by the anchor's height plus the action bar
                // height, e.g. 150 px and 168 px give -318.
                mOffsetY = -(int) (mAnchor.getMeasuredHeight() + mContext.getResources().getDimension(R.dimen.action_bar_height));
                break;

            case ToolBarConfig.SHOWING_SYSTEM_CAPTURE_MODE:
                // Shown above the bottom edge, centered horizontally
                mOffsetY = anchorRect.height() * 2;
                showAtLocation(mAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mOffsetY);
                return;

            default:
                break;
        }

        // Centers the popup horizontally on the anchor and then shifts it by popupOffsetX, with
        // the vertical offset chosen above.
        showAsDropDown(mAnchor, popupOffsetX, mOffsetY, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Same as show(int), but without type 4, and gravity is passed to the drop-down.
     */
    public void show(int showType, int gravity) {
        if (mIsInAnimationRunning || mIsOutAnimationRunning) {
            return;
        }

        mSelectorLayout.startAnimation(mInAnimation);
        mSelectorLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupWidth = mSelectorLayout.getMeasuredWidth();
        int popupOffsetX = getPopupOffsetX(popupWidth);
        View content = mAnchor.getRootView().findViewById(android.R.id.content);
        Rect anchorRect = new Rect();
        mAnchor.getBoundsOnScreen(anchorRect);

        // The offset rules match the other overload; only the system capture branch is absent, so
        // that type falls to default and keeps the previous mOffsetY.
        switch (showType) {
            case ToolBarConfig.SHOWING_NORMAL_MODE:
                mOffsetY = content.getTop() - anchorRect.bottom;

                mSelectorLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                if (DeviceInfoUtils.isMultiWindow(mContext)) {
                    int actionBarContainerId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
                    View actionBarContainer = mAnchor.getRootView().findViewById(actionBarContainerId);
                    if (actionBarContainer != null) {
                        Rect actionBarContainerRect = new Rect();
                        actionBarContainer.getBoundsOnScreen(actionBarContainerRect);
                        mOffsetY = actionBarContainerRect.bottom - anchorRect.bottom;
                    } else {
                        mOffsetY = 0;
                    }
                }
                break;
            case ToolBarConfig.SHOWING_QUICK_MODE:
                mOffsetY = 0;
                break;
            case ToolBarConfig.SHOWING_CONE_MODE:
                mOffsetY = -(int) (mAnchor.getMeasuredHeight() + mContext.getResources().getDimension(R.dimen.action_bar_height));
                break;
            default:
                break;
        }
        // The caller's gravity replaces CENTER_HORIZONTAL for the horizontal alignment against the
        // anchor.
        showAsDropDown(mAnchor, popupOffsetX, mOffsetY, gravity);
    }

    /**
     * Requires mContext to be an Activity, because of the cast. Returns the visible part of its
     * window, which excludes areas covered by system bars.
     */
    public Rect getBaseRect() {
        Rect rect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * Returns the left offset that centers a popup of the given width in one of three widths. The
     * visible window width is used for tablets without the tablet layout and for popup windows.
     * For single-window landscape it is the long screen side minus the navigation bar, e.g. (2340
     * - 144 - 800) / 2 = 698. Otherwise it is the short side, e.g. (1080 - 800) / 2 = 140. A popup
     * wider than that width gives a negative offset, which the attach callback later clamps.
     */
    public int getPopupOffsetX(int popupWidth) {
        boolean isHorizontalMode = !DeviceInfoUtils.isMultiWindow(mContext)
                && mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        if (DeviceInfoUtils.isMultiWindow(mContext)) {
            int orientation = mContext.getResources().getConfiguration().orientation;
        }

        Log.d(TAG, "mContext : " + mContext.getClass().getSimpleName());
        if ((DeviceInfoUtils.isTablet() && !DeviceInfoUtils.isTabletLayout(mContext))
                || DeviceInfoUtils.isPopupWindows(mContext)) {
            return (getBaseRect().width() - popupWidth) / 2;
        } else if (isHorizontalMode) {
            return (DeviceInfoUtils.getRealDeviceMaxSize(mContext)
                    - DeviceInfoUtils.getNaviBarSize(mContext, DeviceInfoUtils.getSystemBarRegionState(), 0, false)
                    - popupWidth) / 2;
        } else {
            return (DeviceInfoUtils.getRealDeviceMinSize(mContext) - popupWidth) / 2;
        }
    }

    /**
     * Reads both animations from mPopupAnimation, so a subclass that replaces mPopupAnimation
     * before init() changes which animations run. Each listener raises its running flag on start
     * and clears it on end.
     */
    protected void setAnimationResources() {
        mInAnimation = mPopupAnimation.getInAnimation();

        mOutAnimation = mPopupAnimation.getOutAnimation();
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mIsOutAnimationRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do Nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectorLayout.clearAnimation();
                mIsOutAnimationRunning = false;
                // Calls PopupWindow's own dismiss. Calling the overridden dismiss() here would
                // start the out-animation again instead of closing the window.
                SelectorPopup.super.dismiss();
            }
        });

        mInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mIsInAnimationRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do Nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectorLayout.clearAnimation();
                mIsInAnimationRunning = false;
            }
        });
    }

    /**
     * Turns dismissal into an animated close: the window stays open until the out-animation ends.
     * Calls made while that animation is running are ignored, and before setAnimationResources has
     * run, mOutAnimation is null and the call does nothing.
     */
    @Override
    public void dismiss() {
        if (mIsOutAnimationRunning) {
            Log.d(TAG, "mIsOutAnimationRunning: " + mIsOutAnimationRunning);
            return;
        }

        if (mOutAnimation != null) {
            mSelectorLayout.startAnimation(mOutAnimation);
        }
    }

    /**
     * Takes effect only if it is set before the content view first attaches, since the attach
     * callback reads it once.
     */
    protected void setIsFromSystemCaptureLayout(boolean isFromSystemCaptureLayout) {
        mIsFromSystemCaptureLayout = isFromSystemCaptureLayout;
    }
}
