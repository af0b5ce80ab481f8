/*
 * Shows a grid of color swatch buttons plus a hue bar and saturation/brightness panel for one
 * custom color, reporting picks through OnColorChangedListener. The setCustomLayout variants copy
 * colors and talkback names into parallel lists and call initComponents, which inflates either the
 * basic layout (rows built by makeColorButtons) or a caller layout whose buttons are found by id,
 * then initColorButtons tints each button and marks the transparent entry as the custom slot.
 * Clicks and setInitialCheckedColor meet in onClickColorButton, which reports a preset color or
 * opens the HSB panel, whose callbacks edit the shared mHSB array. State survives recreation
 * through SavedState, buffered in RestoredData and reapplied with a full rebuild in
 * onAttachedToWindow.
 */
package com.lge.qmemoplus.common.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.sui.widget.control.SUIHueSeekBarFakeRuby;
import com.lge.sui.widget.control.SUIHueSeekBarRuby;
import com.lge.sui.widget.control.SUISaturationBrightnessPickerViewRuby;
import com.lge.sui.widget.util.SUIColorUtil;
import com.lge.sui.widget.util.SUIRes;
import com.lge.sui.widget.util.SUIUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomLayoutColorPicker
        extends FrameLayout
        implements View.OnClickListener,
        SUISaturationBrightnessPickerViewRuby.OnSaturationBrightnessChangeListener,
        SUIHueSeekBarRuby.OnHueChangeListenerRuby {
    private static final String TAG = CustomLayoutColorPicker.class.getSimpleName();
    /**
     * Message code and delay for the deferred saturation/brightness update posted by
     * setColorToHSBColorSpace.
     */
    private static final int HANDLER_WHAT_UPDATE_SBPICKERVIEW = 0;
    private static final long HANDLER_WHAT_SBPICKER_UPDATE_DELAYTIME = 10L;
    private static final int DEFAULT_COLOR_COLUMNS_LAND = 6;
    private static final int DEFAULT_COLOR_COLUMNS_PORT = 4;
    private static final int DEFAULT_COLOR = Color.BLACK;
    /**
     * The picker views are looked up in initComponents and stay null until it has run.
     */
    private SUISaturationBrightnessPickerViewRuby mSbpView;
    private SUIHueSeekBarRuby mHsbView;
    private SUIHueSeekBarFakeRuby mHsbfView;
    private Bitmap[] mBtnRawBitmaps;
    protected Context mContext;
    protected OnColorChangedListener mColorChangedListener;
    /**
     * Hue, saturation and value in the order Color.HSVToColor expects: hue in degrees 0..360, the
     * other two 0..1; the hue and saturation/brightness callbacks each write their own slots.
     */
    protected float[] mHSB = new float[] {0.0f, 0.0f, 0.0f};
    /**
     * Buttons in palette order; onClick maps a button back to a palette index through its string
     * tag.
     */
    protected final ArrayList<ImageButton> mColorButtonList = new ArrayList<ImageButton>();
    protected final ArrayList<Integer> mColorList = new ArrayList<Integer>();
    /**
     * Parallel to mColorList: entry i is passed to a string lookup to describe button i for
     * accessibility.
     */
    protected final ArrayList<Integer> mColorTalkBackList = new ArrayList<Integer>();
    protected LinearLayout mColorButtonFrame;
    /**
     * Color composed in the HSB panel; it is what getSelectedColor returns while the custom slot
     * is selected, and initialize resets it to black.
     */
    protected int mSelectedCustomColor = DEFAULT_COLOR;
    protected Drawable mCustomColorButtonImage;
    /**
     * The committed index that cancel reverts to; it is set only when setInitialCheckedColor runs
     * with isAdjustVisibility true.
     */
    protected int mOriginIndex = -1;
    protected int mLastSelectedIndex = -1;
    /**
     * Position of the transparent palette entry, or -1 when the palette has none; -1 keeps the HSB
     * panel from being shown by setHSBSpaceVisibility.
     */
    protected int mIndexOfCustomColor = -1;
    /**
     * Zero or less selects the basic built-in layout; see isCustomLayoutMode.
     */
    protected int mCustomLayoutResId;
    private LinearLayout mHsbFrame;
    private int mColorColumnsInLandscape = DEFAULT_COLOR_COLUMNS_LAND;
    private int mColorColumnsInPortrait = DEFAULT_COLOR_COLUMNS_PORT;
    /**
     * Buffer filled by onRestoreInstanceState; mUseRestoreData tells onAttachedToWindow to apply
     * it instead of snapshotting the live fields.
     */
    private RestoredData mRestoreData = new RestoredData();
    private boolean mUseRestoreData = false;
    private boolean mIsLandscape;
    /**
     * A no-argument Handler runs on the looper of the thread that builds the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WHAT_UPDATE_SBPICKERVIEW:
                    // Reads mHSB when the message is handled, not when it was posted, so the panel
                    // gets the latest saturation and brightness.
                    if (mSbpView != null && mHSB != null && mHSB.length > 2) {
                        mSbpView.setSaturationBrightnessValue(mHSB[1], mHSB[2]);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public CustomLayoutColorPicker(Context context) {
        this(context, null);
    }

    public CustomLayoutColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only keeps the context; no child views exist until a setCustomLayout variant, refresh or
     * onAttachedToWindow reaches initComponents.
     */
    public CustomLayoutColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setOnColorChangeListener(OnColorChangedListener listener) {
        mColorChangedListener = listener;
    }

    /**
     * Passing 0 as the layout id selects the basic layout with generated rows.
     */
    public void setDefaultColorList() {
        setCustomLayout(0, SUIColorUtil.getDefaultColorList(),
                SUIColorUtil.getDefaultColorNameList(mContext));
    }

    /**
     * If the list returned here holds no transparent entry, initColorButtons leaves
     * mIndexOfCustomColor at -1 and no custom slot exists.
     */
    public void setDefaultColorListWithoutCustomColor() {
        setCustomLayout(0, SUIColorUtil.getDefaultColorListWithoutCustomColor(),
                SUIColorUtil.getDefaultColorNameListWithoutCustomColor(mContext));
    }

    /**
     * Rebuilds with isInitialize false, which ends in initialize(), so any selection and composed
     * custom color are reset.
     */
    public void setCustomLayout(int customLayoutResId, int[] colorList, int[] colorTalkBackList) {
        mCustomLayoutResId = customLayoutResId;

        replaceList(mColorList, colorList);
        replaceList(mColorTalkBackList, colorTalkBackList);

        initComponents(mContext, false);
    }

    /**
     * List form; the List overload of replaceList skips the copy when the contents are already
     * equal.
     */
    public void setCustomLayout(int customLayoutResId, List<Integer> colorList, List<Integer> colorTalkBackList) {
        mCustomLayoutResId = customLayoutResId;

        replaceList(mColorList, colorList);
        replaceList(mColorTalkBackList, colorTalkBackList);

        initComponents(mContext, false);
    }

    /**
     * A null list for either argument leaves the current palette unchanged.
     */
    public void setColorList(int[] colorList, int[] colorTalkBackList) {
        if (colorList != null && colorTalkBackList != null) {
            setCustomLayout(0, colorList, colorTalkBackList);
        }
    }

    /**
     * Selects, records the index as the committed origin and notifies the listener.
     */
    public void setInitialCheckedColor(int colorIndex) {
        setInitialCheckedColor(colorIndex, true, true);
    }

    /**
     * Same as setInitialCheckedColor but without a listener callback.
     */
    public void setInitialCheckedColorWithoutFeedBack(int colorIndex) {
        setInitialCheckedColor(colorIndex, true, false);
    }

    /**
     * Commits the current selection so it becomes the index cancel returns to, notifying the
     * listener again.
     */
    public void set() {
        setInitialCheckedColor(mLastSelectedIndex, true, true);
    }

    /**
     * Rebuilds with isInitialize true, so initColorButtons reselects mLastSelectedIndex silently.
     */
    public void refresh() {
        initComponents(mContext, true);
    }

    /**
     * When no origin was committed (-1), the index check fails and the selection is simply
     * cleared.
     */
    public void cancel() {
        setInitialCheckedColor(getPreviousIndex());
    }

    public int getPreviousIndex() {
        return mOriginIndex;
    }

    /**
     * Leaves mOriginIndex untouched; because mLastSelectedIndex is -1 afterwards, initColorButtons
     * selects nothing.
     */
    public void initialize() {
        mIndexOfCustomColor = -1;
        mSelectedCustomColor = DEFAULT_COLOR;
        mLastSelectedIndex = -1;

        if (mHsbFrame != null) {
            mHsbFrame.setVisibility(GONE);
        }
        initColorButtons();
    }

    public void setHSBSpaceVisibility(boolean isVisible) {
        if (mHsbFrame == null) {
            return;
        }

        // No custom slot in the palette means there is no panel to show.
        if (mIndexOfCustomColor == -1) {
            return;
        }

        mHsbFrame.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public boolean getHSBSpaceVisibility() {
        if (mHsbFrame == null) {
            return false;
        }

        return mHsbFrame.getVisibility() == VISIBLE;
    }

    @Override
    public void onSaturationBrightnessChange(float saturation, float value) {
        if (mHSB == null) {
            return;
        }

        mHSB[1] = saturation;
        mHSB[2] = value;

        if (mColorChangedListener != null) {
            setSelectedCustomColor(Color.HSVToColor(mHSB));
            mColorChangedListener.onColorChanged(Color.HSVToColor(mHSB));
        }
    }

    @Override
    public void onHueChange(float hue) {
        onHueChange(hue, false);
    }

    /**
     * The shader uses full saturation and value so the panel shows the pure hue, e.g. hue 120
     * gives 0xFF00FF00; only isFromXml true also stores and reports the new color.
     */
    public void onHueChange(float hue, boolean isFromXml) {
        if (mSbpView == null || mHSB == null) {
            return;
        }

        mHSB[0] = hue;
        mSbpView.setHorizontalShaderColor(Color.HSVToColor(new float[] {hue, 1.0f, 1.0f}));

        if (mColorChangedListener != null && isFromXml) {
            setSelectedCustomColor(Color.HSVToColor(mHSB));
            mColorChangedListener.onColorChanged(Color.HSVToColor(mHSB));
        }
    }

    public void setColorToHSBColorSpace(int color) {
        setColorToHSBColorSpace(color, true);
    }

    /**
     * Loads a color into mHSB, for example 0xFF0000FF becomes hue 240, saturation 1, value 1;
     * Color.RGBToHSV ignores alpha and HSVToColor output is opaque. The hue bar is set at once
     * while the panel update goes through the handler 10 ms later. mHsbView is used directly, so
     * initComponents must have run first.
     */
    public void setColorToHSBColorSpace(int color, boolean notify) {
        setSelectedCustomColor(color);

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Color.RGBToHSV(red, green, blue, mHSB);

        if (mColorChangedListener != null && notify) {
            mColorChangedListener.onColorChanged(mSelectedCustomColor);
        }

        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_UPDATE_SBPICKERVIEW, HANDLER_WHAT_SBPICKER_UPDATE_DELAYTIME);
        mHsbView.setHueValue(mHSB[0]);
    }

    /**
     * Returns the live list, so callers editing it change the picker's palette.
     */
    public ArrayList<Integer> getColorList() {
        return mColorList;
    }

    public int getLastSelectedIndex() {
        return mLastSelectedIndex;
    }

    /**
     * No selection gives black; the custom slot gives the composed color; any other index gives
     * its palette entry.
     */
    public int getSelectedColor() {
        if(mColorList == null || mLastSelectedIndex < 0) {
            return DEFAULT_COLOR;
        }

        if (mLastSelectedIndex == mIndexOfCustomColor) {
            return mSelectedCustomColor;
        } else {
            return mColorList.get(mLastSelectedIndex);
        }
    }

    /**
     * Drops all children before inflating, so every call rebuilds the views and re-runs
     * makeColorButtons.
     */
    protected void initComponents(Context context, boolean isInitialize) {
        removeAllViews();

        mIsLandscape = SUIUtil.isLandScapeMode(context);
        mCustomColorButtonImage = SUIRes.getDrawable(context,
                "sui_color_selector_circle_outline_drawable");

        if (!isCustomLayoutMode()) {
            inflate(mContext, R.layout.color_picker_basic_layout, this);
            mColorButtonFrame = (LinearLayout) findViewById(R.id.suid_color_button_frame);

            // A transparent divider 1 dp tall between rows gives vertical spacing, matching the
            // thickness used in adjustColorButtonFrame.
            ShapeDrawable vsd = new ShapeDrawable();
            vsd.getPaint().setColor(Color.TRANSPARENT);
            vsd.setIntrinsicHeight(SUIUtil.dip2pixel(1, mContext));
            mColorButtonFrame.setDividerDrawable(vsd);
            mColorButtonFrame.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        } else {
            // A custom layout has to provide the hsb frame, panel, hue bar and fake hue bar ids,
            // since the lookups below are used directly.
            inflate(mContext, mCustomLayoutResId, this);
        }

        mHsbFrame = (LinearLayout) findViewById(R.id.suid_hsb_frame);
        mSbpView = (SUISaturationBrightnessPickerViewRuby) findViewById(R.id.suid_sbp_view);

        mHsbView = (SUIHueSeekBarRuby) findViewById(R.id.suid_hsb_view);
        mHsbfView = (SUIHueSeekBarFakeRuby) findViewById(R.id.suid_hsbf_view);
        mHsbFrame.setVisibility(View.GONE);
        mSbpView.setOnHueBrightnessChangeListener(this);
        mSbpView.setContentDescription(SUIRes.getString(mContext,
                "sui_talkback_color_all_colors_ruby"));

        mHsbView.setOnHueChangeListenerRuby(this, mHsbfView);
        mHsbView.setContentDescription(SUIRes.getString(mContext,
                "sui_talkback_color_all_colors_ruby"));

        // An empty palette falls back to the default colors and names.
        if (mColorList.size() == 0) {
            replaceList(mColorList, SUIColorUtil.getDefaultColorList());
            replaceList(mColorTalkBackList, SUIColorUtil.getDefaultColorNameList(mContext));
        }

        // true keeps the current selection; false clears it through initialize().
        if (isInitialize) {
            initColorButtons();
        } else {
            initialize();
        }
    }

    protected void initColorButtons() {
        // Flag values 0 and 1 make setContentDescriptionForBtn read every description through
        // SUIRes; other values use the app resources plus a fixed custom-slot label.
        int nameFlag = SUIColorUtil.getDefaultColorNameFlagByColorList(mColorList);
        boolean needSetDefaultColorName =
                nameFlag == 0 ||
                        nameFlag == 1;

        // Reset before the scan so a previous palette's custom position cannot survive.
        mIndexOfCustomColor = -1;
        makeColorButtons();
        Log.d(TAG, "mColorButtonList.size() = " + mColorButtonList.size());
        for (int i = 0; i < mColorButtonList.size(); i++) {
            ImageButton button = mColorButtonList.get(i);
            if (button != null) {
                // A transparent entry becomes the custom slot; if several exist, the last one
                // wins.
                if (mColorList.get(i) == Color.TRANSPARENT) {
                    mIndexOfCustomColor = i;
                    button.setImageDrawable(mCustomColorButtonImage);
                } else {
                    // Fresh drawables per button, and mutate() before tinting, so tinting one
                    // button does not recolor others sharing the same drawable state.
                    Drawable drawable1= SUIRes.getDrawable(mContext,"list_color_picker_custom_color");
                    Drawable drawable2 = SUIRes.getDrawable(mContext,"list_color_picker_custom_color_selected_in");
                    Drawable drawable3 = SUIRes.getDrawable(mContext,"list_color_picker_custom_color_selected_out");
                    Drawable drawable4 = SUIRes.getDrawable(mContext,"list_color_picker_custom_color_stroke");
                    Drawable drawable5 = SUIRes.getDrawable(mContext,"list_color_picker_custom_color_selected_out_stoke_1");
                    Drawable drawable6 = SUIRes.getDrawable(mContext,"list_color_picker_custom_color_selected_out_stoke_2");
                    Drawable drawable7 = SUIRes.getDrawable(mContext,"list_color_picker_custom_color_selected_in_stroke");

                    Integer color = mColorList.get(i);
                    Log.d(TAG, "color = " + color);
                    // Only the fill and the two selected rings take the palette color; the stroke
                    // layers keep their own colors.
                    drawable1.mutate().setTint(color);
                    drawable2.mutate().setTint(color);
                    drawable3.mutate().setTint(color);


					// The empty state set matches any state, and a StateListDrawable uses the
					// first match, so the selected entry must be added before the empty one.
					int[] state1 = new int[] { android.R.attr.state_selected };
					int[] state2 = new int[] {};

                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(state1, drawable2);
                    stateListDrawable.addState(state2, drawable1);

                    StateListDrawable stateListDrawable2 = new StateListDrawable();
                    stateListDrawable2.addState(state1, drawable3);

                    StateListDrawable stateListDrawable3 = new StateListDrawable();
                    stateListDrawable3.addState(state1, drawable7);

                    StateListDrawable stateListDrawable4 = new StateListDrawable();
                    stateListDrawable4.addState(state1, drawable5);
                    stateListDrawable4.addState(state2, drawable4);

                    StateListDrawable stateListDrawable5 = new StateListDrawable();
                    stateListDrawable5.addState(state1, drawable6);

                    // Layers draw bottom to top; layers that only have a selected state show
                    // nothing while the button is unselected.
                    Drawable[] drawables = new Drawable[5];
                    drawables[0] = stateListDrawable;
                    drawables[1] = stateListDrawable2;
                    drawables[2] = stateListDrawable3;
                    drawables[3] = stateListDrawable4;
                    drawables[4] = stateListDrawable5;

                    LayerDrawable layerDrawable = new LayerDrawable(drawables);

                    button.setImageDrawable(layerDrawable);
                }

                button.setOnClickListener(this);
                setContentDescriptionForBtn(button, i, needSetDefaultColorName);
                // Every button starts unselected; the selection is reapplied afterwards.
                button.setSelected(false);
            }
        }
        if (mLastSelectedIndex != INVALID_INDEX) {
            // Reselects without recording an origin and without notifying the listener.
            setInitialCheckedColor(mLastSelectedIndex, false, false);
        }
    }

    protected void setContentDescriptionForBtn(ImageButton btn, int index,
                                               boolean needSetDefaultColorName) {
        // Descriptions are set only when there is one talkback entry per button.
        if (mColorTalkBackList.size() == mColorButtonList.size() &&
                index <= mColorButtonList.size()) {

            String description = needSetDefaultColorName
                    ? SUIRes.getString(mContext, mColorTalkBackList.get(index))
                    : ((index == mIndexOfCustomColor)
                    ? SUIRes.getString(mContext, "sui_talkback_color_all_colors")
                    : getResources().getString(mColorTalkBackList.get(index)));
            btn.setContentDescription(description);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Button sizes are recomputed before the superclass measures, so children are measured
        // with the new square sizes.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        adjustColorButtonFrame(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void adjustColorButtonFrame(int width, int height) {
        int columns = mIsLandscape ? mColorColumnsInLandscape : mColorColumnsInPortrait;
        int thickness = SUIUtil.dip2pixel(1, mContext);
        int paddings = SUIUtil.dip2pixel(24, mContext);
        // Splits the width into square cells after the 1 dp dividers and 24 dp padding. Example:
        // width 1080 px at density 3 in portrait gives (1080 - 3*3 - 72) / 4 = 249 px by integer
        // division.
        int buttonSideLength = (width - (columns - 1) * thickness - paddings) / columns;

        for (int i = 0; i < mColorButtonList.size(); i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mColorButtonList.get(i).getLayoutParams();
            lp.height = buttonSideLength;
            lp.width = buttonSideLength;
            mColorButtonList.get(i).setLayoutParams(lp);
        }
    }

    protected void setInitialCheckedColor(int colorIndex, boolean isAdjustVisibility, boolean notify) {
        // An out-of-range index clears the selection without changing the origin or notifying.
        if (!checkIndexValid(colorIndex)) {
            mLastSelectedIndex = -1;
            return;
        }

        if (isAdjustVisibility) {
            mOriginIndex = colorIndex;
        }

        onClickColorButton(colorIndex, isAdjustVisibility, notify);
    }

    private boolean checkIndexValid(int colorIndex) {
        return 0 <= colorIndex && colorIndex < mColorButtonList.size();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Resizes only on a real size change.
        if (width != oldWidth || height != oldHeight) {
            adjustColorButtonFrame(width, height);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public void onClick(View v) {
        // Tags are the index strings set in makeColorButtons and makeColorButton.
        int index = Integer.parseInt((String) v.getTag());
        onClickColorButton(index, false, true);
    }

    /**
     * Does nothing before initComponents has created the HSB frame.
     */
    protected void onClickColorButton(int index, boolean isAdjustVisibility, boolean notify) {
        if (index < 0 || mColorButtonList == null) {
            return;
        }

        if (mHsbFrame == null) {
            return;
        }

        mLastSelectedIndex = index;
        boolean isCustomColor = index == mIndexOfCustomColor;
        clearButtonSelectionMark();

        mColorButtonList.get(index).setSelected(true);

        // A preset color is reported (when notify is true) and the HSB panel is hidden.
        if (!isCustomColor) {
            int color = mColorList.get(index);
            if (mColorChangedListener != null && notify) {
                mColorChangedListener.onColorChanged(color);
            }

            if (mHsbFrame.getVisibility() == VISIBLE) {
                mHsbFrame.setVisibility(View.GONE);
            }
        } else {
            // Programmatic selection of the custom slot only opens the panel; if it is already
            // open it stays open.
            if (isAdjustVisibility) {
                if (mHsbFrame.getVisibility() != VISIBLE) {
                    mHsbFrame.setVisibility(View.VISIBLE);
                    setColorToHSBColorSpace(mSelectedCustomColor, notify);
                }
            } else {
                // A click on the custom slot toggles the panel: opening loads mSelectedCustomColor
                // into the HSB controls, clicking again closes it.
                if (mHsbFrame.getVisibility() != VISIBLE) {
                    mHsbFrame.setVisibility(View.VISIBLE);
                    setColorToHSBColorSpace(mSelectedCustomColor, notify);
                } else {
                    if (mHsbFrame.getVisibility() == VISIBLE) {
                        mHsbFrame.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    protected void clearButtonSelectionMark() {
        // Iterates over the buttons that exist, which may be fewer than the colors.
        int buttonCount = mColorButtonList.size();
        for (int i = 0; i < buttonCount; i++) {
            mColorButtonList.get(i).setSelected(false);
        }
    }

    /**
     * The hue and saturation/brightness callbacks and setColorToHSBColorSpace all store the
     * composed color through this method.
     */
    protected void setSelectedCustomColor(int color) {
        mSelectedCustomColor = color;
    }

    protected boolean isCustomLayoutMode() {
        // A resource id of 0 selects the basic layout.
        return mCustomLayoutResId > 0;
    }

    protected void makeColorButtons() {
        LinearLayout line = null;
        int colorCount = mColorList.size();

        if (colorCount <= 0) {
            Log.w(TAG, "The colors is null or empty.");
            return;
        }

        // Custom layout: buttons are found by name, the prefix followed by the index, e.g.
        // "suid_color_button0"; only ids that resolve to a view are added.
        if (isCustomLayoutMode()) {
            mColorButtonList.clear();
            for (int i = 0; i < colorCount; i++) {
                ImageButton colorBtn = (ImageButton) findViewById(getResId(
                        mContext, ID_COLOR_BUTTON_PREFIX + i, false));
                if (colorBtn != null) {
                    colorBtn.setTag(String.valueOf(i));
                    mColorButtonList.add(colorBtn);
                }
            }
        } else {
            if (mColorButtonFrame == null) {
                Log.w(TAG, "The colorButtonFrame is null.");
                return;
            }
            mColorButtonList.clear();
            mColorButtonFrame.removeAllViews();
            int columns = mIsLandscape ? mColorColumnsInLandscape : mColorColumnsInPortrait;

            for (int i = 0; i < colorCount; i++) {
                // Starts a new row every columns buttons; 10 colors with 4 portrait columns give
                // rows of 4, 4 and 2.
                if (i % columns == 0) {
                    line = makeColorButtonsContainer();
                    mColorButtonFrame.addView(line);
                }

                ImageButton btn = makeColorButton(i);
                mColorButtonList.add(btn);

                if (line != null) {
                    line.addView(btn);
                }
            }
        }
    }

    /**
     * Rows are forced left-to-right so palette order does not flip in right-to-left locales; the 1
     * dp transparent divider gives horizontal spacing.
     */
    private LinearLayout makeColorButtonsContainer() {
        LinearLayout line = new LinearLayout(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        line.setLayoutParams(lp);
        line.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        line.setOrientation(LinearLayout.HORIZONTAL);

        ShapeDrawable hsd = new ShapeDrawable();
        hsd.getPaint().setColor(Color.TRANSPARENT);
        hsd.setIntrinsicWidth(SUIUtil.dip2pixel(1, mContext));
        line.setDividerDrawable(hsd);
        line.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        return line;
    }

    /**
     * The id and tag are the palette index, with the tag read back by onClick; without a
     * background only the layered drawable shows, stretched to the square cell by FIT_XY.
     */
    private ImageButton makeColorButton(int index) {
        ImageButton btn = new ImageButton(mContext);

        btn.setPadding(0, 0, 0, 0);
        btn.setId(index);
        btn.setTag(String.valueOf(index));
        btn.setBackground(null);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);

        return btn;
    }

    /**
     * Skipping equal lists also keeps the case where dest and src are one object, as in
     * onAttachedToWindow, from clearing the list and then adding nothing back.
     */
    protected void replaceList(List<Integer> dest, List<Integer> src) {
        if (dest == null || src == null) {
            return;
        }

        if (!dest.equals(src)) {
            dest.clear();
            dest.addAll(src);
        }
    }

    /**
     * The array form always clears and copies.
     */
    private void replaceList(List<Integer> dest, int[] src) {
        if (dest == null || src == null) {
            return;
        }

        dest.clear();
        for (int i = 0; i < src.length; i++) {
            dest.add(src[i]);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // A fresh save means any older buffered restore data is no longer applied.
        mUseRestoreData = false;
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, mOriginIndex, mLastSelectedIndex,
                mSelectedCustomColor, mColorList, mColorColumnsInPortrait,
                mColorColumnsInLandscape, mCustomLayoutResId);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Foreign state goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;

        // Values are only buffered here; they take effect at the next onAttachedToWindow.
        if (mRestoreData != null) {
            mRestoreData.mOriginIndex = savedState.getOriginIndex();
            mRestoreData.mLastSelectedIndex = savedState.getLastSelectedIndex();
            mRestoreData.mSelectedCustomColor = savedState.getSelectedColor();
            mRestoreData.mColorList = savedState.getColorList();
            mRestoreData.mColorColumnsInPortrait = savedState.getColorColumnsInPortrait();
            mRestoreData.mColorColumnsInLandscape = savedState.getColorColumnsInLandscape();
            mRestoreData.mCustomLayoutResId = savedState.getCustomLayoutResId();
            mUseRestoreData = true;
        }

        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    protected void onAttachedToWindow() {
        // Without restored data the live fields are copied into the buffer, so the apply step
        // below leaves them unchanged.
        if (!mUseRestoreData) {
            mRestoreData.mOriginIndex = mOriginIndex;
            mRestoreData.mLastSelectedIndex = mLastSelectedIndex;
            mRestoreData.mSelectedCustomColor = mSelectedCustomColor;
            mRestoreData.mColorList = mColorList;
            mRestoreData.mColorColumnsInPortrait = mColorColumnsInPortrait;
            mRestoreData.mColorColumnsInLandscape = mColorColumnsInLandscape;
            mRestoreData.mCustomLayoutResId = mCustomLayoutResId;
        }
        mOriginIndex = mRestoreData.mOriginIndex;
        mLastSelectedIndex = mRestoreData.mLastSelectedIndex;
        mSelectedCustomColor = mRestoreData.mSelectedCustomColor;
        replaceList(mColorList, mRestoreData.mColorList);
        mColorColumnsInPortrait = mRestoreData.mColorColumnsInPortrait;
        mColorColumnsInLandscape = mRestoreData.mColorColumnsInLandscape;
        mCustomLayoutResId = mRestoreData.mCustomLayoutResId;

        // Rebuilds with isInitialize true so the restored selection is shown, then clears the flag
        // so a later attach uses live values.
        initComponents(mContext, true);
        mUseRestoreData = false;
        super.onAttachedToWindow();
    }

    /**
     * The read order in the Parcel constructor must match the write order in writeToParcel:
     * origin, last index, custom color, bundle with the color list, portrait columns, landscape
     * columns, layout id.
     */
    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private static final String KEY_COLOR_LIST = "color_list";
        private final int mOriginIndex;
        private final int mLastSelectedIndex;
        private final int mSelectedCustomColor;
        private ArrayList<Integer> mColorList = new ArrayList<Integer>();
        private final int mColorColumnsInPortrait;
        private final int mColorColumnsInLandscape;
        private final int mCustomLayoutResId;

        private SavedState(Parcel source) {
            super(source);
            mOriginIndex = source.readInt();
            mLastSelectedIndex = source.readInt();
            mSelectedCustomColor = source.readInt();

            Bundle bundle = source.readBundle();
            // A missing bundle leaves the empty list from the field initializer.
            if (bundle != null) {
                mColorList = bundle.getIntegerArrayList(KEY_COLOR_LIST);
            }

            mColorColumnsInPortrait = source.readInt();
            mColorColumnsInLandscape = source.readInt();
            mCustomLayoutResId = source.readInt();
        }

        private SavedState(Parcelable superState, int originIndex, int selectedIndex, int selectedColor,
                           ArrayList<Integer> colorList, int columnsInPortrait, int columnsInLandscape,
                           int customLayoutResId) {
            super(superState);
            mOriginIndex = originIndex;
            mLastSelectedIndex = selectedIndex;
            mSelectedCustomColor = selectedColor;
            mColorList = colorList;
            mColorColumnsInPortrait = columnsInPortrait;
            mColorColumnsInLandscape = columnsInLandscape;
            mCustomLayoutResId = customLayoutResId;
        }

        public int getOriginIndex() {
            return mOriginIndex;
        }

        public int getLastSelectedIndex() {
            return mLastSelectedIndex;
        }

        public int getSelectedColor() {
            return mSelectedCustomColor;
        }

        public ArrayList<Integer> getColorList() {
            return mColorList;
        }

        public int getColorColumnsInPortrait() {
            return mColorColumnsInPortrait;
        }

        public int getColorColumnsInLandscape() {
            return mColorColumnsInLandscape;
        }

        public int getCustomLayoutResId() {
            return mCustomLayoutResId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList(KEY_COLOR_LIST, mColorList);

            dest.writeInt(mOriginIndex);
            dest.writeInt(mLastSelectedIndex);
            dest.writeInt(mSelectedCustomColor);
            dest.writeBundle(bundle);
            dest.writeInt(mColorColumnsInPortrait);
            dest.writeInt(mColorColumnsInLandscape);
            dest.writeInt(mCustomLayoutResId);
        }
    }

    /**
     * Holds restored values between onRestoreInstanceState and the next onAttachedToWindow.
     */
    private class RestoredData {
        int mOriginIndex;
        int mLastSelectedIndex;
        int mSelectedCustomColor;
        ArrayList<Integer> mColorList;
        int mColorColumnsInPortrait;
        int mColorColumnsInLandscape;
        int mCustomLayoutResId;
    }

    /**
     * Receives the chosen color as an ARGB int.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    static final String ID_COLOR_BUTTON_FRAME = "suid_color_button_frame";
    /**
     * Joined with a palette index to build custom-layout button id names.
     */
    static final String ID_COLOR_BUTTON_PREFIX = "suid_color_button";
    static final String ID_SBP_VIEW = "suid_sbp_view";
    static final String ID_HSB_VIEW = "suid_hsb_view";
    static final String ID_HSBF_VIEW = "suid_hsbf_view";
    static final String ID_HSB_FRAME = "suid_hsb_frame";
    /**
     * Same -1 sentinel used by the index fields.
     */
    protected static final int INVALID_INDEX = -1;

    /**
     * Looks the name up through SUIRes or in the app's own package; any exception yields 0.
     */
    protected int getResId(Context context, String id, boolean isCalledFromSui) {
        int identifier = 0;
        try {
            if (isCalledFromSui) {
                identifier = SUIRes.id(context, id);
            } else {
                identifier = getIdentifier(context, "id", id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            identifier = 0;
        }
        return identifier;
    }

    /**
     * Resolves an identifier by name and type within the context's own package; a null Resources
     * object throws.
     */
    private int getIdentifier(Context context, String idType, String id) {
        Resources res = context.getResources();
        if (res == null) {
            throw new NullPointerException("Can't get resources : res = " + res);
        }
        return res.getIdentifier(id, idType, context.getPackageName());
    }
}
