/*
 * Shows a captured screen image under a drawing layer, with pen, eraser, lasso and crop tools, and
 * turns the result into bitmaps for sharing and saving. Tool changes route touches between two
 * views: mDrawView takes strokes and mSliceView takes lasso or crop selections, and at most one of
 * them takes touches at a time. The chosen region, whole wrapper or sliced layout, decides which
 * view and path go to Screenshot. Exit keys are locked while the activity is started, and leaving
 * with undo history shows a discard confirmation unless the user has turned it off.
 */
package com.lge.qmemoplus.quickmode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.StatusBarManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.ui.CapturePlusScaleLayout;
import com.lge.qmemoplus.ui.editor.toolbar.SystemCaptureBottomToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.SystemCaptureTopToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.WindowManagerWrapper;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.Screenshot;

/**
 * SystemCaptureActivity
 * Display view when Capture Plus button pressed.
 */
public class SystemCaptureActivity extends QuickModeActivity implements
        SystemCaptureTopToolbar.OnCapturePlusTopButtonListener {
    private static final String TAG = SystemCaptureActivity.class.getSimpleName();
    /**
     * Mirrors the discard popup checkbox and starts true, so the box is checked by default; on
     * confirm it is stored under SHAREDPREF_KEY_DISCARD_SHOW, and once true is stored
     * showDiscardPopup stops showing the popup.
     */
    protected boolean mIsDoNotShowDismissGuide = true;
    protected static final String SHAREDPREF_KEY_DISCARD_SHOW = "DISCARD_SHOW";
    /**
     * Captured whole when neither lasso nor crop is active; its global visible rect also bounds
     * the crop selection in selectCrop.
     */
    protected FrameLayout mCaptureLayoutWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted to the main layout so it runs after the current onCreate pass; the home touch
        // lock button is always reset to unchecked on creation, whatever state was saved.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                mSavedHomeTouchLockButtonStatus = false;
                mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
            }
        });
        getWindow().setNavigationBarColor(getColor(R.color.capture_plus_background_color));
        getWindow().setStatusBarColor(getColor(R.color.capture_plus_background_color));
    }

    @Override
    protected void setContentView() {
        // Tablets reuse the generic quick mode layout; phones get a capture-specific layout.
        if(DeviceInfoUtils.isTabletLayout(this)){
            setContentView(R.layout.activity_quick_mode);
        }else{
            setContentView(R.layout.activity_system_capture_phone);
        }
    }

    @Override
    protected void setCustomActionBar() {
        // buildCustomActionBar creates mToolBar and mTopToolbar, so it must run before the
        // listeners are set on them.
        buildCustomActionBar();
        mToolBar.setOnEditorToolbarListener(this);
        mTopToolbar.setOnCapturePlusTopButtonListener(this);
    }

    @Override
    protected void buildCustomActionBar() {
        // The platform action bar is hidden; only its themed context is used, to style the bottom
        // toolbar.
        getActionBar().hide();
        // Started from the QuickTasks crop action
        if (getIntent() != null &&
                getIntent().getIntExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_DEFAULT) == QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP) {
            // mQuickTaskCrop must be set before the bottom toolbar is built, because its
            // constructor receives the flag.
            mQuickTaskCrop = true;
            mSliceView.setQuickTaskCrop(mQuickTaskCrop);
        }
        mToolBar = new SystemCaptureBottomToolbar(this, getActionBar().getThemedContext(),mQuickTaskCrop);
        mToolBar.setManager(mPenManager, mUndoRedoManager);
        RelativeLayout bottomToolbar = (RelativeLayout) findViewById(R.id.bottomToolbar);
        bottomToolbar.addView(mToolBar);
        mTopToolbar = new SystemCaptureTopToolbar(this);
        RelativeLayout topToolbar = (RelativeLayout) findViewById(R.id.topToolbar);
        topToolbar.addView(mTopToolbar);
        mTopToolbar.setBackgroundColor(getResources().getColor(R.color.capture_plus_toolbar_background));
        mToolBar.setBackgroundColor(getResources().getColor(R.color.capture_plus_toolbar_background));
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The inherited crop view stays hidden; crop selection here is driven through mSliceView
        // in selectCrop.
        mCropView.setVisibility(View.GONE);
        mCaptureLayoutWrapper = (FrameLayout) findViewById(R.id.captureLayoutWrapper);
    }

    @Override
    protected void setToolbarMargin() {
        Log.d(TAG, "setToolbarMargin, display id [main:0, cover:1] : " + mDisplayId);
        // The notch inset is applied only for a fullscreen window on display 0 outside mini view.
        // Example: main display with FLAG_FULLSCREEN gives a top margin equal to the notch inset,
        // while display 1 or mini view always gives 0.
        boolean isNeedInset = false;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (WindowManagerWrapper.isShowMiniView() || mDisplayId == 1) {
            isNeedInset = false;
        } else {
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                isNeedInset = true;
            }
        }

        int marginValue = isNeedInset ? DeviceInfoUtils.getNotchInset(this, mDisplayId) : 0;

        RelativeLayout topToolBar = findViewById(R.id.quickModeTopToolbarLayout);
        RelativeLayout.LayoutParams towToolBarparams =
                (RelativeLayout.LayoutParams) topToolBar.getLayoutParams();
        towToolBarparams.setMargins(0, marginValue, 0, 0);
        topToolBar.setLayoutParams(towToolBarparams);

        // The same margin goes to the capture layout and slice view so their drawing lines up with
        // the shifted top toolbar.
        if (mCaptureLayout instanceof CapturePlusScaleLayout) {
            ((CapturePlusScaleLayout)mCaptureLayout).setNotchMargin(marginValue);
        }
        mSliceView.setNotchMargin(marginValue);

        RelativeLayout bottomToolBar = findViewById(R.id.quickModeBottomToolBarLayout);
        RelativeLayout.LayoutParams bottomToolBarParams =
                (RelativeLayout.LayoutParams) bottomToolBar.getLayoutParams();
        bottomToolBar.setLayoutParams(bottomToolBarParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI visibility is reapplied on resume, configuration change and multi-window
        // change.
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The key lock is paired with onStop, so it is held only between start and stop.
        interceptTouchKey(getWindow(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        interceptTouchKey(getWindow(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the static screenshot held by the launching service so the bitmap is no longer
        // referenced from there after the activity ends.
        QuickModeLaunchingService.sScreenshot = null;
    }

    @Override
    protected boolean isCropped() {
        // Crop mode is read from the toolbar crop button; before the toolbar exists this reports
        // false.
        if (mToolBar == null) {
            return false;
        }

        return mToolBar.getCropButton().isSelected();
    }

    @Override
    protected Bitmap buildBitmapForShare(boolean useLasso, boolean useCrop) {
        View screenshotView = null;
        // Without lasso or crop the whole wrapper is captured; otherwise the inner capture layout
        // is cut with the unscaled slice path, unlike retrieveScreenshot, which uses the scaled
        // path.
        if (!useLasso && !useCrop) {
            screenshotView = mCaptureLayoutWrapper;
        } else {
            screenshotView = mCaptureLayout;
        }

        return getScreenshotBitmap(useLasso, useCrop, screenshotView, getSlicePath());
    }

    @Override
    Bitmap retrieveScreenshot(int sourceType, boolean usedLasso, boolean usedCrop) {
        View screenshotView = null;
        if (!usedLasso && !usedCrop) {
            screenshotView = mCaptureLayoutWrapper;
        } else {
            screenshotView = mCaptureLayout;
            // When a region is captured the guide layout is ended before the bitmap is taken.
            mQuickModeQGuideLayout.end();
        }
        return getScreenshotBitmap(usedLasso, usedCrop, screenshotView, getScalePath());
    }

    private Path getScalePath() {
       // The slice path is scaled relative to the wrapper, matching the view captured when a
       // region is used.
       return mSliceView.getScaleSlicePath(mCaptureLayoutWrapper);
    }

    @Override
    Bitmap getScreenshotBitmap(boolean usedLasso, boolean usedCrop, View view, Path path) {
        Bitmap screenshot;
        // A lasso with an empty path falls through: if crop is also off, the whole view is
        // captured. Example: lasso on, nothing drawn, crop off gives a full capture; crop on
        // always uses the path, empty or not.
        if (usedLasso && !path.isEmpty()) {
            screenshot = Screenshot.getScreenshot(view, path);
        } else if (usedCrop) {
            screenshot = Screenshot.getScreenshot(view, path);
        } else {
            screenshot = Screenshot.getScreenshot(view);
        }
        return screenshot;
    }

    @Override
    protected Bitmap retrieveDrawing(boolean usedLasso, boolean usedCrop) {
        Path slicePath = getSlicePath();
        Bitmap drawing;
        // Same region rules as getScreenshotBitmap, applied to the drawing layer with the slice
        // path.
        if (usedLasso && !slicePath.isEmpty()) {
            drawing = mDrawView.getBitmap(slicePath);
        } else if (usedCrop) {
            drawing = mDrawView.getBitmap(slicePath);
        } else {
            drawing = mDrawView.getBitmap();
        }
        // Callers get null instead of a bitmap when BitmapUtils reports the drawing as clean
        // transparent.
        return BitmapUtils.isCleanTransparentBitmap(drawing) ? null : drawing;
    }

    private void clearCropView() {
        // Acts only while the toolbar crop button is selected: clears and redraws the slice view
        // and ends the guide.
        if(isCropped()){
            mSliceView.clearView();
            mSliceView.invalidate();
            mQuickModeQGuideLayout.end();
        }
    }

    @Override
    public void onPenButtonSelect() {
        super.onPenButtonSelect();
        // Pen and eraser give touches back to the draw view and mark the slice view as under a
        // drawing tool with crop off.
        mDrawView.setSkipTouch(false);
        mSliceView.setCropButtonSelected(false);
        mSliceView.setSelectedDrawingTool(true);
    }

    @Override
    public void onEraserButtonSelect() {
        super.onEraserButtonSelect();
        mDrawView.setSkipTouch(false);
        mSliceView.setCropButtonSelected(false);
        mSliceView.setSelectedDrawingTool(true);
    }

    @Override
    public boolean onLassoButtonSelect() {
        Logd.d(TAG, "[onLassoButtonSelect]");
        // Lasso turns the guide block boundary off, crop turns it on. While a finger is down on
        // the draw view the switch is refused and false is returned.
        mQuickModeQGuideLayout.useBlockBoundary(false);
        dismissDropDown();
        mDrawView.setDrawToTextConvertMode(false);
        if (!mDrawView.isTouchDowned()) {
            selectLasso();
            return true;
        }
        return false;
    }

    private void selectLasso() {
        // A visible rotation view is closed and the slice view hidden before the crop state is
        // cleared and lasso is set up.
        if (mQuickModeQGuideLayout.isVisibleRotationView()) {
            mQuickModeQGuideLayout.end();
            showSliceView(false);
        }
        clearCropView();
        // Touches go to the slice view only; the draw view ignores them until a drawing tool is
        // chosen.
        mDrawView.setSkipTouch(true);
        mSliceView.setSkipTouch(false);
        mSliceView.setCropButtonSelected(false);
        mSliceView.setSelectedDrawingTool(false);
        // Any crop shot button left from an earlier selection is removed from the main layout.
        if (mCropShotButton != null) {
            mMainLayout.removeView(mCropShotButton);
        }
        mSliceView.setSlicePaint();
        showSliceView(true);
    }

    @Override
    public boolean onCropButtonSelect() {
        Logd.d(TAG, "[onCropButtonSelect]");
        mQuickModeQGuideLayout.useBlockBoundary(true);
        dismissDropDown();
        mDrawView.setDrawToTextConvertMode(false);
        if (!mDrawView.isTouchDowned()) {
            selectCrop();
            return true;
        }
        return false;
    }

    private void selectCrop() {
        mSliceView.setSkipTouch(false);
        mDrawView.setSkipTouch(true);
        mSliceView.setCropButtonSelected(true);
        mSliceView.setSelectedDrawingTool(false);
        if (mCropShotButton != null) {
            mMainLayout.removeView(mCropShotButton);
        }
        mSliceView.setSlicePaint();
        showSliceView(true);
        // The wrapper's global rect is handed to the slice view before cropButtonSelect, which
        // needs those bounds.
        Rect captureWrapperGlobalRect = new Rect();
        mCaptureLayoutWrapper.getGlobalVisibleRect(captureWrapperGlobalRect);
        mSliceView.setCaptureWrapperGlobalRect(captureWrapperGlobalRect);
        mSliceView.cropButtonSelect();
    }

    @Override
    public void onSaveButtonSelect() {
        onGallerySave();
    }

    @Override
    public void onShareButtonSelect() {
        dismissDropDown();
        // Share passes the current lasso and crop states so buildBitmapForShare picks the region.
        saveForShare(isSliced(), isCropped());
    }

    @Override
    boolean processOnKeyUp(int keyCode, KeyEvent event) {
        // Home and app switch are discard keys; window and back are finish keys. While saving they
        // are consumed. With undo history the popup is shown; if the preference suppresses it, the
        // activity finishes at once and a discard key is re-sent so home or app switch still
        // happens. Without history the lock is released and any key but back is re-sent. Example:
        // back with two undo entries and the preference unset shows the popup and returns true.
        if (isDiscardKeyCode(keyCode) || isFinishKeyCode(keyCode)) {
            if (mInSaving) {
                return true;
            }

            if (mUndoRedoManager.getUndoHistorySize() > 0) {
                if (showDiscardPopup(keyCode, buildDiscardDialogContentView())) {
                    return true;
                }
                Toast.makeText(SystemCaptureActivity.this, R.string.sp_msg_discarded_toast_message_NORMAL, Toast.LENGTH_SHORT)
                        .show();
                finish();
                if (isDiscardKeyCode(keyCode)) {
                    CommonUtils.sendKey(this, keyCode, event);
                }
            } else {
                interceptTouchKey(getWindow(), false);
                if(keyCode != KeyEvent.KEYCODE_BACK) {
                    CommonUtils.sendKey(this, keyCode, event);
                }
            }
        }

        // Reached for every key not consumed above, including back without history.
        if (super.processOnKeyUp(keyCode, event)) {
            return true;
        }

        return false;
    }

    @Override
    protected void playFlashAnimationDuringScreenshotBG() {
        // Memo backgrounds, models other than the VZW ones, and signboard launches skip the flash
        // and just show both toolbars.
        if(mBGType == QuickModeConstants.BG_TYPE_MEMO
            || !SystemPropertyInfoUtils.isVZWmodels()
            || mFromModule == QuickModeConstants.FROM_SIGNBOARD) {
            findViewById(R.id.quickModeBottomToolBarLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.quickModeTopToolbarLayout).setVisibility(View.VISIBLE);
            enableHomeTouchButtonsLock();
            return;
        }
        dismissVZWTabletCoahMark();
        final View topToolBarLayout = findViewById(R.id.quickModeTopToolbarLayout);
        final View toolBarLayout = findViewById(R.id.quickModeBottomToolBarLayout);
        final TranslateAnimation revealAnimation = getRevealAnimation();
        final View flashEffectView = findViewById(R.id.quickModeFlashEffectView);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // The flash fades out over 1000 ms; toolbars stay hidden during it and slide in with the
        // shared reveal animation at the end.
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mHomeTouchLockButton != null) {
                    mHomeTouchLockButton.setVisibility(View.GONE);
                }
                toolBarLayout.setVisibility(View.GONE);
                topToolBarLayout.setVisibility(View.GONE);
                flashEffectView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashEffectView.setVisibility(View.GONE);
                toolBarLayout.setVisibility(View.VISIBLE);
                topToolBarLayout.setVisibility(View.VISIBLE);
                toolBarLayout.startAnimation(revealAnimation);
                topToolBarLayout.startAnimation(revealAnimation);
            }
        });

        flashEffectView.startAnimation(fadeOutAnimation);
    }

    @Override
    void enableHomeTouchButtonsLock() {
        if (mHomeTouchLockButton != null) {
            // Here enabling the lock only hides the home touch lock button.
            mHomeTouchLockButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeToEraserTool() {
        // Same routing as onEraserButtonSelect, but the toolbar selection is made here and drawing
        // mode is set.
        mToolBar.selectEraser();
        mDrawView.setDrawToTextConvertMode(false);
        mDrawView.setSkipTouch(false);
        mSliceView.setCropButtonSelected(false);
        mSliceView.setSelectedDrawingTool(true);
        setDrawingMode();
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + getLastSelectedTool());
        // For crop and lasso the toolbar button is selected even when a touch is down, but the
        // mode is only entered when no touch is down; unknown values change nothing.
        switch (getLastSelectedTool()) {
            // pen
            case ToolBarConfig.NORMAL_PEN:
                mToolBar.selectPen();
                mDrawView.setDrawToTextConvertMode(false);
                mDrawView.setSkipTouch(false);
                mSliceView.setCropButtonSelected(false);
                mSliceView.setSelectedDrawingTool(true);
                setDrawingMode();
                break;

            // crop
            case ToolBarConfig.CAPTURE_PLUS_CROP:
                mToolBar.setButtonSelected(ToolBarConfig.CAPTURE_PLUS_CROP);
                dismissDropDown();
                mDrawView.setDrawToTextConvertMode(false);
                if (!mDrawView.isTouchDowned()) {
                    selectCrop();
                }
                break;

            // lasso
            case ToolBarConfig.LASSO:
                mToolBar.selectLasso();
                dismissDropDown();
                mDrawView.setDrawToTextConvertMode(false);
                if (!mDrawView.isTouchDowned()) {
                    selectLasso();
                }
                break;

            default:
        }
    }

    @Override
    void forceFinished() {
        // -1 is not a discard key, so confirming the popup finishes without re-sending a key;
        // finish here runs only when no popup was shown and no save is running.
        if (forceFinished(-1)) {
            finish();
        }
    }

    boolean forceFinished(int keyCode) {
        // False means the caller must not finish yet: a save is running or the popup is up and
        // will finish on confirm.
        if (mInSaving) {
            return false;
        }

        if(showDiscardPopup(keyCode, buildDiscardDialogContentView())) {
            return false;
        }
        Toast.makeText(this, R.string.sp_msg_discarded_toast_message_NORMAL, Toast.LENGTH_SHORT).show();
        return true;
    }

    protected boolean showDiscardPopup(final int keyCode, View contentView) {
        // A stored true means the user chose not to be asked, so the caller discards directly.
        if(mPreferenceManager.getData(SHAREDPREF_KEY_DISCARD_SHOW, false)) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The checkbox state is stored only on confirm; cancel leaves the preference
                // unchanged.
                mPreferenceManager.commitData(SHAREDPREF_KEY_DISCARD_SHOW,mIsDoNotShowDismissGuide);
                Toast
                        .makeText(
                                SystemCaptureActivity.this,
                                R.string.sp_msg_discarded_toast_message_NORMAL,
                                Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
                // The discard key is re-sent after finish so home or app switch proceeds.
                if (isDiscardKeyCode(keyCode)) {
                    CommonUtils.sendKey(keyCode);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Releases the key lock that was applied to the dialog window before it was shown.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = ((AlertDialog)dialog).getWindow();
                if (window != null) {
                    interceptTouchKey(window, false);
                }
            }
        });
        Dialog dialog = builder.create();
        Window windows = dialog.getWindow();
        if (windows != null) {
            // requestFeature must be called before the dialog's content is set up, so it runs
            // before show.
            windows.requestFeature(Window.FEATURE_NO_TITLE);
            interceptTouchKey(windows, true);
        }
        dialog.show();
        return true;
    }

    protected void interceptTouchKey(Window window, boolean enable) {
        // The lock goes through the status bar service obtained by name and cast to
        // StatusBarManager.
        DeviceInfoUtils.setDiscardButtonsOnlyLockState(
                window,
                (StatusBarManager) getSystemService("statusbar")
                , enable);
    }

    private View buildDiscardDialogContentView() {
        LayoutInflater inflater = getLayoutInflater();
        // Outer layout supplies an android.R.id.content container that receives the message view
        // (text1) and the checkbox view.
        View contentView = inflater.inflate(33751061, null);
        LinearLayout container = (LinearLayout) contentView.findViewById(android.R.id.content);
        View messageView = inflater.inflate(33751045, container, false);
        View checkBoxView = inflater.inflate(33751052, container, false);
        container.addView(messageView);
        container.addView(checkBoxView);
        ((TextView)messageView.findViewById(android.R.id.text1)).setText(getPopupMessage());
        CheckBox checkBox = (CheckBox)checkBoxView.findViewById(android.R.id.checkbox);
        checkBox.setText(R.string.do_not_show_this_again);
        // Unchecking sets the field to false, so a later confirm stores false and the popup keeps
        // appearing.
        checkBox.setChecked(mIsDoNotShowDismissGuide);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsDoNotShowDismissGuide = isChecked;
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        return contentView;
    }

    @Override
    protected void findViewsOnlyQuickMode() {

    }

    @Override
    protected QuickModeActivity getListener() {
        // The activity acts as its own quick mode listener.
        return this;
    }

    /**
     * Hook for the popup text; the default asks about discarding changes.
     */
    protected int getPopupMessage() {
        return R.string.discard_this_changes;
    }

    boolean isDiscardKeyCode(int keyCode) {
        // Keys that leave the app; processOnKeyUp and the popup re-send them after finishing.
        return (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH);
    }

    boolean isFinishKeyCode(int keyCode) {
        // Keys that only close this screen; back is never re-sent.
        return (keyCode == KeyEvent.KEYCODE_WINDOW || keyCode == KeyEvent.KEYCODE_BACK);
    }
}
