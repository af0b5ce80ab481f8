/*
 * Draws the bottom edge of a resizable capture frame: a dashed line plus three handles at the left
 * corner, the center and the right corner. Dragging a handle moves the bottom of the shared
 * mHandlerArea, and the corner handles also move the left or right edge. Each change is reported
 * through mOperation. onFinishInflate finds and tints the handles, init reads screen limits and
 * installs the touch listeners, and onLayoutChanged places the handles and their enlarged hit
 * rects. onTouch then picks a handle on ACTION_DOWN, drags it on ACTION_MOVE and releases it on
 * ACTION_UP or ACTION_CANCEL.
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

public class PopAniBottomView extends PopAniFrameView implements View.OnTouchListener {
    private ImageView mBottomLeft;
    private ImageView mBottomCenter;
    private ImageView mBottomRight;

    private int mWidth;
    private int mHeight;
    private float mScale;
    /**
     * Set on every ACTION_DOWN and kept through the following MOVE and UP events.
     * UNMATCHED_HANDLER means the drag moves nothing.
     */
    private int mSelectedId = PopAniConstant.UNMATCHED_HANDLER;
    /**
     * Right and bottom bounds for the frame edges, from PopAniConstant for the current
     * orientation. They are refreshed on configuration changes.
     */
    private int mLimitX;
    private int mLimitY;
    private Rect mBottomLeftRect;
    private Rect mBottomCenterRect;
    private Rect mBottomRightRect;
    private float mLastTouchRawX;
    private float mLastTouchRawY;
    private int mOrientation;
    /**
     * Intrinsic width of the vertical control drawable. It is used as the left snap threshold
     * (half of it) and to carry the right edge past mLimitX.
     */
    private int mPortHandlerWidth;
    /**
     * Once set, every touch is consumed without effect; nothing shown here clears it.
     */
    private boolean mIsDisabled = false;

    public PopAniBottomView(Context context) {
        this(context, null);
    }

    public PopAniBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PopAniBottomView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Fills the inherited context field that init reads drawables and configuration from.
        mContext = context;
    }

    @Override
    public PopAniFrame.Type getType() {
        return PopAniFrame.Type.BOTTOM;
    }

    @Override
    public void setDisabled() {
        mIsDisabled = true;
    }

    @Override
    protected void onFinishInflate() {
        mBottomLeft = (ImageView) findViewById(R.id.bottom_left);
        mBottomCenter = (ImageView) findViewById(R.id.bottom_center);
        mBottomRight = (ImageView) findViewById(R.id.bottom_right);
        // Each handle is tinted with the theme accent color. MULTIPLY keeps the drawable's own
        // shading.
        mBottomLeft.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(getContext(), android.R.attr.colorAccent),
                PorterDuff.Mode.MULTIPLY));
        mBottomCenter.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(getContext(), android.R.attr.colorAccent),
                PorterDuff.Mode.MULTIPLY));
        mBottomRight.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(getContext(), android.R.attr.colorAccent),
                PorterDuff.Mode.MULTIPLY));
        super.onFinishInflate();
    }

    @Override
    void init() {
        super.init();
        mPortHandlerWidth = mContext.getDrawable(R.drawable.ic_pop_ani_selected_control_ver).
                getIntrinsicWidth();

        mOrientation = mContext.getResources().getConfiguration().orientation;
        // Fills mLimitX and mLimitY before any drag can be clamped against them.
        getWindowInfo(mOrientation);

        mBottomLeft.setOnTouchListener(this);
        mBottomCenter.setOnTouchListener(this);
        mBottomRight.setOnTouchListener(this);
        // The frame view also listens, so a touch on the frame body reaches onTouch with the
        // frame's own id and is matched by position in checkActionDown.
        setOnTouchListener(this);

        // The rects are empty until onLayoutChanged fills them, so getTouchViewId matches nothing
        // before the first layout.
        mBottomLeftRect = new Rect();
        mBottomCenterRect = new Rect();
        mBottomRightRect = new Rect();
    }

    /**
     * Matches in three tiers: first by the id of the touched handle, then by a horizontal band
     * around the center handle, then by the enlarged hit rects. For example, a center handle at x
     * 100 with width 40 gives the band 80 to 160 (integer halving of the width).
     */
    private boolean checkActionDown(int viewId, float x, float y) {
        mSelectedId = viewId;
        if (mSelectedId == R.id.bottom_left
                || mSelectedId == R.id.bottom_right
                || mSelectedId == R.id.bottom_center) {
            return true;
        }
        if ((x > (mBottomCenter.getX() - mBottomCenter.getWidth() / 2))
                && (x < (mBottomCenter.getX() + (mBottomCenter.getWidth() * 1.5f)))) {
            mSelectedId = R.id.bottom_center;
            return true;
        }
        // Falls back to the enlarged rects. If none contains the point, mSelectedId stays
        // UNMATCHED_HANDLER and the following MOVE and UP events change nothing.
        mSelectedId = getTouchViewId(x, y);
        return mSelectedId != PopAniConstant.UNMATCHED_HANDLER;
    }

    private int getTouchViewId(float x, float y) {
        if (mBottomLeftRect.contains((int) x, (int) y)) {
            return R.id.bottom_left;
        } else if (mBottomCenterRect.contains((int) x, (int) y)) {
            return R.id.bottom_center;
        } else if (mBottomRightRect.contains((int) x, (int) y)) {
            return R.id.bottom_right;
        } else {
            return PopAniConstant.UNMATCHED_HANDLER;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawDashLine(canvas);
        super.onDraw(canvas);
    }

    private void onDrawDashLine(Canvas canvas) {
        // The line's y is the midpoint of the center handle before its mScale inset, and the
        // translate below lifts it onto the handle's real center. Example: height 100 and handle
        // height 40 give y 80, drawn at 80 minus mScale.
        float y = mHeight - (mBottomCenter.getHeight() / 2);
        canvas.save();
        canvas.translate(0, -mScale);
        // The line runs from mScale to width minus mScale, matching the inset of the corner
        // handles.
        drawLine(canvas, mScale, y, mWidth - mScale, y);
        canvas.restore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsDisabled) {
            return true;
        }
        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (checkActionDown(v.getId(), x, y)) {
                    // Shrinks the frame visuals and notifies the operation, using the class hash
                    // code as this side's identifier.
                    frameViewRectScaleDown(mScale);
                    mOperation.updateView(mHandlerArea, getClass().hashCode());
                }
                // Raw screen coordinates are stored so the next MOVE can compute deltas
                // independent of this view's own position.
                mLastTouchRawX = event.getRawX();
                mLastTouchRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a matched handle drags the area. Either way the last raw position is
                // updated so a later delta starts from here.
                if (mSelectedId == R.id.bottom_left
                        || mSelectedId == R.id.bottom_center
                        || mSelectedId == R.id.bottom_right) {
                    actionTouchMove(event.getRawX(), event.getRawY());
                    mLastTouchRawX = event.getRawX();
                    mLastTouchRawY = event.getRawY();
                    return true;
                } else {
                    mLastTouchRawX = event.getRawX();
                    mLastTouchRawY = event.getRawY();
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                // handled the same as ACTION_UP
            case MotionEvent.ACTION_UP:
                // Restores the frame scale and removes the resize view. mSelectedId is not reset
                // here and is overwritten on the next ACTION_DOWN.
                if (mSelectedId == R.id.bottom_left
                        || mSelectedId == R.id.bottom_center
                        || mSelectedId == R.id.bottom_right) {
                    frameViewRectScaleUp(mScale);
                    mOperation.removeResizeView(mHandlerArea, getClass().hashCode());
                }
                break;
            default:
                break;
        }
        // Reached for UP, CANCEL and unhandled actions, so the stored position always reflects the
        // latest event.
        mLastTouchRawX = event.getRawX();
        mLastTouchRawY = event.getRawY();
        return true;
    }

    /**
     * Moves the bottom edge by the vertical delta and clamps it to mLimitY. A shrinking move is
     * applied only while the height stays above mLimitMinHeight. Example: height 200, minimum 150
     * and delta -60 give 140, so the move is ignored; a positive delta always applies.
     */
    private void moveHandler(float rawY) {
        float y = rawY - mLastTouchRawY;
        if (mHandlerArea.bottom + y >= mLimitY) {
            mHandlerArea.bottom = mLimitY;
        } else if ((mHandlerArea.height() + y) > mLimitMinHeight) {
            mHandlerArea.bottom += y;
        } else if (y > 0) {
            mHandlerArea.bottom += y;
        }
    }

    /**
     * Moves the left edge by the horizontal delta and snaps it to 0 near the screen edge. Example:
     * a handle width of 30 gives a threshold of 15, so left 20 with delta -6 reaches 14 and snaps
     * to 0. A rightward (shrinking) move is applied only while the width stays above
     * mLimitMinWidth.
     */
    private void moveLeftHandler(float rawX) {
        float distX = rawX - mLastTouchRawX;
        if (mHandlerArea.left + distX <= (float) (mPortHandlerWidth / 2)) {
            mHandlerArea.left = 0.0f;
        } else if ((mHandlerArea.width() - distX) > mLimitMinWidth) {
            mHandlerArea.left += distX;
        } else if (distX < 0) {
            mHandlerArea.left += distX;
        }
    }

    private void moveRightHandler(float rawX) {
        float distX = rawX - mLastTouchRawX;
        if (mHandlerArea.right + distX >= mLimitX) {
            // getLimitX already subtracted this drawable's width, so mLimitX plus
            // mPortHandlerWidth puts the right edge at the full usable screen width.
            mHandlerArea.right = mLimitX + mPortHandlerWidth;
        } else if ((mHandlerArea.width() + distX) > mLimitMinWidth) {
            mHandlerArea.right += distX;
        } else if (distX > 0) {
            mHandlerArea.right += distX;
        }
    }

    /**
     * Corner handles move both axes and the center handle moves only the bottom. The updated area
     * is reported once per move.
     */
    private void actionTouchMove(float rawX, float rawY) {
        switch (mSelectedId) {
            case R.id.bottom_left:
                moveLeftHandler(rawX);
                moveHandler(rawY);
                break;
            case R.id.bottom_center:
                moveHandler(rawY);
                break;
            case R.id.bottom_right:
                moveRightHandler(rawX);
                moveHandler(rawY);
                break;
            default:
                break;
        }
        mOperation.updateResizeView(mHandlerArea);
    }

    private void getWindowInfo(int orientation) {
        mLimitX = PopAniConstant.getLimitX(mContext, orientation);
        mLimitY = PopAniConstant.getLimitY(mContext, orientation);
        mOrientation = orientation;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Limits are refreshed for the new orientation before the superclass handles the change.
        getWindowInfo(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLayoutChanged() {
        // SCALE_RATIO 0.5 makes the inset half the handle height; for example, a 48 px handle
        // gives 24.
        mScale = mBottomLeft.getHeight() * PopAniConstant.SCALE_RATIO;
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The corner handles sit at the top and the center handle sits at the bottom, all inset by
        // mScale. The center x uses integer halving.
        mBottomLeft.setX(mScale);
        mBottomLeft.setY(0);

        mBottomCenter.setX(mWidth / 2 - mBottomCenter.getWidth() / 2);
        mBottomCenter.setY(mHeight - mBottomCenter.getHeight() - mScale);

        mBottomRight.setX(mWidth - mBottomRight.getWidth() - mScale);
        mBottomRight.setY(0);

        scaleRect(mBottomLeft, mBottomLeftRect);
        scaleRect(mBottomCenter, mBottomCenterRect);
        scaleRect(mBottomRight, mBottomRightRect);
        invalidate();
    }

    /**
     * Takes the handle's hit rect in its parent's coordinates and grows it by mScale on each side.
     * The same rect is kept for getTouchViewId and also handed to a TouchDelegate on the parent.
     */
    private void scaleRect(ImageView tabView, Rect rect) {
        tabView.getHitRect(rect);
        rect.top -= mScale;
        rect.left -= mScale;
        rect.right += mScale;
        rect.bottom += mScale;
        ((View)tabView.getParent()).setTouchDelegate(new TouchDelegate(rect, tabView));
    }
}
