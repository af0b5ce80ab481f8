/*
 * Manages a group of floating overlay windows for choosing and recording a screen area: four frame
 * handles around a rectangle, a record button, a full-screen resize guide and, once recording
 * starts, a dim layer, a timer bar and a saving popup. Every window is laid out from one shared
 * RectF, mRect, which the attached views replace through updateView, updateResizeView and
 * removeResizeView, while RemoveHandler times the hiding and showing of the frames. The rectangle
 * is stored per orientation in preferences, clamped to a movable area when loaded, and rescaled
 * when the stored resolution differs from the device's. A call-state listener and a camera
 * availability callback are registered in init and reload and dropped in removeAllView, which
 * reload calls before it rebuilds the windows.
 */
package com.lge.qmemoplus.popani;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.CameraSound;
import com.lge.view.WindowManagerHelper;

import java.lang.ref.WeakReference;

/**
 * Passes itself to the frame, record and time views through setOperation, so the overridden
 * IPopAniOperation methods below are called back from those views.
 */
public class PopAniWindow implements IPopAniOperation {
    private static final String TAG = PopAniWindow.class.getSimpleName();

    /**
     * Themed wrapper built from the caller's context; every inflation, drawable size lookup and
     * system service request in this class goes through it.
     */
    private ContextThemeWrapper mContext;
    private WindowManager mWindowManager;
    private TelephonyManager mTelephonyManager;
    private LayoutInflater mInflater;
    private CallStateListener mCallStateListener;

    private PopAniUpperGuideView mPopAniUpperGuideView;
    private PopAniRightView mPopAniRightView;
    private PopAniBottomView mPopAniBottomView;
    private PopAniLeftView mPopAniLeftView;
    /**
     * The four frame views in the order upper, bottom, right, left. Every loop that adds, updates,
     * hides or removes frames walks this array, and inflateLayout rebuilds it with new instances.
     */
    private PopAniFrame[] mPopAniFrames;
    private PopAniRecordView mPopAniRecordView;
    private PopAniResizeView mPopAniResizeView;
    private PopAniTimeView mPopAniTimeView;
    private PopAniDimView mPopAniDimView;
    private PopAniSavingPopupView mPopAniSavingPopupView;

    private WindowManager.LayoutParams mPopAniTimeViewParam;
    private WindowManager.LayoutParams mPopAniRecordViewParam;
    private WindowManager.LayoutParams mPopAniResizeViewParam;
    private WindowManager.LayoutParams mPopAniSavingPopupViewParam;
    private WindowManager.LayoutParams mPopAniDimViewParam;

    // <editor-fold defaultstate="collapsed" desc="variables">
    private PreferenceManager mPreferenceManager;
    private Display mDisplay;
    /**
     * Rectangle the resize view reported when the last drag ended. changedRecordView records this
     * area when it is set and otherwise shrinks mRect by mScale; changedRotate clears it so an
     * area from the old orientation is not reused.
     */
    private RectF mResizeRect;
    /**
     * Inset in pixels, set in addFrameViews before any window that uses it is positioned;
     * popupRectScaleDown and popupRectScaleUp move each side of mRect by this amount, and several
     * window offsets subtract it.
     */
    private float mScale;
    /**
     * Last call state seen by CallStateListener; it starts at idle so the first ringing event
     * counts as a change.
     */
    private int mCurrentCallState = TelephonyManager.CALL_STATE_IDLE;
    private int mOrientation;
    private int mIndicatorSizeForNotch;
    private int mLeftWidth; // top-left handle width
    private int mLeftHeight; // top-left handle height
    private int mCloseHeight;
    private int mLandHandlerHeight;
    /**
     * mTimeViewHeight is the measured timer bar height, added to the initial top.
     * mTimeViewDistance is 0 unless the record button was placed inside the area, and then it
     * lifts the timer bar and saving popup by 1.5 button heights.
     */
    private int mTimeViewHeight, mTimeViewDistance;
    private int mRecordViewWidth, mRecordViewHeight;
    private int mPortHandlerWidth;
    private int mNaviBarSize;
    private int mUpperViewGap;
    private int mResolution;
    /**
     * Screen size and orientation saved with the last position; read only when the resolution
     * changed, so that adjustCoordinate can compute scale ratios from them.
     */
    private int mPrevOrientation, mPrevWidth, mPrevHeight;
    private CameraManager mCameraManager;

    /**
     * Current area in screen pixels, used by every window calculation. updateView,
     * removeResizeView and updateResizeView replace it with the caller's RectF object itself, so
     * edits made here are also seen by that caller.
     */
    private RectF mRect;
    private int mDeviceWidth;
    private int mDeviceHeight;
    /**
     * True once recording starts with a shrunk rectangle; addRecordView then restores the bottom
     * while it computes, and removeAllView grows the rectangle back before saving it.
     */
    private boolean mIsScaleDownRect;
    /**
     * Set in init when the saved resolution differs from the current one; loadPopAniPosition then
     * rescales the stored rectangles instead of clamping them.
     */
    private boolean mIsResChanged;
    /**
     * Hash code of the frame that is dragging, or EMPTY_WINDOW. While it is set, updateView calls
     * are ignored, and only the same frame's removeResizeView is accepted.
     */
    private int mHoldWindow = EMPTY_WINDOW;

    private HandlerThread mCameraCheckThread;
    private Handler mCameraCheckHandler;
    /**
     * Set from the camera checker thread when a camera becomes unavailable; consumed and cleared
     * by playCameraStartSound.
     */
    private boolean mCameraInUse;
    /**
     * Records that the start sound played, so that removeRecordView plays the matching stop sound
     * only in that case.
     */
    private boolean mIsPlayCameraSound = false;

    private RemoveHandler mRemoveHandler;
    /**
     * Makes removeAllView run once; setInitArea clears it when the windows are rebuilt.
     */
    private boolean mIsRemovedAllView;

    /**
     * Only a change into ringing acts; offhook, idle and other states just record the new state.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING");
                    // Repeated ringing callbacks are ignored, because the stored state already
                    // says ringing.
                    if (mCurrentCallState != TelephonyManager.CALL_STATE_RINGING) {
                        // An attached timer bar means a recording is running, so the timer view is
                        // told to stop because of a call. Returning here skips the assignment at
                        // the end, so mCurrentCallState keeps its earlier value.
                        if (mPopAniTimeView != null && mPopAniTimeView.mIsAttached) {
                            mPopAniTimeView.interruptAction(PopAniConstant.INTERRUPT_TYPE_CALL);
                            return;
                        } else {
                            // finish pop-ani View
                            Context context = mContext;
                            // With no recording running, sends the finish broadcast and then tears
                            // down every window, which also saves the current position.
                            Intent intent = new Intent("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH");
                            context.sendBroadcast(intent);

                            removeAllView();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    // pass
            }
            mCurrentCallState = state;
        }
    }

    /**
     * Message codes for RemoveHandler; INVISIBLE_WINDOW, with value 0, is declared further down
     * next to EMPTY_WINDOW.
     */
    private static final int REMOVE_RESIZE_WINDOW = 1;
    private static final int VISIBLE_WINDOW = 2;

    /**
     * Delay in milliseconds before the frames are hidden after a drag starts.
     */
    private static final int REMOVE_MESSAGE_DELAY = 100;

    /**
     * Runs the delayed hide, show and resize-removal steps on the looper of the thread that
     * created it, which is the thread that ran init. The weak reference lets a PopAniWindow be
     * collected while messages are still queued.
     */
    private static class RemoveHandler extends Handler {
        private final WeakReference<PopAniWindow> mPopAniWindowWeakReference;

