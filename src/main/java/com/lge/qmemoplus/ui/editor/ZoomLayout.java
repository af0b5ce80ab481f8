/*
 * Pinch-zooms and pans the first child view of this FrameLayout by setting its scale, pivot and
 * translation, and shares touch handling with a QVerticalScrollView and a DrawViewGroup found by
 * id after inflation. Callers pass each touch event to dispatchTouchEventLocal, which feeds three
 * detectors before running its own finger-state logic and returning whether the event was
 * consumed: a pivot-only scale detector (given child-space coordinates), the main scale detector
 * and a fling detector. The pivot detector's onScaleBegin stores the pinch focus that the main
 * detector's onScaleBegin then reads, which is why it is fed first. Scale, drag offsets and
 * translation bounds are shared fields that these listeners update, and they are clamped before
 * applyScaleAndTranslation writes them to the child.
 */
package com.lge.qmemoplus.ui.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.lang.reflect.Field;
import java.util.Locale;

public class ZoomLayout extends FrameLayout {
    private static final String TAG = "[ZoomLayout] ";
    /**
     * Maximum gap in milliseconds between the first ACTION_DOWN and a second pointer for the pair
     * to count as a two-finger gesture; a slower second finger sets mIgnoreSecondTouch and both
     * scale detectors then refuse to begin.
     */
    private static final long SCROLL_TOUCH_TIME_THRESHOLD = 100;

    /**
     * Delay after the last scale change before the zoom-rate label fades out.
     */
    private static final int ZOOM_VIEW_TIMEOUT = 2 * 1000;

    private DrawViewGroup mDrawViewGroup;

    private Mode mMode = Mode.NONE;

    // Scale
    public static final float MIN_ZOOM = 1.0f;
    public static final float MAX_ZOOM = 3.0f;

    /**
     * Current zoom factor, kept within MIN_ZOOM..MAX_ZOOM by onScale and set back to 1 by
     * resetScale.
     */
    private float mScale = 1;
    /**
     * Factor applied by the previous onScale step; 0 means there is none, so the next factor is
     * accepted whatever its sign.
     */
    private float mLastScaleFactor = 0;

    // ScaleGestureDetector
    private ScaleGestureDetector mScaleDetector;
    /**
     * Tuned through reflection in init to begin on almost any two-finger contact, so it captures
     * the pinch focus before mScaleDetector starts scaling.
     */
    private ScaleGestureDetector mScaleDetectorForPivot;
    private GestureDetector mGestureDetector;

    /**
     * Anchor for a drag: the finger position minus the offset already applied, so mDx/mDy continue
     * from the previous translation instead of jumping back to zero.
     */
    private float mFirstMovedPosX = 0;
    private float mFirstMovedPosY = 0;

    /**
     * Target translation that applyScaleAndTranslation writes to the child after it has been
     * clamped.
     */
    private float mDx = 0;
    private float mDy = 0;

    /**
     * Translation at the end of the last gesture; dragStart subtracts it so the next drag resumes
     * from there.
     */
    private float mPrevDx = 0;
    private float mPrevDy = 0;

    private QVerticalScrollView mScrollView = null;

    /**
     * Drives vertical flings while zoomed; null until the first onFling.
     */
    private FlingAnimation mFlingAnimationY = null;

    private float mPrevValue = 0;
    /**
     * Child translationY captured at fling start; the top-overscroll branch adds to this snapshot
     * rather than to the current translation.
     */
    private float mChildTranslationYBeforeFling = 0;

    private IZoomLayoutCallback mZoomCallback;

    private TextView mZoomRateView;
    private Handler mHandler;
    /**
     * False between readyToDrag and dragStart; while it is false and the view is zoomed, moves
     * within mTouchSlop are withheld from both the scroll view and the draw view.
     */
    private boolean mIsOkToDrag = false;

    private float mActionDownStartPosX;
    private float mActionDownStartPosY;

    /**
     * mZoomTouchSlop becomes the main detector's span slop; mTouchSlop, 10 px larger, is the move
     * distance needed to start a drag.
     */
    private int mZoomTouchSlop = 0;
    private int mTouchSlop = 0;

