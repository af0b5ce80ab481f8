/*
 * Hosts the editor's content views and keeps their size and scale in step with the screen.
 * onCreateView inflates the layout and looks up the root, scroll views, drawing group, object
 * layout and touch layout. On the first global layout it sizes the canvas from the device's real
 * dimensions and wires scroll notifications to one OnScrollChangedListener. The root's scale is
 * then reapplied from several places: onConfigurationChanged, a configuration broadcast on notch
 * displays, onResume and the end of that first layout. Each new scale is pushed to the scale
 * listener and the object layout. setTouchManager and the getters use mRootLayout, so they work
 * only after onCreateView.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.draw.OnScrollChangedListener;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener.State;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class EditorFragment extends Fragment {
    private static final String TAG = EditorFragment.class.getSimpleName();
    private QRootLayout mRootLayout;
    private QViewLayout mQViewLayout;
    private QVerticalScrollView mVScrollView;
    private QHorizontalScrollView mHScrollView;
    private ViewGroup mActivityRootLayout;
    /**
     * Portrait and landscape widths are zero until the first layout. setLandscape and
     * scaleForSplitWindow fill them on demand whenever they are still <= 0.
     */
    private int mWidthPortrait;
    private int mWidthLandscape;
    private DrawViewGroup mDrawViewGroup;
    private TouchLayout mTouchLayout;
    /**
     * The canvas width comes from the device's shorter side. The height is the larger of the
     * longer side and mLoadedHeight.
     */
    private int mCanvasWindowWidth = 0;
    private int mCanvasWindowHeight = 0;
    private OnScrollChangedListener mOnScrollChangedListener;
    public interface OnScaleChangedListener {
        public void onScaleChanged(float scale);
    }

    /**
     * Package-private and read only during the first global layout, so a value set after that pass
     * does not grow the canvas.
     */
    int mLoadedHeight = 0;

    private OnScaleChangedListener mOnScaleChangedListener;
    private BroadcastReceiver mConfigurationChangedReceiver;
    /**
     * True for 100 ms after each refreshOrientation, so the receiver can skip a refresh that the
     * callback has just done.
     */
    private boolean mIsRefreshOrientation = false;
    private boolean mIsFolderPhone;
    /**
     * The last scroll offset recorded on folder phones, restored while focus sits on the guide or
     * align controls.
     */
    private int mLastScrollY;

    public EditorFragment() {
    }

    /**
     * mRootLayout is set in onCreateView, so this must not be called before it.
     */
    public void setTouchManager(TouchManager touchManager) {
        mRootLayout.setTouchManager(touchManager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_editor_contents, container, false);

        registerConfigurationChangedReceiver();

        mRootLayout = (QRootLayout) root.findViewById(R.id.scrollRootContainer);

        // Runs once (it removes itself). Returning false cancels the current draw pass, so the
        // object manager hidden just below becomes visible for the following frame instead.
        mRootLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mRootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        mRootLayout.findViewById(R.id.q_object_manager).setVisibility(View.VISIBLE);
                        return false;
                    }
                });
        // Hidden now; the pre-draw listener above shows it again at the next draw.
        mRootLayout.findViewById(R.id.q_object_manager).setVisibility(View.GONE);


        mVScrollView = (QVerticalScrollView) root.findViewById(R.id.scrollView);

        // Hands focus to the object layout. The null check matters because mQViewLayout is only
        // assigned a few lines later.
        mVScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mQViewLayout != null) { // prevent NullPointerException
                    mQViewLayout.requestFocus();
                }
            }
        });
        mHScrollView = (QHorizontalScrollView) root.findViewById(R.id.horScrollView);

        mDrawViewGroup = (DrawViewGroup) root.findViewById(R.id.drawView);
        mQViewLayout = (QViewLayout) root.findViewById(R.id.q_object_manager);
        mTouchLayout = (TouchLayout) root.findViewById(R.id.touchView);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIsFolderPhone = DeviceInfoUtils.isFolderSmartPhone(getActivity().getApplicationContext());

        // One-shot listener, removed below, so canvas sizing and listener wiring happen once per
        // view.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Activity activity = getActivity();
                int h = DeviceInfoUtils.getRealDeviceMinSize(activity);
                // In popup windows the long side is 1.5 times the device maximum; for example,
                // 2000 px becomes 3000 px.
                int w = (DeviceInfoUtils.isPopupWindows(activity)) ?
                        (int) (1.5f * ((float)DeviceInfoUtils.getRealDeviceMaxSize(activity))) :
                        DeviceInfoUtils.getRealDeviceMaxSize(activity);
                // On the display with id 4, w is replaced by the application context's maximum
                // size, dropping the 1.5 factor.
                if((getContext().getDisplay()).getDisplayId() == 4)
                    w = DeviceInfoUtils.getRealDeviceMaxSize(activity.getApplicationContext());

                mCanvasWindowWidth = h;
                // Example: h = 1080, w = 2340, mLoadedHeight = 3000 gives a 1080 x 3000 canvas;
                // with mLoadedHeight = 0 it gives 1080 x 2340.
                mCanvasWindowHeight = Math.max(mLoadedHeight, w);
                mTouchLayout.initScreenInfo(mCanvasWindowWidth, mCanvasWindowHeight);
                System.out.println("onGlobalLayout h : " + mCanvasWindowHeight);

                // Canvas Window Height ( depending on content )
                if(!DeviceInfoUtils.isLightVersion(getActivity().getApplicationContext()) && !DeviceInfoUtils.isFolderSmartPhone(getActivity().getApplicationContext())) {
                    mDrawViewGroup.setLayout(mCanvasWindowWidth, mCanvasWindowHeight);
                } else {
                    mDrawViewGroup.setLayout(mCanvasWindowWidth, mVScrollView.getMeasuredHeight());
                }

                mQViewLayout.setOnLayoutChangeListener(mDrawViewGroup);
                mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mVScrollView.setOnScrollStateListener(new OnScrollStateChangeListener() {

                    @Override
                    public void onScrollStateChange(State newState) {
                        // On folder phones, scrolling while focus is on the delete guide or an
                        // align control is undone by jumping back to mLastScrollY. Any other
                        // scroll updates mLastScrollY. The listener then gets the offset after
                        // that reset.
                        if (mIsFolderPhone && isAdded()) {
                            View currentFocus = getActivity().getWindow().getCurrentFocus();
                            if (currentFocus != null && (currentFocus.getId() == R.id.guide_delete
                                    || currentFocus.getId() == R.id.align01
                                    || currentFocus.getId() == R.id.align02
                                    || currentFocus.getId() == R.id.align03)) {
                                mVScrollView.setScrollY(mLastScrollY);
                            } else {
                                mLastScrollY = mVScrollView.getScrollY();
                            }
                        }
                        notifyScrollChanged(newState, mVScrollView.getScrollY());
                    }
                });

                // This listener is never removed, so every later layout pass reports an IDLE state
                // with the current scroll offset.
                mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        notifyScrollChanged(State.IDLE, mVScrollView.getScrollY());
                    }
                });

                // The stored widths are needed by scaleForSplitWindow; refreshOrientation then
                // applies the scale for the current configuration.
                mWidthPortrait = h;
                mWidthLandscape = w;
                // if screen size changed while config change.
                refreshOrientation(getResources().getConfiguration());
            }
        });


        // Only folder and light-version devices forward focus from the drawing group to the object
        // layout.
        if (DeviceInfoUtils.isFolderSmartPhone(getContext()) || DeviceInfoUtils.isLightVersion(getContext())) {
            setFocusChangedListener();
        }

    }

    private void setFocusChangedListener() {
        mDrawViewGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mQViewLayout.requestFocus();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Multi-window, or landscape on any display other than id 4, takes the landscape path; in
        // multi-window setLandscape passes on to scaleForSplitWindow.
        if (DeviceInfoUtils.isMultiWindow(getActivity()) || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (getContext().getDisplay()).getDisplayId() != 4)) {
            setLandscape();
        }
    }

    /**
     * Does nothing when no listener has been added.
     */
    private void notifyScrollChanged(State newState, int scrollY) {
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(newState, scrollY);
        }
    }

    /**
     * Holds a single listener, so a second call replaces the first.
     */
    public void addScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "ConfigurationChanged [Callback]");
        refreshOrientation(newConfig);
    }

    /**
     * Registered only on notch displays, and only once per registration, since a non-null receiver
     * returns early. onDestroyView unregisters it.
     */
    private void registerConfigurationChangedReceiver() {
        if (!DeviceInfoUtils.isNotchDisplay()) {
            return;
        }
        if (mConfigurationChangedReceiver != null) {
            return;
        }
        mConfigurationChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "ConfigurationChanged [Receiver]");
                // If a refresh ran in the last 100 ms the flag is still true, so this broadcast is
                // skipped and the flag cleared; otherwise the orientation is refreshed from the
                // current configuration.
                if (mIsRefreshOrientation) {
                    mIsRefreshOrientation = false;
                } else {
                    refreshOrientation(getResources().getConfiguration());
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        getContext().registerReceiver(mConfigurationChangedReceiver, intentFilter);
    }

    private void unregisterConfigurationChangedReceiver() {
        if (mConfigurationChangedReceiver == null || getContext() == null) {
            return;
        }
        getContext().unregisterReceiver(mConfigurationChangedReceiver);
        mConfigurationChangedReceiver = null;
    }

    /**
     * Sets the flag and clears it 100 ms later on a Handler built on the calling thread's looper.
     * It then picks landscape (on any display other than id 4) or portrait and asks EditorActivity
     * to update.
     */
    void refreshOrientation(Configuration newConfig) {
        mIsRefreshOrientation = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsRefreshOrientation = false;
            }
        }, 100);

        Log.d(TAG, "[refreshOrientation]");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (getContext().getDisplay()).getDisplayId() != 4) {
            setLandscape();
        } else {
            setPortrait();
        }

        updatemViewEditorActivity();
    }

    /**
     * Resets the root to MATCH_PARENT both ways, undoing the fixed width that scaleForSplitWindow
     * sets.
     */
    private void initRootView() {
        ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mRootLayout.setLayoutParams(params);
    }

    /**
     * In multi-window the split-window scale is used instead; otherwise the scale returns to 1,
     * the zoom is reset and 1.0 is reported to the listener and the object layout.
     */
    private void setPortrait() {
        Log.d(TAG, "[setPortrait]");
        if (DeviceInfoUtils.isMultiWindow(getContext())) {
            scaleForSplitWindow();
            return;
        }
        initRootView();
        mRootLayout.setScaleX(1.0f);
        mRootLayout.setScaleY(1.0f);
        mRootLayout.setX(0);
        mRootLayout.resetZoomLayout();
        if (mOnScaleChangedListener != null) {
            mOnScaleChangedListener.onScaleChanged(1.0f);
        }
        mQViewLayout.setScaleValue(1.0f);
    }

    /**
     * Same as portrait, except the pivot moves to the top-left corner and missing width values are
     * filled from the device's real sizes.
     */
    private void setLandscape() {
        Log.d(TAG, "[setLandscape]");
        if (DeviceInfoUtils.isMultiWindow(getContext())) {
            scaleForSplitWindow();
            return;
        }
        initRootView();
        mRootLayout.setPivotX(0f);
        mRootLayout.setPivotY(0f);
        if (mWidthPortrait <= 0) {
            mWidthPortrait = DeviceInfoUtils.getRealDeviceMinSize(getContext().getApplicationContext());
        }
        if (mWidthLandscape <= 0) {
            mWidthLandscape = DeviceInfoUtils.getRealDeviceMaxSize(getContext().getApplicationContext());
        }
        mRootLayout.setScaleX(1.0f);
        mRootLayout.setScaleY(1.0f);

        mRootLayout.setX(0);
        mRootLayout.resetZoomLayout();
        if (mOnScaleChangedListener != null) {
            mOnScaleChangedListener.onScaleChanged(1.0f);
        }
        mQViewLayout.setScaleValue(1.0f);
    }

    /**
     * Lays the root out at the full portrait width and shrinks it to fit the split window.
     * Example: portrait width 1080 px and a 540 px window give scale 0.5 and params.width = 540 *
     * 2 = 1080. With the pivot at 0,0 the shrink pulls toward the top-left.
     */
    private void scaleForSplitWindow() {
        float scale;
        Log.d(TAG, "[scaleForSplitWindow]");
        if (mWidthPortrait <= 0) {
            mWidthPortrait = DeviceInfoUtils.getRealDeviceMinSize(getContext().getApplicationContext());
            Log.d(TAG, "[scaleForSplitWindow]  changed mWidthPortrait : " + mWidthPortrait);
        }
        if (mWidthLandscape <= 0) {
            mWidthLandscape = DeviceInfoUtils.getRealDeviceMaxSize(getContext().getApplicationContext());
            if (DeviceInfoUtils.isPopupWindows(getContext().getApplicationContext())) {
                mWidthLandscape *= 1.5f;
            }
        }
        // Returns after filling the width values but before touching the activity's views when the
        // fragment is not attached.
        if (!isAdded()) {
            // no activity yet.
            return;
        }
        if (mActivityRootLayout == null) {
            mActivityRootLayout = (ViewGroup) getActivity().findViewById(R.id.editor_main);
        }

        // screenWidthDp and screenHeightDp are turned into pixels so they can be compared with the
        // device's pixel widths; splitHeight is only logged.
        int splitWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getConfiguration().screenWidthDp, getResources().getDisplayMetrics());
        int splitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getConfiguration().screenHeightDp, getResources().getDisplayMetrics());
        scale = ((float) splitWidth) / mWidthPortrait;
        Log.d(TAG, "[scaleForSplitWindow] screen splitWidth " + splitWidth + " H " + splitHeight);

        ViewGroup.LayoutParams params = mRootLayout.getLayoutParams();
        Log.d(TAG, "[scaleForSplitWindow] roolayout height " + mRootLayout.getMeasuredHeight());

        // splitWidth / scale equals mWidthPortrait up to float rounding and the int truncation.
        params.width = (int) (splitWidth * (1.0f / scale));
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mRootLayout.setLayoutParams(params);
        mRootLayout.setPivotX(0f);
        mRootLayout.setPivotY(0f);
        mRootLayout.setX(0);
        mRootLayout.resetZoomLayout();
        mRootLayout.setScaleX(scale);
        mRootLayout.setScaleY(scale);
        if (mOnScaleChangedListener != null) {
            mOnScaleChangedListener.onScaleChanged(scale);
        }

        mQViewLayout.setScaleValue(scale);

        // Cleared directly because this path does not wait for the 100 ms clear.
        mIsRefreshOrientation = false;
        updatemViewEditorActivity();
    }

    /**
     * Not called by any lifecycle method here, so the owner must call it to detach the layout
     * listener and free the bitmap cache and drawing resources.
     */
    public void dispose() {
        Log.d(TAG, "[dispose]");
        mQViewLayout.setOnLayoutChangeListener(null);
        mQViewLayout.clearBitmapCache();
        mDrawViewGroup.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null-context check inside lets this run even when the fragment is already detached.
        unregisterConfigurationChangedReceiver();
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        mOnScaleChangedListener = listener;
    }

    /**
     * X and Y scale are always set together in this class, so the X value stands for both.
     */
    public float getScale() {
        return mRootLayout.getScaleX();
    }

    public float getZoomScale() {
        return mRootLayout.getZoomScale();
    }

    /**
     * Does nothing unless the host is an EditorActivity.
     */
    private void updatemViewEditorActivity() {
        if (getActivity() instanceof EditorActivity) {
            ((EditorActivity)getActivity()).updatemParentView();
        }
    }

    public void onPenModeChanged() {
        mRootLayout.getDrawingMode();
    }

    public void resetScale() {
        mRootLayout.motionScaleResetTranslation();
    }
}
