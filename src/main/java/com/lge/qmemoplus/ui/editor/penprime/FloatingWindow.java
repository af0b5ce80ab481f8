/*
 * Keeps a pen memo as a set of overlay windows on one display: a title bar, a drawing pad under
 * it, a square resize handle in the pad's lower right corner, an icon that stands for the pad
 * while minimized, and at most one popup. Each window has its own LayoutParams, and layoutPad,
 * placeResizeHandle and endMoveMinView keep them in step so the title sits mTitleHeight above the
 * pad. The minimized flag decides whether the icon or the pad windows are added, shown or hidden.
 * A drawing outlives stopping, restarting and moving to another display: keepDrawing writes it to
 * a temporary file and records the path in preferences, and restoreDrawing loads that file once,
 * deletes it and resets the entry. Alarm and timer notifications come in through
 * ClockNotificationListener and are posted to the main thread, where they minimize the pad.
 */
package com.lge.qmemoplus.ui.editor.penprime;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.SavePreferenceManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.popup.BasePopup;
import com.lge.qmemoplus.ui.editor.penprime.popup.EraserToolPopup;
import com.lge.qmemoplus.ui.editor.penprime.popup.IPopupOperation;
import com.lge.qmemoplus.ui.editor.penprime.popup.PenStatusChangeListener;
import com.lge.qmemoplus.ui.editor.penprime.popup.PenToolPopup;
import com.lge.qmemoplus.ui.editor.penprime.popup.SavePopup;
import com.lge.qmemoplus.ui.editor.penprime.popup.StoragePopup;
import com.lge.qmemoplus.ui.editor.penprime.save.FloatingSave;
import com.lge.qmemoplus.ui.editor.penprime.view.IMinimizeOperation;
import com.lge.qmemoplus.ui.editor.penprime.view.IResizeOperation;
import com.lge.qmemoplus.ui.editor.penprime.view.IRootViewOperation;
import com.lge.qmemoplus.ui.editor.penprime.view.ITitleOperation;
import com.lge.qmemoplus.ui.editor.penprime.view.MinimizeView;
import com.lge.qmemoplus.ui.editor.penprime.view.ResizeView;
import com.lge.qmemoplus.ui.editor.penprime.view.RootView;
import com.lge.qmemoplus.ui.editor.penprime.view.TitleView;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;

/**
 * The pen memo window that floats over other apps while the pen is out of its slot. It is made of
 * several overlay windows: the title bar ({@link TitleView}: save, pen, eraser, share, translucent,
 * close), the drawing pad below it ({@link RootView}), the resize handle at the pad's lower right
 * corner ({@link ResizeView}), the icon that stands for the whole window while it is minimized
 * ({@link MinimizeView}) and the pen, eraser, save and storage popups. {@link FloatingWindowService}
 * creates and drives it; an alarm or timer notification minimizes it
 * ({@link ClockNotificationListener}).
 */