    /**
     * Pinch focus in the child's own coordinates, captured by the pivot detector; -1 until the
     * first capture.
     */
    private float mNewPivotPointX = -1;
    private float mNewPivotPointY = -1;

    private boolean mIsDrawingOnlyPen = false;

    /**
     * Set by dragStart and cleared when a fling starts, so each drag allows at most one fling.
     */
    private boolean mNeedToFling = false;
    private boolean mIsZoomMode = false;

    /**
     * mTwoTouched marks a second finger that arrived within the time threshold;
     * mOneFingerTouchedInPenMode marks a finger touch while only the pen draws. Either one lets a
     * zoomed view be dragged.
     */
    private boolean mTwoTouched = false;
    private boolean mOneFingerTouchedInPenMode = false;

    private long mFirstDownEventTime;

    private enum Mode {
        NONE,
        DRAG,
        ZOOM,
    }

    /**
     * Notified with the final scale when a pinch ends.
     */
    public interface IZoomLayoutCallback {
        void onScaleEnd(float scale);
    }

    /**
     * Largest translations allowed in each direction, recomputed on every drag or zoom event as
     * (scale - 1) times the pivot-to-edge distance; mMaxLeftTranslationY and mMaxRightTranslationY
     * bound translationX. All are -1 until the first such event, which resetZoomLayout checks.
     */
    private float mMaxTopTranslationY = -1;
    private float mMaxBottomTranslationY = -1;

    private float mMaxLeftTranslationY = -1;
    private float mMaxRightTranslationY = -1;

    /**
     * Set when the second pointer arrives too late; cleared on pointer up, up or cancel.
     */
    private boolean mIgnoreSecondTouch = false;

    /**
     * Distances from the pivot to the child's top, bottom, left and right edges in unscaled
     * pixels, set in onScaleBegin; -1 before any zoom.
     */
    private float mTopDiff = -1;
    private float mBottomDiff = -1;

    private float mLeftDiff = -1;
    private float mRightDiff = -1;

