/*
 * Turns touches on a RecyclerView grid into item taps, long presses, sideways swipe-to-remove
 * gestures and pinch changes of the column count. onInterceptTouchEvent and onTouchEvent both
 * route events through shared handlers (onTouchDown, onTouchMoveItem, onTouchUp) that move one
 * mTouchMode value among idle, down, scrolling, child drag, zoom and blocking. The child under the
 * first finger is kept in mLastChildView and mLastAdapterPosition, and the GestureDetector
 * callbacks and the swipe animations reuse it. Blocking mode swallows every event until an
 * animation end action or a delayed handler message sets the mode back to idle.
 */
package com.lge.qmemoplus.ui.staggered;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

public class TouchListener implements RecyclerView.OnItemTouchListener, StaggeredGridView.OnChildChangeListener {
    private static final String TAG = "TouchListener";

    /**
     * Marks mActivePointerId as unset between gestures.
     */
    private static final int INVALID_POINTER = -1;

    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 3;

    private static final int TOUCH_MODE_SCROLLING = 1;

    private static final int TOUCH_MODE_FLINGING = 2;
    private static final int TOUCH_MODE_CHILD_DRAG_FLING = 4;

    private static final int TOUCH_MODE_ZOOM =  5;

    /**
     * Set while a child animates away or back; both touch callbacks ignore input until something
     * returns the mode to idle.
     */
    private static final int TOUCH_MODE_BLOCKING = 6;

    /**
     * Direction ratio: a move counts as sideways when |dx| times 3 exceeds |dy|, and as vertical
     * when |dx| divided by 3 is below |dy|. It also sets how far a flung item is thrown: three
     * times the finger distance.
     */
    private static final float CHILD_FLING_XY_RATIO = 3.0f;

    /**
     * Milliseconds after an item click during which further taps are ignored in normal and
     * locked-memo views.
     */
    private static final int SINGLE_TAP_UP_BLOCK_TIME_THRESHOLD = 1000;

    /**
     * Fallback pinch distance in pixels, used when a negative threshold is given; initPinchZoom
     * normally replaces it with a tenth of the screen diagonal.
     */
    private static final int PINCHZOOM_THRESHOLD = 100;
    private Context mContext;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mSingleDetector;
    private TouchGridView mGridView;

    /**
     * When true, initPinchZoom turns pinch zoom off, so a pinch never changes the column count.
     */
    private final boolean mFolderDevice;
    private AccessibilityManager mAccessibilityManager;

