/*
 * Builds the editor's button row and keeps one tool button selected at a time. Taps become updates
 * to a shared EditorToolBarSettings plus calls on an OnEditorToolbarListener. Construction runs
 * initialize, which creates the settings, undo/redo handler and views; setManager must then supply
 * the PenManager, since setButtonSelected does nothing without it. A first tap on a tool selects
 * it, and a tap on the already selected tool opens its settings popup. Settings load on attach and
 * save when the window goes GONE or detaches, and changeToolbar can swap the button row for a
 * SearchView.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.ui.editor.font.FontDownloadConnection;
import com.lge.qmemoplus.ui.editor.font.FontManager;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.toolbar.favorite.FavoritePenPopup;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.BasePentoolView;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSet;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PentoolManager;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

/**
 * The toolbar is its own click listener for every button it wires in findViews, so all button taps
 * arrive at onClick and are dispatched there by view id.
 */
public class EditorToolbar extends LinearLayout implements EditorStatusChecker, View.OnClickListener {

    private static final String TAG = EditorToolbar.class.getSimpleName();
    /**
     * MODE_NORMAL and MODE_SEARCH are the values stored in mActionbarMode by changeToolbar; the
     * search-related methods act only while the mode is MODE_SEARCH.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SEARCH = 1;

    protected static final int mBlurPopUpLeft = 215;
    protected static final int mBlurPopUpTop = 950;

    /**
     * One settings object shared with every popup this class creates (eraser, font, favorite pen
     * and pen tool callbacks), so type and colour changes made from any of them land in the same
     * place.
     */
    protected EditorToolBarSettings mEditorToolbarSettings;

    /**
     * Default shared preferences of the view's context; insertLayout reads and clears the one-time
     * "insertFlag" key through them.
     */
    public SharedPreferences mPrefs;
    public SharedPreferences.Editor mPrefsEditor;

    protected UndoRedoManager mUndoRedoManager;
    /**
     * Passed to loadAllFromPref on every load; nothing in this class changes it from false.
     */
    protected boolean mQuickTaskCrop = false;

    /**
     * Message code the undo/redo push listener posts; the handler answers it by re-reading both
     * history sizes.
     */
    protected static final int UNDOREDO_PUSH_MESSAGE = 100;
    /**
     * Bound to the main looper in initUndoRedoHandler, so an undo/redo push reported from any
     * thread still updates the button views on the UI thread.
     */
    protected Handler mHandler;

    /**
     * Group label sent with every CommonUtils.addMLTLog call from onClick; initialize switches it
     * to the quick-toolbar label when hosted by QuickModeActivity.
     */
    protected String mMLTGroupName = "Qmemo_Toolbar";

    protected OnEditorToolbarListener mOnEditorToolbarListener;
    protected OnSearchBackListener mOnSearchBackListener;

    /**
     * Holds NORMAL_PEN or CALLIGRAPHY_FONT_FIRST, whichever drawing tool setButtonSelected saw
     * last; the clear-all listener uses it to go back to that tool after erasing everything.
     */
    protected int mPrevSelectedPenType;
    /**
     * mRedoSize and mUndoSize cache the history sizes; only the UNDOREDO_PUSH_MESSAGE handler
     * refreshes them.
     */
    protected int mRedoSize;
    protected int mUndoSize;

    protected PenManager mPenManager;
    /**
     * Last tool id given to setButtonSelected other than FAVOURITE_PEN; used to restore the
     * previous tool after the favorite popup closes or when calligraphy cannot start yet.
     */
    private int mLastSelectedTool = 0;
    protected ImageView mFavoritePen;
    protected ToolBarButton mPenButton;
    /**
     * Set by the text button's touch listener on ACTION_UP, which arrives before the click
     * callback, and then passed to onTextButtonSelect.
     */
    private boolean mSelectedByPen = false;
    /**
     * Counts delayed re-dispatches of a click made before the listener was set; onClick resets it
     * only when it gives up.
     */
    private int mClickRetryCount = 0;

    protected EraserSelectorPopup mEraserSelectorPopup;
    protected ScratchEraserSelectorPopup mScratchEraserSelectorPopup;
    protected FavoritePenPopup mFavoritePenPopup;

    /**
     * Lasso button that also draws the current slice type through setSliceButton.
     */
    protected ToolBarLassoButton mLassoButton;
    protected LassoSelectorPopup mLassoSelectorPopup;
    protected CalligraphyGuidePopup mCalligraphyGuidePopup;
    protected ViewGroup mToolBar;
    /**
     * The button with id calligraphyButton; its preview and colour follow the calligraphy font
     * type and colour in the settings.
     */
    protected ToolBarButton mConvertFontButton;
    protected ImageView mCalliLassoButton;
    protected ImageView mShareButton;
    protected PenSelectorPopup mPenSelectorPopup;
    protected FontSelectorPopup mFontSelectorPopup;
    protected ImageView mEraserButton;
    protected ImageView mUndoButton;
    protected ImageView mRedoButton;
    protected ImageView mSaveButton;
    protected ImageView mTextButton;
    protected ImageView mMenuButton;
    protected ImageView mCropButton;
    protected ImageView mInstantCapture;

