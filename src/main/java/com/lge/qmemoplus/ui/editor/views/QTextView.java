/*
 * Implements one row of the memo editor: a horizontal LinearLayout holding a QEditText plus an
 * optional drag handler and checkbox, so a row is either plain text or a checklist item. Each row
 * keeps its own undo and redo stacks of State snapshots and calls registerAction(this) on a shared
 * UndoRedoManager with each push; the text-change and key listeners decide when a snapshot is
 * taken. The Enter and Delete keys split a row into new sibling QTextViews or merge it into a
 * neighbour, and the row reports adds and removals to its parent through GuideEvent. In
 * multi-window or landscape the text is laid out at a measured scale and the view is scaled by the
 * inverse. Rows load from a MemoObject and bind their columns into a SQLiteStatement, tagging
 * themselves dirty when the text, type or checked state has changed since the last bind.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.QArrowKeyMovementMethod;
import com.lge.qmemoplus.ui.editor.text.QEditText;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.ui.editor.text.TextToolbarInterface;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.highlight.Highlighter;
import com.lge.qmemoplus.utils.AdvancedLinkify;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.StringUtils;

import java.util.Stack;

public class QTextView extends LinearLayout implements QView, OnUndoRedoListener, QActionModeCallback.OnCopyAllListener,
QEditText.OnPasteListener, Selectable, Highlighter.HighlightListener {

    /**
     * Milliseconds that must pass after the last full snapshot before the next text change pushes
     * a new one, so a burst of typing within that window collapses into a single undo step.
     */
    private static final int TEXT_AUTO_SAVE_INTERVAL = 6000;

    private static final String TAG = QTextView.class.getSimpleName();

    private static final String NEWLINE = "\n";

    /**
     * Zoom as a percentage, for example 120 for a 1.2 font scale. It stays at or below 0 until
     * read from preferences (default -1) or derived from the system font scale in initialize.
     */
    private int mZoomFontScale = 0;

    /**
     * Pixel text size captured after the child layout is sized. setScaleOnText multiplies this
     * base value rather than the current size, so applying a scale twice does not compound.
     */
    private float mEditTextSize;

    private QEditText mEditText;
    private LinearLayout mHandlerLayout;
    private ImageView mHandler;
    private View mHandlerPadding;
    private CheckBox mCheckBox;
    /**
     * Reusable bounds buffer filled by getLineBounds in scaleForTextHeight and
     * getCursorScreenRect.
     */
    private Rect mLineBound = new Rect();

    /**
     * Each push onto this stack goes together with a registerAction(this) call on
     * mUndoRedoManager; onUndo pops it and onRedo refills it.
     */
    private Stack<State> mUndoStack = new Stack<>();
    private Stack<State> mRedoStack = new Stack<>();

    private Context mContext;
    private TouchManager mTouchManager;
    private MemoObject mMemoObject;
    /**
     * CHECKBOX_CHECKED or CHECKBOX_UNCHECKED mirror of the checkbox; setIsCheckedColumns updates
     * it only while the checkbox is visible, and onBind writes it to the database.
     */
    private int mIsChecked;
    /**
     * Type as last loaded or bound; onBind compares it with getQViewType to decide whether the row
     * is dirty.
     */
    private int mType;
    /**
     * Checked value as last loaded or bound, normalised in onLoad; onBind compares it with
     * mIsChecked for the dirty tag.
     */
    private int mChecked;
    private long mObjectId;
    /**
     * While true, the saveState variants and onTextDeleted push nothing and the key listener
     * consumes keys. It is set around programmatic text changes so that these are not recorded as
     * user edits.
     */
    private boolean mIsBlockingUndoPush = false;
    private OnCheckboxCheckListener mOnCheckboxCheckListener;
    private OnHandlerTouchListener mOnHandlerTouchListener;
    /**
     * Time of the last full snapshot. Setting it to 0 guarantees that the next beforeTextChanged
     * pushes a snapshot, because the current time minus 0 exceeds the interval.
     */
    private long mSavedTime;
    private UndoRedoManager mUndoRedoManager;
    /**
     * Ratio of the requested font size to the style's default editor size. The checkbox and
     * handler drawables are sized by it, so a 0.8 ratio shrinks a 60 px icon to 48 px.
     */
    private float mCompatibleFontScale;
    private int mMemoFontSize;
    private int mMemoWidth;
    /**
     * True only when the context is an Activity; it gates the movement-method setup and the
     * runOnUiThread call.
     */
    private boolean mIsFromActivity;

    /**
     * Cached android.R.id.content view, looked up lazily on attach.
     */
    private View mContentView;

    public interface OnCheckboxCheckListener {
        void onCheckboxTouch();
    }

    public interface OnHandlerTouchListener {
        public void onHandlerTouch(View v, MotionEvent event);
    }

    /**
     * Builds a row with no touch manager or undo manager, so saveState does nothing and
     * dispatchTouchEvent falls back to default handling.
     */
    public QTextView(Context context, float fontSize) {
        super(context, null, 0);
        initialize(context, fontSize, null, null);

    }

    public QTextView(Context context, float fontSize, TouchManager touchManager) {
        super(context, null, 0);
        initialize(context, fontSize, touchManager, null);
    }

    /**
     * Main editor constructor. It keeps the raw font size and width so that changeToCheckView can
     * build sibling rows with the same parameters. It reads the stored zoom before calling
     * initialize, because initialize derives a zoom from the system only when mZoomFontScale is at
     * or below 0.
     */
    public QTextView(Context context, int fontSize, int width, TouchManager touchManager, UndoRedoManager undoRedoManager) {
        super(context, null, 0);
        mMemoFontSize = fontSize;
        mMemoWidth = width;
        float memoFontScale = DimenUtils.getFontSizeCompatible(context, fontSize, width);

        PreferenceManager prefMng = new PreferenceManager(context.getApplicationContext());
        mZoomFontScale = prefMng.getData("EDITOR_FONT_SCALE", -1);
        initialize(context, memoFontScale, touchManager, undoRedoManager);

        this.setFocusable(true);
    }

    /**
     * Zeroing the time makes the next text change push a fresh snapshot, which separates
     * structural edits from later typing.
     */
    public void resetSavedTime() {
        mSavedTime = 0;
    }

    public void setOnHandlerTouchListener(OnHandlerTouchListener listener) {
        mOnHandlerTouchListener = listener;
    }

    /**
     * Passing a font size of 0 through makes initialize fall back to the style's default editor
     * font size.
     */
    @Deprecated
    public QTextView(Context context) {
        this(context, null, 0);
    }

    @Deprecated
    public QTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Deprecated
    public QTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, 0, null, null);
    }

    @Override
    public int getBaseTop() {
        return getTop();
    }

    @Override
    public float getScale() {
        return mCurrentScale;
    }

    public void setOnCheckboxCheckListener(OnCheckboxCheckListener listener) {
        mOnCheckboxCheckListener = listener;
    }

    // Sets up the view for use outside the editor.
    public void initializeForIsNotEditor(Context context, float fontSize, boolean isAutoLinkMode) {
        // Re-applies the font sizing from initialize with a new size, then turns link spans on or
        // off. It is used when the row is shown outside the editor.
        mEditText.setIsEditor(false);

        // A size below 1 means "use the default": the style's editor size divided by the system
        // font scale.
        if (fontSize < 1) {
            fontSize = DimenUtils.getEditorFontSizeInStyle(context)
                    / context.getResources().getConfiguration().fontScale;
        }
        if (mZoomFontScale <= 0) {
            mZoomFontScale = (int)(getResources().getConfiguration().fontScale * 100f);
        }
        // Worked example: a font size of 48 px with scaledDensity 3 and zoom 120 gives 48 / 3 =
        // 16, then 16 × 1.2 = 19.2, which setTextSize takes as sp.
        float zoomFontScale = mZoomFontScale / 100f;
        float editTextSize = fontSize / context.getResources().getDisplayMetrics().scaledDensity;
        editTextSize *= zoomFontScale;

        // For example, a 48 px request against a 54 px style default at font scale 1.0 gives 48 /
        // 54 ≈ 0.89. This value then sizes the checkbox and the handler.
        mCompatibleFontScale = fontSize
                / (DimenUtils.getEditorFontSizeInStyle(context)
                        / context.getResources().getConfiguration().fontScale);
        mEditText.setTextSize(editTextSize);
        initChildLayoutForFontSize(fontSize);

        if (!isAutoLinkMode) {
            removeAutoLink();
        } else {
            setAutoLink();
        }

    }

    public void blockingUndoPush(boolean isBlock) {
        mIsBlockingUndoPush = isBlock;
    }

    /**
     * Pushes a full snapshot that includes the checkbox state, and clears the redo stack because a
     * new edit abandons any undone branch. Nothing is pushed while undo or redo is replaying,
     * while pushes are blocked, or when no manager was supplied.
     */
    public synchronized void saveState() {
        Log.d(TAG, "[saveState]");
        // setState replays text and checkbox changes that would otherwise call back into this
        // method and record the replay itself.
        if (mIsUndoRedoOperation) {
            Log.d(TAG, "[saveState]  mIsUndoRedoOperation return");
            return;
        }
        if (!mIsBlockingUndoPush) {
            if (mUndoRedoManager != null) {
                Log.d(TAG, "[saveState] save");
                mRedoStack.clear();
                State state = getState();
                state.mIsChecked = mCheckBox.isChecked();
                mUndoStack.push(state);
                mUndoRedoManager.registerAction(this);
                // Restarting the auto-save window here lets beforeTextChanged skip snapshots for
                // the next 6000 ms of typing.
                mSavedTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Pushes a snapshot taken earlier, such as the pre-change state captured in beforeTextChanged,
     * under the same guards as saveState().
     */
    public synchronized void saveState(State state) {
        Log.d(TAG, "[saveState]");
        if (mIsUndoRedoOperation) {
            Log.d(TAG, "[saveState]  mIsUndoRedoOperation return");
            return;
        }
        if (!mIsBlockingUndoPush) {
            if (mUndoRedoManager != null) {
                Log.d(TAG, "[saveState] save");
                mRedoStack.clear();
                mUndoStack.push(state);
                mUndoRedoManager.registerAction(this);
                mSavedTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Pushes a State whose spannable is null, so setState later restores only the cursor, type,
     * checkbox and focus and leaves the text alone. Unlike the full variants, it does not touch
     * mSavedTime.
     */
    public synchronized void saveStateOnlyCursor() {
        Log.d(TAG, "[saveStateOnlyPosition]");
        if (mIsUndoRedoOperation) {
            Log.d(TAG, "[saveStateOnlyPosition]  mIsUndoRedoOperation return");
            return;
        }
        if (!mIsBlockingUndoPush) {
            if (mUndoRedoManager != null) {
                Log.d(TAG, "[saveStateOnlyPosition] save");
                mRedoStack.clear();
                State state = new State();
                state.mPosition = mEditText.getCurrentCursor();
                state.mType = this.getQViewType();
                state.mIsChecked = mCheckBox.isChecked();
                state.mHasFocus = this.hasFocus();
                mUndoStack.push(state);
                mUndoRedoManager.registerAction(this);
            }
        }
    }

    /**
     * Called by every constructor. It inflates the row, wires the edit text listeners, sizes the
     * text from the font size and zoom, sizes the child views, and in multi-window or landscape
     * narrows the text width and schedules a rescale after the first layout.
     */
    private void initialize(Context context, float fontSize, TouchManager touchManager, UndoRedoManager undoRedoManager) {

        mContext = context;
        mSavedTime = 0;
        mTouchManager = touchManager;
        mUndoRedoManager = undoRedoManager;
        if (mContext instanceof Activity) {
            mIsFromActivity = true;
        } else {
            mIsFromActivity = false;
        }

        // The layout must be inflated into this view before the findViewById calls below and in
        // initChildLayout can find the edit text, the handler and the checkbox.
        inflate(mContext, R.layout.textview_layout, this);
        setOrientation(HORIZONTAL);
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.setMarginEnd(DimenUtils.getQViewLayoutPadding(mContext));
        setLayoutParams(layoutParams);

        mEditText = (QEditText)findViewById(R.id.text_view);
        mEditText.setOnTextViewListener(new QEditText.OnTextViewListener() {
            @Override
            public int getQViewType() {
                return QTextView.this.getQViewType();
            }
        });

        // The same default-size and zoom rules as initializeForIsNotEditor; here they run before
        // the child views are sized, since measureLayoutParams reads mCompatibleFontScale.
        if (fontSize < 1) {
            fontSize = DimenUtils.getEditorFontSizeInStyle(getContext())
                    / context.getResources().getConfiguration().fontScale;
        }

        if (mZoomFontScale <= 0) {
            mZoomFontScale = (int)(getResources().getConfiguration().fontScale * 100f);
        }

        float zoomFontScale = mZoomFontScale / 100f;
        float editTextSize = fontSize / context.getResources().getDisplayMetrics().scaledDensity;
        editTextSize *= zoomFontScale;

        mCompatibleFontScale = fontSize
                / (DimenUtils.getEditorFontSizeInStyle(mContext)
                        / context.getResources().getConfiguration().fontScale);
        mEditText.setTextSize(editTextSize);

        // The row registers itself as the copy-all and paste listener so that both actions are
        // forwarded to its parent.
        mEditText.getQActionModeCallback().setOnCopyAllListener(this);
        mEditText.setOnPasteListener(this);
        mEditText.setOnKeyEventListener(mKeyEvent);
        mEditText.setOnTouchListener(mTouch);
        // removeAutoLink calls AdvancedLinkify.addLinks with mask 0, so a freshly built row
        // carries no link spans unless autolink mode is on.
        if (!StatusManager.isAutolinkMode()) {
            removeAutoLink();
        }
        enableAutoLinkOpener(true);

        // Each height change of the edit text re-runs scaleForTextHeight so that the outer row
        // height follows the scaled text.
        mEditText.setOnSizeChangedListener(new QEditText.SizeChangedListener() {

            @Override
            public void onHeightChanged() {
                scaleForTextHeight();
            }
        });
        mEditText.setOnTextChangeListener(mOnTextChangeListener);

        initChildLayout(fontSize);

        // mWidth is the reference width that measureScale divides the screen width by; it must be
        // set before any scaling method runs.
        mWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);

        // In multi-window or landscape, shrink the text width by the measured scale.
        Resources resources = getResources();
        if (DeviceInfoUtils.isMultiWindow(getContext())
                || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Worked example: scale 0.75, mWidth 1440 and padding 32 give (1440 − 64) × 0.75 =
            // 1032 px, minus the scaled width of a visible checkbox and handler.
            float scale = measureScale(resources);
            float checkBoxDiff = measureCheckBoxIncrease(resources, scale);

            int width = (int)(scale * (mWidth - (DimenUtils.getQViewLayoutPadding(mContext) * 2))
                    - checkBoxDiff);
            mEditText.setWidth(width);
        }
        // A one-shot listener: it removes itself first, so it runs after the first layout only.
        // The parent check matters because scaleForChangedConfiguration returns without effect
        // when layout params are missing.
        getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                Resources resources = getResources();
                                if (DeviceInfoUtils.isMultiWindow(getContext())
                                        || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    if (getParent() != null) {
                                        scaleForChangedConfiguration(measureScale(resources));
                                    }
                                }
                            }
                        });

    }

    /**
     * Finds the handler, the checkbox and the padding view, and wires their listeners. The
     * checkbox listeners must be in place before onLoad calls setChecked.
     */
    private void initChildLayout(float fontSize) {
        mHandler = (ImageView)findViewById(R.id.check_button_handler);
        mHandlerLayout = (LinearLayout)findViewById(R.id.check_button_handler_layout);
        mHandlerPadding = findViewById(R.id.check_button_handler_padding);
        // Handler touches are forwarded only while the handler is visible and a listener is set.
        // Returning true then claims the whole gesture, so the touch does not reach the row
        // beneath.
        mHandlerLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mHandler.getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (mOnHandlerTouchListener != null) {
                    mOnHandlerTouchListener.onHandlerTouch(QTextView.this, event);
                    return true;
                }
                return false;
            }
        });

        mCheckBox = (CheckBox)findViewById(R.id.check_button);

        // A toggle rewrites the strike-through with undo pushes blocked, so any text callbacks
        // triggered by the span change record nothing. The pre-toggle snapshot was already pushed
        // on ACTION_DOWN.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                Log.d(TAG, "[check box] onCheckedChanged " + mCheckBox.isChecked());
                mIsBlockingUndoPush = true;
                mEditText.textWatcherForStrikethrough(isChecked, getTextLength());
                setIsCheckedColumns();

                mIsBlockingUndoPush = false;
                if (mOnCheckboxCheckListener != null) {
                    mOnCheckboxCheckListener.onCheckboxTouch();
                }
            }
        });
        // Saving on ACTION_DOWN captures the state before the click flips the checkbox. Returning
        // false lets the CheckBox still handle the click.
        mCheckBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "[check box] onTouch " + mCheckBox.isChecked());
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    saveState();
                }
                // Strikethrough will be controlled onCheckedChanged listener.
                return false;
            }
        });
        setIsCheckedColumns();

        // A row whose checkbox starts hidden deselects the toolbar's checkbox button; this is
        // posted through the Activity's UI thread.
        if (mIsFromActivity && mCheckBox.getVisibility() == View.GONE) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditText.getTextToolbar().getCheckBoxButton().setSelected(false);
                }
            });

        }
        initChildLayoutForFontSize(fontSize);
    }

    /**
     * Sizes the handler and the checkbox from their drawables and the current font scale, and
     * matches the padding view's height to the checkbox. Pivots at 0,0 make any view scaling grow
     * from the top-left corner. The text size read at the end becomes the base for setScaleOnText.
     */
    private void initChildLayoutForFontSize(float fontSize) {
        LayoutParams handlerLayoutParams =
                measureLayoutParams((LinearLayout.LayoutParams)mHandler.getLayoutParams(),
                        fontSize, R.drawable.qmemo_rearrange);
        handlerLayoutParams.setMarginEnd(DimenUtils.getTextHandlerEndMargin(mContext));
        mHandler.setPivotX(0);
        mHandler.setPivotY(0);

        mHandler.setLayoutParams(handlerLayoutParams);

        LayoutParams checkBoxLayoutParams =
                measureLayoutParams((LinearLayout.LayoutParams)mCheckBox.getLayoutParams(),
                        fontSize, R.drawable.qmemo_todo_check_off_n);
        checkBoxLayoutParams.setMarginEnd(DimenUtils.getTextCheckBoxEndMargin(mContext));
        mCheckBox.setPivotX(0);
        mCheckBox.setPivotY(0);

        mCheckBox.setLayoutParams(checkBoxLayoutParams);

        LayoutParams handlerPadLayoutParams =
                (LayoutParams)mHandlerPadding.getLayoutParams();
        handlerPadLayoutParams.height = checkBoxLayoutParams.height;
        handlerPadLayoutParams.width = DimenUtils.getQViewLayoutPadding(mContext);

        mHandlerPadding.setPivotX(0);
        mHandlerPadding.setPivotY(0);
        mHandlerPadding.setLayoutParams(handlerPadLayoutParams);

        mEditTextSize = mEditText.getTextSize();
    }

    /**
     * Scales a drawable by mCompatibleFontScale and centres it on one text line. Example: a 60×60
     * drawable at scale 0.8 becomes 48×48; on a 70 px line, topMargin is (70 − 48) / 2 = 11.
     */
    private LinearLayout.LayoutParams measureLayoutParams(LinearLayout.LayoutParams lp, float fontSize, int resId) {
        int elementwidth = Math.round(
        mCompatibleFontScale * getContext().getDrawable(resId)
                .getIntrinsicWidth());
        int elementHeight = Math.round(
        mCompatibleFontScale * getContext().getDrawable(resId)
                .getIntrinsicHeight());
        // fontSize multiplied by the system font scale is passed as a raw pixel size to TextPaint,
        // so the height matches one rendered line.
        float singleLineHeight = measureTextHeightSingleLine(
                fontSize * getResources().getConfiguration().fontScale);

        lp.topMargin = (int)((singleLineHeight - elementHeight) / 2f);

        // Below scale 1, the integer half-difference is scaled again: (60 − 48) / 2 = 6, times 0.8
        // gives 4. The top margin becomes 15, the start margin −4 and the width 52.
        if (mCompatibleFontScale < 1f) {
            int compatibleWidth = (int)((getContext().getDrawable(resId)
                    .getIntrinsicHeight() - elementHeight) / 2 * mCompatibleFontScale);
            lp.topMargin += compatibleWidth;
            lp.setMarginStart(-compatibleWidth);
            lp.width = elementwidth + compatibleWidth;
        } else {
            lp.width = elementwidth;
        }
        lp.height = elementHeight;
        return lp;
    }

    /**
     * Reference width for scaling, taken from DeviceInfoUtils.getRealDeviceMinSize in initialize.
     */
    private int mWidth = 0;
    private float measureScale(Resources resources) {
        return measureScale(resources, true);
    }

    /**
     * Last scale recorded by measureScale; onVisibilityChanged compares new measurements against
     * it, and 0 means nothing has been measured yet.
     */
    float mLastMeasureScale = 0f;
    private float measureScale(Resources resources, boolean isNeedToUpdate) {
        // Converts the configuration's screenWidthDp to pixels and divides by mWidth, rounding to
        // two decimals. Example: 360 dp at density 3 is 1080 px; against 1440 this gives 0.75.
        int widthFromPxPercent = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                resources.getConfiguration().screenWidthDp, resources.getDisplayMetrics());
        float scaleX = (float)widthFromPxPercent / mWidth;
        scaleX = (float)(Math.round(scaleX * 100)) / 100;
        Log.d(TAG, "[measureScale] screenWidthPx " + widthFromPxPercent
                        + " mWidth " + mWidth + " scale " + scaleX);
        // Passing false lets onVisibilityChanged measure without overwriting the stored value it
        // compares against.
        if (isNeedToUpdate) {
            mLastMeasureScale = scaleX;
        }
        return scaleX;
    }

    // Scaled width taken by the visible checkbox and handler.
    private float measureCheckBoxIncrease(Resources resources, float scaleX) {
        // checkbox part
        float diff = 0;
        // Only the visible parts count. Each part adds (drawable width × mCompatibleFontScale +
        // end margin) × scale; for example (60 × 1.0 + 16) × 0.75 = 57 px for the checkbox alone.
        if (mCheckBox.getVisibility() == View.VISIBLE) {
            diff += (resources.getDrawable(R.drawable.qmemo_todo_check_off_n)
                    .getIntrinsicWidth() * mCompatibleFontScale
                    + DimenUtils.getTextCheckBoxEndMargin(mContext)) * scaleX;
        }
        // handler part
        if (mHandler.getVisibility() == View.VISIBLE) {
            diff += (resources.getDrawable(R.drawable.qmemo_rearrange)
                    .getIntrinsicWidth() * mCompatibleFontScale
                    + DimenUtils.getTextHandlerEndMargin(mContext)) * scaleX;
        }
        return diff;
    }

    /**
     * Lays out the current text with the edit text's size at lp.width and returns its height.
     * lp.width must already hold a pixel width, since it becomes the StaticLayout width.
     */
    public int measureTextHeight(LinearLayout.LayoutParams lp) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(mEditText.getTextSize());
        StaticLayout layout = new StaticLayout(mEditText.getText(),
                            textPaint, lp.width,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getHeight();
    }

    /**
     * A single space laid out 300 px wide fits on one line, so the returned height is the height
     * of one line at this size.
     */
    private int measureTextHeightSingleLine(float fontSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        StaticLayout layout = new StaticLayout(" ",
                            textPaint, 300,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);
        return layout.getHeight();
    }

    /**
     * Shrinks the font by scaleX while magnifying the view by 1/scaleX, so glyphs look the same
     * size. At 0.75 a 48 px base becomes 36 px, drawn at 1.33×. Because the text width is also
     * multiplied by scaleX, line breaks match those at the reference width mWidth.
     */
    private void setScaleOnText(float scaleX) {
        mEditText.setPivotX(0f);
        mEditText.setPivotY(0f);
        mEditText.setScaleX(1 / scaleX);
        mEditText.setScaleY(1 / scaleX);

        float fontSize = mEditTextSize * scaleX;
        Log.d(TAG, "[setScaleOnText] fontSize : " + fontSize);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * The scale last applied by scaleForChangedConfiguration; getScale reports it to callers.
     */
    private float mCurrentScale = 1f;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The edit text's width is captured only on the first configuration change.
        if (mEditWidth == 0) {
            mEditWidth = mEditText.getWidth();
        }

        // Devices for which DeviceInfoUtils.isFolderSmartPhone is true skip rescaling. Other
        // devices apply the measured scale in multi-window or landscape, and reset to 1 otherwise.
        if (!DeviceInfoUtils.isFolderSmartPhone(getResources())) {
            float scaleX = 1f;
            if (DeviceInfoUtils.isMultiWindow(getContext())
                    || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                scaleX = measureScale(getResources());
                scaleForChangedConfiguration(scaleX);
            } else {
                scaleForChangedConfiguration(1f);
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    private int mEditWidth = 0;

    /**
     * Applies a scale to text size, width and height; it does nothing until both views have layout
     * params. Example: scale 0.75 with a measured text height of 300 gives an outer height of 300
     * / 0.75 = 400, the visual height after the 1.33× magnification.
     */
    public void scaleForChangedConfiguration(float scaleX) {
        final LayoutParams layoutParams = (LayoutParams)getLayoutParams();
        final LayoutParams textLayoutParams = (LayoutParams)mEditText.getLayoutParams();

        if (layoutParams == null || textLayoutParams == null) {
            return;
        }

        mCurrentScale = scaleX;

        setScaleOnText(scaleX);
        float diff = measureCheckBoxIncrease(getResources(), scaleX);

        textLayoutParams.width = (int)((mWidth - (DimenUtils.getQViewLayoutPadding(mContext) * 2))
                * scaleX - diff);
        textLayoutParams.height = measureTextHeight(textLayoutParams);
        mEditText.setLayoutParams(textLayoutParams);
        layoutParams.height = (int)((textLayoutParams.height) / scaleX);
        // Below scale 1 the text height is raised to the outer height. mEditText still holds this
        // same LayoutParams object, so the change is picked up at the next layout pass.
        if (scaleX < 1) {
            textLayoutParams.height = layoutParams.height;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Runs when the edit text's height changes. It resets both heights to WRAP_CONTENT, and only
     * when the scale differs from 1 does it compute explicit heights from the last line's bottom.
     * It returns early until the row has a positive width.
     */
    private void scaleForTextHeight() {
        if (getWidth() <= 0) {
            return;
        }
        final LayoutParams layoutParams = (LayoutParams)getLayoutParams();
        final LayoutParams textLayoutParams = (LayoutParams)mEditText.getLayoutParams();
        if (layoutParams == null || textLayoutParams == null) {
            return;
        }

        Resources resources = getResources();
        float scaleX = 1f;
        if (DeviceInfoUtils.isMultiWindow(getContext())
                || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleX = measureScale(resources);
        }
        textLayoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        // At scale 1 the WRAP_CONTENT heights are kept and the width is left as it was.
        if (Float.compare(scaleX, 1) != 0) {
            float diff = measureCheckBoxIncrease(resources, scaleX);
            textLayoutParams.width = (int)((getWidth() - DimenUtils.getQViewLayoutPadding(mContext))
                    * scaleX - diff);
            int lineHeight = mEditText.getLineHeight();
            int lineCount = mEditText.getLineCount();
            // With no laid-out lines, the single line height stands in for the text height.
            if (lineCount > 0) {
                mEditText.getLineBounds(lineCount - 1, mLineBound);
                lineHeight = mLineBound.bottom;
            }
            textLayoutParams.height = lineHeight;
            layoutParams.height = (int)((textLayoutParams.height) / scaleX);
            if (scaleX < 1) {
                textLayoutParams.height = layoutParams.height;
            }
        }
        // The outer params are applied before the edit text's; both objects were mutated in place
        // above.
        setLayoutParams(layoutParams);
        mEditText.setLayoutParams(textLayoutParams);
    }

    /**
     * Recomputes the text width after the checkbox or handler changes visibility, since
     * measureCheckBoxIncrease depends on which of them is shown. Unlike the configuration path, it
     * rounds the outer height instead of truncating.
     */
    public void scaleForChangedCheckbox() {
        LayoutParams layoutParams = (LayoutParams)getLayoutParams();
        final LayoutParams textLayoutParams = (LayoutParams)mEditText.getLayoutParams();

        if (textLayoutParams == null || layoutParams == null) {
            return;
        }
        if (getWidth() <= 0) {
            return;
        }

        Resources resources = getResources();
        float scaleX = 1f;
        if (DeviceInfoUtils.isMultiWindow(getContext())
                || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleX = measureScale(resources);
        }

        float diff = measureCheckBoxIncrease(resources, scaleX);
        textLayoutParams.width = (int)((getWidth() - DimenUtils.getQViewLayoutPadding(mContext))
                * scaleX - diff);
        textLayoutParams.height = measureTextHeight(textLayoutParams);
        mEditText.setLayoutParams(textLayoutParams);
        layoutParams.height = Math.round((textLayoutParams.height) / scaleX);
        if (scaleX < 1) {
            textLayoutParams.height = layoutParams.height;
        }

        setLayoutParams(layoutParams);
    }

    public void refreshToolbar() {

        TextToolbarInterface mToolbar = mEditText.getTextToolbar();

        mToolbar.enableTextToolbarButton();
        if (getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
            mToolbar.getCheckBoxButton().setSelected(true);
            mToolbar.disableAlignmentButton();
        } else {
            mToolbar.getCheckBoxButton().setSelected(false);
        }

        mEditText.checkStyleInSelection(true);
    }

    /**
     * Saves the current state for redo, then restores the popped one. mIsUndoRedoOperation stays
     * true while setState runs, so the text and checkbox callbacks it fires neither push snapshots
     * nor clear the redo stack.
     */
    @Override
    public void onUndo() {
        if (mUndoStack.empty()) {
            Log.w(TAG, "Undo Stack is empty");
            return;
        }

        mIsUndoRedoOperation = true;
        mRedoStack.push(getState());
        setState(mUndoStack.pop());
        mIsUndoRedoOperation = false;

        mEditText.getTextToolbar().disableTextToolbarButton();
    }

    /**
     * Mirror of onUndo, with the two stacks swapped.
     */
    @Override
    public void onRedo() {
        if (mRedoStack.empty()) {
            Log.w(TAG, "Redo Stack is empty");
            return;
        }

        mIsUndoRedoOperation = true;
        mUndoStack.push(getState());
        setState(mRedoStack.pop());
        mIsUndoRedoOperation = false;

        mEditText.getTextToolbar().disableTextToolbarButton();
    }

    /**
     * Snapshot used by both stacks. A null mSpannable marks a cursor-only snapshot, and an
     * mPosition of −1 skips cursor restoration.
     */
    private class State {
        SpannableStringBuilder mSpannable;
        int mPosition;
        int mType;
        boolean mIsChecked;
        boolean mHasFocus;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            return sb.append(mSpannable == null ? "null" : mSpannable.toString())
                    .append(" POS ").append(mPosition)
                    .append(" type ").append(mType)
                    .append(" check ").append(mIsChecked).toString();
        }
    }

    /**
     * The text is copied into a new SpannableStringBuilder, so later edits to the live Editable do
     * not change the snapshot.
     */
    private State getState() {
        State state = new State();
        state.mPosition = mEditText.getCurrentCursor();
        state.mSpannable = new SpannableStringBuilder(mEditText.getText());
        state.mType = this.getQViewType();
        state.mIsChecked = mCheckBox.isChecked();
        state.mHasFocus = this.hasFocus();
        return state;
    }

    /**
     * Restores a snapshot in order: text first, then checkbox visibility and strike-through, then
     * the checked state, then focus and cursor. The setVisibleCheckbox and setGoneCheckbox calls
     * push nothing here, because setState is only reached from onUndo and onRedo.
     */
    private void setState(State state) {
        if (state.mSpannable != null) {
            mEditText.setText(state.mSpannable);
        }
        if (state.mType == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
            setVisibleCheckbox(false);
            // when checked check box, need to check strikethrough
            getQEditText().textWatcherForStrikethrough(state.mIsChecked, getText().length());
        } else {
            setGoneCheckbox();
        }
        mCheckBox.setChecked(state.mIsChecked);
        if (state.mPosition != -1) {
            // Focus returns only if the snapshot had focus, the editor is in EDITOR mode and this
            // row is still a child of its parent.
            if (state.mHasFocus && mTouchManager.getMode() == TouchManager.Mode.EDITOR && getParent() != null && ((ViewGroup)getParent()).indexOfChild(this) >= 0) {
                mEditText.requestFocus();
            }
            int position = state.mPosition;
            int selection = 0;
            int length = getTextLength();
            // The cursor is clamped to the text: a saved position of 12 on 8 characters selects 8,
            // and a negative position other than −1 selects 0.
            if (length <= position) {
                selection = length;
            } else if (position >= 0) {
                selection = position;
            }

            mEditText.setSelection(selection);
        }
    }

    /**
     * Decides when typing becomes an undo step. A snapshot is pushed after 6000 ms of quiet, after
     * any undo whose redo branch is then abandoned, and at the boundary between a run of deletions
     * and the next insertion.
     */
    QEditText.OnTextChangeListener mOnTextChangeListener = new QEditText.OnTextChangeListener() {

        // mBeforeState is taken before every change; mIsPrevDeleted marks a deletion run in
        // progress; mIsBeforeSaved records whether beforeTextChanged already pushed for this
        // change.
        private State mBeforeState = null;
        private boolean mIsPrevDeleted = false;
        private boolean mIsBeforeSaved = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured even during undo or redo, so the later callbacks can always compare against
            // the text as it was before the change.
            mBeforeState = getState();
            long newTime = System.currentTimeMillis();

            if (mIsUndoRedoOperation) {
                return;
            }

            boolean isTextChanged = false;

            // Typing after an undo discards both the local redo stack and the manager's, and
            // forces a snapshot.
            if (mRedoStack.size() > 0) {
                mRedoStack.clear();
                if (mUndoRedoManager != null) {
                    mUndoRedoManager.clearRedo();
                }
                isTextChanged = true;
            }
            mIsBeforeSaved = false;
            // Example: the last save was at 10000 ms and this change comes at 16500 ms; 6500 >
            // 6000, so the state is saved.
            if (newTime - mSavedTime > TEXT_AUTO_SAVE_INTERVAL || isTextChanged) {
                saveState();
                mIsBeforeSaved = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The strike-through is re-applied on every change, so inserted text follows the
            // checkbox's checked state.
            mEditText.textWatcherForStrikethrough(mCheckBox.isChecked(), s.length());

            setIsCheckedColumns();

            if (mIsUndoRedoOperation) return;
            // After a deletion run, the first change that actually alters the text pushes the
            // state before it, so deleting and retyping become separate undo steps.
            if (mIsPrevDeleted && !mIsBeforeSaved) {
                String temp = s.toString();
                if (!temp.equals(mBeforeState.mSpannable.toString())) {
                    Log.d(TAG, "[onTextChanged] write save after delete ");
                    saveState(mBeforeState);
                    mIsPrevDeleted = false;
                }
            }
        }

        @Override
        public void onTextDeleted(CharSequence s, int start, int before, int count) {
            mEditText.textWatcherForStrikethrough(mCheckBox.isChecked(), s.length());
            if (mIsUndoRedoOperation || mIsBlockingUndoPush) return;
            // Only the first deletion of a run pushes the pre-delete state, unless
            // beforeTextChanged already pushed one; the flag then suppresses pushes until an
            // insertion ends the run.
            if (!mIsPrevDeleted && !mIsBeforeSaved) {
                String temp = s.toString();
                if(!temp.equals(mBeforeState.mSpannable.toString())) {
                    Log.d(TAG, "[onTextDeleted] delete save");
                    saveState(mBeforeState);
                }
            }
            mIsPrevDeleted = true;
        }
    };

    /**
     * Returns false when it handled the key itself (row split, checkbox removed, rows merged) and
     * true otherwise; every key is consumed with true while undo pushes are blocked.
     */
    private QEditText.OnKeyEventListener mKeyEvent = new QEditText.OnKeyEventListener() {
        // Set after Space, or after an Enter that enterOperation did not handle; the next ordinary
        // key then pushes a snapshot, so word boundaries become undo points.
        boolean mIsEmptyKey = false;
        @Override
            public boolean onKeyEvent(int keyCode, KeyEvent event) {
                if (mIsBlockingUndoPush) {
                    Log.d(TAG, "onKeyEvent blocking ");
                    return true;
                }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                Log.d(TAG, " key enter ");
                boolean isEmpty = enterOperation();
                if (isEmpty) {
                    mIsEmptyKey = true;
                }
                return isEmpty;
            } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                Log.d(TAG, " key space ");
                mIsEmptyKey = true;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                mIsEmptyKey = false;
                // The parent must be a ViewGroup, since the previous sibling is looked up by
                // index.
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(QTextView.this);

                // Delete acts only at the start of the text or on empty text, and only when the
                // previous sibling is a QTextView or this row has a visible checkbox. The
                // operation's pushes are bracketed between beginRegisterAction and
                // endRegisterAction.
                if ((index != 0 && parent.getChildAt(index - 1) instanceof QTextView) ||
                        mCheckBox.getVisibility() == View.VISIBLE) {
                    if (mEditText.getText().toString().isEmpty() || mEditText.getCurrentCursor() == 0) {
                        mUndoRedoManager.beginRegisterAction();
                        boolean result = !backspaceOperation();
                        mUndoRedoManager.endRegisterAction();
                        return result;
                    }
                } else {
                    return true;
                }
            } else {
                // The state is saved on the first ordinary key after a space or an unhandled
                // Enter.
                if (mIsEmptyKey) { // save current state
                    saveState();
                }
                mIsEmptyKey = false;
            }
            return true;
        }
    };

    private OnTouchListener mTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The toolbar is refreshed when a touch ends, so the style buttons reflect the new
            // cursor position; returning false leaves the touch to the edit text.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                refreshToolbar();
            }
            return false;
        }
    };

    /**
     * Acts only on checkbox rows. Enter on an empty checklist row removes its checkbox; on a
     * non-empty one it splits the row at the cursor into a new checkbox row. Both return false;
     * plain text rows return true.
     */
    private boolean enterOperation() {
        mEditText.getTextToolbar().enableTextToolbarButton();
        if (mEditText.getText().toString().isEmpty()) {
            if (mCheckBox.getVisibility() == View.VISIBLE) {
                mUndoRedoManager.beginRegisterAction();
                setGoneCheckbox();
                mUndoRedoManager.endRegisterAction();
                return false;
            }
        } else {
            if (mCheckBox.getVisibility() == View.VISIBLE) {
                mUndoRedoManager.beginRegisterAction();
                changeToCheckView(mEditText.getCurrentCursor());
                mUndoRedoManager.endRegisterAction();
                return false;
            }
        }
        return true;
    }

    /**
     * Handles Delete at the start of a row. A checkbox row becomes plain text through
     * changeToNormalText. A plain row merges into a previous QTextView, or returns false when
     * there is none.
     */
    private boolean backspaceOperation() {
        if (mCheckBox.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "[backspaceOperation] Checkbox");
            return changeToNormalText();
        }
        Log.d(TAG, "[backspaceOperation] Normal");
        ViewGroup parent = (ViewGroup)getParent();
        int index = parent.indexOfChild(this);

        if (index == 0 ||
                !(parent.getChildAt(index - 1) instanceof QTextView)) {
            Log.d(TAG, "[backspaceOperation] index 0 || prev NotTextObj");
            return false;
        }
        // Layout animation is switched off while the row is removed and the text merged, and a new
        // LayoutTransition is installed afterwards.
        parent.setLayoutTransition(null);
        QTextView prevQTextView = (QTextView)parent.getChildAt(index - 1);
        saveState();

        boolean addNewLine = false;
        // Example: previous plain row "abc" and this row "de" merge to "abc\nde" with the cursor
        // at 3 + 1 = 4. A previous checkbox row gets no newline, so the cursor stays at 3.
        int currentCursor = prevQTextView.getQEditText().length();
        if (getText().length() > 0) {
            prevQTextView.saveState();
            if (prevQTextView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                addNewLine = true;
                currentCursor++;
            }
            Log.d(TAG, "[backspaceOperation] MergeText, New line " + addNewLine);
            prevQTextView.getQEditText().setText(
                    QTextUtils.getMergedText(prevQTextView.getText(), getText(), addNewLine));
        }

        // The cursor-only snapshot on the previous row lets undo put the cursor back at the merge
        // point.
        requestFocusAndSave(prevQTextView, currentCursor);
        this.clearFocus();
        prevQTextView.clearFocus();

        mEditText.getTextToolbar().disableTextToolbarButton();

        // The parent removes this row in response to ACTION_DELETE, if it implements the guide
        // listener.
        if (parent instanceof QGuideLayout.OnGuideEventListener) {
            ((QGuideLayout.OnGuideEventListener)parent).onGuideEvent(this, new GuideEvent(GuideEvent.ACTION_DELETE));
        }

        prevQTextView.getQEditText().clearFocus();
        prevQTextView.getQEditText().requestFocus();
        prevQTextView.getQEditText().setSelection(currentCursor);
        prevQTextView.refreshToolbar();
        parent.setLayoutTransition(new LayoutTransition());
        return true;
    }
    /**
     * True only while onUndo or onRedo is restoring a state.
     */
    boolean mIsUndoRedoOperation = false;

    /**
     * Removes the checkbox by merging the row into an adjacent plain-text row, preferring the
     * previous one over the next. With no plain neighbour, the row just clears its strike-through,
     * hides its checkbox and returns false, staying in place as plain text.
     */
    public boolean changeToNormalText() {
        if (mCheckBox.getVisibility() != View.VISIBLE) return false;
        Log.d(TAG, "[changeToNormalText]");
        this.saveState();

        ViewGroup parent = (ViewGroup)getParent();
        int index = parent.indexOfChild(this);
        int prevIndex = index - 1;
        View nextView;
        int nextIndex = index + 1;
        QTextView targetQView = null;

        boolean isNextView = false;
        View prevView = null;

        // A neighbour qualifies only if it is a QTextView without a visible checkbox.
        if (prevIndex >= 0 && (prevView = parent.getChildAt(prevIndex)) instanceof QTextView) {
            if (((QTextView)prevView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
                prevView = null;
            }
        } else {
            prevView = null;
        }

        nextView = null;
        if (nextIndex < parent.getChildCount()) {
            nextView = parent.getChildAt(nextIndex);
            if (nextView instanceof QTextView) {
                if (((QTextView)nextView).getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
                    nextView = null;
                }
            } else {
                nextView = null;
            }
        }

        if (prevView != null) {
            targetQView = (QTextView)prevView;
            isNextView = false;
        } else if (nextView != null) { // no need to compare prev and next. prev has high priority.
            targetQView = (QTextView)nextView;
            isNextView = true;
        } else {
            Log.d(TAG, "[changeToNormalText] prev NULL, next NULL");
            this.getQEditText().textWatcherForStrikethrough(false, getText().length());
            setGoneCheckbox();
            return false;
        }
        parent.setLayoutTransition(null);

        // Merging into the previous row puts the cursor after its text plus the newline: previous
        // "abc", this "xy" with the cursor at 1 gives "abc\nxy" and cursor 5. Merging into the
        // next row gives "xy\nabc" with the cursor still at 1.
        int currentCursor = targetQView.getText().length() + getCurrentCursor() + 1;
        if (isNextView) {
            currentCursor = getCurrentCursor();
        }
        targetQView.saveState();
        // The target saves its state and then blocks pushes, so the merge's setText is recorded
        // once as a single snapshot and not again by the text listeners.
        targetQView.blockingUndoPush(true);
        // The strike-through is cleared before merging, so checked styling does not carry into the
        // plain row.
        if (mCheckBox.isChecked()) {
            // clear the strikethrough before the text is merged
            getQEditText().textWatcherForStrikethrough(false,
                    getText().length());
        }
        if (!isNextView) {
            targetQView.getQEditText().setText(QTextUtils.getMergedText(
                    targetQView.getText(), getText(), true)); // merge prev and current
        } else {
            targetQView.getQEditText().setText(QTextUtils.getMergedText(
                    getText(), targetQView.getText(), true)); // merge current and next
        }
        Log.d(TAG, "[changeToNormalText] merge text isNextView " + isNextView);
        targetQView.blockingUndoPush(false);
        // With a previous target, focus moves before this row is deleted; with a next target, it
        // moves after the delete event.
        if (!isNextView) {
            this.requestFocusAndSave(targetQView, currentCursor);
            this.clearFocus();
        }

        if (parent instanceof QGuideLayout.OnGuideEventListener) {
            ((QGuideLayout.OnGuideEventListener)parent).onGuideEvent(this, new GuideEvent(GuideEvent.ACTION_DELETE));
        }

        if (isNextView) {
            this.requestFocusAndSave(targetQView, currentCursor);
            this.clearFocus();
        }
        // The target gets the cursor and a reset save timer, so its next typing starts a fresh
        // undo step.
        targetQView.getQEditText().requestFocus();
        targetQView.getQEditText().setSelection(currentCursor);
        targetQView.resetSavedTime();
        targetQView.refreshToolbar();

        parent.setLayoutTransition(new LayoutTransition());
        return true;
    }

    private int getTextLength() {
        return mEditText.getText().length();
    }

    /**
     * Splits this row at splitPosition. The text after it moves into a new checkbox row at index +
     * 1, which keeps only the line holding the cursor; any remaining lines go into a further plain
     * row at index + 2. The parent must implement QGuideLayout.OnGuideEventListener.
     */
    public void changeToCheckView(int splitPosition) {
        Log.d(TAG, "[changeToCheckView]");
        ViewGroup parent = (ViewGroup)getParent();
        this.saveState();

        // Cursor offset relative to the split point, used as the position within the new row.
        final int cursor = getQEditText().getCurrentCursor() - splitPosition;

        QTextView newView = new QTextView(mContext, mMemoFontSize,
                mMemoWidth, mTouchManager, mUndoRedoManager);

        newView.setVisibleCheckbox(false);
        int index = parent.indexOfChild(this);

        SpannableStringBuilder prevStringBuilder = null;

        parent.setLayoutTransition(null);

        GuideEvent event = new GuideEvent(GuideEvent.ACTION_ADD);
        event.setAddIndex(index + 1);

        boolean nextLine = false;

        // When the split follows a newline, that newline is dropped from this row as well. For
        // "ab\ncd" split at 3, this row keeps "ab" and the new row gets "cd".
        if (splitPosition != 0 &&
                this.getText().toString().charAt(splitPosition - 1) == '\n') {
            nextLine = true;
        }
        // Splitting at the very end with no preceding newline moves no text and leaves the new
        // checkbox row empty.
        if (splitPosition != this.getText().length() || nextLine) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(this.getText());
            Log.d(TAG, "[changeToCheckView] split and set text splitPosition " + splitPosition
                     + " cursor " + cursor);
            newView.blockingUndoPush(true);
            newView.getQEditText().setText(builder.subSequence(splitPosition,
                    this.getText().length()));

            // The new row starts unchecked, so any strike-through copied with the text is removed.
            newView.getQEditText().textWatcherForStrikethrough(false, newView.getText().length());

            newView.blockingUndoPush(false);
            blockingUndoPush(true);
            // also drop the newline right before the split position
            if (nextLine) {
                this.getText().replace(splitPosition - 1, this.getText().length(), "");
            } else {
                this.getText().replace(splitPosition, this.getText().length(), "");
            }

            blockingUndoPush(false);
        }

        // keep only the cursor line in the new view; the rest goes to a following view
        int breakPos = QTextUtils.getCursorLineEndPosition(newView);

        // When getCursorLineEndPosition returns a break, for example 2 on "cd\nef", the new row
        // keeps "cd" and "ef" (from breakPos + 1 on) goes to the following plain row.
        if (breakPos != -1) {
            prevStringBuilder = new SpannableStringBuilder();
            prevStringBuilder.append(newView.getText());
            newView.blockingUndoPush(true);
            newView.getQEditText().setText(prevStringBuilder.subSequence(0, breakPos));
            newView.blockingUndoPush(false);
        }

        // Example: a cursor offset of 7 in a 2-character row selects 2; a negative offset selects
        // 0.
        int selectionCurrent = cursor;
        if (newView.getQEditText().length() < selectionCurrent) {
            selectionCurrent = newView.getQEditText().length();
        }
        if (selectionCurrent < 0) {
            selectionCurrent = 0;
        }

        requestFocusAndSave(newView, selectionCurrent);
        newView.clearFocus();

        ((QGuideLayout.OnGuideEventListener)parent).onGuideEvent(newView, event);

        if (prevStringBuilder != null) {
            Log.d(TAG, "[changeToCheckView] create next line text " + breakPos);
            QTextView nextNewView = new QTextView(mContext, mMemoFontSize,
                    mMemoWidth, mTouchManager, mUndoRedoManager);
            nextNewView.blockingUndoPush(true);
            nextNewView.getQEditText().setText(prevStringBuilder.subSequence(breakPos + 1, prevStringBuilder.length()));
            nextNewView.blockingUndoPush(false);
            nextNewView.resetSavedTime();
            event = new GuideEvent(GuideEvent.ACTION_ADD);
            event.setAddIndex(index + 2);
            ((QGuideLayout.OnGuideEventListener)parent).onGuideEvent(nextNewView, event);
        }

        resetSavedTime();

        // A plain row emptied by a split at position 0 is deleted, so the new checkbox row takes
        // its place.
        if (!nextLine && getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT &&
                this.getText().length() == 0) {
            ((QGuideLayout.OnGuideEventListener)parent).onGuideEvent(this, new GuideEvent(GuideEvent.ACTION_DELETE));
        }

        newView.getQEditText().requestFocus();
        newView.getQEditText().setSelection(selectionCurrent);
        newView.resetSavedTime();
        newView.refreshToolbar();

        parent.setLayoutTransition(new LayoutTransition());
    }

    /**
     * Focuses the given row, places the cursor there, and pushes a cursor-only snapshot on that
     * row so undo restores the cursor.
     */
    private void requestFocusAndSave(QTextView qTextView, int selection) {
        qTextView.getQEditText().requestFocus();
        qTextView.getQEditText().setSelection(selection);
        qTextView.saveStateOnlyCursor();
    }

    public void setBoldOperation(boolean isSet) {
        mEditText.setBoldOperation(isSet);
    }

    public void setItalicOperation(boolean isSet) {
        mEditText.setItalicOperation(isSet);
    }

    public void setUnderlineOperation(boolean isSet) {
        mEditText.setUnderlineOperation(isSet);
    }

    public void setLeftAlignOperation(boolean isSet) {
        mEditText.setLeftAlignOperation(isSet);
    }

    public void setCenterAlignOperation(boolean isSet) {
        mEditText.setCenterAlignOperation(isSet);
    }

    public void setRightAlignOperation(boolean isSet) {
        mEditText.setRightAlignOperation(isSet);
    }

    public void setColorOperation(boolean isSet) {
        mEditText.setColorOperation(isSet);
    }

    public QEditText getQEditText() {
        return mEditText;
    }

    /**
     * Adds link spans through AdvancedLinkify with mask 7; only Activity-backed rows get the
     * arrow-key movement method.
     */
    public void setAutoLink() {
        Log.d(TAG, "[setAutoLink]");
        AdvancedLinkify.addLinks(getText(), 7, mContext);
        if (mIsFromActivity) {
            mEditText.setMovementMethod(QArrowKeyMovementMethod.getInstance());
        }
    }

    public void removeAutoLink() {
        Log.d(TAG, "[removeAutoLink]");
        AdvancedLinkify.addLinks(getText(), 0, mContext);
    }

    /**
     * The type is derived only from checkbox visibility; the null check covers calls made before
     * initChildLayout has found the checkbox.
     */
    @Override
    public int getQViewType() {
        if (mCheckBox != null && mCheckBox.getVisibility() == View.VISIBLE) {
            return DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX;
        }
        return DataConstant.MemoObject.OBJECT_TYPE_TEXT;
    }

    /**
     * Loads the HTML and checkbox state with undo pushes blocked, so the load itself is not
     * undoable. Any checked value other than CHECKBOX_CHECKED becomes CHECKBOX_UNCHECKED.
     */
    @Override
    public void onLoad(MemoObject memo) {
        Log.d(TAG, "[onLoad]");
        mIsBlockingUndoPush = true;
        mMemoObject = memo;
        String desc = memo.getDesc();
        int isChecked = memo.getIsChecked();
        int type = memo.getType();

        mObjectId = memo.getId();
        mEditText.setHtml(desc);

        mType = type;
        mChecked = isChecked;
        if (mChecked != DataConstant.MemoObject.CHECKBOX_CHECKED) {
            mChecked = DataConstant.MemoObject.CHECKBOX_UNCHECKED;
        }

        setCheckbox(type, true);
        getIsCheckedColumns(mChecked);
        // The autolink-stripped HTML becomes the baseline against which onBind detects text
        // changes.
        mEditText.setSavedText(StringUtils.removeAutoLink(mEditText.getHtml()));
        mIsBlockingUndoPush = false;

        // Link spans are added or removed only after unblocking and after the baseline is
        // recorded, so they affect neither.
        if (StatusManager.isAutolinkMode()) {
            setAutoLink();
        } else {
            removeAutoLink();
        }
    }

    public Long getObjectId() {
        return mObjectId;
    }

    public int getIsChecked() {
        return mIsChecked;
    }

    /**
     * Binds the row's columns and updates the dirty tag. The tag is set when the stripped HTML,
     * the type or the checked value differs from the last baseline, and each baseline is then
     * updated, so a second bind without edits leaves the tag false.
     */
    @Override
    public void onBind(SQLiteStatement stmt) {
        QViewUtils.bindObject(stmt, mMemoObject);
        String desc = StringUtils.removeAutoLink(mEditText.getHtml());
        int type = getQViewType();

        stmt.bindLong(QView.TYPE_BIND_IDX, type);
        // IS_CHECKED is written only for a visible checkbox and bound as null when it is GONE; an
        // INVISIBLE checkbox leaves the column as already bound.
        if (mCheckBox != null && mCheckBox.getVisibility() == View.VISIBLE) {
            stmt.bindLong(QView.IS_CHECKED_BIND_IDX, mIsChecked);
        } else if (mCheckBox != null && mCheckBox.getVisibility() == View.GONE) {
            stmt.bindNull(QView.IS_CHECKED_BIND_IDX);
        }
        stmt.bindLong(QView.X_BIND_IDX, getLeft());
        stmt.bindLong(QView.Y_BIND_IDX, getTop());
        stmt.bindLong(QView.WIDTH_BIND_IDX, getWidth());
        stmt.bindLong(QView.HEIGHT_BIND_IDX, getHeight());
        // Alignment and angle are bound as the fixed values 3 and 0.
        stmt.bindLong(QView.ALIGNMENT_BIND_IDX, 3L);
        stmt.bindLong(QView.ANGLE_BIND_IDX, 0L);
        stmt.bindString(QView.DESC_BIND_IDX, desc);

        // to search
        String plainDesc = getText().toString();
        stmt.bindString(QView.DESC_RAW_BIND_IDX, plainDesc);
        this.setTag(R.id.TAG_DIRTY_BIT, false);
        if (!desc.equals(mEditText.getSavedText())) {
            this.setTag(R.id.TAG_DIRTY_BIT, true);
            mEditText.setSavedText(desc);
        }
        if (mType != getQViewType()) {
            this.setTag(R.id.TAG_DIRTY_BIT, true);
            mType = getQViewType();
        }
        if (mChecked != mIsChecked) {
            this.setTag(R.id.TAG_DIRTY_BIT, true);
            mChecked = mIsChecked;
        }
    }

    /**
     * Converts at most the first 300 characters to HTML, then prefixes "1" for checked or "0" for
     * unchecked and appends a newline. A checked row "milk" gives "1" plus its HTML plus "\n".
     */
    public String getCheckboxDesc() {
        String checkboxDesc;
        Editable editable = mEditText.getText();
        SpannableStringBuilder clone = new SpannableStringBuilder();
        clone.append(editable);
        if (clone.length() > 300) {
            // SpannableStringBuilder.subSequence returns a new SpannableStringBuilder, so the cast
            // holds.
            clone = (SpannableStringBuilder)clone.subSequence(0, 300);
        }
        String desc = QHtml.toHtml(clone);
        if (mCheckBox.isChecked()) {
            checkboxDesc = "1" + desc + "\n";
        } else {
            checkboxDesc = "0" + desc + "\n";
        }
        return checkboxDesc;
    }

    /**
     * While the checkbox is hidden, mIsChecked keeps its previous value.
     */
    private void setIsCheckedColumns() {
        if (mCheckBox.getVisibility() == View.VISIBLE) {
            if (mCheckBox.isChecked() == false) {
                mIsChecked = DataConstant.MemoObject.CHECKBOX_UNCHECKED;
            } else {
                mIsChecked = DataConstant.MemoObject.CHECKBOX_CHECKED;
            }
        }
    }

    /**
     * Only shows the checkbox; it never hides it. isDesc true means loading, so no snapshot is
     * taken and no rescale happens.
     */
    private void setCheckbox(int type, boolean isDesc) {
        if (type == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
            setVisibleCheckbox(isDesc);
        }
    }

    /**
     * Values other than CHECKBOX_CHECKED and CHECKBOX_UNCHECKED leave the checkbox unchanged.
     */
    private void getIsCheckedColumns(int isCheckedColumns) {
        if (isCheckedColumns == DataConstant.MemoObject.CHECKBOX_UNCHECKED) {
            mCheckBox.setChecked(false);
        } else if (isCheckedColumns == DataConstant.MemoObject.CHECKBOX_CHECKED) {
            mCheckBox.setChecked(true);
        }
    }

    protected void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
        setIsCheckedColumns();
    }

    protected boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public ImageView getCheckBoxHandler() {
        return mHandler;
    }

    /**
     * With isDesc false (a user action), the row saves its state first and rescales afterwards,
     * since the checkbox and handler now take width. In both cases the toolbar selects the
     * checkbox button and disables alignment.
     */
    public void setVisibleCheckbox(boolean isDesc) {
        Log.d(TAG, "setVisibleCheckbox");
        if (!isDesc) {
            this.saveState();
        }
        int visibility = View.VISIBLE;
        mHandler.setVisibility(visibility);
        mCheckBox.setVisibility(visibility);
        if (!isDesc) {
            scaleForChangedCheckbox();
        }

        TextToolbarInterface mToolbar = mEditText.getTextToolbar();
        mToolbar.getCheckBoxButton().setSelected(true);
        mToolbar.disableAlignmentButton();
    }

    /**
     * Saves the state and hides the checkbox and handler. Unchecking a checked box fires the
     * change listener, which clears the strike-through. The width is rescaled, and resetting the
     * timer makes the next typing a separate undo step.
     */
    public void setGoneCheckbox() {
        Log.d(TAG, "setGoneCheckbox");
        this.saveState();
        mHandler.setVisibility(View.GONE);
        mCheckBox.setVisibility(View.GONE);
        mCheckBox.setChecked(false);
        scaleForChangedCheckbox();

        TextToolbarInterface mToolbar = mEditText.getTextToolbar();
        mToolbar.getCheckBoxButton().setSelected(false);
        mToolbar.enableTextToolbarButton();
        this.resetSavedTime();
    }

    public void setHtml(String html) {
        Spanned htmlText = QHtml.fromHtml(html);
        // An EDITABLE buffer lets callers such as changeToCheckView edit getText() in place.
        mEditText.setText(htmlText, TextView.BufferType.EDITABLE);
    }

    public String getHtml() {
        Editable editable = mEditText.getText();
        return QHtml.toHtml(editable);
    }

    // Returns the whole text; start and end are not used.
    public String getHtml(int start, int end) {
        Editable editable = mEditText.getText();

        return QHtml.toHtml(editable);
    }

    /**
     * Returns the selection end, which equals the start when the selection is collapsed.
     */
    public int getCurrentCursor() {
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        return (start == end) ? start : end;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * Forwards the paste to the parent with this row as the target, or returns false when the
     * parent does not handle pastes.
     */
    @Override
    public boolean onPaste(View view) {
        View parent = (View)getParent();
        if (parent instanceof QEditText.OnPasteListener) {
            return ((QEditText.OnPasteListener)parent).onPaste(this);
        }
        return false;
    }

    @Override
    public void onCopyAll() {
        View parent = (View)getParent();
        if (parent instanceof QActionModeCallback.OnCopyAllListener) {
            ((QActionModeCallback.OnCopyAllListener)parent).onCopyAll();
        }
    }

    /**
     * Fills only top and bottom, and only in multi-window or landscape. Line bounds are divided by
     * the scale because the text is drawn magnified: with getY 500, a line bottom of 120 and scale
     * 0.75, bottom = 500 + 160 = 660.
     */
    public void getCursorScreenRect(Rect rect) {
        Layout layout = mEditText.getLayout();
        if (layout == null) {
            return;
        }
        if (!DeviceInfoUtils.isMultiWindow(getContext())
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        float scale = measureScale(getResources());
        Log.d(TAG, "[getCursorScreenRect] " + scale + " line Height " + mEditText.getLineHeight());
        int line = layout.getLineForOffset(mEditText.getSelectionEnd());
        mEditText.getLineBounds(line, mLineBound);
        rect.top = (int)(getY() + mLineBound.top / scale);
        rect.bottom = (int)(getY() + mLineBound.bottom / scale);
    }

    /**
     * Loads content for a widget with undo blocked, gives the edit text a freshly generated id,
     * and hides the handler.
     */
    @Override
    public void loadContentForWidget(MemoEditorSubContent content, int index) {
        blockingUndoPush(true);
        mEditText.setSpannedHtml(content.getHtmlDesc());
        mEditText.setId(View.generateViewId());
        mType = content.getType();
        mChecked = content.getChecked();
        setCheckbox(mType, true);
        getIsCheckedColumns(mChecked);
        mHandler.setVisibility(View.GONE);
        blockingUndoPush(false);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        // When nothing was saved under this view's id, the checkbox is rebuilt from mType and
        // mChecked.
        Parcelable savedState = container.get(getId());
        if (savedState == null) {
            setCheckbox(mType, true);
            getIsCheckedColumns(mChecked);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus on the row is passed straight to its edit text.
        mEditText.requestFocus();
    }

    @Override
    public Bitmap getSelectableBitmap() {
        // The cached drawing is copied before the cache is disabled, since disabling the cache
        // releases it.
        this.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;
        if (this.getDrawingCache() != null) {
            bitmap = Bitmap.createBitmap(this.getDrawingCache());
        }

        this.setDrawingCacheEnabled(false);

        // Without a cache, the row is drawn into a new ARGB_8888 bitmap; zero width or height
        // returns null.
        if (bitmap != null) {
            return bitmap;
        } else {
            int width = this.getWidth();
            int height = this.getHeight();

            if (width > 0 && height > 0) {
                Log.d(TAG, "[getSelectableBitmap] drawingCache is null");

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                this.draw(canvas);
                return bitmap;
            } else {
                return null;
            }
        }
    }

    @Override
    public Path getSelectedPath() {
        return null;
    }

    @Override
    public RectF getSelectableRectF() {
        Rect rect = new Rect();
        this.getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public boolean onGuideEvent(GuideEvent event) {
        event.getAction();
        invalidate();
        return true;
    }

    @Override
    public int getSelectableMenu() {
        return Selectable.NO_BUTTON;
    }

    @Override
    public int getSelectableAlignment() {
        return Gravity.CENTER;
    }

    @Override
    public int getSelectableType() {
        return Selectable.TEXT_SELECTABLE;
    }

    @Override
    public float getSelectableRotation() {
        return QTextView.this.getRotation();
    }

    @Override
    public void setTouchable(boolean touchable) {

    }

    /**
     * A focused row draws a nine-patch frame over its drawing rect, tinted with the theme's accent
     * colour.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isFocused()) {
            NinePatchDrawable selectableDrawable =
                    (NinePatchDrawable)getContext().getDrawable(
                            R.drawable.cab_top_focused_holo_light_tint);
            Rect rect = new Rect();

            getSelectableRectF().round(rect);
            selectableDrawable.setBounds(rect);
            selectableDrawable.setColorFilter(new PorterDuffColorFilter(
                    ThemeUtils.getColor(mContext, android.R.attr.colorAccent),
                    PorterDuff.Mode.SRC_ATOP));
            selectableDrawable.draw(canvas);
        }
    }

    /**
     * Toggles editing on every child with undo pushes blocked, because addLinks rewrites spans on
     * the text. Links are kept only when editing is enabled and autolink mode is on.
     */
    public void setEditEnabled(boolean editEnabled) {
        blockingUndoPush(true);
        mEditText.setEnabled(editEnabled);
        mEditText.setFocusable(editEnabled);
        mEditText.setFocusableInTouchMode(editEnabled);
        mHandler.setEnabled(editEnabled);
        mCheckBox.setEnabled(editEnabled);

        if (editEnabled && StatusManager.isAutolinkMode()) {
            mEditText.requestFocus();
            AdvancedLinkify.addLinks(getText(), 7, mContext);
        } else {
            mEditText.clearFocus();
            AdvancedLinkify.addLinks(getText(), 0, mContext);
        }

        // for activating span which was disabled
        mEditText.changeAutoLinkSpanForFloatingMode(editEnabled);
        enableAutoLinkOpener(editEnabled);
        blockingUndoPush(false);
    }

    /**
     * Passing false changes nothing; the movement method is only set, for Activity-backed rows,
     * never removed.
     */
    private void enableAutoLinkOpener(boolean enabled) {
        if (!enabled) return;
        if (mIsFromActivity) {
            QArrowKeyMovementMethod arrowKey = QArrowKeyMovementMethod.getInstance();
            arrowKey.setContext(mContext);
            mEditText.setMovementMethod(arrowKey);
        }
    }

    public void setCheckboxHanlderEnabled(boolean enabled) {
        mHandler.setEnabled(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a touch manager, touches are handled normally; in DRAW mode the row consumes
        // them so they do not reach the text.
        if (mTouchManager == null) {
            return super.dispatchTouchEvent(event);
        }

        switch (mTouchManager.getMode()) {
            case DRAW:
                // touches are consumed in draw mode
                return true;
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    /**
     * On attach, checked checkbox rows get their strike-through back. If the orientation changed
     * while the row was detached, the scale is re-applied. Integer.MAX_VALUE means the row has
     * never been detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findContentView();

        int newOrientation = getResources().getConfiguration().orientation;

        if (getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX && mCheckBox.isChecked()) {
            this.getQEditText().textWatcherForStrikethrough(true, getText().length());
        }
        if (mLastOrientation != newOrientation && mLastOrientation != Integer.MAX_VALUE) {
            Log.d(TAG, "[onAttachedToWindow] refresh scale layout");
            scaleForChangedConfiguration(measureScale(getResources()));
        }
        mLastOrientation = newOrientation;
    }

    /**
     * Orientation recorded at detach; onAttachedToWindow compares the current orientation against
     * it.
     */
    int mLastOrientation = Integer.MAX_VALUE;

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        mLastOrientation = getResources().getConfiguration().orientation;
    }

    private View findContentView() {
        if (mContentView == null) {
            mContentView = getRootView().findViewById(android.R.id.content);
        }
        return mContentView;
    }

    public void enableTextToolbarControl(boolean isEnabled){
        mEditText.enableTextToolbarControl(isEnabled);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Measures without storing, then rescales only when an earlier measurement exists and
        // differs. The first call only records the scale.
        float scale = measureScale(getResources(), false);
        if (Float.compare(mLastMeasureScale, 0f) != 0
                && Float.compare(mLastMeasureScale, scale) != 0) {
            mLastMeasureScale = scale;
            Log.d(TAG, "[onVisibilityChanged] refresh scale layout");
            scaleForChangedConfiguration(mLastMeasureScale);
        } else {
            mLastMeasureScale = scale;
        }
    }

}
