/*
 * Runs a full-screen drawing memo that can appear over the lock screen and wake the display, and
 * keeps the drawing across pauses in a temporary image file. At startup it builds the pen and undo
 * managers, the toolbar and the drawing views, and sizes and scales the drawing area to the
 * device. It reloads the temporary drawing, then either hands a finished memo to a saving service
 * that a background thread binds, or writes the drawing back to the temporary file when paused. A
 * checkbox added to the window decor locks the navigation keys and gestures. Broadcast receivers
 * and stylus button events can stop the memo, wake the screen or switch between pen and eraser.
 */
package com.lge.qmemoplus.quickmode;

import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lge.qmemoplus.App;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.quickmode.save.SavingData;
import com.lge.qmemoplus.quickmode.ui.SaveDropDownList;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.QRootLayout;
import com.lge.qmemoplus.ui.editor.QVerticalScrollView;
import com.lge.qmemoplus.ui.editor.TouchLayout;
import com.lge.qmemoplus.ui.editor.draw.BackgroundView;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.draw.WorkingView;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.PrestoEditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.Screenshot;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.systemservice.core.OneHandOperationManager;

import java.io.File;

/**
 * Implements IPenButtonListener so that PenButtonController can swap the toolbar between pen and
 * eraser while the stylus side button is held, and can restore the earlier tool afterwards.
 */
