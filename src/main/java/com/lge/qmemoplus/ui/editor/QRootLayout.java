/*
 * Decides, event by event, whether a touch goes to zooming, pen drawing, the vertical scroll view
 * or normal child dispatch. dispatchTouchEvent first gives stylus input and zoom gestures priority
 * where zoom applies. It then passes events straight through outside DRAW mode. Otherwise it
 * applies finger rules: a second finger that lands soon after the first turns the gesture into a
 * scroll and cancels drawing. Scrolling is switched through static enable and disable calls on
 * QVerticalScrollView and QHorizontalScrollView. The mode is read from the TouchManager on every
 * event, and fields such as mDrawScroll and the down times carry state across the events of one
 * gesture.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

/**
 * Root layout that routes touch events between zooming, scrolling and drawing.
 */
@RemoteViews.RemoteView
public class QRootLayout extends RelativeLayout {
    private static final String TAG = QRootLayout.class.getSimpleName();
    private ZoomLayout mZoomLayout = null;
    private Context mDisplayContext = null;
    private TouchManager mTouchManager;
    /**
     * Loaded from the pen-only preference in onFinishInflate and again in getDrawingMode.
     */
    private boolean mIsDrawingOnlyPen = false;

    public void setTouchManager(TouchManager touchManager) {
        mTouchManager = touchManager;
    }

    public QRootLayout(Context context) {
        this(context, null);
    }

    public QRootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRootLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Reads the pen-only preference again, falling back to the device default, and pushes it to
     * the zoom layout when zoom applies. It relies on mPreferenceManager, which exists only after
     * onFinishInflate.
     */
    public void getDrawingMode() {
        mIsDrawingOnlyPen = mPreferenceManager.getData("pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(getContext()));
        if (isZoomSupported()) {
            mZoomLayout.setUsePenOnlyMode(mIsDrawingOnlyPen);
        }
    }

    /**
     * In DRAW mode, events carrying this device id skip all finger handling and go straight to
     * normal dispatch.
     */
    private static final int TOUCH_DEVICE_ID_CAPTURE = 815;

    private QVerticalScrollView mVerticalScrollView;
    private DrawViewGroup mDrawViewGroup;
    private PreferenceManager mPreferenceManager;
    /**
     * True while a finger gesture is diverted to the vertical scroll view; its MOVE events then go
     * there directly instead of to the draw view.
     */
    private boolean mDrawScroll = false;
    /**
     * Set on the first zoom-consumed event of a gesture and cleared on UP or CANCEL, so the forced
     * cancel-then-down sequence is sent only once per gesture.
     */
    private boolean mActionDownReceived = false;

    private long mFirstDownEventTime;
    private long mFirstPointerDownEventTime;
    /**
     * Milliseconds, compared against MotionEvent event times in isScrollAction.
     */
    private static final long SCROLL_TOUCH_TIME_THRESHOLD = 100;

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        mPreferenceManager = new PreferenceManager(getContext());
        mIsDrawingOnlyPen = mPreferenceManager.getData("pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(getContext()));

        mZoomLayout = (ZoomLayout) findViewById(R.id.zoomlayout);
        mVerticalScrollView = (QVerticalScrollView) findViewById(R.id.scrollView);
        mDrawViewGroup = (DrawViewGroup) findViewById(R.id.drawView);

        // If mTouchManager is still null here, isZoomSupported is true whenever the zoom layout
        // exists, so the ratio overlay is added.
        if (isZoomSupported()) {
            ZoomRatioView zoomRatioView = new ZoomRatioView(getContext());
            zoomRatioView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) getContext().getResources()
                    .getDimension(R.dimen.zoom_ratio_padding);
            zoomRatioView.setPadding(0, padding, padding, 0);
            addView(zoomRatioView);

            mZoomLayout.setUsePenOnlyMode(mIsDrawingOnlyPen);
            mZoomLayout.setZoomRateView((TextView) zoomRatioView.findViewById(R.id.tv_sub_id));
        }
    }

    private boolean preHandleTouchFlow(MotionEvent ev) {
        // True means the event bypasses the finger rules in dispatchTouchEvent: there is no
        // manager, the mode is not DRAW, or the event is in DRAW mode from the capture device id.
        boolean isQuickMode = mTouchManager == null || mTouchManager.getMode() != TouchManager.Mode.DRAW;

        if (isQuickMode || (mTouchManager.getMode() == TouchManager.Mode.DRAW &&
                ev.getDeviceId() == TOUCH_DEVICE_ID_CAPTURE)) {
            return true;
        }

        return false;
    }

