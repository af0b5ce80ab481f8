/*
 * Root layout of the floating crop window that turns raw touch events into drag callbacks on
 * mOperation and reports orientation and density changes to it. Both onInterceptTouchEvent and
 * onTouchEvent feed handleTouchEvent, so touches starting on the close button are seen too. A drag
 * begins only once the finger passes half the system touch slop, and the close button then gets a
 * cancel so it does not fire. setCropShotFloatingWindowOperation must run before any touch or
 * configuration change, since mOperation is used without a null check.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.common.base.Preconditions;
import com.lge.qmemoplus.R;

public class CropShotView extends ConstraintLayout {

    private static final String TAG = CropShotView.class.getSimpleName();

    private static final int TOUCHMODE_IDLE         = 0;
    private static final int TOUCHMODE_MOVE         = 1;

    private int mTouchMode = TOUCHMODE_IDLE;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mX;
    private float mY;
    private int mTouchSlop;

    private int mOrientation;
    private int mDensity;

    private ICropShotFloatingWindowOperation mOperation;

    // ui component
    private ImageView mCloseButton;

    public CropShotView(Context context) {
        super(context);
    }

    public CropShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropShotView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setCropShotFloatingWindowOperation(ICropShotFloatingWindowOperation operation) {
        mOperation = Preconditions.checkNotNull(operation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCloseButton = (ImageView)findViewById(R.id.btn_close);
        // Halving the platform slop lets a drag start after less finger movement than a normal
        // scroll needs.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()/2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If orientation and density change together, only orientationChanged is sent. The ratio
        // is new density over the value last saved by refreshDensity, which is not updated here;
        // 420 to 560 gives about 1.333.
        if (mOrientation != newConfig.orientation) {
            mOperation.orientationChanged();
            mOrientation = newConfig.orientation;
        } else if (mDensity != newConfig.densityDpi){
            mOperation.densityChanged(((float) newConfig.densityDpi / (float) mDensity));
        }
    }

    public void refreshOrientation() {
        mOrientation = getResources().getConfiguration().orientation;
    }

    public void refreshDensity() {
        mDensity = getResources().getConfiguration().densityDpi;
    }

    private void handleTouchEvent(MotionEvent event) {
        mX = event.getRawX();
        mY = event.getRawY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts idle, so a tap without movement never calls
                // handleEndMoveEvent.
                mTouchMode = TOUCHMODE_IDLE;

                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();

                mOperation.handleStartMoveEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchEventMove(event);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCHMODE_MOVE) {
                    mOperation.handleEndMoveEvent();
                }
                break;

            default:
                break;
        }
    }

    private void onTouchEventMove(MotionEvent event) {
        if (mTouchMode == TOUCHMODE_MOVE) {
            mOperation.handleMovingEvent(event);
            return;
        }

        float dx = mTouchStartX - mX;
        float dy = mTouchStartY - mY;

        // dx and dy are measured from the press point; either one past the slop starts the drag.
        if ((mTouchMode != TOUCHMODE_MOVE && Math.abs(dx) > mTouchSlop) ||
                (Math.abs(dy) > mTouchSlop)) {
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            mCloseButton.dispatchTouchEvent(cancelEvent);
            // This cancel passes back through handleTouchEvent while the mode is still idle, so it
            // does not call handleEndMoveEvent; the mode switches only afterwards.
            dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
            mTouchMode = TOUCHMODE_MOVE;
        }
    }
}
