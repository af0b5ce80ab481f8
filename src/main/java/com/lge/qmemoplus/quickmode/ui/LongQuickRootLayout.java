/*
 * Routes touch input among a drawing layer, a zoomable vertical scroll view, a slice view and a
 * guide layout. On inflate it finds these children, reads the pen-only preference, shrinks the
 * scroll view to 0.8 and hands its on-screen rectangle to the slice view, recomputing that
 * rectangle after every layout. dispatchTouchEvent keeps the scroll view's own touch handling off
 * during a one-finger gesture unless it is already scrolling. A second finger cancels the drawing
 * layer's touch, passes both pointers to the scroll view and lets it drive pinch and pan until the
 * gesture ends, while pinch status is pushed to the slice and guide views.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener;
import com.lge.qmemoplus.ui.editor.guide.QuickModeQGuideLayout;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class LongQuickRootLayout extends FrameLayout {
    private QuickModeQGuideLayout mQuickModeQGuideLayout;
    private FrameLayout mDrawViewGroup;
    private LongQuickVerticalScrollView mVerticalScrollView;
    private SliceView mSliceView;
    private boolean mDrawScroll = false;
    private boolean mIsDrawingOnlyPen = false;
    private boolean mIsPinchScale = false;
    /**
     * Milliseconds, compared against the gap between two MotionEvent event times.
     */
    private static final long SCROLL_TOUCH_TIME_THRESHOLD = 100;
    private static final float DEFAULT_SCALE = 0.8f;
    private long mFirstDownEventTime;
    private long mFirstPointerDownEventTime;
    private int mSecondPointerIndex = 0;
    private int mFirstPointerIndex;
    /**
     * These PointF objects are given to the scroll view by reference, so its ZOOM moves update the
     * same instances.
     */
    private PointF mFirstPoint = new PointF();
    private PointF mSecondPoint = new PointF();
    /**
     * Visible rectangle of the scroll view in screen coordinates, reused as one object and shared
     * with the slice view.
     */
    protected Rect mCaptureWrapperGlobalRect = new Rect();

    public LongQuickRootLayout(Context context) {
        super(context);
    }

    public LongQuickRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongQuickRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mVerticalScrollView = (LongQuickVerticalScrollView) findViewById(R.id.scrollView);
        mDrawViewGroup = (FrameLayout) findViewById(R.id.drawView);
        mSliceView = (SliceView) findViewById(R.id.sliceView);
        mQuickModeQGuideLayout = (QuickModeQGuideLayout) findViewById(R.id.q_sliceguideline);

        // Boolean preference, falling back to the device's default pen mode when it was never set.
        setDrawingMode();

        // Matches the scroll view's starting mScale and MIN_ZOOM of 0.8, so the content starts
        // fully zoomed out.
        mVerticalScrollView.setScaleX(DEFAULT_SCALE);
        mVerticalScrollView.setScaleY(DEFAULT_SCALE);
        mVerticalScrollView.getGlobalVisibleRect(mCaptureWrapperGlobalRect);
        mSliceView.setCaptureWrapperGlobalRect(mCaptureWrapperGlobalRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Scale, translation or size may have changed, so the slice view gets a fresh rectangle
        // after each layout pass.
        mVerticalScrollView.getGlobalVisibleRect(mCaptureWrapperGlobalRect);
        mSliceView.setCaptureWrapperGlobalRect(mCaptureWrapperGlobalRect);
    }

    public void setDrawingMode() {
        PreferenceManager pm = new PreferenceManager(getContext());
        mIsDrawingOnlyPen = pm.getData(
                "pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(getContext()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsPinchScale = false;
                mFirstDownEventTime = ev.getEventTime();
                // For ACTION_DOWN the pointer-index bits are zero, so this is always 0.
                mFirstPointerIndex = getPointerIndex(ev.getAction());
                mFirstPoint.set(getActiveX(ev, mFirstPointerIndex), getActiveY(ev, mFirstPointerIndex));
                mVerticalScrollView.setEnableSecondTouch(true);
                mVerticalScrollView.setFirstPoint(mFirstPoint);
                mVerticalScrollView.setFirstPointerIndex(mFirstPointerIndex);
                // A fling or drag is still running: the down is delivered to the scroll view with
                // touch enabled so it can stop, then touch is turned off again so the following
                // one-finger moves reach the drawing layer.
                if (mVerticalScrollView.getScrollState() != OnScrollStateChangeListener.State.IDLE) {
                    mVerticalScrollView.setTouchEnable(true);
                    mVerticalScrollView.dispatchTouchEvent(ev);
                    mVerticalScrollView.setTouchEnable(false);
                } else {
                    mVerticalScrollView.setTouchEnable(false);
                }

                break;
            // A second finger turns the gesture into a pinch or pan handled by the scroll view.
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsPinchScale = true;
                mFirstPointerDownEventTime = ev.getEventTime();
                isScrollAction();
                mSecondPointerIndex = getPointerIndex(ev.getAction());
                mSecondPoint.set(getActiveX(ev, mSecondPointerIndex), getActiveY(ev, mSecondPointerIndex));
                mVerticalScrollView.setSecondPoint(mSecondPoint);
                mVerticalScrollView.setSecondPointerIndex(mSecondPointerIndex);
                mVerticalScrollView.setTouchEnable(true);
                // The drawing layer gets a cancel so the stroke begun by the first finger is
                // abandoned rather than continued.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                mDrawScroll = true;
                mDrawViewGroup.dispatchTouchEvent(ev);
                // The pointer index is encoded again after the cancel, e.g. index 1 gives
                // ACTION_POINTER_DOWN | (1 << 8), i.e. 0x105.
                ev.setAction(MotionEvent.ACTION_POINTER_DOWN
                        | (mSecondPointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                super.dispatchTouchEvent(ev);
                // Restored once more so the scroll view sees the same pointer-down whatever the
                // children's dispatch did to the action.
                ev.setAction(MotionEvent.ACTION_POINTER_DOWN
                        | (mSecondPointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                mSliceView.setPinchScaleStatus(mIsPinchScale);
                mQuickModeQGuideLayout.setPinchScaleStatus(mIsPinchScale);
                return mVerticalScrollView.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                mSliceView.setPinchScaleStatus(mIsPinchScale);
                mQuickModeQGuideLayout.setPinchScaleStatus(mIsPinchScale);
                // After a second finger, moves go to the scroll view alone and skip this layout's
                // own dispatch to children.
                if (mDrawScroll) {
                    return mVerticalScrollView.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lets the scroll view switch from ZOOM to DRAG and follow the remaining finger.
                mVerticalScrollView.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Touch is re-enabled between gestures; the next ACTION_DOWN decides again whether
                // to turn it off.
                mVerticalScrollView.setTouchEnable(true);
                mDrawScroll = false;
                break;
            default:
                break;
        }
        mSliceView.setPinchScaleStatus(mIsPinchScale);
        mQuickModeQGuideLayout.setPinchScaleStatus(mIsPinchScale);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the second finger lands within 100 ms of the first, e.g. down at 1000 and
     * pointer-down at 1050 gives 50.
     */
    private boolean isScrollAction() {
        return (mFirstPointerDownEventTime - mFirstDownEventTime) < SCROLL_TOUCH_TIME_THRESHOLD;
    }

    /**
     * Falls back to the primary pointer's coordinate when the index lookup throws.
     */
    private float getActiveX(MotionEvent ev, int index) {
        try {
            return ev.getX(index);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev, int index) {
        try {
            return ev.getY(index);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    /**
     * Masks bits 8 to 15 of the action, e.g. 0x0105 gives 1.
     */
    private int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