public class FloatingWindow implements ITitleOperation, IRootViewOperation, IMinimizeOperation,
        IResizeOperation, IPopupOperation, IPenButtonAction {

    private static final String TAG = FloatingWindow.class.getSimpleName();

    /**
     * Told by {@link ClockNotificationListener} when an alarm or a timer goes off.
     */
    public interface Callback {
        void onAlarmTimerPosted();
    }

    /**
     * The service whose system services build the display contexts, and which finishWindow stops.
     */
    private final Service mService;
    /**
     * Bound to the main looper so enterMinimizeMode runs on the main thread, whichever thread the
     * clock listener calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Themed context of the current display; initWindowManager replaces it when the display
     * changes, and views must then be inflated anew from it.
     */
    private Context mContext;
    private WindowManager mWindowManager;
    private int mDisplayId;

    /**
     * Each view is attached at most once; addWindow and removeWindow test getParent() to tell
     * whether it is on screen.
     */
    private TitleView mTitleView;
    private RootView mRootView;
    private ResizeView mResizeView;
    private MinimizeView mMinimizeView;
    /**
     * The drawing surface inside the pad; copyDrawing reads its bitmap and restoreDrawing fills
     * it.
     */
    private DrawViewGroup mDrawViewGroup;
    /**
     * The popup on screen, or null; showPopup removes the previous one first, so at most one is
     * attached at a time.
     */
    private BasePopup mPopup;

    /**
     * Mutable params, changed in place and passed to updateWindow; a view that is off screen gets
     * the changed values when it is next added.
     */
    private WindowManager.LayoutParams mTitleParams;
    private WindowManager.LayoutParams mRootParams;
    private WindowManager.LayoutParams mResizeParams;
    private WindowManager.LayoutParams mMinimizeParams;
    private WindowManager.LayoutParams mPopupParams;

    private PenManager mPenManager;
    private UndoRedoManager mUndoRedoManager;
    private ClockNotificationListener mClockListener;

    /**
     * Pixel sizes read once from dimension resources of the first display's context.
     */
    private int mTitleHeight;
    private int mHandleSize;
    private int mMinWidth;
    private int mMinHeight;
    /**
     * True while the icon stands for the pad; startFloating, showFloating and setWindowsVisibility
     * pick the icon or the three pad windows by it.
     */
    private boolean mIsMinimized;
    /**
     * Set by hideFloating; windows added while it is set take View.GONE so they stay hidden.
     */
    private boolean mIsHidden;
    /**
     * True while the eraser was taken with the stylus side button, so checkEraserRelease turns
     * back to the pen only in that case.
     */
    private boolean mIsEraserByButton;
    /**
     * Guards the clock listener so start and stop are each called once per session.
     */
    private boolean mIsListening;

    // resize and minimize-drag gestures
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Pad size when a resize drag began; mTouchStartX/Y are shared with the icon drag, and each
     * start method overwrites them.
     */
    private int mStartWidth;
    private int mStartHeight;
    /**
     * Icon position when its drag began.
     */
    private int mStartX;
    private int mStartY;

    public FloatingWindow(Service service, int displayId) {
        // initWindowManager runs first because it sets mContext, which the dimension lookups and
        // initLayout need. With mWindowManager and mRootView still null it neither returns early
        // nor treats the call as a move.
        mService = service;
        mDisplayId = displayId;
        initWindowManager(displayId);
        mTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.penprime_titlebar_height);
        mHandleSize = mContext.getResources().getDimensionPixelSize(R.dimen.penprime_resize_handle_size);
        mMinWidth = mContext.getResources().getDimensionPixelSize(R.dimen.penprime_min_window_width);
        mMinHeight = mContext.getResources().getDimensionPixelSize(R.dimen.penprime_min_window_height);
        // The listener's callback only posts enterMinimizeMode, so the window changes happen on
        // the main thread.
        mClockListener = new ClockNotificationListener(service,
                () -> mHandler.post(this::enterMinimizeMode));
        initLayout();
    }

    /**
     * Takes the window manager of the given display; windows shown on another display are
     * removed first.
     */
    public void initWindowManager(int displayId) {
        // Nothing to do when a manager already exists for this display.
        if (mWindowManager != null && displayId == mDisplayId) {
            return;
        }
        // Moving to another display: the drawing is written to the temporary file and all five
        // windows come off before the context changes. After new views are inflated on the new
        // display the drawing is loaded back. The new windows are not added here; startFloating or
        // showFloating puts them on screen.
        boolean moving = mRootView != null;
        if (moving) {
            keepDrawing();
            removeAllWindows();
        }
        mDisplayId = displayId;
        DisplayManager displayManager = (DisplayManager) mService.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(displayId);
        // An unknown display id falls back to the default display.
        if (display == null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        // The views are built on a context of the display they are shown on: the drawing views
        // read their display from it.
        Context windowContext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? mService.createWindowContext(display, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
                : mService.createDisplayContext(display);
        mContext = ThemeUtils.getAppThemeContext(windowContext);
        // Taken from the window context, not the themed wrapper, so windows are added to the
        // chosen display.
        mWindowManager = (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);
        if (moving) {
            initLayout();
            restoreDrawing();
            mIsMinimized = false;
        }
    }

    /**
     * Inflates the views of all windows anew and places the pad in the middle of the screen.
     */
    public void initLayout() {
        // Each layout gets new pen and undo managers, shared by the pad, the title and the popups
        // built from it; views of an earlier layout keep the old ones.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mPenManager = new PenManager();
        mUndoRedoManager = new UndoRedoManager();

        mRootView = (RootView) inflater.inflate(R.layout.penprime_root_view, null);
        mRootView.setOnRootViewOperation(this);
        mRootView.setOnPenButtonAction(this);
        mDrawViewGroup = mRootView.findViewById(R.id.drawView);
        mDrawViewGroup.setPenManager(mPenManager, mUndoRedoManager);
        mDrawViewGroup.setCurrentDrawingsPath(mContext.getExternalFilesDir(null).getAbsolutePath()
                + File.separator + "PenMemo");
        // The side button held over the pad switches to the eraser until the stroke ends.
        mRootView.setOnGenericMotionListener((v, event) -> {
            // Only the press of the primary stylus button counts, and only once until
            // checkEraserRelease clears the flag, so holding the button does not switch modes
            // again.
            if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS
                    && (event.getActionButton() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0
                    && !mIsEraserByButton) {
                mIsEraserByButton = true;
                mTitleView.drawModeChange(FloatingWindowConstant.DRAWMODE_ERASER);
                return true;
            }
            return false;
        });

        mTitleView = (TitleView) inflater.inflate(R.layout.penprime_title_view, null);
        mTitleView.setPenManager(mPenManager);
        mTitleView.initDrawMode();
        // Loading the settings applies the eraser last; the pad starts with the pen.
        mTitleView.drawModeChange(FloatingWindowConstant.DRAWMODE_PEN);
        // Passes this class twice, as both title and popup operation handler.
        mTitleView.setOnTitleOperation(this, this);

        mResizeView = (ResizeView) inflater.inflate(R.layout.penprime_resize_view, null);
        mResizeView.setOnResizeOperation(this);

        mMinimizeView = (MinimizeView) inflater.inflate(R.layout.penprime_minimize_view, null);
        mMinimizeView.setOnMinimizeOperation(this);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Worked sizes for a 1080 x 2280 screen, mTitleHeight 120, minimum 600 x 800: width =
        // max(600, 864) = 864, height = max(800, 1140) = 1140, x = (1080 - 864) / 2 = 108, y =
        // max(0, (2280 - 1140 - 120) / 2) = 510. The title then starts at y 510 and the pad at
        // 630.
        int width = Math.max(mMinWidth, dm.widthPixels * 4 / 5);
        int height = Math.max(mMinHeight, dm.heightPixels / 2);
        int x = (dm.widthPixels - width) / 2;
        int y = Math.max(0, (dm.heightPixels - height - mTitleHeight) / 2);

        mTitleParams = newParams(x, y, width, mTitleHeight);
        mRootParams = newParams(x, y + mTitleHeight, width, height);
        // Placed at 0,0 only until placeResizeHandle moves it to the pad's corner.
        mResizeParams = newParams(0, 0, mHandleSize, mHandleSize);
        // The icon starts where the title's top-left corner is; enterMinimizeMode moves it there
        // again each time.
        mMinimizeParams = newParams(x, y, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        placeResizeHandle();
        mIsMinimized = false;
    }

    private WindowManager.LayoutParams newParams(int x, int y, int width, int height) {
        // FLAG_NOT_FOCUSABLE leaves key input with the app below; top-left gravity makes x and y
        // plain screen offsets.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        return params;
    }

    private void placeResizeHandle() {
        // The handle lies inside the pad's corner: with the pad at x 108, width 864 and a 96-pixel
        // handle, x = 108 + 864 - 96 = 876.
        mResizeParams.x = mRootParams.x + mRootParams.width - mHandleSize;
        mResizeParams.y = mRootParams.y + mRootParams.height - mHandleSize;
    }

    /**
     * Shows the pen memo. A window that was not running yet gets back the drawing kept when it
     * last stopped and starts listening for alarms.
     */
    public void startFloating(boolean isStarted, boolean isPrestoLaunched) {
        Log.d(TAG, "[startFloating] isStarted = " + isStarted + " isPrestoLaunched = " + isPrestoLaunched);
        // A first start (isStarted false) picks up any drawing kept by an earlier stop; a window
        // already running keeps what is on its pad.
        if (!isStarted) {
            restoreDrawing();
        }
        if (!mIsListening) {
            mClockListener.start();
            mIsListening = true;
        }
        mIsHidden = false;
        // The icon or the pad windows are added, by the minimized flag; addWindow skips views
        // already attached.
        if (mIsMinimized) {
            addWindow(mMinimizeView, mMinimizeParams);
        } else {
            addPadWindows();
        }
    }

    /**
     * Shows again what {@link #hideFloating()} hid.
     */
    public void showFloating(boolean isPrestoLaunched) {
        Log.d(TAG, "[showFloating] isPrestoLaunched = " + isPrestoLaunched);
        // Views hidden by hideFloating become visible, and views taken off meanwhile are added
        // again, since addWindow skips those still attached.
        mIsHidden = false;
        setWindowsVisibility(View.VISIBLE);
        // Windows taken off meanwhile (the screen went off) come back too.
        if (mIsMinimized) {
            addWindow(mMinimizeView, mMinimizeParams);
        } else {
            addPadWindows();
        }
    }

    /**
     * Hides every window for a while and keeps the drawing as it is.
     */
    public void hideFloating() {
        Log.d(TAG, "[hideFloating]");
        // The windows stay attached and only turn GONE; the popup is removed rather than hidden.
        mIsHidden = true;
        dismissPopup(mPopup);
        setWindowsVisibility(View.GONE);
    }

    @Override
    public void stopFloating(boolean isRemoveTitle, boolean isRemoveFloating) {
        // The interface form always ends the session, so the clock listener stops.
        stopFloating(isRemoveTitle, isRemoveFloating, true);
    }

    /**
     * Takes the pen memo off the screen.
     *
     * @param isRemoveTitle the title bar goes too
     * @param isRemoveFloating the drawing goes too; else it is kept for the next start
     * @param isFinish the session ends: alarms are no longer listened to
     */
    public void stopFloating(boolean isRemoveTitle, boolean isRemoveFloating, boolean isFinish) {
        Log.d(TAG, "[stopFloating] " + isRemoveTitle + ", " + isRemoveFloating + ", " + isFinish);
        // The popup goes first so it is not left on screen without its pad.
        dismissPopup(mPopup);
        // Clearing also marks the preference as having no drawing, so the next start restores
        // nothing; otherwise the drawing is written to the temporary file.
        if (isRemoveFloating) {
            mRootView.clearAll();
            new PreferenceManager(mContext).putData(FloatingWindowConstant.PREF_KEY_DRAWING_TEMP,
                    FloatingWindowConstant.PREF_NO_DRAWING);
        } else {
            keepDrawing();
        }
        removeWindow(mMinimizeView);
        removeWindow(mResizeView);
        removeWindow(mRootView);
        // With isRemoveTitle false the title bar stays on screen alone.
        if (isRemoveTitle) {
            removeTitle(false);
        }
        // A stop that is not a finish (share uses one) keeps listening for alarms.
        if (isFinish && mIsListening) {
            mClockListener.stop();
            mIsListening = false;
        }
        // Sent on every stop, whatever the arguments.
        mContext.sendBroadcast(new Intent(FloatingWindowConstant.ACTION_PEN_MEMO_CLOSED));
    }

    /**
     * Used when moving displays: every window, title included, comes off through the old window
     * manager.
     */
    private void removeAllWindows() {
        dismissPopup(mPopup);
        removeWindow(mMinimizeView);
        removeWindow(mResizeView);
        removeWindow(mRootView);
        removeWindow(mTitleView);
    }

    @Override
    public void removeTitle(boolean isRecreate) {
        removeWindow(mTitleView);
        // While minimized only the icon is shown, so the title is not put back.
        if (isRecreate && !mIsMinimized) {
            addWindow(mTitleView, mTitleParams);
        }
    }

    private void addPadWindows() {
        // Added in this order, the title and handle come after the pad and so lie above it.
        addWindow(mRootView, mRootParams);
        addWindow(mTitleView, mTitleParams);
        addWindow(mResizeView, mResizeParams);
    }

    /**
     * Only the windows of the current mode are changed; the others keep their old visibility until
     * exitMinimizeMode or enterMinimizeMode sets it.
     */
    private void setWindowsVisibility(int visibility) {
        if (mIsMinimized) {
            mMinimizeView.setVisibility(visibility);
        } else {
            mRootView.setVisibility(visibility);
            mTitleView.setVisibility(visibility);
            mResizeView.setVisibility(visibility);
        }
    }

    private void addWindow(View view, WindowManager.LayoutParams params) {
        // Adding is a no-op for a null or already attached view; a RuntimeException from the
        // window manager is logged and the view stays off screen.
        if (view == null || view.getParent() != null) {
            return;
        }
        try {
            mWindowManager.addView(view, params);
        } catch (RuntimeException e) {
            Log.e(TAG, "addView failed", e);
        }
    }

    private void updateWindow(View view, WindowManager.LayoutParams params) {
        // Views off screen are skipped; their params keep the new values for the next add.
        if (view != null && view.getParent() != null) {
            mWindowManager.updateViewLayout(view, params);
        }
    }

    private void removeWindow(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        try {
            // Removes at once rather than on a later frame, so a following add of the same view
            // finds it detached.
            mWindowManager.removeViewImmediate(view);
        } catch (RuntimeException e) {
            Log.e(TAG, "removeView failed", e);
        }
    }

    /**
     * A copy of what is drawn on the pad, or null when nothing is drawn.
     */
    private Bitmap copyDrawing() {
        // getBitmap hands out a copy, which the saves may recycle.
        Bitmap bitmap = mDrawViewGroup == null ? null : mDrawViewGroup.getBitmap();
        // Null both when there is no drawing view and when the bitmap has no ink, so callers treat
        // an empty pad as nothing to save.
        if (bitmap == null || !hasInk(bitmap)) {
            return null;
        }
        return bitmap;
    }

    /**
     * The pad draws straight into its bitmap (quick mode keeps no pages), so a drawing is there
     * when any pixel is not transparent.
     */
    private static boolean hasInk(Bitmap bitmap) {
        // Reads one row at a time into a single buffer and stops at the first pixel whose alpha
        // byte (color >>> 24) is non-zero. For 0x00FFFFFF the alpha is 0, so it is not ink; for
        // 0x80000000 the alpha is 128, so it is. An empty pad costs a read of every pixel.
        int width = bitmap.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int color : row) {
                if ((color >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void keepDrawing() {
        Bitmap drawing = copyDrawing();
        // An empty pad resets the preference, so a stale file path is not restored later.
        if (drawing == null) {
            new PreferenceManager(mContext).putData(FloatingWindowConstant.PREF_KEY_DRAWING_TEMP,
                    FloatingWindowConstant.PREF_NO_DRAWING);
            return;
        }
        Display display = mRootView.getDisplay();
        // The current rotation goes with the file; a view not attached has no display, and
        // rotation 0 is used then. The copy is recycled once it is written.
        new FloatingSave(mContext, drawing).saveDrawingTemp(display == null ? 0 : display.getRotation());
        drawing.recycle();
    }

    private void restoreDrawing() {
        PreferenceManager preferenceManager = new PreferenceManager(mContext);
        String path = preferenceManager.getData(FloatingWindowConstant.PREF_KEY_DRAWING_TEMP,
                FloatingWindowConstant.PREF_NO_DRAWING);
        // Nothing was kept.
        if (FloatingWindowConstant.PREF_NO_DRAWING.equals(path)) {
            return;
        }
        File file = new File(path);
        // The file is loaded on a transparent background, made the undo starting point and then
        // deleted.
        if (file.exists()) {
            mDrawViewGroup.setBitmap(file, android.R.color.transparent);
            mDrawViewGroup.initUndoImage();
            file.delete();
        }
        // Reset even when the file is gone, so a kept drawing is used at most once.
        preferenceManager.putData(FloatingWindowConstant.PREF_KEY_DRAWING_TEMP,
                FloatingWindowConstant.PREF_NO_DRAWING);
    }

    /* ---------------- title ---------------- */

    @Override
    public void share() {
        // Saves a copy as an image and offers it through the system chooser.
        Bitmap drawing = copyDrawing();
        if (drawing == null) {
            Toast.makeText(mContext, R.string.penprime_nothing_drawn, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = new FloatingSave(mContext, drawing).saveImage();
        // A failed save ends quietly, with no chooser.
        if (uri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI; FLAG_ACTIVITY_NEW_TASK is needed because
        // the context is not an activity.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, mContext.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
        // The windows come off with the drawing kept and the alarm listener still running, so the
        // pen memo can be brought back.
        stopFloating(true, false, false);
    }

    @Override
    public void showPenToolPopup(EditorToolBarSettings editorToolBarSettings, PenStatusChangeListener changeListener) {
        PenToolPopup popup = (PenToolPopup) LayoutInflater.from(mContext)
                .inflate(R.layout.penprime_pen_popup, null);
        popup.setPenManager(mPenManager, editorToolBarSettings);
        popup.setOnPenStatusChangeListener(changeListener);
        // Pen and eraser popups sit under the title, not centered.
        showPopup(popup, false);
    }

    @Override
    public void showEraserToolPopup(EditorToolBarSettings editorToolBarSettings) {
        EraserToolPopup popup = (EraserToolPopup) LayoutInflater.from(mContext)
                .inflate(R.layout.penprime_eraser_popup, null);
        popup.setPenManager(mPenManager, editorToolBarSettings);
        popup.setOnPopupOperation(this);
        popup.initLayout();
        showPopup(popup, false);
    }

    private void showPopup(BasePopup popup, boolean centered) {
        dismissPopup(mPopup);
        popup.setOnPopupOperation(this);
        mPopup = popup;
        // Placed just below the title's left edge; the centered form drops the offsets and centers
        // it on screen.
        mPopupParams = newParams(mTitleParams.x, mTitleParams.y + mTitleHeight,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Touches outside reach the popup as ACTION_OUTSIDE, which dismisses it.
        mPopupParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        if (centered) {
            mPopupParams.gravity = Gravity.CENTER;
            mPopupParams.x = 0;
            mPopupParams.y = 0;
        }
        addWindow(popup, mPopupParams);
    }

    @Override
    public void enterTranslucentMode() {
        setTranslucent(true);
    }

    @Override
    public void exitTranslucentMode() {
        setTranslucent(false);
    }

    /**
     * In translucent mode the pad is see-through and lets touches pass to the app below.
     */
    private void setTranslucent(boolean translucent) {
        mTitleView.setTranslucentMode(translucent);
        // The pad becomes 40% opaque and untouchable, so touches reach the app below; the title
        // keeps taking touches so the mode can be turned off.
        mRootView.setAlpha(translucent ? 0.4f : 1f);
        if (translucent) {
            mRootParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            mRootParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Applied only if the pad is attached; otherwise the flag waits in the params for the next
        // add.
        updateWindow(mRootView, mRootParams);
    }

    @Override
    public void setTouchEnable(boolean isTouchable) {
        mTitleView.setTouchEnable(isTouchable);
    }

    /* ---------------- popups ---------------- */

    @Override
    public void finishWindow() {
        // Stops with isFinish true through the interface form, then ends the service.
        stopFloating(true, false);
        mService.stopSelf();
    }

    @Override
    public void saveToGallery() {
        // The storage popup is shown and nothing is saved when storage is not usable.
        if (!checkStorage()) {
            return;
        }
        Bitmap drawing = copyDrawing();
        if (drawing == null) {
            Toast.makeText(mContext, R.string.penprime_nothing_drawn, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = new FloatingSave(mContext, drawing).saveImage();
        Toast.makeText(mContext, uri != null ? R.string.saved : R.string.penprime_save_failed,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The title's save button. The place chosen as default in the save popup decides where the
     * drawing goes; with no default the popup asks. Called by the popup itself, it saves to this
     * app.
     */
    @Override
    public void saveToQMemoplus() {
        // When the save popup on screen made the call, the stored default is skipped and the
        // drawing goes to this app.
        boolean fromSavePopup = mPopup instanceof SavePopup && mPopup.getParent() != null;
        if (!fromSavePopup) {
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
            // The stored default decides: gallery saves there, this app falls through to the save
            // below, and any other value shows the save popup centered to ask.
            int mode = prefs.getInt("pop_memo_save", SavePreferenceManager.SAVE_TO_NONE);
            if (mode == SavePreferenceManager.SAVE_TO_GALLERY) {
                saveToGallery();
                return;
            } else if (mode != SavePreferenceManager.SAVE_TO_QMEMO) {
                showPopup((BasePopup) LayoutInflater.from(mContext).inflate(R.layout.penprime_save_popup, null), true);
                return;
            }
        }
        if (!checkStorage()) {
            return;
        }
        Bitmap drawing = copyDrawing();
        if (drawing == null) {
            Toast.makeText(mContext, R.string.penprime_nothing_drawn, Toast.LENGTH_SHORT).show();
            return;
        }
        new FloatingSave(mContext, drawing).saveToQMemoplus();
        Toast.makeText(mContext, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * With no usable storage the storage popup tells so; its OK closes the pen memo.
     */
    private boolean checkStorage() {
        // Without usable storage the centered storage popup takes the place of any other popup.
        if (StorageUtils.isAvailableStorage()) {
            return true;
        }
        showPopup((BasePopup) LayoutInflater.from(mContext).inflate(R.layout.penprime_storage_popup, null), true);
        return false;
    }

    @Override
    public void dismissPopup(IFloatingWindow view) {
        if (view == null) {
            return;
        }
        // The popup view is cast to View for removal; mPopup is cleared only when it is the one
        // passed, so dismissing a stale popup leaves the current one recorded.
        removeWindow((View) view);
        if (view == mPopup) {
            mPopup = null;
        }
    }

    @Override
    public void clearAll(IFloatingWindow view) {
        // Clears the pad, then closes the popup that asked for it.
        mRootView.clearAll();
        dismissPopup(view);
    }

    /* ---------------- pad ---------------- */

    @Override
    public void orientationChanged(IFloatingWindow floatingWindow) {
        // The screen turned: the windows are kept inside it.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Keeps the pad inside the turned screen. Example: a pad 1800 wide at x 200 on a 1080-wide
        // screen becomes 1080 wide, and x is clamped to 0..0, that is 0. The y lower bound of
        // mTitleHeight keeps the title bar on screen.
        mRootParams.width = Math.min(mRootParams.width, dm.widthPixels);
        mRootParams.height = Math.min(mRootParams.height, Math.max(mMinHeight, dm.heightPixels - mTitleHeight));
        mRootParams.x = clamp(mRootParams.x, 0, dm.widthPixels - mRootParams.width);
        mRootParams.y = clamp(mRootParams.y, mTitleHeight, dm.heightPixels - mRootParams.height);
        layoutPad();
        // The icon is kept inside the screen too, using its current measured size.
        mMinimizeParams.x = clamp(mMinimizeParams.x, 0, dm.widthPixels - mMinimizeView.getWidth());
        mMinimizeParams.y = clamp(mMinimizeParams.y, 0, dm.heightPixels - mMinimizeView.getHeight());
        updateWindow(mMinimizeView, mMinimizeParams);
        mMinimizeView.refreshOrientation();
    }

    private void layoutPad() {
        mTitleParams.x = mRootParams.x;
        mTitleParams.y = mRootParams.y - mTitleHeight;
        mTitleParams.width = mRootParams.width;
        placeResizeHandle();
        updateWindow(mRootView, mRootParams);
        updateWindow(mTitleView, mTitleParams);
        updateWindow(mResizeView, mResizeParams);
    }

    private static int clamp(int value, int min, int max) {
        // When max is below min the range collapses to min: clamp(50, 100, 80) gives 100,
        // clamp(900, 0, 600) gives 600.
        return Math.max(min, Math.min(Math.max(min, max), value));
    }

    @Override
    public void checkEraserRelease() {
        // The stroke ended: an eraser taken with the side button gives way to the pen again.
        if (mIsEraserByButton) {
            mIsEraserByButton = false;
            mTitleView.drawModeChange(FloatingWindowConstant.DRAWMODE_PEN);
        }
    }

    /* ---------------- resize ---------------- */

    @Override
    public void startResizeWindow(MotionEvent ev) {
        // Raw screen coordinates, since the handle window itself moves while dragged.
        mTouchStartX = ev.getRawX();
        mTouchStartY = ev.getRawY();
        mStartWidth = mRootParams.width;
        mStartHeight = mRootParams.height;
    }

    @Override
    public void resizingWindow(MotionEvent ev) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The top-left corner stays put and the size follows the finger. Example: starting 864
        // wide, a drag of +100 gives 964, then clamped between mMinWidth and the room right of the
        // pad, widthPixels - x.
        int width = mStartWidth + Math.round(ev.getRawX() - mTouchStartX);
        int height = mStartHeight + Math.round(ev.getRawY() - mTouchStartY);
        mRootParams.width = clamp(width, mMinWidth, dm.widthPixels - mRootParams.x);
        mRootParams.height = clamp(height, mMinHeight, dm.heightPixels - mRootParams.y);
        layoutPad();
    }

    @Override
    public void endResizeWindow() {
        // Only logs; the size is already applied while dragging.
        Log.d(TAG, "[endResizeWindow] " + mRootParams.width + " x " + mRootParams.height);
    }

    /* ---------------- minimize ---------------- */

    /**
     * An alarm or timer went off: the pen memo shrinks to its icon, so the alarm can be seen.
     */
    private void enterMinimizeMode() {
        // Ignored when already minimized or when the pad is not attached (stopped, or not yet
        // shown).
        if (mIsMinimized || mRootView.getParent() == null) {
            return;
        }
        Log.d(TAG, "[enterMinimizeMode]");
        dismissPopup(mPopup);
        mIsMinimized = true;
        removeWindow(mResizeView);
        removeWindow(mRootView);
        removeWindow(mTitleView);
        // The icon takes the title's top-left corner and is hidden if the pen memo is hidden.
        mMinimizeParams.x = mTitleParams.x;
        mMinimizeParams.y = mTitleParams.y;
        mMinimizeView.setVisibility(mIsHidden ? View.GONE : View.VISIBLE);
        addWindow(mMinimizeView, mMinimizeParams);
    }

    @Override
    public void exitMinimizeMode() {
        Log.d(TAG, "[exitMinimizeMode]");
        // Visibility is set before the pad windows are added, so a hidden pen memo stays hidden
        // when it comes back.
        mIsMinimized = false;
        removeWindow(mMinimizeView);
        setWindowsVisibility(mIsHidden ? View.GONE : View.VISIBLE);
        addPadWindows();
    }

    @Override
    public void startMoveMinView(MotionEvent ev) {
        // Records where the icon drag began.
        mTouchStartX = ev.getRawX();
        mTouchStartY = ev.getRawY();
        mStartX = mMinimizeParams.x;
        mStartY = mMinimizeParams.y;
    }

    @Override
    public void movingMinView(MotionEvent ev) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The icon follows the finger but stays inside the screen, using its measured width and
        // height.
        mMinimizeParams.x = clamp(mStartX + Math.round(ev.getRawX() - mTouchStartX), 0,
                dm.widthPixels - mMinimizeView.getWidth());
        mMinimizeParams.y = clamp(mStartY + Math.round(ev.getRawY() - mTouchStartY), 0,
                dm.heightPixels - mMinimizeView.getHeight());
        updateWindow(mMinimizeView, mMinimizeParams);
    }

    @Override
    public void endMoveMinView() {
        // The pad comes back where the icon was left.
        mRootParams.x = mMinimizeParams.x;
        // The pad goes one title height below the icon, then is clamped onto the screen. Only the
        // params change, because the pad windows are off screen while minimized; exitMinimizeMode
        // adds them with these values.
        mRootParams.y = mMinimizeParams.y + mTitleHeight;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mRootParams.x = clamp(mRootParams.x, 0, dm.widthPixels - mRootParams.width);
        mRootParams.y = clamp(mRootParams.y, mTitleHeight, dm.heightPixels - mRootParams.height);
        mTitleParams.x = mRootParams.x;
        mTitleParams.y = mRootParams.y - mTitleHeight;
        placeResizeHandle();
    }
}