    private boolean isZoomSupported() {
        if (mZoomLayout == null) {
            return false;
        }
        // Zoom applies when a zoom layout exists and the mode is DRAW or EDITOR, or when no
        // manager is set.
        return mTouchManager == null || mTouchManager.getMode() == TouchManager.Mode.DRAW
                || mTouchManager.getMode() == TouchManager.Mode.EDITOR;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        TouchManager.Mode mode = TouchManager.Mode.NONE;
        if (mTouchManager != null) {
            mode = mTouchManager.getMode();
        }
        Logd.d(TAG, "[raw][dispatchTouchEvent] action : " + ev.getActionMasked()
                + " posY : " + ev.getY() + " posX : " + ev.getX()
                + ", isZoomSupported() : " + isZoomSupported()
                + ",  mTouchManager.getMode() : " + mode
                + ",  mIsDrawingOnlyPen : " + mIsDrawingOnlyPen
                + ",  mActionDownReceived : " + mActionDownReceived);
        if (isZoomSupported()) {
            // Outside EDITOR mode, a stylus skips zoom handling and both scroll views are
            // disabled, so the pen draws instead of scrolling.
            if (isPenTouched(ev) && mode != TouchManager.Mode.EDITOR) {
                Logd.d(TAG, "[dispatchTouchEvent] event consumed for pen. action : "
                        + ev.getActionMasked());
                QVerticalScrollView.disable();
                QHorizontalScrollView.disable();
                return super.dispatchTouchEvent(ev);
            }
            if (mZoomLayout.dispatchTouchEventLocal(ev)) {
                boolean isZoomState = (mZoomLayout != null && mZoomLayout.isZoomMode());
                // The event object is changed in place to CANCEL, so children abort what they were
                // doing while the editor is zoomed.
                if (mTouchManager != null && mTouchManager.getMode() == TouchManager.Mode.EDITOR
                        && isZoomState) {
                    Logd.d(TAG, "[dispatchTouchEvent] send cancel ");
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(ev);
                }

                // Children first get a CANCEL to drop any scroll or stroke already begun; then the
                // same event is turned into DOWN, replacing its original action, so children see a
                // fresh gesture start under zoom.
                if (!mActionDownReceived) {
                    QVerticalScrollView.enable();
                    mActionDownReceived = true;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    mVerticalScrollView.dispatchTouchEvent(ev);
                    mDrawViewGroup.dispatchTouchEvent(ev);
                    Logd.d(TAG, "[dispatchTouchEvent]"
                            + "[call super] make action cancel event forced and send to super. action : "
                            + ev.getActionMasked()
                            + " posY : " + ev.getY());
                    super.dispatchTouchEvent(ev);
                    Logd.d(TAG, "[dispatchTouchEvent] make action down event forced");
                    ev.setAction(MotionEvent.ACTION_DOWN);
                }
                Logd.d(TAG, "[dispatchTouchEvent][call super] action consumed for zoom feature : "
                        + ev.getActionMasked() + " posY : " + ev.getY());
                return super.dispatchTouchEvent(ev);
            }
        }
        boolean preHandleConsumed = preHandleTouchFlow(ev);

        if (preHandleConsumed) {
            Logd.d(TAG, "[dispatchTouchEvent] preHandleTouchFlow catched. event consumed : "
                    + ev.getActionMasked()
                    + " posY : " + ev.getY());
            // A lifted second finger turns vertical scrolling back on for pass-through events.
            if(ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                QVerticalScrollView.enable();
            }
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mFirstDownEventTime = ev.getEventTime();
                // While the scroll view is still moving, scrolling is enabled just long enough for
                // it to receive this DOWN, then disabled again. The same DOWN is dispatched a
                // second time at the end of this method.
                if (mVerticalScrollView.getScrollState() != OnScrollStateChangeListener.State.IDLE) {
                    QVerticalScrollView.enable();
                    QHorizontalScrollView.enable();
                    super.dispatchTouchEvent(ev);
                    QVerticalScrollView.disable();
                    QHorizontalScrollView.disable();
                } else {
                    QVerticalScrollView.disable();
                    QHorizontalScrollView.disable();
                }
                // When not zoomed in and a finger touches in pen-only mode, one finger scrolls
                // instead of drawing; delayed scrolling is turned on and the MOVE events are
                // diverted.
                if (isZoomSupported() && mZoomLayout.getScale() <= 1) {
                    if(DeviceInfoUtils.isFingerTouchOnPenMode(getContext(), ev, mIsDrawingOnlyPen)) {
                        QVerticalScrollView.enable();
                        mVerticalScrollView.useDelayScroll(true);
                        mDrawScroll = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDrawScroll) {
                    // Returning here skips super, so the draw view receives none of these moves.
                    return mVerticalScrollView.dispatchTouchEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mActionDownReceived = false;
                if (isZoomSupported()) {
                    // Scrolling stays disabled while the zoom layout is still running a fling.
                    if (!mZoomLayout.isFlingAnimating()) {
                        QVerticalScrollView.enable();
                        QHorizontalScrollView.enable();
                    }
                    if (mZoomLayout.getScale() <= 1 && DeviceInfoUtils.isFingerTouchOnPenMode(getContext(), ev, mIsDrawingOnlyPen)) {
                        QVerticalScrollView.enable();
                        mVerticalScrollView.useDelayScroll(false);
                        mDrawScroll = false;
                    }
                }
                // Cleared on every UP or CANCEL, whether or not zoom applies.
                mDrawScroll = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                mFirstPointerDownEventTime = ev.getEventTime();
                // Example: a first DOWN at 1000 ms and a second finger at 1080 ms give 80, under
                // 100, so the gesture scrolls. At 1150 ms the gap is 150, the event is swallowed,
                // and drawing goes on with one finger.
                if (isScrollAction()) {
                    QVerticalScrollView.enable();
                    QHorizontalScrollView.enable();
                    // A copy is used so the original event stays intact. The draw view gets the
                    // copy as CANCEL to abort its stroke, and the scroll view gets it as DOWN to
                    // start a scroll. The copy is recycled before the real pointer-down is
                    // forwarded.
                    MotionEvent cancelEv = MotionEvent.obtain(ev);
                    cancelEv.setAction(MotionEvent.ACTION_CANCEL);
                    mDrawScroll = true;
                    mDrawViewGroup.dispatchTouchEvent(cancelEv);
                    mVerticalScrollView.useDelayScroll(true);
                    cancelEv.setAction(MotionEvent.ACTION_DOWN);
                    mVerticalScrollView.dispatchTouchEvent(cancelEv);
                    cancelEv.recycle();
                    return mVerticalScrollView.dispatchTouchEvent(ev);
                } else {
                    return true;
                }
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Delayed scrolling ends when the second finger lifts; the event still reaches the
                // children through super.
                mVerticalScrollView.useDelayScroll(false);
                break;
            }
            default:
                break;
        }
        Logd.d(TAG, "[raw][dispatchTouchEvent][super] using finished. call super... : "
                + ev.getActionMasked()
                + " posY : " + ev.getY()
                + ", isZoomSupported() : " + isZoomSupported());
        return super.dispatchTouchEvent(ev);
    }

    private boolean isScrollAction() {
        // Both times come from getEventTime on the DOWN and POINTER_DOWN events of the current
        // gesture.
        return (mFirstPointerDownEventTime - mFirstDownEventTime < SCROLL_TOUCH_TIME_THRESHOLD);
    }

    public void motionScaleResetTranslation() {
        if (mZoomLayout != null) {
            mZoomLayout.resetScale();
        }
    }

    /**
     * Only the first pointer's tool type is checked, and it always reports false when active pen
     * support is off.
     */
    private boolean isPenTouched(MotionEvent ev) {
        if(!SystemPropertyInfoUtils.isActivePenSupported()) {
            return false;
        } else {
            return ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        }
    }

    /**
     * Created lazily on first use and then reused.
     */
    private Context getDisplayContext() {
        if (mDisplayContext == null) {
            mDisplayContext = DeviceInfoUtils.createDisplayContext(getContext());
        }
        return mDisplayContext;
    }

    public float getZoomScale(){
        if(!isZoomSupported()){
            // Reports unit scale whenever zoom does not apply, whatever scale the zoom layout
            // holds.
            return 1.0f;
        }
        return mZoomLayout.getScale();
    }

    public void resetZoomLayout() {
        if(mZoomLayout != null){
            mZoomLayout.resetZoomLayout();
        }
    }
}
