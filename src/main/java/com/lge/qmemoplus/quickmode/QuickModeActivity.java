/*
 * Runs the quick memo screen drawn over a captured image: it obtains a background bitmap, stacks
 * drawing, crop, slice and guide views on it, and turns the user's choice into a save, share, text
 * conversion or floating crop shot. initQuickMode runs on create and on every new intent and sets
 * display id, launch mode, rotation, system bar state, background and layout in that order, since
 * each step reads fields set before it. Saves cut bitmaps by slice path or crop rectangle into
 * SavingData for the saving service or a SavingAsyncTask. The draft drawing and background choice
 * are stored on pause and reloaded by setLayout per launch mode.
 */
package com.lge.qmemoplus.quickmode;

import android.Manifest;
import android.app.ActivityManagerEx;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.lens.sdk.LensApi;
import com.lge.qmemoplus.App;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonDropDownList;
import com.lge.qmemoplus.common.CommonListAdapter;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.common.colorpicker.OnColorChangedListenerWrapper;
import com.lge.qmemoplus.common.view.AdjustableImageView;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.quickmode.cropshot.CropShotWindowService;
import com.lge.qmemoplus.quickmode.save.SavingAsyncTask;
import com.lge.qmemoplus.quickmode.save.SavingData;
import com.lge.qmemoplus.quickmode.ui.CropView;
import com.lge.qmemoplus.quickmode.ui.ImageViewWrapper;
import com.lge.qmemoplus.quickmode.ui.MenuDropDownList;
import com.lge.qmemoplus.quickmode.ui.SaveDropDownList;
import com.lge.qmemoplus.quickmode.ui.SimpleImageViewWrapper;
import com.lge.qmemoplus.quickmode.ui.SliceView;
import com.lge.qmemoplus.quickmode.ui.SliceViewSettings;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.LassoSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.QuickModeEditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.QuickModeTabletEditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.setting.SettingsPreferenceActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.WindowManagerWrapper;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.media.Screenshot;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.SDCardEjectReceiver;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.OneHandOperationManager;
import com.lge.systemservice.core.OsManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickModeActivity extends BasicQuickModeActivity implements QGuideLayout.OnGuideEventListener,
                                                                         EditorToolbar.OnEditorToolbarListener,
                                                                         IPenButtonListener {
    private static final String TAG = QuickModeActivity.class.getSimpleName();

    /**
     * Null when the activity service is a plain ActivityManager; onWindowFocusChanged then skips
     * the wide-screen check.
     */
    private ActivityManagerEx mAmEx;
    /**
     * Color shown in the paper-style picker's HSB space and preview. initQuickMode resets it to
     * mBGColor, and the picker listener replaces it only with a color that matches no preset.
     */
    private int mCustomPaperColor;
    /**
     * Read from the "display_id" extra with default 0 and re-read from the current display in
     * onMovedToDisplay. Used for bitmap preparation, state broadcasts, the App launch flag and the
     * crop shot service.
     */
    protected int mDisplayId;
    protected GestureNavigationManager mGestureNavigationManager;
    private AdjustableImageView mImageView;
    /**
     * Stays null when the class cannot be loaded (the NoClassDefFoundError is caught in onCreate),
     * so every use below checks for null first.
     */
    OneHandOperationManager mOneHandManager;

    FrameLayout         mMainLayout = null;
    private View        mToolBarShadow = null;
    private CheckBox    mToolBarToggleButton = null;
    private View        mToolBarToggleLayout = null;
    /**
     * isSliced is true only while this view is VISIBLE and its slice path is not empty; hiding it
     * through showSliceView also clears the path.
     */
    SliceView           mSliceView = null;
    /**
     * isCropped is true only while this view is VISIBLE and reports a crop; its crop rectangle is
     * used when no usable slice path exists.
     */
    CropView            mCropView = null;
    /**
     * Inflated from a ViewStub in findViews, so it is null before that runs; the callers that may
     * run earlier check it.
     */
    protected CheckBoxForCheckingVisibility mHomeTouchLockButton = null;

    private PenSelectorLayout mPenSelectorLayout;
    private LassoSelectorLayout mLassoSelectorLayout;

    /**
     * Holds the Rx subscriptions for background loading and crop shots; onDestroy clears it, which
     * disposes them so results no longer reach a destroyed activity.
     */
    private CompositeDisposable mDisposables;

    private LensApi mLensApi;
    protected ProgressBar mProgressBar;
    protected Button mCropShotButton;
    /**
     * Written on the io thread in the crop-shot map step and read on the main thread by
     * startCropShot after observeOn.
     */
    private String mCropShotFilePath;
    protected ImageViewWrapper mImageViewWrapper = null;
    /**
     * The background bitmap. The saved-screenshot receiver may assign it from a worker thread, and
     * dispose recycles it, so the handler checks isRecycled before showing it.
     */
    protected Bitmap mBGScreenshot = null;
    /**
     * Pending choice in the paper-style dialog: 0 when the screenshot button is selected, 1 for
     * the paper color button; copied to mBGType only when the dialog's OK is pressed.
     */
    private int mTempBGType = 0;
    /**
     * Pending paper color from the dialog; copied to mBGColor only on OK. A cancelled dialog
     * leaves the last picked value here until initQuickMode or the picker resets it.
     */
    private int mTempBGColor = 0;
    private boolean mHasBGAppInfo = false;
    /**
     * Taken from the "nextcapture" extra of the finish broadcast. When true, the next
     * sendBroadcastForPause skips the exit-low-profile broadcast once and resets it.
     */
    private boolean mStartNextCapture = false;
    /**
     * Set in buildCustomActionBar when the launch path extra is LAUNCHED_BY_QUICKTASK_CROP, and
     * passed to the slice view and the phone toolbar.
     */
    protected boolean mQuickTaskCrop = false;
    /**
     * Horizontal gap deviceWidth minus the laid-out image width, computed in
     * setImageEditModeLayout and passed to the editor and text SavingData; stays 0 unless that
     * layout pass runs.
     */
    private int mBitmapDrawingDiff = 0;
    /**
     * Taken from the "wideMode" extra; when true the activity finishes on focus change once the
     * activity manager reports that wide-screen mode is off.
     */
    private boolean mIsLaunchedOnWideMode = false;

    private SDCardEjectReceiver mSDCardEjectReceiver;
    PenButtonController mPenButtonController = null;
    /**
     * Toolbar button id stored by setLastSelectedTool; returnToLastSelectedTool restores
     * NORMAL_PEN, CALLIGRAPHY_FONT_FIRST and LASSO and ignores any other id.
     */
    private int mLastSelectedTool = 0;
    /**
     * Flipped on every click of the home-touch lock button and set after the first layout pass
     * from DeviceInfoUtils.isEnableDrawWithOnlyPen.
     */
    protected boolean mSavedHomeTouchLockButtonStatus = true;

    /**
     * Shared by the save and menu drop-downs. The gallery entry is matched by its label text
     * before the switch; the rest are matched by label resource id, and both drop-downs are closed
     * afterwards.
     */
    protected CommonDropDownList.OnDropDownItemSelectedListener mDropDownItemListener =
            new CommonDropDownList.OnDropDownItemSelectedListener() {
        @Override
        public void onDropDownItemSelected(CommonListItem item) {
            String label = item.getLabel();
            // The gallery label comes from RelatedPackages at run time, so it cannot be a case of
            // the resource-id switch below; the switch still runs for the same item.
            if (RelatedPackages.getGalleryLabel(QuickModeActivity.this).equals(label)) {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "Gallery");
                onGallerySave();
            }
            switch (item.getLabelResId()) {
                case R.string.app_name:
                    CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "QMemo");
                    onEditorSave();
                    break;
                case R.string.done:
                    // Launches from another module return their result through onDone; every other
                    // launch treats Done as a gallery save.
                    if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) {
                        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "OtherModule");
                        onDone();
                    } else {
                        onGallerySave();
                    }
                    break;
                case R.string.text:
                    onText();
                    break;
                case R.string.share:
                    saveForShare(isSliced(), isCropped());
                    break;
                case R.string.notebook:
                    CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "Notebook");
                    onNotebookSave();
                    break;
                case R.string.redo:
                    mUndoRedoManager.redo();
                    break;
                case R.string.undo:
                    mUndoRedoManager.undo();
                    break;
                case R.string.lasso:
                    // Switches to calligraphy lasso, turns off draw-to-text conversion, lets the
                    // slice view take touches, ends the guide and hides the slice view, which also
                    // clears any slice path.
                    mToolBar.setCalliLasso();
                    mDrawView.setDrawToTextConvertMode(false);
                    mSliceView.setSkipTouch(false);
                    mQuickModeQGuideLayout.end();
                    showSliceView(false);
                    break;
                case R.string.crop:
                    // The crop-type dialog is shown first, then both drop-downs are closed so the
                    // dialog is left on screen by itself.
                    showSliceDialog();
                    checkDropDownMenu(false, false);
                    break;
                case R.string.change_paper_color_popup:
                    CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Captureplus_paperstyle");
                    showPaperStyleDialog();
                    break;
                case R.string.action_settings:
                    Intent settingsIntent = new Intent(getApplicationContext(), SettingsPreferenceActivity.class);
                    startActivity(settingsIntent);
                    break;
                default:
                    break;
            }

            // The menu list is closed only for enabled items, so tapping a disabled entry leaves
            // it open; the save list is closed regardless.
            if (mMenuDropdown != null && item.isEnabled()) {
                mMenuDropdown.dismiss();
            }

            if (mSaveDropDown != null) {
                mSaveDropDown.dismiss();
            }
        }

        // Builds the two-option paper dialog: the third style button is hidden, the color picker
        // is inflated from its stub, the picker and buttons are initialised, and the dialog's OK
        // commits the temporary type and color.
        protected void showPaperStyleDialog() {
            final View paperStyleView = View.inflate(QuickModeActivity.this, R.layout.dialog_paperstyle_view, null);
            final ImageButton paperStyleButton1 = (ImageButton) paperStyleView.findViewById(R.id.paper_style_button1);
            final ImageButton paperStyleButton2 = (ImageButton) paperStyleView.findViewById(R.id.paper_style_button2);
            paperStyleView.findViewById(R.id.paper_style_button3).setVisibility(View.GONE);

            BasicLayoutColorPickerWrapper colorPicker = new BasicLayoutColorPickerWrapper(QuickModeActivity.this);
            final BasicLayoutColorPickerWrapper paperStyleColorPicker = colorPicker;
            ViewStub paperStyleStub = (ViewStub) paperStyleView.findViewById(R.id.colorPickerStub);
            View colorPickerView = paperStyleStub.inflate();
            paperStyleColorPicker.setColorPicker(colorPickerView);
            initColorPickerInPaperStyle(paperStyleColorPicker);
            initStyleButtonInPaperStyle(paperStyleButton1, paperStyleButton2, paperStyleColorPicker);

            buildPaperStyleDialog(paperStyleView).show();
        }

        // First checks the last preset (index colorList.length - 1) and shows mCustomPaperColor in
        // the HSB space and preview. If mBGColor equals a preset, that preset is checked and
        // previewed instead and becomes mTempBGColor; with 14 presets and no match, index 13 stays
        // checked.
        private void initColorPickerInPaperStyle(BasicLayoutColorPickerWrapper colorPicker) {
            int[] colorList = MemoColorManager.instance(getApplicationContext()).getMemoColorList();
            String[] colorNameList = getResources().getStringArray(R.array.paper_color_list);
            colorPicker.setColorList(colorList, colorNameList);
            colorPicker.setInitialCheckedColorWithoutFeedBack(
                    colorList.length - 1);
            colorPicker.setColorToHSBColorSpace(mCustomPaperColor, false);
            colorPicker.setPreviewColor(mCustomPaperColor);

            for (int i = 0; i < colorList.length; i++) {
                if (mBGColor == colorList[i]) {
                    colorPicker.setInitialCheckedColorWithoutFeedBack(i);
                    colorPicker.setPreviewColor(mBGColor);
                    mTempBGColor = colorList[i];
                    break;
                }
            }
        }

        // The screenshot button sets type 0 and hides the picker; the color button sets type 1 and
        // shows it. After wiring, the button matching the current mBGType is clicked to set the
        // first selection and mTempBGType.
        private void initStyleButtonInPaperStyle(final ImageButton screenShotButton,
                                                 final ImageButton bgColorButton,
                                                 final BasicLayoutColorPickerWrapper colorPicker) {
            MemoColorManager formatInstance = MemoColorManager.instance(getApplicationContext());
            int[] colorList = formatInstance.getMemoColorList();
            screenShotButton.setImageResource(R.drawable.qmemo_popup_thumb_quickmode);
            screenShotButton.setContentDescription(getResources().getString(R.string.screen_captured_backgroudn));
            screenShotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    bgColorButton.setSelected(false);
                    screenShotButton.setSelected(true);
                    mTempBGType = 0;
                    colorPicker.setVisibility(View.GONE);
                }
            });
            bgColorButton.setImageResource(R.drawable.qmemo_popup_thumb_empty);
            bgColorButton.setContentDescription(getResources().getString(R.string.memo_pad_background));
            bgColorButton.setBackgroundColor(mTempBGColor);
            bgColorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    screenShotButton.setSelected(false);
                    bgColorButton.setSelected(true);
                    mTempBGType = 1;
                    colorPicker.setVisibility(View.VISIBLE);
                }
            });
            // Every color change repaints the color button and updates mTempBGColor; the
            // custom-color check runs only while the HSB space is visible.
            colorPicker.setOnColorChangeListener(new OnColorChangedListenerWrapper() {
                @Override
                public void onColorChanged(int color) {
                    if (colorPicker.getHSBSpaceVisibility()) {
                        int idx = 13;
                        for (int i = 0; i < colorList.length; i++) {
                            if (color == colorList[i]) {
                                idx = i;
                            }
                        }
                        // a color outside the preset list is remembered as the custom paper color
                        if (idx == 13) {
                            mCustomPaperColor = color;
                        }
                    }

                    bgColorButton.setBackgroundColor(color);
                    mTempBGColor = color;
                }
            });

            // callOnClick runs the listeners above, so mTempBGType and picker visibility match the
            // current background before the dialog opens.
            if (mBGType == QuickModeConstants.BG_TYPE_SCREENSHOT) {
                screenShotButton.callOnClick();
            } else {
                bgColorButton.callOnClick();
            }

            // The screenshot option is hidden for another-module launch whose "bgType" extra is
            // BG_TYPE_MEMO (also the default when the extra is missing), and for volume-up long
            // press and security launches, where setLayout forces a memo background.
            if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) {
                if (QuickModeConstants.BG_TYPE_MEMO == mReceivedIntent.getIntExtra("bgType", QuickModeConstants.BG_TYPE_MEMO)) {
                    screenShotButton.setVisibility(View.GONE);
                }
            } else if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode
                       || QuickModeActions.LAUNCHED_ON_SECURITY == mLaunchedMode) {
                screenShotButton.setVisibility(View.GONE);
            }
        }
    };


    /**
     * On MENU key up, closes whichever drop-downs exist and consumes the key; every other key and
     * action returns false and goes on to the list.
     */
    protected CommonDropDownList.OnKeyListener mDropDownListOnKeyListener = new CommonDropDownList.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        if (mMenuDropdown != null) {
                            mMenuDropdown.dismiss();
                        }
                        if (mSaveDropDown != null) {
                            mSaveDropDown.dismiss();
                        }
                        return true;
                    }
                    break;
            }

            return false;
        }
    };


    /**
     * View.performClick plays the click sound only when an OnClickListener is set, so this empty
     * listener gives the toolbar toggle its sound while the checked-change listener does the work.
     */
    private View.OnClickListener mOnClickListenerForSoundEffect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };



    /**
     * CompoundButton toggles before calling onClick, so isChecked already holds the new state. The
     * toast is created once and reused, so rapid taps replace its text instead of stacking toasts.
     */
    private View.OnClickListener mHomeLockButtonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSavedHomeTouchLockButtonStatus = !mSavedHomeTouchLockButtonStatus;
            Logd.d(TAG, "[onClick] mSavedHomeTouchLockButtonStatus : " + mSavedHomeTouchLockButtonStatus);

            int text = R.string.sp_home_touch_buttons_locked;
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock = Toast.makeText(QuickModeActivity.this,
                        R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
            }
            if (!mHomeTouchLockButton.isChecked()) {
                text = R.string.sp_home_touch_buttons_unlocked;
            }
            mToastForHomeTouchButtonsLock.setText(text);
            mToastForHomeTouchButtonsLock.show();
        }
    };



    /**
     * Checked shows the toolbar and shadow and, outside slice mode, hides the crop icon and
     * removes the crop-shot button. Unchecked hides them and, outside slice mode, shows the crop
     * icon and adds a crop-shot button for launches not from another module; multi-window hides
     * the icon again.
     */
    private CompoundButton.OnCheckedChangeListener mOnToolBarButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean sliceMode = isSliceMode();

            String desc = null;
            if (isChecked) {
                findViewById(R.id.editorToolbar).setVisibility(View.VISIBLE);
                mToolBarShadow.setVisibility(View.VISIBLE);

                desc = getApplicationContext().getResources().getString(R.string.hide_toolbar_desc)
                        + " "
                        + getApplicationContext().getResources().getString(R.string.button);
                if (!sliceMode) {
                    mCropView.setIsShowingCropIcon(false);
                    if (null != mCropShotButton) {
                        mMainLayout.removeView(mCropShotButton);
                    }
                }
            } else {
                findViewById(R.id.editorToolbar).setVisibility(View.GONE);
                mToolBarShadow.setVisibility(View.GONE);

                desc = getApplicationContext().getResources().getString(R.string.show_toolbar_desc)
                        + " "
                        + getApplicationContext().getResources().getString(R.string.button);
                if (!sliceMode) {
                    mCropView.setIsShowingCropIcon(true);
                    if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE != mLaunchedMode) {
                        addCropShotButtonOnCropMode();
                    }
                    if (isInMultiWindowMode()) {
                        mCropView.setIsShowingCropIcon(false);
                    }
                }

            }
            mToolBarToggleLayout.setContentDescription(desc);
        }
    };

    /**
     * Created on first use by the lock button click or the navigation key-up handler and shared by
     * both.
     */
    protected Toast mToastForHomeTouchButtonsLock = null;
    /**
     * Checking calls disableGestureNavigation(3), takes the one-hand block and raises the bottom
     * margin by the navigation bar size, except on devices without gesture home buttons in
     * landscape. Unchecking calls disableGestureNavigation(2), releases the block and restores the
     * base margin; the final state goes to the status bar service.
     */
    private CompoundButton.OnCheckedChangeListener mOnHomeTouchLockButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logd.d(TAG, "[onCheckedChanged] checked : " + isChecked);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
            if (isChecked) {
                mGestureNavigationManager.disableGestureNavigation(3);
                if (null != mOneHandManager) {
                    mOneHandManager.acquireBlock("QuickModeEditor");
                }
                if (!DeviceInfoUtils.isGestureHomeTouchButton(getApplicationContext())
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
                } else {
                    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin)
                            + DeviceInfoUtils.getNaviBarSize(getApplicationContext(), 3, 0, false);
                }
            } else {
                mGestureNavigationManager.disableGestureNavigation(2);
                if (null != mOneHandManager) {
                    mOneHandManager.releaseBlock("QuickModeEditor");
                }
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
            }
            mHomeTouchLockButton.setLayoutParams(lp);
            DeviceInfoUtils.setHomeTouchButtonsLockState(getApplicationContext(), getWindow(), (StatusBarManager) getSystemService("statusbar"), isChecked);

        }
    };

    /**
     * Null whenever the coach mark is not showing; its dismiss listener and
     * dismissVZWTabletCoahMark reset it.
     */
    private Dialog mVZWTabletCoahMarkDialog = null;

    /**
     * Created lazily by registerMiniViewReceiver; non-null means it is registered, which prevents
     * a second registration and lets onDestroy unregister it once.
     */
    private BroadcastReceiver mMiniViewReceiver = null;

    /**
     * Each local broadcast starts a new StartEllieVisionTask.
     */
    private BroadcastReceiver mEllievisionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "[EllievisionReceiver] onReceive");

            new StartEllieVisionTask(QuickModeActivity.this).execute();
        }
    };

    /**
     * Availability is fetched asynchronously; only status 0 launches Lens with the background
     * screenshot, finishes the screen (skipped while saving) and, where the floating bar is
     * supported, asks it to collapse. Other statuses do nothing.
     */
    private BroadcastReceiver mGoogleLensReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[GoogleLensReceiver] onReceive");
            mLensApi.checkPostCaptureAvailability(new LensApi.LensAvailabilityCallback() {
                @Override
                public void onAvailabilityStatusFetched(int availabilityStatus) {
                    Log.d(TAG, "checkPostCaptureAvailability : " + availabilityStatus);
                    if (availabilityStatus == 0) {
                        mLensApi.launchLensActivityWithBitmap(mBGScreenshot);
                        forceFinished();
                        if (DeviceInfoUtils.isSupportFloatingBar(getApplicationContext())) {
                            Intent i = new Intent("com.lge.quicktasktools.fab.collapse");
                            i.putExtra("state", 0);
                            i.setPackage("com.lge.floatingbar");
                            getApplicationContext().sendBroadcast(i);
                        }
                    }
                }
            });


        }
    };

    /**
     * Finishes the screen unless a save is running. A request that carries nextcapture=true keeps
     * the floating bar as it is; otherwise the bar is told to collapse when supported.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[mFinishReceiver] onReceive");
            mStartNextCapture = intent.getBooleanExtra("nextcapture", false);
            forceFinished();
            if (!mStartNextCapture && DeviceInfoUtils.isSupportFloatingBar(getApplicationContext())) {
                Intent i = new Intent("com.lge.quicktasktools.fab.collapse");
                i.putExtra("state", 0);
                i.setPackage("com.lge.floatingbar");
                context.sendBroadcast(i);
            }
        }
    };

    /**
     * enableWakeUp touches the window and keyguard of the activity, so it is posted to the UI
     * thread; true also forces a device wake-up.
     */
    private BroadcastReceiver mWakeUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[mWakeUpReceiver] onReceive");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableWakeUp(true);
                }
            });
        }
    };

    /**
     * When no background exists yet, a worker thread decodes the saved screenshot file, prepares
     * it for rotation, system bars and display, and posts to the handler to show it. When a
     * background already exists, the file is only deleted on a worker thread.
     */
    private BroadcastReceiver mBGScreenshotSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBGScreenshot == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File bgFile = QuickModeUtils.getBGScreenshotFile(getApplicationContext());
                        if (!bgFile.exists()) {
                            return;
                        }
                        Bitmap screenshot = BitmapFactory.decodeFile(bgFile.getAbsolutePath());
                        if (screenshot == null) {
                            return;
                        }
                        mBGScreenshot = QuickModeUtils.initQuickModeBitmap(getApplicationContext(), screenshot, mRotation, mSystemBarState, mDisplayId);
                        mBGScreenshotSettingHandler.sendEmptyMessage(0);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFileAvoidEBUSY(QuickModeUtils.getBGScreenshotFile(getApplicationContext()));
                    }
                }).start();
            }
        }
    };


    /**
     * Created on the main thread during construction, so its messages run there. It skips a bitmap
     * that dispose has recycled in the meantime.
     */
    private Handler mBGScreenshotSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mBGScreenshot == null || mBGScreenshot.isRecycled()) {
                return;
            }

            mImageViewWrapper.setImageBitmap(mBGScreenshot);
        }
    };

    /**
     * Reset by initQuickMode and set by VersionCheckTask when done; onPostResume starts the check
     * only while it is false.
     */
    private boolean mUpdateChecked = false;


    /**
     * The pen, undo and preference managers and the disposable set are created before
     * super.onCreate because findViews, which hands the managers to the draw view and assigns
     * mMainLayout, has already run by the time mMainLayout is used below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");

        mPenManager = new PenManager();
        mUndoRedoManager = new UndoRedoManager();
        mPreferenceManager = new PreferenceManager(getApplicationContext());
        mDisposables = new CompositeDisposable();

        // Stored before super.onCreate so any hook reached from it can read the launching intent.
        mReceivedIntent = getIntent();
        super.onCreate(savedInstanceState);

        // Missing required permissions stop setup here; onRequestPermissionsResult finishes the
        // screen if they are then refused.
        if (!PermissionUtils.checkAllGrantedRequiredPermission(this)) {
            return;
        }

        if (!StorageUtils.isAvailableStorage()) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The toolbar must exist before initQuickMode, because setLayout reaches
        // setFromOtherModuleLayout and MenuDropDownList code that reads toolbar buttons.
        setCustomActionBar();
        initQuickMode(getIntent());
        initGoogleLens();

        addLDBLog();

        // Unregistered and nulled in onDestroy.
        mSDCardEjectReceiver = new SDCardEjectReceiver();
        registerReceiver(mSDCardEjectReceiver, mSDCardEjectReceiver.getIntentFilter());

        // The host's activity service may be a plain ActivityManager; then there is no LG extension.
        mAmEx = getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManagerEx amEx ? amEx : null;

        try {
            mOneHandManager = new OneHandOperationManager(getApplicationContext());
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "[OneHandOperation] " + e.getMessage());
        }
        mGestureNavigationManager = new GestureNavigationManager(this, mMainLayout);

        // Posted so it runs after the first layout; setChecked fires the checked-change listener,
        // which applies gesture, one-hand and margin changes for the stored state.
        mMainLayout.post(new Runnable() {
            @Override
            public void run() {
                mSavedHomeTouchLockButtonStatus = DeviceInfoUtils.isEnableDrawWithOnlyPen(getApplicationContext());
                mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
            }
        });

        mPenButtonController = new PenButtonController(getListener());

        // Asks for external storage write only when it is not granted and no rationale should be
        // shown; the request code here is 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    protected void initBackgroundImageView() {
        mImageView = (AdjustableImageView) findViewById(R.id.quickmodeBG);
        mImageView.setContentDescription(getString(R.string.screen_is_captured));
        mImageViewWrapper = new SimpleImageViewWrapper();
        mImageViewWrapper.setImageView(mImageView);
    }
    @Override
    protected void setContentView() {
        if (DeviceInfoUtils.isTabletLayout(this)) {
            setContentView(R.layout.activity_quick_mode);
        } else {
            setContentView(R.layout.activity_quick_mode_phone);
        }
    }

    @Override
    protected void shareAnnounceForAccessibility(String label) {
        mMainLayout.announceForAccessibility(getString(R.string.navigate_to, label));
    }

    protected void setCustomActionBar() {
        buildCustomActionBar();
        mToolBar.setOnEditorToolbarListener(this);
    }

    /**
     * Closes drop-downs, hides the lasso selector and toggles the pen selector on tablets. Without
     * a visible guide rotation view the slice view just stops taking touches; with one, the guide
     * ends and slice and crop views are reset. The crop-shot button is removed either way.
     */
    protected void setDrawingMode() {
        dismissDropDown();
        toggleLassoSelectorLayout(false);
        toggleSelectorLayout(true);
        if (!mQuickModeQGuideLayout.isVisibleRotationView()) {
            mSliceView.setSkipTouch(true);
        } else {
            mQuickModeQGuideLayout.end();
            showSliceView(false);
            showCropView(false);
        }
        removeCropIconCropShotBtn();
    }

    /**
     * The action bar is hidden but its themed context styles the toolbar. The quick-task crop flag
     * is read before the phone toolbar is built because its constructor takes it; mSliceView must
     * already come from findViews.
     */
    protected void buildCustomActionBar() {
        getActionBar().hide();

        if (getIntent() != null && getIntent().getIntExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_DEFAULT)
                == QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP) {
            mQuickTaskCrop = true;
            mSliceView.setQuickTaskCrop(true);
        }

        if (DeviceInfoUtils.isTabletLayout(this)) {
            mPenSelectorLayout = (PenSelectorLayout) findViewById(R.id.penSelector);
            mLassoSelectorLayout = (LassoSelectorLayout) findViewById(R.id.lassoSelector);
            mToolBar = new QuickModeTabletEditorToolbar(getActionBar().getThemedContext(),
                                                        mPenSelectorLayout,
                                                        mLassoSelectorLayout);
        } else {
            mToolBar = new QuickModeEditorToolbar(this, getActionBar().getThemedContext(), mQuickTaskCrop);
        }
        mToolBar.setManager(mPenManager, mUndoRedoManager);

        RelativeLayout toolBarLayout = (RelativeLayout) findViewById(R.id.editorToolbar);
        toolBarLayout.addView(mToolBar);
    }

    private void initGoogleLens() {
        mLensApi = new LensApi(getApplicationContext());
    }

    /**
     * Tablets only. show=true flips the pen selector, shadow and wrapper between visible and gone,
     * so two calls in a row open then close it; show=false always hides them.
     */
    private void toggleSelectorLayout(boolean show) {
        if (!DeviceInfoUtils.isTabletLayout(this)) {
            return;
        }
        View selectorShadow = findViewById(R.id.penSelectorShadow);
        View selectorWrapper = findViewById(R.id.penSelectorWrapper);

        if (show) {
            if (mPenSelectorLayout.getVisibility() == View.GONE) {
                mPenSelectorLayout.setVisibility(View.VISIBLE);
                selectorShadow.setVisibility(View.VISIBLE);
                selectorWrapper.setVisibility(View.VISIBLE);
            } else {
                mPenSelectorLayout.setVisibility(View.GONE);
                selectorShadow.setVisibility(View.GONE);
                selectorWrapper.setVisibility(View.GONE);
            }

        } else {
            mPenSelectorLayout.setVisibility(View.GONE);
            selectorShadow.setVisibility(View.GONE);
            selectorWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as toggleSelectorLayout for the lasso selector: true flips visibility, false
     * hides.
     */
    private void toggleLassoSelectorLayout(boolean show) {
        Log.d(TAG, "[toggleLassoSelectorLayout] " + show);
        if (!DeviceInfoUtils.isTabletLayout(this)) {
            return;
        }
        View selectorShadow = findViewById(R.id.lassoSelectorShadow);
        View selectorWrapper = findViewById(R.id.lassoSelectorWrapper);

        if (show) {
            if (mLassoSelectorLayout.getVisibility() == View.GONE) {
                mLassoSelectorLayout.setVisibility(View.VISIBLE);
                selectorShadow.setVisibility(View.VISIBLE);
                selectorWrapper.setVisibility(View.VISIBLE);
            } else {
                mLassoSelectorLayout.setVisibility(View.GONE);
                selectorShadow.setVisibility(View.GONE);
                selectorWrapper.setVisibility(View.GONE);
            }

        } else {
            mLassoSelectorLayout.setVisibility(View.GONE);
            selectorShadow.setVisibility(View.GONE);
            selectorWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE and clears the slice path, so isSliced returns false afterwards and a
     * later save uses the crop rectangle or the full view.
     */
    protected void showSliceView(boolean show) {
        if (show) {
            mSliceView.setVisibility(View.VISIBLE);
        } else {
            mSliceView.setVisibility(View.INVISIBLE);
            mSliceView.clearView();
        }
        mSliceView.invalidate();
    }

    private void showCropViewMultiWindow() {
        if (isInMultiWindowMode()) {
            mCropView.setIsShowingCropIcon(false);
        }
    }

    /**
     * Hides the crop icon in multi-window and, when in slice mode, resets the crop view to the
     * full area and redraws it.
     */
    private void showCropView(final boolean show) {
        final boolean sliceMode = isSliceMode();
        isCropped();

        showCropViewMultiWindow();

        if (sliceMode) {
            mCropView.setFull();
            mCropView.invalidate();
        }
    }

    /**
     * Acts only while a crop is active: clears the slice path, redraws and ends the guide.
     */
    private void clearCropView() {
        if (isCropped()) {
            mSliceView.clearView();
            mSliceView.invalidate();
            mQuickModeQGuideLayout.end();
        }
    }

    /**
     * If either drop-down is open, the tap just closes it and returns, so the button toggles. The
     * list is built fresh after each dismiss, since onDismiss nulls it. Only the quick modes
     * anchor it to the save button; other modes pass a null anchor.
     */
    @Override
    protected void showSaveDropDown(int mode) {
        if (needDismissSaveDropDown() || needDismissMenuDropDown()) {
            return;
        }

        if (mSaveDropDown == null) {
            mSaveDropDown = new SaveDropDownList(QuickModeActivity.this);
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

        View view = null;
        if (mode == ToolBarConfig.SHOWING_QUICK_MODE || mode == ToolBarConfig.SHOWING_LONG_QUICK_MODE) {
            view = mToolBar.getSaveButton();
        }
        mSaveDropDown.show(view, mode);
    }

    /**
     * Same toggle and rebuild rules as the save list; the menu copies the current visibility of
     * the undo, redo and text buttons when it is built.
     */
    private void showMenuDropDown(int mode) {
        if (needDismissSaveDropDown() || needDismissMenuDropDown()) {
            return;
        }

        if (mMenuDropdown == null) {
            mMenuDropdown = new MenuDropDownList(QuickModeActivity.this,
                    mLaunchedMode,
                    mode,
                    mUndoRedoManager,
                    mToolBar.getUndoButton().getVisibility(),
                    mToolBar.getRedoButton().getVisibility(),
                    mToolBar.getTextButton().getVisibility());
            mMenuDropdown.setOnDropDownItemSelectedListener(mDropDownItemListener);
            mMenuDropdown.setOnKeyListener(mDropDownListOnKeyListener);
            mMenuDropdown.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mToolBar.getMenuButton().setSelected(false);
                    mMenuDropdown = null;
                }
            });
        }

        View view = null;
        if (mode == ToolBarConfig.SHOWING_QUICK_MODE || mode == ToolBarConfig.SHOWING_LONG_QUICK_MODE) {
            view = mToolBar.getMenuButton();
        }
        mMenuDropdown.show(view, mode);
    }

    /**
     * Closes each drop-down that is showing.
     */
    protected void dismissDropDown() {
        if (null != mSaveDropDown && mSaveDropDown.isShowing()) {
            mSaveDropDown.dismiss();
        }
        if (null != mMenuDropdown && mMenuDropdown.isShowing()) {
            mMenuDropdown.dismiss();
        }
    }

    /**
     * Closes the save list as a side effect and returns whether it was showing.
     */
    private boolean needDismissSaveDropDown() {
        if (null != mSaveDropDown && mSaveDropDown.isShowing()) {
            mSaveDropDown.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Closes the menu list as a side effect and returns whether it was showing.
     */
    private boolean needDismissMenuDropDown() {
        if (null != mMenuDropdown && mMenuDropdown.isShowing()) {
            mMenuDropdown.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Closes the menu and save lists unless the matching keep flag is true.
     */
    private void checkDropDownMenu(boolean keepMenu, boolean keepSave) {
        if (!keepMenu && null != mMenuDropdown && mMenuDropdown.isShowing()) {
            mMenuDropdown.dismiss();
        }
        if (!keepSave && null != mSaveDropDown && mSaveDropDown.isShowing()) {
            mSaveDropDown.dismiss();
        }
    }

    /**
     * The four items carry positions 0 to 3 in the order setSliceMode maps them. The slice type is
     * always stored, but the views switch into slicing only when no stroke is down; a visible
     * guide rotation view is ended first.
     */
    private void showSliceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.crop);

        List<CommonListItem> adapters = new ArrayList<CommonListItem>();
        Drawable lasso = getApplicationContext().getDrawable(R.drawable.btn_slice_selector_lasso);
        Drawable polygon = getApplicationContext().getDrawable(R.drawable.btn_slice_selector_polygonal);
        Drawable rectangle = getApplicationContext().getDrawable(R.drawable.btn_slice_selector);
        Drawable circle = getApplicationContext().getDrawable(R.drawable.btn_slice_selector_elliptical);
        adapters.add(new CommonListItem(0, lasso, R.string.free_shape, "", ""));
        adapters.add(new CommonListItem(1, polygon, R.string.polygonal, "", ""));
        adapters.add(new CommonListItem(2, rectangle, R.string.rectangular, "", ""));
        adapters.add(new CommonListItem(3, circle, R.string.elliptical, "", ""));

        builder.setAdapter(new CommonListAdapter(this, R.layout.dropdown_list_item, adapters, true),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSliceMode(which);
                        if (!mDrawView.isTouchDowned()) {
                            if (mQuickModeQGuideLayout.isVisibleRotationView()) {
                                mQuickModeQGuideLayout.end();
                                showSliceView(false);
                            }
                            toggleSelectorLayout(false);
                            toggleLassoSelectorLayout(false);
                            mSliceView.setSlicePaint();
                            showSliceView(true);
                            mSliceView.setSkipTouch(false);
                        }
                        checkDropDownMenu(false, false);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    // Maps the dialog position (free shape, polygonal, rectangular, elliptical) to the toolbar slice type.
    private void setSliceMode(int type) {
        // Positions outside 0 to 3 keep 12, the value for position 2; for example position 0
        // becomes 15 and position 3 becomes 13.
        int mode = 12;
        switch (type) {
            case 0:
                mode = 15;
                break;
            case 1:
                mode = 14;
                break;
            case 2:
                mode = 12;
                break;
            case 3:
                mode = 13;
                break;
        }
        mToolBar.setSliceType(mode);
    }

    /**
     * OK closes the dialog, copies mTempBGType and mTempBGColor into mBGType and mBGColor and
     * repaints through setBG; Cancel changes neither.
     */
    AlertDialog buildPaperStyleDialog(View paperStyleView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_paper_color_popup);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mBGType = mTempBGType;
                        mBGColor = mTempBGColor;
                        setBG();
                    }
                });
        builder.setView(paperStyleView);
        return builder.create();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "[onNewIntent]");

        mReceivedIntent = intent;
        initQuickMode(mReceivedIntent);
        super.onNewIntent(intent);

        addLDBLog();
    }


    /**
     * Launch mode comes before the background because it decides FROM_MMS and FROM_GALLERY;
     * rotation and system bar state come before it because initQuickModeBitmap reads them;
     * setLayout runs last because it reads mBGScreenshot and the background type.
     */
    protected void initQuickMode(Intent intent) {
        StorageUtils.isStorageFullAndShowDialogFinish(StorageUtils.STORAGE_FULL_SIZE_KB, this);

        mReceivedIntent = intent;

        setDisplayId();
        setLaunchedMode();
        setRotation();
        setSystemBarState();
        setBGScreenshot();
        setBGAppInfo();
        setLayout();

        // A new session starts with an empty undo history and no save in progress.
        mUndoRedoManager.clear();
        mInSaving = false;

        // Binding runs on a worker thread, so mSavingService can still be null when a save starts;
        // getSavingData and onNotebookSave then reset the flag and return without saving.
        Thread bindSavingServiceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bindSavingService();
            }
        });
        bindSavingServiceThread.start();

        // Runs after setLayout because it reads the mBGType that setLayout chose.
        playFlashAnimationDuringScreenshotBG();
        mUpdateChecked = false;

        // The picker's custom and pending colors start from the session's background color.
        mCustomPaperColor = mBGColor;
        mTempBGColor = mBGColor;
        mIsLaunchedOnWideMode = mReceivedIntent.getBooleanExtra("wideMode", false);

        Log.d(TAG, "[initQuickMode] rotation : " + mRotation);
        Log.d(TAG, "[initQuickMode] rotation degree : " + mRotationDegreeForDrawing);
        Log.d(TAG, "[initQuickMode] launched mode : " + mLaunchedMode);
        Log.d(TAG, "[initQuickMode] system bar state : " + mSystemBarState);
    }

    private void setDisplayId() {
        mDisplayId = mReceivedIntent.getIntExtra("display_id", 0);
        Log.d("QQuickRootLayout", "QuickModeActivity = " + mDisplayId);
    }

    private void setSystemBarState() {
        mSystemBarState = DeviceInfoUtils.getSystemBarRegionState();
    }

    @Override
    protected void findViews() {
        mMainLayout = (FrameLayout) findViewById(R.id.quickmodeMain);
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE != mLaunchedMode) {
                    // A draft counts only when its file exists and the stored empty flag is false;
                    // the flag defaults to true, so a file with no flag is not announced.
                    if (QuickModeUtils.getDrawingFile(getApplicationContext(), mLaunchedMode).exists() && !mPreferenceManager.getData("pref_key_drawing_is_empty", true)) {
                        mMainLayout.announceForAccessibility(getString(R.string.draft_already_exists));
                    }
                    mMainLayout.announceForAccessibility(
                            getString(R.string.option_displayed_bottom_screen, getString(R.string.quick_mode_app_name)));
                }
                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This root is captured whole for storage, notebook, share and done saves; the image view
        // alone is used for editor and text saves.
        mCaptureLayout = findViewById(R.id.captureLayoutRoot);
        findViewsOnlyQuickMode();

        mDrawView = (DrawViewGroup) findViewById(R.id.drawView);

        mCropView = (CropView) findViewById(R.id.cropView);
        mSliceView = (SliceView) findViewById(R.id.sliceView);

        mQuickModeQGuideLayout = (QGuideLayout) findViewById(R.id.q_sliceguideline);
        mQuickModeQGuideLayout.addOnGuideEventListener(this);
        // The guide layout is bounded by the background image view rather than the whole screen.
        mQuickModeQGuideLayout.setBoundaryListener(new QGuideLayout.BoundaryListener() {
            @Override
            public View getBoundaryView() {
                return mImageView;
            }
        });

        mDrawView.setQGuideLine(mQuickModeQGuideLayout);
        mDrawView.setPenManager(mPenManager, mUndoRedoManager);
        mSliceView.setQGuideLine(mQuickModeQGuideLayout);

        initDrawingsCache();

        // Inflated here and given its base bottom margin; the checked-change listener changes the
        // margin later.
        ViewStub stubToggleHomeTouch = (ViewStub) findViewById(R.id.quickModeStubToggleHomeTouch);
        mHomeTouchLockButton = (CheckBoxForCheckingVisibility) stubToggleHomeTouch.inflate();
        mHomeTouchLockButton.setOnClickListener(mHomeLockButtonClickListner);
        mHomeTouchLockButton.setOnCheckedChangeListener(mOnHomeTouchLockButtonCheckedChangeListener);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
        mHomeTouchLockButton.setLayoutParams(lp);
    }

    /**
     * The toggle is inflated with the action bar's themed context and added to the toolbar toggle
     * area; its description is set from the initial checked state and then updated by the
     * checked-change listener.
     */
    protected void findViewsOnlyQuickMode() {
        mToolBarShadow = findViewById(R.id.toolBarShadow);
        mToolBarToggleLayout = (LinearLayout) View.inflate(
                getActionBar().getThemedContext(),
                R.layout.layout_toolbar_toggle,
                null);
        LinearLayout toggleToolBarLayout = (LinearLayout) findViewById(R.id.toolbarToggleLayout);
        toggleToolBarLayout.addView(mToolBarToggleLayout);
        mToolBarToggleButton = (CheckBox) mToolBarToggleLayout.findViewById(R.id.toolbarToggleButton);
        mToolBarToggleButton.setOnClickListener(mOnClickListenerForSoundEffect);
        mToolBarToggleButton.setOnCheckedChangeListener(mOnToolBarButtonCheckedChangeListener);

        String desc = null;
        if (mToolBarToggleButton.isChecked()) {
            desc = getApplicationContext().getResources().getString(R.string.hide_toolbar_desc)
                    + " "
                    + getApplicationContext().getResources().getString(R.string.button);
        } else {
            desc = getApplicationContext().getResources().getString(R.string.show_toolbar_desc)
                    + " "
                    + getApplicationContext().getResources().getString(R.string.button);
        }
        mToolBarToggleLayout.setContentDescription(desc);
    }

    /**
     * Shown when overlay permission is missing; Settings opens the overlay permission page for
     * this package.
     */
    private void showDrawOverlaysPermitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.action_settings, (dialog, which) -> {
            dialog.dismiss();
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 0);
        });
        builder.setTitle(R.string.quick_mode_app_name);
        builder.setMessage(R.string.permit_drawing_over_apps);
        builder.show();
    }

    /**
     * Creates a new bottom-centered "pin to screen" button on every call and keeps the newest one
     * in mCropShotButton.
     */
    protected void addCropShotButtonOnCropMode() {
        mCropShotButton = new Button(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.cropshot_cropview_button_margin_bottom);
        mCropShotButton.setLayoutParams(lp);
        mCropShotButton.setText(R.string.pin_to_screen);
        mCropShotButton.setContentDescription(getResources().getString(R.string.pin_to_screen));
        mCropShotButton.setOnClickListener((v) -> {
                performCropShotOnCropMode(v);
        });

        mMainLayout.addView(mCropShotButton);
    }

    /**
     * Overlay permission is needed before anything else. The button is hidden while the io thread
     * checks the crop size and builds the bitmap, the map step writes it to the external cache and
     * wraps it in a FileProvider URI, and the main thread starts the crop shot service with isRect
     * true and closes without animation.
     */
    private void performCropShotOnCropMode(View v) {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_CropShot");
        if (!Settings.canDrawOverlays(this)) {
            showDrawOverlaysPermitDialog();
            return;
        }
        v.setVisibility(View.GONE);
        mDisposables.add(Observable.create((ObservableEmitter<Bitmap> emitter) -> {
            if (emitter.isDisposed()) {
                Log.d(TAG, "Observable.create emitter is disposed");
                return;
            }
            Log.d(TAG, Thread.currentThread().toString() + " : Observable.create");
            float miniumSize = getResources().getDimension(R.dimen.cropshot_minimum_size);
            RectF rect = mCropView.getCropArea();
            // Both sides must be at least the minimum; equal passes. With a minimum of 100 px, a
            // 120 x 80 crop fails on height and goes to the error branch.
            if (Float.compare(rect.width(), miniumSize) >= 0 && Float.compare(rect.height(), miniumSize) >= 0) {
                emitter.onNext(this.buildBitmapForShare(isSliced(), isCropped()));
                emitter.onComplete();
            } else {
                emitter.onError(new IllegalStateException("rect is too small"));
            }
        }).subscribeOn(Schedulers.io())
                .map(bitmap -> {
                    File cropShotDir = new File(getExternalCacheDir().getAbsolutePath());
                    String fileName = QuickModeUtils.getSavingFileName(this, cropShotDir, System.currentTimeMillis(), 0, 1);
                    File cropShotFile = new File(cropShotDir, fileName);
                    mCropShotFilePath = cropShotFile.getAbsolutePath();
                    BitmapUtils.saveBitmapToFile(cropShotFile, bitmap);
                    return MediaUtils.getFileUriFromFileProvider(this, cropShotFile);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Cropshot", "start_from_crop_mode");
                    startCropShot(uri, true);
                    finish();
                    overridePendingTransition(0, 0);
                }, throwable -> {
                    Log.d(TAG, "subscribe accept Throwable " + throwable.getMessage());
                    v.setVisibility(View.VISIBLE);
                    Toast.makeText(QuickModeActivity.this, R.string.crop_area_too_small, Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Creates the drawings directory if needed and hands its path to the draw view.
     */
    private void initDrawingsCache() {
        String currentDrawingsPath = FileUtils.getCurrentQuickModeDrawingsPath(getApplicationContext());
        FileUtils.makeDir(new File(currentDrawingsPath));
        mDrawView.setCurrentDrawingsPath(currentDrawingsPath);
    }

    /**
     * Without the extra the launch counts as LAUNCHED_BY_HOTKEY. For another-module launches the
     * "package" extra picks FROM_EMAIL or FROM_SIGNBOARD; without it the calling package, null
     * unless started for a result, is matched against the gallery package and then the PACKAGE_MMS
     * list. Unmatched packages leave mFromModule unchanged.
     */
    protected void setLaunchedMode() {
        mLaunchedMode = mReceivedIntent.getIntExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_BY_HOTKEY);

        // launched from another module
        if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) {
            String receivedPackage = mReceivedIntent.getStringExtra("package");
            if ("com.lge.email".equals(receivedPackage)) {
                mFromModule = QuickModeConstants.FROM_EMAIL;
                mSliceView.setSelectableMenu(0);
            } else if ("com.lge.signboard".equals(receivedPackage)) {
                mFromModule = QuickModeConstants.FROM_SIGNBOARD;
                mSliceView.setSelectableMenu(0);
            } else if (receivedPackage == null) {
                String callingPackage = getCallingPackage();
                if (callingPackage == null) {
                    return;
                } else if (callingPackage.equals("com.android.gallery3d")) {
                    mFromModule = QuickModeConstants.FROM_GALLERY;
                    mSliceView.setSelectableMenu(0);
                    return;
                }
                String[] senderList = QuickModeConstants.PACKAGE_MMS;
                for (String mms : senderList) {
                    if (mms.equals(callingPackage)) {
                        mFromModule = QuickModeConstants.FROM_MMS;
                        mSliceView.setSelectableMenu(0);
                        // An MMS launch inside a popup or multi window shows a toast and finishes;
                        // the loop still stops at the first match.
                        if (DeviceInfoUtils.isPopupWindows(this)) {
                            Toast.makeText(this, R.string.cannot_open_in_multi_or_popup_window, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns the screen on and shows over the lock screen; dismissal of the keyguard is requested
     * only when the device is not locked. true additionally forces a wake through the system OS
     * service at the current uptime.
     */
    private void enableWakeUp(boolean wakeUpDevice) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setShowWhenLocked(true);
        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.isDeviceLocked()) {
            km.requestDismissKeyguard(this, null);
        }
        if (wakeUpDevice) {
            LGContext lgContext = new LGContext(getApplicationContext());
            ((OsManager) lgContext.getLGSystemService("osservice")).
                    wakeUpWithForce(SystemClock.uptimeMillis());
        }
    }

    /**
     * FROM_MMS keeps no screenshot because setFromOtherModuleLayout forces a memo background. A
     * null bitmap for FROM_NO_NEED shows a toast and finishes; for a gallery content URI the
     * bitmap arrives later from setBackgroundBitmapAsync.
     */
    protected void setBGScreenshot() {
        if (mFromModule == QuickModeConstants.FROM_MMS) {
            return;
        }

        mBGScreenshot = getBackgroundBitmap();
        if (mBGScreenshot != null) {
            mImageViewWrapper.setImageBitmap(mBGScreenshot);
        } else if (mFromModule == QuickModeConstants.FROM_NO_NEED) {
            Toast.makeText(this, R.string.memos_deleted, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Taken together the conditions require a pending service screenshot and a launch mode other
     * than IMAGE_EDIT and VOLUME_UP_LONG_PRESS.
     */
    private Bitmap getBackgroundBitmapFromService() {
        Bitmap ret = null;

        if ((QuickModeLaunchingService.sScreenshot != null || QuickModeActions.LAUNCHED_BY_OTHER_MODULE != mLaunchedMode)
                && QuickModeActions.LAUNCHED_BY_IMAGE_EDIT != mLaunchedMode
                && QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS != mLaunchedMode
                && QuickModeLaunchingService.sScreenshot != null) {
            ret = QuickModeUtils.initQuickModeBitmap(getApplicationContext(),
                                                     QuickModeLaunchingService.sScreenshot,
                                                     mRotation,
                                                     mSystemBarState,
                                                     mDisplayId);
            // Clearing the static reference consumes the screenshot so a later launch cannot pick
            // up the same one.
            QuickModeLaunchingService.sScreenshot = null;
        }

        return ret;
    }


    /**
     * Tries the service screenshot, then the saved file when there is no "imagePath" extra. A path
     * containing "content" is treated as a content URI: gallery sources load asynchronously and
     * return null now, others are decoded here and remembered for deletion in onSave; any other
     * path is decoded as a file.
     */
    Bitmap getBackgroundBitmap() {
        Bitmap background = getBackgroundBitmapFromService();
        if (background != null) {
            return background;
        }

        String imagePath = mReceivedIntent.getStringExtra("imagePath");
        if (imagePath == null) {
            return getBackgroundBitmapFromFile();
        }

        Bitmap origin = null;
        if (imagePath.contains("content")) {
            if (mFromModule == QuickModeConstants.FROM_GALLERY) {
                setBackgroundBitmapAsync(imagePath);
                return null;
            }

            mPathForDelete = imagePath;
            Log.d(TAG, "mPathForDelete : " + mPathForDelete);
            origin = BitmapUtils.decodeBitmapFromContentUri(getApplicationContext(),
                                                            Uri.parse(imagePath));

        } else {
            origin = BitmapFactory.decodeFile(imagePath);
        }
        return origin;
    }

    /**
     * Blocks touches behind a progress bar, copies the image into a temp file on an io thread and
     * gets its bitmap back, then on the main thread stores it, lays it out, removes the progress
     * bar and fades the image in from alpha 0.
     */
    private void setBackgroundBitmapAsync(String imagePath) {
        showProgressBar();

        mDisposables.add(Observable.create((ObservableEmitter<Bitmap> emitter) -> {
            if (emitter.isDisposed()) {
                Log.d(TAG, "Observable.create emitter is disposed");
                return;
            }
            Log.d(TAG, "Observable.create on " + Thread.currentThread().toString());
            emitter.onNext(BitmapUtils.saveRRImageToFile(getApplicationContext(), getTempBGFile(), Uri.parse(imagePath)));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(bitmap -> {
            mBGScreenshot = bitmap;
            setImageEditModeLayout();
            dismissProgressBar();
            if (mBGScreenshot != null) {
                mImageViewWrapper.getImageView().setAlpha(0.0f);
                mImageViewWrapper.setImageBitmap(mBGScreenshot);
                mImageViewWrapper.getImageView().animate().alpha(1.0f);
            }
        }));
    }

    protected void showProgressBar() {
        // A new bar is made on each call and added to the main layout when it exists;
        // dismissProgressBar removes it.
        mProgressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.CENTER;                // 정중앙에 배치
        if (mMainLayout != null) {
            mMainLayout.addView(mProgressBar, layout);
        }
        mProgressBar.setVisibility(View.VISIBLE);       // 프로그레스바 보이게 함

        // 다른 UI Event 를 Block 함
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    protected void dismissProgressBar() {
        // Also clears FLAG_NOT_TOUCHABLE, so touches come back even if no bar was added.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);     // 프로그레스바 안 보이게 함.
            mMainLayout.removeView(mProgressBar);
        }
        // UI Event 를 다시 살림.
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    /**
     * The name has second resolution (yyMMdd_HHmmss), so two calls within the same second give the
     * same path in the drawings directory.
     */
    private File getTempBGFile() {
        String dirPath = FileUtils.getCurrentQuickModeDrawingsPath(getApplicationContext());
        FileUtils.makeDir(new File(dirPath));

        long timeStamp = System.currentTimeMillis();
        String timeOfTimeStamp = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date(timeStamp));
        String filePath = dirPath + File.separator + timeOfTimeStamp + ".png";
        return FileUtils.makeEmptyFile(filePath);
    }

    /**
     * Returns null when the file is missing or cannot be decoded. The bitmap is prepared with the
     * current mRotation, and only afterwards is mRotation replaced by the rotation stored in App;
     * this replacement is skipped when the file is missing.
     */
    Bitmap getBackgroundBitmapFromFile() {
        Bitmap ret = null;
        File imageFile = QuickModeUtils.getBGScreenshotFile(getApplicationContext());
        if (!imageFile.exists()) {
            Log.d(TAG, "getBackgroundBitmapFromFile: A screenshot file does not exists");
            return ret;
        }

        Bitmap origin = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (origin != null) {
            ret = QuickModeUtils.initQuickModeBitmap(getApplicationContext(),
                                                     origin,
                                                     mRotation,
                                                     mSystemBarState,
                                                     mDisplayId);
        }

        mRotation = ((App) getApplicationContext()).getQuickModeRotate();
        return ret;
    }

    /**
     * Uses the background bitmap's size when there is one, else the main layout's current size.
     */
    private void setPadding(float deviceWidth, float deviceHeight) {
        float viewWidth = mBGScreenshot != null ? mBGScreenshot.getWidth() : mMainLayout.getWidth();
        float viewHeight = mBGScreenshot != null ? mBGScreenshot.getHeight() : mMainLayout.getHeight();
        int[] padds = calcPaddings(viewWidth, viewHeight, deviceWidth, deviceHeight);
        mMainLayout.setPaddingRelative(padds[0], padds[1], padds[2], padds[3]);
    }


    /**
     * Another-module launches with an "imagePath" extra use calcAbnormalPaddings; every other case
     * uses calcHorizotalPaddings.
     */
    private int[] calcPaddings(float viewWidth,
                               float viewHeight,
                               float deviceWidth,
                               float deviceHeight) {
        return (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) ?
               (mReceivedIntent.getStringExtra("imagePath") != null ?
                QuickModeUtils.calcAbnormalPaddings(viewWidth, viewHeight, deviceWidth, deviceHeight) :
                QuickModeUtils.calcHorizotalPaddings(viewWidth, viewHeight, deviceWidth, deviceHeight)) :
                QuickModeUtils.calcHorizotalPaddings(viewWidth, viewHeight, deviceWidth, deviceHeight);
    }

    @Override
    protected void setLayout() {
        Log.d(TAG, "setLayout:LaunchedMode " + mLaunchedMode);

        if (DeviceInfoUtils.isNotchDisplay()
            && mLaunchedMode != QuickModeActions.LAUNCHED_BY_OTHER_MODULE
            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            registerMiniViewReceiver();
            setToolbarMargin();
        }
        mDrawView.setOrientation(mRotationDegreeForDrawing);
        PreferenceManager preferences = new PreferenceManager(getApplicationContext());
        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode) {
            loadDrawing(true, mRotationDegreeForDrawing);
            mBGType = QuickModeConstants.BG_TYPE_MEMO;
            mBGColor = preferences.getData("quickmode_hardkey_bg_color",
                    MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor());

        } else if (QuickModeActions.LAUNCHED_ON_SECURITY == mLaunchedMode) {
            loadDrawing(true, mRotationDegreeForDrawing);
            mBGType = QuickModeConstants.BG_TYPE_MEMO;
            mBGColor = MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor();

        } else if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) {
            loadDrawing(false, mRotationDegreeForDrawing);
            mBGColor = preferences.getData("quickmode_memo_bg_color",
                    MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor());
            setFromOtherModuleLayout();

        } else if (QuickModeActions.LAUNCHED_BY_IMAGE_EDIT == mLaunchedMode) {
            loadDrawing(false, mRotationDegreeForDrawing);
            mBGType = QuickModeConstants.BG_TYPE_SCREENSHOT;
            setImageEditModeLayout();
        } else {
            // In the default branch loadDrawing may store background type 0 when no draft file
            // exists, so loadBG then reads 0 and a session without a draft starts on the
            // screenshot.
            loadDrawing(true, mRotationDegreeForDrawing);
            loadBG(preferences);
        }
        mDrawView.initUndoImage();
        setBG();
    }

    /**
     * Does nothing without a bitmap. After the next layout, sizes the main layout to fit the image
     * inside the device area minus the navigation bar (and the notch in landscape), centers it,
     * and records mBitmapDrawingDiff; the listener removes itself after one pass.
     */
    private void setImageEditModeLayout() {
        if (mBGScreenshot == null) {
            return;
        }

        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();

                int navigationbarHeight = DeviceInfoUtils.getNaviBarSize(getApplicationContext(), mSystemBarState, DeviceInfoUtils.getWindowRotation(getApplicationContext()), false);

                int deviceWidth = DeviceInfoUtils.getRealDeviceMinSize(QuickModeActivity.this);
                int deviceHeight = DeviceInfoUtils.getRealDeviceMaxSize(QuickModeActivity.this) - navigationbarHeight;
                if (createDisplayContext().getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE) {
                    deviceWidth = DeviceInfoUtils.getRealDeviceMaxSize(QuickModeActivity.this) - navigationbarHeight - DeviceInfoUtils.getNotchInset(QuickModeActivity.this);
                    deviceHeight = DeviceInfoUtils.getRealDeviceMinSize(QuickModeActivity.this);
                }

                Log.d(TAG, "deviceWidth: " + deviceWidth + ", deviceHeight : " + deviceHeight);

                int imageWidth = mBGScreenshot.getWidth();
                int imageHeight = mBGScreenshot.getHeight();

                Log.d(TAG, "imageWidth: " + imageWidth + ", imageHeight : " + imageHeight);

                float imageRatio = (float) imageHeight / (float) imageWidth;
                float deviceRatio = (float) deviceHeight / (float) deviceWidth;

                Log.d(TAG, "imageRatio: " + imageRatio);
                Log.d(TAG, "deviceRatio: " + deviceRatio);

                // Portrait area 1080 x 2280: a 1000 x 500 image (ratio 0.5) fills the width as
                // 1080 x 540 with diff 0; a 1000 x 3000 image (ratio 3 > 2.11) fills the height as
                // 760 x 2280 with diff 320.
                if (deviceRatio >= 1.0f) {
                    if (imageRatio <= 1.0f) {
                        lp.width = deviceWidth;
                        lp.height = (int) ((float)lp.width * imageRatio);
                    } else {
                        if (imageRatio > deviceRatio) {
                            lp.height = deviceHeight;
                            lp.width = (int) ((float)lp.height / imageRatio);
                        } else {
                            lp.width = deviceWidth;
                            lp.height = (int) ((float)lp.width * imageRatio);
                        }
                    }
                } else {
                    if (imageRatio >= 1.0f) {
                        lp.height = deviceHeight;
                        lp.width = (int) ((float)lp.height / imageRatio);
                    } else {
                        if (imageRatio < deviceRatio) {
                            lp.width = deviceWidth;
                            lp.height = (int) ((float)lp.width * imageRatio);
                        } else {
                            lp.height = deviceHeight;
                            lp.width = (int) ((float)lp.height / imageRatio);
                        }
                    }
                }

                Log.d(TAG, "lp.width : " + lp.width + ", lp.height : " + lp.height);
                mImageView.setLayout(lp.width, lp.height);
                lp.gravity = Gravity.CENTER;
                mMainLayout.setLayoutParams(lp);

                mBitmapDrawingDiff = deviceWidth - lp.width;

                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Gives a context for the display this activity is on, so its configuration reports that
     * display's orientation; falls back to the application context when no display is found.
     */
    private Context createDisplayContext() {
        DisplayManager displayManager =
                (DisplayManager) getApplicationContext().getSystemService(
                        Context.DISPLAY_SERVICE);
        Display display = null;
        if (displayManager != null) {
            display = displayManager.getDisplay(getDisplay().getDisplayId());
            if (display != null) {
                return createDisplayContext(display);
            }
        }
        return getApplicationContext();
    }

    /**
     * The top margin is the notch inset only when the window is fullscreen and the miniview is not
     * shown; otherwise it is 0.
     */
    protected void setToolbarMargin() {
        Log.d(TAG, "setToolbarMargin, display id [main:0, cover:1] : " + mDisplayId);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int notchInset = WindowManagerWrapper.isShowMiniView()
                || (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0
                ? 0 : DeviceInfoUtils.getNotchInset(this, mDisplayId);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.quickModeToolBarLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl.getLayoutParams();
        layoutParams.setMargins(0, notchInset, 0, 0);
        rl.setLayoutParams(layoutParams);
    }

    /**
     * A missing stored type reads as 0; a missing color falls back to the default memo color.
     */
    protected void loadBG(PreferenceManager preferences) {
        mBGType = preferences.getData("quickmode_bg_type", 0);
        mBGColor = preferences.getData("quickmode_memo_bg_color",
                MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor());
    }

    @Override
    protected void loadDrawing(final boolean isAsync, int rotation) {
        if (isAsync) {
            File drawingFile = QuickModeUtils.getDrawingFile(getApplicationContext(), mLaunchedMode);
            if (drawingFile.exists()) {
                mDrawView.setBitmap(drawingFile, rotation, android.R.color.transparent);
            } else {
                mDrawView.clear(false);
                setScreenshotBG();
            }

        } else {
            mDrawView.clear(false);
        }
    }

    private void setScreenshotBG() {
        PreferenceManager preferences = new PreferenceManager(getApplicationContext());
        preferences.putData("quickmode_bg_type", 0);
    }

    /**
     * The text button is hidden. A BG_TYPE_MEMO "bgType" extra (default SCREENSHOT) sets a memo
     * background for any source; email and gallery take the extra as is, MMS forces memo and
     * leaves fullscreen, and any other source without a screenshot falls back to memo. A memo
     * background gets the default color, replacing the stored one.
     */
    private void setFromOtherModuleLayout() {
        if (mToolBar.getTextButton() != null) {
            mToolBar.getTextButton().setVisibility(View.GONE);
        }

        int bgType = mReceivedIntent.getIntExtra("bgType", QuickModeConstants.BG_TYPE_SCREENSHOT);
        if (QuickModeConstants.BG_TYPE_MEMO == bgType) {
            mBGType = bgType;
        }
        if (mFromModule == QuickModeConstants.FROM_EMAIL) {
            mBGType = bgType;
        } else if (mFromModule == QuickModeConstants.FROM_MMS) {
            mBGType = QuickModeConstants.BG_TYPE_MEMO;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (mFromModule == QuickModeConstants.FROM_GALLERY) {
            mBGType = bgType;
            if (isInMultiWindowMode()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mToolBar.getLassoButton().setVisibility(View.GONE);
            mToolBar.getMenuButton().setVisibility(View.GONE);
            mToolBar.getCalliLassoButton().setVisibility(View.VISIBLE);
            // Gallery sources show only the calligraphy lasso among these buttons and fit the
            // image to the screen.
            setImageEditModeLayout();

        } else if (mBGScreenshot == null) {
            mBGType = QuickModeConstants.BG_TYPE_MEMO;
        }
        if (mBGType == QuickModeConstants.BG_TYPE_MEMO) {
            mBGColor = MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor();
        }
        if (mFromModule == QuickModeConstants.FROM_SIGNBOARD) {
            mToolBar.getUndoButton().setVisibility(View.GONE);
            mToolBar.getRedoButton().setVisibility(View.GONE);
            mToolBar.getLassoButton().setVisibility(View.GONE);
            mToolBar.getMenuButton().setVisibility(View.GONE);
        }
    }

    @Override
    protected void setBG() {
        if (mBGType == QuickModeConstants.BG_TYPE_SCREENSHOT) {
            mImageViewWrapper.showScreenshot();
        } else {
            mImageViewWrapper.showPaper(mBGColor);
        }
    }

    /**
     * Runs the flash only for non-memo backgrounds on models where isVZWmodels is true and not for
     * signboard launches. The toolbar and lock button are hidden, a flash view fades out over 1000
     * ms, then they return, tablets may get the coach mark, and the toolbar slides in; otherwise
     * the toolbar is shown at once.
     */
    protected void playFlashAnimationDuringScreenshotBG() {
        if ((mBGType != QuickModeConstants.BG_TYPE_MEMO)
                && SystemPropertyInfoUtils.isVZWmodels()
                && (mFromModule != QuickModeConstants.FROM_SIGNBOARD)
                ) {

            dismissVZWTabletCoahMark();

            final View toolBarLayout = findViewById(R.id.quickModeToolBarLayout);
            final TranslateAnimation revealAnimation = getRevealAnimation();
            final View flashEffectView = findViewById(R.id.quickModeFlashEffectView);
            Animation flashAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

            flashAnim.setDuration(1000);
            flashAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (mHomeTouchLockButton != null) {
                        mHomeTouchLockButton.setVisibility(View.GONE);
                    }
                    toolBarLayout.setVisibility(View.GONE);
                    flashEffectView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flashEffectView.setVisibility(View.GONE);
                    toolBarLayout.setVisibility(View.VISIBLE);
                    if (mHomeTouchLockButton != null) {
                        enableHomeTouchButtonsLock();
                        if (DeviceInfoUtils.isTabletLayout(QuickModeActivity.this)) {
                            showVZWTabletCoachMark();
                        }
                    }
                    toolBarLayout.startAnimation(revealAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

            });
            flashEffectView.startAnimation(flashAnim);
        } else {
            findViewById(R.id.quickModeToolBarLayout).setVisibility(View.VISIBLE);
            enableHomeTouchButtonsLock();
        }
    }

    /**
     * The lock button is hidden in freeform mode and shown otherwise.
     */
    void enableHomeTouchButtonsLock() {
        if (mHomeTouchLockButton != null) {
            int visibility = DeviceInfoUtils.isFreeformMode(QuickModeActivity.this)
                    ? View.GONE : View.VISIBLE;
            mHomeTouchLockButton.setVisibility(visibility);
        }
    }

    /**
     * Slides the view from one full height above its place (-1.0 of its own height) down to it in
     * 400 ms with an accelerating curve.
     */
    TranslateAnimation getRevealAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(400);
        anim.setInterpolator(this, android.R.anim.accelerate_interpolator);
        return anim;
    }

    /**
     * The dismiss listener is removed first so a programmatic dismissal does not write the tips
     * setting to 0.
     */
    protected void dismissVZWTabletCoahMark() {
        if (mVZWTabletCoahMarkDialog != null && mVZWTabletCoahMarkDialog.isShowing()) {
            mVZWTabletCoahMarkDialog.setOnDismissListener(null);
            mVZWTabletCoahMarkDialog.dismiss();
            mVZWTabletCoahMarkDialog = null;
        }
    }

    /**
     * Shown while the "help_settings_qmemo_plus_tips" setting is not 0 (default 1). Dismissing by
     * OK or an outside touch writes 0, so it is not shown again.
     */
    protected void showVZWTabletCoachMark() {
        int skipCoachMark = Settings.System.getInt(getContentResolver(),
                "help_settings_qmemo_plus_tips", 1);
        if (skipCoachMark == 0) {
            return;
        }

        mVZWTabletCoahMarkDialog = new Dialog(this,
                34210233);
        mVZWTabletCoahMarkDialog.setContentView(R.layout.layout_vzw_coach_mark_quickmode);
        mVZWTabletCoahMarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mVZWTabletCoahMarkDialog.setCanceledOnTouchOutside(true);
        Button okBtn = (Button) mVZWTabletCoahMarkDialog.findViewById(R.id.vzwCoachMarkQuickModeOK);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVZWTabletCoahMarkDialog.dismiss();
            }
        });

        mVZWTabletCoahMarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Settings.System.putInt(getContentResolver(), "help_settings_qmemo_plus_tips", 0);
                mVZWTabletCoahMarkDialog = null;
            }
        });
        mVZWTabletCoahMarkDialog.show();
    }

    /**
     * The launched flag for this display is set before super.onResume. The rotation is stored in
     * App so getBackgroundBitmapFromFile can read it on a later launch; volume-up long press
     * launches re-apply the wake flags without forcing a wake.
     */
    @Override
    protected void onResume() {
        ((App) getApplicationContext()).setQuickModeLaunched(mDisplayId, true);
        super.onResume();

        if (mLensApi != null) {
            mLensApi.onResume();
        }

        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode) {
            enableWakeUp(false);
        }


        Log.d(TAG, "[onResume]");
        Log.d(TAG, "[onResume] rotation : " + mRotation);
        Log.d(TAG, "[onResume] launched mode : " + mLaunchedMode);
        Log.d(TAG, "[onResume] system bar state : " + mSystemBarState);
        Log.d(TAG, "[onResume] has bg app info : " + mHasBGAppInfo);
        Log.d(TAG, "[onResume] mFromModule : " + mFromModule);

        ((App) getApplicationContext()).setQuickModeRotate(mRotation);
        QuickModeUtils.handleFloatingBarVisibility(this, 0);
        QuickModeUtils.handlePenUXVisibility(this, 0);

        if (null != mGestureNavigationManager) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }
    }

    /**
     * The logged source is volume key, another module, or hotkey for every other launch mode.
     */
    private void addLDBLog() {
        String mode = null;
        if (mLaunchedMode == QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS) {
            mode = "by_volume_key";
        } else if (mLaunchedMode == QuickModeActions.LAUNCHED_BY_OTHER_MODULE) {
            mode = "by_other_module";
        } else {
            mode = "by_hotkey";
        }
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_shown", mode);
    }

    @Override
    protected void executeBeforeResume() {
        Thread sendBroadcastforResumeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendBroadcastForResume();
            }
        });
        sendBroadcastforResumeThread.start();
    }

    @Override
    protected void registerReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        android.content.IntentFilter finishFilter = new android.content.IntentFilter();
        finishFilter.addAction("com.lge.qmemoplus.action.INTERNAL_STOP");
        lbm.registerReceiver(mFinishReceiver, finishFilter);

        android.content.IntentFilter wakeUpFilter = new android.content.IntentFilter();
        wakeUpFilter.addAction("com.lge.qmemoplus.action.INTERNAL_WAKEUP");
        lbm.registerReceiver(mWakeUpReceiver, wakeUpFilter);

        android.content.IntentFilter bgScreenshotFilter = new android.content.IntentFilter();
        bgScreenshotFilter.addAction("com.lge.qmemoplus.action.INTERNAL_BG_SCREENSHOT_SAVED");
        lbm.registerReceiver(mBGScreenshotSavedReceiver, bgScreenshotFilter);

        android.content.IntentFilter ellieVisionFilter = new android.content.IntentFilter();
        ellieVisionFilter.addAction("com.lge.qmemoplus.action.INTERNAL_START_ELLIEVISION");
        lbm.registerReceiver(mEllievisionReceiver, ellieVisionFilter);

        android.content.IntentFilter googleLensFilter = new android.content.IntentFilter();
        googleLensFilter.addAction("com.lge.qmemoplus.action.INTERNAL_START_GOOGLE_LENS");
        lbm.registerReceiver(mGoogleLensReceiver, googleLensFilter);
    }

    /**
     * Registers at most once per instance, on the global context rather than the local manager,
     * because the miniview action comes from the system.
     */
    private void registerMiniViewReceiver() {
        if (mMiniViewReceiver != null) {
            return;
        }
        mMiniViewReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "[MiniViewReceiver] onReceive");
                setToolbarMargin();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.android.intent.action.MINIVIEW_SETTINGS_CHANGED");

        registerReceiver(mMiniViewReceiver, intentFilter);
    }

    /**
     * Does nothing while a save is running, so the save can finish and close the screen itself.
     */
    void forceFinished() {
        if (!mInSaving) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Posts a sticky started=true state with the display id, so receivers registered later still
     * see it, and asks floating windows of other apps to go low profile.
     */
    private void sendBroadcastForResume() {
        Intent started = new Intent();
        started.setAction("com.lge.qmemoplus.action.QUICKMODE_STATE");
        started.putExtra("started", true);
        started.putExtra("display_id", mDisplayId);
        sendStickyBroadcast(started);

        Intent lowProfile = new Intent();
        lowProfile.setAction("com.lge.intent.action.FLOATING_WINDOW_ENTER_LOWPROFILE");
        lowProfile.putExtra("hide", true);
        lowProfile.putExtra("package", getPackageName());
        sendBroadcast(lowProfile);
    }

    @Override
    protected void onPostResume() {
        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS != mLaunchedMode) {
            if (mUpdateChecked == false) {
                new VersionCheckTask().execute();
            }
        }
        super.onPostResume();
    }

    /**
     * Calls the app manager service helper off the main thread and marks the session checked on
     * completion.
     */
    private class VersionCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            mUpdateChecked = true;
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DeviceInfoUtils.startSeviceForAppManager(QuickModeActivity.this);
            return null;
        }
    }

    @Override
    public void onPenButtonSelect() {
        mDrawView.setDrawToTextConvertMode(false);
        setDrawingMode();
    }

    @Override
    public void onFavoriteButtonSelect() {
        mDrawView.setDrawToTextConvertMode(false);
        setDrawingMode();
    }

    @Override
    public void onTextButtonSelect(boolean isSelected) {
        mDrawView.setDrawToTextConvertMode(false);
        onText();
    }

    @Override
    public void onEraserButtonSelect() {
        mDrawView.setDrawToTextConvertMode(false);
        setDrawingMode();
    }

    @Override
    public void onClearAllSelect() {
         mDrawView.clear(true);
    }

    @Override
    public boolean onLassoButtonSelect() {
        dismissDropDown();
        mDrawView.setDrawToTextConvertMode(false);
        if (!mDrawView.isTouchDowned()) {
            mDrawView.setSkipTouch(true);
            if (mQuickModeQGuideLayout.isVisibleRotationView()) {
                mQuickModeQGuideLayout.end();
                showSliceView(false);
                showCropView(false);
            }
            mSliceView.setSkipTouch(false);

            mCropView.setFull();
            mCropView.setIsShowingCropIcon(false);

            toggleSelectorLayout(false);
            toggleLassoSelectorLayout(true);
            mSliceView.setSlicePaint();
            showSliceView(true);
            showCropView(false);

            return true;
        }
        return false;
    }

    @Override
    public void onInstantCaptureButtonSelect() {}

    @Override
    public void onSaveButtonSelect() {
        if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) {
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "OtherModule");
            onDone();
        } else {
            onGallerySave();
        }
    }
    @Override
    public void onMenuClick() {
        showMenuDropDown(getMode());
    }

    @Override
    public void onRedoButtonSelect() {}
    @Override
    public void onUndoButtonSelect() {}

    @Override
    public void onShareButtonSelect() {
        dismissDropDown();
        saveForShare(isSliced(), isCropped());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onConvertFontButtonSelect() {
        mDrawView.setDrawToTextConvertMode(true);
        setDrawingMode();
    }

    @Override
    public void onConvertFontLassoButtonSelect() {
        mDrawView.setDrawToTextConvertMode(false);
        mSliceView.setSkipTouch(false);
        mQuickModeQGuideLayout.end();
        showSliceView(false);
        showCropView(false);
    }

    @Override
    public void onScratchEraserButtonSelect() {
    }

    @Override
    public boolean onCropButtonSelect() {
        return false;
    }

    private void removeCropIconCropShotBtn() {
        if (null != mCropShotButton) {
            mMainLayout.removeView(mCropShotButton);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock_selected);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processOnKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With the lock checked, navigation keys restore the button drawable and show the locked
     * toast. Otherwise MENU clicks the toolbar menu button, and BACK ends a visible guide (hiding
     * slice and crop unless lasso is selected) or finishes the screen. Every other key returns
     * false.
     */
    boolean processOnKeyUp(int keyCode, KeyEvent event) {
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
            if (KeyEvent.KEYCODE_MENU == keyCode) {
                if (mToolBar.getMenuButton() != null) {
                    mToolBar.getMenuButton().callOnClick();
                }
            } else if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (mQuickModeQGuideLayout.getVisibility() == View.VISIBLE) {
                    mQuickModeQGuideLayout.end();
                    if (!mToolBar.getLassoButton().isSelected()) {
                        showSliceView(false);
                        showCropView(false);
                    }
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onGallerySave() {
        if (mInSaving) {
            return;
        }

        onSave(1);
    }


    @Override
    protected void onEditorSave() {
        if (mInSaving) {
            return;
        }

        onSave(0);
    }

    /**
     * Returns without finishing when no SavingData could be built. After handing data to the
     * service, a content URI remembered in mPathForDelete is deleted only if its row exists and
     * its owner package is this app; then the screen finishes.
     */
    void onSave(int type) {
        if (startSave(type, true) == false) {
            return;
        }

        if (mPathForDelete != null) {
            Uri uri = Uri.parse(mPathForDelete);
            Cursor isCursor = getContentResolver().query(uri, null, null, null, null);
            if (isCursor != null) {
                isCursor.moveToNext();
                int count = isCursor.getCount();
                // The caller may name any item: only one that this app made itself is deleted
                int owner = isCursor.getColumnIndex(MediaStore.MediaColumns.OWNER_PACKAGE_NAME);
                if (count != 0 && owner != -1 && getPackageName().equals(isCursor.getString(owner))) {
                    Log.d(TAG, "mPathForDelete : " + mPathForDelete);
                    getContentResolver().delete(Uri.parse(mPathForDelete), null, null);
                }
                isCursor.close();
            }
        }
        finish();
    }

    /**
     * mInSaving is set before the data is built; getSavingData and checkValidationCropArea clear
     * it again when they fail.
     */
    boolean startSave(int type, boolean check) {
        if (check) {
            checkSaveToCheckBox(type);
        }

        mInSaving = true;

        final SavingData data = getSavingData(type, isSliced(), isCropped());
        if (data == null) {
            return false;
        }

        mSavingService.save(data);
        return true;
    }

    protected SavingData getSavingData(int type, boolean isSliced, boolean isCropped) {
        // Type 0 captures only the image view because the drawing is saved separately; other types
        // capture the whole layout. A missing saving service or an empty slice resets the crop
        // state and returns null.
        Bitmap screenshotCropped = retrieveScreenshot(type, isSliced, isCropped);
        if (mSavingService == null || !checkValidationCropArea(isSliced, screenshotCropped)) {
            mInSaving = false;
            resetCropArea();
            return null;
        }

        if (type == 0) {
            Bitmap drawingCropped = retrieveDrawing(isSliced, isCropped);
            // Type 3 is not 0, so this captures the whole capture layout for the editor save's
            // second image.
            Bitmap backgroundImageRR = retrieveScreenshot(3, isSliced, isCropped);
            SavingData data =   new SavingData(QuickModeActivity.this,
                                               QuickModeConstants.SAVE_MODE_EDITOR,
                                               System.currentTimeMillis(),
                                               mRotation,
                                               mSystemBarState,
                                               screenshotCropped,
                                               drawingCropped,
                                               isCropped,
                                               isSliced,
                                               mBGType == QuickModeConstants.BG_TYPE_MEMO,
                                               mBGColor,
                                               mBGAppInfo,
                                               true,
                                               backgroundImageRR,
                                               mBitmapDrawingDiff);

            return data;

        } else {
            SavingData data =   new SavingData(QuickModeActivity.this,
                                               QuickModeConstants.SAVE_MODE_STORAGE,
                                               System.currentTimeMillis(),
                                               mRotation,
                                               mSystemBarState,
                                               screenshotCropped,
                                               isCropped,
                                               isSliced,
                                               mBGAppInfo,
                                               true);

            return data;
        }
    }

    @Override
    Path getSlicePath() {
        return mSliceView.getSlicePath();
    }

    // Type 0 captures only the background image view; other types capture the whole capture layout.
    Bitmap retrieveScreenshot(int type, boolean sliced, boolean cropped) {
        // The slice path is looked up on every call and wins over the crop rectangle in
        // getScreenshotBitmap.
        return getScreenshotBitmap(sliced,
                                   cropped,
                                   (type == 0) ? mImageViewWrapper.getImageView() : mCaptureLayout,
                                   getSlicePath());
    }

    /**
     * A slice with a non-empty path wins; else a crop uses the crop rectangle; else the whole
     * view. For example sliced=true with an empty path and cropped=true uses the crop rectangle.
     */
    Bitmap getScreenshotBitmap(boolean sliced, boolean cropped, View targetView, Path slicePath) {
        Bitmap screenshot = (sliced && !slicePath.isEmpty()) ?
                            Screenshot.getScreenshot(targetView, slicePath) :
                            (cropped ?
                             Screenshot.getScreenshot(targetView, mCropView.getCropArea()) :
                             Screenshot.getScreenshot(targetView));
        return screenshot;
    }


    @Override
    protected Bitmap retrieveDrawing(boolean sliced, boolean cropped) {

        Path slicePath = getSlicePath();

        Bitmap bitmap = (sliced && !slicePath.isEmpty()) ?
                        mDrawView.getBitmap(slicePath) :
                        (cropped ?
                         mDrawView.getBitmap(mCropView.getCropArea()) :
                         mDrawView.getBitmap());
        if (BitmapUtils.isCleanTransparentBitmap(bitmap)) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onNotebookSave() {
        if (mInSaving) {
            return;
        }
        mInSaving = true;

        boolean isSliced = isSliced();
        boolean isCropped = isCropped();
        Path slicePath = getSlicePath();

        Bitmap screenshotCropped = getScreenshotBitmap(isSliced, isCropped, mCaptureLayout, slicePath);
        final SavingData data = new SavingData(this, QuickModeConstants.SAVE_MODE_NOTEBOOK,
                System.currentTimeMillis(),
                mRotation,
                mSystemBarState,
                screenshotCropped,
                isCropped,
                isSliced,
                null, false);

        if (mSavingService == null || !checkValidationCropArea(isSliced, screenshotCropped)) {
           mInSaving = false;
           resetCropArea();
        } else {
            mSavingService.save(data);
            finish();
        }
    }

    @Override
    protected void onDone() {
        if (mInSaving) {
            return;
        }
        mInSaving = true;

        final boolean isSliced = isSliced();
        final boolean isCropped = isCropped();
        Bitmap screenshotCropped = null;

        Path slicePath = getSlicePath();
        if (mFromModule == QuickModeConstants.FROM_SIGNBOARD) {
            if (isSliced && !slicePath.isEmpty()) {
                screenshotCropped = mDrawView.getBitmap(slicePath);
            } else if (isCropped) {
                screenshotCropped = getScreenshotBitmap(isSliced, isCropped, mCaptureLayout, slicePath);
            } else {
                RectF rectKnote = new RectF(0, 0, mCaptureLayout.getWidth(), mCaptureLayout.getHeight());
                screenshotCropped = mDrawView.getBitmap(rectKnote);
            }
        } else {
            screenshotCropped = getScreenshotBitmap(isSliced, isCropped, mCaptureLayout, slicePath);
        }

        final SavingData saveData = new SavingData(QuickModeActivity.this,
                                                   QuickModeConstants.SAVE_MODE_OHTER_MODULE,
                                                   System.currentTimeMillis(),
                                                   mRotation,
                                                   mSystemBarState,
                                                   screenshotCropped,
                                                   mReceivedIntent.getStringExtra("package"),
                                                   mReceivedIntent.getStringExtra("class"),
                                                   isCropped,
                                                   isSliced,
                                                   mFromModule,
                            mReceivedIntent.getStringExtra("imagePath"));

        if (!checkValidationCropArea(isSliced, screenshotCropped)) {
            mInSaving = false;
            resetCropArea();
            return;
        }
        mSavingAsyncTask = new SavingAsyncTask(1, mSavingHandler, saveData);
        mSavingAsyncTask.execute();
    }

    private void checkSaveToCheckBox(int mode) {
        if (mSaveDropDown != null && mSaveDropDown.isShowing() && !mSaveDropDown.getCheckBox().isChecked()) {
            return;
        }
        if (mDefaultCheckBox != null && !mDefaultCheckBox.isChecked()) {
        }
    }

    /**
     * Captures the image view and the drawing separately with the same slice, crop or full
     * precedence, and runs a SavingAsyncTask with the display id after validation.
     */
    void onText() {
        if (mInSaving) {
            return;
        }

        mInSaving = true;

        final boolean isSliced = isSliced();
        final boolean isCropped = isCropped();
        Path slicePath = getSlicePath();

        Bitmap bitmapCropped = getScreenshotBitmap(isSliced, isCropped, mImageViewWrapper.getImageView(), slicePath);
        Bitmap drawingCropped;

        if (isSliced && !slicePath.isEmpty()) {
            drawingCropped = mDrawView.getBitmap(slicePath);
        } else if (isCropped) {
            drawingCropped = mDrawView.getBitmap(mCropView.getCropArea());
        } else {
            drawingCropped = mDrawView.getBitmap();
        }

        final SavingData savingData = new SavingData(QuickModeActivity.this,
                QuickModeConstants.SAVE_MODE_TEXT,
                System.currentTimeMillis(),
                mRotation,
                mSystemBarState,
                bitmapCropped,
                drawingCropped,
                isCropped,
                isSliced,
                mBGType == QuickModeConstants.BG_TYPE_MEMO,
                mBGColor,
                mBGAppInfo,
                false,
                null,
                mBitmapDrawingDiff);

        if (!checkValidationCropArea(isSliced, bitmapCropped)) {
            mInSaving = false;
            resetCropArea();
            return;
        }
        mSavingAsyncTask = new SavingAsyncTask(2,
                mSavingHandler,
                savingData);
        mSavingAsyncTask.setDisplayId(mDisplayId);
        mSavingAsyncTask.execute();

    }

    @Override
    protected void onPause() {
        saveStatus();
        sendBroadcastForPause();
        super.onPause();

        if (mLensApi != null) {
            mLensApi.onPause();
        }

        if (mSliceView != null) {
            mSliceView.clearView();
        }

        if (mSavingAsyncTask != null) {
            mSavingAsyncTask.dismissProgress();
        }

        DeviceInfoUtils.disableSwipeInGestureHome(getApplicationContext(), false);

        Log.d(TAG, "[onPause]");
    }

    /**
     * Limited to this app's package, so only its own receivers get the cancel.
     */
    private void sendBroadcastLaunchChooserCancel() {
        Intent intent = new Intent("com.lge.qmemoplus.action.CANCEL_LAUNCH_CHOOSER");
        intent.setPackage(getBaseContext().getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Undoes the window and lock-screen flags set by enableWakeUp.
     */
    private void disableWakeUp() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setShowWhenLocked(false);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mFinishReceiver);
        lbm.unregisterReceiver(mWakeUpReceiver);
        lbm.unregisterReceiver(mBGScreenshotSavedReceiver);
    }

    /**
     * Replaces the sticky state with started=false. The floating windows are told to leave low
     * profile unless the finish broadcast asked for a next capture; that flag is then cleared.
     */
    private void sendBroadcastForPause() {
        Intent intent = new Intent("com.lge.qmemoplus.action.QUICKMODE_STATE");
        intent.putExtra("started", false);
        intent.putExtra("display_id", mDisplayId);
        sendStickyBroadcast(intent);

        if (mStartNextCapture) {
            mStartNextCapture = false;
        } else {
            Intent fbIntent = new Intent("com.lge.intent.action.FLOATING_WINDOW_EXIT_LOWPROFILE");
            fbIntent.putExtra("package", getPackageName());
            sendBroadcast(fbIntent);
        }
    }

    /**
     * Volume-up long press stores the drawing and its own color key; security launches store only
     * the drawing; other launches not from another module store the drawing and background.
     * Another-module launches store nothing, matching what setLayout loads.
     */
    private void saveStatus() {
        PreferenceManager preferences = new PreferenceManager(getApplicationContext());
        if (QuickModeActions.LAUNCHED_BY_VOLUME_UP_LONG_PRESS == mLaunchedMode) {
            saveDrawing();
            preferences.putData("quickmode_hardkey_bg_color", mBGColor);

        } else if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE != mLaunchedMode) {
            if (QuickModeActions.LAUNCHED_ON_SECURITY == mLaunchedMode) {
                saveDrawing();
            } else {
                saveDrawing();
                saveBG(preferences);
            }
        }
    }

    protected void saveBG(PreferenceManager preferences) {
        preferences.putData("quickmode_bg_type", mBGType);
        preferences.putData("quickmode_memo_bg_color", mBGColor);
    }

    protected void saveDrawing() {
        // Posted to the main looper so it runs after the current callback. If a save is running,
        // the draft is deleted because the content is being saved; otherwise the drawing is
        // written and the empty flag updated.
        mUndoRedoManager.clear();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mInSaving) {
                    FileUtils.deleteFileAvoidEBUSY(QuickModeUtils.getDrawingFile(getApplicationContext(), mLaunchedMode));
                } else {
                    mDrawView.saveBitmap(QuickModeUtils.getDrawingFile(getApplicationContext(),
                            mLaunchedMode), true);
                    checkDrawingBitmap();
                }
            }
        });
    }

    /**
     * Sets pref_key_drawing_is_empty from whether the drawing bitmap is fully transparent;
     * findViews reads it for the draft announcement.
     */
    private void checkDrawingBitmap() {
        if (mDrawView != null && mDrawView.getBitmap() != null
                && !mDrawView.getBitmap().isRecycled()) {
            if (!BitmapUtils.isCleanTransparentBitmap(mDrawView.getBitmap())) {
                mPreferenceManager.putData("pref_key_drawing_is_empty", false);
            } else {
                mPreferenceManager.putData("pref_key_drawing_is_empty", true);
            }

        }
    }

    /**
     * Clears the launched flag for this display, removes the three receivers registered in
     * onStop's pair and drops the wake flags before super.onStop.
     */
    @Override
    protected void onStop() {
        ((App) getApplicationContext()).setQuickModeLaunched(mDisplayId, false);
        unregisterReceivers();
        disableWakeUp();
        if (mToolBar != null) {
            mToolBar.dismissPentoolManager();
        }
        super.onStop();

        Log.d(TAG, "[onStop]");
    }

    @Override
    protected void onDestroy() {
        if (mHomeTouchLockButton != null) {
            mHomeTouchLockButton.setChecked(false);
        }

        if (mSDCardEjectReceiver != null) {
            unregisterReceiver(mSDCardEjectReceiver);
            mSDCardEjectReceiver = null;
        }

        if (mEllievisionReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(mEllievisionReceiver);
            mEllievisionReceiver = null;
        }

        if (mGoogleLensReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(mGoogleLensReceiver);
            mGoogleLensReceiver = null;
        }

        if (mMiniViewReceiver != null) {
            unregisterReceiver(mMiniViewReceiver);
            mMiniViewReceiver = null;
        }

        if (mDisposables != null) {
            mDisposables.clear();
        }

        sendBroadcastLaunchChooserCancel();
        super.onDestroy();

        Log.d(TAG, "[onDestroy]");
    }

    @Override
    protected void dispose() {
        mDrawView.dispose();

        if (null != mBGScreenshot) {
            mBGScreenshot.recycle();
            mBGScreenshot = null;
        }

        if (null != mImageViewWrapper) {
            mImageViewWrapper.setImageBitmap(null);
            mImageViewWrapper.setImageDrawable(null);
        }

        mUndoRedoManager.clear();
    }

    @Override
    protected boolean isSliced() {
        return mSliceView.getVisibility() == View.VISIBLE && !getSlicePath().isEmpty();
    }

    @Override
    protected boolean isSliceMode() {
        boolean ret = isSliced();
        if (null == mToolBar) {
            return ret;
        }
        if (!ret && mToolBar.getLassoButton().isSelected()) {
            return true;
        }

        return ret;
    }

    @Override
    protected boolean isCropped() {
        return mCropView.getVisibility() == View.VISIBLE && mCropView.isCropped();
    }

    @Override
    protected Bitmap buildBitmapForShare(boolean isSliced, boolean isCropped) {
        Path slicePath = getSlicePath();

        return getScreenshotBitmap(isSliced, isCropped, mCaptureLayout, slicePath);
    }

    @Override
    public boolean onGuideEvent(View child, GuideEvent event) {
        // crop shot request from the guide layout
        if (event.getAction() == 16) {
            performCropshotOnSliceMode(child);
            return true;
        }

        // Every other event is forwarded to the child, which must implement Selectable.
        Selectable selectable = (Selectable) child;
        selectable.onGuideEvent(event);
        return false;
    }

    /**
     * Needs overlay permission first and disables the trigger view while working. The io thread
     * checks the path bounds against the minimum size and builds the share bitmap; the file is
     * written to the external cache and sent to the crop shot service, with isRect true only for
     * slice type 12 (the rectangular choice in setSliceMode).
     */
    private void performCropshotOnSliceMode(View v) {
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_CropShot");
            if (!Settings.canDrawOverlays(this)) {
                showDrawOverlaysPermitDialog();
                return;
            }
            v.setEnabled(false);
            mDisposables.add(Observable.create((ObservableEmitter<Bitmap> emitter) -> {
                if (emitter.isDisposed()) {
                    Log.d(TAG, "Observable.create emitter is disposed");
                    return;
                }
                Log.d(TAG, Thread.currentThread().toString() + " : Observable.create");
                Path path = getSlicePath();
                if (path == null) {
                    emitter.onError(new IllegalStateException("path is null"));
                } else {
                    float miniumSize = getResources().getDimension(R.dimen.cropshot_minimum_size);
                    RectF rect = new RectF();
                    // computeBounds with true gives exact bounds, so a 150 x 40 px path fails a
                    // 100 px minimum on height.
                    path.computeBounds(rect, true);
                    if (Float.compare(rect.width(), miniumSize) >= 0 && Float.compare(rect.height(), miniumSize) >= 0) {
                        emitter.onNext(this.buildBitmapForShare(isSliced(), isCropped()));
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IllegalStateException("rect is too small"));
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .map(bitmap -> {
                        File dir = new File(getExternalCacheDir().getAbsolutePath());
                        String fileName = QuickModeUtils.getSavingFileName(this, dir, System.currentTimeMillis(), 0, 1);
                        File file = new File(dir, fileName);
                        mCropShotFilePath = file.getAbsolutePath();
                        BitmapUtils.saveBitmapToFile(file, bitmap);
                        return MediaUtils.getFileUriFromFileProvider(this, file);
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uri -> {
                        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Cropshot", "start_from_slice_mode");
                        startCropShot(uri, SliceViewSettings.getSliceType() == 12);
                        finish();
                        overridePendingTransition(0, 0);
                    }, throwable -> {
                        Log.d(TAG, "subscribe accept Throwable " + throwable.getMessage());
                        Toast.makeText(QuickModeActivity.this, R.string.crop_area_too_small, Toast.LENGTH_SHORT).show();
                        mQuickModeQGuideLayout.end();
                        mQuickModeQGuideLayout.cropShotVisibility(View.VISIBLE);
                    }));
    }

    @Override
    protected boolean checkValidationCropArea(boolean isSliced, Bitmap screenshotCropped) {
        if (isSliced && screenshotCropped == null) {
            Toast.makeText(QuickModeActivity.this, R.string.no_area_slice, Toast.LENGTH_SHORT)
                    .show();
            mInSaving = false;
            return false;
        }

        return true;
    }


    @Override
    protected void resetCropArea() {
        mQuickModeQGuideLayout.end();
        mSliceView.clearView();
        mToolBar.setButtonSelected(ToolBarConfig.LASSO);
    }

    /**
     * Removes this launch mode's draft file.
     */
    @Override
    protected void deleteDrawingFile() {
        FileUtils.deleteFileAvoidEBUSY(QuickModeUtils.getDrawingFile(getApplicationContext(), mLaunchedMode));
    }

    /**
     * The cache file path and display id go with the URI so the service can reach the file and
     * show on the same display.
     */
    private void startCropShot(Uri uri, boolean isRect) {
        Intent service = new Intent(this, CropShotWindowService.class);
        service.putExtra("uri", uri);
        service.putExtra("isRect", isRect);
        service.putExtra("filePath", mCropShotFilePath);
        service.putExtra("displayID", mDisplayId);
        startService(service);
    }

    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
        super.onMovedToDisplay(displayId, config);
        Log.d(TAG, "onMovedToDisplay / current displayID = " + mDisplayId + " changed displayID = " + displayId);
        mDisplayId = getDisplay().getDisplayId();
        setToolbarMargin();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (mFromModule == QuickModeConstants.FROM_GALLERY) {
            if (isInMultiWindowMode) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != mGestureNavigationManager && hasFocus) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }

        if (!hasFocus) {
            sendBroadcastLaunchChooserCancel();
        }

        if (mIsLaunchedOnWideMode && mAmEx != null && !mAmEx.getWideScreenMode()) {
            forceFinished();
        }
    }

    protected QuickModeActivity getListener() {
        return this;
    }

    @Override
    public void changeToEraserTool() {
        mToolBar.selectEraser();
        mDrawView.setDrawToTextConvertMode(false);
        setDrawingMode();
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
        switch (mLastSelectedTool) {
            case ToolBarConfig.NORMAL_PEN:
                mToolBar.selectPen();
                mDrawView.setDrawToTextConvertMode(false);
                setDrawingMode();
                break;
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST:
                mToolBar.selectCalligraphy();
                mDrawView.setDrawToTextConvertMode(true);
                setDrawingMode();
                break;
            case ToolBarConfig.LASSO:
                mToolBar.selectLasso();
                mDrawView.setDrawToTextConvertMode(false);
                setDrawingMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void clearSelectors() {
        mToolBar.disposeSelectors();
    }

    @Override
    public void setLastSelectedTool() {
        mLastSelectedTool = mToolBar.getButtonSelected();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        return mDrawView.isTouchDowned();
    }

    private boolean mNeedToChangeTool = false;

    /**
     * The switch back happens only when the eraser is selected, the remembered tool is not the
     * eraser, and needToChangeTool armed the flag; the flag is then cleared.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // after a temporary switch to the eraser, go back to the previous tool on touch up
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mToolBar.getButtonSelected() == ToolBarConfig.ERASER
                    && mLastSelectedTool != ToolBarConfig.ERASER
                    && mNeedToChangeTool) {
                returnToLastSelectedTool();
                mNeedToChangeTool = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void needToChangeTool() {
        if (mToolBar.getButtonSelected() == ToolBarConfig.ERASER) {
            mNeedToChangeTool = true;
            mDrawView.setChangeTool(true);
        }
    }

    private long mPenButtonPressTime = 0L;
    private long mPenButtonReleaseTime = 0L;

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        final int action = event.getAction();
        Log.d(TAG, "action : "+ action);
        if (mToolBar.getButtonSelected() == ToolBarConfig.TEXT) {
            return super.onGenericMotionEvent(event);
        }
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            switch(action) {
                case MotionEvent.ACTION_BUTTON_PRESS:
                    mPenButtonPressTime = event.getEventTime();
                    mPenButtonController.checkForLongPress(action);
                    break;
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    mPenButtonReleaseTime = event.getEventTime();
                    if ((mPenButtonReleaseTime - mPenButtonPressTime) > PenButtonController.LONG_PRESS_TIMEOUT) {
                        mPenButtonController.startEraser(action);
                    } else {
                        mPenButtonController.cancelLongPress();
                    }
                    break;
                default :
                    break;
            }
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10000: {
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtils.requestPermissionsIfNeeded(QuickModeActivity.this);
                            finish();
                        }
                    }
                } else {
                    if (!PermissionUtils.checkAllGrantedRequiredPermission(this)) {
                        finish();
                    }
                }
            }
        }
    }

}