        RemoveHandler(PopAniWindow popAniWindow) {
            mPopAniWindowWeakReference = new WeakReference<>(popAniWindow);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected window leaves nothing to update, so the message is dropped.
            PopAniWindow popAniWindow = mPopAniWindowWeakReference.get();
            if (popAniWindow == null) {
                Log.d(TAG, "RemoveHandler: PopAniWindow has already been destroyed.");
                return;
            }

            super.handleMessage(msg);
            switch (msg.what) {
                case REMOVE_RESIZE_WINDOW:
                    popAniWindow.removeResizeView();
                    break;
                case VISIBLE_WINDOW:
                    popAniWindow.showFrameViews();
                    break;
                // Hides the frames by alpha only; they are not removed from the window manager.
                case INVISIBLE_WINDOW:
                    popAniWindow.hideFrameViews();
                    removeCallbacks(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Preference file name; the keys below join an orientation prefix with a side, such as
     * POP_ANI_POSITION_PORTRAIT followed by POP_ANI_LEFT, so portrait and landscape rectangles are
     * stored separately.
     */
    private static final String POP_ANI_POSITION = "POP_ANI_POSITION";
    private static final String POP_ANI_POSITION_LEFT = "POP_ANI_LEFT";
    private static final String POP_ANI_POSITION_TOP = "POP_ANI_TOP";
    private static final String POP_ANI_POSITION_RIGHT = "POP_ANI_RIGHT";
    private static final String POP_ANI_POSITION_BOTTOM = "POP_ANI_BOTTOM";
    private static final String POP_ANI_POSITION_PORTRAIT = "POP_ANI_POSITION_PORTRAIT";
    private static final String POP_ANI_POSITION_LANDSCAPE = "POP_ANI_POSITION_LANDSCAPE";
    private static final String POP_ANI_RESOLUTION_VALUE = "POP_ANI_RESOLUTION_VALUE";
    private static final String POP_ANI_PREV_WIDTH = "POP_ANI_PREV_WIDTH";
    private static final String POP_ANI_PREV_HEIGHT = "POP_ANI_PREV_HEIGHT";
    private static final String POP_ANI_PREV_ORIENTATION = "POP_ANI_PREV_ORIENTATION";
    // </editor-fold>

    /**
     * PopAniWindow
     *
     * @param context Context
     */
    public PopAniWindow(Context context) {
        // With no context nothing is set up, and every field stays null.
        if (context == null) {
            return;
        }
        mContext = ThemeUtils.getAppThemeContext(context);
        init();
    }

    private void init() {
        // Positions live in their own preference file, named POP_ANI_POSITION and opened on the
        // application context.
        mPreferenceManager = new PreferenceManager(mContext.getApplicationContext(),
                POP_ANI_POSITION);
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext
                .getApplicationContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        mCallStateListener = new CallStateListener();

        mDisplay = mWindowManager.getDefaultDisplay();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int orientation;

        // Also registered in reload, since removeAllView unregisters it.
        registerDeviceStateReceiver();
        orientation = mContext.getResources().getConfiguration().orientation;
        mRect = new RectF();
        mRemoveHandler = new RemoveHandler(this);
        int resolution = DeviceInfoUtils.getDeviceResoultion();

        mIsResChanged = false;
        // The saved resolution defaults to the current one, so a first run never counts as a
        // resolution change.
        mResolution = mPreferenceManager.getData(POP_ANI_RESOLUTION_VALUE,
                resolution);
        // Inflation must come before setInitArea, because it measures mTimeViewHeight, which
        // setInitArea adds to the initial top.
        inflateLayout();

        // A differing saved resolution makes loadPopAniPosition rescale the stored rectangles
        // through adjustCoordinate.
        if (resolution != mResolution) {
            mIsResChanged = true;
        }

        mIsScaleDownRect = false;

        setInitArea(orientation);

        // addFrameViews sets mScale and the handle sizes that addRecordView needs for its y
        // position, so these two calls must stay in this order.
        addFrameViews();
        addRecordView();
        registerAvailabilityCallback();
    }

    /**
     * Sets the initial pop-ani area for the given orientation and loads the
     * saved position.
     *
     * @param orientation Orientation
     */
    private void setInitArea(int orientation) {
        // Clearing the flag here lets removeAllView tear the windows down again after reload has
        // rebuilt them.
        mIsRemovedAllView = false;
        mOrientation = orientation;
        int padding = (int) DimenUtils.getQViewLayoutPadding(mContext);

        // initial right is the short screen side minus padding
        mRect.right = DeviceInfoUtils.getRealDeviceMinSize(mContext) - padding;
        // Navigation bar size for this orientation; used to centre the landscape area and to keep
        // the record button above the bar.
        mNaviBarSize = DeviceInfoUtils.getNaviBarSize(mContext,
                DeviceInfoUtils.getSystemBarRegionState(), mOrientation, false);
        mIndicatorSizeForNotch = PopAniConstant
                .getIndicatorSizeForNotch(mContext);

        // initial area is 16:9
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait example: a 1080 px short side with 40 px padding gives left 40 and right
            // 1040, and bottom 1040 / 16 * 9 = 585 measured from the screen top; top is set
            // further down.
            mRect.left = padding;
            mRect.bottom = mRect.right / 16 * 9;

            // rect(w,h) area is same side of window manager(w,h)
            mDeviceWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            mDeviceHeight = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        } else {
            // Landscape adds no notch height at the top, and tablet layouts leave the navigation
            // bar out of the centring width.
            mIndicatorSizeForNotch = 0;
            int correctNaviBarSize = mNaviBarSize;
            if (DeviceInfoUtils.isTabletLayout(mContext)) {
                correctNaviBarSize = 0;
            }
            // offsetLeft becomes the right edge: half the usable long side plus half the portrait
            // width. Example: long side 2160, navigation bar 120 and right 1040 give 2040 / 2 +
            // 520 = 1540; the first half uses integer division.
            float offsetLeft = ((DeviceInfoUtils
                    .getRealDeviceMaxSize(mContext) - correctNaviBarSize) / 2)
                    + (float) (mRect.right / 2.0);
            // On ROTATION_90 only, the notch inset is taken out of the width before centring.
            if (mDisplay.getRotation() == Surface.ROTATION_90) {
                mRect.left = (DeviceInfoUtils
                        .getRealDeviceMaxSize(mContext) - correctNaviBarSize
                        - DeviceInfoUtils.getNotchInset(mContext)) / 2
                        - (mRect.right / 2);
            } else {
                // Left is the same centre minus half the width; with the numbers above it is 1020
                // - 520 = 500, so the area keeps the 1040 px portrait width.
                mRect.left = (DeviceInfoUtils
                        .getRealDeviceMaxSize(mContext) - correctNaviBarSize) / 2
                        - (mRect.right / 2);
            }
            mRect.right = offsetLeft;
            // Height comes from the landscape width: (1540 - 500) / 16 * 9 = 585 in the example.
            mRect.bottom = (mRect.right - mRect.left) / 16 * 9;

            // rect(w,h) area is inverse side of window manager(w,h)
            mDeviceHeight = DeviceInfoUtils
                    .getRealDeviceMinSize(mContext);
            mDeviceWidth = DeviceInfoUtils
                    .getRealDeviceMaxSize(mContext);
        }
        // Top sits below the status indicator, or below the notch indicator on notch displays,
        // plus the measured timer bar height.
        mRect.top = (DeviceInfoUtils.isNotchDisplay() ? mIndicatorSizeForNotch
                : DeviceInfoUtils.getIndicatorSize(mContext))
                + mTimeViewHeight;

        // Previous size and orientation default to the current ones, which makes the ratios in
        // adjustCoordinate 1 when nothing was saved.
        if (mIsResChanged) {
            mPrevOrientation = mPreferenceManager.getData(
                    POP_ANI_PREV_ORIENTATION, mOrientation);
            mPrevWidth = mPreferenceManager.getData(POP_ANI_PREV_WIDTH,
                    mDeviceWidth);
            mPrevHeight = mPreferenceManager.getData(POP_ANI_PREV_HEIGHT,
                    mDeviceHeight);
        }

        // The values computed above serve as defaults for any side that was never saved.
        loadPopAniPosition(orientation);
    }

    /**
     * load a coordinate from preference
     *
     * @param orientation Orientation
     */
    private void loadPopAniPosition(int orientation) {
        String positionOrientation = orientation == Configuration.ORIENTATION_PORTRAIT
                ? POP_ANI_POSITION_PORTRAIT
                : POP_ANI_POSITION_LANDSCAPE;

        // Each side falls back to the initial value from setInitArea when no saved value exists.
        mRect.left = mPreferenceManager.getData(positionOrientation
                + POP_ANI_POSITION_LEFT, mRect.left);
        mRect.top = mPreferenceManager.getData(positionOrientation
                + POP_ANI_POSITION_TOP, mRect.top);
        mRect.right = mPreferenceManager.getData(positionOrientation
                + POP_ANI_POSITION_RIGHT, mRect.right);
        mRect.bottom = mPreferenceManager.getData(positionOrientation
                + POP_ANI_POSITION_BOTTOM, mRect.bottom);

        // After a resolution change, both orientations' rectangles are rescaled and mRect ends as
        // the scaled rectangle for the current orientation; the minimum-size and limit clamping
        // below is skipped on this path.
        if (mIsResChanged) {
            adjustCoordinate(mPrevWidth, mPrevHeight, mPrevOrientation, false);
            return;
        }

        Log.d(TAG, "[init loadPopAniPosition] " + positionOrientation + " "
                + mRect.toString());

        // Decides the minimum values for length and height
        int handleAdditionalWidth = mContext
                .getDrawable(R.drawable.ic_pop_ani_selected_control_ver)
                .getIntrinsicWidth();
        // The vertical side handle's width and the corner handle's height come from their
        // drawables, so the limits follow the intrinsic image sizes.
        int handleAdditionalHeight = mContext
                .getDrawable(R.drawable.ic_pop_ani_selected_control_top_left)
                .getIntrinsicHeight();
        int popAniMinWidth = PopAniConstant.getPopAniMinWidth(mContext);
        float handleHalfHeight = handleAdditionalHeight * 0.5f;
        // handleMargin is one full corner handle height, added to both minimums, so a stored area
        // smaller than the content minimum plus one handle height is enlarged.
        int handleMargin = (int) (handleHalfHeight * 2);
        int minHeight = PopAniConstant.getPopAniMinHeight(mContext)
                + handleMargin;
        int minWidth = popAniMinWidth + handleMargin;

        // Adjust minimum values
        if (mRect.width() < minWidth) {
            mRect.right = mRect.left + minWidth;
        }
        if (mRect.height() < minHeight) {
            mRect.bottom = mRect.top + minHeight;
        }

        // Get the pop-ani movable area from each orientation
        int limitRight = PopAniConstant.getLimitX(mContext, orientation)
                + handleAdditionalWidth;
        int halfHandle = (int) handleHalfHeight;
        // limitRight and limitBottom come from PopAniConstant for this orientation, widened by the
        // handle sizes; limitLeft lets the area start half a handle past the left edge.
        int limitBottom = PopAniConstant.getLimitY(mContext, orientation)
                + halfHandle;
        float limitLeft = -handleHalfHeight;

        // Adjust the pop-ani position to the limit area
        if (mRect.right > limitRight + halfHandle) {
            float deltaX = (limitRight + halfHandle) - mRect.right;
            mRect.offset(deltaX, 0);
            mRect.left = mRect.left - deltaX;
        }
        // Same pattern vertically: bottom is pulled to limitBottom while top keeps its value, so
        // the area gets shorter.
        if (mRect.bottom > limitBottom) {
            float deltaY = limitBottom - mRect.bottom;
            mRect.offset(0, deltaY);
            mRect.top = mRect.top - deltaY;
        }
        // A left edge past limitLeft is moved in without moving the right edge.
        if (mRect.left < limitLeft) {
            mRect.left = limitLeft;
        }

        Log.d(TAG, "[finish loadPopAniPosition] " + positionOrientation + " "
                + mRect.toString());
    }

    /**
     * insert coordinate's values in prefs
     *
     * @param orientation Orientation
     */
    private void savePopAniPosition(int orientation) {
        // Writes the current mRect under the prefix of the given orientation, which can differ
        // from mOrientation when saveCoordinate stores rescaled rectangles.
        String positionOrientation = orientation == Configuration.ORIENTATION_PORTRAIT
                ? POP_ANI_POSITION_PORTRAIT
                : POP_ANI_POSITION_LANDSCAPE;

        Log.d(TAG, "[savePopAniPosition] " + positionOrientation + " "
                + mRect.toString());
        mPreferenceManager.putDataUsingCommit(positionOrientation
                + POP_ANI_POSITION_LEFT, mRect.left);
        mPreferenceManager.putDataUsingCommit(positionOrientation
                + POP_ANI_POSITION_TOP, mRect.top);
        mPreferenceManager.putDataUsingCommit(positionOrientation
                + POP_ANI_POSITION_RIGHT, mRect.right);
        mPreferenceManager.putDataUsingCommit(positionOrientation
                + POP_ANI_POSITION_BOTTOM, mRect.bottom);

        // The screen size, orientation and resolution saved next to the rectangle are what init
        // and setInitArea compare against on the next start.
        int resolution = DeviceInfoUtils.getDeviceResoultion();

        mPreferenceManager.putDataUsingCommit(POP_ANI_PREV_WIDTH, mDeviceWidth);
        mPreferenceManager.putDataUsingCommit(POP_ANI_PREV_HEIGHT,
                mDeviceHeight);
        mPreferenceManager.putDataUsingCommit(POP_ANI_PREV_ORIENTATION,
                orientation);
        mPreferenceManager.putDataUsingCommit(POP_ANI_RESOLUTION_VALUE,
                resolution);
    }

    /**
     * scale up view for inflation view
     */
    private void popupRectScaleUp() {
        // Grows each side by mScale, undoing popupRectScaleDown; removeAllView uses it so that the
        // saved area is the unshrunk one.
        mRect.left -= mScale;
        mRect.top -= mScale;
        mRect.right += mScale;
        mRect.bottom += mScale;
    }

    /**
     * scale down view for inflation view
     */
    private void popupRectScaleDown() {
        // Shrinks each side by mScale when recording starts without a resize rectangle. Example:
        // mScale 30 turns left 40 and right 1040 into 70 and 1010.
        mRect.left += mScale;
        mRect.top += mScale;
        mRect.right -= mScale;
        mRect.bottom -= mScale;
    }

    /**
     * frame hide message and empty hold window value
     */
    private static final int INVISIBLE_WINDOW = 0;
    private static final int EMPTY_WINDOW = -1;

    @Override
    public void updateView(RectF rect, int hashCode) {
        Log.d(TAG, "update view  :" + mHoldWindow + "  hashCode : " + hashCode);
        // Only one frame can drive a resize at a time; a call while another frame holds the window
        // is dropped.
        if (mHoldWindow != EMPTY_WINDOW) {
            return;
        }
        mHoldWindow = hashCode;
        // mRect now refers to the frame's own rectangle, so every window computed from mRect
        // follows that object.
        this.mRect = rect;
        // Cancels a pending removal of the guide window from an earlier drag, so the guide stays
        // attached, and schedules the frames to be hidden 100 ms later.
        mRemoveHandler.removeMessages(REMOVE_RESIZE_WINDOW);
        mRemoveHandler.sendEmptyMessageDelayed(INVISIBLE_WINDOW, REMOVE_MESSAGE_DELAY);

        // An empty rectangle is created once here; removeResizeView later replaces it with the
        // resize view's own rectangle.
        if (null == mResizeRect) {
            mResizeRect = new RectF();
        }

        addResizeView();
    }

    @Override
    public void removeResizeView(RectF rect, int hashCode) {
        Log.d(TAG, "removeResizeView  :" + mHoldWindow + "  hashCode : " + hashCode);
        // Ignored unless the caller is the frame that started the drag, so stray or repeated calls
        // change nothing.
        if (hashCode != mHoldWindow || mHoldWindow == EMPTY_WINDOW) {
            return;
        }
        mHoldWindow = EMPTY_WINDOW;
        this.mRect = rect;
        // The guide view's final rectangle is kept for changedRecordView.
        mResizeRect = mPopAniResizeView.getRect();
        Log.d(TAG, "[removeResizeView] " + mRect.toString());
        // Cancels the pending hide in case the drag ended within 100 ms, so the frames are not
        // hidden after being shown again.
        mRemoveHandler.removeMessages(INVISIBLE_WINDOW);

        // Frames and record button move to the new area first; the frames are shown at 300 ms, and
        // the guide window is removed at 350 ms, after the frames are visible.
        updateFrameViews();
        updateRecordView();
        mRemoveHandler.sendEmptyMessageDelayed(VISIBLE_WINDOW, 300L);
        mRemoveHandler.sendEmptyMessageDelayed(REMOVE_RESIZE_WINDOW, 350L);
    }

    /**
     * This removes resize view from window manager
     */
    public void removeResizeView() {
        // Guarded by mIsAttached, so the delayed removal does nothing if removeAllView already
        // detached the view.
        if (mPopAniResizeView != null && mPopAniResizeView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniResizeView);
        }
    }

    private void updateRecordView() {
        if (mPopAniRecordView.getVisibility() == View.INVISIBLE) {
            mPopAniRecordView.setVisibility(View.VISIBLE);
        }

        mPopAniRecordViewParam.width = mRecordViewWidth;
        mPopAniRecordViewParam.height = mRecordViewHeight;
        // Centres the button under the area: an area from 40 to 1040 and a button width of 100
        // give x = 540 - 50 = 490.
        mPopAniRecordViewParam.x = (int) (((mRect.left + mRect.right) / 2)
                - (mRecordViewWidth / 2));

        // haveToAvoid is the lowest y the button may reach: in portrait, the long side minus the
        // navigation bar and notch indicator; in landscape, the short side, minus the navigation
        // bar on tablets.
        int haveToAvoidForPortrait = ((DeviceInfoUtils
                .getRealDeviceMaxSize(mContext) - mNaviBarSize)
                - mIndicatorSizeForNotch);
        int haveToAvoid = haveToAvoidForPortrait;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            haveToAvoid = DeviceInfoUtils
                    .getRealDeviceMinSize(mContext);
            // On ROTATION_90 the button shifts right by the notch inset, as the timer bar and
            // saving popup also do.
            if (mDisplay.getRotation() == Surface.ROTATION_90) {
                mPopAniRecordViewParam.x += DeviceInfoUtils
                        .getNotchInset(mContext);
            }

            if (DeviceInfoUtils.isTabletLayout(mContext)) {
                haveToAvoid -= mNaviBarSize;
            }
        }

        // Normally the button sits this distance below the bottom edge, corrected by mScale and
        // the notch indicator height.
        int distance = (int) mContext.getResources()
                .getDimension(R.dimen.gif_record_button_distance);
        mPopAniRecordViewParam.y = (int) (mRect.bottom + distance
                - mScale + mIndicatorSizeForNotch);
        // If the button would reach haveToAvoid, it moves inside the area instead. Example:
        // haveToAvoid 1960, bottom 1900 and button height 100 give 2000 >= 1960, so y = 1900 - 150
        // - mScale + notch indicator.
        if ((mRect.bottom + mRecordViewHeight) >= haveToAvoid) {
            mPopAniRecordViewParam.y = (int) ((mRect.bottom) - (mRecordViewHeight * 1.5)
                    - mScale + mIndicatorSizeForNotch);
        }

        // Skipped while the button is detached, for example after removeRecordView or
        // changedRecordView has removed it.
        if (mPopAniRecordView != null && mPopAniRecordView.mIsAttached) {
            mWindowManager.updateViewLayout(mPopAniRecordView, mPopAniRecordViewParam);
        }
    }

