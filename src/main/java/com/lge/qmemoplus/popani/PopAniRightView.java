/*
 * Drives the resize handle on the right edge of a frame: it tints and places a handle image,
 * widens its touch area, draws a dash line under it and turns horizontal drags into changes of
 * `mHandlerArea.right`. On ACTION_DOWN a hit on the handle scales the frame and calls
 * `mOperation.updateView`. Each ACTION_MOVE shifts the right edge by the raw-x change since the
 * last event, clamped by `mLimitX` and `mLimitMinWidth`, and reports it with `updateResizeView`.
 * ACTION_UP or ACTION_CANCEL scales back and calls `removeResizeView`. `init` uses
 * `mHandlerImageView`, so `onFinishInflate` must have set it first, and `mScale` comes from
 * `onLayoutChanged`.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class PopAniRightView extends PopAniFrameView implements View.OnTouchListener {
    /**
     * The only handler id this view can select; any other touch maps to `UNMATCHED_HANDLER`.
     */
    static final int CENTER_RIGHT = 3;

    private int mSelectedHandler = PopAniConstant.UNMATCHED_HANDLER;
    /**
     * Screen-relative x, so the drag delta stays consistent whether the handle image or this frame
     * delivered the event.
     */
    private float mLastTouchRawX;

    /**
     * Handle hit rect enlarged by `scaleRect`; it stays empty until `onLayoutChanged` fills it.
     */
    private Rect mHandlerRect;

    private ImageView mHandlerImageView;

    /**
     * Half the handle image's height, set in `onLayoutChanged`; used as the handle's x offset, the
     * dash line shift and the touch margin.
     */
    private float mScale;
    private int mViewId;
    /**
     * Furthest x the right edge may reach for the current orientation; refreshed in
     * `onConfigurationChanged`.
     */
    private int mLimitX;

    private boolean mIsDisabled = false;

    public PopAniRightView(Context context) {
        this(context, null);
    }

    public PopAniRightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PopAniRightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void init() {
        super.init();

        mHandlerRect = new Rect();
        mHandlerImageView.setOnTouchListener(this);

        // Listening on the frame too lets touches just outside the handle be matched against
        // `mHandlerRect`.
        setOnTouchListener(this);
        getWindowInfo(mContext.getResources().getConfiguration().orientation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawDashLine(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        mHandlerImageView = (ImageView) findViewById(R.id.right_handler);
        mHandlerImageView.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(this.getContext(), android.R.attr.colorAccent),
                PorterDuff.Mode.MULTIPLY));

        super.onFinishInflate();
    }

    private void onDrawDashLine(Canvas canvas) {
        // Integer division happens before widening to float, so a 25 px handle gives a padding of
        // 12.
        float padding = mHandlerImageView.getWidth() / 2;

        canvas.save();

        // Shifts by the same `mScale` used as the handle's x, so the line runs through the
        // handle's horizontal centre.
        canvas.translate(mScale, 0f);
        drawLine(canvas, padding, 0, padding, mHandlerArea.bottom);

        canvas.restore();
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Once disabled, every touch is consumed with no effect; nothing in this class clears the
        // flag.
        if (mIsDisabled) {
            return true;
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Recorded so `selectTouchIcon` can tell a touch on the handle image from one on the
        // frame.
        mViewId = view.getId();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mSelectedHandler = selectTouchIcon(x, y);

                // The frame is scaled and the view updated only when the down touch actually hit
                // the handle.
                if (mSelectedHandler != PopAniConstant.UNMATCHED_HANDLER) {
                    frameViewRectScaleDown(mScale);
                    mOperation.updateView(mHandlerArea, getClass().hashCode());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                actionTouchMove(event.getRawX());
                // MOVE returns early and skips the shared update below, so the baseline for the
                // next delta is stored here.
                mLastTouchRawX = event.getRawX();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSelectedHandler != PopAniConstant.UNMATCHED_HANDLER) {
                    frameViewRectScaleUp(mScale);
                    mOperation.removeResizeView(mHandlerArea, getClass().hashCode());
                }
                mSelectedHandler = PopAniConstant.UNMATCHED_HANDLER;
                break;
            default:
                break;
        }

        // For ACTION_DOWN this sets the baseline the first MOVE subtracts from.
        mLastTouchRawX = event.getRawX();

        return true;
    }

    private int selectTouchIcon(float x, float y) {
        // Touches on the handle image always select it, while touches on the frame must fall
        // inside the enlarged `mHandlerRect`.
        if (mViewId == R.id.right_handler) {
            return CENTER_RIGHT;
        } else {
            return getTouchViewId(x, y);
        }
    }

    private void actionTouchMove(float eventX) {
        if (mSelectedHandler == CENTER_RIGHT) {
            float offsetX = eventX - mLastTouchRawX;

            // Reaching the limit snaps the edge to `mLimitX` plus the handle width: with limit
            // 1000, right 990, an offset of 20 and a 40 px handle, right becomes 1040.
            if (mHandlerArea.right + offsetX >= mLimitX) {
                mHandlerArea.right = mLimitX + mHandlerImageView.getWidth();
            } else {
                // Growing is always allowed; shrinking only while the new width stays above the
                // minimum. With width 200, minimum 150 and an offset of -60, the result 140 is
                // rejected and the edge stays.
                if (mHandlerArea.width() + offsetX > mLimitMinWidth || offsetX > 0) {
                    // Compound assignment truncates the float sum to int, so right 500 plus an
                    // offset of 2.7 becomes 502.
                    mHandlerArea.right += offsetX;
                }
            }
        }
        // Sent on every MOVE, even when no handler is selected and the area is unchanged.
        mOperation.updateResizeView(mHandlerArea);
    }

    private int getTouchViewId(float x, float y) {
        if (mHandlerRect.contains((int) x, (int) y)) {
            return CENTER_RIGHT;
        }
        return PopAniConstant.UNMATCHED_HANDLER;
    }

    private void getWindowInfo(int rotation) {
        mLimitX = PopAniConstant.getLimitX(mContext, rotation);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        getWindowInfo(newConfig.orientation);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public PopAniFrame.Type getType() {
        return PopAniFrame.Type.RIGHT;
    }

    @Override
    public void setDisabled() {
        mIsDisabled = true;
    }

    @Override
    protected void onLayoutChanged() {
        // A 40 px tall handle gives `mScale` 20, which is also the handle's x position.
        mScale = (float) (mHandlerImageView.getHeight() * 0.5);

        float x = mScale;
        // Integer centring: a 500 px frame and a 40 px handle give y = 250 - 20 = 230.
        float y = getMeasuredHeight()/2 - mHandlerImageView.getHeight()/2;

        mHandlerImageView.setX(x);
        mHandlerImageView.setY(y);
        scaleRect(mHandlerImageView, mHandlerRect);
        invalidate();
    }

    /**
     * Grows the hit rect by `mScale` above and below and twice `mScale` left and right, so a 20 px
     * scale adds 80 px of width and 40 px of height. The parent then forwards touches in that area
     * to the handle through a TouchDelegate.
     */
    private void scaleRect(ImageView imageView, Rect rect) {
        imageView.getHitRect(rect);

        rect.top -= mScale;
        rect.left -= (mScale*2);
        rect.right += (mScale*2);
        rect.bottom += mScale;

        ((View) imageView.getParent()).setTouchDelegate(new TouchDelegate(rect, imageView));
    }
}
