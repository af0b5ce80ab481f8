/*
 * Implements a floating button that the user can drag sideways. It keeps the button inside a
 * horizontal band of the content view and stores its x position in preferences, separately for
 * each orientation and text direction. Touch handling is a small state machine. ACTION_DOWN resets
 * it to idle, a horizontal drag past the touch slop switches to move mode, and a mostly vertical
 * gesture switches to throw mode, where events are forwarded to mUnderView. On release after a tap
 * or drag, x is clamped, the button bounces back if it went out of range, and the position is
 * stored. onLayout recomputes the band and reapplies the stored position, and isClicked lets a
 * click handler ignore a release that ended a drag.
 */
package com.lge.qmemoplus.ui.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class QFloatingActionButton extends FrameLayout {
    /**
     * Touch states: idle until the gesture is classified, move while this button is being dragged,
     * and throw while the gesture is forwarded to the under view.
     */
    private static final int TOUCHMODE_IDEL = 0;
    private static final int TOUCHMODE_MOVE = 1;
    private static final int TOUCHMODE_THROW = 2;
    /**
     * Saved x positions use four keys, one for each orientation and text direction pair.
     */
    private static final String PREF_FAB_PORT_X = "pref_fab_port_x";
    private static final String PREF_FAB_LAND_X = "pref_fab_land_x";
    private static final String PREF_FAB_PORT_X_RTL = "pref_fab_port_x_rtl";
    private static final String PREF_FAB_LAND_X_RTL = "pref_fab_land_x_rtl";
    private static final int ANIMATION_DURATION = 200;
    private Context mContext;
    private PreferenceManager mPreferenceManager = null;
    private View mContentView;
    private int mTouchMode = TOUCHMODE_IDEL;
    /**
     * Allowed range, in pixels, for the button's x. setMovableArea sets it on each layout.
     */
    private float mLeftMoveAreaLimit;
    private float mRightMoveAreaLimit;
    private int mOrientation;

    /**
     * Slides the button back inside the band. It is cancelled as soon as a new drag moves.
     */
    private ViewPropertyAnimator mBouncingAnimation;
    private View mUnderView;
    /**
     * Offset between the finger's raw x and the button's x at ACTION_DOWN, so rawX - mTouchX keeps
     * the same grab point during a drag.
     */
    private float mTouchX;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mX;
    private float mY;
    private int mContentViewWidth;
    private int mTouchSlop;
    /**
     * Reused on each throw release so no new Rect is created per touch.
     */
    private Rect mHitFrame = new Rect();

    public QFloatingActionButton(Context context) {
        this(context, null, 0);
    }

    public QFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPreferenceManager = new PreferenceManager(mContext);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mOrientation = getResources().getConfiguration().orientation;
        mBouncingAnimation = animate().setInterpolator(
                AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
    }

    /**
     * Works in raw screen coordinates because the view itself moves under the finger. Down, move
     * and up still reach the superclass so pressed state and clicks work, while other actions
     * return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mX = event.getRawX();
        mY = event.getRawY();
        // The x the button would take if it followed the finger. For example, a finger at raw x
        // 500 that grabbed the button 40 px from its left edge gives 460.
        float distanceX = mX - mTouchX;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Click sound is turned off at touch down, and isClicked turns it back on only for a
            // real tap.
            setSoundEffectsEnabled(false);
            mTouchMode = TOUCHMODE_IDEL;
            mTouchStartX = event.getRawX();
            mTouchStartY = event.getRawY();
            mTouchX = mTouchStartX - getX();
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchEventMove(event);
            return super.onTouchEvent(event);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release inside the button during a throw becomes a cancel. Neither the under view
            // nor this button's superclass then treats it as a tap, while a release outside the
            // button is forwarded unchanged.
            if (mTouchMode == TOUCHMODE_THROW) {
                getHitRect(mHitFrame);
                // getX() and getY() are added because the event coordinates are local to this
                // view, while the hit rect is in parent coordinates.
                if (!mHitFrame.contains((int) (event.getX() + getX()), (int) (event.getY() + getY()))) {
                    // Outside this button the event is passed on unchanged
                } else {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                throwTouchToUnderView(event);
            } else {
                // Taps and drags both end here, so even a plain tap rewrites the stored position,
                // after clamping.
                float posX = setXMovableArea(distanceX);
                putFabPosition(posX);
            }
            break;
        default:
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores x under the key for the current orientation and text direction. Any orientation other
     * than portrait or landscape stores nothing.
     */
    private void putFabPosition(float x) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                mPreferenceManager.putData(PREF_FAB_PORT_X_RTL, x);
            } else {
                mPreferenceManager.putData(PREF_FAB_PORT_X, x);
            }
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                mPreferenceManager.putData(PREF_FAB_LAND_X_RTL, x);
            } else {
                mPreferenceManager.putData(PREF_FAB_LAND_X, x);
            }
        }
    }

    /**
     * Throw mode is checked first so a forwarded gesture never moves the button. An ongoing drag
     * skips classification and just follows the finger.
     */
    private void onTouchEventMove(MotionEvent event) {
        float distanceX = mX - mTouchX;
        if (mTouchMode == TOUCHMODE_THROW) {
            throwTouchToUnderView(event);
            return;
        }
        if (mBouncingAnimation != null) {
            mBouncingAnimation.cancel();
        }
        if (mTouchMode == TOUCHMODE_MOVE) {
            setX(distanceX);
            return;
        }

        // The vertical test runs before the horizontal slop test, so a diagonal move with more
        // vertical travel becomes a throw.
        if (isTouchThrow(mX, mY)) {
            mTouchMode = TOUCHMODE_THROW;
            // The under view first gets a synthetic DOWN so it can start its own gesture. This
            // button then gets a CANCEL so it drops its pressed state.
            event.setAction(MotionEvent.ACTION_DOWN);
            throwTouchToUnderView(event);
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(event);
            return;
        }

        // Horizontal travel past the slop starts a drag. Smaller moves stay idle so the touch can
        // still end as a click.
        if (Math.abs(mTouchStartX - mX) > mTouchSlop) {
            setX(distanceX);
            mTouchMode = TOUCHMODE_MOVE;
            return;
        }
    }

    /**
     * Clamps x into the band and animates the button back when it was out of range. With limits 16
     * and 600, a drop at 650 animates to 600 and returns 600.
     */
    private float setXMovableArea(float x) {
        if (x < mLeftMoveAreaLimit) {
            setbouncingAnimation(mLeftMoveAreaLimit);
            x = mLeftMoveAreaLimit;
        }
        if (x > mRightMoveAreaLimit) {
            setbouncingAnimation(mRightMoveAreaLimit);
            x = mRightMoveAreaLimit;
        }
        return x;
    }

    private void setbouncingAnimation(float x) {
        mBouncingAnimation.setDuration(ANIMATION_DURATION).x(x);
    }

    /**
     * Returns false after a drag so the click listener can ignore it, and sets the click sound to
     * match.
     */
    public boolean isClicked() {
        if (mTouchMode == TOUCHMODE_MOVE) {
            setSoundEffectsEnabled(false);
            return false;
        }
        setSoundEffectsEnabled(true);
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the orientation is recorded here. The band and the position are updated on the next
        // layout.
        mOrientation = newConfig.orientation;
    }

    /**
     * The band runs from the side margin to the content width minus the button width minus the
     * margin. On edge-display models it is narrowed on both sides by the extra margin.
     */
    public void setMovableArea() {
        mContentViewWidth = mContentView.getWidth();
        mLeftMoveAreaLimit = mContext.getResources().getDimension(R.dimen.new_memo_fab_left_right_margin);
        mRightMoveAreaLimit = mContentViewWidth - getMeasuredWidth()
                - mContext.getResources().getDimension(R.dimen.new_memo_fab_left_right_margin);
        if (SystemPropertyInfoUtils.isEdgeDisplayModel()) {
            mLeftMoveAreaLimit += mContext.getResources()
                    .getDimension(R.dimen.new_memo_fab_left_right_additional_margin);
            mRightMoveAreaLimit -= mContext.getResources()
                    .getDimension(R.dimen.new_memo_fab_left_right_additional_margin);
        }
        float defaultValue = -1;
        float xPosition = -1;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                xPosition = mPreferenceManager.getData(PREF_FAB_PORT_X_RTL, defaultValue);
            } else {
                xPosition = mPreferenceManager.getData(PREF_FAB_PORT_X, defaultValue);
            }
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                xPosition = mPreferenceManager.getData(PREF_FAB_LAND_X_RTL, defaultValue);
            } else {
                xPosition = mPreferenceManager.getData(PREF_FAB_LAND_X, defaultValue);
            }
        }

        // If nothing is stored (-1), or the stored value is past the right limit, for example
        // after a narrower layout, the button goes to the end edge: the left limit in RTL, the
        // right limit otherwise.
        if (Float.compare(xPosition, defaultValue) == 0 || xPosition > mRightMoveAreaLimit) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                setX(mLeftMoveAreaLimit);
            } else {
                setX(mRightMoveAreaLimit);
            }
        } else {
            setX(xPosition);
        }
    }

    /**
     * True when vertical travel exceeds horizontal travel and the vertical distance is past the
     * touch slop. The second test reads mY, which onTouchEvent has just set to the same y.
     */
    private boolean isTouchThrow(float x, float y) {
        float distanceX = Math.abs(mTouchStartX - x);
        float distanceY = Math.abs(mTouchStartY - y);
        float distanceXY = mTouchStartY - mY;

        if ((distanceY > distanceX) && (Math.abs(distanceXY) > mTouchSlop)) {
            return true;
        }
        return false;
    }

    public void setUnderView(View view) {
        mUnderView = view;
    }

    /**
     * The event is shifted by this button's position into parent coordinates for dispatch. It is
     * then shifted back so later use of the same event, such as the superclass call, sees the
     * original location.
     */
    private void throwTouchToUnderView(MotionEvent event) {
        if (mUnderView != null) {
            event.offsetLocation(getX(), getY());
            mUnderView.dispatchTouchEvent(event);
            event.offsetLocation(-getX(), -getY());
        }
    }

    /**
     * Looks up the content view and recomputes the band on every layout pass, so size or rotation
     * changes reposition the button.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mContentView = getRootView().findViewById(android.R.id.content);
        setMovableArea();
        super.onLayout(changed, left, top, right, bottom);
    }
}