    /**
     * inflate layout for all windows.
     */
    private void inflateLayout() {
        // Each call creates fresh view instances with no parent, replacing the previous ones;
        // reload relies on this after removeAllView has detached the old views.
        mPopAniUpperGuideView = (PopAniUpperGuideView) mInflater.inflate(
                R.layout.popani_upper_layout, null);
        mPopAniRightView = (PopAniRightView) mInflater.inflate(
                R.layout.popani_right_layout, null);
        mPopAniBottomView = (PopAniBottomView) mInflater.inflate(
                R.layout.popani_bottom_layout, null);
        mPopAniLeftView = (PopAniLeftView) mInflater.inflate(
                R.layout.popani_left_layout, null);
        mPopAniRecordView = (PopAniRecordView) mInflater.inflate(
                R.layout.popani_record_layout, null);
        mPopAniResizeView = (PopAniResizeView) mInflater.inflate(
                R.layout.popani_resize_layout, null);
        mPopAniTimeView = (PopAniTimeView) mInflater.inflate(
                R.layout.popani_time_layout, null);

        // Rebuilt on each inflation, so the loops always walk the current frame instances.
        mPopAniFrames = new PopAniFrame[]{
                mPopAniUpperGuideView,
                mPopAniBottomView,
                mPopAniRightView,
                mPopAniLeftView};

        // Measured unconstrained before it is attached, so its natural height is known when
        // setInitArea runs.
        mPopAniTimeView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        mTimeViewHeight = mPopAniTimeView.getMeasuredHeight();
    }

