/*
 * A ScrollView that adds pinch zoom between 0.8 and 4.0 and two-finger panning on top of vertical
 * scrolling, using the view's own scale, pivot and translation, and reports scroll state to a
 * listener. The root layout turns handling on or off through setTouchEnable and supplies pointer
 * indices and shared PointF objects before a pinch. dispatchTouchEvent tracks a Mode: DRAW on
 * down, ZOOM on a second finger, DRAG when one of two fingers lifts, NONE on up or cancel. The
 * ScaleGestureDetector callbacks set scale and pivot, and calculateTranslation keeps the scaled
 * content centred or pinned to its edges. A fling starts a runnable that polls scrollY every 100
 * ms and reports IDLE once it stops moving.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ScrollView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener.State;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class LongQuickVerticalScrollView extends ScrollView implements
        ScaleGestureDetector.OnScaleGestureListener {
    private final static String TAG = LongQuickVerticalScrollView.class.getSimpleName();

    private enum Mode {
        NONE, DRAG, ZOOM, DRAW, SCROLL
    }

    /**
     * When false, interception and onTouchEvent return false and dispatch skips all zoom and pan
     * bookkeeping, though children still get the event through super.
     */
    private boolean mEnabled = true;
    protected float mScale = 0.8f;
    protected float mNewPivotX;
    protected float mNewPivotY;
    /**
     * Target translation built up from finger deltas and edge clamping, applied by
     * motionTranslation or motionScaleTranslation.
     */
    protected float mTranslateX;
    protected float mTranslateY;
    protected PointF mFirstPoint = new PointF();
    protected PointF mSecondPoint = new PointF();
    protected PointF mLastPoint = new PointF();
    protected int mFirstPointerIndex = 0;
    protected int mSecondPointerIndex = 0;
    protected int mCurrentPointerIndex = 0;

    protected Mode mode = Mode.NONE;
    protected boolean mIsEnableSecondTouch = false;
    /**
     * Added to the toolbar height to form the top limit when clamping vertically.
     */
    protected int mTopMargin = 0;
    /**
     * Set by calculateTranslation: true when that axis may be panned, false when the content is
     * forced to the centre.
     */
    protected boolean mIsTranslateX = false;
    protected boolean mIsTranslateY = false;

    protected static final float MIN_ZOOM = 0.8f;
    protected static final float MAX_ZOOM = 4.0f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Finger span at the last scale callback, used to measure how much the span changed since
     * then.
     */
    private float mInitialDistance;
    /**
     * Length of the difference between the two fingers' movements on the last ZOOM move; near zero
     * means the fingers moved together as a pan.
     */
    private float mTouchTolerance;
    private int mPreviousPosition;
    private Runnable mScrollChecker;
    private State mScrollState = State.IDLE;
    private OnScrollStateChangeListener mScrollStateChangeListener;
    /**
     * Set by onFling and cleared when polling sees no movement; while set, the scale detector is
     * not fed and scroll changes are reported as SCROLL.
     */
    private boolean mIsFling;

    private LongDrawViewGroup mDrawViewGroup;

    public LongQuickVerticalScrollView(Context context) {
        super(context);
        init();
    }

    public LongQuickVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongQuickVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);

        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mGestureDetector = new GestureDetector(getContext(), new FlingListener());
        mScrollChecker = new Runnable() {
            @Override
            public void run() {
                final int newPosition = getScrollY();
                // An unchanged scrollY since the last poll means the fling has ended; otherwise
                // the position is stored and checked again after 100 ms.
                if (mPreviousPosition - newPosition == 0) {
                    mScrollState = State.IDLE;
                    mIsFling = false;
                    if (mScrollStateChangeListener != null) {
                        mScrollStateChangeListener.onScrollStateChange(mScrollState);
                    }
                    Log.d(TAG, "onScrollStateChange() : " + mScrollState);
                    removeCallbacks(mScrollChecker);
                } else {
                    mPreviousPosition = getScrollY();
                    postDelayed(mScrollChecker, 100);
                }
            }
        };
        if (DeviceInfoUtils.isRTLLanguage()) {
            setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEnabled) {
            mGestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setTouchEnable(boolean enabled) {
        mEnabled = enabled;
    }

    public State getScrollState() {
        return mScrollState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEnabled) {
            // Keeping a fling away from the scale detector stops it from starting a pinch.
            if (!mIsFling) {
                mScaleDetector.onTouchEvent(ev);
            }
            int pointerIndex = 0;
            float pointerX = 0;
            float pointerY = 0;

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A single finger is drawing, so no translation is applied for it.
                    mode = Mode.DRAW;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (mode == Mode.ZOOM) {
                        float firstX = getActiveX(ev, mFirstPointerIndex);
                        float firstY = getActiveY(ev, mFirstPointerIndex);
                        float secondX = getActiveX(ev, mSecondPointerIndex);
                        float secondY = getActiveY(ev, mSecondPointerIndex);
                        // Per-finger movement since the last event, e.g. both fingers moving
                        // (10,0) gives tolerance 0 and a pan of 10, while (10,0) and (-10,0) give
                        // tolerance 20 and no pan.
                        float deltaX1 = firstX - mFirstPoint.x;
                        float deltaY1 = firstY - mFirstPoint.y;
                        float deltaX2 = secondX - mSecondPoint.x;
                        float deltaY2 = secondY - mSecondPoint.y;
                        float deltaX = deltaX1 - deltaX2;
                        float deltaY = deltaY1 - deltaY2;
                        mTouchTolerance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        mTranslateX += (deltaX1 + deltaX2) / 2;
                        mTranslateY += (deltaY1 + deltaY2) / 2;

                        // These points may be the root layout's own instances, so it sees the
                        // update as well.
                        mFirstPoint.set(firstX, firstY);
                        mSecondPoint.set(secondX, secondY);
                    } else if (mode == Mode.DRAG) {
                        // With one finger left, the content follows that finger's movement from
                        // mLastPoint.
                        pointerX = getActiveX(ev, mCurrentPointerIndex);
                        pointerY = getActiveY(ev, mCurrentPointerIndex);
                        float deltaX = pointerX - mLastPoint.x;
                        float deltaY = pointerY - mLastPoint.y;
                        mTranslateX += deltaX;
                        mTranslateY += deltaY;
                        mLastPoint.set(pointerX, pointerY);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting the last finger reports IDLE; a running fling then reports again
                    // through onScrollChanged.
                    mScrollState = State.IDLE;
                    if (mScrollStateChangeListener != null) {
                        mScrollStateChangeListener.onScrollStateChange(mScrollState);
                    }
                    mode = Mode.NONE;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerIndex = getPointerIndex(ev.getAction());
                    // If pointer 0 lifts, pointer 1 is followed, and the other way round; pointers
                    // beyond the first two are ignored.
                    if (pointerIndex < 2) {
                        mode = Mode.DRAG;
                        mCurrentPointerIndex = pointerIndex == 0 ? 1 : 0;
                        pointerX = getActiveX(ev, mCurrentPointerIndex);
                        pointerY = getActiveY(ev, mCurrentPointerIndex);
                        mLastPoint.set(pointerX, pointerY);
                        mIsEnableSecondTouch = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Cancel the touch in progress on the draw view group
                    mode = Mode.ZOOM;
                    // A copy is cancelled so the original event keeps its pointer-down action for
                    // this view and super.
                    MotionEvent event = MotionEvent.obtain(ev);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    mDrawViewGroup.dispatchTouchEvent(event);
                    event.recycle();
                    if (mIsEnableSecondTouch) {
                        mIsEnableSecondTouch = false;
                    }
                    break;
                }
            }

            // Translation is applied after every event except single-finger drawing and an active
            // scale, where onScale handles it.
            if (!mScaleDetector.isInProgress() && mode != Mode.DRAW) {
                motionTranslation();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fling-driven scrolling reports SCROLL, any other scroll change DRAG.
        if (mIsFling) {
            mScrollState = State.SCROLL;
        } else {
            mScrollState = State.DRAG;
        }
        if (mScrollStateChangeListener != null) {
            mScrollStateChangeListener.onScrollStateChange(mScrollState);
        }
    }

    public void setOnScrollStateListener(OnScrollStateChangeListener listener) {
        mScrollStateChangeListener = listener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        float span = mInitialDistance - detector.getCurrentSpan();
        // The factor is applied and clamped to 0.8..4.0 before deciding whether to keep it.
        mScale *= scale;
        mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));

        // The factor is undone for jitter or a pan: e.g. at scale 1.0 a factor of 1.02 with a span
        // change of 0.5 px gives 0.5 <= 1.02, so mScale returns to 1.0.
        if (Math.abs(span) <= mScale || mTouchTolerance <= mScale) {
            mScale /= scale;
            mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));
        }
        motionScaleTranslation();
        // Stores the span so the next callback compares against this one.
        mInitialDistance = detector.getCurrentSpan();
        Rect modifyRect = new Rect();
        getHitRect(modifyRect);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Recorded even when the gesture is refused; returning false unless in ZOOM tells the
        // detector not to scale.
        mInitialDistance = detector.getCurrentSpan();
        if (mode != Mode.ZOOM) {
            return false;
        }

        mNewPivotX = detector.getFocusX();
        mNewPivotY = detector.getFocusY();

        // Moving the pivot of a scaled view shifts it, so translation gains (oldPivot - newPivot)
        // * (1 - scale); e.g. scale 2 with the pivot moving from 100 to 150 adds 50 and the
        // content stays put.
        mTranslateX = getTranslationX() + (getPivotX() - mNewPivotX) * (1 - getScaleX());
        mTranslateY = getTranslationY() + (getPivotY() - mNewPivotY) * (1 - getScaleY());

        setTranslationX(mTranslateX);
        setTranslationY(mTranslateY);

        setPivotX(mNewPivotX);
        setPivotY(mNewPivotY);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    protected void motionScaleTranslation() {
        setScaleX(mScale);
        setScaleY(mScale);

        calculateTranslation();

        setTranslationX(mTranslateX);
        setTranslationY(mTranslateY);

        // An axis that cannot pan is recentred from the hit rect, e.g. left 30 and right gap 50
        // give (30 - 50) / 2 = -10, so translation grows by 10 and both gaps become 40.
        if (!mIsTranslateX) {
            Rect rect = new Rect();
            getHitRect(rect);
            float newTranslateX = ((float) rect.left - (getWidth() - rect.right)) / 2;
            mTranslateX -= newTranslateX;
            setTranslationX(mTranslateX);
        }
        if (!mIsTranslateY) {
            Rect rect = new Rect();
            getHitRect(rect);
            float newTranslateY = (rect.top - (float) (getHeight() - rect.bottom)) / 2;
            mTranslateY -= newTranslateY;
            setTranslationY(mTranslateY);
        }
        Rect modifyRect = new Rect();
        getHitRect(modifyRect);
    }

    /**
     * Applies clamped translation only on axes calculateTranslation marked as pannable.
     */
    protected void motionTranslation() {
        calculateTranslation();
        if (mIsTranslateX) {
            setTranslationX(mTranslateX);
        }
        if (mIsTranslateY) {
            setTranslationY(mTranslateY);
        }
    }

    /**
     * Bounds in parent coordinates from layout position plus translation, ignoring scale, with
     * left and top truncated to whole pixels.
     */
    protected void computeRect(View v, RectF rect) {
        rect.left = (int) (v.getLeft() + v.getTranslationX());
        rect.top = (int) (v.getTop() + v.getTranslationY());
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
    }

    /**
     * Compares the scaled hit rect with the view's unscaled size and adjusts mTranslateX and
     * mTranslateY so no gap opens at an edge.
     */
    protected void calculateTranslation() {
        Rect rect = new Rect();
        getHitRect(rect);
        int abarHeight = (int) getResources()
                .getDimension(R.dimen.capture_plus_toolbar_height);
        int curviewWidth = getWidth();
        int curViewHeight = getHeight();
        float newIVWidth = rect.width();
        float newIVHeight = rect.height();

        // From scale 1 up, content narrower than the view is centred; otherwise a gap on the left
        // pulls the left edge to 0, or one on the right pushes the right edge to the view width.
        if (mScale >= 1) {
            mIsTranslateX = true;
            if (newIVWidth <= curviewWidth) {
                mTranslateX += ((curviewWidth - newIVWidth) / 2) - rect.left;
            } else if (rect.left > 0) {
                mTranslateX -= rect.left;
            } else if (rect.right < curviewWidth) {
                mTranslateX += curviewWidth - rect.right;
            }
        } else {
            mIsTranslateX = false;
            mTranslateX += ((curviewWidth - newIVWidth) / 2) - rect.left;
        }

        // Vertically, content that fits is centred and cannot pan; taller content has its top held
        // at or above toolbar height plus mTopMargin, e.g. top 200 with toolbar 150 moves it up by
        // 50, and its bottom held at or below height minus toolbar height.
        mIsTranslateY = true;
        if (newIVHeight <= curViewHeight) {
            mTranslateY += ((curViewHeight - newIVHeight) / 2) - rect.top;
            mIsTranslateY = false;
        } else if (rect.top > abarHeight + mTopMargin) {
            mTranslateY -= rect.top;
            mTranslateY += abarHeight + mTopMargin;
        } else if (rect.bottom < curViewHeight - abarHeight) {
            mTranslateY += curViewHeight - abarHeight - rect.bottom;
        }
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Falls back to the primary pointer's coordinate when the index lookup throws.
     */
    protected float getActiveX(MotionEvent ev, int pointerIndex) {
        try {
            return ev.getX(pointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    protected float getActiveY(MotionEvent ev, int pointerIndex) {
        try {
            return ev.getY(pointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawing layer inside this view, sent a cancel whenever a second finger lands.
        mDrawViewGroup = (LongDrawViewGroup) findViewById(R.id.drawView);
    }

    public void setEnableSecondTouch(boolean enableSecondTouch) {
        mIsEnableSecondTouch = enableSecondTouch;
    }

    /**
     * Keeps the caller's object rather than a copy, so ZOOM moves write into the caller's point.
     */
    public void setFirstPoint(PointF firstPoint) {
        mFirstPoint = firstPoint;
    }

    public void setFirstPointerIndex(int firstPointerIndex) {
        mFirstPointerIndex = firstPointerIndex;
    }

    public void setSecondPoint(PointF secondPoint) {
        mSecondPoint = secondPoint;
    }

    public void setSecondPointerIndex(int secondPointerIndex) {
        mSecondPointerIndex = secondPointerIndex;
    }

    protected int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    /**
     * onFling marks the fling and starts the position polling that later reports IDLE.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mIsFling = true;
            post(mScrollChecker);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
