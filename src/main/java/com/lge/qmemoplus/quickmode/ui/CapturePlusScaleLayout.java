/*
 * Hosts a capture wrapper that the user can pinch-zoom and pan, while one-finger touches pass
 * through to the drawing group underneath. dispatchTouchEvent sets a mode for each touch. A first
 * finger means DRAW. A second finger cancels the stroke and switches to ZOOM. Lifting one of two
 * fingers leaves DRAG with the remaining finger. Finger movement adds into mTranslateX/Y, and the
 * ScaleGestureDetector callbacks change mScale and move the pivot to the pinch focus.
 * calculateTranslation then centres or clamps the wrapper, and the slice view receives the
 * wrapper's new on-screen rectangle.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QuickModeQGuideLayout;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class CapturePlusScaleLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = CapturePlusScaleLayout.class.getSimpleName();
    /**
     * Starting value of mScale, also applied to the wrapper in onFinishInflate, so the capture
     * first appears at 80%.
     */
    private static final float DEFAULT_SCALE = 0.8f;
    private static final long SCROLL_TOUCH_TIME_THRESHOLD = 100;
    protected static final float MAX_ZOOM = 4f;
    /**
     * Static and not final, so setMinZoom changes the lower clamp for every instance of this
     * layout, not just the one it is called on.
     */
    protected static float MIN_ZOOM = 0.8f;

    protected FrameLayout mCaptureLayoutWrapper;
    protected FrameLayout mSliceViewWrapper;
    protected SliceView mSliceView;
    protected DrawViewGroup mDrawViewGroup;
    protected QuickModeQGuideLayout mQuickModeQGuideLayout;
    protected Rect mCaptureWrapperGlobalRect = new Rect();

    protected ScaleGestureDetector mScaleDetector;
    /**
     * Set on ACTION_DOWN and on a pointer lift so the next ACTION_POINTER_DOWN records the second
     * finger's start point. It is cleared once recorded, so a third finger does not overwrite it.
     */
    protected boolean mIsEnableSecondTouch = false;
    protected float mScale = DEFAULT_SCALE;
    protected float mTranslateX;
    protected float mTranslateY;
    protected float mNewPivotX;
    protected float mNewPivotY;
    /**
     * The next three points are the last positions of the first zoom finger, the second zoom
     * finger and the drag finger. Each move computes its delta against them, so they must be reset
     * whenever the tracked finger changes.
     */
    protected PointF mFirstPoint = new PointF();
    protected PointF mSecondPoint = new PointF();
    protected PointF mLastPoint = new PointF();

    /**
     * How far the two fingers moved relative to each other in the last ZOOM move; onScale keeps
     * the old scale while this is no larger than mScale.
     */
    private float mTouchTolerance;
    protected int mFirstPointerIndex = 0;
    protected int mSecondPointerIndex = 0;
    protected int mCurrentPointerIndex = 0;

    protected enum Mode {
        NONE,
        DRAG,
        ZOOM,
        DRAW,
        CROP
    }

    protected Mode mode = Mode.NONE;
    /**
     * True when calculateTranslation lets that axis pan freely; false means the wrapper was
     * centred on that axis and free pans are not applied to it.
     */
    protected boolean mIsTranslateX = false;
    protected boolean mIsTranslateY = false;
    private long mFirstDownEventTime;
    private long mFirstPointerDownEventTime;

    protected int mTopMargin = 0;
    protected int mNaviBarSize = 0;
    private int mOrientation;
    private float mInitialDistance;
    private boolean mIsPinchScale = false;

    public void setMinZoom(float minZoom) {
        MIN_ZOOM = minZoom;
    }

    public CapturePlusScaleLayout(Context context) {
        this(context, null);
    }

    public CapturePlusScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePlusScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; mDrawViewGroup is used on the next lines,
        // so a missing id throws here.
        mCaptureLayoutWrapper = findViewById(R.id.captureLayoutWrapper);
        mDrawViewGroup = findViewById(R.id.drawView);
        mDrawViewGroup.setSupportPenOnlyMode(false);
        mSliceView = findViewById(R.id.sliceView);
        mQuickModeQGuideLayout = findViewById(R.id.q_sliceguideline);
        mSliceViewWrapper = findViewById(R.id.sliceViewWrapper);
        mCaptureLayoutWrapper.setScaleX(mScale);
        mCaptureLayoutWrapper.setScaleY(mScale);
        mCaptureLayoutWrapper.getGlobalVisibleRect(mCaptureWrapperGlobalRect);
        mSliceView.setCaptureWrapperGlobalRect(mCaptureWrapperGlobalRect);
        // Orientation is read only here. onMeasure and the navigation bar margin use this value
        // and are not refreshed on configuration change.
        mOrientation = getContext().getResources().getConfiguration().orientation;
        // Navigation bar space is reserved only in portrait; in landscape it stays zero, so the
        // bottom clamp in calculateTranslation uses the full height.
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mNaviBarSize = DeviceInfoUtils.getNaviBarSize(getContext(), DeviceInfoUtils.getSystemBarRegionState(), mOrientation, false);
        } else {
            mNaviBarSize = 0;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "!! configuration changed");
        setOffset();
    }

    public void setNotchMargin(int topMargin) {
        mTopMargin = topMargin;
    }

    /**
     * Gives the guide layout this view's screen position. It runs after every layout pass and
     * configuration change, and does nothing until onFinishInflate has found the guide.
     */
    private void setOffset() {
        if (mQuickModeQGuideLayout == null) {
            return;
        }

        int[] offsetLocation = new int[2];
        getLocationOnScreen(offsetLocation);
        mQuickModeQGuideLayout.setOffset(offsetLocation);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After normal measuring, the layout params are forced to the real device size: short side
        // as width in portrait, long side in landscape, centred in the parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width, height;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DeviceInfoUtils.getRealDeviceMinSize(getContext());
            height = DeviceInfoUtils.getRealDeviceMaxSize(getContext());
        } else {
            width = DeviceInfoUtils.getRealDeviceMaxSize(getContext());
            height = DeviceInfoUtils.getRealDeviceMinSize(getContext());
        }
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) getLayoutParams();
        lps.width = width;
        lps.height = height;
        lps.gravity = Gravity.CENTER;
        setLayoutParams(lps);
    }

    /**
     * The pointer index is packed into the action bits; for example, a second finger's
     * ACTION_POINTER_DOWN carries index 1, and this returns 1.
     */
    protected int getPointerIndex(int action) {
        return ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the mode changes below. onScaleBegin only re-pivots
        // once mode is already ZOOM, which is set when the second finger goes down.
        mScaleDetector.onTouchEvent(ev);

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "ACTION_UP, ACTION_CANCEL : "+(ev.getAction() & MotionEvent.ACTION_MASK));
                mode = Mode.NONE;
                break;
            // Every new gesture starts as drawing, and no translation is applied while mode is
            // DRAW (see the check after the switch).
            case MotionEvent.ACTION_DOWN:
                mIsPinchScale = false;

                mode = Mode.DRAW;
                mIsEnableSecondTouch = true;
                mFirstPointerIndex = getPointerIndex(ev.getAction());
                mFirstPoint.set(getActiveX(ev, mFirstPointerIndex), getActiveY(ev, mFirstPointerIndex));
                Log.d(TAG, "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = getPointerIndex(ev.getAction());
                // Only a lift of one of the first two fingers is handled. The survivor is the
                // other index of 0 and 1, and its baseline is reset so the next move does not
                // jump.
                if (pointerIndex < 2) {
                    mode = Mode.DRAG;
                    mCurrentPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    mLastPoint.set(getActiveX(ev, mCurrentPointerIndex), getActiveY(ev, mCurrentPointerIndex));
                    mIsEnableSecondTouch = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsPinchScale = true;
                mode = Mode.ZOOM;

                // A copied event turned into ACTION_CANCEL is sent only to the drawing group, so
                // the stroke begun by the first finger is dropped. The copy is recycled, and the
                // original event still reaches super below.
                MotionEvent motionEvent = MotionEvent.obtain(ev);
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                mDrawViewGroup.dispatchTouchEvent(motionEvent);
                motionEvent.recycle();
                Log.d(TAG, "ACTION_POINTER_DOWN mIsEnableSecondTouch = "+mIsEnableSecondTouch);
                if (mIsEnableSecondTouch) {
                    mSecondPointerIndex = getPointerIndex(ev.getAction());
                    mSecondPoint.set(ev.getX(mSecondPointerIndex), ev.getY(mSecondPointerIndex));
                    mIsEnableSecondTouch = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans by the average motion of both fingers. For example, the first finger moves
                // +10 and the second +4 in x: translate gains 7, and tolerance is |10 − 4| = 6.
                if (mode == Mode.ZOOM) {
                    final float x0 = getActiveX(ev, mFirstPointerIndex);
                    final float y0 = getActiveY(ev, mFirstPointerIndex);
                    final float x1 = getActiveX(ev, mSecondPointerIndex);
                    final float y1 = getActiveY(ev, mSecondPointerIndex);
                    float mdx = x0 - mFirstPoint.x;
                    float mdy = y0 - mFirstPoint.y;
                    float sdx = x1 - mSecondPoint.x;
                    float sdy = y1 - mSecondPoint.y;
                    float dx = mdx - sdx;
                    float dy = mdy - sdy;
                    mTouchTolerance = (float) Math.sqrt(dx * dx + dy * dy);
                    mTranslateX += (mdx + sdx) / 2;
                    mTranslateY += (mdy + sdy) / 2;
                    mFirstPoint.set(x0, y0);
                    mSecondPoint.set(x1, y1);
                } else if (mode == Mode.DRAG) {
                    float x = getActiveX(ev, mCurrentPointerIndex);
                    float y = getActiveY(ev, mCurrentPointerIndex);
                    float dx = x - mLastPoint.x;
                    float dy = y - mLastPoint.y;
                    mTranslateX += dx;
                    mTranslateY += dy;
                    mLastPoint.set(x, y);
                }
                break;
        }
        // While the detector is scaling, onScale places the wrapper through
        // motionScaleTranslation, so the plain pan is applied only outside scaling and outside
        // DRAW.
        if (!mScaleDetector.isInProgress() && mode != Mode.DRAW) {
            motionTranslation();
        }
        mSliceView.setPinchScaleStatus(mIsPinchScale);

        // The event is still dispatched to the children, including the drawing group.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Scale gesture detector
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float factor = scaleGestureDetector.getScaleFactor();
        // Change in finger span since the previous callback, in pixels; the baseline is refreshed
        // at the end of each call and in onScaleBegin.
        float versorScale = mInitialDistance - scaleGestureDetector.getCurrentSpan();

        float previousScale = mScale;
        mScale *= factor;
        mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));
        // Small changes count as jitter and keep the previous scale. For example, at scale 1.0 a
        // span change of 0.6 px keeps the old value. The test compares against the new clamped
        // scale.
        if (Math.abs(versorScale) <= mScale || mTouchTolerance <= mScale) {
            mScale = previousScale;
            mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));
        }
        motionScaleTranslation();

        mInitialDistance = scaleGestureDetector.getCurrentSpan();

        // The wrapper's visible rectangle changes with every scale step, so the slice view and
        // guide are refreshed after it.
        mCaptureLayoutWrapper.getGlobalVisibleRect(mCaptureWrapperGlobalRect);
        mSliceView.setCaptureWrapperGlobalRect(mCaptureWrapperGlobalRect);
        mSliceView.adjustSliceView();
        mQuickModeQGuideLayout.onScale();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        mInitialDistance = scaleGestureDetector.getCurrentSpan();
        if (mode == Mode.ZOOM) {
            mNewPivotX = scaleGestureDetector.getFocusX();
            mNewPivotY = scaleGestureDetector.getFocusY();
            // Moving the pivot would shift the already scaled view, so translation is adjusted by
            // (oldPivot − newPivot) × (1 − scale). For example, at scale 0.8 with the pivot moving
            // from 500 to 300, translation gains 200 × 0.2 = 40.
            mTranslateX = mCaptureLayoutWrapper.getTranslationX() + (mCaptureLayoutWrapper.getPivotX() - mNewPivotX) * (1 - mCaptureLayoutWrapper.getScaleX());
            mTranslateY = mCaptureLayoutWrapper.getTranslationY() + (mCaptureLayoutWrapper.getPivotY() - mNewPivotY) * (1 - mCaptureLayoutWrapper.getScaleY());
            mCaptureLayoutWrapper.setTranslationX(mTranslateX);
            mCaptureLayoutWrapper.setTranslationY(mTranslateY);
            mCaptureLayoutWrapper.setPivotX(mNewPivotX);
            mCaptureLayoutWrapper.setPivotY(mNewPivotY);

            mCaptureLayoutWrapper.getGlobalVisibleRect(mCaptureWrapperGlobalRect);
            mSliceView.setCaptureWrapperGlobalRect(mCaptureWrapperGlobalRect);
            mSliceView.adjustSliceView();
            return true;
        }
        // Returning false tells the detector not to start a scale gesture unless a second finger
        // put the layout in ZOOM.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        mCaptureLayoutWrapper.getGlobalVisibleRect(mCaptureWrapperGlobalRect);
        mSliceView.setCaptureWrapperGlobalRect(mCaptureWrapperGlobalRect);
        mSliceView.adjustSliceView();
    }

    protected void motionScaleTranslation() {
        if (mCaptureLayoutWrapper != null) {
            mCaptureLayoutWrapper.setScaleX(mScale);
            mCaptureLayoutWrapper.setScaleY(mScale);

            calculateTranslation();

            mCaptureLayoutWrapper.setTranslationX(mTranslateX);
            mCaptureLayoutWrapper.setTranslationY(mTranslateY);

            // When the wrapper is centred horizontally, the real hit rect after scaling is
            // measured and shifted so both side gaps match. For example, a left gap of 50 and a
            // right gap of 30 give delta 10, leaving 40 and 40.
            if (!mIsTranslateX) {
                Rect rect = new Rect();
                mCaptureLayoutWrapper.getHitRect(rect);
                float deltaX = (float) (rect.left - (getWidth() - rect.right)) / 2;
                mTranslateX -= deltaX;
                mCaptureLayoutWrapper.setTranslationX(mTranslateX);
            }

            // Same correction vertically, balancing the gap above against the gap below when the
            // content fits the height.
            if (!mIsTranslateY) {
                Rect rect = new Rect();
                mCaptureLayoutWrapper.getHitRect(rect);
                float bottomSpace = getHeight() - rect.bottom;
                float deltaY = (float) (rect.top - bottomSpace) / 2;
                mTranslateY -= deltaY;
                mCaptureLayoutWrapper.setTranslationY(mTranslateY);
            }
        }
    }

    protected void motionTranslation() {
        if (mCaptureLayoutWrapper != null) {
            calculateTranslation();
            // Only axes that allow panning receive the new translation; centred axes keep the
            // value last set on the view.
            if (mIsTranslateX) {
                mCaptureLayoutWrapper.setTranslationX(mTranslateX);
            }
            if (mIsTranslateY) {
                mCaptureLayoutWrapper.setTranslationY(mTranslateY);
            }
        }
    }

    /**
     * Offsets the view's layout box by the current translation without applying scale; edges are
     * truncated to whole pixels.
     */
    protected void computeRect(View view, RectF outRect) {
        float width = view.getWidth();
        float height = view.getHeight();
        outRect.left = (int) (view.getLeft() + mTranslateX);
        outRect.top = (int) (view.getTop() + mTranslateY);
        outRect.right = outRect.left + view.getWidth();
        outRect.bottom = outRect.top + view.getHeight();
    }

    protected void calculateTranslation() {
        Rect rect = new Rect();
        // The hit rect already includes scale and translation, so its width and height are the
        // on-screen scaled size.
        mCaptureLayoutWrapper.getHitRect(rect);
        int toolbarHeight = (int)getResources().getDimension(R.dimen.capture_plus_toolbar_height);

        int vw = getWidth();
        int vh = getHeight();
        float width = rect.width();
        float height = rect.height();

        // From 1x upward, horizontal panning is allowed. Narrow content is centred, while wide
        // content is pushed back so no gap opens at either edge. For example, with vw 1080, width
        // 1300 and left 20, translate loses 20.
        if (mScale >= 1) {
            mIsTranslateX = true;
            if (width <= vw) {
                mTranslateX += -rect.left + (vw - width) / 2;
            } else if (rect.left > 0) {
                mTranslateX += -rect.left;
            } else if (rect.right < vw) {
                mTranslateX += vw - rect.right;
            }
        } else {
            // Below 1x, the wrapper is always centred horizontally and free panning on x is
            // disabled.
            mIsTranslateX = false;
            mTranslateX += -rect.left + (vw - width) / 2;
        }

        mIsTranslateY = true;
        // Content that fits the height is centred with vertical panning off. Otherwise its top may
        // not sit below the toolbar plus notch margin, and its bottom may not rise above the
        // navigation bar and toolbar.
        if (height <= vh) {
            mTranslateY += -rect.top + (vh - height) / 2;
            mIsTranslateY = false;
        } else if (rect.top > (toolbarHeight + mTopMargin)) {
            mTranslateY += -rect.top + toolbarHeight + mTopMargin;
        } else if (rect.bottom < vh - mNaviBarSize - toolbarHeight) {
            mTranslateY += vh - mNaviBarSize - toolbarHeight - rect.bottom;
        }
    }

    protected float getActiveX(MotionEvent event, int pointerIndex) {
        // A stored index can be out of range for this event, for example after a finger lifts; the
        // lookup then falls back to the first pointer.
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    protected float getActiveY(MotionEvent event, int pointerIndex) {
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private boolean isScrollAction() {
        return mFirstPointerDownEventTime - mFirstDownEventTime < SCROLL_TOUCH_TIME_THRESHOLD || !mIsPinchScale;
    }

    public float getScale() {
        return mScale;
    }
}
