/*
 * Hosts the floating drawing surface. After inflation it finds the root layout, the draw view
 * group and the background view. On the first global layout pass it sizes the drawing area to the
 * device's real short and long sides. It tracks whether it is attached to a window and reports
 * orientation or display-rotation changes to the registered IRootViewOperation. On each touch
 * gesture it refreshes pen sound at the start and asks the IPenButtonAction to check eraser
 * release at the end, so both listeners must be set before configuration changes or touches
 * arrive.
 */
package com.lge.qmemoplus.ui.editor.penprime.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.QQuickRootLayout;
import com.lge.qmemoplus.ui.editor.draw.BackgroundView;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;
import com.lge.qmemoplus.ui.editor.penprime.IPenButtonAction;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

/**
 * Root floating view
 * It consists of background view, drawViewGroup and {@link QQuickRootLayout}
 */
public class RootView extends RelativeLayout implements IFloatingWindow {
    /**
     * Receives the orientation-change callback from onConfigurationChanged.
     */
    private IRootViewOperation mOperation;
    /**
     * Called on every ACTION_UP that reaches this view.
     */
    private IPenButtonAction mPenButtonAction;

    /**
     * Canvas size in pixels, 0 until the first layout pass. It is then set once from the device's
     * real short side (width) and long side (height), so it keeps portrait proportions in any
     * orientation.
     */
    private int mCanvasWindowWidth = 0;
    private int mCanvasWindowHeight = 0;

    private BackgroundView mBackgroundView;
    private QQuickRootLayout mRootLayout;
    private DrawViewGroup mDrawViewGroup;
    /**
     * True from onAttachedToWindow until onDetachedFromWindow; returned by isAddedWindow.
     */
    private boolean mIsAddedWindow;
    /**
     * Last orientation seen, used as the baseline for detecting a change in
     * onConfigurationChanged.
     */
    private int mOrientation;
    private int mScreenRotation; // 0 ~ 3

    /**
     * RootView constructor
     * @param context Context
     */
    public RootView(Context context) {
        super(context);
    }

    /**
     * RootView constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * RootView constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle defStyle
     */
    public RootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * RootView constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public RootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can be looked up only once inflation has finished, not in the constructors.
        initLayout();
    }

    private void initLayout() {
        mRootLayout = findViewById(R.id.drawingRootLayout);
        mDrawViewGroup = findViewById(R.id.drawView);
        mBackgroundView = findViewById(R.id.backgroundView);

        // Sizing waits for the first global layout so the view tree is in place, and the listener
        // removes itself so it runs only once.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int minDevice = DeviceInfoUtils.getRealDeviceMinSize(getContext());
                int maxDevice = DeviceInfoUtils.getRealDeviceMaxSize(getContext());

                // On a 1080x2340 device held in landscape, width still becomes 1080 and height
                // 2340.
                mCanvasWindowWidth = minDevice;
                mCanvasWindowHeight = maxDevice;

                mDrawViewGroup.setLayout(mCanvasWindowWidth, mCanvasWindowHeight);

                mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Baseline orientation only; the rotation baseline is taken when the view attaches.
        mOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Clear drawing pinboard
     */
    public void clearAll() {
        mDrawViewGroup.clear(false);
        mBackgroundView.resetUndo();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Either difference triggers the callback. For example, a rotation from 0 to 2 keeps the
        // same orientation value but still fires. The listener runs before the stored values are
        // updated.
        if (mOrientation != newConfig.orientation || mScreenRotation != getDisplay().getRotation()) {
            mOperation.orientationChanged(this);
            mOrientation = newConfig.orientation;
            mScreenRotation = getDisplay().getRotation();
        }
    }

    /**
     * Set {@link IRootViewOperation} listener
     * @param listener {@link IRootViewOperation}
     */
    public void setOnRootViewOperation(IRootViewOperation listener) {
        mOperation = listener;
    }

    @Override
    public boolean isAddedWindow() {
        return mIsAddedWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAddedWindow = true;
        // The display rotation is read here because the view is now on a display, which makes it
        // the baseline for onConfigurationChanged.
        mScreenRotation = getDisplay().getRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAddedWindow = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start and end of a gesture are handled; move, cancel and other actions go
        // straight through. Every event is still passed on to the children.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDrawViewGroup.refreshPenSound();
            mDrawViewGroup.getDrawingMode();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mPenButtonAction.checkEraserRelease();
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnPenButtonAction(IPenButtonAction action) {
        mPenButtonAction = action;
    }
}
