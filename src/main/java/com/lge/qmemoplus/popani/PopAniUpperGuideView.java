/*
 * Draws and handles the top edge of a resizable capture frame: a dashed line with left and right
 * corner handles, a centre move handle and a close button. ACTION_DOWN resolves a touch to one
 * handle. Each ACTION_MOVE is turned into a raw-screen delta and applied to the inherited
 * mHandlerArea rectangle, with screen-edge and minimum-size clamps, before
 * mOperation.updateResizeView is told. onLayoutChanged places the children and builds enlarged hit
 * rectangles for frame-level touches. onConfigurationChanged re-reads screen and bar sizes, then
 * asks mOperation to adjust, rotate or reload.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.Intent;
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
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.Locale;

public class PopAniUpperGuideView extends PopAniFrameView implements View.OnTouchListener {
    /**
     * Hit areas of the three handles, grown by mScale on each side. They are filled in
     * onLayoutChanged and read by getTouchViewId.
     */
    private Rect mUpperLeftRect;
    private Rect mMoveHandlerRect;
    private Rect mUpperRightRect;

    private ImageView mUpperLeft;
    private ImageView mMoveHandler;
    private ImageView mUpperRight;
    private ImageView mClosedHandler;

    /**
     * Screen size for the current orientation, set by getWindowInfo; width and height swap on
     * rotation.
     */
    private int mDeviceWidth;
    private int mDeviceHeight;
    private int mStatusBarSize;
    private int mNaviBarSize;
    private int mWidth;
    private int mDensityDpi;
    /**
     * Right-edge limit from PopAniConstant.getLimitX for the current orientation; moveRightHandler
     * snaps the right handle to it.
     */
    private int mLimitX;
    private int mOrientation;
    /**
     * Intrinsic width of the vertical handle drawable and height of the landscape one, used for
     * edge snapping and layout gaps.
     */
    private int mPortHandlerWidth;
    private int mLandHandlerHeight;

    /**
     * Handler being dragged; UNMATCHED_HANDLER means no drag, and it is reset on every up or
     * cancel.
     */
    private int mSelectedId = PopAniConstant.UNMATCHED_HANDLER;
    private int mViewId = -1;

    /**
     * Last raw (screen) touch position. Deltas are measured from it, so they do not depend on
     * where this view sits.
     */
    private float mLastTouchRawX;
    private float mLastTouchRawY;
    /**
     * Inset in pixels, derived from the corner handle height and used for handle offsets, the dash
     * line and hit-rect growth.
     */
    private float mScale;

    private String mCurrentLanguage = "";

    /**
     * Extra pixels of slack around the move handler when a touch lands on the frame itself.
     */
    private final float mTOUCH_TOLERANCE = 20f;
    private boolean mIsTouchDown = false;
    private boolean mIsDisabled = false;

    public PopAniUpperGuideView(Context context) {
        this(context, null);
    }

    public PopAniUpperGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniUpperGuideView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PopAniUpperGuideView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public PopAniFrame.Type getType() {
        return PopAniFrame.Type.UPPER;
    }

    @Override
    public void setDisabled() {
        mIsDisabled = true;
    }

    @Override
    protected void onFinishInflate() {
        mUpperLeft = (ImageView) findViewById(R.id.upperleft);
        mMoveHandler = (ImageView) findViewById(R.id.movehandler);
        mUpperRight = (ImageView) findViewById(R.id.upperright);
        mClosedHandler = (ImageView) findViewById(R.id.closed);

        // Tints the three drag handles with the theme accent colour; the close button keeps its
        // own colours.
        mUpperLeft.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(getContext(), android.R.attr.colorAccent), PorterDuff.Mode.MULTIPLY));
        mMoveHandler.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(getContext(), android.R.attr.colorAccent), PorterDuff.Mode.MULTIPLY));
        mUpperRight.setColorFilter(new PorterDuffColorFilter(
                ThemeUtils.getColor(getContext(), android.R.attr.colorAccent), PorterDuff.Mode.MULTIPLY));
        super.onFinishInflate();
    }

    @Override
    void init() {
        // Caches handler drawable sizes, density, language and orientation so that
        // onConfigurationChanged can compare later values against them.
        super.init();
        mPortHandlerWidth = mContext.getDrawable(R.drawable.ic_pop_ani_selected_control_ver)
                .getIntrinsicWidth();
        mLandHandlerHeight = mContext.getDrawable(R.drawable.ic_pop_ani_selected_control_land)
                .getIntrinsicHeight();
        Configuration config = mContext.getResources().getConfiguration();
        mDensityDpi = config.densityDpi;
        mCurrentLanguage = Locale.getDefault().getLanguage();
        mOrientation = mContext.getResources().getConfiguration().orientation;
        mStatusBarSize = DeviceInfoUtils.getIndicatorSize(mContext);
        mUpperLeft.setOnTouchListener(this);
        mMoveHandler.setOnTouchListener(this);
        mUpperRight.setOnTouchListener(this);
        setOnTouchListener(this);
        mClosedHandler.setContentDescription(mContext.getString(R.string.btn_close));
        // The close button removes every overlay view and broadcasts the same finish action that
        // the recording view sends.
        mClosedHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOperation.removeAllView();
                Intent intent = new Intent("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH");
                mContext.sendBroadcast(intent);
            }
        });
        // Sets device size and bar limits before any drag; the rects below stay empty until layout
        // runs.
        getWindowInfo(mOrientation);
        mUpperLeftRect = new Rect();
        mMoveHandlerRect = new Rect();
        mUpperRightRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawDashLine(canvas);
        super.onDraw(canvas);
    }

    private void onDrawDashLine(Canvas canvas) {
        // The line sits at the move handler's vertical middle, shifted down by mScale, and is
        // inset by mScale at both ends.
        final float y = (float) (mMoveHandler.getHeight() / 2);

        canvas.save();
        canvas.translate(0, mScale);
        drawLine(canvas, mScale, y, mWidth - mScale, y);
        canvas.restore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x;
        float y;

        // After setDisabled, every touch is consumed and ignored.
        if (mIsDisabled) {
            return true;
        }

        int action = event.getAction();
        // The touched view is either one of the handlers or this frame; checkActionDown switches
        // on it.
        mViewId = v.getId();

        x = event.getX();
        y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (checkActionDown(x, y)) {
                    mLastTouchRawX = event.getRawX();
                    mLastTouchRawY = event.getRawY();
                    frameViewRectScaleDown(mScale);
                    // On a hit, frameViewRectScaleDown is applied with mScale and
                    // mOperation.updateView receives the area, keyed by this class's hash code;
                    // the up path undoes both with the matching calls.
                    mOperation.updateView(mHandlerArea, this.getClass().hashCode());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsTouchDown) {
                    final float newRawX = event.getRawX();
                    final float newRawY = event.getRawY();
                    actionTouchMove(newRawX, newRawY);
                }
                // Move events are consumed whether or not a drag is active.
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsTouchDown) {
                    frameViewRectScaleUp(mScale);
                    mIsTouchDown = false;
                    mOperation.removeResizeView(mHandlerArea, this.getClass().hashCode());
                }
                // Cleared even when no drag ran, so the next move cannot act on a stale handler.
                mSelectedId = PopAniConstant.UNMATCHED_HANDLER;
                break;
            default:
                break;
        }

        return true;
    }

    private void checkLeftXRect(final float dx) {
        // The left edge snaps to 0 once it comes within half a handler width of it. Example:
        // handler width 40 gives a 20 px zone, so left 30 moved by -12 ends at 0. Otherwise a
        // shrinking move applies only while width stays above mLimitMinWidth, and a growing move
        // (dx < 0) always applies.
        if (mHandlerArea.left + dx <= (mPortHandlerWidth / 2)) {
            mHandlerArea.left = 0f;
        } else if (mHandlerArea.width() - dx > mLimitMinWidth || dx < 0) {
            mHandlerArea.left += dx;
        }
    }

    private void checkYRect(final float dy) {
        // The top limit is the status bar height, except on a notch display in portrait, where it
        // is 0.
        int top = 0;
        if (DeviceInfoUtils.isNotchDisplay()) {
            top = mOrientation == Configuration.ORIENTATION_LANDSCAPE ? mStatusBarSize : 0;
        } else {
            top = mStatusBarSize;
        }
        if (mHandlerArea.top + dy <= top) {
            mHandlerArea.top = top;
        } else if (mHandlerArea.height() - dy > mLimitMinHeight || dy < 0) {
            mHandlerArea.top += dy;
        }
    }

    private void actionTouchMove(final float newRawX, final float newRawY) {
        final float dx = newRawX - mLastTouchRawX;
        final float dy = newRawY - mLastTouchRawY;

        // The move handle translates the whole area. The corner handles change the left or right
        // edge plus the top and leave the bottom edge in place.
        switch (mSelectedId) {
            case R.id.movehandler:
                moveDraggerX(dx);
                moveDraggerY(dy);
                break;

            case R.id.upperleft:
                checkLeftXRect(dx);
                checkYRect(dy);
                break;

            case R.id.upperright:
                moveRightHandler(dx, dy);
                break;
            default:
                break;
        }

        // Stored after every move so that each delta is incremental.
        mLastTouchRawX = newRawX;
        mLastTouchRawY = newRawY;
        mOperation.updateResizeView(mHandlerArea);
    }

    private void moveRightHandler(final float dx, final float dy) {
        // Reaching mLimitX snaps the right edge to mLimitX plus one handler width. Below that, the
        // same minimum-width rule as the left edge applies, with dx > 0 as the growing direction.
        if (mHandlerArea.right + dx >= mLimitX) {
            mHandlerArea.right = mLimitX + mPortHandlerWidth;
        } else if (mHandlerArea.width() + dx > mLimitMinWidth || dx > 0) {
            mHandlerArea.right += dx;
        }
        checkYRect(dy);
    }

    private void moveDraggerY(final float dy) {
        // Height is kept constant, so clamping one edge moves the other by the same amount.
        final float handlerHeight = mHandlerArea.bottom - mHandlerArea.top;
        int deviceHeight = mDeviceHeight;
        int statusbarSize = mStatusBarSize;

        // Lower bound: on a notch display in portrait, the height loses the status and navigation
        // bars and the top limit becomes 0. Otherwise portrait, and landscape on tablets, lose the
        // navigation bar.
        if (DeviceInfoUtils.isNotchDisplay()) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceHeight = deviceHeight - statusbarSize - mNaviBarSize;
                statusbarSize = 0;
            }
        } else {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceHeight = deviceHeight - mNaviBarSize;
            }
            if (DeviceInfoUtils.isTabletLayout(mContext)
                    && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                deviceHeight = deviceHeight - mNaviBarSize;
            }

        }
        // Example: height 400, top 50, status bar 60 and dy -20 give 30 <= 60, so top becomes 60
        // and bottom 460.
        if (mHandlerArea.top + dy <= statusbarSize) {
            mHandlerArea.top = statusbarSize;
            mHandlerArea.bottom = mHandlerArea.top + handlerHeight;
        } else if (mHandlerArea.bottom + dy >= deviceHeight) {
            mHandlerArea.bottom = deviceHeight;
            mHandlerArea.top = mHandlerArea.bottom - handlerHeight;
        } else {
            mHandlerArea.top += dy;
            mHandlerArea.bottom += dy;
        }
    }

    private void moveDraggerX(final float dx) {
        // Width is kept constant, as moveDraggerY does for height.
        final float handlerWidth = mHandlerArea.right - mHandlerArea.left;
        int deviceWidth = mDeviceWidth;

        // Usable width: notch landscape subtracts the navigation and status bars. Without a notch,
        // only phone landscape loses the navigation bar, because portrait and tablet landscape add
        // it back. Example: 2340 wide with a 130 px bar gives 2210 in phone landscape.
        if (DeviceInfoUtils.isNotchDisplay()) {
            deviceWidth = mDeviceWidth;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                deviceWidth = deviceWidth - mNaviBarSize - mStatusBarSize;
            }
        } else {
            deviceWidth = mDeviceWidth - mNaviBarSize;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceWidth = deviceWidth + mNaviBarSize;
            }
            if (DeviceInfoUtils.isTabletLayout(mContext)
                    && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                deviceWidth = deviceWidth + mNaviBarSize;
            }
        }
        if (mHandlerArea.left + dx <= 0) {
            mHandlerArea.left = 0f;
            mHandlerArea.right = handlerWidth;
        } else if (mHandlerArea.right + dx >= deviceWidth) {
            mHandlerArea.right = deviceWidth;
            mHandlerArea.left = mHandlerArea.right - handlerWidth;
        } else {
            mHandlerArea.left += dx;
            mHandlerArea.right += dx;
        }
    }

    private boolean checkActionDown(final float x, final float y) {
        // A direct touch on a handler selects it. A touch on the frame goes through the proximity
        // test and then the grown hit rects.
        switch (mViewId) {
            case R.id.movehandler:
                mIsTouchDown = true;
                mSelectedId = mMoveHandler.getId();
                return true;
            case R.id.upperleft:
                mIsTouchDown = true;
                mSelectedId = mUpperLeft.getId();
                return true;
            case R.id.upperright:
                mIsTouchDown = true;
                mSelectedId = mUpperRight.getId();
                return true;
            default:
                // A frame touch counts as near the move handler when it is horizontally within
                // half its width plus 20 px of its centre and vertically within its full height
                // plus 20 px of its middle. Example: a 100 px wide handler at x 450 accepts x
                // strictly between 430 and 570.
                if (Math.abs(
                        x - mMoveHandler.getX() - mMoveHandler.getWidth() / 2)
                        < (mMoveHandler.getWidth() / 2 + mTOUCH_TOLERANCE)
                        && Math.abs(y - mMoveHandler.getHeight() / 2) < (mMoveHandler.getHeight() + mTOUCH_TOLERANCE)) {
                    mSelectedId = mMoveHandler.getId();
                    mIsTouchDown = true;
                    return true;
                } else {
                    mSelectedId = getTouchViewId(x, y);
                    if (mSelectedId != PopAniConstant.UNMATCHED_HANDLER) {
                        mIsTouchDown = true;
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    private int getTouchViewId(final float x, final float y) {
        // Checked in this order, so where grown rects overlap the left handle wins, then the move
        // handle.
        if (mUpperLeftRect.contains((int) x, (int) y)) {
            return R.id.upperleft;
        } else if (mMoveHandlerRect.contains((int) x, (int) y)) {
            return R.id.movehandler;
        } else if (mUpperRightRect.contains((int) x, (int) y)) {
            return R.id.upperright;
        } else {
            return PopAniConstant.UNMATCHED_HANDLER; // No touch view
        }
    }

    private void getWindowInfo(int orientation) {
        // Called at init and on every configuration change. It overwrites the size fields, so
        // callers that need the old values copy them first.
        mLimitX = PopAniConstant.getLimitX(mContext, orientation);
        mOrientation = orientation;
        mNaviBarSize = DeviceInfoUtils.getNaviBarSize(mContext,
                DeviceInfoUtils.getSystemBarRegionState(), orientation, false);

        // Portrait takes the short real side as width, and landscape swaps them. Example: a 1080 x
        // 2340 screen gives width 1080 in portrait and 2340 in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDeviceWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            mDeviceHeight = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        } else {
            mDeviceHeight = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            mDeviceWidth = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Old values are saved because getWindowInfo overwrites them and the comparisons below
        // need both.
        int curNaviBarSize = mNaviBarSize;
        int curDeviceWidth = mDeviceWidth;
        int curDeviceHeight = mDeviceHeight;
        int curDensityDpi = mDensityDpi;
        int curOritation = mOrientation;

        getWindowInfo(newConfig.orientation);
        String curLanguage = Locale.getDefault().getLanguage();

        // A size or bar change in the same orientation asks mOperation to adjust from the old size
        // and returns before super.onConfigurationChanged. With a new orientation it rotates
        // instead.
        if (curNaviBarSize != mNaviBarSize
                || curDeviceWidth != mDeviceWidth
                || curDeviceHeight != mDeviceHeight) {
            if (curOritation == newConfig.orientation) {
                mOperation.adjustCoordinate(curDeviceWidth, curDeviceHeight, newConfig.orientation, true);
                return;
            }
            mOperation.changedRotate(newConfig.orientation);
        } else if (newConfig.densityDpi != curDensityDpi
                || !mCurrentLanguage.equals(curLanguage)) {
            // Reached only when sizes are unchanged; the new density and language are cached so
            // the next change compares against them.
            mDensityDpi = newConfig.densityDpi;
            mCurrentLanguage = curLanguage;
            mOperation.reload();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLayoutChanged() {
        // mScale depends on the corner handle's laid-out height, so all positions are recomputed
        // on each layout change.
        mScale = mUpperLeft.getHeight() * PopAniConstant.SCALE_RATIO;
        mWidth = getMeasuredWidth();

        // gapY centres the landscape-height corner handles on the move handler's middle.
        final int gapY = (mMoveHandler.getHeight() / 2 - mLandHandlerHeight / 2);

        mUpperLeft.setX(mScale);
        mUpperLeft.setY(mScale + gapY);
        mUpperRight.setX(mWidth - mUpperRight.getWidth() - mScale);
        mUpperRight.setY(mScale + gapY);
        mMoveHandler.setX((mWidth / 2) - (mMoveHandler.getWidth() / 2));
        mMoveHandler.setY(mScale);

        final float gapHandler = mContext.getResources()
                .getDimension(R.dimen.popani_closed_distance);
        // For left-to-right languages the close button sits inside the right corner handle; for
        // right-to-left it is mirrored beside the left one.
        if (!DeviceInfoUtils.isRTLLanguage()) {
            mClosedHandler.setX(mWidth
                    - mClosedHandler.getWidth() - mPortHandlerWidth - mScale - gapHandler);
        } else {
            mClosedHandler.setX(mPortHandlerWidth + mScale + gapHandler);
        }
        mClosedHandler.setY(mLandHandlerHeight + mScale + gapHandler);

        // Hit rects are rebuilt after the handles move, because getHitRect reads their current
        // positions.
        scaleRect(mUpperLeft, mUpperLeftRect);
        scaleRect(mMoveHandler, mMoveHandlerRect);
        scaleRect(mUpperRight, mUpperRightRect);

        invalidate();
    }

    private void scaleRect(ImageView img, Rect rect) {
        // getHitRect gives the view's bounds in its parent. Each side is pushed out by mScale, and
        // the parent gets a TouchDelegate that forwards touches in that area to the image.
        img.getHitRect(rect);
        rect.top -= mScale;
        rect.left -= mScale;
        rect.right += mScale;
        rect.bottom += mScale;
        ((View) img.getParent()).setTouchDelegate(new TouchDelegate(rect, img));
    }
}