    private void addRecordView() {
        // The inner image is measured so that the button window matches its size.
        ImageView recordView = (ImageView) mPopAniRecordView.findViewById(R.id.recordview);
        recordView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        mRecordViewWidth = recordView.getMeasuredWidth();
        mRecordViewHeight = recordView.getMeasuredHeight();

        mPopAniRecordView.setOperation(this);

        // Not touch-modal and not focusable, so touches outside the button and key input go to the
        // windows below.
        mPopAniRecordViewParam = new WindowManager.LayoutParams(
                mRecordViewWidth,
                mRecordViewHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mPopAniRecordViewParam.gravity = Gravity.TOP | Gravity.LEFT;
        mPopAniRecordViewParam.x = (int) (((mRect.left + mRect.right) / 2)
                - (mRecordViewWidth / 2));

        int haveToAvoidForPortrait = ((DeviceInfoUtils
                .getRealDeviceMaxSize(mContext) - mNaviBarSize)
                - mIndicatorSizeForNotch);
        int haveToAvoid = haveToAvoidForPortrait;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            haveToAvoid = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            if (mDisplay.getRotation() == Surface.ROTATION_90) {
                mPopAniRecordViewParam.x += DeviceInfoUtils.getNotchInset(mContext);
            }

            if (DeviceInfoUtils.isTabletLayout(mContext)) {
                haveToAvoid -= mNaviBarSize;
            }
        }

        // During recording mRect is shrunk by mScale, so the bottom is restored while y is
        // computed and shrunk again afterwards, giving the same y as before recording.
        if (mIsScaleDownRect) {
            mRect.bottom += mScale;
        }
        int distance = (int) mContext.getResources().getDimension(
                R.dimen.gif_record_button_distance);
        mPopAniRecordViewParam.y = (int) (mRect.bottom + distance
                - mScale + mIndicatorSizeForNotch);
        // Reset on every call, so the timer bar sits at the area bottom unless the button is moved
        // inside the area below.
        mTimeViewDistance = 0;
        if ((mRect.bottom + mRecordViewHeight) >= haveToAvoid) {
            mPopAniRecordViewParam.y = (int) ((mRect.bottom) - (mRecordViewHeight * 1.5)
                    - mScale + mIndicatorSizeForNotch);
            // Lifts the timer bar and saving popup by the same 1.5 button heights, so they sit
            // above the button.
            mTimeViewDistance = (int) (mRecordViewHeight * 1.5);
        }
        if (mIsScaleDownRect) {
            mRect.bottom -= mScale;
        }
        mPopAniRecordViewParam.setTitle("POP ANI TITLE");
        mWindowManager.addView(mPopAniRecordView, mPopAniRecordViewParam);
        // Announces to accessibility services that the feature is on, using the app name in the
        // description.
        mPopAniRecordView.setContentDescription(mContext.getString(
                R.string.is_on, mContext.getString(R.string.gif_appname)));
        mPopAniRecordView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    /**
     * add guide rect to expand the image area of pop-ani
     */
    private void addResizeView() {
        // Already attached when a new drag starts within 350 ms of the last one, or when
        // changedRecordView runs, so only one copy is ever added.
        if (mPopAniResizeView.mIsAttached) {
            return;
        }
        mPopAniResizeView.setRect(mRect);
        // Covers the whole screen so the guide can draw the area anywhere.
        mPopAniResizeViewParam = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mPopAniResizeViewParam.gravity = Gravity.TOP | Gravity.LEFT;
        mPopAniResizeViewParam
                .setTitle("POP ANI TITLE");
        // addView throws IllegalStateException for a view that is already added; the exception is
        // logged and otherwise ignored.
        try {
            mWindowManager.addView(mPopAniResizeView, mPopAniResizeViewParam);
        } catch (IllegalStateException ise) {
            Log.d(TAG, "[addResizeView] " + ise.getMessage());
        }
    }

    /**
     * Holder for one frame window's size and position in pixels; a type not handled in
     * getFrameParams keeps all zeros.
     */
    private static class FrameParams {
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
    }

    /**
     * Recomputes every frame from the current mRect and writes the values into each frame's own
     * layout params object.
     */
    private void updateFrameViews() {
        for (PopAniFrame frame : mPopAniFrames) {
            FrameParams params = getFrameParams(frame.getType());
            WindowManager.LayoutParams orignParams = mapParams(frame.getWindowLayoutParams(),
                    params);
            frame.updateTo(mWindowManager, orignParams);
        }
    }

    /**
     * Clears each frame window's title and pushes the params again; it runs when recording starts,
     * after the frames are disabled.
     */
    private void titleUpdate() {
        for (PopAniFrame frame : mPopAniFrames) {
            frame.getWindowLayoutParams()
                    .setTitle("");
            frame.updateTo(mWindowManager, frame.getWindowLayoutParams());
        }
    }

    /**
     * add frame views to Window Manager.
     */
    private void addFrameViews() {
        // Handle sizes come from the drawables' intrinsic sizes, so the frame geometry follows the
        // image assets.
        mLandHandlerHeight = mContext
                .getDrawable(R.drawable.ic_pop_ani_selected_control_land)
                .getIntrinsicHeight();
        mLeftHeight = mContext
                .getDrawable(R.drawable.ic_pop_ani_selected_control_top_left)
                .getIntrinsicHeight();
        mLeftWidth = mContext
                .getDrawable(R.drawable.ic_pop_ani_selected_control_top_left)
                .getIntrinsicWidth();
        // Vertical gap between the centre of the tall handler image and the thin landscape handle:
        // half of their height difference.
        mUpperViewGap = mContext.getDrawable(R.drawable.ic_pop_ani_selected_handler)
                .getIntrinsicHeight() / 2 - mLandHandlerHeight / 2;
        mPortHandlerWidth = mContext
                .getDrawable(R.drawable.ic_pop_ani_selected_control_ver)
                .getIntrinsicWidth();
        mCloseHeight = mContext.getDrawable(R.drawable.qmemo_capture_gif_close)
                .getIntrinsicHeight();
        // half of the corner handle height
        mScale = (float) (mLeftHeight * 0.5);

        // Each frame gets the same mRect object and this window as its callback target before it
        // is added at its computed position.
        for (PopAniFrame frame : mPopAniFrames) {
            frame.setRectArea(mRect);
            frame.setOperation(this);

            WindowManager.LayoutParams originParams = buildFrameLayoutParams();
            FrameParams params = getFrameParams(frame.getType());

            frame.addTo(mWindowManager, mapParams(originParams, params));
        }
    }

    /**
     * Get the layout parameters for the pop-ani view that attached in given position.
     *
     * @param position Frame type of the pop-ani view.
     * @return The layout parameters for the pop-ani view that attached in given position.
     */
    private FrameParams getFrameParams(PopAniFrame.Type position) {
        // Shared values: width spans the area plus one vertical handle, x starts half a handle
        // left of the area, and the side height excludes both corner handles. Example: area
        // 40,200,1040,785 with vertical handle width 40, corner height 60 and landscape handle
        // height 20 gives width 1040, x 20, height 485 and y 250.
        int width = (int) (mRect.right - mRect.left) + mPortHandlerWidth;
        int x = (int) mRect.left - (mPortHandlerWidth / 2);
        int height = (int) (mRect.bottom - mRect.top - (mLeftHeight * 2)
                + mLandHandlerHeight);
        int y = ((int) mRect.top + mLeftHeight) - (mLandHandlerHeight / 2);

        FrameParams params = new FrameParams();
        // The upper frame is tall enough for a corner handle, the gaps above and below it, the
        // close button distance, mScale and the close icon; it starts a gap plus half a landscape
        // handle above the area top.
        if (position == PopAniFrame.Type.UPPER) {
            params.width = width;
            params.height = mLeftHeight
                    + (mUpperViewGap * 2)
                    + (int) mContext.getResources().getDimension(R.dimen.popani_closed_distance)
                    + (int) mScale + mCloseHeight;
            params.x = x;
            params.y = (int) mRect.top - mUpperViewGap - mLandHandlerHeight / 2;
        } else if (position == PopAniFrame.Type.RIGHT) {
            params.width = mLeftWidth + (int) mScale;
            params.height = height - (int) (mScale * 2);
            params.x = ((int) mRect.right - (mLeftWidth / 2))
                    + (mPortHandlerWidth / 2) - mPortHandlerWidth - (int) mScale;
            params.y = y + (int) mScale;
        } else if (position == PopAniFrame.Type.LEFT) {
            params.width = mLeftWidth + (int) mScale;
            params.height = height - (int) (mScale * 2);
            params.x = x;
            params.y = y + (int) mScale;
        } else if (position == PopAniFrame.Type.BOTTOM) {
            params.width = width;
            params.height = mLeftHeight + (int) mScale;
            params.x = x;
            params.y = (int) mRect.bottom
                    - mLeftHeight
                    + (mLandHandlerHeight / 2)
                    - (int) mScale;
        }

        return params;
    }

    private WindowManager.LayoutParams buildFrameLayoutParams() {
        // FLAG_LAYOUT_NO_LIMITS lets frames extend past the screen edges, which the negative
        // limitLeft needs; the WRAP_CONTENT size is replaced by mapParams before the window is
        // added.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Looks up the platform's zoom button animation style by name; getIdentifier returns 0
        // when the style does not exist, which leaves the window without an animation.
        params.windowAnimations = mContext.getResources().getIdentifier(
                "Animation.ZoomButtons", "style", "android");
        params.setTitle("POP ANI TITLE");

        return params;
    }

    /**
     * Copies size and position into the given params and returns that same object, not a copy.
     */
    private WindowManager.LayoutParams mapParams(
            WindowManager.LayoutParams params, FrameParams overrideParams) {
        params.width = overrideParams.width;
        params.height = overrideParams.height;
        params.x = overrideParams.x;
        params.y = overrideParams.y;

        return params;
    }

    /**
     * hide all views.
     */
    private void hideFrameViews() {
        for (PopAniFrame frame : mPopAniFrames) {
            frame.setAlpha(0);
        }
    }

    /**
     * Like hideFrameViews but also disables the frames; used when recording starts, and
     * showFrameViews restores only alpha.
     */
    private void hideFrameViewsCompletely() {
        for (PopAniFrame frame : mPopAniFrames) {
            frame.setAlpha(0);
            frame.setDisabled();
        }
    }

    /**
     * visible all views.
     */
    private void showFrameViews() {
        for (PopAniFrame frame : mPopAniFrames) {
            frame.setAlpha(1);
        }
    }

    @Override
    public void updateResizeView(RectF rect) {
        // Called repeatedly during a drag; mRect becomes the caller's rectangle.
        mRect = rect;
        if (mPopAniResizeView != null && mPopAniResizeView.mIsAttached) {
            mPopAniResizeView.setRect(mRect);
            mPopAniResizeView.invalidate();
            // The record button is placed as if the area were mScale taller, then the caller's
            // rectangle is restored, because mRect is that same object.
            mRect.bottom += mScale;
            updateRecordView();
            mRect.bottom -= mScale;
        }
    }

    @Override
    public void changedRecordView() {
        // Whether the start sound plays is decided first, before any recording window exists.
        playCameraStartSound();

        // Without a finished drag, the current area shrinks by mScale on each side; otherwise the
        // resize view's last rectangle is used as it is.
        if (mResizeRect == null) {
            popupRectScaleDown();
        } else {
            mRect = mResizeRect;
        }
        // Later layout code and removeAllView read this flag to undo the shrink.
        mIsScaleDownRect = true;

        // change views.
        addResizeView();
        // The button is removed here and added again by addRecordView after the dim window, with
        // fresh params for the recorded area.
        mWindowManager.removeViewImmediate(mPopAniRecordView);
        hideFrameViewsCompletely();
        titleUpdate();

        // update resize view's layout and coordinate information.
        mPopAniResizeViewParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        mPopAniResizeViewParam.height = WindowManager.LayoutParams.MATCH_PARENT;
        mPopAniResizeViewParam.x = (int) mRect.left;
        mPopAniResizeViewParam.y = (int) mRect.top;

        mWindowManager
                .updateViewLayout(mPopAniResizeView, mPopAniResizeViewParam);
        // Set directly on the view; reload checks it and does nothing while recording.
        mPopAniResizeView.mIsRecording = true;
        addDimWindow();

        addRecordView();
        addTimeWindow();

        // The saving popup is added now at the timer bar's position, and removeRecordView later
        // makes it visible.
        addSavingPopupView();
    }

    private void addTimeWindow() {
        // The record button forwards its actions to the timer view through setRecordOperation.
        mPopAniTimeView.setOperation(this);
        mPopAniRecordView.setRecordOperation(mPopAniTimeView);

        // The timer bar is as wide as the area, which changedRecordView has already shrunk or
        // replaced.
        mPopAniTimeViewParam = new WindowManager.LayoutParams(
                (int) (mRect.right - mRect.left),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        // Pins the window to the orientation that getOrientation derives from the current
        // rotation.
        mPopAniTimeViewParam.screenOrientation = getOrientation();
        mPopAniTimeViewParam.gravity = Gravity.TOP | Gravity.LEFT;
        mPopAniTimeViewParam.x = (int) mRect.left;
        if (mDisplay.getRotation() == Surface.ROTATION_90) {
            mPopAniTimeViewParam.x += DeviceInfoUtils.getNotchInset(mContext);
        }
        // Aligned with the area bottom minus its own height, lifted by mTimeViewDistance when the
        // button sits inside the area, plus the notch indicator height.
        mPopAniTimeViewParam.y = (int) mRect.bottom - mTimeViewHeight
                - mTimeViewDistance + mIndicatorSizeForNotch;
        mPopAniTimeView.setRectArea(mRect);
        mPopAniTimeViewParam
                .setTitle("POP ANI TITLE");
        mWindowManager.addView(mPopAniTimeView, mPopAniTimeViewParam);
        mPopAniTimeView.startTimer();
    }

    /**
     * This function add dim window for background during recording.
     */
    private void addDimWindow() {
        mPopAniDimView = (PopAniDimView) mInflater.inflate(
                R.layout.popani_dim_layout, null);

        mPopAniDimView.setRect(mRect);

        mPopAniDimViewParam = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);

        // On notch displays in portrait, the dim window may lay out into the cutout on the short
        // edges.
        if (DeviceInfoUtils.isNotchDisplay()
                && mContext.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPopAniDimViewParam.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mPopAniDimViewParam.x = 0;
        mPopAniDimViewParam.y = 0;
        mPopAniDimViewParam.gravity = Gravity.TOP | Gravity.LEFT;
        mPopAniDimViewParam.setTitle("POP ANI TITLE");

        mWindowManager.addView(mPopAniDimView, mPopAniDimViewParam);
    }

    private void addSavingPopupView() {
        // Inflated fresh for each recording and placed where the timer bar is, with the same width
        // and orientation pin.
        mPopAniSavingPopupView = (PopAniSavingPopupView) mInflater.inflate(R.layout.popani_saving_popup_layout, null);
        mPopAniSavingPopupViewParam = new WindowManager.LayoutParams(
                (int) (mRect.right - mRect.left),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mPopAniSavingPopupViewParam.screenOrientation = getOrientation();
        mPopAniSavingPopupViewParam.gravity = Gravity.TOP | Gravity.LEFT;
        mPopAniSavingPopupViewParam.x = (int) mRect.left;
        if (mDisplay.getRotation() == Surface.ROTATION_90) {
            mPopAniSavingPopupViewParam.x += DeviceInfoUtils.getNotchInset(mContext);
        }
        mPopAniSavingPopupViewParam.y = (int) mRect.bottom - mTimeViewHeight
                - mTimeViewDistance + mIndicatorSizeForNotch;
        mPopAniSavingPopupViewParam.setTitle("POP ANI TITLE");
        mWindowManager.addView(mPopAniSavingPopupView, mPopAniSavingPopupViewParam);
    }

    private void showSavingPopupView() {
        // Called from removeRecordView after the button and timer bar are removed.
        mPopAniSavingPopupView.changeVisibility(View.VISIBLE);
    }

    /**
     * Maps the current display rotation to a screen orientation.
     */
    private int getOrientation() {
        // Rotation 0 or any unknown value maps to portrait; 90, 180 and 270 map to landscape,
        // reverse portrait and reverse landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (mDisplay.getRotation() == Surface.ROTATION_90) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (mDisplay.getRotation() == Surface.ROTATION_180) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (mDisplay.getRotation() == Surface.ROTATION_270) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        return orientation;
    }

    @Override
    public void showGifEditActivity(String gifFilePath, String jobUid) {
        // Opens the editor in a new task, with the GIF path, the job id and the orientation from
        // getOrientation as extras.
        Context context = mContext;
        Intent intent = new Intent(context, GifEditorActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("extra_gif_editor_orientation",
                getOrientation());
        intent.putExtra("extra_gif_editor_gif_path", gifFilePath);
        intent.putExtra("extra_gif_editor_frame_path", jobUid);

        // States 0 and 1 send false in extra_gif_has_navigation; any other state sends true.
        int state = WindowManagerHelper.getSystemBarShownState();
        if (state != 1 && state != 0) {
            intent.putExtra("extra_gif_has_navigation", true);
        } else {
            intent.putExtra("extra_gif_has_navigation", false);
        }

        // Launches on the same display the overlay windows use.
        ActivityOptions launchOption = ActivityOptions.makeBasic();
        launchOption.setLaunchDisplayId(mDisplay.getDisplayId());
        context.startActivity(intent, launchOption.toBundle());
    }

    @Override
    public void removeAllView() {
        Log.d(TAG, "[removeAllView] " + mOrientation);
        // Repeated calls after a teardown do nothing until setInitArea clears the flag.
        if (mIsRemovedAllView) {
            return;
        }

        // Undoes the recording shrink so that the saved area is the size the user chose.
        if (mIsScaleDownRect) {
            popupRectScaleUp();
        }
        // Saved under mOrientation before anything is removed, so the next start reloads this
        // area.
        savePopAniPosition(mOrientation);
        for (PopAniFrame frame : mPopAniFrames) {
            frame.removeFrom(mWindowManager);
        }

        // Each view is removed only if attached, so views never added in this session are skipped.
        if (mPopAniRecordView != null && mPopAniRecordView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniRecordView);
        }
        if (mPopAniDimView != null && mPopAniDimView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniDimView);
        }
        if (mPopAniTimeView != null && mPopAniTimeView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniTimeView);
        }

        if (mPopAniResizeView != null && mPopAniResizeView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniResizeView);
        }

        if (mPopAniSavingPopupView != null && mPopAniSavingPopupView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniSavingPopupView);
        }

