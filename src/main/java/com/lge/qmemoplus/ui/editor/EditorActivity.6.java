package com.lge.qmemoplus.ui.editor;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.common.colorpicker.OnColorChangedListenerWrapper;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbarHolder;
import com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.TabletEditorToolbar;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

/**
 * Editor screen for one memo that switches between text and drawing modes, and hosts the custom
 * toolbar, the pen selector (tablet layout only) and the paper style, share and delete dialogs.
 */
public class EditorActivity extends Activity implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, QActionModeCallback.OnCopyAllListener,
    OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier,
    IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = EditorActivity.class.getSimpleName();

    // booleans
    private boolean mIsDeleted = false;
    private boolean mIsMovedToTrash = false;
    private boolean mIsAdditionalChanged = false;
    private boolean mIsTablet = false;
    private boolean mIsChangedAutoLink = false;
    protected boolean mIsNewNote;
    protected boolean mIsTabletLayout = false;

    private int mCustomPaperColor;
    private boolean mSavedHomeTouchLockButtonStatus = true;

    private QVerticalScrollView mQVerticalScrollView;
    private QMainRootLayout mParentLayout;
    EditorToolbar mEditorToolbar;
    private EditorBottomLayout mBottomLayout;
    private DrawViewGroup mDrawView;
    QViewLayout mQViewLayout;
    Memo mCurrentMemo;
    private PenManager mPenManager;
    private UndoRedoManager mUndoRedoManager;
    private TouchLayout mTouchLayout;
    private CheckBoxForCheckingVisibility mHomeTouchLockButton;
    private QGuideLayout mQGuideLayout;
    private View mTouchMarginView;
    private AlertDialog mPaperStyleDiag;
    private TouchManager mTouchManager;
    private PreferenceManager mPreferenceManager = null;
    protected PenSelectorLayout mPenSelectorLayout;

    private ViewStub mPenSelectorStub = null;

    /**
     * Build action bar for custom toolbar
     */
    private void buildCustomActionBar() {
        Context actionbarContext = getActionBar().getThemedContext();

        mEditorToolbar = EditorToolbarHolder.getEditorToolbar(this, actionbarContext,
                mIsTabletLayout, mPenManager, mUndoRedoManager);
        mEditorToolbar.resetSelected(new EditorToolbar.OnResetCallback() {
            @Override
            public void onResetToPen() {
                Logd.d(TAG, "onResetToPen");
                Handler handler = new Handler();
                // Posting defers the focus request until the toolbar reset that triggered this
                // callback has finished.
                handler.post(() -> EditorActivity.this.mDrawView.requestFocus());
            }

            @Override
            public void onResetToText() {
                Logd.d(TAG, "onResetToText");
            }
        });

        if (mIsTabletLayout) {
            boolean needInflate = false;

            // The stub is inflated when it has not been looked up yet or has no inflated id.
            // Otherwise the existing selector layout is reused and only rebound to the current pen
            // manager and toolbar.
            if (mPenSelectorStub == null || mPenSelectorStub.getInflatedId() == -1) {
                needInflate = true;
            }

            // if not re-inflated, just init penManager
            if (needInflate) {
                mPenSelectorStub = findViewById(R.id.pen_tablet);
                mPenSelectorLayout = (PenSelectorLayout) mPenSelectorStub.inflate();
                mPenSelectorLayout.setPenManager(mPenManager);
                ((TabletEditorToolbar)mEditorToolbar).setPenSelectorLayout(mPenSelectorLayout);

                // show selector layout after inflating stub layout
                toggleSelectorLayout(true);
            } else {
                mPenSelectorLayout.setPenManager(mPenManager);
                ((TabletEditorToolbar)mEditorToolbar).setPenSelectorLayout(mPenSelectorLayout);
            }

            if (isInMultiWindowMode()) {
                // screenWidthDp is converted to pixels for scaling. For example, 400 dp at density
                // 3.0 gives 1200 px.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getConfiguration().screenWidthDp,
                        getResources().getDisplayMetrics());
                scalePenSelectorLayout(size);
            }
        }

        mEditorToolbar.getMenuButton().setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void changedToolbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        actionBar.setCustomView(mEditorToolbar, layoutParams);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsRelative(0, 0);
    }

    /**
     * Actions for text editing
     */
    private void doTextModeSelect(boolean needFocus, boolean setHandwriting) {
        Logd.d(TAG, "textmode select. needFocus : " + needFocus + ", setHandwriting : " + setHandwriting);
        mQGuideLayout.end();

        mTouchManager.setMode(TouchManager.Mode.EDITOR);
        mQViewLayout.setTextEditMode();

        // The bottom layout enters text edit mode only if the text view actually took focus.
        // Otherwise it stays in viewer mode.
        if (needFocus && mQViewLayout.requestFocusOnText(setHandwriting)) {
            mBottomLayout.setTextEditMode();

            if (mTouchMarginView != null) {
                mTouchMarginView.setVisibility(View.GONE);
            }
        } else {
            mBottomLayout.setViewerMode();
        }

        mQViewLayout.setEnabledOnEveryCheckboxHandler(true);
        toggleSelectorLayout(false);

        // Hide lock button & unlock for other mode except drawing mode.
        if (mHomeTouchLockButton != null) {
            // The unlock toast appears only if the button was checked and the window is not in
            // freeform mode. The button is then always unchecked and hidden.
            if (mHomeTouchLockButton.isChecked() && !DeviceInfoUtils.isFreeformMode(this)) {
                Toast.makeText(this, R.string.sp_home_touch_buttons_unlocked, Toast.LENGTH_SHORT).show();
            }
            mHomeTouchLockButton.setChecked(false);
            mHomeTouchLockButton.setVisibility(View.GONE);
        }

        // Hide touch margin if editor mode
        if (mTouchMarginView != null) {
            mTouchMarginView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as textModeSelect(needFocus, false).
     */
    private void textModeSelect(boolean needFocus) {
        doTextModeSelect(needFocus, false);
    }

    private void textModeSelect(boolean needFocus, boolean setHandwriting) {
        doTextModeSelect(needFocus, setHandwriting);
    }

    /**
     * Drawing mode disables checkbox handlers and hides the soft keyboard, which reverses what
     * text mode sets up.
     */
    private void drawingModeSelect() {
        mQGuideLayout.end();

        mTouchManager.setMode(TouchManager.Mode.DRAW);
        mBottomLayout.setDrawingMode();
        mQViewLayout.setDrawingMode();
        mQViewLayout.hideSoftInput();

        mQViewLayout.setEnabledOnEveryCheckboxHandler(false);
        mDrawView.requestFocus();

        // Restoring the lock button waits 100 ms and is skipped in freeform mode. The toast
        // appears only when the restored state differs from the current one.
        if (mHomeTouchLockButton != null && !DeviceInfoUtils.isFreeformMode(this)) {
            mParentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restore the saved lock state of the button
                    mHomeTouchLockButton.setVisibility(View.VISIBLE);
                    if (mHomeTouchLockButton.isChecked() != mSavedHomeTouchLockButtonStatus) {
                        Toast.makeText(EditorActivity.this, mSavedHomeTouchLockButtonStatus ?
                                R.string.sp_home_touch_buttons_locked : R.string.sp_home_touch_buttons_unlocked,
                                Toast.LENGTH_SHORT).show();
                    }
                    mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
                    showNaviLockHelpGuide(0);
                }
            }, 100L);
        }

        // Show touch margin if draw mode
        if (mTouchMarginView != null) {
            mTouchMarginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Make pen selector layout shown or hidden, only for tablet layout.
     * On other layouts the pen selector is hidden.
     *
     * @param show
     *            true for all pen selector views are shown
     */
    protected void toggleSelectorLayout(boolean show) {
        final View penSelectorShadow = findViewById(R.id.penSelectorShadow);
        final View penSelectorWrapper = findViewById(R.id.penSelectorWrapper);

        // phone
        if (!mIsTabletLayout) {
            if (mPenSelectorLayout != null
                    && View.VISIBLE == mPenSelectorLayout.getVisibility()) {
                mPenSelectorLayout.setVisibility(View.GONE);
                penSelectorShadow.setVisibility(View.GONE);
                penSelectorWrapper.setVisibility(View.GONE);
            }
            return;
        }

        // tablet
        if (show && View.GONE == mPenSelectorLayout.getVisibility()) {
            penSelectorShadow.setVisibility(View.VISIBLE);
            mPenSelectorLayout.setVisibility(View.VISIBLE);
            penSelectorWrapper.setVisibility(View.VISIBLE);

            // The view brought to front last draws on top, so the shadow sits above the selector
            // and the selector above the wrapper.
            penSelectorWrapper.bringToFront();
            mPenSelectorLayout.bringToFront();
            penSelectorShadow.bringToFront();
        } else {
            mPenSelectorLayout.setVisibility(View.GONE);
            penSelectorShadow.setVisibility(View.GONE);
            penSelectorWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Force mode if new note is 'Text' or 'Pen'
     */
    private void setInitialEditorMode() {
        String action = getIntent().getAction();
        // The text action or the showIME extra is checked first. The pen action and SoftBank
        // models force pen mode only on non-tablet devices.
        if (getIntent().getBooleanExtra("showIME", false)
                || "com.lge.qmemoplus.action.OPEN_EDITOR_TEXT".equals(action)) {
            mEditorToolbar.setButtonSelected(8);
            textModeSelect(true);
        } else if ("com.lge.qmemoplus.action.OPEN_EDITOR_PEN".equals(action)) {
            if (!DeviceInfoUtils.isTablet()) {
                forcePenMode();
            }
        } else if (SystemPropertyInfoUtils.isSoftBankModel()) {
            if (!DeviceInfoUtils.isTablet()) {
                forcePenMode();
            }
        }
    }

    private void showShareDialog() {
        ShareInEditor defaultShareInEditor = new ShareInEditor(this, mCurrentMemo,
                mIsAdditionalChanged, mIsChangedAutoLink, mQViewLayout,
                mDrawView, mQVerticalScrollView, mParentLayout, mBottomLayout);

        defaultShareInEditor.showShareAsDialog();
    }

    private void showDeleteDialog() {
        // Check this note is in trash already.
        long trashId = CategoryUtils.getDefaultCategoryId(
                getApplicationContext(), "Trash");
        // Notes already in Trash, and any note while lock mode is on, are deleted permanently.
        // Otherwise the note is moved to Trash.
        final boolean isTrashFolder = (mCurrentMemo.getCategoryId() == trashId);
        final boolean isLock = StatusManager.getLockMode().isLock();

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                boolean isExitingNote = !mIsNewNote;
                if (isLock || isTrashFolder) {
                    MemoDeleteManager memoDeleteManager = new MemoDeleteManager(
                            getApplicationContext(), isExitingNote);
                    memoDeleteManager.deleteMemo(mCurrentMemo, SyncManager.isLogicalDelete());
                    mIsDeleted = true;

                    Toast.makeText(EditorActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    mEditorToolbar.saveToolbarSettings();
                    MemoColorManager.instance(getApplicationContext())
                            .setMemoDefaultColor(mCurrentMemo.getColor());

                    // RESULT_OK is set only in lock mode. The activity is finished before the
                    // delete callback runs.
                    if (StatusManager.getLockMode().isLock()) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    onDeleteFinished(true);
                } else {
                    mIsMovedToTrash = true;
                    saveMemoForMoveCategory();
                    onDeleteFinished(false);
                }
            }
        };

        String contentStr = getString(R.string.delete_this_memo);
        MemoDeleteManager.showDeleteDialog(this,
                isLock || isTrashFolder ? getString(R.string.delete_memo_permanently) : contentStr,
                R.string.cancel, R.string.delete, listener);
    }

    /**
     * get custom view for changing the paper style
     */
    private View getPaperStyleView() {
        View content = android.view.View.inflate(this, R.layout.dialog_paperstyle_view, null);
        ImageButton style1 = (ImageButton) content.findViewById(R.id.paper_style_button1);
        ImageButton style2 = (ImageButton) content.findViewById(R.id.paper_style_button2);
        ImageButton style3 = (ImageButton) content.findViewById(R.id.paper_style_button3);
        LinearLayout colorPickerContainer = (LinearLayout) content.findViewById(R.id.color_picker_container);
        ViewStub colorPickerStub;

        // Style 1 highlights the second button and style 2 the third. Style 2 hides the color
        // picker because that paper has no selectable color. Any other value falls back to the
        // first button.
        if (mTouchLayout.getPaperStyle() == 1) {
            style2.setSelected(true);
            colorPickerContainer.setVisibility(View.VISIBLE);
        } else if (mTouchLayout.getPaperStyle() == 2) {
            style3.setSelected(true);
            colorPickerContainer.setVisibility(View.GONE);
        } else {
            style1.setSelected(true);
            colorPickerContainer.setVisibility(View.VISIBLE);
        }

        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                style1.setSelected(true);
                style2.setSelected(false);
                style3.setSelected(false);
                mCurrentMemo.setStyle(0);
                // Reads the color back from the button. This relies on the background being a
                // ColorDrawable, which setBackgroundColor below produces.
                mCurrentMemo.setColor(((ColorDrawable) style1.getBackground()).getColor());
                colorPickerContainer.setVisibility(View.VISIBLE);
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                style1.setSelected(false);
                style2.setSelected(true);
                style3.setSelected(false);
                mCurrentMemo.setStyle(1);
                mCurrentMemo.setColor(((ColorDrawable) style2.getBackground()).getColor());
                colorPickerContainer.setVisibility(View.VISIBLE);
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                style1.setSelected(false);
                style2.setSelected(false);
                style3.setSelected(true);
                mCurrentMemo.setStyle(2);
                mCurrentMemo.setColor(Color.WHITE);
                colorPickerContainer.setVisibility(View.GONE);
            }
        });

        final int[] colorList = MemoColorManager.instance(getApplicationContext()).getMemoColorList();
        final BasicLayoutColorPickerWrapper colorPicker = new BasicLayoutColorPickerWrapper(this);

        if (colorPicker.isSUIInstalled()) {
            colorPickerStub = (ViewStub) content.findViewById(R.id.colorPickerStub);
            colorPicker.setColorPicker((View) colorPickerStub.inflate());

            int currentPaperColor = mTouchLayout.getPaperColor();
            // Check the texture paper style before checking the paper color
            if (mTouchLayout.getPaperStyle() == 2) {
                currentPaperColor = MemoColorManager.instance(getApplicationContext())
                        .getMemoDefaultColor();
                // Otherwise the paper color needs to be checked if it's in the list
            } else if (!MemoColorManager.instance(getApplicationContext())
                    .isIncludedColorList(currentPaperColor)) {
                currentPaperColor = MemoColorManager.instance(getApplicationContext())
                        .getMemoDefaultColor();
            }
            style1.setBackgroundColor(currentPaperColor);
            style2.setBackgroundColor(currentPaperColor);
            colorPicker.setColorList(colorList, getResources().getStringArray(R.array.paper_color_list));
            // Index 0 is checked by default. The loop below moves the check only when the current
            // color is in the palette.
            colorPicker.setInitialCheckedColorWithoutFeedBack(0);
            colorPicker.setColorToHSBColorSpace(mCustomPaperColor, false);
            colorPicker.setPreviewColor(currentPaperColor);

            for (int i = 0; i < colorList.length; i++) {
                if (currentPaperColor == colorList[i]) {
                    colorPicker.setInitialCheckedColorWithoutFeedBack(i);
                    break;
                }
            }

            colorPicker.setOnColorChangeListener(new OnColorChangedListenerWrapper() {

                /*
                 * While the HSB space is shown, a color that is not in the palette list
                 * is kept as the custom paper color.
                 */

                @Override
                public void onColorChanged(int color) {
                    mCurrentMemo.setColor(color);
                    // 13 marks "no palette match". The loop does not break, so if a color appears
                    // twice the last matching index wins.
                    int custom = 13;

                    if (colorPicker.getHSBSpaceVisibility()) {
                        for (int i = 0; i < colorList.length; i++) {
                            if (color == colorList[i]) {
                                custom = i;
                            }
                        }
                        // The custom color is remembered only while the HSB space is shown and the
                        // color is not in the palette. It is passed back to the picker the next
                        // time the dialog is built.
                        if (custom == 13) {
                            mCustomPaperColor = color;
                        }
                    }
                    // For Talkback
                    setPaperColorContentDescription(color);
                    style1.setBackgroundColor(color);
                    style2.setBackgroundColor(color);
                }
            });

        }

        return content;
    }

    private void showPaperStyleDialog() {
        // Style and color changes made in the dialog go only to mCurrentMemo. Cancel, back or OK
        // decides whether they reach the touch layout.
        AlertDialog.Builder paperStyleDialog = new AlertDialog.Builder(this);
        paperStyleDialog.setTitle(R.string.paper_style);

        paperStyleDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
                // Cancel and the back key both put the memo back to the style and color the touch
                // layout still shows.
                mCurrentMemo.setStyle(mTouchLayout.getPaperStyle());
                mCurrentMemo.setColor(mTouchLayout.getPaperColor());
            }
        });

        paperStyleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCurrentMemo.setStyle(mTouchLayout.getPaperStyle());
                mCurrentMemo.setColor(mTouchLayout.getPaperColor());
            }
        });

        paperStyleDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
                int style = mCurrentMemo.getStyle();
                int bgColor = mCurrentMemo.getColor();

                // Only palette colors are applied. Any other color, including an HSB custom one,
                // is replaced by the default memo color before it is stored or shown.
                if (!MemoColorManager.instance(getApplicationContext()).isIncludedColorList(bgColor)) {
                    bgColor = MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor();
                }

                if (mPreferenceManager == null) {
                    mPreferenceManager = new PreferenceManager(getApplicationContext());
                }
                mPreferenceManager.putData("memo_default_paper_style", style);

                mTouchLayout.setPaperStyle(style);
                // Texture paper takes no color on the touch layout, but bgColor still becomes the
                // default memo color and goes to the bottom layout.
                if (style == 2) {
                    mTouchLayout.setPaperTextureBackground();
                } else {
                    mTouchLayout.setPaperColor(bgColor);
                }

                MemoColorManager.instance(getApplicationContext()).setMemoDefaultColor(bgColor);

                mBottomLayout.setPaperStyle(style);
                mBottomLayout.setPaperColor(bgColor);

                // This logs the raw memo color, which can differ from the bgColor actually
                // applied.
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_PaperStyle",
                        mCurrentMemo.getColor(), "PaperType" + style);

                mParentLayout.invalidate();
                mTouchLayout.invalidate();
            }
        });

        paperStyleDialog.setView(getPaperStyleView());

        mPaperStyleDiag = paperStyleDialog.create();
        mPaperStyleDiag.show();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, config);

        // A locked editor does not run in multi-window. It finishes with result code 1000.
        if (isInMultiWindowMode && StatusManager.getLockMode().isLock()) {
            setResult(1000);
            finish();
        }

        if (mPaperStyleDiag != null && mPaperStyleDiag.isShowing()) {
            Window diagWindow = mPaperStyleDiag.getWindow();
            if (diagWindow != null) {
                if (isInMultiWindowMode) {
                    if (mIsTablet) {
                        // The dialog width is a share of the smaller device side: 60% on tablets,
                        // 80% otherwise. For example, with a 1440 px minimum side the width is 864
                        // px on a tablet and 1152 px on a phone.
                        diagWindow.setLayout((int) (DeviceInfoUtils.getRealDeviceMinSize(this) * 0.6),
                                WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        diagWindow.setLayout((int) (DeviceInfoUtils.getRealDeviceMinSize(this) * 0.8),
                                WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    diagWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        mBottomLayout.changeDialogForMultiWindow();
        updateSystemUiVisibility();
    }
}