    public EditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initialize, because findViews inflates the layout with this context.
        mActionbarContext = context;
        initialize(context);
    }

    /**
     * Same as the two-argument constructor, with a default style attribute passed through.
     */
    public EditorToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActionbarContext = context;
        initialize(context);
    }

    /**
     * Lets the caller supply a separate context for inflating the layout and building the
     * SearchView, while the view itself lives in context.
     */
    public EditorToolbar(Context context, Context actionbarcontext) {
        super(context);
        mActionbarContext = actionbarcontext;
        initialize(context);
    }

    public EditorToolBarSettings getEditorToolbarSettings() {
        return mEditorToolbarSettings;
    }

    /**
     * Replaces the settings object created in initialize; popups built earlier keep the object
     * they were given.
     */
    public void setEditorToolbarSettings(EditorToolBarSettings settings) {
        mEditorToolbarSettings = settings;

    }

    public void setOnEditorToolbarListener(OnEditorToolbarListener listener) {
        mOnEditorToolbarListener = listener;
    }

    public void setOnSearchBackListener(OnSearchBackListener listener) {
        mOnSearchBackListener = listener;
    }

    /**
     * The settings must exist before init runs, because findViews and the later handlers read
     * them. The activity name is checked only after init, so it affects logging labels and nothing
     * in the view setup.
     */
    public void initialize(Context context) {
        mEditorToolbarSettings = new EditorToolBarSettings(context);
        // Uses the view's own context rather than the parameter; for the constructors shown they
        // are the same object.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        init();

        String activityName = context.getClass().getSimpleName();
        if ("QuickModeActivity".equals(activityName)) {
            mMLTGroupName = "Qmemo_Quick_Toolbar";
        }
    }

    /**
     * Call after construction and before any tool is selected. setButtonSelected returns early
     * while mPenManager is null, and registering the undo listener needs the manager too.
     */
    public void setManager(PenManager penManager, UndoRedoManager undoRedoManager) {
        mPenManager = penManager;
        mUndoRedoManager = undoRedoManager;
        setUndoRedoListener();
        mEditorToolbarSettings.setPenManager(mPenManager);
    }

    /**
     * The undo handler is created before findViews, so mHandler exists before any push listener
     * can fire.
     */
    protected void init() {
        initUndoRedoHandler();
        findViews();

        // On light-version or folder devices the drawing and editing buttons are removed; the save
        // button is removed only when the device is light-version and not a folder phone.
        if (DeviceInfoUtils.isLightVersion(getContext()) || DeviceInfoUtils.isFolderSmartPhone(getContext())) {
            if (!DeviceInfoUtils.isFolderSmartPhone(getContext())) {
                mSaveButton.setVisibility(View.GONE);
            }

            mUndoButton.setVisibility(View.GONE);
            mRedoButton.setVisibility(View.GONE);
            mTextButton.setVisibility(View.GONE);
            mConvertFontButton.setVisibility(View.GONE);
            mFavoritePen.setVisibility(View.GONE);
            mPenButton.setVisibility(View.GONE);
            mEraserButton.setVisibility(View.GONE);
            mLassoButton.setVisibility(View.GONE);
            mCalliLassoButton.setVisibility(View.GONE);
            mInstantCapture.setVisibility(View.GONE);
        }
    }

    /**
     * The handler only touches views, so it must run on the main looper; pushes from the undo
     * manager are funnelled through it by setUndoRedoListener.
     */
    protected void initUndoRedoHandler() {
        mHandler = new Handler(this.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UNDOREDO_PUSH_MESSAGE) {
                    // History sizes come from the manager set in setManager, so this message must
                    // not arrive before setManager has run.
                    mUndoSize = mUndoRedoManager.getUndoHistorySize();
                    mRedoSize = mUndoRedoManager.getRedoHistorySize();
                    // Undo is enabled exactly when there is at least one undo entry, e.g. a size
                    // of 2 enables it and 0 disables it.
                    if (mUndoSize != 0) {
                        mUndoButton.setEnabled(true);
                        mUndoButton.setEnabled(true);
                    } else {
                        mUndoButton.setEnabled(false);
                        mUndoButton.setEnabled(false);
                    }

                    // The same rule for redo: a size of 0 disables the button and any other size
                    // enables it.
                    if (mRedoSize != 0) {
                        mRedoButton.setEnabled(true);
                        mRedoButton.setEnabled(true);
                    } else {
                        mRedoButton.setEnabled(false);
                        mRedoButton.setEnabled(false);
                    }
                }
            }
        };
    }

    /**
     * Context used to inflate the button layout and to create the SearchView; findViews falls back
     * to getContext() when it is null.
     */
    protected Context mActionbarContext;

    protected void findViews() {
        Log.d(TAG, "[findViews()]");
        // The three-argument constructor may receive a null action bar context, so fall back to
        // the view's own context before inflating.
        if (mActionbarContext == null) {
            mActionbarContext = getContext();
        }

        // inflate a layout
        View.inflate(mActionbarContext, R.layout.layout_editor_toolbar, this);

        // The inflated RelativeLayout holding all buttons; changeToolbar hides and shows it, and
        // setNormalLayout measures against its width.
        mToolBar = (RelativeLayout) findViewById(R.id.toolbar);

        // add save buttons in editor toolbar.
        (mSaveButton = (ImageView) findViewById(R.id.saveButton)).setOnClickListener(this);

        // The save button is dropped on small phones: screens under HDPI that are not qHD, not
        // tablets and not folder phones.
        if (DeviceInfoUtils.isUnderHDPI(getContext()) && !DeviceInfoUtils.isqHD(getContext()) && !DeviceInfoUtils.isTablet() && !DeviceInfoUtils.isFolderSmartPhone(getContext())) {
            // SaveButtion have to be invisibility.
            mSaveButton.setVisibility(View.GONE);
        }

        (mUndoButton = (ImageView) findViewById(R.id.undoButton)).setOnClickListener(this);
        // Undo and redo start disabled and stay so until the first push message reports a non-zero
        // history.
        mUndoButton.setEnabled(false);
        (mRedoButton = (ImageView) findViewById(R.id.redoButton)).setOnClickListener(this);
        mRedoButton.setEnabled(false);
        // In right-to-left languages the icons are swapped so the arrows point the mirrored way;
        // the ids and click handling stay the same, so undoButton still undoes.
        if(DeviceInfoUtils.isRTLLanguage()){
            mRedoButton.setImageResource(R.drawable.btn_editor_actionbar_undo);
            mUndoButton.setImageResource(R.drawable.btn_editor_actionbar_redo);
        }
        (mTextButton = (ImageView) findViewById(R.id.textButton)).setOnClickListener(this);
        // Returns false so the touch is not consumed and the normal click still fires after this
        // records whether pointer 0 was a stylus.
        mTextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "[onTouch] text button is touched by pen");
                        // Any tool type other than TOOL_TYPE_STYLUS, e.g. a finger, stores false.
                        mSelectedByPen = (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) ? true : false;
                        break;
                }
                return false;
            }
        });
        (mFavoritePen = (ImageView) findViewById(R.id.favoritePenButton)).setOnClickListener(this);
        (mPenButton = (ToolBarButton) findViewById(R.id.penButton)).setOnClickListener(this);
        (mEraserButton = (ImageView) findViewById(R.id.eraserButton)).setOnClickListener(this);
        // The eraser button is shown only on non-tablet layouts; tablet layouts hide it entirely.
        if (!DeviceInfoUtils.isTabletLayout(getContext())) {
            mEraserButton.setVisibility(View.VISIBLE);
        } else {
            mEraserButton.setVisibility(View.GONE);
        }
        (mConvertFontButton = (ToolBarButton) findViewById(R.id.calligraphyButton)).setOnClickListener(this);
        // Calligraphy becomes visible only when both pen support and the calligraphy dictionary
        // are present; otherwise it keeps the layout's own visibility.
        if (SystemPropertyInfoUtils.isPenSupported(getContext()) && DeviceInfoUtils.isSupportCalligraphyDictionary(this.getContext())) {
            mConvertFontButton.setVisibility(View.VISIBLE);
        }
        (mLassoButton = (ToolBarLassoButton) findViewById(R.id.lassoButton)).setOnClickListener(this);
        // The lasso button gets a LASSO preview up front but starts hidden.
        mLassoButton.setSliceButton(ToolBarConfig.LASSO);
        mLassoButton.setVisibility(View.GONE);
        (mCalliLassoButton = (ImageView) findViewById(R.id.calliLassoButton)).setOnClickListener(this);
        (mInstantCapture = (ImageView) findViewById(R.id.instantCapture)).setOnClickListener(this);
        // Instant capture is shown only when isInstantCaptureAvailable holds; onResume and
        // onConfigurationChanged re-evaluate this later.
        if (isInstantCaptureAvailable()) {
            mInstantCapture.setVisibility(View.VISIBLE);
        }
        (mMenuButton = (ImageView) findViewById(R.id.menuButton)).setOnClickListener(this);

        // Keyboard focus moving down from any toolbar button goes to the view with id text_view.
        mSaveButton.setNextFocusDownId(R.id.text_view);
        mUndoButton.setNextFocusDownId(R.id.text_view);
        mRedoButton.setNextFocusDownId(R.id.text_view);
        mTextButton.setNextFocusDownId(R.id.text_view);
        mConvertFontButton.setNextFocusDownId(R.id.text_view);
        mFavoritePen.setNextFocusDownId(R.id.text_view);
        mPenButton.setNextFocusDownId(R.id.text_view);
        mEraserButton.setNextFocusDownId(R.id.text_view);
        mLassoButton.setNextFocusDownId(R.id.text_view);
        mCalliLassoButton.setNextFocusDownId(R.id.text_view);
        mMenuButton.setNextFocusDownId(R.id.text_view);
    }

    /**
     * Safe to call before setManager because it returns without a manager; the listener only posts
     * a message, so the push may come from any thread.
     */
    protected void setUndoRedoListener() {
        if (mUndoRedoManager == null) {
            return;
        }
        mUndoRedoManager.setOnUndoRedoPushListener(new UndoRedoManager.OnUndoRedoPushListener() {
            @Override
            public void onUndoRedoPush() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(UNDOREDO_PUSH_MESSAGE);
                }
            }
        });
    }

    /**
     * Every button tap passes through here. The pen tool popup is closed first, then the tapped
     * button is logged, its local handler runs and the listener is told. Each branch calls
     * insertLayout first.
     */
    @Override
    public void onClick(final View v) {
        // Clicks before setOnEditorToolbarListener are re-dispatched. With the counter at 0,
        // attempts at counts 0, 1, 2 and 3 each schedule a retry, so one click can wait about 1.2
        // s. At count 4 the counter drops to 0 and the click is discarded.
        if (mOnEditorToolbarListener == null) {
            // Listener not set yet: retry in 300ms, a few times at most.
            if (mClickRetryCount > 3) {
                mClickRetryCount = 0;
                return;
            }
            // new Handler() binds to the calling thread's looper, which for a click is the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditorToolbar.this.onClick(v);
                }
            }, 300);
            mClickRetryCount++;
            return;
        }
        // The id decides the branch; ids without a case still pass through closePenPopupIfneeded
        // and the log line.
        int viewId = v.getId();
        final Context context = getContext();

        // if no pen button selected, close pen popup window.
        closePenPopupIfneeded(viewId);

        Logd.d(TAG, "[onClick] toolbar clicked. " + v);
        switch (viewId) {
            case R.id.saveButton: {
                // For save, the listener is only told; the toolbar's own state does not change.
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Save");
                mOnEditorToolbarListener.onSaveButtonSelect();
                break;
            }
            case R.id.textButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Text");
                // The toast is shown before the handler runs, because it checks v.isSelected() and
                // skips buttons that are already selected.
                showSelectedModeToast(context, v);
                onTextButtonClick(context, v);
                mOnEditorToolbarListener.onTextButtonSelect(mSelectedByPen);
                break;
            }
            case R.id.calligraphyButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Convert Font");
                showSelectedModeToast(context, v);
                // Passing true lets a first selection show the calligraphy guide popup; the
                // clear-all path passes false.
                onCalligraphyButtonClick(context, v, true);
                mOnEditorToolbarListener.onConvertFontButtonSelect();
                break;
            }
            case R.id.calliLassoButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Convert Font Lasso");
                showSelectedModeToast(context, v);
                onCalliLassoButtonClick(context, v);
                mOnEditorToolbarListener.onConvertFontLassoButtonSelect();
                break;
            }
            // Instant capture has no local handler; the listener alone decides what happens.
            case R.id.instantCapture: {
                insertLayout();
                showSelectedModeToast(context, v);
                mOnEditorToolbarListener.onInstantCaptureButtonSelect();
                break;
            }
            case R.id.menuButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Menu");
                // The listener is told before the menu button's selected state is toggled.
                mOnEditorToolbarListener.onMenuClick();
                onMenuButtonClick(v);
                break;
            }
            case R.id.eraserButton: {
                insertLayout();
                // The eraser behaves differently when the hosting activity's simple class name is
                // ScratchActivity (case-insensitive, trimmed); there the scratch eraser popup and
                // callback are used.
                if ("ScratchActivity".equalsIgnoreCase(context.getClass().getSimpleName().trim())) {
                    CommonUtils.addMLTLog(context, mMLTGroupName, "ScratchEraser");
                    showSelectedModeToast(context, v);
                    onScractchEraserButtonClick(context, v);
                    mOnEditorToolbarListener.onScratchEraserButtonSelect();
                } else {
                    CommonUtils.addMLTLog(context, mMLTGroupName, "Eraser");
                    showSelectedModeToast(context, v);
                    onEraserButtonClick(context, v);
                    mOnEditorToolbarListener.onEraserButtonSelect();
                }
                break;
            }
            case R.id.lassoButton: {
                insertLayout();
                showSelectedModeToast(context, v);
                // The listener's return value decides whether the lasso is logged and selected;
                // when it returns false the toolbar's selection is left unchanged.
                if (mOnEditorToolbarListener.onLassoButtonSelect()) {
                    CommonUtils.addMLTLog(context, mMLTGroupName, "Lasso");
                    onLassoButtonClick(context, v);
                }
                break;
            }
            case R.id.undoButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Undo");
                // The listener is told before the undo manager performs the undo; the resulting
                // history change re-enables the buttons through the push message.
                mOnEditorToolbarListener.onUndoButtonSelect();
                mUndoRedoManager.undo();
                break;
            }
            case R.id.redoButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Redo");
                // Same order for redo: listener first, then the undo manager.
                mOnEditorToolbarListener.onRedoButtonSelect();
                mUndoRedoManager.redo();
                break;
            }
            case R.id.penButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Pen");
                showSelectedModeToast(context, v);
                onPenButtonClick(context, v);
                mOnEditorToolbarListener.onPenButtonSelect();
                break;
            }
            case R.id.favoritePenButton: {
                insertLayout();
                CommonUtils.addMLTLog(context, mMLTGroupName, "Favorite Pen");
                showSelectedModeToast(context, v);
                // The pen tool manager is built on first need and kept in the field, so later taps
                // reuse the same instance.
                if (mPentoolManager == null) {
                    mPentoolManager = getPentoolManager(context);
                }
                onFavoritePenButtonClick(context, mPentoolManager);
                mOnEditorToolbarListener.onFavoriteButtonSelect();
                break;
            }
        }
    }

    /**
     * Marks the eraser as the tool both in the settings and on the buttons without opening the
     * eraser popup.
     */
    public void selectEraser() {
        mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
        setButtonSelected(ToolBarConfig.ERASER);
    }

    /**
     * Selects the eraser exactly as selectEraser does: same settings type and same button.
     */
    public void selectScratchEraser() {
        mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
        setButtonSelected(ToolBarConfig.ERASER);
    }

    /**
     * Both the settings type and the slice type become LASSO, so the lasso button preview rendered
     * by setButtonSelected shows the plain lasso.
     */
    public void selectLasso() {
        mEditorToolbarSettings.setType(ToolBarConfig.LASSO);
        mEditorToolbarSettings.setSliceType(ToolBarConfig.LASSO);
        setButtonSelected(ToolBarConfig.LASSO);
    }

    /**
     * Whatever calligraphy font type is stored becomes the active type, while the button is always
     * marked as CALLIGRAPHY_FONT_FIRST; its preview and colour are then redrawn from the stored
     * font settings.
     */
    public void selectCalligraphy() {
        mEditorToolbarSettings.setType(mEditorToolbarSettings.getCalligraphyFontType());
        setButtonSelected(ToolBarConfig.CALLIGRAPHY_FONT_FIRST);
        mConvertFontButton.setPenButtonPreview(mEditorToolbarSettings.getCalligraphyFontType(), mEditorToolbarSettings.getCalligraphyFontColor());
        mConvertFontButton.setColor(mEditorToolbarSettings.getCalligraphyFontColor());
    }

    /**
     * The active type is re-derived from the settings with the eraser button's visibility as
     * input. The preview colour comes from the PenManager, and setColor uses the settings colour.
     * This needs setManager to have run.
     */
    public void selectPen() {
        mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        setButtonSelected(ToolBarConfig.NORMAL_PEN);
        mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
        mPenButton.setColor(mEditorToolbarSettings.getColor());
    }

    /**
     * One-time action: while "insertFlag" is unset or true, the first toolbar tap stores false and
     * hides EditorActivity's frame layout. Every later tap finds false and does nothing.
     */
    public void insertLayout() {
        if (mPrefs != null) {
            if (mPrefs.getBoolean("insertFlag", true)) {
                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putBoolean("insertFlag", false);
                // apply() writes asynchronously, but the in-memory preferences already return
                // false for the next tap.
                mPrefsEditor.apply();
                if (getContext() instanceof EditorActivity) {
                    ((EditorActivity) getContext()).frameLayoutVisible(false);
                }
            }
        }
    }

    /**
     * A tap on the already selected pen toggles the pen tool popup, and a dismissal also resets
     * its position. A tap while another tool is selected only switches to the pen. The else branch
     * dereferences mPenManager, so setManager must have run.
     */
    protected void onPenButtonClick(Context context, View v) {
        if (v.isSelected()) {
            if (mPentoolManager == null) {
                mPentoolManager = getPentoolManager(context);
            }

            if (mPentoolManager.isShowing()) {
                mPentoolManager.dismiss();
                mPentoolManager.initPosition();
            } else {
                mPentoolManager.show();
            }
        } else {
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
            setButtonSelected(ToolBarConfig.NORMAL_PEN);
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
            mPenButton.setColor(mEditorToolbarSettings.getColor());
        }
    }

    /**
     * mPaletteSet is created lazily by getPaletteSet or getPentoolManager and handed to the pen
     * tool manager through its callback. mPentoolManager holds the single pen tool manager once
     * built.
     */
    protected PaletteSet mPaletteSet;
    protected PentoolManager mPentoolManager;

    /**
     * Creates the palette on first call, so the pen tool manager and external callers see the same
     * instance.
     */
    public PaletteSet getPaletteSet() {
        if (mPaletteSet == null) {
            mPaletteSet = new PaletteSet(getContext());
        }
        return mPaletteSet;
    }

    /**
     * Each call builds a new PentoolManager, so callers store the result in mPentoolManager and
     * check for null first. The callback sends pen type and colour changes back to the pen button
     * and exposes the shared settings.
     */
    protected PentoolManager getPentoolManager(Context context) {

        // initialize here for picking pen in pentoolmanager
        if (mPaletteSet == null) {
            mPaletteSet = new PaletteSet(context);
        }

        return (new PentoolManager(context, new PentoolManager.IPenToolManager() {
            @Override
            public PaletteSet getPaletteSet() {
                return mPaletteSet;
            }

            @Override
            public void onPenChanged(int penType) {
                // The preview takes its colour from the PenManager rather than the settings.
                mPenButton.setPenButtonPreview(penType, mPenManager.getPenSetting().getColor());
            }

            @Override
            public void onPenColorChanged(int color) {
                mPenButton.setColor(color);
            }

            @Override
            public EditorToolBarSettings getEditorToolbarSetting() {
                return mEditorToolbarSettings;
            }
        }));
    }

    /**
     * Resets the pen tool popup's position when it exists; otherwise it only logs.
     */
    public void initPentoolPosition() {
        if (mPentoolManager != null) {
            mPentoolManager.initPosition();
        } else {
            Logd.d(TAG + "[initPentoolPosition] mPentoolManager is null");
        }
    }

    /**
     * Dismisses the pen tool popup only if one exists and is showing.
     */
    public void dismissPentoolManager() {
        if (mPentoolManager != null && mPentoolManager.isShowing()) {
            mPentoolManager.dismiss();
        }
    }

    /**
     * Tapping any other button closes the pen tool popup. The pen button itself is excluded so
     * onPenButtonClick can toggle the popup on a second tap.
     */
    private void closePenPopupIfneeded(int viewId) {
        if (viewId != R.id.penButton) {

            if (mPentoolManager != null && mPentoolManager.isShowing()) {
                mPentoolManager.dismiss();
            }
        }
    }

    /**
     * Marks the favorite pen as selected, which leaves mLastSelectedTool unchanged, then shows the
     * favorite popup. The popup is built on first use and rebuilt after each dismissal.
     */
    protected void onFavoritePenButtonClick(final Context context, PentoolManager pentoolManager) {
        mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        setButtonSelected(ToolBarConfig.FAVOURITE_PEN);
        if (mFavoritePenPopup == null) {
            mFavoritePenPopup = getFavoritePenPopup(context, pentoolManager);
            mFavoritePenPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // On dismissal the popup is disposed and the field nulled before acting, so
                    // the next tap builds a fresh popup. previewSelected is read first because the
                    // popup is gone after dispose.
                    boolean previewSelected = false;
                    if (mFavoritePenPopup != null) {
                        previewSelected = mFavoritePenPopup.isPreviewSelected;
                        mFavoritePenPopup.dispose();
                        mFavoritePenPopup = null;
                    }

                    // If the user picked a pen in the popup, the pen becomes active. Otherwise the
                    // tool recorded before the favorite tap comes back, routed through
                    // EditorActivity when that is the host.
                    if (previewSelected) {
                        if (context instanceof EditorActivity) {
                            ((EditorActivity) context).selectPen();
                        } else {
                            selectPen();
                        }
                    } else {
                        if (context instanceof EditorActivity) {
                            ((EditorActivity) context).setLastSelectedTool();
                            ((EditorActivity) context).returnToLastSelectedTool();
                        } else {
                            returnToLastSelectedTool(mLastSelectedTool);
                        }
                    }
                }
            });
        }
        showFavoritePenPopup();
    }

    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    /**
     * Restores a tool by id. Pen, lasso and calligraphy reuse their select methods, while text and
     * eraser only change button state through setButtonSelected. Any other id, e.g. FAVOURITE_PEN
     * or 0, does nothing.
     */
    public void returnToLastSelectedTool(int inputTool) {
        Logd.d(TAG, "[returnToLastSelectedTool] : " + mLastSelectedTool);
        switch (inputTool) {
            case ToolBarConfig.NORMAL_PEN: { // pen
                selectPen();
                break;
            }
            case ToolBarConfig.LASSO: { // lasso
                selectLasso();
                break;
            }
            case ToolBarConfig.TEXT: { // text
                setButtonSelected(ToolBarConfig.TEXT);
                break;
            }
            case ToolBarConfig.ERASER: { // eraser
                setButtonSelected(ToolBarConfig.ERASER);
                break;
            }
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST: { // calligraphy
                selectCalligraphy();
                break;
            }
        }
    }

    /**
     * Unlike returnToLastSelectedTool, this replays a tap on the button. Clearing its selected
     * state first makes onClick treat it as a first tap, so the tool is selected and the listener
     * notified instead of a settings popup opening.
     */
    public void returnToPreSelectedToolByIconClick(int inputTool) {
        Logd.d(TAG, "[returnToLastSelectedTool] : " + mLastSelectedTool);
        switch (inputTool) {
            case ToolBarConfig.NORMAL_PEN: {
                findViewById(R.id.penButton).setSelected(false);
                onClick(findViewById(R.id.penButton));
                break;
            }
            case ToolBarConfig.LASSO: {
                findViewById(R.id.lassoButton).setSelected(false);
                onClick(findViewById(R.id.lassoButton));
                break;
            }
            case ToolBarConfig.TEXT: {
                findViewById(R.id.textButton).setSelected(false);
                onClick(findViewById(R.id.textButton));
                break;
            }
            case ToolBarConfig.ERASER: {
                findViewById(R.id.eraserButton).setSelected(false);
                onClick(findViewById(R.id.eraserButton));
                break;
            }
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST: {
                findViewById(R.id.calligraphyButton).setSelected(false);
                onClick(findViewById(R.id.calligraphyButton));
                break;
            }
        }
    }

    /**
     * Reused toast so rapid taps update one message instead of stacking several.
     */
    private Toast mSelectedModeToast;

    /**
     * Shows the tapped button's tooltip as a toast. It appears only when the system-property check
     * passes, the host is EditorActivity and the button is not yet selected.
     */
    private void showSelectedModeToast(Context context, View v) {
        if (SystemPropertyInfoUtils.isSoftBankModel()) {
            String clazz = context.getClass().getSimpleName();
            if (clazz.equals(EditorActivity.class.getSimpleName())) {
                if (v.isSelected()) {
                    return;
                }
                if (mSelectedModeToast == null) {
                    // The toast is created once; later calls only replace its text.
                    mSelectedModeToast = Toast.makeText(getContext(), v.getTooltipText(), Toast.LENGTH_SHORT);
                }

                int[] location = new int[2];
                v.getLocationInWindow(location);
                int y = getMeasuredHeight();
                mSelectedModeToast.setText(v.getTooltipText());
                // If the toast is already on screen, the new text is applied but the position is
                // not recalculated.
                if (mSelectedModeToast.getView().isShown()) {
                    return;
                }

                View view = mSelectedModeToast.getView();
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                // The toast sits below the toolbar by half its own height. E.g. a toolbar height
                // of 120 and a toast height of 80 give y = 160. A base rect top of 300 and an
                // indicator size of 60 then add 240, for y = 400.
                y += view.getMeasuredHeight() / 2;

                Rect baseRect = DeviceInfoUtils.getBaseRect(getContext());
                if (baseRect != null) {
                    int correctionValue = DeviceInfoUtils.getIndicatorSize(getContext());
                    y += (baseRect.top - correctionValue);
                }
                mSelectedModeToast.setGravity(Gravity.TOP | Gravity.CENTER, 0, y);
                mSelectedModeToast.show();
            }
        }
    }

    /**
     * Factory methods are protected so a subclass can supply different popups; each uses mToolBar
     * as anchor and the shared settings.
     */
    protected PenSelectorPopup getPenSelectorPopup(Context context) {
        return (new PenSelectorPopup(context, mToolBar, mEditorToolbarSettings));
    }

    protected FavoritePenPopup getFavoritePenPopup(Context context, PentoolManager pentoolManager) {
        return (new FavoritePenPopup(context, mToolBar, pentoolManager, mEditorToolbarSettings));
    }

    /**
     * Types of 0 or below are ignored; a positive type redraws the preview in the PenManager's
     * current colour.
     */
    public void setPenButtonPreview(int type) {
        if (type > 0)
            mPenButton.setPenButtonPreview(type, mPenManager.getPenSetting().getColor());
    }

    /**
     * Only recolours the pen button; the settings are not changed.
     */
    public void setPenColor(int color) {
        mPenButton.setColor(color);
    }

    public void setLassoButtonPreview(int type) {
        mLassoButton.setSliceButton(type);
    }

    /**
     * Expects mPenSelectorPopup to have been assigned before it is called.
     */
    protected void showPenSelector() {
        mPenSelectorPopup.show(ToolBarConfig.SHOWING_NORMAL_MODE);
    }

    /**
     * Called only after onFavoritePenButtonClick has ensured the popup exists.
     */
    protected void showFavoritePenPopup() {
        mFavoritePenPopup.show(ToolBarConfig.SHOWING_NORMAL_MODE);
    }

    protected void onTextButtonClick(Context context, View v) {
        // If the button is already selected, 
        // no useful event can be performed, just return
        if (v.isSelected()) {
        } else {
            setButtonSelected(ToolBarConfig.TEXT);
        }
    }

    /**
     * A tap on the already selected eraser opens the eraser settings popup with the clear-all
     * action. A first tap only selects the eraser. The popup is built lazily, and its dismiss
     * listener nulls the field so the next open builds a new one.
     */
    protected void onEraserButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mEraserSelectorPopup == null) {
                mEraserSelectorPopup = getEraserSelectorPopup(context);
                mEraserSelectorPopup.setOnClearAllBtnClickListener(mClearAllListener);
                mEraserSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (mEraserSelectorPopup != null) {
                            mEraserSelectorPopup = null;
                        }
                    }
                });
            }
            showEraserSelector();
        } else {
            selectEraser();
        }
    }

    /**
     * Scratch variant of the eraser tap. The popup is also disposed on dismissal before the field
     * is cleared.
     */
    protected void onScractchEraserButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mScratchEraserSelectorPopup == null) {
                mScratchEraserSelectorPopup = getScratchEraserSelectorPopup(context);
                mScratchEraserSelectorPopup.setOnClearAllBtnClickListener(mClearAllListener);
                mScratchEraserSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (mScratchEraserSelectorPopup != null) {
                            mScratchEraserSelectorPopup.dispose();
                            mScratchEraserSelectorPopup = null;
                        }
                    }
                });
            }
            showScratchEraserSelector();
        } else {
            selectScratchEraser();
        }
    }

    /**
     * Clear-all from an eraser popup closes that popup and then re-selects the previous drawing
     * tool. When the pen button is not selected, onPenButtonClick takes its select branch.
     * onClearAllSelect is sent last, after the tool switch.
     */
    protected OnClickListener mClearAllListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mEraserSelectorPopup != null) {
                mEraserSelectorPopup.dismiss();
            }

            if (mPrevSelectedPenType == ToolBarConfig.CALLIGRAPHY_FONT_FIRST) {
                // Passing false keeps the calligraphy guide popup from appearing on this automatic
                // switch.
                onCalligraphyButtonClick(getContext(), mConvertFontButton, false);
                mOnEditorToolbarListener.onConvertFontButtonSelect();
            } else {
                onPenButtonClick(getContext(), mPenButton);
                mOnEditorToolbarListener.onPenButtonSelect();
            }
            mOnEditorToolbarListener.onClearAllSelect();
        }
    };

    /**
     * A tap on the selected calligraphy button opens the font selector popup, building it once
     * with its listeners and otherwise refreshing its system font list. A first tap selects
     * calligraphy. If language data still needs downloading, the previous tool is restored
     * instead.
     */
    protected void onCalligraphyButtonClick(final Context context, View v, boolean calligraphyGuide) {
        if (v.isSelected()) {
            Log.d(TAG, "[onCalligraphyButtonClick] mFontSelectorPopup : " + mFontSelectorPopup);
            if (mFontSelectorPopup == null) {
                mFontSelectorPopup = getFontSelectorPopup(context);
                mFontSelectorPopup.setOnFontColorChangedListener(new OnFontColorChangedListener() {
                    @Override
                    public void onFontColorChanged(final int Color) {
                        mConvertFontButton.setColor(Color);
                    }
                });

                mFontSelectorPopup.setOnAddFontClickListener(new FontSelectorPopup.OnAddFontClickListener() {
                    @Override
                    public void onClick() {
                        // Opens the font download connection through the application context, then
                        // closes the selector.
                        FontDownloadConnection connector = FontDownloadConnection.getInstance(getContext().getApplicationContext());
                        connector.connectLGSmartWorld(getContext());
                        mFontSelectorPopup.dismiss();
                    }
                });

                mFontSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the font popup also closes any pen tool sub-popup such as its
                        // colour picker. Nulling the field makes the next open build a new popup
                        // with fresh listeners.
                        if (mFontSelectorPopup != null) {

                            if (mPentoolManager == null) {
                                mPentoolManager = getPentoolManager(getContext());
                            }
                            mPentoolManager.dismissSubPopup();

                            mFontSelectorPopup.dismiss();
                            mFontSelectorPopup = null;
                        }
                    }
                });

                mFontSelectorPopup.setOnColorListChangedListener(new FontSelectorLayout.OnColorListListener() {

                    @Override
                    public void dismiss() {
                        // Needs the pen tool manager only for its sub-popup, so it is created here
                        // if no pen tap has created it yet.
                        if (mPentoolManager == null) {
                            mPentoolManager = getPentoolManager(getContext());
                        }
                        mPentoolManager.dismissSubPopup();
                    }

                    @Override
                    public void onClicked(int defaultColor) {
                        if (mPentoolManager == null) {
                            mPentoolManager = getPentoolManager(getContext());
                        }
                        // The pen tool's colour picker is reused for font colours: Outside launch
                        // mode, the font's default colour, and a callback that forwards the picked
                        // colour to the font popup.
                        ColorSelectView csv = mPentoolManager.getColorSelectView();
                        csv.setLaunchMode(BasePentoolView.LaunchMode.Outside);
                        csv.setDefaultColor(defaultColor);
                        csv.setOnColorSelected(new ColorSelectView.OnColorSelected() {

                            @Override
                            public void onSelected(int color) {

                                mFontSelectorPopup.onColorSelected(color);
                            }
                        });

                        // measure(0, 0) passes MeasureSpec.UNSPECIFIED, so the width read next is
                        // the layout's natural width; getBottom still reflects its last layout
                        // pass.
                        mFontSelectorPopup.mSelectorLayout.measure(0, 0);
                        int popupHeight = mFontSelectorPopup.mSelectorLayout.getBottom();
                        int popupWidth = mFontSelectorPopup.mSelectorLayout.getMeasuredWidth();
                        int x = mFontSelectorPopup.getPopupOffsetX(popupWidth);
                        int y = popupHeight;

                        Rect baseRect = mFontSelectorPopup.getBaseRect();

                        // Offset by the action bar height when the action bar is present.
                        int actionBarSize = Resources.getSystem()
                                .getIdentifier("action_bar_container", "id", "android");
                        View actionBar = mFontSelectorPopup.mAnchor.getRootView().findViewById(actionBarSize);
                        Rect actionBarRect = new Rect();
                        if (actionBar != null) {
                            actionBar.getGlobalVisibleRect(actionBarRect);
                            y += actionBarRect.bottom - actionBarRect.top;
                        }

                        // Placement varies by mode. Landscape centres around half the device's
                        // longest side: a 2400 size and 600 popup give x = 1200 + 300 = 1500, with
                        // y at the action bar's bottom. Desktop mode centres in the base rect:
                        // width 1920, left 0 and popup 600 give x = 660.
                        if (!DeviceInfoUtils.isDesktopMode()) {

                            if (context.getResources()
                                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                x = (DeviceInfoUtils.getRealDeviceMaxSize(context) / 2) + (popupWidth / 2);
                                if (actionBar != null) {
                                    y = actionBarRect.bottom;
                                }
                            }
                        } else {
                            x = (baseRect.width() - popupWidth) / 2 + baseRect.left;
                            y = y + baseRect.top + DeviceInfoUtils.getIndicatorSize(context);
                        }
                        // The -1 right and bottom values pass only the top-left position to the
                        // pen tool manager.
                        mPentoolManager.show(PentoolManager.Views.COLOR_SELECT_VIEW, new Rect(x, y, -1, -1));
                    }
                });
            } else {
                mFontSelectorPopup.invalidateSystemFonts();
            }
            // The font manager is updated each time the selector is shown, after the popup is
            // built or refreshed.
            FontManager fontManager = FontManager.getInstance(getContext().getApplicationContext());
            fontManager.update();

            showFontSelector();
        } else {
            // When language data must be downloaded first, the restore is posted so it runs after
            // this click finishes. Its replayed tap then selects the previous tool.
            if (VodbDownloadManager.getInstance(context).needToDownloadLanguage(context)) {
                Logd.d(TAG, "try to back menu. mLastSelectedTool : " + mLastSelectedTool);
                post(new Runnable() {
                    @Override
                    public void run() {
                        returnToPreSelectedToolByIconClick(mLastSelectedTool);
                    }
                });
            } else {
                // The guide popup is created once; the flag decides only whether it is shown on
                // this tap.
                if (mCalligraphyGuidePopup == null) {
                    mCalligraphyGuidePopup = new CalligraphyGuidePopup(getContext());
                }

                if (calligraphyGuide) {
                    mCalligraphyGuidePopup.show();
                }
                selectCalligraphy();
            }
        }
    }

    /**
     * Eraser and scratch eraser popups are anchored to mToolBar and share the toolbar settings.
     */
    protected EraserSelectorPopup getEraserSelectorPopup(Context context) {
        return (new EraserSelectorPopup(context, mToolBar, mEditorToolbarSettings));
    }

    protected ScratchEraserSelectorPopup getScratchEraserSelectorPopup(Context context) {
        return (new ScratchEraserSelectorPopup(context, mToolBar, mEditorToolbarSettings));
    }

    /**
     * Both show methods expect their popup field to be non-null, which the tap handlers ensure
     * just before calling them.
     */
    protected void showEraserSelector() {
        mEraserSelectorPopup.show(ToolBarConfig.SHOWING_NORMAL_MODE);
    }

    protected void showScratchEraserSelector() {
        mScratchEraserSelectorPopup.show(ToolBarConfig.SHOWING_NORMAL_MODE);
    }

    /**
     * A tap on the selected lasso only re-marks the button as selected and opens no popup; a first
     * tap selects the lasso.
     */
    protected void onLassoButtonClick(final Context context, View v) {
        if (v.isSelected()) {
            mLassoButton.setSelected(true);
        } else {
            selectLasso();
        }
    }

    public void setSliceType(int type) {
    }

    /**
     * Selects calligraphy lasso in the settings and on the buttons, and records it as the last
     * tool.
     */
    public void setCalliLasso() {
        mEditorToolbarSettings.setType(ToolBarConfig.CALLIGRAPHY_LASSO);
        setButtonSelected(ToolBarConfig.CALLIGRAPHY_LASSO);
    }

    /**
     * Font selector popup anchored to mToolBar with the shared settings; onCalligraphyButtonClick
     * attaches its listeners.
     */
    protected FontSelectorPopup getFontSelectorPopup(Context context) {
        return (new FontSelectorPopup(context, mToolBar, mEditorToolbarSettings));
    }

    protected void showFontSelector() {
        mFontSelectorPopup.show(ToolBarConfig.SHOWING_NORMAL_MODE);
    }

    protected void showLassoSelector() {
    }

    protected void onCalliLassoButtonClick(final Context context, View v) {
    }

    /**
     * These getters return the views assigned in findViews; fields that findViews does not assign
     * come back null.
     */
    public View getUndoButton() {
        return mUndoButton;
    }

    public View getRedoButton() {
        return mRedoButton;
    }

    public View getTextButton() {
        return mTextButton;
    }

    public View getCalliButton() {
        return mConvertFontButton;
    }

    public View getPenButton() {
        return mPenButton;
    }

    public View getEraserButton() {
        return mEraserButton;
    }

    public View getLassoButton() {
        return mLassoButton;
    }

    public View getCropButton() {
        return mCropButton;
    }

    public View getSaveButton() {
        return mSaveButton;
    }

    public View getMenuButton() {
        return mMenuButton;
    }

    public View getShareButton() {
        return mShareButton;
    }

    public View getCalliLassoButton() {
        return mCalliLassoButton;
    }

    public View getFavoriteButton() {
        return mFavoritePen;
    }

    public View getInstantCaptureButton() {
        return mInstantCapture;
    }

    /**
     * The menu button's selected state simply flips on each tap.
     */
    protected void onMenuButtonClick(View v) {
        if (mMenuButton.isSelected()) {
            mMenuButton.setSelected(false);
        } else {

            mMenuButton.setSelected(true);
        }
    }

    /**
     * Settings are loaded before super.onAttachedToWindow, so the buttons show stored values as
     * soon as they are attached.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        loadPenSetting();
        super.onAttachedToWindow();
    }

    /**
     * Loads every stored value and repaints the pen and calligraphy buttons. Their type previews
     * are redrawn only once a PenManager is set, but colours are applied regardless. Content
     * descriptions are then refreshed through checkLocale.
     */
    public void loadPenSetting() {
        mEditorToolbarSettings.loadAllFromPref(mQuickTaskCrop);
        if (mPenManager != null) {
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mEditorToolbarSettings.getPenColor());
            if (mConvertFontButton != null) {
                mConvertFontButton.setPenButtonPreview(mEditorToolbarSettings.getCalligraphyFontType(), mEditorToolbarSettings.getCalligraphyFontColor());
            }
        }
        mPenButton.setColor(mEditorToolbarSettings.getPenColor());
        if (mConvertFontButton != null) {
            mConvertFontButton.setColor(mEditorToolbarSettings.getCalligraphyFontColor());
        }
        checkLocale();
    }

    /**
     * Copies the pen button's own colour and type back into the settings when the pen is selected,
     * or sets the type to ERASER when the eraser is. Any other selection leaves the settings
     * untouched.
     */
    public void setSettingsFromToolbar() {

        if (mPenButton != null && mEraserButton != null && mEditorToolbarSettings != null) {
            int color = mPenButton.getPenColor();
            int type = mPenButton.getPenType();

            if (mEraserButton.isSelected()) {
                mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
            } else if (mPenButton.isSelected()) {
                mEditorToolbarSettings.setColor(color);
                mEditorToolbarSettings.setType(type);
            }
        }
    }

    /**
     * GONE saves all settings. VISIBLE restores the active type from the first selected button in
     * the order pen, eraser, lasso, font, calligraphy lasso, or from the stored kind. Each test
     * reads as (button non-null and selected) or stored kind, since && binds tighter than ||.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.d(TAG, "[onWindowVisibilityChanged] visibility : " + visibility);
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.GONE) {
            mEditorToolbarSettings.saveAllToPref();
        } else if (visibility == View.INVISIBLE) {
            // nothing to do while invisible
        } else {
            // Text mode, whether on screen or stored as the last type, keeps the current settings
            // untouched.
            if ((mTextButton != null && mTextButton.isSelected()) || mEditorToolbarSettings.getPrefLastType() == ToolBarConfig.TEXT) {
                return;
            }
            // Refreshes mPrefLastTypeKind from preferences before the kind-based branches below
            // read it.
            mEditorToolbarSettings.setPrefLastTypeKind();
            if (mPenButton != null && mPenButton.isSelected()) {
                mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
                mPenButton.setColor(mEditorToolbarSettings.getPenColor());
            } else if (mEraserButton != null && mEraserButton.isSelected()) {
                mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
            } else if (mLassoButton != null && mLassoButton.isSelected() || mEditorToolbarSettings.mPrefLastTypeKind == EditorToolBarSettings.KIND_OF_LASSO) {
                mEditorToolbarSettings.setType(ToolBarConfig.LASSO);
            } else if (mConvertFontButton != null && mConvertFontButton.isSelected() || mEditorToolbarSettings.mPrefLastTypeKind == EditorToolBarSettings.KIND_OF_FONT) {
                mEditorToolbarSettings.setType(mEditorToolbarSettings.getCalligraphyFontType());
            } else if (mCalliLassoButton != null && mCalliLassoButton.isSelected() || mEditorToolbarSettings.mPrefLastTypeKind == EditorToolBarSettings.KIND_OF_LASSO) {
                mEditorToolbarSettings.setType(ToolBarConfig.CALLIGRAPHY_LASSO);
            }
        }
    }

    public void saveToolbarSettings() {
        mEditorToolbarSettings.saveAllToPref();
    }

    /**
     * Re-reads each button's accessibility description from resources, so descriptions follow the
     * current locale. The calligraphy lasso reuses the lasso string, and buttons still null are
     * skipped.
     */
    public void checkLocale() {
        Resources resources = getContext().getResources();
        // save
        if (mSaveButton != null) {
            mSaveButton.setContentDescription(resources.getString(R.string.save));
        }
        // undo
        if (mUndoButton != null) {
            mUndoButton.setContentDescription(resources.getString(R.string.undo));
        }
        // redo
        if (mRedoButton != null) {
            mRedoButton.setContentDescription(resources.getString(R.string.redo));
        }
        // text
        if (mTextButton != null) {
            mTextButton.setContentDescription(resources.getString(R.string.text));
        }
        // calligraphy
        if (mConvertFontButton != null) {
            mConvertFontButton.setContentDescription(resources.getString(R.string.calligraphy));
        }
        // pen
        if (mPenButton != null) {
            mPenButton.setContentDescription(resources.getString(R.string.pen));
        }
        // eraser
        if (mEraserButton != null) {
            mEraserButton.setContentDescription(resources.getString(R.string.eraser));
        }
        // lasso
        if (mLassoButton != null) {
            mLassoButton.setContentDescription(resources.getString(R.string.lasso));
        }
        //share
        if (mShareButton != null) {
            mShareButton.setContentDescription(resources.getString(R.string.share));
        }
        // calli lasso
        if (mCalliLassoButton != null) {
            mCalliLassoButton.setContentDescription(resources.getString(R.string.lasso));
        }
    }

    /**
     * Stays -1 until onResume stores the current system font index; onConfigurationChanged
     * compares against it.
     */
    private int mFontIndex = -1;

    /**
     * The system font type index, a field LG's framework adds to Configuration; 0 where the
     * framework has no such field.
     */
    private static int fontTypeIndex(Configuration config) {
        try {
            // The field is looked up by name on every call; where it is absent every configuration
            // reads 0.
            return Configuration.class.getField("fontTypeIndex").getInt(config);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * A change of the system font index is only recorded, and the popups stay open. Any other
     * configuration change dismisses all selectors, refreshes the guide and re-checks instant
     * capture. E.g. with mFontIndex still -1 before onResume, the first change reading 0 counts as
     * a font change and returns early.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "[onConfigurationChanged] old font index : " + mFontIndex + ", new font index : " + fontTypeIndex(newConfig));
        if (mFontIndex != fontTypeIndex(newConfig)) {
            mFontIndex = fontTypeIndex(newConfig);
            Log.d(TAG, "[onConfigurationChanged] skip dispose ");
            return;
        }
        disposeSelectors();
        if (mCalligraphyGuidePopup != null) {
            mCalligraphyGuidePopup.refresh();
        }

        if (mInstantCapture != null) {
            if (isInstantCaptureAvailable()) {
                mInstantCapture.setVisibility(View.VISIBLE);
            } else {
                mInstantCapture.setVisibility(View.GONE);
            }
            setNormalLayout();
        }
    }

    /**
     * Saves before dismissing the popups so the stored values match what the user last chose.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "[onDetachedFromWindow]");
        mEditorToolbarSettings.saveAllToPref();
        disposeSelectors();
        super.onDetachedFromWindow();
    }

    /**
     * Dismisses every popup that currently exists; the dismiss listeners set in the tap handlers
     * then clear their fields.
     */
    public void disposeSelectors() {
        if (mPenSelectorPopup != null) {
            mPenSelectorPopup.dismiss();
        }
        if (mFavoritePenPopup != null) {
            mFavoritePenPopup.dismiss();
        }
        if (mEraserSelectorPopup != null) {
            mEraserSelectorPopup.dismiss();
        }
        if (mScratchEraserSelectorPopup != null) {
            mScratchEraserSelectorPopup.dismiss();
        }
        if (mFontSelectorPopup != null) {
            mFontSelectorPopup.dismiss();
        }

        if (mLassoSelectorPopup != null) {
            mLassoSelectorPopup.dismiss();
        }
    }

    /**
     * Returns whatever the pen tool manager reports, or false when its popup is not showing.
     */
    public boolean dismissSubPopup() {
        if (mPentoolManager != null && mPentoolManager.isShowing()) {
            return mPentoolManager.dismissSubPopup();
        }

        return false;
    }

    /**
     * Text edit mode means the text button is currently selected.
     */
    @Override
    public boolean isTextEditMode() {
        return getTextButton().isSelected();
    }

    /**
     * Hides a button whose leading edge lies inside the area taken by the save button, measured
     * from the start side. In RTL the leading edge is the distance from the toolbar's right edge
     * to the button's right edge. GONE buttons are left alone, and INVISIBLE ones can become
     * VISIBLE again.
     */
    protected void setVisibleButton(int parentWidth, View child) {
        if (child == null) {
            return;
        }
        if (child.getVisibility() == View.GONE) {
            return;
        }

        int childWidth = (int) child.getX();

        if (DeviceInfoUtils.isRTLLanguage()) {
            childWidth = (int) (mToolBar.getWidth() - (child.getX() + child.getWidth()));
        }

        // E.g. with parentWidth 100, a button at x = 80 becomes INVISIBLE, while one at x = 120
        // becomes VISIBLE.
        if (parentWidth > childWidth) {
            child.setVisibility(View.INVISIBLE);
        } else {
            child.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes that change no bounds skip the visibility pass.
        if (!changed) {
            return;
        }

        setNormalLayout();
    }

    /**
     * Computes where the save button ends, measured from the start side, then hides any button
     * starting before that point. In LTR a save button at x = 20 with width 80 gives 100. In RTL a
     * 1000 wide bar with save at x = 900 and width 100 gives 100 + 0 = 100. Without a visible save
     * button, the toolbar's start padding is used.
     */
    public void setNormalLayout() {
        int nFirstWidth = 0;
        if (mSaveButton != null) {
            if (DeviceInfoUtils.isRTLLanguage()) {
                nFirstWidth = (int) (mSaveButton.getWidth() + (mToolBar.getWidth() - (mSaveButton.getX() + mSaveButton.getWidth())));
            } else {
                nFirstWidth = (int) mSaveButton.getX();
                nFirstWidth += mSaveButton.getWidth();
            }
            if (mSaveButton.getVisibility() != View.VISIBLE) {
                nFirstWidth = mToolBar.getPaddingStart();
            }
        }
        if (mUndoButton != null) {
            setVisibleButton(nFirstWidth, mUndoButton);
        }
        if (mRedoButton != null) {
            setVisibleButton(nFirstWidth, mRedoButton);
        }
        if (mTextButton != null) {
            setVisibleButton(nFirstWidth, mTextButton);
        }
        if (mFavoritePen != null) {
            setVisibleButton(nFirstWidth, mFavoritePen);
        }
        if (mPenButton != null) {
            setVisibleButton(nFirstWidth, mPenButton);
        }
        if (mEraserButton != null) {
            setVisibleButton(nFirstWidth, mEraserButton);
        }
        if (mConvertFontButton != null) {
            setVisibleButton(nFirstWidth, mConvertFontButton);
        }
        if (mLassoButton != null) {
            setVisibleButton(nFirstWidth, mLassoButton);
        }

        if (mCalliLassoButton != null) {
            setVisibleButton(nFirstWidth, mCalliLassoButton);
        }
        if (mMenuButton != null) {
            setVisibleButton(nFirstWidth, mMenuButton);
        }

        // Redo never stays visible without undo, since the two are shown as a pair.
        if (mUndoButton != null && mRedoButton != null) {
            if (mUndoButton.getVisibility() == View.INVISIBLE) {
                mRedoButton.setVisibility(View.INVISIBLE);
            }
        }

        // A visible instant capture button takes the place of undo and redo, so both are hidden.
        if (mInstantCapture != null && mInstantCapture.getVisibility() == View.VISIBLE) {
            if (mUndoButton != null && mRedoButton != null) {
                mUndoButton.setVisibility(View.INVISIBLE);
                mRedoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Buttons are checked in a fixed order and the first selected one wins; 0 means no tool button
     * is selected.
     */
    public int getButtonSelected() {
        if (mPenButton != null && mPenButton.isSelected()) {
            return ToolBarConfig.NORMAL_PEN;
        } else if (mFavoritePen != null && mFavoritePen.isSelected()) {
            return ToolBarConfig.FAVOURITE_PEN;
        } else if (mEraserButton != null && mEraserButton.isSelected()) {
            return ToolBarConfig.ERASER;
        } else if (mTextButton != null && mTextButton.isSelected()) {
            return ToolBarConfig.TEXT;
        } else if (mLassoButton != null && mLassoButton.isSelected()) {
            return ToolBarConfig.LASSO;
        } else if (mConvertFontButton != null && mConvertFontButton.isSelected()) {
            return ToolBarConfig.CALLIGRAPHY_FONT_FIRST;
        } else if (mCalliLassoButton != null && mCalliLassoButton.isSelected()) {
            return ToolBarConfig.CALLIGRAPHY_LASSO;
        } else if (mCropButton != null && mCropButton.isSelected()) {
            return ToolBarConfig.CAPTURE_PLUS_CROP;
        } else {
            return 0;
        }
    }

    /**
     * Single place that marks one tool button selected and clears the others; the menu button is
     * not touched. Without a PenManager nothing happens, not even updating mLastSelectedTool. An
     * unknown id only updates mLastSelectedTool and the text-mode flag.
     */
    public void setButtonSelected(int inputtype) {
        if (mPenManager == null) {
            return;
        }
        if (inputtype != ToolBarConfig.FAVOURITE_PEN) {
            mLastSelectedTool = inputtype;
        }
        switch (inputtype) {
            case ToolBarConfig.NORMAL_PEN: { // pen
                mPenButton.setSelected(true);
                mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mEditorToolbarSettings.getPenColor());
                mTextButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                mEraserButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCalliLassoButton.setSelected(false);
                mFavoritePen.setSelected(false);
                mPrevSelectedPenType = inputtype;
                // Pen settings are pushed to the PenManager only when the resolved type is not the
                // eraser.
                if (mEditorToolbarSettings.getType(mEraserButton.getVisibility()) != ToolBarConfig.ERASER) {
                    mEditorToolbarSettings.updatePenSetting();
                }
                break;
            }
            case ToolBarConfig.TEXT: { // text
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                mTextButton.setSelected(true);
                mLassoButton.setSelected(false);
                mCalliLassoButton.setSelected(false);
                mFavoritePen.setSelected(false);
                break;
            }
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST: { // calligraphy
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mTextButton.setSelected(false);
                mConvertFontButton.setSelected(true);
                mConvertFontButton.setPenButtonPreview(mEditorToolbarSettings.getCalligraphyFontType(), mEditorToolbarSettings.getCalligraphyFontColor());
                mConvertFontButton.setColor(mEditorToolbarSettings.getCalligraphyFontColor());
                mLassoButton.setSelected(false);
                mCalliLassoButton.setSelected(false);
                mFavoritePen.setSelected(false);
                mPrevSelectedPenType = inputtype;
                break;
            }
            case ToolBarConfig.ERASER: { // eraser
                mEraserButton.setSelected(true);
                mPenButton.setSelected(false);
                mTextButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCalliLassoButton.setSelected(false);
                mFavoritePen.setSelected(false);
                mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
                break;
            }
            // RECT_SLICE shares the lasso branch; the button's preview shows the stored slice
            // type, so either slice can be displayed.
            case ToolBarConfig.LASSO: // lasso
            case ToolBarConfig.RECT_SLICE: {
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                mTextButton.setSelected(false);
                mLassoButton.setSelected(true);
                mLassoButton.setSliceButton(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
                mCalliLassoButton.setSelected(false);
                mFavoritePen.setSelected(false);
                break;
            }
            case ToolBarConfig.CALLIGRAPHY_LASSO: { // calligraphy lasso
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mTextButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCalliLassoButton.setSelected(true);
                mFavoritePen.setSelected(false);
                break;
            }
            // Favorite pen changes button state only, and the earlier check kept it out of
            // mLastSelectedTool.
            case ToolBarConfig.FAVOURITE_PEN: // favorite pen
                mFavoritePen.setSelected(true);
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mTextButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCalliLassoButton.setSelected(false);
        }
        // The text-mode flag is set after every call, so any selection other than TEXT clears it.
        mEditorToolbarSettings.setIsTextMode(inputtype == ToolBarConfig.TEXT);
    }

    /**
     * Tells resetSelected's caller which tool the reset chose; tablets get no callback.
     */
    public interface OnResetCallback {
        void onResetToPen();

        void onResetToText();
    }

    /**
     * Tablets end with no tool selected. Pen-capable devices whose stored last type is not TEXT
     * return to the pen. Everything else returns to text, with the matching callback when one is
     * given.
     */
    public void resetSelected(OnResetCallback cb) {
        if (DeviceInfoUtils.isTablet()) {
            mPenButton.setSelected(false);
            mTextButton.setSelected(false);
            mEraserButton.setSelected(false);
            mLassoButton.setSelected(false);
            mConvertFontButton.setSelected(false);
            mCalliLassoButton.setSelected(false);
        } else if (SystemPropertyInfoUtils.isPenSupported(mActionbarContext) && mEditorToolbarSettings.getPrefLastType() != ToolBarConfig.TEXT) {
            selectPen();
            if (cb != null) {
                cb.onResetToPen();
            }
        } else {
            setButtonSelected(ToolBarConfig.TEXT);
            if (cb != null) {
                cb.onResetToText();
            }
        }
    }

    public void resetSelected() {
        resetSelected(null);
    }

    /**
     * Created on the first switch to MODE_SEARCH and kept for later switches.
     */
    private SearchView mSearchView;

    /**
     * Acts only in search mode. The query is submitted, because setQuery's second argument is
     * true, and focus is then cleared so the keyboard closes.
     */
    public void setSearchKeyword(final String text) {
        if (mActionbarMode == MODE_SEARCH && mSearchView != null) {
            mSearchView.setQuery(text, true);
            mSearchView.clearFocus();
        }
    }

    public void setSearchFocus(boolean bVisible) {
        if (mActionbarMode == MODE_SEARCH && mSearchView != null) {
            if (bVisible) {
                // Focus is requested in a post so it runs after pending layout of the search view.
                mSearchView.post(() -> mSearchView.requestFocus());
            } else {
                mSearchView.clearFocus();
            }
        }
    }

    /**
     * The keyboard counts as shown when search mode is active and the search view holds focus.
     */
    public boolean isSearchKeyboardVisible() {
        if (mSearchView == null) {
            return false;
        }
        return mActionbarMode == MODE_SEARCH && mSearchView.hasFocus();
    }

    /**
     * Needs a prior switch to MODE_SEARCH, because mSearchView is used without a null check.
     */
    public void hideSearchKeyboard() {
        mSearchView.clearFocus();
    }

    /**
     * Current toolbar mode, MODE_NORMAL or MODE_SEARCH; changeToolbar sets it before anything
     * else.
     */
    private int mActionbarMode = MODE_NORMAL;

    /**
     * Switches between the button row and the search view with a fade-in. The listener is used
     * only when the search view is first created, so later calls keep the first listener.
     */
    public void changeToolbar(final int mode, final SearchView.OnQueryTextListener listener) {
        mActionbarMode = mode;
        if (mode == MODE_SEARCH) {
            if (mSearchView == null) {
                mSearchView = createSearchView(listener);
                this.addView(mSearchView);
            }
            Log.d(TAG, "[changeToolbar] ## use search toolbar");
            mToolBar.setVisibility(View.GONE);
            mSearchView.setAlpha(0);
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.onActionViewExpanded();
            // Each entry into search mode starts from an empty query without submitting it.
            mSearchView.setQuery("", false);
            mSearchView.animate().alpha(1).start();
        } else {
            Log.d(TAG, "[changeToolbar] ## use normal toolbar");
            if (mSearchView != null) {
                mSearchView.setVisibility(View.GONE);
            }
            mToolBar.setAlpha(0);
            mToolBar.setVisibility(View.VISIBLE);
            mToolBar.animate().alpha(1).start();
        }

    }

    /**
     * Builds the search view and also stores it in mSearchView. Inner platform views are located
     * by id, each adjustment is skipped when its view is missing, and the search view is sized to
     * fill this toolbar.
     */
    private SearchView createSearchView(final SearchView.OnQueryTextListener listener) {
        mSearchView = new SearchView(mActionbarContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mSearchView.setLayoutParams(layoutParams);
        mSearchView.setQueryHint(getContext().getString(R.string.sp_search_memos_NORMAL));
        mSearchView.setQuery(null, false);
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(listener);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.clearFocus();

        // back button inside the platform search view
        int searchSrcId = 34472166;
        // The back arrow is found by a fixed numeric id; if it exists, it is made visible and
        // reports taps through OnSearchBackListener.
        ImageView arrowBack = (ImageView) mSearchView.findViewById(searchSrcId);
        if (arrowBack != null) {
            arrowBack.setVisibility(View.VISIBLE);
            arrowBack.setOnClickListener(v -> {
                if (mOnSearchBackListener != null) {
                    mOnSearchBackListener.onSearchBack();
                }
            });
        }

        int searchEditFrameId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_edit_frame", null, null);
        View searchEditFrame = mSearchView.findViewById(searchEditFrameId);
        if (searchEditFrame != null) {
            // The edit frame's start margin is set from the toolbar's own dimension resource.
            int RIGHTMARGIN = getResources()
                    .getDimensionPixelSize(R.dimen.search_view_left_right_margin);
            LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
            editParams.setMarginStart(RIGHTMARGIN);
        }

        int searchSrcTextId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = (TextView) mSearchView.findViewById(searchSrcTextId);
        if (searchText != null) {
            // The extra private IME option is appended after any existing options, separated by a
            // comma, so earlier options are kept.
            StringBuilder sb = new StringBuilder();
            if (searchText.getPrivateImeOptions() != null) {
                sb.append(searchText.getPrivateImeOptions() + ",");
            }
            sb.append("com.lge.android.editmode.noContent");
            searchText.setPrivateImeOptions(sb.toString());

            // Set the colors for the current theme.
            if (ThemeUtils.isAdditionalTheme(getContext())) {
                searchText.setHintTextColor(ThemeUtils.getColor(mActionbarContext, android.R.attr.textColorHint));
                searchText.setTextColor(ThemeUtils.getColor(mActionbarContext, android.R.attr.textColorPrimary));
            } else {
                searchText.setTextColor(getResources().getColor(R.color.action_bar_text_default_color));
                searchText.setHintTextColor(getResources().getColor(R.color.secondary_text_default_material_light));
            }
        }
        int searchCloseButtonId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        // The clear button is tinted with the same default text colour used for the query text.
        ImageView closeButton = (ImageView) mSearchView.findViewById(searchCloseButtonId);
        if (closeButton != null) {
            closeButton.setColorFilter(getResources().getColor(R.color.action_bar_text_default_color, getContext().getTheme()));
        }

        return mSearchView;
    }

    /**
     * Records the current font index as the baseline for onConfigurationChanged, then refreshes
     * fonts, the pen preview and instant capture visibility. A selected pen button needs the
     * PenManager here.
     */
    public void onResume() {
        mFontIndex = fontTypeIndex(getContext().getResources().getConfiguration());
        Log.d(TAG, "[EditorToolbar] onResume, mFontSelectorPopup : " + mFontSelectorPopup + ", mFontIndex : " + mFontIndex);

        if (mFontSelectorPopup != null) {
            mFontSelectorPopup.invalidateSystemFonts();
        }

        if (mPenButton != null && mPenButton.isSelected()) {
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
        }

        if (mInstantCapture != null) {
            if (isInstantCaptureAvailable()) {
                mInstantCapture.setVisibility(View.VISIBLE);
            } else {
                mInstantCapture.setVisibility(View.GONE);
            }
            setNormalLayout();
        }
    }

    /**
     * Forwards a palette change to the pen tool popup when one has been created; otherwise nothing
     * happens.
     */
    public void notifyPaletteSetChanged(int paletteId) {
        Logd.d(TAG + "[notifyPaletteSetChanged] mPentoolManager : " + mPentoolManager);
        if (mPentoolManager != null) {
            mPentoolManager.notifyPaletteSetChanged();
        }
    }

    /**
     * Availability depends only on the id of the display this view's context belongs to.
     * Context.getDisplay needs a context associated with a display, and findViews calls this
     * during construction.
     */
    protected boolean isInstantCaptureAvailable() {
        return this.getContext().getDisplay().getDisplayId() == 4;
    }

    /**
     * Callbacks the toolbar sends after its own state changes. onLassoButtonSelect's return value
     * decides whether the toolbar selects the lasso.
     */
    public static interface OnEditorToolbarListener {

        public void onSaveButtonSelect();
        public void onTextButtonSelect(boolean selectedByPen);
        public void onPenButtonSelect();
        public void onFavoriteButtonSelect();
        public void onEraserButtonSelect();
        public void onScratchEraserButtonSelect();
        public void onConvertFontButtonSelect();
        public void onConvertFontLassoButtonSelect();
        public boolean onLassoButtonSelect();
        public void onUndoButtonSelect();
        public void onRedoButtonSelect();
        public void onClearAllSelect();

        public boolean onCropButtonSelect();

        public void onShareButtonSelect();
        public void onInstantCaptureButtonSelect();

        public void onMenuClick();
    };

    /**
     * Raised when the back arrow inside the search view is tapped.
     */
    public static interface OnSearchBackListener {
        void onSearchBack();
    }
}