public class PrestoMemoActivity extends BasicQuickModeActivity implements
        IPenButtonListener {

    private static final String TAG = PrestoMemoActivity.class.getSimpleName();

    private BackgroundView mBackgroundView;
    private QVerticalScrollView scrollView;
    private QRootLayout mDrawRoot;
    private WorkingView mWorkingView;
    private PrestoGuideView mPrestoGuideView;
    private RelativeLayout mRootView;

    private EditorToolbar mToolBar = null;
    private View prestoModeToolbarLine;

    private SaveDropDownList mSaveDropDown;
    /**
     * Holds window focus as it was at the last onPause; onStop and onRestart read it to decide
     * whether to clear or restore the wake-up window state.
     */
    private boolean mHasWindowFocus = true;
    /**
     * Set when the user shares from the toolbar and cleared on each onResume, so the pause that
     * the share chooser causes skips the auto-save branch in onPause.
     */
    private boolean mIsShared = false;
    /**
     * Starts false and is set at the end of each onPause, so the very first pause never takes the
     * auto-save branch; only later pauses can.
     */
    private boolean mActivityDisplayed = false;
    private boolean mSaveRequested = false;
    private BroadcastReceiver mScreenReceiver;
    protected Toast mToastForHomeTouchButtonsLock;
    private TouchLayout mTouchLayout;

    protected DialogInterface.OnDismissListener mOnDisminssListener = null;
    PenButtonController mPenButtonController = null;
    /**
     * Toolbar tool id recorded by setLastSelectedTool before an eraser switch; only
     * ToolBarConfig.NORMAL_PEN is restored afterwards.
     */
    private int mLastSelectedTool = 0;
    /**
     * Armed by needToChangeTool and consumed on the next ACTION_UP in dispatchTouchEvent, so the
     * eraser reverts only after the current stroke ends.
     */
    private boolean mNeedToChangeTool = false;
    /**
     * Event times in milliseconds of the last stylus button press and release; their difference
     * decides between eraser and cancel in onGenericMotionEvent.
     */
    private long mPenButtonPressTime = 0;
    private long mPenButtonReleaseTime = 0;

    private CheckBoxForCheckingVisibility mHomeTouchLockButton;
    /**
     * Mirrors the lock checkbox; it is flipped on each click and reloaded from
     * DeviceInfoUtils.isEnableDrawWithOnlyPen after onCreate's first layout pass.
     */
    private boolean mSavedHomeTouchLockButtonStatus = true;
    private GestureNavigationManager mGestureNavigationManager;
    OneHandOperationManager mOneHandManager;
    /**
     * Scale applied to the drawing root: 1.0 in portrait and larger than 1 in landscape (see
     * setScratchViewRotation); the scroll listener reads it to offset the pivot.
     */
    private float mZoom = 1f;

    /**
     * Any layout change of the root view can move the navigation bar, so the lock button's margins
     * are recomputed each time.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateHomeTouchLockMargin();
        }
    };

    /**
     * Handles the PRESTO_STOP broadcast. finishActivity(42) closes any activity this one started
     * with request code 42. When isVZWmodels() is true, the memo is saved and the temporary
     * drawing deleted before closing. While a save is in progress the activity is left open,
     * because onEditorSave finishes it itself once the data is handed over.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[mFinishReceiver] onReceive");
            finishActivity(42);
            if (SystemPropertyInfoUtils.isVZWmodels()) {
                onEditorSave();
                deleteDrawingFile();
            }

            if(!mInSaving) {
                // Only one dropdown is dismissed: the save list if it exists, otherwise the menu
                // list.
                if (mSaveDropDown != null) {
                    mSaveDropDown.dismiss();
                } else if (mMenuDropdown != null) {
                    mMenuDropdown.dismiss();
                }

                finish();
            }
        }
    };

    /**
     * The broadcast may not arrive on the main thread, so enableWakeUp, which changes window
     * flags, is posted to the UI thread.
     */
    private BroadcastReceiver mWakeUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[mWakeUpReceiver] onReceive");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableWakeUp();
                }
            });
        }
    };

    /**
     * CheckBox toggles its state before calling the click listener, so isChecked here already
     * holds the new state and picks the locked or unlocked toast text. A single Toast is reused so
     * repeated taps replace the message instead of stacking toasts.
     */
    private View.OnClickListener mHomeLockButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSavedHomeTouchLockButtonStatus = !mSavedHomeTouchLockButtonStatus;
            Logd.d(TAG, "[onClick] mSavedHomeTouchLockButtonStatus : "
                    + mSavedHomeTouchLockButtonStatus);
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock = Toast.makeText(PrestoMemoActivity.this,
                        R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
            }
            mToastForHomeTouchButtonsLock.setText(mHomeTouchLockButton.isChecked() ?
                    R.string.sp_home_touch_buttons_locked :
                    R.string.sp_home_touch_buttons_unlocked);
            mToastForHomeTouchButtonsLock.show();
        }
    };

    /**
     * Checking the box blocks navigation gestures and acquires the one-hand-operation block under
     * the tag "PrestoEditor"; unchecking passes the other mode and releases the same tag. The
     * one-hand calls sit inside the gesture-manager null check, so they are skipped when that
     * manager is absent. The key lock state and the button margins are updated in every case.
     */
    protected CompoundButton.OnCheckedChangeListener mOnHomeTouchLockButtonCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Logd.d(TAG, "[onCheckedChanged] checked : " + isChecked);

            if (mGestureNavigationManager != null) {
                if (isChecked) {
                    mGestureNavigationManager.disableGestureNavigation(3);
                    if (mOneHandManager != null) {
                        mOneHandManager.acquireBlock("PrestoEditor");
                    }
                } else {
                    mGestureNavigationManager.disableGestureNavigation(2);
                    if (mOneHandManager != null) {
                        mOneHandManager.releaseBlock("PrestoEditor");
                    }
                }
            }

            DeviceInfoUtils.setHomeTouchButtonsLockState(getApplicationContext(), getWindow(),
                    (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE), isChecked);
            updateHomeTouchLockMargin();
        }

    };
    /**
     * Created on each onResume and unregistered in onPause, so display updates are only followed
     * while the activity is in the foreground.
     */
    DisplayManager.DisplayListener mDisplayListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        // Created ahead of super.onCreate: findViews passes these managers to the draw view and
        // buildCustomActionBar passes them to the toolbar, so they must exist before either runs.
        mPenManager = new PenManager();
        mUndoRedoManager = new UndoRedoManager();
        mPreferenceManager = new PreferenceManager(this.getApplicationContext());

        // Used by the storage dialogs in checkStorage: dismissing a no-storage or storage-full
        // dialog closes the memo.
        mOnDisminssListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };

        super.onCreate(savedInstanceState);
        // The toolbar must exist before initPrestoMode and initScrollChangeListener, because the
        // scroll listener and the toolbar height math both read mToolBar.
        setCustomActionBar();

        // initPrestoMode loads the saved temporary drawing, so the draw view's working path is set
        // just after, by initDrawingsCache.
        initPrestoMode(getIntent());
        initDrawingsCache();
        enableWakeUp();
        checkStorage();

        //PenButton
        mPenButtonController = new PenButtonController(this);

        //One Hand Operation
        try {
            // On devices without the one-hand-operation system class, construction throws
            // NoClassDefFoundError; mOneHandManager then stays null and every use of it is
            // null-checked.
            mOneHandManager = new OneHandOperationManager(getApplicationContext());
        } catch (NoClassDefFoundError e) { Log.d(TAG, "[OneHandOperation] " + e.getMessage()); }

        mGestureNavigationManager = new GestureNavigationManager(this, mRootView);
        // Posted so that it runs after the views are attached. setChecked only calls the
        // checked-change listener when the state actually changes, which then applies the gesture
        // and key lock.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mSavedHomeTouchLockButtonStatus
                        = DeviceInfoUtils.isEnableDrawWithOnlyPen(getApplicationContext());
                if (mHomeTouchLockButton != null) {
                    mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
                }
            }
        });

        // The view sizes depend on the measured toolbar and toolbar-line heights, so sizing waits
        // for the first global layout; the listener removes itself so reloadViewSize runs only
        // once here.
        mDrawRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mDrawRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                reloadViewSize();
            }
        });

        initScrollChangeListener();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_presto_mode);
    }

    /**
     * Checks first whether storage is available at all, then whether it is below
     * StorageUtils.STORAGE_FULL_SIZE_KB of free space. Either dialog closes the activity when
     * dismissed.
     */
    private void checkStorage() {
        if (!StorageUtils.isAvailableStorage()) {
            StorageUtils.showNoStorageDialog(this, R.string.no_storage, mOnDisminssListener);
        } else {
            StorageUtils.isStorageFullAndShowDialog(StorageUtils.STORAGE_FULL_SIZE_KB, this, mOnDisminssListener);
        }
    }

    @Override
    protected void findViews() {
        prestoModeToolbarLine = findViewById(R.id.prestoModeToolbarLine);
        mRootView = findViewById(R.id.presto_editor_root);
        mDrawView = findViewById(R.id.drawView);
        mWorkingView = findViewById(R.id.workView);
        mPrestoGuideView = findViewById(R.id.prestoGuideView);

        mDrawView.setPenManager(mPenManager, mUndoRedoManager);

        scrollView = findViewById(R.id.scrollView);
        mBackgroundView = findViewById(R.id.backgroundView);
        mBackgroundView.setEraserCircleColor(getResources().getColor(
                R.color.presto_toolbar_icon_color));

        mDrawRoot = findViewById(R.id.scratch_draw_root);
        mTouchLayout = findViewById(R.id.touchView);

        // One TouchManager in DRAW mode is shared by the drawing root and the touch layout, so
        // both views read the same touch mode.
        TouchManager touchManager = new TouchManager();
        touchManager.setMode(TouchManager.Mode.DRAW);
        mDrawRoot.setTouchManager(touchManager);
        mTouchLayout.setTouchManager(touchManager);

        // The lock button is added to the window decor rather than to the layout, so it floats
        // above the drawing; it is created only once.
        homeTouchLockButtonInflate();

        mRootView.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Moves the scale pivot of the zoomed drawing root while scrolling. translateY = scroll view
     * height - scrollY - zoom * toolbar height. With height 2000, toolbar 200 and zoom 1.2,
     * scrollY 1500 gives 2000 - 1500 - 240 = 260, so pivotY is 0. scrollY 1900 gives -140, so
     * pivotY becomes 140.
     */
    private void initScrollChangeListener() {
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                float translateY = scrollView.getHeight() - scrollY - (mZoom * mToolBar.getHeight());
                if (translateY < 0) {
                    mDrawRoot.setPivotY(-translateY);
                } else {
                    mDrawRoot.setPivotY(0);
                }
            }
        });
    }

    /**
     * Makes sure the temporary drawing folder exists and points the draw view's drawing files at
     * it.
     */
    private void initDrawingsCache() {
        String path = FileUtils.getPrestoModeDrawingTempPath(getApplicationContext());
        File dir = new File(path);
        FileUtils.makeDir(dir);
        mDrawView.setCurrentDrawingsPath(path);
    }

    /**
     * Adds the toolbar into the layout's prestoModeToolbar container, so setContentView has to run
     * before this.
     */
    protected void buildCustomActionBar() {
        mToolBar = new PrestoEditorToolbar(this);
        mToolBar.setManager(mPenManager, mUndoRedoManager);

        LinearLayout tool_bar = ((LinearLayout) findViewById(R.id.prestoModeToolbar));
        tool_bar.addView(mToolBar);
    }

    @Override
    protected void onResume() {
        // Broadcast targeted only at the com.lge.penprime package: 1 is sent on resume, and 0 on
        // user-leave-hint and when pausing while finishing.
        sendBroadcastFloatingWindowControl(1);
        ((App) getApplicationContext()).setPrestoModeLaunched(true);
        super.onResume();
        registerDisplayChangedListener();
        Log.d(TAG, "[onResume]");
        mIsShared = false;
        if (mToolBar != null)
            mToolBar.setSettingsFromToolbar();

        if (SystemPropertyInfoUtils.isVZWmodels()) {
            // Registered only once per instance, because the null check keeps a second resume from
            // adding another receiver; onDestroy unregisters it. On screen-off it saves, deletes
            // the temporary drawing and closes.
            if (mScreenReceiver == null) {
                mScreenReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                            finishActivity(42);
                            onEditorSave();
                            deleteDrawingFile();
                            finish();
                        }
                    }
                };
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(mScreenReceiver, intentFilter);
            }
        }

        if (mGestureNavigationManager != null) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }

        // The lock button's margins need the decor's real insets, which are known only just before
        // drawing. The listener removes itself, and returning false cancels that one frame so it
        // is redrawn with the new margins.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                updateHomeTouchLockMargin();
                return false;
            }
        });
    }

    /**
     * Sends an explicit broadcast whose int extra EXTRA_FLOATING_WINDOW_CONTROL carries the on
     * value given by the caller.
     */
    private void sendBroadcastFloatingWindowControl(int on) {
        Intent intent = new Intent("com.lge.penprime.action.ACTION_FLOATING_WINDOW_CONTROL");
        intent.setPackage("com.lge.penprime");
        intent.putExtra("EXTRA_FLOATING_WINDOW_CONTROL", on);
        sendBroadcast(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        initPrestoMode(intent);
        enableWakeUp();
        super.onNewIntent(intent);
        Log.d(TAG, "[onNewIntent]");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(TAG, "[onUserLeaveHint]");
        sendBroadcastFloatingWindowControl(0);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "[onRestart]");
        // Wake-up is restored here only when the window had no focus at the last pause; onStop
        // clears it only in the opposite case.
        if (!mHasWindowFocus) {
            enableWakeUp();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (mHasWindowFocus) {
            disableWakeUp();
        }
        // mFinishReceiver and mWakeUpReceiver are registered in registerReceivers and unregistered
        // here on every stop.
        unregisterReceiver(mFinishReceiver);

        if (mWakeUpReceiver != null) {
            unregisterReceiver(mWakeUpReceiver);
        }

        Log.d(TAG, "[onStop]");
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Auto-save on pause applies only when isVZWmodels() is true, the activity was paused
        // before, and no share is in progress: the memo is saved to the service and the temporary
        // file removed. Every other pause writes the drawing to the temporary file through
        // saveStatus.
        if (SystemPropertyInfoUtils.isVZWmodels() && mActivityDisplayed
                && !mSaveRequested && !mIsShared) {
            onEditorSave();
            deleteDrawingFile();
        } else {
            saveStatus();
        }
        mActivityDisplayed = true;
        ((App) getApplicationContext()).setPrestoModeLaunched(false);

        // Sticky broadcast announcing that quick mode is no longer running
        Intent intentForHideDimmedView =
                new Intent("com.lge.qmemoplus.action.QUICKMODE_STATE");
        intentForHideDimmedView.putExtra("started", false);
        sendStickyBroadcast(intentForHideDimmedView);

        // Recorded before super.onPause so that onStop and onRestart see the focus state at the
        // moment of pausing.
        mHasWindowFocus = hasWindowFocus();
        super.onPause();
        Log.d(TAG, "[onPause]");

        if (isFinishing()) {
            sendBroadcastFloatingWindowControl(0);
        }

        unRegisterDisplayChangedListener();
    }

    @Override
    protected void onDestroy() {
        // Unchecking fires the checked-change listener when the box was checked, so the gesture
        // block, the one-hand block and the key lock are all released before the window goes away.
        if (mHomeTouchLockButton != null) {
            mHomeTouchLockButton.setChecked(false);
        }

        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }

        if (mLayoutChangeListener != null) {
            mRootView.removeOnLayoutChangeListener(mLayoutChangeListener);
        }

        super.onDestroy();
        Log.d(TAG, "[onDestroy]");
    }

    @Override
    protected void shareAnnounceForAccessibility(String text) {
        // Announces the navigate_to message on the draw view for accessibility services.
        mDrawView.announceForAccessibility(getString(R.string.navigate_to, text));
    }

    @Override
    protected void resetCropArea() {
    }

    @Override
    protected void executeBeforeResume() {
    }

    private void saveStatus() {
        saveDrawing();
    }

    /**
     * Posted to a Handler so it runs after the current lifecycle call returns. If a save was
     * handed to the service, the temporary file is deleted so the next launch starts blank;
     * otherwise the bitmap is written there for loadDrawing(true) to restore.
     */
    private void saveDrawing() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mInSaving) {
                    FileUtils.deleteFileAvoidEBUSY(QuickModeUtils.getPrestoDrawingFile(getApplicationContext()));

                } else {
                    mDrawView.saveBitmap(
                            QuickModeUtils.getPrestoDrawingFile(PrestoMemoActivity.this.getApplicationContext()), true);
                }
            }
        });
    }

    /**
     * Lets the window show over the lock screen and turns the screen on. The FLAG_TURN_SCREEN_ON
     * flag is added on every path; when the device is unlocked it is added only after the keyguard
     * dismissal reports success or error.
     */
    private void enableWakeUp() {
        final Window window = getWindow();

        setShowWhenLocked(true);

        KeyguardManager mKeyguardManager =
                (KeyguardManager)(getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE));

        // When the device is not locked, dismiss the keyguard so the memo can be touched
        Log.d(TAG, "keyguard locked ? " + mKeyguardManager.isDeviceLocked());
        if (!mKeyguardManager.isDeviceLocked()) {
            mKeyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    Log.d(TAG, "onDismissSucceeded, screen on with lockscreen swipe");
                    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
                @Override
                public void onDismissError() {
                    Log.d(TAG, "onDismissError, screen on with lockscreen none");
                    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
            });
        } else {
            Log.d(TAG, "screen on with keyguard locked");
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    protected void registerReceivers() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.qmemoplus.action.PRESTO_STOP");
        registerReceiver(mFinishReceiver, intentFilter);

        final IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.lge.qmemoplus.action.PRESTO_WAKEUP");
        registerReceiver(mWakeUpReceiver, intentFilter2);
    }

    /**
     * Reverses enableWakeUp: clears the screen-on flag and stops showing over the lock screen.
     */
    private void disableWakeUp() {
        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setShowWhenLocked(false);
    }

    protected void setCustomActionBar() {
        buildCustomActionBar();
        // Of the toolbar callbacks, only clear-all, save and share act here; the tool buttons
        // change tools inside the toolbar and pen manager themselves.
        mToolBar.setOnEditorToolbarListener(new EditorToolbar.OnEditorToolbarListener() {
            @Override
            public void onUndoButtonSelect() {
            }

            @Override
            public void onTextButtonSelect(boolean isActivated) {
            }

            @Override
            public boolean onLassoButtonSelect() {
                return false;
            }

            @Override
            public boolean onCropButtonSelect() {
                return false;
            }

            @Override
            public void onPenButtonSelect() {
            }

            @Override
            public void onRedoButtonSelect() {
            }

            @Override
            public void onFavoriteButtonSelect() {
            }

            @Override
            public void onScratchEraserButtonSelect() {
            }

            @Override
            public void onInstantCaptureButtonSelect() {
            }

            @Override
            public void onEraserButtonSelect() {
            }

            @Override
            public void onConvertFontButtonSelect() {
            }

            @Override
            public void onConvertFontLassoButtonSelect() {
            }

            @Override
            public void onMenuClick() {
            }

            @Override
            public void onClearAllSelect() {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Penprime_ScreenoffAction",
                        "clearall");
                // Clears the drawing through the draw view; the true argument is passed as given
                // by the toolbar action.
                mDrawView.clear(true);
            }

            @Override
            public void onSaveButtonSelect() {
                Log.d(TAG, "[onSaveButtonSelect()]");
                onEditorSave();
            }

            @Override
            public void onShareButtonSelect() {
                // A blank drawing is refused with a toast, and nothing is logged or shared.
                if (isDrawingEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.blank_memo_share_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Penprime_ScreenoffAction",
                        "share");
                // Set before saveForShare so that the pause caused by the share chooser does not
                // take the auto-save branch in onPause.
                mIsShared = true;
                saveForShare(false, false);
            }
        });
    }

    @Override
    protected void setLayout() {
        // Order matters: the draw view takes the rotation before the saved drawing is loaded with
        // that same rotation, and the background color is applied last.
        mDrawView.setOrientation(mRotationDegreeForDrawing);
        loadDrawing(true, mRotationDegreeForDrawing);
        mBGType = QuickModeConstants.BG_TYPE_MEMO;
        mBGColor = MemoColorManager.instance(getApplicationContext()).getPrestoMemoDefaultColor();
        setBG();

        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(getResources().getColor(R.color.presto_mode_bg_color));
        }
    }

    @Override
    protected void initBackgroundImageView() {
    }

    @Override
    protected void setBG() {
        mDrawView.setBackgroundColor(mBGColor);
    }

    @Override
    protected void loadDrawing(boolean usePre, int rotationDegrees) {
        // With usePre the temporary file is loaded if present, and the guide overlay is hidden
        // only when the loaded drawing is not blank. A missing file, or usePre false, clears the
        // canvas.
        if (usePre) {
            File preBitmap = QuickModeUtils.getPrestoDrawingFile(
                    getApplicationContext());
            if (preBitmap.exists()) {
                mDrawView.setBitmap(preBitmap, rotationDegrees, android.R.color.transparent);
                if (!isDrawingEmpty()) {
                    mPrestoGuideView.setVisibility(View.GONE);
                }
            } else {
                mDrawView.clear(false);
            }
        } else {
            mDrawView.clear(false);
        }
    }

    /**
     * Called from onCreate and onNewIntent. mInSaving is reset so a new launch can save again. The
     * saving service is bound on a new thread, so mSavingService may still be null right after
     * this returns; in that case a save attempt takes the failure branch and resets mInSaving.
     */
    private void initPrestoMode(Intent intent) {
        this.mReceivedIntent = intent;
        setLayout();
        mInSaving = false;

        new Thread(new Runnable() {

            @Override
            public void run() {
                bindSavingService();
            }
        }).start();
    }

    /**
     * Both flags are ignored: the shared image is always a screenshot of the draw view.
     */
    @Override
    protected Bitmap buildBitmapForShare(boolean showBackground, boolean isChooserMode) {
        return Screenshot.getScreenshot(mDrawView);
    }

    @Override
    protected void showSaveDropDown(final int yOffset) {
        // Built lazily; its dismiss listener deselects the save button and drops the instance, so
        // each show after a dismissal creates a new list.
        if (mSaveDropDown == null) {
            mSaveDropDown = new SaveDropDownList(this);
            mSaveDropDown.setOnDropDownItemSelectedListener(mDropDownItemListener);
            mSaveDropDown.setOnKeyListener(mDropDownListOnKeyListener);
            mSaveDropDown.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mToolBar.getSaveButton().setSelected(false);
                    mSaveDropDown = null;
                }
            });
        }

        Log.d(TAG, "[showSaveDropDown]");
        mSaveDropDown.show(mToolBar.getSaveButton(), yOffset);
    }

    @Override
    protected void onEditorSave() {

        // Rotation is applied before the mInSaving check, so it runs even when a save is already
        // in progress.
        setRotation();
        if (mInSaving) {
            return;
        }

        // A blank drawing is never sent to the service: the user gets a toast, the save list
        // closes, and when isVZWmodels() is true the activity closes as well.
        if (isDrawingEmpty()) {
            Toast.makeText(this.getApplicationContext(), R.string.blank_memo_message,
                    Toast.LENGTH_SHORT).show();
            if (mSaveDropDown != null) {
                mSaveDropDown.dismiss();
            }
            if (SystemPropertyInfoUtils.isVZWmodels()) {
                finish();
            }
            return;
        }

        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Penprime_ScreenoffSave", "qmemo");

        // Set before building the bitmaps so that saveDrawing, if it runs during this save,
        // deletes the temporary file instead of writing it. Two separate screenshots of the draw
        // view are taken: one as the saved image and one as the preview.
        mInSaving = true;
        Bitmap screenshot = Screenshot.getScreenshot(mDrawView);
        Bitmap bitmap = mDrawView.getBitmap();
        Bitmap preview = Screenshot.getScreenshot(mDrawView);

        SavingData savingData =
                new SavingData(this, QuickModeConstants.SAVE_MODE_PRESTO_EDITOR,
                        System.currentTimeMillis(), mRotation,
                        mSystemBarState, screenshot, bitmap,
                        false, false, mBGType == QuickModeConstants.BG_TYPE_MEMO,
                        mBGColor, mBGAppInfo, true, preview, 0);

        // The activity closes only after the data is handed to a bound service and
        // checkValidationCropArea accepts the screenshot; otherwise the flag is cleared so the
        // user can try again.
        if (mSavingService != null && checkValidationCropArea(false, screenshot)) {
            mSavingService.save(savingData);

            finish();
        } else {
            mInSaving = false;
            resetCropArea();
        }
    }

    @Override
    protected void onNotebookSave() {

        if (mInSaving) {
            return;
        }

        if (isDrawingEmpty()) {
            Toast.makeText(this.getApplicationContext(), R.string.blank_memo_message,
                    Toast.LENGTH_SHORT).show();
            mSaveDropDown.dismiss();
            if (SystemPropertyInfoUtils.isVZWmodels()) {
                finish();
            }
            return;
        }

        mInSaving = true;

        Bitmap screenshot = Screenshot.getScreenshot(mDrawView);
        SavingData savingData =
                new SavingData(this, QuickModeConstants.SAVE_MODE_NOTEBOOK,
                        System.currentTimeMillis(), mRotation,
                        mSystemBarState, screenshot, false, false, null, false);

        if (mSavingService != null && checkValidationCropArea(false, screenshot)) {
            mSavingService.save(savingData);

            finish();
        } else {
            mInSaving = false;
            resetCropArea();
        }
    }

    /**
     * Judges emptiness with BitmapUtils.isCleanTransparentBitmap on the bitmap returned by the
     * draw view. When it is judged blank, that bitmap is recycled before returning true; a drawing
     * with content returns false and the bitmap is left untouched.
     */
    private boolean isDrawingEmpty() {
        Bitmap bitmap = mDrawView.getBitmap();
        if(BitmapUtils.isCleanTransparentBitmap(bitmap)){
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void dispose() {
        if (mDrawView != null) {
            mDrawView.dispose();
        }
    }

    @Override
    protected void deleteDrawingFile() {
        // Removes the temporary drawing so that the next launch's loadDrawing(true) finds no file
        // and starts with a cleared canvas.
        FileUtils.deleteFileAvoidEBUSY(QuickModeUtils
                .getPrestoDrawingFile(getApplicationContext()));
    }

    @Override
    public void changeToEraserTool() {
        mToolBar.selectEraser();
        mDrawView.setDrawToTextConvertMode(false);
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
        if (mLastSelectedTool == ToolBarConfig.NORMAL_PEN) {
            mToolBar.selectPen();
            mDrawView.setDrawToTextConvertMode(false);
        }
    }

    @Override
    public void clearSelectors() {
        mToolBar.disposeSelectors();
    }

    @Override
    public void setLastSelectedTool() {
        mLastSelectedTool = mToolBar.getButtonSelected();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:"
                + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        return mDrawView.isTouchDowned();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tool 10 is the eraser
        if (((ev.getActionMasked() == MotionEvent.ACTION_UP)
                && (mToolBar.getButtonSelected() == ToolBarConfig.ERASER)
                && (mLastSelectedTool != ToolBarConfig.ERASER) && (mNeedToChangeTool))) {
            returnToLastSelectedTool();
            mNeedToChangeTool = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void needToChangeTool() {
        mNeedToChangeTool = true;
        mDrawView.setChangeTool(true);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        final int action = ev.getAction();
        Log.d(TAG, "action : " + action);
        if (mToolBar.getButtonSelected() == ToolBarConfig.TEXT) {
            return super.onGenericMotionEvent(ev);
        }
        if (ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                mPenButtonPressTime = ev.getEventTime();
                mPenButtonController.checkForLongPress(action);
            } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                mPenButtonReleaseTime = ev.getEventTime();
                // A press longer than 800 ms switches to the eraser
                if ((mPenButtonReleaseTime - mPenButtonPressTime) > PenButtonController.LONG_PRESS_TIMEOUT) {
                    mPenButtonController.startEraser(action);
                } else {
                    mPenButtonController.cancelLongPress();
                }
            }
        }
        return super.onGenericMotionEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mGestureNavigationManager != null && hasFocus) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(
                    R.drawable.checkbox_home_touch_buttons_lock_selected);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock);
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock = Toast.makeText(getApplicationContext(),
                        R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
            }
            mToastForHomeTouchButtonsLock.show();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Orientation changes recompute the zoom and reset the scale pivot to the top-left corner.
     */
    @Override
    public void onConfigurationChanged(Configuration overrideConfiguration) {
        super.onConfigurationChanged(overrideConfiguration);
        setScratchViewRotation();
    }

    /**
     * In landscape the drawing keeps its portrait size and is scaled up: zoom = (long side -
     * indicator) / short side. With 2460, 100 and 1080 this gives 2360 / 1080, about 2.19.
     * Portrait uses 1.0. The scroll listener later moves pivotY from this reset value.
     */
    private void setScratchViewRotation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int oldHeight = DeviceInfoUtils.getRealDeviceMaxSize(this);
            int width = DeviceInfoUtils.getRealDeviceMinSize(this);
            int indicatoinHeight = DeviceInfoUtils.getIndicatorSize(this);

            mZoom = (float)(oldHeight - indicatoinHeight) / (float)width;
        } else {
            mZoom = 1.0f;
        }

        mDrawView.setScale(mZoom);
        mDrawRoot.setScaleX(mZoom);
        mDrawRoot.setScaleY(mZoom);
        mDrawRoot.setPivotY(0);
        mDrawRoot.setPivotX(0);
    }

    /**
     * Fixes all four layered views to one portrait-sized box independent of rotation: width =
     * short side, height = long side - indicator - toolbar line - toolbar. With 2460, 100, 2 and
     * 160 and width 1080, that is 1080 x 2198. The zoom is applied afterwards.
     */
    private void reloadViewSize() {
        int oldHeight = DeviceInfoUtils.getRealDeviceMaxSize(this);
        int width = DeviceInfoUtils.getRealDeviceMinSize(this);
        int indicatoinHeight = DeviceInfoUtils.getIndicatorSize(this);
        int height = oldHeight - indicatoinHeight - prestoModeToolbarLine.getHeight()
                - mToolBar.getHeight();

        mDrawView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mBackgroundView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mWorkingView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mTouchLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        setScratchViewRotation();
    }

    private void homeTouchLockButtonInflate() {
        if (mHomeTouchLockButton == null) {
            mHomeTouchLockButton = (CheckBoxForCheckingVisibility) LayoutInflater.from(this).inflate(
                    R.layout.button_toggle_home_touch, null);
            mHomeTouchLockButton.setOnClickListener(mHomeLockButtonClickListener);
            mHomeTouchLockButton.setOnCheckedChangeListener(mOnHomeTouchLockButtonCheckedChangeListener);
            mHomeTouchLockButton.setVisibility(View.VISIBLE);

            // Margins are set before the button is attached, so it is added with layout params
            // already in place.
            updateHomeTouchLockMargin();

            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(mHomeTouchLockButton);
            // A raised Z keeps the button drawn above the content views inside the decor.
            mHomeTouchLockButton.setZ(1.0f);
        }
    }

    /**
     * Positions the lock button at the bottom, clear of the navigation bar. The window manager
     * comes from this activity when its display id is 4, and from a display context otherwise.
     * Start and end margins both take the same navigation-bar value. The bottom margin is the
     * navigation-bar value for the current rotation plus a fixed dimension, so 126 plus 24 gives
     * 150.
     */
    private void updateHomeTouchLockMargin() {
        if (mHomeTouchLockButton == null) {
            return;
        }

        Context displayContext = DeviceInfoUtils.createDisplayContext(this);
        Context windowContext = (getDisplay().getDisplayId() == 4) ? this : displayContext;
        WindowManager windowManager =
                (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
        // Before the button is attached it has no layout params, so bottom-gravity wrap-content
        // params are created here.
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }

        View decorView = getWindow().getDecorView();
        int naviBarSizeForStartMargin =
                DeviceInfoUtils.getNaviBarHeightForStartMargin(this, decorView);
        params.setMarginStart(naviBarSizeForStartMargin);
        params.setMarginEnd(naviBarSizeForStartMargin);

        int naviBarSizeForBottomMargin =
                DeviceInfoUtils.getNaviBarHeightForBottomMargin(this, rotation, decorView);
        int bottomMargin = getResources().getDimensionPixelSize(
                R.dimen.home_touch_lock_button_bottom_margin);
        params.bottomMargin = naviBarSizeForBottomMargin + bottomMargin;
        mHomeTouchLockButton.setLayoutParams(params);

        Logd.d(TAG, "[updateHomeTouchLockMargin] naviSizeForStartMargin : "
                + naviBarSizeForStartMargin + ", bottomMargin : " + bottomMargin
                + ", naviSizeForBottomMargin : " + naviBarSizeForBottomMargin
                + ", rotation : " + rotation);
    }

    private void registerDisplayChangedListener() {
        // Only the change callback acts, and only for the display this activity is on, for example
        // when the navigation bar moves with rotation.
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                Log.d(TAG, "[onDisplayChanged] displayId : " + displayId);
                int currentDisplayId = DeviceInfoUtils.getDisplayId(PrestoMemoActivity.this);
                if (currentDisplayId == displayId) {
                    updateHomeTouchLockMargin();
                }
            }
        };

        DisplayManager displayManager =
                (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // new Handler() is created on the thread running onResume, so callbacks are delivered on
        // that thread's looper.
        displayManager.registerDisplayListener(mDisplayListener, new Handler());
    }

    private void unRegisterDisplayChangedListener() {
        // Null only before the first onResume; later the listener from the latest registration is
        // removed.
        if (mDisplayListener != null) {
            DisplayManager displayManager =
                    (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(mDisplayListener);
        }
    }
}