        // Both listeners are dropped here; reload registers them again.
        unregisterDeviceStateReceiver();
        unregisterAvailabilityCallback();

        mIsRemovedAllView = true;
    }

    @Override
    public void changedRotate(int orientation) {
        Log.d(TAG, "[changedRotate] " + orientation + " " + mOrientation);
        // Saves under the old orientation before setInitArea overwrites mOrientation and loads the
        // new orientation's area.
        savePopAniPosition(mOrientation);
        // The resize view's rectangle belongs to the old orientation, so it is dropped.
        mResizeRect = null;
        setInitArea(orientation);

        // Frames and button are moved without being added again.
        updateFrameViews();
        updateRecordView();
    }

    @Override
    public void reload() {
        // A running recording blocks reload, since reload would tear down the recording windows.
        if (mPopAniResizeView.mIsRecording) {
            return;
        }

        int orientation;
        // Teardown saves the position, so setInitArea below reads it back for the current
        // configuration.
        removeAllView();

        orientation = mContext.getResources().getConfiguration().orientation;
        mOrientation = orientation;

        setInitArea(orientation);
        // New view instances are inflated because the old ones were removed from the window
        // manager.
        inflateLayout();
        addFrameViews();
        addRecordView();
        registerDeviceStateReceiver();
        registerAvailabilityCallback();
    }

