/*
 * Shows a bottom-anchored overlay window for choosing a capture launch mode and reports the choice
 * through OnLaunchModeSelectListener. The constructor inflates the chooser view, adds optional
 * buttons from view stubs according to device support, and computes the window's vertical
 * position. launch() adds the window and starts listening for incoming calls and a cancel
 * broadcast. Each dismissal path (a mode button, the standard button, a touch release or outside
 * touch, back/escape/delete, a view change, a ringing call or the broadcast) ends in terminate(),
 * which removes the window and unregisters both listeners; cancellation paths first report
 * LAUNCH_MODE_CANCEL.
 */
package com.lge.qmemoplus.quickmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.AccessibilityUtils;

/**
 * Window for choosing capture launch mode, standard, full screen, google lens (or ellie), and so on.
 */
public class LaunchModeChooserWindow implements View.OnClickListener, View.OnTouchListener,
        ILaunchModeChooserViewChangeListener, View.OnKeyListener {
    private static final String TAG = LaunchModeChooserWindow.class.getSimpleName();

    /**
     * Themed context from ThemeUtils, used for resources, the window manager, accessibility
     * announcements and receiver registration.
     */
    private Context mContext;
    private WindowManager mWindowManager;
    private TelephonyManager mTelephonyManager;
    private LaunchModeChooserView mRootView;
    private WindowManager.LayoutParams mViewParams;
    private BroadcastReceiver mCancelReceiver;
    private OnLaunchModeSelectListener mListener;
    private LinearLayout mStandardCapture;
    private LinearLayout mFullScreen;
    private LinearLayout mEllieVision;
    private LinearLayout mGoogleLens;
    private LinearLayout mGifCaptureScreen;
    private CallStateListener mCallStateListener;
    /**
     * Set to true only by the matching inflate method; pupulateTalkback reads these flags to
     * decide which labels to announce.
     */
    private boolean mIsSupportGoogleLens;
    private boolean mIsSupportEllieVision;
    private boolean mIsSupportGifCapture;

    LaunchModeChooserWindow(Context context, boolean isFullScreenSupported, boolean isEllieVisionSupported,
                            boolean isGoogleLensSupported) {
        mContext = ThemeUtils.getAppThemeContext(context);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        mRootView = (LaunchModeChooserView) ((LayoutInflater) mContext.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_quickmode_launchmode_chooser_view, null);

        // Google Lens and Ellie Vision are exclusive: when both are supported, only the Google
        // Lens button is inflated.
        if (isGoogleLensSupported) {
            inflateGoogleLensLayout();
        } else if (isEllieVisionSupported) {
            inflateEllieVisionLayout();
        }

        // The GIF capture button is only added on devices above the mid-high memory tier.
        if (DeviceInfoUtils.isOverMidHighMemoryTier(mContext)) {
            inflateGifCaptureLayout();
        }

        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the
        // windows behind it, while FLAG_WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE to
        // onTouch so a tap elsewhere cancels the chooser.
        mViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        mViewParams.gravity = Gravity.TOP | Gravity.START;
        mViewParams.windowAnimations = mContext.getResources().getIdentifier(
                "Animation.ZoomButtons", "style", "android");

        // y becomes the bottom edge of the usable area; in portrait it is the real long screen
        // side minus the navigation bar, e.g. 2340 - 126 = 2214.
        int state = DeviceInfoUtils.getSystemBarRegionState();
        int height = DeviceInfoUtils.getNaviBarSize(context, state, 0, false);
        int y = DeviceInfoUtils.getRealDeviceMaxSize(mContext) - height;
        // In landscape the short side is the screen height, and the navigation bar height is
        // subtracted only for tablet layouts.
        if ((mContext.getResources().getConfiguration()).orientation != Configuration.ORIENTATION_PORTRAIT) {
            y = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            if (DeviceInfoUtils.isTabletLayout(mContext)) {
                y = y - height;
            }
        }

        // Measuring with UNSPECIFIED gives the view's natural height before it is attached. The
        // stubs must already be inflated so optional buttons count. Subtracting puts the view's
        // bottom at y, e.g. 2214 - 300 = 1914.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mViewParams.y = y - mRootView.getMeasuredHeight();

        mStandardCapture = mRootView.findViewById(R.id.standard_capture);
        mFullScreen = mRootView.findViewById(R.id.full_screen);

        mStandardCapture.setContentDescription(
                mContext.getResources().getString(R.string.standard) +
                        " " + mContext.getResources().getString(R.string.button));
        mFullScreen.setContentDescription(
                mContext.getResources().getString(R.string.extended) +
                        " " + mContext.getResources().getString(R.string.button));

        mRootView.setOnClickListener(this);
        mRootView.setOnTouchListener(this);
        mRootView.setChangeListener(this);
        mRootView.setOnKeyListener(this);

        mStandardCapture.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);

        mCallStateListener = new CallStateListener();

        // An unsupported full screen mode stays visible but disabled and dimmed with the theme's
        // disabled alpha, so it never reaches onClick.
        if (!isFullScreenSupported) {
            mFullScreen.setEnabled(false);
            mFullScreen.setAlpha(ThemeUtils.getFloat(mContext, android.R.attr.disabledAlpha));
        }
    }

    /**
     * A ViewStub can be inflated only once, so each of these inflate methods may run at most once
     * per instance; the constructor calls each at most once.
     */
    private void inflateEllieVisionLayout() {
        ViewStub stub = mRootView.findViewById(R.id.ellie_vision_stub);
        mEllieVision = (LinearLayout) stub.inflate();
        mEllieVision.setContentDescription(
                mContext.getResources().getString(R.string.lg_lens) +
                        " " + mContext.getResources().getString(R.string.button));
        mEllieVision.setOnClickListener(this);
        mIsSupportEllieVision = true;
    }

    private void inflateGoogleLensLayout() {
        ViewStub stub = mRootView.findViewById(R.id.google_lens_stub);
        mGoogleLens = (LinearLayout) stub.inflate();
        mGoogleLens.setContentDescription(
                mContext.getResources().getString(R.string.google_lens) +
                        " " + mContext.getResources().getString(R.string.button));
        mGoogleLens.setOnClickListener(this);
        mIsSupportGoogleLens = true;
    }

    private void inflateGifCaptureLayout() {
        ViewStub stub = mRootView.findViewById(R.id.gif_capture_stub);
        mGifCaptureScreen = (LinearLayout) stub.inflate();
        mGifCaptureScreen.setContentDescription(
                mContext.getResources().getString(R.string.gif_capture) +
                        " " + mContext.getResources().getString(R.string.button));
        mGifCaptureScreen.setOnClickListener(this);
        mIsSupportGifCapture = true;
    }

    public void setOnLaunchModeSelectListener(OnLaunchModeSelectListener listener) {
        mListener = listener;
    }

    /**
     * Adds the window before announcing and registering. A second call does not add the view
     * twice, and the cancel receiver is replaced rather than duplicated.
     */
    public void launch() {
        addView();
        pupulateTalkback();
        registerCallStateReceiver();
        registerCancelReceiver();
    }

    /**
     * Announces the extended mode and each inflated optional mode through TalkBack; the standard
     * mode is not announced.
     */
    private void pupulateTalkback() {
        AccessibilityUtils.populateTalkback(mContext, mContext.getResources()
                .getString(R.string.extended));

        if (mIsSupportGifCapture) {
            AccessibilityUtils.populateTalkback(mContext, mContext.getResources()
                    .getString(R.string.gif_capture));
        }

        if (mIsSupportEllieVision) {
            AccessibilityUtils.populateTalkback(mContext, mContext.getResources()
                    .getString(R.string.lg_lens));
        }

        if (mIsSupportGoogleLens) {
            AccessibilityUtils.populateTalkback(mContext, mContext.getResources()
                    .getString(R.string.google_lens));
        }
    }

    private void addView() {
        addViewSafety(mRootView, mViewParams);
    }

    /**
     * Reverses launch(). After the first call the view is no longer attached and the cancel
     * receiver is null, so later calls do not remove or unregister them again.
     */
    private void terminate() {
        removeView();
        unRegisterCallStateReceiver();
        unregisterCancelReceivers();
    }

    /**
     * removeViewImmediate detaches synchronously, so the window is gone by the time terminate
     * continues.
     */
    private void removeView() {
        removeViewImmediateSafety(mRootView);
    }

    @Override
    public void onClick(View view) {
        // Standard capture goes through cancel(), so the listener receives LAUNCH_MODE_CANCEL
        // rather than a mode of its own. The other buttons report their mode and then terminate
        // even when no listener is set.
        switch (view.getId()) {
            case R.id.standard_capture:
                cancel();
                break;
            case R.id.full_screen:
                if (mListener != null) {
                    mListener.onSelected(QuickModeConstants.LAUNCH_MODE_FULL_SCREEN);
                }
                terminate();
                break;
            case R.id.google_lens:
                if (mListener != null) {
                    mListener.onSelected(QuickModeConstants.LAUNCH_MODE_GOOGLE_LENS);
                }
                terminate();
                break;
            case R.id.ellie_vision:
                if (mListener != null) {
                    mListener.onSelected(QuickModeConstants.LAUNCH_MODE_ELLIE_VISION);
                }
                terminate();
                break;
            case R.id.gif_capture:
                if (mListener != null) {
                    mListener.onSelected(QuickModeConstants.LAUNCH_MODE_GIF_CAPTURE);
                }
                terminate();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on the root outside the buttons, plus ACTION_OUTSIDE from elsewhere on screen,
        // cancel the chooser. Returning true consumes the release, so no click is performed on the
        // root view.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the release of back, escape or delete cancels, and that case returns false; every
        // other key event, including all key presses, is consumed by returning true.
        int eventCode = event.getKeyCode();
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (eventCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                    case KeyEvent.KEYCODE_DEL:
                        cancel();
                        return false;
                    default:
                        return true;
                }
            default:
                return true;
        }
    }

    /**
     * The isAddedWindow check keeps the view from being added twice. An IllegalStateException from
     * the window manager is logged so launch() can still register its listeners.
     */
    private void addViewSafety(ILaunchModeChooserWindow view, WindowManager.LayoutParams params) {
        if (view != null && !view.isAddedWindow()) {
            try {
                mWindowManager.addView((View) view, params);
            } catch (IllegalStateException e) {
                Log.w(TAG, "[addViewSafety] IllegalStateException");
            }
        }
    }

    /**
     * Applies new layout parameters only while the view is attached to a window.
     */
    private void updateViewSafety(ILaunchModeChooserWindow view,
                                  WindowManager.LayoutParams params) {
        if (view != null && view.isAddedWindow()) {
            mWindowManager.updateViewLayout((View) view, params);
        }
    }

    /**
     * Asynchronous counterpart of removeViewImmediateSafety, with the same attachment guard.
     */
    private void removeViewSafety(ILaunchModeChooserWindow view) {
        if (view != null && view.isAddedWindow()) {
            mWindowManager.removeView((View) view);
        }
    }

    private void removeViewImmediateSafety(ILaunchModeChooserWindow view) {
        if (view != null && view.isAddedWindow()) {
            mWindowManager.removeViewImmediate((View) view);
        }
    }


    /**
     * Shared cancellation path for clicks, touches, keys, view changes, ringing calls and the
     * cancel broadcast: reports LAUNCH_MODE_CANCEL, then tears the window down.
     */
    public void cancel() {
        if (mListener != null) {
            mListener.onSelected(QuickModeConstants.LAUNCH_MODE_CANCEL);
        }
        terminate();
    }

    /**
     * Any change reported by the chooser view dismisses it as a cancellation.
     */
    @Override
    public void onChange() {
        cancel();
    }

    /**
     * Call state callbacks begin here and stop when terminate() re-registers the same listener
     * with LISTEN_NONE.
     */
    private void registerCallStateReceiver() {
        if (mTelephonyManager != null && mCallStateListener != null) {
            mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unRegisterCallStateReceiver() {
        if (mTelephonyManager != null && mCallStateListener != null) {
            mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void registerCancelReceiver() {
        // Unregistering first ensures a repeated launch() leaves only one receiver registered.
        unregisterCancelReceivers();

        mCancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Cancel Receiver");
                cancel();
            }
        };

        IntentFilter filter = new IntentFilter();
        // Sending a broadcast with this action dismisses the chooser through cancel().
        filter.addAction("com.lge.qmemoplus.action.CANCEL_LAUNCH_CHOOSER");
        mContext.registerReceiver(mCancelReceiver, filter);
        Log.d(TAG, "registerReceiver cancel receiver");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
     * is logged, and the finally block clears the field so the next call does nothing.
     */
    private void unregisterCancelReceivers() {
        try {
            if (mCancelReceiver != null) {
                mContext.unregisterReceiver(mCancelReceiver);
                Log.d(TAG, "unregisterReceiver cancel receiver");
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Not register cancel receiver");
        } finally {
            mCancelReceiver = null;
        }
    }

    /**
     * Only CALL_STATE_RINGING acts, dismissing the chooser when a call comes in; the idle and
     * off-hook states are ignored, as is the incoming number.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "[onCallStateChanged] CALL_STATE_RINGING");
                    cancel();
                    break;
                default:
                    break;
            }
        }
    }
}
