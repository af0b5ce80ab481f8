/*
 * Runs the editor's bottom area, which holds a text toolbar, a color-picker panel with its IME
 * button row, and a meta-info view, and switches their visibility across viewer, drawing and
 * text-edit modes. When the view attaches, a worker thread builds the color picker, then posts it
 * to the UI thread for setup; a refresh requested before that point is held in mPostJob. After
 * enablePopUpView, a global-layout listener compares the window's visible frame with the root
 * height to find the keypad height, then shows or closes the picker panel. The text color is
 * shared through the static ToolBarSetting.sTextColor, and meta-info visibility follows the
 * default preferences keys insertFlag and metaFlag. setEditorStatusChecker and enablePopUpView are
 * needed before the back-key and resize paths can act.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.common.colorpicker.OnColorChangedListenerWrapper;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.text.OnToolbarSelectListener;
import com.lge.qmemoplus.ui.editor.text.TextColorButton;
import com.lge.qmemoplus.ui.editor.text.TextToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.EditorStatusChecker;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarSetting;
import com.lge.qmemoplus.ui.editor.views.QMetaInfoView;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.DesignUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class EditorBottomLayout extends LinearLayout {
    private static final String TAG = "EditorBottomLayout";

    /**
     * Carries the numbers 1 to 3 through getMode, but restoreMode and the other code here switch
     * on the constants themselves.
     */
    public enum Mode{
        VIEWER(1),
        DRAWING(2),
        TEXT(3);

        private final int num;

        Mode(final int num) {
            this.num = num;
        }

        public int getMode() {
            return num;
        }
    };

    /**
     * Holds at most one job. updateColorPickerLayout sets it while mColorPicker is null, and the
     * UI-thread setup runs it once, then clears it. A second request made before setup replaces
     * the first.
     */
    private Runnable mPostJob = null;

    private TextToolbar mTextToolbar;
    private View mTextToolbarDivider;
    private LinearLayout mImeButtonLayout;
    private QMetaInfoView mQMetaInfoView;

    private BasicLayoutColorPickerWrapper mColorPicker;
    private int mBackgroundColor;
    private int mPaperStyle = 0;

    private LinearLayout mTextColorPickerLayout;
    private int mColorPickerHeight;

    private View mContentView;
    private View mColorPickerView;
    private EditorStatusChecker mEditorStatusChecker;

    private ViewGroup mParentLayout;
    private Thread mInflateThread;
    private OnTextToolbarVisibilityListener mOnTextToolbarVisibilityListener;
    /**
     * Every release on the toolbar's text view enters text edit mode. Returning true for every
     * action consumes the whole gesture.
     */
    private TextToolbar.OnQTextViewTouchListener mQTextViewTouch = new TextToolbar.OnQTextViewTouchListener() {

        @Override
        public boolean onTouch(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                setTextEditMode();

                break;

            default:
                break;
            }
            return true;
        }
    };

    /**
     * Loaded in onFinishInflate. The insertFlag and metaFlag entries decide meta-info visibility
     * in setViewerMode and setTextEditMode.
     */
    public SharedPreferences mPrefs;
    public SharedPreferences.Editor mPrefsEditor;

    /**
     * Acts only on a Back release in text edit mode while the color button is not selected. With
     * the IME shown it reapplies text edit mode; otherwise it switches to viewer mode after 300
     * ms. It returns false in every case so Back still reaches normal handling. It needs
     * setEditorStatusChecker to have been called.
     */
    private TextToolbar.OnQTextViewKeyEventPreImeListener mQTextViewKeyEvent =
            new TextToolbar.OnQTextViewKeyEventPreImeListener() {

                @Override
                public boolean dispatchKeyEventPreIme(KeyEvent event, boolean inputMethodShown) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        if (!mEditorStatusChecker.isTextEditMode()) {
                            return false;
                        } else if (!mTextToolbar.getColorButtonBG().isSelected()) {
                            if (inputMethodShown) {
                                setTextEditMode();
                            } else {
                                setViewMode(300);
                            }
                        }

                    }
                    return false;
                }
            };

    /**
     * A selected button syncs and opens the picker through onColorClicked. An unselected one
     * stores the current color as recently used, refreshes the picker and hides the panel with its
     * IME row.
     */
    private TextToolbar.OnColorClickListener mColorClick = new TextToolbar.OnColorClickListener() {

        @Override
        public void onColorClick(View view) {

            if (view.isSelected()) {
                onColorClicked();
            } else {
                mColorPicker.saveRecentlyUsedColor();
                mColorPicker.refresh();
                hideColorPickerLayout();
            }
        }
    };
    /**
     * Passed to the picker during the attach-time UI setup, so it must be set through
     * setOnColorChangeListener before that runnable runs.
     */
    OnColorChangedListenerWrapper mOnColorChangedListener;

    public EditorBottomLayout(Context context) {
        this(context, null);
    }

    public EditorBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Blends the meta_info_background color with either the given color or, for the texture style,
     * the first memo-list color. Because mPaperStyle is read here, setPaperStyle must come first
     * to affect the result. mBackgroundColor is stored even when the meta view is null.
     */
    public void setPaperColor(int color) {
        this.mBackgroundColor = DesignUtils.changeRGB(getContext().getColor(R.color.meta_info_background),
                mPaperStyle == DataConstant.Memo.MEMO_STYLE_TEXTURE ? MemoColorManager.instance(getContext()).getMemoColorList()[0] : color);

        if (mQMetaInfoView != null) {
            mQMetaInfoView.setBackgroundColor(mBackgroundColor);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mTextColorPickerLayout = (LinearLayout) findViewById(R.id.colorPickerLayout);
        mQMetaInfoView = findViewById(R.id.metaInfoView);
        // Edge-display models also get a bottom-edge foreground drawn over the meta-info view.
        if (SystemPropertyInfoUtils.isEdgeDisplayModel()) {
            mQMetaInfoView.setForeground(getContext().getDrawable(R.drawable.editor_content_foreground_bottom_edge));
        }
        mTextToolbarDivider = findViewById(R.id.textToolbarDivider);
        mTextToolbar = (TextToolbar) findViewById(R.id.textToolBar);
        mTextToolbar.setOnQTextViewTouchListener(mQTextViewTouch);
        mTextToolbar.setOnQTextViewKeyEventPreImeListener(mQTextViewKeyEvent);
        mTextToolbar.setOnColorClickListener(mColorClick);
        mImeButtonLayout = findViewById(R.id.imeButtonLayout);
        mImeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextEditMode();
            }
        });
        // Gives the meta-info view an initial background from the default memo color;
        // setPaperColor can replace it later.
        setPaperColor(MemoColorManager.instance(getContext()).getMemoDefaultColor());
    }

    @Override
    protected void onDetachedFromWindow() {
        Logd.d(TAG, "[onDetachedFromWindow]");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        Logd.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();

        findContentView();
        // Only one thread is ever created per instance, so a later re-attach does not rebuild the
        // picker. The wrapper, and color_picker_layout when isSUIInstalled is true, are built off
        // the UI thread; otherwise mColorPickerView stays null.
        if (mInflateThread == null) {
            mInflateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final BasicLayoutColorPickerWrapper colorPicker = new BasicLayoutColorPickerWrapper(getContext());
                    if (colorPicker.isSUIInstalled()) {
                        mColorPickerView = View.inflate(getContext(), R.layout.color_picker_layout, null);
                    }

                    // View.post moves the remaining setup to the UI thread, where views may be
                    // attached and changed. It runs before mColorPicker becomes non-null, so the
                    // picker only becomes visible to onColorClicked and updateColorPickerLayout at
                    // this point.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mColorPicker = colorPicker;
                            //Color Picker
                            if (mColorPicker.isSUIInstalled()) {
                                // The same isSUIInstalled check that inflated mColorPickerView
                                // guards this, so the stub lookup has a view to search.
                                ViewStub stub = (ViewStub) mColorPickerView.findViewById(R.id.colorPickerStub);
                                mColorPicker.setColorPicker(stub.inflate());
                            }

                            if (mColorPickerView != null) {
                                mTextColorPickerLayout.addView(mColorPickerView);
                            }
                            // Seeds the default color on the toolbar button, in
                            // ToolBarSetting.sTextColor through onColorChanged, and in the picker
                            // as both the preview and the checked color.
                            int textColor = ToolBarConfig.DEFAULT_TEXT_COLOR;
                            onColorChanged(textColor);
                            applyColorOnButton();
                            mColorPicker.setPreviewColor(textColor);
                            mColorPicker.setInitialCheckedColor(textColor, true);
                            mColorPicker.setType(1);
                            mColorPicker.setUseRecentlyUsedColorsView(true, "prefKey");
                            mColorPicker.setOnSUIColorChangedListener(mOnColorChangedListener);

                            // Running and then clearing the job keeps it to one execution, and it
                            // can safely dereference mColorPicker because that field was just
                            // assigned.
                            if (mPostJob != null) {
                                mPostJob.run();
                                Logd.d(TAG, "[post job] job executed");
                                mPostJob = null;
                            }
                        }
                    });

                    Logd.d(TAG, "[mInflateThread] done");
                }
            });
            mInflateThread.start();
        }

    }

    /**
     * Caches the root's android.R.id.content on first lookup, which happens in onAttachedToWindow;
     * later calls return that same view.
     */
    private View findContentView() {
        if (mContentView == null) {
            mContentView = getRootView().findViewById(android.R.id.content);
        }

        return mContentView;
    }

    /**
     * Requires enablePopUpView to have set mParentLayout. The panel gets a computed height in
     * landscape, in multi-window or on display id 4, and wraps its content otherwise.
     */
    private void setTextColorPickerLayoutHeight() {
        mColorPickerHeight = getColorPickerHeight();
        boolean isPortrait = getContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait single-window layouts wrap their content, except on display id 4
        if (!(isPortrait && !DeviceInfoUtils.isMultiWindow(getContext())) || getDisplay().getDisplayId() == 4) {

            // Subtracts both dimension heights and a fixed 400 px from the root height. For
            // example, root 2000, toolbar 150 and IME 120 give 2000-150-120-400 = 1330 px.
            int colorPickerLayoutHeight = mParentLayout.getRootView().getHeight()
                    - (int) getContext().getResources()
                    .getDimension(R.dimen.text_toolbar_height)
                    - (int) getContext().getResources()
                    .getDimension(R.dimen.ime_layout_height)
                    - 400;
            mTextColorPickerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, colorPickerLayoutHeight));

        } else {
            mTextColorPickerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Adds a new keyboard listener on each call; each one removes itself under the condition
        // in checkKeyboardHeight.
        checkKeyboardHeight(mParentLayout);
    }

    /**
     * Stores the parent that setTextColorPickerLayoutHeight measures later, and starts watching
     * keypad height on it.
     */
    public void enablePopUpView(ViewGroup layout) {
        mParentLayout = layout;
        checkKeyboardHeight(layout);
    }

    private void showColorPickerLayout() {
        mTextColorPickerLayout.setVisibility(VISIBLE);
        mImeButtonLayout.setVisibility(VISIBLE);
    }

    public void hideColorPickerLayout() {
        mTextColorPickerLayout.setVisibility(GONE);
        mImeButtonLayout.setVisibility(GONE);
    }

    /**
     * heightDifference is the keypad height, and isFirstRun carries isTextEditMode. The picker
     * height is reloaded only when rootViewHeight exceeds 100. A keypad taller than the picker
     * (for example 900 vs 700) closes an open panel through dismiss. Otherwise, a selected color
     * button in text edit mode shows the panel.
     */
    private void changeKeyboardHeight(int heightDifference, int rootViewHeight, boolean isFirstRun) {

        if (rootViewHeight > 100) {
            mColorPickerHeight = getColorPickerHeight();
        }

        if (mTextToolbar != null) {
            if (heightDifference > mColorPickerHeight) {
                dismiss(isFirstRun);
            } else {
                if (mTextToolbar.getColorButtonBG() != null &&
                        mTextToolbar.getColorButtonBG().isSelected() && isFirstRun) {
                    showColorPickerLayout();
                }
            }
        }

    }

    private int getColorPickerHeight() {
        return (int) getContext().getResources()
                .getDimension(R.dimen.text_color_picker_layout_height);
    }

    /**
     * Both stay null until a mode setter or backup runs; restoreMode does nothing while
     * mBackupMode is null.
     */
    private Mode mCurrentMode = null;
    private Mode mBackupMode = null;

    public void backupCurrentMode() {
        mBackupMode = mCurrentMode;
        Log.d(TAG, "[backupCurrentMode]: backup to : " + mBackupMode);
    }

    /**
     * Replays the mode through the public setters so their visibility changes and listener
     * callbacks run again. The backup is kept, so repeated calls reapply the same mode.
     */
    public void restoreMode() {
        if (mBackupMode == null) {
            Log.d(TAG, "[restoreMode]: cannot restore mode");
            return;
        }
        Log.d(TAG, "[restoreMode]: restore to : " + mBackupMode);
        switch (mBackupMode) {
        case VIEWER:
            setViewerMode();
            break;

        case DRAWING:
            setDrawingMode();
            break;

        case TEXT:
            setTextEditMode();
            break;

        default:
            break;

        }
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Posts on a main-looper handler, so it can be called from any thread. mCurrentMode stays
     * unchanged until the delay (ms) expires.
     */
    public void setViewMode(int mDelayTime) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                setViewerMode();
            }
        }, mDelayTime);
    }

    /**
     * Meta-info rules: the home-panel channel always hides it. Otherwise insertFlag false shows
     * it, and with insertFlag true it follows metaFlag. The toolbar is hidden before the listener
     * is told its visibility.
     */
    public void setViewerMode() {
        mCurrentMode = Mode.VIEWER;
        mTextToolbar.setVisibility(GONE);
        mTextToolbarDivider.setVisibility(GONE);
        if (mChannel == EditorConstant.CHANNEL_EDITOR_HOMEPANEL) {
            mQMetaInfoView.setVisibility(GONE);
        } else if(!mPrefs.getBoolean("insertFlag", false)) {
            mQMetaInfoView.setVisibility(VISIBLE);
        } else if(!mPrefs.getBoolean("metaFlag", false)) {
            mQMetaInfoView.setVisibility(GONE);
        } else {
            mQMetaInfoView.setVisibility(VISIBLE);
        }

        checkSoftInputView();

    }

    /**
     * Also closes the color panel through hideImeButton if the color button is selected.
     */
    public void setDrawingMode() {
        mCurrentMode = Mode.DRAWING;
        mTextToolbar.setVisibility(GONE);
        mTextToolbarDivider.setVisibility(GONE);
        mQMetaInfoView.setVisibility(GONE);
        checkSoftInputView();
        hideImeButton();
    }

    /**
     * The divider appears at once but the toolbar only after 300 ms, and both only while
     * insertFlag is false. checkSoftInputView runs immediately, so the listener receives the
     * toolbar visibility from before the delayed show.
     */
    public void setTextEditMode() {
        mCurrentMode = Mode.TEXT;
        if (!mPrefs.getBoolean("insertFlag", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    mTextToolbar.setVisibility(VISIBLE);
                }
            }, 300);
            mTextToolbarDivider.setVisibility(VISIBLE);
        }
        mQMetaInfoView.setVisibility(GONE);
        checkSoftInputView();
        hideImeButton();
    }

    /**
     * Only when the color button is selected: clicks it through callOnClick, then hides the panel
     * and the IME row.
     */
    private void hideImeButton() {
        if (mTextToolbar.getColorButtonBG() != null &&
                mTextToolbar.getColorButtonBG().isSelected()) {
            mTextToolbar.getColorButtonBG().callOnClick();
            hideColorPickerLayout();
        }
    }

    /**
     * When showing is true, it closes an open panel and clears metaFlag if insertFlag (read with
     * default true here) is set, then enters viewer mode. Since setViewerMode reads insertFlag
     * with default false, an absent key still leaves the meta view visible. When showing is false,
     * it enters drawing mode.
     */
    public void onMenuDropDownShowing(boolean showing) {
        dismiss(showing);
        if (showing) {
            if(mPrefs.getBoolean("insertFlag", true)) {
                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putBoolean("metaFlag", false);
                mPrefsEditor.apply();
            }
            setViewerMode();
        } else {
            setDrawingMode();
        }
    }

    /**
     * Maps the flag directly onto meta-info visibility; it does nothing before the view exists.
     */
    public void metaInfoViewLayout(boolean mMetaFlag) {
        if (mQMetaInfoView == null) {
            return;
        }
        if (!mMetaFlag) {
            mQMetaInfoView.setVisibility(GONE);
        } else {
            mQMetaInfoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only drawing mode hides the view; a null mode counts as non-drawing and shows it.
     */
    public void metaInfoViewLayoutCheck() {
        if (mQMetaInfoView == null) {
            return;
        }
        if (getCurrentMode() == Mode.DRAWING) {
            mQMetaInfoView.setVisibility(GONE);
        } else{
            mQMetaInfoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only when the panel is visible, the color button is selected and the flag is true.
     * Clearing the selection lets the next click reopen the panel.
     */
    public void dismiss(boolean isFirstRun) {
        if (mTextColorPickerLayout
                .getVisibility() == View.VISIBLE
                && mTextToolbar.getColorButtonBG()
                .isSelected() && isFirstRun) {
            hideColorPickerLayout();
            mTextToolbar.getColorButtonBG()
                    .setSelected(false);
        }
    }

    /**
     * Does nothing while the panel is hidden, so no resize or extra keyboard listener happens
     * then.
     */
    public void updateHeight() {
        if (mTextColorPickerLayout.getVisibility() == View.VISIBLE) {
            setTextColorPickerLayoutHeight();
        }
    }

    /**
     * setTextEditMode runs while the button is still selected, so hideImeButton's check passes and
     * the panel closes. Deselecting first would leave the panel open. Returning true reports that
     * Back was consumed.
     */
    public boolean onBackPressed() {
        if (!mTextToolbar.getColorButtonBG().isSelected()) {
            return false;
        }
        setTextEditMode();
        mTextToolbar.getColorButtonBG().setSelected(false);

        return true;
    }

    public void setOnColorChangeListener(OnColorChangedListenerWrapper listener) {
        mOnColorChangedListener = listener;
    }

    /**
     * sTextColor is static and so shared beyond this instance. The resize happens only if the
     * panel is visible.
     */
    public void onColorChanged(int color) {
        applyColorOnButton(color);
        ToolBarSetting.sTextColor = color;
        updateHeight();
    }

    /**
     * Reapplies the shared static color, for example after the toolbar's button has been
     * refreshed.
     */
    public void applyColorOnButton() {
        applyColorOnButton(ToolBarSetting.sTextColor);
    }

    /**
     * Does nothing before inflation or when the toolbar's color button is not a TextColorButton.
     */
    private void applyColorOnButton(int color) {
        if (mTextToolbar == null ||
                !(mTextToolbar.getColorButton() instanceof TextColorButton)) {
            return;
        }

        ((TextColorButton) mTextToolbar.getColorButton()).setColor(color);
        mTextToolbar.setColor(color);

    }

    /**
     * mColorPicker is assigned on the UI thread once the picker built by the worker thread started
     * in onAttachedToWindow is set up. The resize at
     * the end needs enablePopUpView to have been called.
     */
    public void onColorClicked() {
        // The button's color drives both the toolbar and the picker's checked and preview state.
        // If the picker is not built yet, only the toolbar is updated.
        if (mTextToolbar != null && mTextToolbar.getColorButton() instanceof TextColorButton) {
            int color = ((TextColorButton) mTextToolbar.getColorButton()).getColor();
            mTextToolbar.setColor(color);
            if (mColorPicker != null) {
                mColorPicker.setInitialCheckedColor(color, true);
                mColorPicker.setPreviewColor(color);
                mColorPicker.refresh();
            }
        }
        // Runs even without a picker, so a call made before enablePopUpView has no parent to
        // measure.
        setTextColorPickerLayoutHeight();
    }

    /**
     * The stored listener receives mode-change calls from checkSoftInputView, and size-change
     * calls from onLayout and the keyboard listener.
     */
    public void setOnMetaInfoViewVisibilityListener(
            OnTextToolbarVisibilityListener l) {
        mOnTextToolbarVisibilityListener = l;
    }

    /**
     * Passes the toolbar's current View visibility constant (VISIBLE or GONE here), or does
     * nothing without a listener.
     */
    public void checkSoftInputView() {
        if (mOnTextToolbarVisibilityListener != null) {
            mOnTextToolbarVisibilityListener
                    .onTextToolbarVisibilityChanged(
                            mTextToolbar.getVisibility());
        }
    }

    public interface OnTextToolbarVisibilityListener {
        public void onTextToolbarVisibilityChanged(int visibility);

        public void onBottomLayoutSizeChanged();
    }

    /**
     * Does the same as the checkbox branch of refreshTextToolbar, but without first re-enabling
     * the buttons.
     */
    public void forceCheckBoxEnabled() {
        mTextToolbar.getCheckBoxButton().setSelected(true);
        mTextToolbar.disableAlignmentButton();
    }

    /**
     * A button color of 0 is treated as unset and not reapplied. An open panel switches the editor
     * to viewer mode, which hides the toolbar but not the panel.
     */
    public void onResumed() {
        if (!(mTextToolbar.getColorButton() instanceof TextColorButton)) {
            return;
        }
        TextColorButton colorButton = (TextColorButton) mTextToolbar.getColorButton();
        int color = colorButton.getColor();
        if (colorButton.getColor() != 0) {
            colorButton.setColor(color);
            mTextToolbar.setColor(color);
        }

        if (mTextToolbar.getColorButtonBG().isSelected()) {
            setViewerMode();
        }
    }

    public void setOnToolbarSelectListener(OnToolbarSelectListener listener) {
        if (mTextToolbar != null) {
            mTextToolbar.setOnToolbarSelectListener(listener);
        }
    }

    /**
     * Drawing mode hides the toolbar, divider and meta view, and closes the color panel.
     */
    public void hide() {
        setDrawingMode();
    }

    /**
     * Re-enables every toolbar button first. Only the checkbox type then reselects the checkbox
     * and disables alignment; other types just deselect it.
     */
    public void refreshTextToolbar(int type) {
        mTextToolbar.enableTextToolbarButton();
        if (type == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
            mTextToolbar.getCheckBoxButton().setSelected(true);
            mTextToolbar.disableAlignmentButton();
        } else {
            mTextToolbar.getCheckBoxButton().setSelected(false);
        }
    }

    /**
     * These meta-info delegations have no null check and need onFinishInflate to have run.
     */
    public void loadMemo(Memo memo) {
        mQMetaInfoView.loadMemo(memo);
    }

    public void saveReminder() {
        mQMetaInfoView.saveReminder();
    }

    public boolean isMetaChanged() {
        return mQMetaInfoView.isChanged();
    }

    /**
     * The back-key listener and the keyboard listener consult this checker; the keyboard listener
     * skips its resize logic while it is null.
     */
    public void setEditorStatusChecker(EditorStatusChecker checker) {
        mEditorStatusChecker = checker;
    }

    /**
     * Each layout pass computes the keypad height as root height minus the visible frame bottom;
     * for example 2400 - 1500 = 900 px. It then resizes the panel and reports a size change.
     */
    private void checkKeyboardHeight(final View parentLayout) {

        parentLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        // Root height minus the picker, toolbar and IME heights;
                        // changeKeyboardHeight only checks whether this exceeds 100.
                        int visibilityHeight = screenHeight - (getColorPickerHeight() +
                                (int) getContext().getResources()
                                        .getDimension(R.dimen.text_toolbar_height)
                                + (int) getContext().getResources()
                                        .getDimension(R.dimen.ime_layout_height));
                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        if (mEditorStatusChecker != null) {
                            changeKeyboardHeight(keypadHeight, visibilityHeight,
                                    mEditorStatusChecker.isTextEditMode());
                        }

                        if (mOnTextToolbarVisibilityListener != null) {
                            mOnTextToolbarVisibilityListener.onBottomLayoutSizeChanged();
                        }

                        // Removes itself once the color button is unselected, or is selected in
                        // text edit mode with a keypad shorter than the picker. It stays
                        // registered while the checker is null.
                        if (mTextToolbar.getColorButtonBG() != null &&
                                (mEditorStatusChecker != null && (!mTextToolbar.getColorButtonBG().isSelected()
                                        || mTextToolbar.getColorButtonBG().isSelected()
                                                && mEditorStatusChecker.isTextEditMode()
                                                && keypadHeight < mColorPickerHeight))) {
                            Log.d("EditorBottomLayout", "onGlobalLayout: removed");
                            parentLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });

    }

    /**
     * Returns false before inflation, and for about 300 ms after setTextEditMode because the
     * toolbar is shown late.
     */
    public boolean isTextToolbarShowing() {
        if (mTextToolbar == null) {
            return false;
        }
        return mTextToolbar.getVisibility() == View.VISIBLE;
    }

    /**
     * Resizes a visible panel and closes it while the toolbar shows. It refreshes the picker now,
     * or defers the refresh to the attach-time setup when the picker is not built yet.
     */
    public void updateColorPickerLayout() {
        updateHeight();
        dismiss(isTextToolbarShowing());
        if (mColorPicker != null) {
            mColorPicker.refresh();
        } else {
            Logd.d(TAG, "[updateColorPickerLayout] register job for executing later.");
            mPostJob = new Runnable() {
                @Override
                public void run() {
                    Logd.d(TAG, "[updateColorPickerLayout] mColorPicker refreshed by job");
                    mColorPicker.refresh();
                }
            };
        }
    }

    /**
     * Defaults to the normal channel. The home-panel channel hides the meta view at once, and
     * setViewerMode keeps it hidden.
     */
    private int mChannel = EditorConstant.CHANNEL_EDITOR_NORMAL;
    public void setChannel(int channel) {
        mChannel = channel;
        if(mChannel == EditorConstant.CHANNEL_EDITOR_HOMEPANEL) {
            mQMetaInfoView.setVisibility(GONE);
        }
    }

    /**
     * These dialog calls are forwarded only when the meta-info view exists.
     */
    public void changeDialogForMultiWindow() {
        if (mQMetaInfoView != null) {
            mQMetaInfoView.changeDialogForMultiWindow();
        }
    }

    public void saveDialogStatusAndDismiss() {
        if (mQMetaInfoView != null) {
            mQMetaInfoView.saveDialogStatusAndDismiss();
        }
    }

    public void restoreDialog() {
        if (mQMetaInfoView != null) {
            mQMetaInfoView.restoreDialog();
        }
    }

    /**
     * Notifies after every layout pass, whether or not the bounds changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mOnTextToolbarVisibilityListener != null) {
            mOnTextToolbarVisibilityListener.onBottomLayoutSizeChanged();
        }
    }

    public TextToolbar getTextToolbar() {
        return mTextToolbar;
    }

    /**
     * Only stores the style; it takes effect on the next setPaperColor.
     */
    public void setPaperStyle(int paperStyle) {
        mPaperStyle = paperStyle;
    }


    /**
     * Like the other meta-info delegations, these dereference the view without a null check.
     */
    public void stopFindLocation() {
        mQMetaInfoView.stopFindLocation();
    }

    public void dismissLocationReminderDiag() {
        mQMetaInfoView.dismissLocationReminderDiag();
    }

    public void setBottomRoation(boolean isRoable) {
        mQMetaInfoView.setBottomRoation(isRoable);
    }
}