    /**
     * finish recording if screen off.
     */
    public void screenOff() {
        // Acts only while recording; otherwise the screen turning off leaves the windows as they
        // are.
        if (mPopAniTimeView != null && mPopAniTimeView.mIsAttached) {
            mPopAniTimeView
                    .interruptAction(PopAniConstant.INTERRUPT_TYPE_SCREEN);
        }
    }

    @Override
    public void removeRecordView() {
        // The stop sound plays only to match a start sound from playCameraStartSound.
        if (mIsPlayCameraSound) {
            mIsPlayCameraSound = false;
            CameraSound cameraSound = new CameraSound(mContext, CameraSound.SOUNDTYPE_GIF_STOP);
            cameraSound.play();
        }

        if (mPopAniRecordView != null && mPopAniRecordView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniRecordView);
        }
        if (mPopAniTimeView != null && mPopAniTimeView.mIsAttached) {
            mWindowManager.removeViewImmediate(mPopAniTimeView);
        }

        showSavingPopupView();
    }

    private void registerDeviceStateReceiver() {
        // LISTEN_CALL_STATE routes call changes to CallStateListener; LISTEN_NONE in
        // unregisterDeviceStateReceiver stops them.
        if (mTelephonyManager != null && mCallStateListener != null) {
            mTelephonyManager.listen(mCallStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterDeviceStateReceiver() {
        if (mTelephonyManager != null && mCallStateListener != null) {
            mTelephonyManager.listen(mCallStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void adjustCoordinate(int prevWidth, int prevHeight, int orientation, boolean reload) {
        // Target size is the real screen in the given orientation: short side by long side for
        // portrait, swapped for landscape.
        int finalWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        int finalHeight = DeviceInfoUtils.getRealDeviceMaxSize(mContext);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finalWidth = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
            finalHeight = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        }

        // The ratios map old pixel positions to the new screen. Example: stored 1080 x 2340, now
        // 1440 x 3120 in portrait, gives 1.333 for both, so a left edge of 40 becomes 53.3.
        float widthRatio = (float) finalWidth / (float) prevWidth;
        float heightRatio = (float) finalHeight / (float) prevHeight;

        saveCoordinate(orientation, widthRatio, heightRatio);

        Log.d(TAG, "adjustCoordinate : " + mRect.toString());

        // loadPopAniPosition passes false, since no windows are attached at that point; true
        // rebuilds the windows at the rescaled positions.
        if (reload) {
            reload();
        }
    }

    /**
     * Builds a default rectangle for the given orientation, which saveCoordinate uses as its
     * fallback and comparison value.
     */
    private RectF initCoordinate(int orientation) {
        int padding;
        RectF rect = new RectF();

        padding = (int) DimenUtils.getQViewLayoutPadding(mContext);
        rect.right = DeviceInfoUtils.getRealDeviceMinSize(mContext) - padding;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rect.left = padding;
            rect.bottom = rect.right / 16 * 9;
        } else {
            float offsetLeft = ((DeviceInfoUtils
                    .getRealDeviceMaxSize(mContext) - mNaviBarSize) / 2)
                    + (float) (rect.right / 2.0);

            rect.left = ((DeviceInfoUtils.getRealDeviceMaxSize(mContext)
                    - mNaviBarSize) / 2) - (rect.right / 2);
            rect.right = offsetLeft;
            rect.bottom = (rect.right - rect.left) / 16 * 9;
        }

        rect.top = (DeviceInfoUtils.isNotchDisplay()
                ? mIndicatorSizeForNotch : DeviceInfoUtils.getIndicatorSize(mContext))
                + mTimeViewHeight;
        return rect;
    }

    private void saveCoordinate(int orientation, float widthRatio, float heightRatio) {
        // rect is the default area: it fills in sides that were never saved and marks a rectangle
        // that needs no scaling.
        RectF rect = initCoordinate(orientation);

        // The current mRect is saved first, so the current orientation's rectangle is in
        // preferences before both are rescaled.
        savePopAniPosition(mOrientation);
        // The other orientation is handled first and the current one second, so mRect ends as the
        // current orientation's scaled rectangle.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mRect.left = mPreferenceManager
                    .getData(POP_ANI_POSITION_LANDSCAPE
                            + POP_ANI_POSITION_LEFT, rect.left);
            mRect.top = mPreferenceManager.getData(
                    POP_ANI_POSITION_LANDSCAPE + POP_ANI_POSITION_TOP,
                    rect.top);
            mRect.right = mPreferenceManager
                    .getData(POP_ANI_POSITION_LANDSCAPE
                            + POP_ANI_POSITION_RIGHT, rect.right);
            mRect.bottom = mPreferenceManager
                    .getData(POP_ANI_POSITION_LANDSCAPE
                            + POP_ANI_POSITION_BOTTOM, rect.bottom);
            // A rectangle equal to the default came from the fallback values and is saved
            // unscaled; a stored one is scaled by the ratios.
            if (!rect.equals(mRect)) {
                mRect.left *= widthRatio;
                mRect.right *= widthRatio;
                mRect.top *= heightRatio;
                mRect.bottom *= heightRatio;
            }

            savePopAniPosition(Configuration.ORIENTATION_LANDSCAPE);

            // The current orientation's rectangle was saved just above, so these reads return it;
            // it is always scaled.
            mRect.left = mPreferenceManager
                    .getData(POP_ANI_POSITION_PORTRAIT
                            + POP_ANI_POSITION_LEFT, mRect.left);
            mRect.top = mPreferenceManager.getData(
                    POP_ANI_POSITION_PORTRAIT + POP_ANI_POSITION_TOP,
                    mRect.top);
            mRect.right = mPreferenceManager
                    .getData(POP_ANI_POSITION_PORTRAIT
                            + POP_ANI_POSITION_RIGHT, mRect.right);
            mRect.bottom = mPreferenceManager
                    .getData(POP_ANI_POSITION_PORTRAIT
                            + POP_ANI_POSITION_BOTTOM, mRect.bottom);
            mRect.left *= widthRatio;
            mRect.right *= widthRatio;
            mRect.top *= heightRatio;
            mRect.bottom *= heightRatio;

            // After this save both orientations hold rescaled values, along with the current
            // screen size and resolution, so the next init sees no resolution change.
            savePopAniPosition(Configuration.ORIENTATION_PORTRAIT);
        } else {
            mRect.left = mPreferenceManager
                    .getData(POP_ANI_POSITION_PORTRAIT
                            + POP_ANI_POSITION_LEFT, rect.left);
            mRect.top = mPreferenceManager.getData(
                    POP_ANI_POSITION_PORTRAIT + POP_ANI_POSITION_TOP,
                    rect.top);
            mRect.right = mPreferenceManager
                    .getData(POP_ANI_POSITION_PORTRAIT
                            + POP_ANI_POSITION_RIGHT, rect.right);
            mRect.bottom = mPreferenceManager
                    .getData(POP_ANI_POSITION_PORTRAIT
                            + POP_ANI_POSITION_BOTTOM, rect.bottom);
            if (!rect.equals(mRect)) {
                mRect.left *= widthRatio;
                mRect.right *= widthRatio;
                mRect.top *= heightRatio;
                mRect.bottom *= heightRatio;
            }

            savePopAniPosition(Configuration.ORIENTATION_PORTRAIT);

            mRect.left = mPreferenceManager
                    .getData(POP_ANI_POSITION_LANDSCAPE
                            + POP_ANI_POSITION_LEFT, mRect.left);
            mRect.top = mPreferenceManager.getData(
                    POP_ANI_POSITION_LANDSCAPE + POP_ANI_POSITION_TOP,
                    mRect.top);
            mRect.right = mPreferenceManager
                    .getData(POP_ANI_POSITION_LANDSCAPE
                            + POP_ANI_POSITION_RIGHT, mRect.right);
            mRect.bottom = mPreferenceManager
                    .getData(POP_ANI_POSITION_LANDSCAPE
                            + POP_ANI_POSITION_BOTTOM, mRect.bottom);
            mRect.left *= widthRatio;
            mRect.right *= widthRatio;
            mRect.top *= heightRatio;
            mRect.bottom *= heightRatio;

            savePopAniPosition(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    private void playCameraStartSound() {
        // Play the start sound if the camera app is behind or a camera is in use
        mIsPlayCameraSound = false;
        ComponentName topAppName = DeviceInfoUtils.getBGAppComponentName(
                mContext, 0);
        // Null-checked package comparison; on a match the start sound plays and is flagged so that
        // removeRecordView plays the stop sound.
        if (topAppName != null
                && "com.lge.camera"
                .equals(topAppName.getPackageName())) {
            CameraSound cameraSound = new CameraSound(mContext, CameraSound.SOUNDTYPE_GIF_START);
            cameraSound.play();
            mIsPlayCameraSound = true;
        } else {
            // Otherwise the sound plays only if a camera became unavailable since the callback was
            // registered or since the flag was last cleared.
            if (mCameraInUse) {
                CameraSound cameraSound = new CameraSound(mContext, CameraSound.SOUNDTYPE_GIF_START);
                cameraSound.play();
                mIsPlayCameraSound = true;
                mCameraInUse = false;
            }
        }
    }

    private void registerAvailabilityCallback() {
        // Availability callbacks run on this dedicated thread rather than on the thread that
        // handles the windows.
        mCameraCheckThread = new HandlerThread("CameraAvailableChecker-Thread");
        mCameraCheckThread.start();

        mCameraCheckHandler = new Handler(mCameraCheckThread.getLooper());
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        // On registration CameraManager reports the current state of each camera, so a camera
        // already in use sets mCameraInUse right away.
        mCameraManager.registerAvailabilityCallback(mAvailabilityCallback, mCameraCheckHandler);
    }

    private void unregisterAvailabilityCallback() {
        // Stops the checker thread's looper and then unregisters the callback; reload creates a
        // new thread and registers again.
        if (mCameraCheckThread != null) {
            mCameraCheckThread.quit();
            mCameraCheckThread.interrupt();
        }
        if (mAvailabilityCallback != null) {
            mCameraManager.unregisterAvailabilityCallback(mAvailabilityCallback);
        }
    }

    /**
     * Only unavailability changes state, by setting mCameraInUse; availability is just logged.
     */
    private final CameraManager.AvailabilityCallback mAvailabilityCallback =
            new CameraManager.AvailabilityCallback() {

                @Override
                public void onCameraAvailable(String cameraId) {
                    super.onCameraAvailable(cameraId);
                    Log.d(TAG, "onCameraAvailable cameraId = " + cameraId);
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    mCameraInUse = true;
                    Log.d(TAG, "onCameraUnavailable cameraId = " + cameraId);
                }
            };
}
