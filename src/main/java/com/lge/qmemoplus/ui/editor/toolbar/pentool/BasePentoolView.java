/*
 * Shows this layout as a floating application-overlay window and keeps the window in step with the
 * protected size and position fields. show, hide and update are gated by one showing flag.
 * Subclasses set mX, mY, mWidth and mHeight and then call update to move or resize the window
 * while it is attached. getScreenWidth and getScreenHeight work out the usable screen extent for
 * the current rotation, less the navigation bar and notch. avoidIndicatorArea can push the window
 * below the indicator once it has been laid out.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.view.WindowManagerHelper;

public class BasePentoolView extends LinearLayout {
    private static final String TAG = "[BasePentoolView] ";

    /**
     * Stored by setLaunchMode and left for subclasses to read; a new view starts as Inside.
     */
    public static enum LaunchMode {
        Inside, Outside,
    }

    /**
     * True from show until hide; it makes repeated show or hide calls no-ops and keeps update from
     * touching a detached view.
     */
    private boolean mIsShowing = false;
    protected Context mContext;
    protected LaunchMode mLaunchMode = LaunchMode.Inside;
    private DisplayManager mDisplayManager;
    /**
     * Window offset in pixels, truncated to int in getParams; it takes effect only through show or
     * update.
     */
    protected float mX;
    protected float mY;
    protected int mWidth;
    protected int mHeight;
    private int mPaddingHorizontal;
    private int mPaddingTop;
    private int mPaddingBottom;

    public BasePentoolView(Context context) {
        super(context);
        mContext = context;
        // Used by show to resolve the Display object for the id from getCurrentDisplayId.
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        setBackgroundResource(R.drawable.bg_pentool);
        setFocusable(true);
        setFocusableInTouchMode(true);

        mPaddingHorizontal = getResources().getDimensionPixelSize(R.dimen.layout_padding_horizontal);
        mPaddingTop = getResources().getDimensionPixelSize(R.dimen.layout_padding_top);
        mPaddingBottom = getResources().getDimensionPixelSize(R.dimen.layout_padding_bottom);
        setPaddingRelative(mPaddingHorizontal, mPaddingTop, mPaddingHorizontal, mPaddingBottom);
    }

    protected void show() {
        Log.d(TAG, "[show] isShowing : " + mIsShowing);
        // Without this guard a second show would try to add the same view to the window manager
        // again.
        if (mIsShowing) {
            return;
        }
        mIsShowing = true;
        // The layout params are built from the fields as they are at this moment, so the fields
        // must be set before show is called.
        WindowManagerHelper.addView(this, getParams(),
                mDisplayManager.getDisplay(getCurrentDisplayId()), null);
    }

    protected void hide() {
        Log.d(TAG, "[hide] isShowing : " + mIsShowing);
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        WindowManagerHelper.removeView(this, true);
    }

    protected void update() {
        // updateViewLayout works only on an attached view, so calls made before show or after hide
        // are ignored.
        if (!mIsShowing) {
            return;
        }
        WindowManagerHelper.updateViewLayout(this, getParams());
    }

    protected boolean isShowing() {
        return mIsShowing;
    }

    protected WindowManager.LayoutParams getParams() {
        // TYPE_APPLICATION_OVERLAY draws above other apps' windows, and FLAG_NOT_FOCUSABLE keeps
        // key focus in the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                mWidth,
                mHeight,
                (int) mX, (int) mY,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // START|TOP gravity makes x and y offsets from the top-start corner of the display.
        params.gravity = Gravity.START | Gravity.TOP;
        params.windowAnimations = android.R.style.Animation_Dialog;
        return params;
    }

    protected int getScreenWidth() {
        Context context = mContext;
        boolean isInMultiWindow = DeviceInfoUtils.isMultiWindow(context);
        boolean isInDesktopMode = DeviceInfoUtils.isDesktopMode()
                && isDesktopDisplay();
        if (isInMultiWindow) {
            context = mContext.getApplicationContext();
        }
        // In desktop mode the size queries run against a context made for display 2, the same id
        // isDesktopDisplay checks.
        if (isInDesktopMode) {
            context = DeviceInfoUtils.createDisplayContextNoIDCheck(context, 2);
        }
        int orientation = getCurrentOrientation();
        int width;
        // In landscape the width is the long side less the navigation bar and notch inset (not on
        // the desktop display); in portrait it is the short side. Example: long side 2340, bar
        // 132, notch 80 gives 2128.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = DeviceInfoUtils.getRealDeviceMaxSize(context);
            if (!isInDesktopMode) {
                width -= DeviceInfoUtils.getNaviBarSize(context,
                        DeviceInfoUtils.getSystemBarRegionState(), 0, false)
                        + DeviceInfoUtils.getNotchInset(context);
            }
        } else {
            width = DeviceInfoUtils.getRealDeviceMinSize(context);
        }
        Logd.d(TAG, "[getScreenWidth] orientation : " + orientation + ", width : " + width
                + ", isMultiWindow : " + isInMultiWindow
                + ", isDesktopMode : " + isInDesktopMode);
        return width;
    }

    protected int getScreenHeight() {
        Context context = mContext;
        if (DeviceInfoUtils.isMultiWindow(context)) {
            context = mContext.getApplicationContext();
        }
        int orientation = getCurrentOrientation();
        int height;
        // This mirrors getScreenWidth: in landscape the height is the short side, and in portrait
        // it is the long side less the navigation bar and the notch-or-indicator size.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = DeviceInfoUtils.getRealDeviceMinSize(context);
        } else {
            height = DeviceInfoUtils.getRealDeviceMaxSize(context)
                    - DeviceInfoUtils.getNaviBarSize(context,
                    DeviceInfoUtils.getSystemBarRegionState(), 0, false)
                    - DeviceInfoUtils.getNotchOrIndicatorSize(context);
        }
        Logd.d(TAG, "[getScreenHeight] orientation : " + orientation + ", height : " + height);
        return height;
    }

    public void setLaunchMode(LaunchMode launchMode) {
        Logd.d(TAG + "[setLaunchMode] LaunchMode : " + launchMode);
        mLaunchMode = launchMode;
    }

    public void setPosition(final Rect rect) {
    }

    /**
     * Installs a one-shot pre-draw check. After the first layout, a window whose top edge lies
     * inside the indicator strip is moved down to just below it.
     */
    protected void avoidIndicatorArea(boolean useIndicatorPadding) {
        if (useIndicatorPadding) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so it runs on only one pre-draw pass.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int indicatorSize = DeviceInfoUtils.getIndicatorSize(mContext);
                    Logd.d(TAG, "[avoidIndicatorArea] [onPreDraw] : " + location[1]
                            + ", indi : " + indicatorSize);
                    // Example: indicator 72 px and top edge at 40 gives mY = 72, and update
                    // relayouts the window.
                    if (location[1] < indicatorSize) {
                        mY = indicatorSize;
                        update();
                    }
                    // Dropping this frame stops the view from being drawn once at the old position
                    // before the move.
                    return false; // Cancel this draw pass
                }
            });
        }
    }

    /**
     * Reads the display id from the context's WindowManager; INVALID_DISPLAY falls back to
     * DEFAULT_DISPLAY.
     */
    private int getCurrentDisplayId() {
        int displayId = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getDisplayId();
        Log.d(TAG, "[getCurrentDisplayId] " + displayId);
        if (displayId == Display.INVALID_DISPLAY) {
            return Display.DEFAULT_DISPLAY;
        }
        return displayId;
    }

    protected int getCurrentOrientation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        wm.getDefaultDisplay().getOrientation();

        // Only rotation decides this: 0 and 180 count as portrait, and 90 and 270 as landscape.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isDesktopDisplay() {
        // Only display id 2 is the desktop display.
        return getCurrentDisplayId() == 2;
    }

    interface IBasePenToolView {
        EditorToolBarSettings getToolbarSetting();
    }
}
