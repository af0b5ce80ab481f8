/*
 * Builds a text-formatting bar by inflating a layout of to-do, alignment, bold, italic, underline
 * and color buttons, then keeps each button's selected and enabled state in step with clicks. One
 * shared click listener first toggles or radio-selects the tapped button. It then forwards the
 * click to an OnToolbarSelectListener, and for color also to an OnColorClickListener, so listeners
 * read the already updated state. The current text color is held here and pushed out through
 * OnColorChangeListener. Back-key and touch events go to optional listeners before normal View
 * handling, and the bar fades in when it becomes visible.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class TextToolbar extends LinearLayout implements TextToolbarInterface {

    private Context mContext;
    private ImageView mTodoButton;
    private ImageView mLeftAlignButton;
    private ImageView mCenterAlignButton;
    private ImageView mRightAlignButton;
    private ImageView mBoldButton;
    private ImageView mItalicButton;
    private ImageView mUnderlineButton;
    private View mColorButtonBG;
    private View mColorButton;
    /**
     * Set only through setTextSelected and read only when a Back key event is relayed in
     * dispatchKeyEventPreIme.
     */
    private boolean mTextSelected;
    /**
     * Starts at the configured default without notifying OnColorChangeListener; only setColor
     * sends notifications.
     */
    private int mColor = ToolBarConfig.DEFAULT_TEXT_COLOR;

    public TextToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextToolbar(Context context) {
        this(context, null, 0);
    }

    /**
     * The two shorter constructors funnel here, so inflation and button wiring happen once per
     * instance.
     */
    public TextToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initTextToolbar();
    }

    private void initTextToolbar() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own layout params are dropped; the
        // explicit params below restore full width and the dimension-resource height.
        View textToolbar = inflater.inflate(R.layout.text_toolbar, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.text_toolbar_height));
        textToolbar.setLayoutParams(lp);
        // This must come before the findViewById calls, because those lookups search this view's
        // children and would return null without it.
        addView(textToolbar);

        // Only the inflated content is hidden; the TextToolbar itself and all the button wiring
        // below stay in place, so callers still get non-null buttons.
        if (DeviceInfoUtils.isLightVersion(mContext) || DeviceInfoUtils.isFolderSmartPhone(mContext)) {
            textToolbar.setVisibility(View.GONE);
        }

        mTodoButton = (ImageView) findViewById(R.id.textToDoButton);
        mTodoButton.setOnClickListener(mTextOptionBarClickListener);

        mLeftAlignButton = (ImageView) findViewById(R.id.textLeftButton);
        mLeftAlignButton.setOnClickListener(mTextOptionBarClickListener);
        // Start-side alignment begins selected: left for left-to-right languages, right for
        // right-to-left ones, the same choice forceAlignStartForCheckbox makes.
        if (!DeviceInfoUtils.isRTLLanguage()) {
            mLeftAlignButton.setSelected(true);
        }

        mCenterAlignButton = (ImageView) findViewById(R.id.textCenterButton);
        mCenterAlignButton.setOnClickListener(mTextOptionBarClickListener);

        mRightAlignButton = (ImageView) findViewById(R.id.textRightButton);
        mRightAlignButton.setOnClickListener(mTextOptionBarClickListener);
        if (DeviceInfoUtils.isRTLLanguage()) {
            mRightAlignButton.setSelected(true);
        }

        mBoldButton = (ImageView) findViewById(R.id.textBoldButton);
        mBoldButton.setOnClickListener(mTextOptionBarClickListener);

        mItalicButton = (ImageView) findViewById(R.id.textItalicButton);
        mItalicButton.setOnClickListener(mTextOptionBarClickListener);

        mUnderlineButton = (ImageView) findViewById(R.id.textUnderlineButton);
        mUnderlineButton.setOnClickListener(mTextOptionBarClickListener);

        mColorButtonBG = findViewById(R.id.textColorButtonBG);
        mColorButtonBG.setOnClickListener(mTextOptionBarClickListener);
        // The inner color view gets no click listener; taps land on the background view, and
        // onColorButtonClick keeps the selected state of both views together.
        mColorButton = findViewById(R.id.textColorButton);
    }

    /**
     * Runs after each to-do click. It selects the start-side alignment for the current language,
     * clears the other two, then disables all three alignment buttons until
     * enableTextToolbarButton re-enables them.
     */
    private void forceAlignStartForCheckbox() {
        if (DeviceInfoUtils.isRTLLanguage()) {
            getRightButton().setSelected(true);
            getLeftButton().setSelected(false);
        } else {
            getLeftButton().setSelected(true);
            getRightButton().setSelected(false);
        }
        getCenterButton().setSelected(false);
        disableAlignmentButton();
    }

    private OnColorClickListener mOnColorClickListener;
    private OnColorChangeListener mOnColorChangeListener;
    private OnToolbarSelectListener mOnToolbarListener;
    /**
     * These listeners are public as well as settable, so either route installs them; both are
     * optional and checked for null before use.
     */
    public OnQTextViewKeyEventPreImeListener mOnQTextViewKeyEventPreImeListener;
    public OnQTextViewTouchListener mOnQTextViewTouchListener;

    public interface OnColorClickListener {
        void onColorClick(View v);
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    public interface OnQTextViewKeyEventPreImeListener {
        /**
         * Receives the toolbar's last setTextSelected value along with the Back key event; the
         * toolbar ignores the returned boolean.
         */
        boolean dispatchKeyEventPreIme(KeyEvent event, boolean textSelected);
    }

    public interface OnQTextViewTouchListener {
        boolean onTouch(MotionEvent event);
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        mOnColorClickListener = listener;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mOnColorChangeListener = listener;
    }

    public void setOnToolbarSelectListener(OnToolbarSelectListener listener) {
        mOnToolbarListener = listener;
    }

    public void setOnQTextViewKeyEventPreImeListener(OnQTextViewKeyEventPreImeListener listener) {
        mOnQTextViewKeyEventPreImeListener = listener;
    }

    public void setOnQTextViewTouchListener(OnQTextViewTouchListener listener) {
        mOnQTextViewTouchListener = listener;
    }

    /*
     * Button Click
     */
    private OnClickListener mTextOptionBarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unless both listeners are set, every click is dropped entirely, including the button
            // state changes below, not only the callbacks.
            if (mOnToolbarListener == null || mOnColorClickListener == null) return;
            switch (v.getId()) {
                case R.id.textToDoButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "CheckBox");
                    // Each case updates the button's own selected state before notifying the
                    // listener, so a listener that reads isSelected sees the new value.
                    onToDoButtonClick(v, true);
                    mOnToolbarListener.onCheckboxSelect(v);
                    forceAlignStartForCheckbox();
                    break;
                case R.id.textLeftButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "LeftAlignment");
                    onLeftAlignButtonClick(v, true);
                    mOnToolbarListener.onLeftSelect(v);
                    break;
                case R.id.textCenterButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "CenterAlignment");
                    onCenterAlignButtonClick(v, true);
                    mOnToolbarListener.onCenterSelect(v);
                    break;
                case R.id.textRightButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "RightAlignment");
                    onRightAlignButtonClick(v, true);
                    mOnToolbarListener.onRightSelect(v);
                    break;
                case R.id.textBoldButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "Bold");
                    onBoldButtonClick(v, true);
                    mOnToolbarListener.onBoldSelect(v);
                    break;
                case R.id.textItalicButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "Italic");
                    onItalicButtonClick(v, true);
                    mOnToolbarListener.onItalicSelect(v);
                    break;
                case R.id.textUnderlineButton:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "Underline");
                    onUnderlineButtonClick(v, true);
                    mOnToolbarListener.onUnderlineSelect(v);
                    break;
                case R.id.textColorButtonBG:
                    CommonUtils.addMLTLog(mContext, "Qmemo_TextStyle", "PenColor");
                    // For color, the click listener runs before onColorSelect, and both see the
                    // already toggled selected state.
                    onColorButtonClick(v, true);
                    mOnColorClickListener.onColorClick(v);
                    mOnToolbarListener.onColorSelect(v);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flips the to-do button between selected and unselected on every call; the bold, italic and
     * underline handlers below follow the same toggle pattern.
     */
    private void onToDoButtonClick(View v, boolean userselected) {
        if (mTodoButton.isSelected()) {
            mTodoButton.setSelected(false);
        } else {
            mTodoButton.setSelected(true);
        }
    }

    private void onBoldButtonClick(View v, boolean userselected) {
        if (mBoldButton.isSelected()) {
            mBoldButton.setSelected(false);
        } else {
            mBoldButton.setSelected(true);
        }
    }

    private void onItalicButtonClick(View v, boolean userselected) {
        if (mItalicButton.isSelected()) {
            mItalicButton.setSelected(false);
        } else {
            mItalicButton.setSelected(true);
        }
    }

    private void onUnderlineButtonClick(View v, boolean userselected) {
        if (mUnderlineButton.isSelected()) {
            mUnderlineButton.setSelected(false);
        } else {
            mUnderlineButton.setSelected(true);
        }
    }

    /**
     * Acts like a radio group: selecting left clears center and right. Clicking an already
     * selected left changes nothing here, though the click handler still notifies the listener.
     */
    private void onLeftAlignButtonClick(View v, boolean userselected) {
        if (!mLeftAlignButton.isSelected()) {
            mLeftAlignButton.setSelected(true);
            mCenterAlignButton.setSelected(false);
            mRightAlignButton.setSelected(false);
        }
    }

    private void onCenterAlignButtonClick(View v, boolean userselected) {
        if (!mCenterAlignButton.isSelected()) {
            mCenterAlignButton.setSelected(true);
            mLeftAlignButton.setSelected(false);
            mRightAlignButton.setSelected(false);
        }
    }

    private void onRightAlignButtonClick(View v, boolean userselected) {
        if (!mRightAlignButton.isSelected()) {
            mRightAlignButton.setSelected(true);
            mLeftAlignButton.setSelected(false);
            mCenterAlignButton.setSelected(false);
        }
    }

    /**
     * Reads the state from the clicked view, which is mColorButtonBG, and writes the opposite to
     * both the background and the inner view; invalidate makes the inner view redraw with its new
     * state.
     */
    private void onColorButtonClick(View v, boolean userselected) {
        if (v.isSelected()) {
            mColorButtonBG.setSelected(false);
            mColorButton.setSelected(false);
        } else {
            mColorButtonBG.setSelected(true);
            mColorButton.setSelected(true);
        }
        mColorButton.invalidate();
    }

    @Override
    public View getColorButton() {
        return mColorButton;
    }

    /**
     * Zero, which is fully transparent, is stored as opaque black instead: setColor(0) stores
     * 0xFF000000 and passes that to the listener. The listener is notified on every call, even
     * when the color is unchanged.
     */
    @Override
    public void setColor(int color) {
        if (color == 0) {
            mColor = Color.BLACK;
        } else {
            mColor = color;
        }
        if (mOnColorChangeListener != null) {
            mOnColorChangeListener.onColorChange(mColor);
        }
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public View getBoldButton() {
        return mBoldButton;
    }

    @Override
    public View getItalicButton() {
        return mItalicButton;
    }

    @Override
    public View getUnderlineButton() {
        return mUnderlineButton;
    }

    @Override
    public View getLeftButton() {
        return mLeftAlignButton;
    }

    @Override
    public View getCenterButton() {
        return mCenterAlignButton;
    }

    @Override
    public View getRightButton() {
        return mRightAlignButton;
    }

    @Override
    public View getCheckBoxButton() {
        return mTodoButton;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Both the down and the up event of Back are relayed, since only the key code is checked;
        // the listener's result is ignored and normal dispatch always follows.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mOnQTextViewKeyEventPreImeListener != null) {
                mOnQTextViewKeyEventPreImeListener.dispatchKeyEventPreIme(event, mTextSelected);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener only observes touches; its return value does not stop super.onTouchEvent
        // from deciding the result.
        if (mOnQTextViewTouchListener != null) {
            mOnQTextViewTouchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public View getColorButtonBG() {
        return mColorButtonBG;
    }

    @Override
    public void disableTextToolbarButton() {
        // Disables the toolbar view and every button, including both color views, and
        // enableTextToolbarButton reverses exactly this set.
        TextToolbar.this.setEnabled(false);
        getCheckBoxButton().setEnabled(false);
        getBoldButton().setEnabled(false);
        getItalicButton().setEnabled(false);
        getUnderlineButton().setEnabled(false);
        getLeftButton().setEnabled(false);
        getCenterButton().setEnabled(false);
        getRightButton().setEnabled(false);
        getColorButtonBG().setEnabled(false);
        mColorButton.setEnabled(false);
    }

    @Override
    public void enableTextToolbarButton() {
        TextToolbar.this.setEnabled(true);
        getCheckBoxButton().setEnabled(true);
        getBoldButton().setEnabled(true);
        getItalicButton().setEnabled(true);
        getUnderlineButton().setEnabled(true);
        getLeftButton().setEnabled(true);
        getCenterButton().setEnabled(true);
        getRightButton().setEnabled(true);
        getColorButtonBG().setEnabled(true);
        mColorButton.setEnabled(true);
    }

    @Override
    public void disableAlignmentButton() {
        // Leaves the selected state untouched, so the current alignment stays shown while these
        // buttons are disabled.
        getLeftButton().setEnabled(false);
        getCenterButton().setEnabled(false);
        getRightButton().setEnabled(false);
    }

    @Override
    public void setTextSelected(boolean selected) {
        mTextSelected = selected;
    }

    @Override
    public void setVisibility(int visibility) {
        // Fades in over 300 ms only on a change from INVISIBLE or GONE to VISIBLE. Alpha is first
        // reset to 0 so the fade starts fully transparent; hiding the bar, or showing an already
        // visible one, is not animated.
        try {
            int oldVisibility = getVisibility();
            if (oldVisibility == View.INVISIBLE || oldVisibility == View.GONE) {
                if (visibility == View.VISIBLE) {
                    setAlpha(0.0f);
                    animate().alpha(1.0f).setDuration(300).start();
                }
            }
        } catch (Exception e) {
            // An exception from the animation setup is only printed, and super.setVisibility below
            // still runs, so the visibility change always takes effect.
            e.printStackTrace();
        }
        super.setVisibility(visibility);
    }
}