    public TouchListener(Context context, StaggeredGridViewWrapper.OnItemEventListener itemEventListener, TouchGridView gridView, boolean folderDevice) {
        mContext = context;
        mListener = itemEventListener;
        mGridView = gridView;
        mFolderDevice = folderDevice;
        // mFolderDevice must already be assigned here, because initPinchZoom reads it to decide
        // whether pinch zoom is on.
        initPinchZoom();
        mTouchSlop = ViewConfiguration.get(mContext)
                .getScaledTouchSlop();
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        mSingleDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Time of the last delivered click; it starts at zero so the first tap is never
            // blocked.
            long mSingleTapUpBlockTime = 0;

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // For example, a tap 400 ms after the previous click gives time 400, below the
                // 1000 ms threshold, so in normal or locked-memo view it is swallowed.
                long time = System.currentTimeMillis() - mSingleTapUpBlockTime;
                Log.d(TAG, "onSingleTapUp: " + time);
                int mode = mGridView.getViewStatus();
                switch (mode) {
                    case ViewStatus.VIEW_NORMAL:
                    case ViewStatus.VIEW_SHOW_LOCKED_MEMO:
                        // Ignore taps that come too soon after the previous click
                        if (time < SINGLE_TAP_UP_BLOCK_TIME_THRESHOLD) {
                            return true;
                        }
                    // Other view statuses, and normal taps past the threshold, fall through to
                    // report a click on the child found at ACTION_DOWN and restart the block
                    // timer.
                    default:
                        mListener.onItemClick(mLastChildView, mLastAdapterPosition);
                        mSingleTapUpBlockTime = System.currentTimeMillis();
                        return true;
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Stops move handling for the rest of this gesture, so dragging after a long press
                // neither scrolls nor swipes the item; onTouchDown clears it on the next press.
                mIsMoveBlocking = true;
                onItemLongClick(mLastChildView, mLastAdapterPosition, e.getX(), e.getY());
                super.onLongPress(e);
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Finger span when the pinch began; each frame is compared against this fixed start,
            // not against the previous frame.
            private float mOldDist = 0.0f;
            // Limits each pinch to one column change; onScaleBegin clears it for the next pinch.
            private boolean mHandled;

            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                mOldDist = detector.getCurrentSpan();
                mHandled = false;
                return super.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                if (mHandled) {
                    return false;
                }
                int col = mGridView.getSpanCount();
                float dist = detector.getCurrentSpan();
                // Spreading the fingers wider than the threshold removes a column, never going
                // below one, and pinching them together adds one.
                if (dist - mOldDist > mPinchThreshold) {
                    if (--col < 1) {
                        col = 1;
                    }
                    mHandled = true;
                    changeColumnByUser(col);
                } else if (mOldDist - dist > mPinchThreshold) {
                    // No upper bound is applied here; the count goes to the grid as it is.
                    col++;
                    mHandled = true;
                    changeColumnByUser(col);
                }
                return super.onScale(detector);
            }

        });
    }

    /**
     * A partly swiped child is put back before the column count changes, so it is not left offset
     * when items are laid out again.
     */
    private void changeColumnByUser(int col) {
        resetChildMove(false);
        mGridView.changeColumnCount(col, false, true);
    }

    private int mPinchThreshold = PINCHZOOM_THRESHOLD;
    private boolean mPinchZoomEnable = true;
    private boolean mChildFlingEnable = true;
    private boolean mChildTouchDown = false;

    private void initPinchZoom() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The threshold is a tenth of the screen diagonal in pixels: a 1080x2340 display gives
        // sqrt(1080² + 2340²) / 10 ≈ 257.7, truncated to 257.
        int measuredPinchThreshold = (int) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) / 10);
        setPinchZoomThreshold(measuredPinchThreshold);
        if (mFolderDevice) {
            mPinchZoomEnable = false;
        } else {
            mPinchZoomEnable = true;
        }
    }

    /**
     * Runs the view's own click handling when a view exists, then forwards the event to the item
     * listener, even for a null view.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view != null) {
            view.performClick();
        }
        mListener.onItemClick(view, position);
    }

    @Override
    public void onItemLongClick(View view, int position, float x, float y) {
        mListener.onItemLongClick(view, position, x, y);
    }

    /**
     * Negative values fall back to PINCHZOOM_THRESHOLD; zero is kept, which makes any span change
     * count as a pinch.
     */
    public void setPinchZoomThreshold(int i) {
        if (i < 0) {
            i = PINCHZOOM_THRESHOLD;
        }
        mPinchThreshold = i;
    }

    private int mActivePointerId = INVALID_POINTER;

    /**
     * Where the current gesture's first finger went down; setTouchMoveMode measures direction from
     * here and onTouchUpChildFling measures swipe distance from here.
     */
    private float mLastTouchDownX;
    private float mLastTouchDownY;

    /**
     * The child's x position when it was touched, restored when a swipe is cancelled and after the
     * remove animation.
     */
    private float mTouchChildOriginX = 0.0f;

    private StaggeredGridViewWrapper.OnItemEventListener mListener;

    private View mLastChildView;

    /**
     * onTouchDown enters down mode only when this position is zero or more.
     */
    private int mLastAdapterPosition;

    /**
     * Integer x of the latest down; the drag offset and the fade are measured from it.
     */
    private int mMotionX;
    private int mTouchMode;
    private boolean mIsMoveBlocking;
    private int mTouchSlop;

    /**
     * Returning true claims the gesture for onTouchEvent. This happens while blocking, during a
     * zoom with enough fingers, and on moves once a sideways child drag has started; otherwise
     * events are only observed here and passed on.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (mTouchMode == TOUCH_MODE_BLOCKING) {
            return true;
        }
        // A second finger switches to zoom mode, so later events go to the scale detector instead
        // of item handling.
        if (mPinchZoomEnable && action == MotionEvent.ACTION_POINTER_DOWN) {
            mTouchMode = TOUCH_MODE_ZOOM;
        }
        if (mPinchZoomEnable && mTouchMode == TOUCH_MODE_ZOOM && isZoomPointerCount(e)) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) { // 줌 첫 시작, 줌 중간에 손가락을 추가할때
                mScaleDetector.onTouchEvent(e);
                // The tap detector gets a synthetic cancel so the first finger's press does not
                // turn into a tap or long press during the pinch.
                cancelSingleTouchEvent(e);
            }
            return true;
        }
        // Every mode except scrolling is reset to idle here, so onTouchDown and setTouchMoveMode
        // decide the mode afresh from this event.
        if (mTouchMode != TOUCH_MODE_SCROLLING) {
            mTouchMode = TOUCH_MODE_IDLE;
        }
        dispatchMotionEventAction(rv, e, action);

        // Only touches that began on a child feed the tap detector; elsewhere any pending tap is
        // cancelled.
        if (mLastChildView != null) {
            mSingleDetector.onTouchEvent(e);
        } else {
            cancelSingleTouchEvent(e);
        }
        // Up and cancel end the gesture: state is cleared, and false is returned so the event
        // still reaches the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mTouchMode = TOUCH_MODE_IDLE;
            mActivePointerId = INVALID_POINTER;
            cancelSingleTouchEvent(e);
            return false;
        } else if (action == MotionEvent.ACTION_MOVE && mTouchMode == TOUCH_MODE_CHILD_DRAG_FLING) {
            return true;
        }
        return false;
    }

    private void dispatchMotionEventAction(RecyclerView rv, MotionEvent e, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mChildTouchDown = true;
                // The touched child is captured only for a single-finger down from idle, so a down
                // while scrolling keeps the previous child.
                if (mTouchMode == TOUCH_MODE_IDLE && e.getPointerCount() == 1) {
                    mLastChildView = rv.findChildViewUnder(e.getX(), e.getY());
                    mLastAdapterPosition = rv.getChildAdapterPosition(mLastChildView);
                }
                onTouchDown(e);
                break;
            case MotionEvent.ACTION_CANCEL:
                mChildTouchDown = false;
                onTouchCancel(e);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMoveItem(e);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(e);
                break;
            default:
                break;
        }
    }

    private void onTouchCancel(MotionEvent e) {
        if (mLastChildView != null) {
            resetChildMove(false);
        }
    }

    @Override
    public void resetChildMove(boolean animate) {
        if (mLastChildView == null) {
            mTouchChildOriginX = 0.0f;
            return;
        }
        // The animated reset slides the child back and fades it in. The mode stays blocking until
        // the animation ends, and the child reference is dropped at once so a new touch can pick
        // another child.
        if (animate) {
            mLastChildView.animate()
                    .x(mTouchChildOriginX)
                    .alpha(1.0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mTouchMode = TOUCH_MODE_IDLE;
                        }
                    });
            mLastChildView = null;
            mTouchMode = TOUCH_MODE_BLOCKING;
        } else {
            // Only a sideways drag moved the item; a child kept from an earlier tap or scroll may
            // since have been laid out elsewhere, so its old origin must not be forced on it.
            if (mTouchMode == TOUCH_MODE_CHILD_DRAG_FLING) {
                mLastChildView.setX(mTouchChildOriginX);
            }
            mLastChildView.setAlpha(1.0f);
            mTouchMode = TOUCH_MODE_IDLE;
            mLastChildView = null;
        }
        mTouchChildOriginX = 0.0f;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mTouchMode == TOUCH_MODE_BLOCKING) {
            return;
        }
        // With no children there is nothing to tap or swipe, so the event is dropped.
        if (rv.getChildCount() <= 0) {
            return;
        }
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(e);
                mChildTouchDown = true;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(e);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(e);
                break;
            // An extra finger ends any swipe and cancels the pending tap.
            case MotionEvent.ACTION_POINTER_DOWN:
                resetChildMove(false);
                cancelSingleTouchEvent(e);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                resetChildMove(false);
                // Lifting one finger keeps zoom mode so the pinch can go on; other modes return to
                // idle.
                if (mTouchMode != TOUCH_MODE_ZOOM) {
                    mTouchMode = TOUCH_MODE_IDLE;
                }
                mChildTouchDown = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mChildTouchDown = false;
                onTouchCancel(e);
                mTouchMode = TOUCH_MODE_IDLE;
                mActivePointerId = INVALID_POINTER;
                break;
            default:
                mChildTouchDown = false;
                break;
        }
        // Events with enough fingers for zoom go to the scale detector when pinch zoom is on and a
        // listener exists; all others go to the tap detector.
        if (mListener == null || !mPinchZoomEnable || !isZoomPointerCount(e)) {
            mSingleDetector.onTouchEvent(e);
        } else {
            mScaleDetector.onTouchEvent(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        Log.d(TAG, "onRequestDisallowInterceptTouchEvent: " + disallowIntercept);
    }

    /**
     * Turns swipe-to-remove on or off; setTouchMoveMode checks this flag before entering child
     * drag mode.
     */
    public void setChildFlingEnable(boolean b) {
        mChildFlingEnable = b;
    }

    /**
     * Zoom needs at least two fingers, or at least three while accessibility touch exploration is
     * enabled.
     */
    private boolean isZoomPointerCount(final MotionEvent e) {
        return e.getPointerCount() > (isEnableAccessibility() ? 2 : 1);
    }

    /**
     * Looks up the accessibility service lazily and caches it; a missing service counts as
     * disabled.
     */
    private boolean isEnableAccessibility() {
        if (mAccessibilityManager == null) {
            mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        if (mAccessibilityManager == null) {
            return false;
        }
        return mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Feeds the tap detector a copy of the event marked as cancel, so it drops any pending tap or
     * long press.
     */
    private void cancelSingleTouchEvent(final MotionEvent e) {
        MotionEvent cancelEvt = MotionEvent.obtain(e);
        cancelEvt.setAction(MotionEvent.ACTION_CANCEL);
        mSingleDetector.onTouchEvent(cancelEvt);
    }

    private void onTouchUp(MotionEvent e) {
        if (mTouchMode == TOUCH_MODE_CHILD_DRAG_FLING) {
            onTouchUpChildFling(e);
        } else if (mTouchMode == TOUCH_MODE_ZOOM) {
            mTouchMode = TOUCH_MODE_IDLE;
        }
    }

    /**
     * A swipe succeeds when the finger ends more than half the child width from the down point.
     * For a 400 px wide child released 250 px to the left, 250 exceeds 200, so the child is thrown
     * to its origin minus 750 while it fades out.
     */
    private void onTouchUpChildFling(MotionEvent e) {
        final int pointerIndex = e.findPointerIndex(mActivePointerId);
        if (mLastChildView != null && pointerIndex >= 0) {
            int childWidth = mLastChildView.getWidth();
            float x = e.getX(pointerIndex);
            if (Math.abs(mLastTouchDownX - x) > childWidth / 2) {
                mLastChildView.animate()
                        .x(mTouchChildOriginX + (mLastTouchDownX - x) * -CHILD_FLING_XY_RATIO)
                        .alpha(0.0f)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (mLastChildView != null) {
                                    mLastChildView.setX(mTouchChildOriginX);
                                    mLastChildView.setAlpha(1.0f);
                                    mLastChildView = null;
                                    if (mListener != null) {
                                        mListener.onItemRemove(mLastAdapterPosition);
                                    }
                                    mChildFlingHandler.sendEmptyMessageDelayed(0, 300);
                                }
                            }
                        });
                mTouchMode = TOUCH_MODE_BLOCKING;
                return;
            }
        }
        // Short swipes, or a lost pointer, animate the child back instead.
        resetChildMove(true);
    }

    /**
     * Any message returns the listener to idle; it ends blocking mode after a removal.
     */
    private Handler mChildFlingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTouchMode = TOUCH_MODE_IDLE;
        }
    };

    private void onTouchDown(MotionEvent e) {
        int downX = (int) e.getX();
        mActivePointerId = e.getPointerId(0);

        mLastTouchDownX = e.getX();
        mLastTouchDownY = e.getY();

        // The origin is recorded only for a single-finger down from idle, before the mode changes
        // below.
        if (mTouchMode == TOUCH_MODE_IDLE) {
            if (e.getPointerCount() == 1) {
                if (mLastChildView != null) {
                    mTouchChildOriginX = mLastChildView.getX();
                }
            }
        }
        // A down from idle on a valid position enters down mode, a down during a fling stops at
        // idle, and scrolling is left unchanged.
        if (mTouchMode == TOUCH_MODE_IDLE && mLastAdapterPosition >= 0) {
            mTouchMode = TOUCH_MODE_DOWN;
        } else if (mTouchMode == TOUCH_MODE_FLINGING) {
            mTouchMode = TOUCH_MODE_IDLE;
        }

        mMotionX = downX;
        mIsMoveBlocking = false;
    }

    /**
     * Zoom mode ignores moves whatever the finger count, leaving pinches to the scale detector.
     */
    private void onTouchMove(MotionEvent e) {
        if (mIsMoveBlocking) {
            return;
        }
        if (mPinchZoomEnable && mTouchMode == TOUCH_MODE_ZOOM && isZoomPointerCount(e)) {
            return;
        } else if (mTouchMode == TOUCH_MODE_ZOOM) {
            return;
        }
        onTouchMoveItem(e);
    }

    private void onTouchMoveItem(MotionEvent e) {
        if (mIsMoveBlocking) {
            return;
        }
        final int pointerIndex = e.findPointerIndex(e.getPointerId(0));
        if (pointerIndex < 0) {
            return;
        }
        float y = e.getY(pointerIndex);
        float x = e.getX(pointerIndex);
        // dx is measured from the integer down x and drives the drag offset, while
        // setTouchMoveMode uses the float down point.
        final float dx = x - mMotionX;
        setTouchMoveMode(x, y);

        if (mTouchMode == TOUCH_MODE_CHILD_DRAG_FLING) {
            cancelSingleTouchEvent(e);
            onTouchMoveChildDrag(x, dx);
        }
    }

    /**
     * Opacity falls linearly with distance until it reaches 0.5 at a quarter of the child width,
     * then stays there. For a 400 px child, 60 px gives ratio 60/200 = 0.3 and alpha 0.7; 150 px
     * gives 0.75, which is capped to alpha 0.5.
     */
    private void onTouchMoveChildDrag(float x, float dx) {
        if (mLastChildView != null) {
            mLastChildView.setX(mTouchChildOriginX + dx);
            float ratio = Math.abs(mMotionX - x) / (float) (mLastChildView.getWidth() / 2);
            ratio = 1.0f - (ratio > 0.5f ? 0.5f : ratio);
            mLastChildView.setAlpha(ratio);
        } else {
            // Without a child there is nothing to drag, so the gesture drops to idle.
            mTouchMode = TOUCH_MODE_IDLE;
        }
    }

    /**
     * A vertical move wins first. For example, with dx 40, dy 20 and a touch slop of 16, dy
     * exceeds both 40/3 and the slop, so a fresh gesture becomes scrolling. The sideways test (120
     * > 20 and 40 > 16) then also passes but returns, because the gesture is already scrolling.
     */
    private void setTouchMoveMode(float x, float y) {
        final float dx = x - mLastTouchDownX;
        final float dy = y - mLastTouchDownY;
        if (Math.abs(dx) / CHILD_FLING_XY_RATIO < Math.abs(dy) && Math.abs(dy) > mTouchSlop) {
            if (mTouchMode != TOUCH_MODE_CHILD_DRAG_FLING) {
                mTouchMode = TOUCH_MODE_SCROLLING;
            }
        }
        if (mGridView.getViewStatus() == ViewStatus.VIEW_NORMAL &&
                mChildFlingEnable &&
                mChildTouchDown &&
                Math.abs(dx) * CHILD_FLING_XY_RATIO > Math.abs(dy) &&
                Math.abs(dx) > mTouchSlop) {
            if (mTouchMode == TOUCH_MODE_SCROLLING || mTouchMode == TOUCH_MODE_FLINGING) {
                return;
            }
            mTouchMode = TOUCH_MODE_CHILD_DRAG_FLING;
        }
    }
}
