/*
 * Extends the guide layout for a capture screen in which a SliceView selection gets a dimmed
 * surround, an accent-coloured inverse lasso and a menu without a background. While the guide is
 * dragged, the layout records the finger track as a smoothed closed path. It clamps the guide to
 * the image bounds when boundary blocking is on and reports a translate event to the selectable on
 * release. A second pointer sets mIsPinchZoom in dispatchTouchEvent, which makes onTouch decline
 * events. mIsSliceTool and mIsScaling, set by start, cropShotVisibility and the touch and scale
 * handlers, decide how onDraw sizes the undimmed area.
 */
package com.lge.qmemoplus.ui.editor.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.ui.SliceView;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class QuickModeQGuideLayout extends QGuideLayout {

    private static final String TAG = QuickModeQGuideLayout.class.getSimpleName();

    /**
     * True while the guide is on a SliceView or the crop-shot view is shown; it drives the dimming
     * in onDraw, the menu background and onTouchEvent.
     */
    private boolean mIsSliceTool;
    /**
     * Set on a second pointer and cleared when the gesture ends; while it is set, onTouch returns
     * false.
     */
    private boolean mIsPinchZoom = false;
    /**
     * The undimmed area computed in onDraw; it is allocated once in initialize and reused every
     * frame.
     */
    private RectF mBoundRect;
    private RectF mComputedBoundRect;
    /**
     * True after scale moves or onScale, so onDraw leaves the whole bounding rect clear; a
     * translate touch or hiding the guide rect clears it.
     */
    private boolean mIsScaling;
    /**
     * Finger track of the last drag, in raw screen coordinates.
     */
    private Path mOldPath = new Path();

    public QuickModeQGuideLayout(Context context) {
        super(context);
    }

    public QuickModeQGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickModeQGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);
        // Clears the will-not-draw flag so onDraw, which paints the dim overlay, is actually
        // called.
        setWillNotDraw(false);

        mBoundRect = new RectF();
        mComputedBoundRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsSliceTool) {
            canvas.save();
            // Bounds of the lasso path as the lasso view last drew it.
            mLassoDrawView.getPath().computeBounds(mComputedBoundRect, true);

            // Keeps the bounding rect's top-left corner but takes the size from the lasso path.
            // For example, left/top 50,80 with path bounds of 200x120 gives 50,80 to 250,200.
            // While scaling, or with an empty path, the bounding rect is used as it is.
            if (!mComputedBoundRect.isEmpty() && !mIsScaling) {
                mBoundRect.left = mBoundingRectF.left;
                mBoundRect.top =  mBoundingRectF.top;

                mBoundRect.right  = mBoundRect.left + mComputedBoundRect.width();
                mBoundRect.bottom = mBoundRect.top  + mComputedBoundRect.height();
            } else {
                mBoundRect.set(mBoundingRectF);
            }

            // clipOutRect (API 26+) excludes the area so drawColor dims only outside it; save and
            // restore remove the clip afterwards.
            canvas.clipOutRect(mBoundRect);
            canvas.drawColor(getResources().getColor(R.color.quickmode_dim, getContext().getTheme()));
            canvas.restore();

        }
    }

    @Override
    public void cropShotVisibility(int visibility) {
        if (mGuideView != null) {
            mGuideView.setVisibility(visibility);
        }
        if (mGuideMenu != null) {
            mGuideMenu.setVisibility(visibility);
        }
        // INVISIBLE clears the lasso and leaves slice mode; any other value, GONE included,
        // restores the selectable's path and enters slice mode.
        if (visibility == View.INVISIBLE) {
            if (mLassoDrawView != null) {
                mLassoDrawView.setPath(null);
            }

            mIsSliceTool = false;
        } else {
            if (mLassoDrawView != null && mSelectable != null) {
                mLassoDrawView.setPath(mSelectable.getSelectedPath());
                mLassoDrawView.invalidate();
            }

            mIsSliceTool = true;
        }
    }

    @Override
    public void start(View view) {
        // Only a SliceView enables slice mode; any other view clears it, which also turns off the
        // lasso's inverse dim.
        if (view instanceof SliceView) {
            mIsSliceTool = true;
        } else {
            mIsSliceTool = false;
        }
        Log.d(TAG, "start() : " + mIsSliceTool);
        super.start(view);
        if (mIsSliceTool) {
            // Slice mode gets an accent outline with an outside dim, a fully opaque bitmap view
            // and a menu without a background.
            mLassoDrawView.setColor(ThemeUtils.getColor(getContext(),
                    android.R.attr.colorAccent));
            mLassoDrawView.setInverse(true);
            mBitmapView.setAlpha(1);

            mGuideMenu.setBackground(null);
        } else {
            mLassoDrawView.setInverse(false);
        }
        invalidate();
    }

    @Override
    protected boolean onTouchTranslate(View view, MotionEvent event) {
        // Raw screen coordinates keep the delta independent of the guide view moving under the
        // finger.
        float touchX = event.getRawX();
        float touchY = event.getRawY();

        // Dragging leaves scaling mode, so onDraw sizes the clear area from the lasso path again.
        mIsScaling = false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Cancelling any running snap animation stops it from fighting the drag, while the
            // menu fades out over 150 ms.
            mGuideView.animate().cancel();
            animateAlpha(mGuideMenu, 0, 150);

            mOldPath.reset();
            // The track starts at the down point; mX and mY are set after the switch, so the first
            // move measures its delta from here.
            mOldPath.moveTo(touchX, touchY);
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = touchX - mX;
            float dy = touchY - mY;

            // Using the previous point as control and the midpoint as end smooths the track. For
            // example, previous (100,100) and touch (110,120) add a curve ending at (105,110).
            mOldPath.quadTo(mX, mY, (mX + touchX) / 2, (mY + touchY) / 2);

            float translationX = mGuideView.getX() + dx;
            float translationY = mGuideView.getY() + dy;
            if (mBlockBoundary) {
                int width = mGuideView.getWidth();
                int height = mGuideView.getHeight();

                // Each side of the returned rect that is not -1 is an edge to clamp to; a clamped
                // axis gets delta 0 so the offset below does not push mGuideRectF past it.
                RectF rectF = checkImageBoundary(touchX, touchY, mX, mY);
                if (Float.compare(rectF.left, -1) != 0) {
                    translationX = rectF.left;
                    mGuideRectF.left = translationX;
                    mGuideRectF.right = mGuideRectF.left + width;
                    dx = 0;
                }
                if (Float.compare(rectF.top, -1) != 0) {
                    translationY = rectF.top;
                    mGuideRectF.top = translationY;
                    mGuideRectF.bottom = mGuideRectF.top + height;
                    dy = 0;
                }
                if (Float.compare(rectF.right, -1) != 0) {
                    // Right and bottom limits align the guide's far edge: a right limit of 500
                    // with width 120 gives x 380.
                    translationX = rectF.right - width;
                    mGuideRectF.left = translationX;
                    mGuideRectF.right = mGuideRectF.left + width;
                    dx = 0;
                }
                if (Float.compare(rectF.bottom, -1) != 0) {
                    translationY = rectF.bottom - height;
                    mGuideRectF.top = translationY;
                    mGuideRectF.bottom = mGuideRectF.top + height;
                    dy = 0;
                }
            }

            mGuideView.setX(translationX);
            mGuideView.setY(translationY);

            // Unclamped axes move mGuideRectF by the finger delta, keeping it in step with the
            // view.
            mGuideRectF.offset(dx, dy);
            mX = touchX;
            mY = touchY;

            updateGuideRectFs();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSelectable != null) {
                sendOnGuideEvent((View) mSelectable, obtainGuideEvent(
                        GuideEvent.ACTION_TRANSLATE));
            }

            updateGuideRectFs();
            // The guide snaps to mGuideRectF over 150 ms, and the menu jumps to its rect and fades
            // back in.
            animateXY(mGuideView, mGuideRectF.left, mGuideRectF.top, 150);
            animateXY(mGuideMenu, mMenuRectF.left, mMenuRectF.top, 0);
            animateAlpha(mGuideMenu, 1, 150);

            mOldPath.quadTo(mX, mY, (mX + touchX) / 2, (mY + touchY) / 2);
            // The last segment and close make the track a closed path, which getSlicePath returns.
            mOldPath.close();
            break;
        }
        mX = touchX;
        mY = touchY;
        invalidate();
        return true;
    }

    @Override
    protected boolean onTouchScale(View view, MotionEvent event) {
        // After the base scale handling, each move recomputes the rects and switches onDraw to the
        // full bounding rect.
        super.onTouchScale(view, event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            updateGuideRectFs();
            mIsScaling = true;
            invalidate();
        }
        return true;
    }

    public RectF getGuideRectF() {
        return mGuideRectF;
    }

    public void setSlicePath(Path oldPath) {
        // Copying means later changes to the caller's path do not alter the stored track.
        mOldPath = new Path(oldPath);
    }

    public Path getSlicePath() {
        // Returns the stored path itself, so changes to it change the track.
        return mOldPath;
    }

    @Override
    protected void setMenuRectOffset() {
        // Centres the menu horizontally on the bounding rect and shifts it down by the bounding
        // bottom plus its own top plus 10. A menu rect at top 0 under a bounding bottom of 300
        // ends at top 310.
        mMenuRectF.offset(mBoundingRectF.centerX() - mMenuRectF.centerX(),
                mBoundingRectF.bottom + mMenuRectF.top + 10);
    }

    @Override
    protected void adjustMenuRect() {
        Rect screenRect = new Rect();
        // The visible area of this layout, divided by mScale, is the space the menu is fitted
        // into.
        getLocalVisibleRect(screenRect);
        screenRect.scale(1 / mScale);

        float x = 0, y = 0;
        // Horizontal overflow on either side is shifted back to that edge.
        if (mMenuRectF.left < screenRect.left) {
            x = screenRect.left - mMenuRectF.left;
        } else if (mMenuRectF.right > screenRect.right) {
            x = screenRect.right - mMenuRectF.right;
        }

        float toolbarHeight = getResources().getDimension(R.dimen.capture_plus_toolbar_height);
        // Above the top, the offset puts the menu top at the bounding bottom + 10; below the
        // bottom minus the toolbar height, it puts the menu top at the bounding top + 10.
        if (mMenuRectF.top < screenRect.top) {
            y = mBoundingRectF.bottom - mMenuRectF.top + 10;
        } else if (mMenuRectF.bottom > screenRect.bottom - toolbarHeight) {
            y = mBoundingRectF.top - mMenuRectF.top + 10;
        }
        mMenuRectF.offset(x, y);

        // Check MenuRectF again
        if (mMenuRectF.top < screenRect.top) {
            // On the second pass, a menu still above the top is pushed down to the visible top.
            mMenuRectF.offset(0, screenRect.top - mMenuRectF.top);
        } else if (mMenuRectF.bottom > screenRect.bottom - toolbarHeight) {
            // A menu still past the lower limit is placed wholly above the bounding rect, with a
            // gap of 10 and its height kept.
            float height = mMenuRectF.height();
            mMenuRectF.top = mBoundingRectF.top - height - 10;
            mMenuRectF.bottom = mMenuRectF.top + height;
        }

        if (mIsSliceTool) {
            // Slice mode keeps the menu without a background.
            mGuideMenu.setBackground(null);
        }
    }

    @Override
    public void setVisibilityGuideRect(boolean visible) {
        if (!visible) {
            // Hiding ends scaling mode so the next draw sizes the clear area from the lasso path.
            mIsScaling = false;
        }
        super.setVisibilityGuideRect(visible);
    }

    public void setPinchScaleStatus(boolean isPinchZoom) {
        mIsPinchZoom = isPinchZoom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        switch (action) {
        // A second finger marks a pinch; lifting the last finger, or a cancel, ends it.
        case MotionEvent.ACTION_POINTER_DOWN:
            mIsPinchZoom = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsPinchZoom = false;
            break;
        default:
            break;
        }
        // The flag is updated before dispatch, so onTouch in this same dispatch already sees it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves pinch events unconsumed by the guide handling.
        if (mIsPinchZoom) {
            return false;
        }
        return super.onTouch(v, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In slice mode, touches on the layout itself pass through unconsumed; otherwise any event
        // ends the guide and is consumed.
        if (mIsSliceTool) {
            return false;
        }

        end();
        return true;
    }

    @Override
    public void setCaptureWrapperGlobalRect(Rect rect) {
        // Copies the values into the existing rect rather than keeping the caller's object.
        mCaptureWrapperGlobalRect.set(rect);
    }

    public void onScale() {
        if (!mBlockBoundary) {
            return;
        }
        if (mGuideView == null) {
            return;
        }

        mIsScaling = true;

        // Called with zero coordinates; each side that is not -1 replaces the matching edge of
        // mGuideRectF, so the guide can shrink to fit.
        RectF rectF = checkImageBoundary(0, 0, 0, 0);
        if (Float.compare(rectF.left, -1) != 0) {
            mGuideRectF.left = rectF.left;
        }
        if (Float.compare(rectF.top, -1) != 0) {
            mGuideRectF.top = rectF.top;
        }
        if (Float.compare(rectF.right, -1) != 0) {
            mGuideRectF.right = rectF.right;
        }
        if (Float.compare(rectF.bottom, -1) != 0) {
            mGuideRectF.bottom = rectF.bottom;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGuideView.getLayoutParams();
        // The layout size is truncated to whole pixels (a width of 120.7 becomes 120), and the
        // view is then placed at the rect's top-left corner.
        params.width = (int) mGuideRectF.width();
        params.height = (int) mGuideRectF.height();
        mGuideView.setLayoutParams(params);
        mGuideView.setX(mGuideRectF.left);
        mGuideView.setY(mGuideRectF.top);

        // The lasso is redrawn and the rects recomputed, then this layout redraws with the
        // scaling-mode dim area.
        mLassoDrawView.invalidate();
        updateGuideRectFs();
        invalidate();
    }
}