    public ZoomLayout(Context context) {
        super(context);

        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ZoomLayout(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Created here because updateZoomRateView posts its fade-out through this handler.
        mHandler = new Handler();
        mScaleDetectorForPivot = new ScaleGestureDetector(context,
                getScaleGestureListener2());
        mScaleDetector = new ScaleGestureDetector(context,
                getScaleGestureListener());
        mGestureDetector = new GestureDetector(context, getGestureListener());

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Example: a scaled touch slop of 8 px gives a span slop of 32 px and a drag threshold of
        // 42 px.
        mZoomTouchSlop = vc.getScaledTouchSlop() * 4;
        mTouchSlop = mZoomTouchSlop + 10;
        // change spanslop
        try {
            // Writes private ScaleGestureDetector fields by reflection; if a field is missing, the
            // exception is printed and the detector keeps its default value.
            Field field = mScaleDetector.getClass().getDeclaredField("mSpanSlop");
            field.setAccessible(true);
            field.setInt(mScaleDetector, mZoomTouchSlop);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A span slop and minimum span of 1 make the pivot detector begin as soon as two
            // fingers are down, ahead of the main detector.
            Field fieldForPivot = mScaleDetectorForPivot.getClass().getDeclaredField("mSpanSlop");
            fieldForPivot.setAccessible(true);
            fieldForPivot.setInt(mScaleDetectorForPivot, 1);

            Field fieldForMinSpan = mScaleDetectorForPivot.getClass().getDeclaredField("mMinSpan");
            fieldForMinSpan.setAccessible(true);
            fieldForMinSpan.setInt(mScaleDetectorForPivot, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Both views are looked up anywhere below this layout and need not be the zoomed child;
        // touch and fling handling rely on both being present in the inflated layout.
        mScrollView = (QVerticalScrollView) findViewById(R.id.scrollView);
        mDrawViewGroup = (DrawViewGroup) findViewById(R.id.drawView);
        super.onFinishInflate();
    }

    public void setOnZoomChangedListener(IZoomLayoutCallback callback) {
        mZoomCallback = callback;
    }

    public void setZoomRateView(TextView tv) {
        mZoomRateView = tv;
    }

    /**
     * Shows or hides the zoom-rate label and refreshes its text. Removing every pending message
     * first cancels any earlier scheduled hide, so during a pinch the label stays up until
     * ZOOM_VIEW_TIMEOUT after the last scale step. setZoomRateView must have been called before
     * any pinch.
     */
    private void updateZoomRateView(boolean showOrHide) {
        // cancel previous
        mHandler.removeCallbacksAndMessages(null);
        final int visibility = showOrHide ? VISIBLE : GONE;
        // Fades only when the visibility actually changes; a repeated show just updates the text.
        if (mZoomRateView.getVisibility() == GONE && visibility == VISIBLE) {
            mZoomRateView.setVisibility(visibility);
            mZoomRateView.setAlpha(0f);
            mZoomRateView.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(null)
                    .start();
        } else if (mZoomRateView.getVisibility() == VISIBLE && visibility == GONE) {
            mZoomRateView
                    .animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Visibility becomes GONE only after the 300 ms fade has
                                    // finished.
                                    mZoomRateView.setVisibility(visibility);
                                    super.onAnimationEnd(animation);
                                }
                            }).start();
        }
        // The text is the floored percentage of the child's current scaleX; for example, 1.257
        // gives 125. The percent sign goes before the number for Arabic and after it otherwise.
        float zoomHeightRate = child().getScaleX();
        if (DeviceInfoUtils.isArabicLanguage()) {
            mZoomRateView.setText("%" + String.format("%d", (int) Math.floor(zoomHeightRate * 100f)));
        } else if ("fa".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            mZoomRateView.setText(String.format("%d", (int) Math.floor(zoomHeightRate * 100f)) + "%");
        } else {
            mZoomRateView.setText(Integer.toString((int) Math.floor(zoomHeightRate * 100f)) + "%");
        }
        // Each show schedules a hide; the hide call itself schedules nothing further.
        if (showOrHide) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateZoomRateView(false);
                }
            }, ZOOM_VIEW_TIMEOUT);
        }

    }

    /**
     * Builds a vertical fling for the zoomed child that moves the scroll view's position and, past
     * the top, the child's translation.
     */
    private GestureDetector.SimpleOnGestureListener getGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, final float velocityY) {
                // A new fling replaces any fling that is still running.
                if (mFlingAnimationY != null && mFlingAnimationY.isRunning()) {
                    mFlingAnimationY.cancel();
                }
                final int currentScrollY = mScrollView.getScrollY();
                final int scrollRange = mScrollView.computeVerticalScrollRange();

                mChildTranslationYBeforeFling = child().getTranslationY();

                Logd.d(TAG, "[onFling] "
                        + ", velocityY : " + velocityY
                        + ", currentScrollY : " + currentScrollY
                        + ", scrollRange : " + scrollRange
                        + ", currentTranslationY : " + mChildTranslationYBeforeFling
                        + ", mMaxTopTranslationY : " + mMaxTopTranslationY
                        + ", mMaxBottomTranslationY : " + mMaxBottomTranslationY);

                mFlingAnimationY = new FlingAnimation(new FloatValueHolder());
                // Velocity is negated because a downward finger fling (positive velocityY) must
                // lower the scroll position; the animated value is the target scroll Y.
                mFlingAnimationY.setStartVelocity(-velocityY);
                mFlingAnimationY.setStartValue(currentScrollY);
                // The FloatValueHolder means the animation moves no view property itself; the
                // update listener applies each value.
                mFlingAnimationY.setFriction(1.0f);
                mFlingAnimationY.setMinimumVisibleChange(1.0f);
                // Re-enables the scroll view when the fling ends or is cancelled, undoing the
                // disable done at start and on every frame.
                mFlingAnimationY.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(
                            DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logd.d(TAG, "[fling animation] [onAnimationEnd]");
                        QVerticalScrollView.enable();
                    }
                });

                mFlingAnimationY.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                    @Override
                    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                        QVerticalScrollView.disable();
                        float originalValue = value;
                        float curTransY = child().getTranslationY();
                        Logd.d(TAG, "[fling animation] [onAnimationUpdate] "
                                + "original value : " + originalValue
                                + ", cur transY : " + curTransY
                                + ", mMaxTopTranslationY : " + mMaxTopTranslationY
                                + ", mMaxBottomTranslationY : " + mMaxBottomTranslationY
                                + ", cur scroll : " + mScrollView.getScrollY()
                                + ", scrollRange : " + scrollRange);
                        // Top overscroll: the fling has gone past scroll 0, the scroll view is
                        // already at the top, and the child can still move down. The frame's value
                        // step is converted to translation in proportion to the scaled height over
                        // the scroll range; for example, height 1000 at scale 2 with range 3000
                        // turns a 30 px step into 20 px.
                        if (value < 0 && mScrollView.getScrollY() <= 0 && curTransY < mMaxTopTranslationY) {
                            float abValue = Math.abs(value);
                            float scrollAmount = Math.abs(abValue - mPrevValue);
                            float viewHeightScaled = child().getHeight() * mScale;
                            float viewHeightOrigin = child().getHeight();
                            float totalScrollAmount = mScrollView.computeVerticalScrollRange();
                            float total = (viewHeightScaled * scrollAmount) / totalScrollAmount;
                            Logd.d(TAG, "[fling animation][fomular] "
                                            + "prev : " + mPrevValue
                                            + ", cur : " + abValue
                                            + ", diff : " + scrollAmount
                                            + ", view height scaled : " + viewHeightScaled
                                            + ", view height origin: " + viewHeightOrigin
                                            + ", total scroll amount : " + totalScrollAmount
                                            + ", gap : " + mChildTranslationYBeforeFling
                                            + ", total value  : " + (mChildTranslationYBeforeFling + total)
                            );
                            float translationTo = mChildTranslationYBeforeFling + total;
                            // Clamps to the top bound; reaching that bound also ends the fling
                            // below.
                            if (translationTo > mMaxTopTranslationY) {
                                translationTo = mMaxTopTranslationY;
                            }
                            Logd.d(TAG, "[fling animation][applyScaleAndTranslation][Translate] "
                                            + "mScale : " + mScale
                                            + ", current translation : " + curTransY
                                            + ", translation to : " + translationTo
                                            + ", max : " + mMaxTopTranslationY
                            );
                            // Keeps the next drag anchored to where the fling left the child.
                            mPrevDy = translationTo;

                            child().setTranslationY(translationTo);
                            if (translationTo == mMaxTopTranslationY) {
                                if (mFlingAnimationY != null && mFlingAnimationY.isRunning()) {
                                    mFlingAnimationY.cancel();
                                    Logd.d(TAG, "[fling animation] fling scroll end trigger......----");
                                }
                            }
                        } else {
                            Logd.d(TAG, "[fling animation][Scroll] "
                                    + "scroll to : " + value
                                    + ", current translation : " + curTransY
                                    + ", mMaxTopTranslationY : " + mMaxTopTranslationY
                            );
                            mScrollView.scrollTo(mScrollView.getScrollX(), (int) value);
                        }
                        // Stored for the step computation on the next frame.
                        mPrevValue = value;
                    }
                });

                // Starts only after a real drag while zoomed; otherwise the animation is built but
                // never started, though it still replaces mFlingAnimationY.
                if (mNeedToFling && mScale > 1.0f) {
                    Logd.d(TAG, "[onFling] "
                            + "start "
                            + ", velocityY : " + velocityY
                            + ", currentScrollY : " + currentScrollY
                            + ", scrollRange : " + scrollRange
                            + ", currentTranslationY : " + mChildTranslationYBeforeFling
                            + ", mMaxTopTranslationY : " + mMaxTopTranslationY
                            + ", mMaxBottomTranslationY : " + mMaxBottomTranslationY);
                    mNeedToFling = false;
                    mScrollView.fling(0);
                    QVerticalScrollView.disable();
                    mFlingAnimationY.start();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
    }

    /**
     * If user selects only pen mode, finger gesture will be ingored in drawing view.
     */
    public boolean isZoomMode() {
        return mIsZoomMode;
    }

    public void setUsePenOnlyMode(boolean isPenEnabled) {
        Logd.d(TAG, "[zoom][setUsePenOnlyMode] penmode : " + isPenEnabled);
        // Passed to DeviceInfoUtils.isFingerTouchOnPenMode on each ACTION_DOWN.
        mIsDrawingOnlyPen = isPenEnabled;
    }

    /**
     * Check fling animation running...
     */
    public boolean isFlingAnimating() {
        if (mFlingAnimationY != null) {
            return mFlingAnimationY.isRunning();
        }
        return false;
    }

    private void readyToDrag(final MotionEvent ev) {
        // Clears mIsOkToDrag so a new drag must pass the slop test again, and records the raw
        // start point that ACTION_MOVE measures against.
        mIsOkToDrag = false;
        mActionDownStartPosY = ev.getRawY();
        mActionDownStartPosX = ev.getRawX();
    }

    private void dragStart(final MotionEvent ev) {
        mIsOkToDrag = true;
        mNeedToFling = true;
        mMode = Mode.DRAG;
        // Example: with mPrevDy 100 and the finger at y 500, the anchor is 400, so doDrag keeps
        // the translation at 100 until the finger moves.
        mFirstMovedPosX = ev.getX() - mPrevDx;
        mFirstMovedPosY = ev.getY() - mPrevDy;
    }

    private void doDrag(final MotionEvent ev) {
        // Only updates the targets; clamping and applying happen at the end of
        // dispatchTouchEventLocal.
        mDx = ev.getX() - mFirstMovedPosX;
        mDy = ev.getY() - mFirstMovedPosY;
    }

    /**
     * Dispatch touch event internally.
     */
    public boolean dispatchTouchEventLocal(final MotionEvent ev) {
        Logd.d(TAG, "[zoom][dispatchTouchEventLocal] action : " + ev.getActionMasked() + " posY : " + ev.getY() + " posX : " + ev.getX());
        View view = child();
        // The pivot detector gets a copy mapped into child space, because onScaleBegin passes its
        // focus to setPivotX/Y, which take child coordinates; the main and fling detectors get the
        // raw event.
        MotionEvent motionEvent2 = getTransformedMotionEvent(ev, view);
        mScaleDetectorForPivot.onTouchEvent(motionEvent2);
        motionEvent2.recycle();

        // Detectors run before the state switch, so onScaleBegin and onFling see the flags left by
        // earlier events, such as mTwoTouched from the preceding ACTION_POINTER_DOWN.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        boolean consume = false;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mFirstDownEventTime = ev.getEventTime();
                // Touching stops a running fling; cancelling also runs its end listener, which
                // re-enables the scroll view.
                if (mFlingAnimationY != null && mFlingAnimationY.isRunning()) {
                    mFlingAnimationY.cancel();
                }
                if (DeviceInfoUtils.isFingerTouchOnPenMode(getContext(), ev, mIsDrawingOnlyPen)) {
                    Logd.d(TAG, "[zoom][dispatchTouchEventLocal] finger touch down. but pen draw only mMode now..");
                    mOneFingerTouchedInPenMode = true;
                    readyToDrag(ev);
                }
                if (mScale > MIN_ZOOM) {
                    mScrollView.useDelayScroll(false);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Example: a second finger 150 ms after the first exceeds the 100 ms threshold, so
                // no two-finger state is set and scaling is refused until a pointer lifts.
                if (ev.getEventTime() - mFirstDownEventTime > SCROLL_TOUCH_TIME_THRESHOLD) {
                    Logd.d(TAG, "[ACTION_POINTER_DOWN] ignore second touch. touched slowly..");
                    mIgnoreSecondTouch = true;
                    break;
                }
                mTwoTouched = true;
                readyToDrag(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one of two fingers ends zoom mode; in pen mode the remaining finger
                // restarts the slop test from its own position.
                mIsZoomMode = false;
                mIgnoreSecondTouch = false;
                mMode = Mode.NONE;

                if (mOneFingerTouchedInPenMode) {
                    readyToDrag(ev);
                }
                if (mScale > MIN_ZOOM) {
                    if (mTwoTouched) {
                        QVerticalScrollView.disable();
                        dispatchEventToView(this.mDrawViewGroup, ev, MotionEvent.ACTION_CANCEL);
                    }
                }
                mTwoTouched = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Log.d(TAG, "[zoom][dispatchTouchEventLocal][move]"
                                + " mTwoTouched : " + mTwoTouched
                                + ", mOneFingerTouchedInPenMode : " + mOneFingerTouchedInPenMode
                                + ", mMode : " + mMode
                                + ", mScale : " + mScale
                                + ", mIsOkToDrag : " + mIsOkToDrag
                                + ", y : " + ev.getY());
                // The slop test runs only while zoomed, with two fingers or a pen-mode finger, and
                // before any drag or zoom has started.
                if ((mTwoTouched || mOneFingerTouchedInPenMode)
                        && mMode != Mode.DRAG && mMode != Mode.ZOOM && mScale > MIN_ZOOM && !mIsOkToDrag) {
                    final float diffDy = Math.abs(mActionDownStartPosY - ev.getRawY());
                    final float diffDx = Math.abs(mActionDownStartPosX - ev.getRawX());
                    // Past mTouchSlop in raw screen coordinates, dragging starts, the scroll
                    // view's current gesture is cancelled and its next move arrives as a down so
                    // it starts fresh. Within the slop, the scroll view stays disabled and the
                    // draw view is cancelled.
                    if (diffDy > mTouchSlop || diffDx > mTouchSlop) {
                        QVerticalScrollView.enable();
                        Logd.d(TAG, "[move]its ok to move !!!"
                                        + " cur trans y " + child().getTranslationY()
                                        + ", cur scroll : " + mScrollView.getScrollY()
                        );
                        dragStart(ev);
                        dispatchEventToView(this.mScrollView, ev, MotionEvent.ACTION_CANCEL);
                        mScrollView.changeNextMoveEventToActionDown();
                    } else {
                        Logd.d(TAG, "[move]its not enough !!!"
                                        + " cur trans y " + child().getTranslationY()
                                        + ", cur scroll : " + mScrollView.getScrollY()
                        );
                        QVerticalScrollView.disable();
                        dispatchEventToView(this.mDrawViewGroup, ev, MotionEvent.ACTION_CANCEL);
                    }
                }
                if (mMode == Mode.DRAG) {
                    Logd.d(TAG, "[move]its enough !!!"
                                    + " cur trans y " + child().getTranslationY()
                                    + ", cur scroll : " + mScrollView.getScrollY()
                                    + ", mDy : " + mDy
                                    + " mFirstMovedPosY : " + mFirstMovedPosY
                    );
                    doDrag(ev);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mMode = Mode.NONE;
                mIgnoreSecondTouch = false;
                if (mOneFingerTouchedInPenMode) {
                    mOneFingerTouchedInPenMode = false;
                }
                // Saved so that the next dragStart resumes from this translation.
                mPrevDx = mDx;
                mPrevDy = mDy;
                mTwoTouched = false;
                break;
            }
        }
        // Runs on every event while dragging or zooming, so the bounds follow the current scale.
        // Example: child height 1000, pivot y 400 and scale 2 give a top bound of 400 and a bottom
        // bound of 600, so mDy is clamped to -600..400.
        if (mMode == Mode.DRAG && mScale >= MIN_ZOOM || mMode == Mode.ZOOM) {
            final Rect childRect = new Rect();
            View child = child();
            child.getHitRect(childRect);
            // Stops ancestors from intercepting the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            mMaxTopTranslationY = mScale * mTopDiff - mTopDiff;
            mMaxBottomTranslationY = mScale * mBottomDiff - mBottomDiff;
            mMaxLeftTranslationY = mScale * mLeftDiff - mLeftDiff;
            mMaxRightTranslationY = mScale * mRightDiff - mRightDiff;

            // When the child is narrower than this layout, the horizontal bounds shrink by half
            // the width gap, and if its scaled hit rect is still narrower they grow back by half
            // of that gap. Example: layout 1080 and child 900 give 90 px; with a hit rect 1000
            // wide, 40 px is added back.
            if (child().getWidth() < getWidth()) {
                int diffWidth = getWidth() - child().getWidth();
                float paddingHorz = (diffWidth / 2);
                float paddingHorzRect = (getWidth() - childRect.width()) / 2;
                mMaxLeftTranslationY -= paddingHorz;
                mMaxRightTranslationY -= paddingHorz;
                if (childRect.width() < getWidth()) {
                    mMaxLeftTranslationY += paddingHorzRect;
                    mMaxRightTranslationY += paddingHorzRect;
                }
            }
            float translationYLimit = -mMaxBottomTranslationY;
            mDy = Math.min(Math.max(mDy, translationYLimit), mMaxTopTranslationY);
            mDx = Math.min(Math.max(mDx, -mMaxRightTranslationY), mMaxLeftTranslationY);
            applyScaleAndTranslation();
        }

        // Consumed while pinching, or while zoomed with two fingers or a pen-mode finger; false
        // otherwise.
        if (mIsZoomMode || (mScale > 1.0f && (mTwoTouched || mOneFingerTouchedInPenMode))) {
            consume = true;
        }

        Logd.i(TAG, "====[zoom][dispatchTouchEventLocal]"
                + " result  : " + consume
                + ", mMode : " + mMode
                + ", mIsZoomMode : " + mIsZoomMode
                + ", mScale : " + mScale
                + ", mTwoTouched : " + mTwoTouched
                + ", mOneFingerTouchedInPenMode : " + mOneFingerTouchedInPenMode
                + ", action  : " + ev.getActionMasked()
                + ", y  : " + ev.getY()
        );
        return consume;
    }

    private void dispatchEventToView(View nextView, MotionEvent originalEvent, int changeAction) {
        // Sends a copy with its action replaced, leaving the original event unchanged; the copy is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(originalEvent);
        event.setAction(changeAction);
        nextView.dispatchTouchEvent(event);
        Logd.d(TAG, "[dispatchEventToView] action : " + event.getActionMasked() + " posY : " + event.getY());
        event.recycle();
    }

    private void applyScaleAndTranslation() {
        // The scale uses the pivot set in onScaleBegin, and the translation is applied on top of
        // it, so the child is scaled about the pivot and then shifted by mDx/mDy.
        float prevTransY = child().getTranslationY();
        child().setScaleX(mScale);
        child().setScaleY(mScale);

        child().setTranslationX(mDx);
        child().setTranslationY(mDy);
        Logd.d(TAG, "[applyScaleAndTranslation]"
                        + " mScale : " + mScale
                        + ", mDx : " + mDx
                        + ", mDy : " + mDy
                        + ", before trans y : " + prevTransY
                        + ", after : " + child().getTranslationY()
        );
    }

    public float getScale() {
        return mScale;
    }

    private View child() {
        // The zoomed view is the first child; every transform in this class goes through this
        // method.
        return getChildAt(0);
    }

    public void resetScale() {
        Logd.d(TAG, "[resetScale]");
        mScale = 1.0f;
        child().setScaleX(1.0f);
        child().setScaleY(1.0f);
        child().setTranslationX(0);
        child().setTranslationY(0);
    }

    /**
     * Reset zoom layout to initial state.
     */
    public void resetZoomLayout() {
        // Acts only after at least one drag or zoom has computed the bounds, and only while the
        // scale is not 1.
        if (mMaxLeftTranslationY != -1 && mMaxRightTranslationY != -1 && mScale != 1.0f) {
            if (mZoomRateView != null && mZoomRateView.getVisibility() == VISIBLE) {
                mZoomRateView.setVisibility(GONE);
            }
            child().resetPivot();
            resetScale();
        }
    }

    private ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener2() {
        // Pivot-only detector: onScale returns true without changing the scale, so this detector
        // only records the focus of each pinch.
        return new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mIgnoreSecondTouch) {
                    Logd.d(TAG, "[PivotGesture] ignore scale cuz, second touch was too slow");
                    return false;
                }
                if (!mTwoTouched) {
                    Logd.d(TAG, "[PivotGesture] ignore scale cuz, not two touched");
                    return false;
                }
                // The focus comes from the transformed event, so it is in the child's unscaled
                // coordinates, as setPivotX/Y expect.
                mNewPivotPointX = detector.getFocusX();
                mNewPivotPointY = detector.getFocusY();
                float curSpan = detector.getCurrentSpan();
                Logd.d(TAG, "[PivotGesture] set pivot."
                                + ", new pivot x : " + mNewPivotPointX
                                + ", new pivot y : " + mNewPivotPointY
                                + ", curSpan : " + curSpan
                );
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Logd.i(TAG, "[tocheck] [onScaleEnd] current scale " + mScale);
            }
        };
    }

    private ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener() {
        return new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies mScale by the span ratio and clamps it; for example, 2.8
                // times 1.2 gives 3.36, which is stored as 3.0. A factor whose sign differs from
                // the last one is skipped and resets mLastScaleFactor, so the step after it is
                // applied.
                float scaleFactor = mScaleDetector.getScaleFactor();

                if (mLastScaleFactor == 0 || (Math.signum(scaleFactor) ==
                        Math.signum(mLastScaleFactor))) {
                    mScale *= scaleFactor;
                    mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));
                    mLastScaleFactor = scaleFactor;
                } else {
                    mLastScaleFactor = 0;
                }
                Logd.i(TAG, "[onScale] current scale " + mScale);
                updateZoomRateView(true);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Logd.i(TAG, "[onScaleBegin] current scale " + mScale);

                if (mIgnoreSecondTouch) {
                    Logd.d(TAG, "[onScaleBegin] ignore scale cuz, second touch was too slow");
                    return false;
                }
                if (!mTwoTouched) {
                    Logd.d(TAG, "[onScaleBegin] ignore scale cuz, not two touched");
                    return false;
                }

                float pivotX = mNewPivotPointX;
                float pivotY = mNewPivotPointY;
                // Changing the pivot would move the scaled child on screen, so the translation is
                // adjusted by (old pivot - new pivot) * (1 - scale). Example: at scale 2, moving
                // the pivot from 500 to 300 shifts the translation by -200, keeping every point in
                // place.
                float newTransX = child().getTranslationX() + (child().getPivotX() - pivotX)
                        * (1 - child().getScaleX());
                float newTransY = child().getTranslationY() + (child().getPivotY() - pivotY)
                        * (1 - child().getScaleY());

                mDx = newTransX;
                // The mPrev values are set to match, so a drag after this pinch continues from the
                // adjusted translation.
                mPrevDx = mDx;

                mDy = newTransY;
                mPrevDy = mDy;

                child().setPivotX(pivotX);
                child().setPivotY(pivotY);
                // The edge distances from the new pivot feed the bound calculation in
                // dispatchTouchEventLocal.
                mTopDiff = pivotY;
                mBottomDiff = child().getHeight() - mTopDiff;

                mLeftDiff = pivotX;
                mRightDiff = child().getWidth() - mLeftDiff;

                // ZOOM mode makes dispatchTouchEventLocal clamp and apply scale and translation on
                // every event of the pinch.
                mMode = Mode.ZOOM;
                mIsZoomMode = true;
                Logd.d(TAG, "[onScaleBegin]"
                                + " , newPivotX : " + pivotX
                                + ", newPivotY : " + pivotY
                                + ", mTranslateX : " + newTransX
                                + ", mTranslateY : " + newTransY
                                + ", curSpan : " + detector.getCurrentSpan()
                );
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Logd.i(TAG, "[onScaleEnd] current scale " + mScale);
                if (mZoomCallback != null) {
                    mZoomCallback.onScaleEnd(mScale);
                }
                // At exactly 1, the child's translation is cleared; mScale reaches 1 through the
                // MIN_ZOOM clamp.
                if (Float.compare(mScale, 1.0f) == 0) {
                    Logd.i(TAG, "[onScaleEnd] set translation to default");
                    child().setTranslationY(0);
                    child().setTranslationX(0);
                }
            }
        };
    }

    // Maps the event into the child's coordinate space, including its scale and translation.
    private MotionEvent getTransformedMotionEvent(MotionEvent rawEvent, View child) {
        // mScrollX/mScrollY are this layout's scroll offsets; subtracting the child's left and top
        // puts the point relative to the child before the inverse matrix undoes its scale and
        // translation.
        float offsetX = mScrollX - child.getLeft();
        float offsetY = mScrollY - child.getTop();

        MotionEvent transformedEvent = MotionEvent.obtain(rawEvent);
        transformedEvent.offsetLocation(offsetX, offsetY);

        if (!child.hasIdentityMatrix()) {
            transformedEvent.transform(child.getInverseMatrix());
        }

        return transformedEvent;
    }

}
