/*
 * A ScrollView whose touch handling can be switched off for every instance at once through a
 * static flag, which reports scroll states (IDLE, DRAG, SCROLL) to a listener, and which can hold
 * back scrolling until the finger has moved four touch slops. For each event, dispatchTouchEvent
 * runs first: it measures velocity to set mFling and resets state on up or cancel. onTouchEvent
 * then applies the delayed-scroll rules, feeds the gesture detector and decides whether ScrollView
 * sees the event. A fling starts mScrollChecker, which samples getScrollY every 100 ms until it
 * stops changing and then reports IDLE. Focus-driven scrolling is aimed at the cursor rectangle of
 * a focused QTextView, and the reported scroll range can be scaled.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener;
import com.lge.qmemoplus.ui.editor.guide.IScroller;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

@RemoteViews.RemoteView
public class QVerticalScrollView extends ScrollView implements IScroller {
    private static final String TAG = "[QVerticalScrollView] ";
    private static final float DEFAULT_VERTICAL_SCROLL_SCALE = 1.0f;

    public interface OnScrollStartListener{
        public void onScrollStarted();
    }

    private OnScrollStateChangeListener mScrollStateChangeListener;
    private OnScrollStartListener mScrollStartListener = null;
    /**
     * True from the first move past mTouchSlop until up or cancel, so onScrollStarted fires at
     * most once per gesture.
     */
    private boolean mIsScrollStarted = false;

    private float mStartPosY;
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    /**
     * Static, so enable, disable and setTouchEnable on any instance affect all of them; each
     * constructor resets it to true.
     */
    private static boolean sIsEnabled = true;

    /**
     * Scrolls back to the offset carried in arg1; onConfigurationChanged is the only sender.
     */
    private Handler mScrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "[mScrollHandler] scorll");
            scrollTo(0, msg.arg1);
            return true;
        }
    });
    private QViewLayout mQViewLayout;

    float mStartY;
    /**
     * Four system touch slops; with a slop of 8 px, raw movement must exceed 32 px before a
     * delayed scroll may begin.
     */
    int mTouchSlopForScrolling = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
    boolean mIsOkToMove = false;
    boolean mIsActionDown = false;
    /**
     * When true, moves below mTouchSlopForScrolling are consumed here and never reach ScrollView.
     */
    boolean mUseDelayScroll = false;
    boolean mNeedToChangeEventToDown = false;

    public QVerticalScrollView(Context context) {
        this(context, null, 0);
    }

    public QVerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        sIsEnabled = true;
        setOverScrollMode(OVER_SCROLL_NEVER);
        mGestureDetector = new GestureDetector(getContext(), new FlingListener());
        mScrollChecker = new Runnable() {
            @Override
            public void run() {
                // An unchanged offset since the last sample means the scroll has stopped.
                int newPosition = getScrollY();
                if (mPreviousPosition - newPosition == 0) {
                    mScrollState = OnScrollStateChangeListener.State.IDLE;
                    mIsFling = false;
                    if (mScrollStateChangeListener != null) {
                        mScrollStateChangeListener.onScrollStateChange(mScrollState);
                    }
                    Log.d(TAG, "onScrollStateChange() : " + mScrollState);
                    // Also drops any further queued copies, for example one posted by a second
                    // fling.
                    removeCallbacks(mScrollChecker);
                } else {
                    mPreviousPosition = getScrollY();
                    // Still moving: sample again in 100 ms.
                    postDelayed(mScrollChecker, 100);
                }
            }
        };

        if (DeviceInfoUtils.isRTLLanguage()) {
            setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);
        }

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Pixels per second; dispatchTouchEvent sets mFling only when tracked speed on either axis
        // exceeds this maximum.
        mFlingVelocity = configuration.getMaximumFlingVelocity();
    }

    public void setOnScrollStateListener(OnScrollStateChangeListener listener) {
        mScrollStateChangeListener = listener;
    }

    public void setOnScrollStartListener(OnScrollStartListener listener){
        mScrollStartListener = listener;
    }

    /**
     * Uses view-relative getY, unlike the raw Y used for delayed scrolling in onTouchEvent.
     */
    private void checkScrollStarted(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartPosY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsScrollStarted && Math.abs(mStartPosY - event.getY()) > mTouchSlop) {
                    mIsScrollStarted = true;
                    if (mScrollStartListener != null) {
                        mScrollStartListener.onScrollStarted();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsScrollStarted = false;
                break;
            default :
                break;
        }
    }

    public void useDelayScroll(boolean use) {
        Logd.d(TAG, "[useDelayScroll] use : " + use);
        mUseDelayScroll = use;
    }

    public void changeNextMoveEventToActionDown() {
        mNeedToChangeEventToDown = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logd.d(TAG, "[onTouchEvent] action :  " + event.getActionMasked()
            + ", y : " + event.getY() + ", sIsEnabled : " + sIsEnabled + ", mIsActionDown  :"
            + mIsActionDown + ", mIsOkToMove : " + mIsOkToMove + ", mFling : " + mFling);

        // Returning false leaves the event unconsumed, and the gesture detector and
        // checkScrollStarted do not see it either.
        if (sIsEnabled == false) {
            return false;
        }

        boolean needMyScrollingControl = false;

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsActionDown = true;
                mIsOkToMove = false;
                mStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down seen first starts a new gesture here; with delayed scrolling
                // on, this move is consumed.
                if (mIsActionDown == false) {  // there is no action_down in outside, then we treat this action action_down
                    mIsActionDown = true;
                    mIsOkToMove = false;
                    mStartY = event.getRawY();
                    needMyScrollingControl = mUseDelayScroll;
                    if (mNeedToChangeEventToDown) {
                        mNeedToChangeEventToDown = false;
                        // The rewritten action reaches the gesture detector and, only when delayed
                        // scrolling is off, ScrollView too.
                        event.setAction(MotionEvent.ACTION_DOWN);
                    }
                } else if (mIsOkToMove == false) {
                    if (mUseDelayScroll == true) {
                        // With a 32 px threshold, a 20 px move is consumed and nothing scrolls. A
                        // 40 px move sets mIsOkToMove and, unless a fling was detected, is turned
                        // into a down, so ScrollView measures its drag from this point instead of
                        // from the original down.
                        if (Math.abs(mStartY - event.getRawY()) > mTouchSlopForScrolling) {
                            mIsOkToMove = true;
                            if (mFling == false) {
                                Logd.d(TAG, "[onTouchEvent] set action to down forcely!!!");
                                event.setAction(MotionEvent.ACTION_DOWN);
                            }
                        } else {
                            needMyScrollingControl = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // No break; falls through to default's break.
                mIsActionDown = false;
                mIsOkToMove = false;
            default:
                break;
        }

        // Fed every event after any rewrite, even consumed ones; its onFling starts the idle
        // checker.
        mGestureDetector.onTouchEvent(event);
        checkScrollStarted(event);

        if (needMyScrollingControl == true) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Logd.d(TAG, "[onInterceptTouchEvent] action :  " + event.getActionMasked()
            + ", y : " + event.getY() + ", sIsEnabled: " + sIsEnabled);
        if (sIsEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before onTouchEvent for the same event, so mFling is already updated when
        // onTouchEvent reads it.
        Logd.d(TAG, "[dispatchTouchEvent] action :  " + event.getActionMasked()
            + ", y : " + event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mFling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second. Once set, mFling stays true until the
                    // next down, up or cancel.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    if (mFling == false
                            && (Math.abs(mVelocityTracker.getXVelocity()) > mFlingVelocity
                            || Math.abs(mVelocityTracker.getYVelocity()) > mFlingVelocity)) {
                        mFling = true;
                        Logd.d(TAG, "[dispatchTouchEvent] [velo] fling to true : mVelocityTracker.getYVelocity() "
                            + mVelocityTracker.getYVelocity() + ", / mFlingVelocity " + mFlingVelocity);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // IDLE is reported at once on release. If a fling follows, onScrollChanged reports
                // SCROLL again, and mScrollChecker reports IDLE once movement stops.
                mIsActionDown = false;
                mScrollState = OnScrollStateChangeListener.State.IDLE;
                if (mScrollStateChangeListener != null) {
                    mScrollStateChangeListener.onScrollStateChange(mScrollState);
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mFling = false;
                // Recycled and nulled, so the next down obtains a fresh tracker.
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public static void enable() {
        Logd.d(TAG, "[VScrollView][Enable?] enable scroll");
        sIsEnabled = true;
    }

    public static void disable() {
        Logd.d(TAG, "[VScrollView][Enable?] disable scroll");
        sIsEnabled = false;
    }

    /**
     * Last offset sampled by mScrollChecker.
     */
    private int mPreviousPosition;
    private Runnable mScrollChecker;

    //for fling
    private boolean mFling = false;
    private int mFlingVelocity;
    private VelocityTracker mVelocityTracker = null;
    private GestureDetector mGestureDetector;
    private OnScrollStateChangeListener.State mScrollState = OnScrollStateChangeListener.State.IDLE;
    /**
     * Set by the gesture detector's fling and cleared only when mScrollChecker sees scrolling
     * stop; it picks SCROLL over DRAG in onScrollChanged.
     */
    private boolean mIsFling;

    public OnScrollStateChangeListener.State getScrollState() {
        return mScrollState;
    }

    /**
     * Its onFling runs inside onTouchEvent, after dispatchTouchEvent has already reported IDLE for
     * the up.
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

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Logd.d(TAG, "[onScrollChanged] scroll y : " + t + ", old y : " + oldt + " diffy :"
            + Math.abs(t - oldt) + ", mIsFling : " + mIsFling);
        if (mIsFling) {
            mScrollState = OnScrollStateChangeListener.State.SCROLL;
        } else {
            mScrollState = OnScrollStateChangeListener.State.DRAG;
        }
        if (mScrollStateChangeListener != null) {
            mScrollStateChangeListener.onScrollStateChange(mScrollState);
        }
    }

    public void setQViewLayout(QViewLayout QViewLayout) {
        mQViewLayout = QViewLayout;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        Log.d(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(config);

        // With no focused child, the offset from before the change is captured and reapplied 500
        // ms later.
        if ((mQViewLayout != null) && (mQViewLayout.getFocusedChild() == null)) {
            Message message = new Message();
            message.arg1 = getScrollY();
            mScrollHandler.sendMessageDelayed(message, 500);
        }
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (mQViewLayout != null) {
            View v = mQViewLayout.getFocusedChild();
            if ((v != null) && (v instanceof QTextView)) {
                QTextView textView = (QTextView) v;
                textView.getCursorScreenRect(rect);
            }
        }

        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect,
                                                 boolean immediate) {
        // Same substitution for rectangle requests coming up from a child QTextView.
        if (child instanceof QTextView) {
            QTextView textView = (QTextView) child;
            textView.getCursorScreenRect(rect);
        }
        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }

    @Override
    public void setTouchEnable(boolean isEnable) {
        // Static flag, so this affects every instance.
        sIsEnabled = isEnable;
    }

    /**
     * Multiplies the range used for the scrollbar; scale 1.5 with a base range of 2000 px gives
     * 3000, and the cast drops any fraction.
     */
    private float mCustomVerticalScrollScale = DEFAULT_VERTICAL_SCROLL_SCALE;

    public void setCustomVerticalScrollScale(float scale) {
        mCustomVerticalScrollScale = scale;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) (mCustomVerticalScrollScale * super.computeVerticalScrollRange());
    }
}
