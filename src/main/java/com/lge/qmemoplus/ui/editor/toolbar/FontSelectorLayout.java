/*
 * Builds the calligraphy toolbar panel where the user picks a font color and a font, reading and
 * writing both through EditorToolBarSettings. On each attach it inflates its layout, wires five
 * color buttons and a radio group of fonts, restores the saved color and font selection, sizes the
 * inner font scroller, then asks FontManager to query system fonts. The query answers through
 * mHandler, which appends one radio button per system font, reselects or defaults the font, and
 * may add an add-font row. Two sparse maps keyed by view id link each font button to its font type
 * and file path, and invalidateSystemFonts rebuilds the dynamic part.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.common.colorpicker.ColorPickerWrapper;
import com.lge.qmemoplus.ui.editor.font.FontDownloadConnection;
import com.lge.qmemoplus.ui.editor.font.FontManager;
import com.lge.qmemoplus.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Acts as the click listener for the five color buttons; font buttons use mOnFontClickListener
 * instead.
 */
public class FontSelectorLayout extends ScrollView implements android.view.View.OnClickListener {
    private static final String TAG = FontSelectorLayout.class.getSimpleName();

    /**
     * Modes for setButtonImageSettings: ALL and INIT clear the four preset buttons (ALL also
     * resets the custom button image), while STATUS_1 to STATUS_4 mark the matching preset as
     * selected.
     */
    private static final int COLOR_BUTTON_STATUS_ALL = 1;
    private static final int COLOR_BUTTON_STATUS_INIT = 2;
    private static final int COLOR_BUTTON_STATUS_1 = 3;
    private static final int COLOR_BUTTON_STATUS_2 = 4;
    private static final int COLOR_BUTTON_STATUS_3 = 5;
    private static final int COLOR_BUTTON_STATUS_4 = 6;

    /**
     * Stays null when built with the context-only constructor; init and the saved-font checks in
     * addFontLayouts are skipped in that case.
     */
    protected EditorToolBarSettings mEditorToolbarSettings = null;
    protected ColorPickerWrapper mColorPicker = null;

    private ImageView mImageViewColorBtn1;
    private ImageView mImageViewColorBtn2;
    private ImageView mImageViewColorBtn3;
    private ImageView mImageViewColorBtn4;
    private ImageView mImageViewColorBtn5;
    private RadioGroup mFontLayout = null;
    private NestedScrollView mFontScrollView = null;
    /**
     * Font button currently marked selected; null until selectFont or a font click sets it, and
     * needToSelectDefaultFont treats null as nothing chosen yet.
     */
    private RadioButton mSelectedFontType;
    private Context mContext;

    private OnColorListListener mColorListListener;
    private OnFontColorChangedListener mOnFontColorChangedListener;

    /**
     * Maps a font button's view id to its calligraphy font type, covering the three layout fonts
     * plus each system-font and add-font row; entries are deleted together with their views in
     * removeAllSystemFonts.
     */
    private final SparseIntArray mFontTypeArray = new SparseIntArray();
    /**
     * Maps a system-font button's view id to its font file path as a String, read on click and in
     * initFont.
     */
    private final SparseArray mSystemFontPath = new SparseArray();
    private OnClickMenuListener mOnClickListener = null;

    /**
     * Leaves settings and listeners null and maps no font ids, so attach skips init for this
     * instance.
     */
    public FontSelectorLayout(Context context) {
        super(context);
        mContext = context;
    }

    public FontSelectorLayout(Context context, EditorToolBarSettings settings,
                              OnClickMenuListener listener) {
        super(context, null);

        mEditorToolbarSettings = settings;
        mContext = context;
        mOnClickListener = listener;

        // The three fixed fonts from the layout; these ids only resolve to views after inflate
        // runs on attach.
        mFontTypeArray.put(R.id.font01, ToolBarConfig.CALLIGRAPHY_FONT_FIRST);
        mFontTypeArray.put(R.id.font02, ToolBarConfig.CALLIGRAPHY_FONT_SECOND);
        mFontTypeArray.put(R.id.font03, ToolBarConfig.CALLIGRAPHY_FONT_THIRD);
    }

    public void setOnFontColorChangedListener(OnFontColorChangedListener listener) {
        mOnFontColorChangedListener = listener;
    }

    public void setOnColorListListener(OnColorListListener listener) {
        mColorListListener = listener;
    }

    /**
     * Runs on every attach, so existing children are removed first; otherwise a reattach would
     * stack a second copy of the layout.
     */
    private void inflate() {
        if (getChildCount() != 0) {
            removeAllViews();
        }

        inflate(getContext(), R.layout.layout_font_selector, this);
        // measure(0, 0) passes an UNSPECIFIED spec, giving each child its wanted size;
        // onAttachedToWindow reads mFontLayout's height from this pass, before any system font is
        // added.
        this.measure(0, 0);
    }

    /**
     * Must run after inflate, since every lookup here targets views from layout_font_selector.
     */
    private void findViews() {
        mColorPicker = new BasicLayoutColorPickerWrapper(getContext());

        mFontLayout = findViewById(R.id.pslFontTypeRadio);
        mFontScrollView = findViewById(R.id.fontSelectorLayout);

        mImageViewColorBtn1 = findViewById(R.id.iv_calligraphy_01);
        mImageViewColorBtn1.setOnClickListener(this);
        mImageViewColorBtn2 = findViewById(R.id.iv_calligraphy_02);
        mImageViewColorBtn2.setOnClickListener(this);
        mImageViewColorBtn3 = findViewById(R.id.iv_calligraphy_03);
        mImageViewColorBtn3.setOnClickListener(this);
        mImageViewColorBtn4 = findViewById(R.id.iv_calligraphy_04);
        mImageViewColorBtn4.setOnClickListener(this);
        mImageViewColorBtn5 = findViewById(R.id.iv_calligraphy_05);
        // The custom button starts with the plain custom-color image; initCalligraphyFontColor may
        // replace it with a tinted one.
        mImageViewColorBtn5.setImageDrawable(getResources().getDrawable(
                R.drawable.qmemo_color_picker_custom_color));
        mImageViewColorBtn5.setOnClickListener(this);

        // Fading is disabled with zero fade time so the font list's scroll bar stays visible.
        mFontScrollView.setVerticalScrollBarEnabled(true);
        mFontScrollView.setScrollbarFadingEnabled(false);
        mFontScrollView.setScrollBarFadeDuration(0);
    }

    /**
     * Entry point for a color chosen in the custom picker; color is an ARGB value, not a resource
     * id, and takes the custom-button branch.
     */
    public void onColorSelected(int color) {
        calligraphySeleteColorChecked(R.id.iv_calligraphy_05, color);
    }

    /**
     * Clears the four presets and, unless the custom button is already selected, gives it the
     * custom selector image and selects it before opening the picker.
     */
    private void onColorButtonClikced() {
        setButtonImageSettings(COLOR_BUTTON_STATUS_INIT);
        if (!mImageViewColorBtn5.isSelected())
            setRainbowColorBtnImage(mImageViewColorBtn5);
        // setOnColorListListener must have been called first; the listener gets the stored color
        // so the picker can start from it.
        mColorListListener.onClicked(mEditorToolbarSettings.getCalligraphyFontColor());
    }

    private void dismissPopup() {
        // Called by each preset branch of calligraphySeleteColorChecked, so the color listener
        // must be set before any preset is clicked.
        mColorListListener.dismiss();
    }


    /**
     * Order matters: button images are reset before the saved color is applied over them, and
     * fonts are restored last.
     */
    private void init() {
        initButtonLayout();
        initCalligraphyFontColor();
        initFont();
    }

    protected void initButtonLayout() {
        setButtonImageSettings(COLOR_BUTTON_STATUS_INIT);
    }

    /**
     * Matches the saved color exactly against the four preset colors; 0 leaves the custom button
     * with its plain image and no selection, and any other value, such as 0xFF123456, selects the
     * custom button and tints it to that color.
     */
    protected void initCalligraphyFontColor() {
        int color;
        if (mEditorToolbarSettings != null)
            color = mEditorToolbarSettings.getCalligraphyFontColor();
        color = mEditorToolbarSettings.getCalligraphyFontColor();
        if (color == getResources().getColor(R.color.magnitude1)) {
            setButtonImageSettings(COLOR_BUTTON_STATUS_1);
        } else if (color == getResources().getColor(R.color.magnitude2)) {
            setButtonImageSettings(COLOR_BUTTON_STATUS_2);
        } else if (color == getResources().getColor(R.color.magnitude3)) {
            setButtonImageSettings(COLOR_BUTTON_STATUS_3);
        } else if (color == getResources().getColor(R.color.magnitude4)) {
            setButtonImageSettings(COLOR_BUTTON_STATUS_4);
        } else if (color == 0) {
            mImageViewColorBtn5.setImageDrawable(getContext().getDrawable(
                    R.drawable.qmemo_color_picker_custom_color));
        } else {
            onSelect(R.id.iv_calligraphy_05);
            mImageViewColorBtn5.setImageDrawable(getCalligraphyColorButtonImage(color, false));
        }
    }

    /**
     * Tints the custom selector drawable to color and sets the button's selected state to
     * isEnabled, which is what the preset highlighting relies on.
     */
    protected void setGeneralColorBtnImage(ImageView ivBtn, int color, boolean isEnabled) {
        Drawable drawable = mContext.getDrawable(R.drawable.btn_calligraphy_custom_selector);
        drawable.setTint(color);
        ivBtn.setImageDrawable(drawable);
        if (!isEnabled)
            ivBtn.setSelected(false);
        else
            ivBtn.setSelected(true);
    }

    /**
     * Shows the untinted custom selector and selects the button; used while the picker is open for
     * the custom color.
     */
    protected void setRainbowColorBtnImage(ImageView ivBtn) {
        ivBtn.setImageDrawable(mContext.getDrawable(R.drawable.btn_calligraphy_custom_selector));
        ivBtn.setSelected(true);
    }

    /**
     * Builds a state list: the tinted base image when not selected, and a layered image (tinted
     * first layer under an untinted second) for the selected state.
     */
    private Drawable getCalligraphyColorButtonImage(int color, boolean isEnabled) {
        Drawable drawNormal = mContext.getDrawable(R.drawable.qmemo_color_picker_custom_color);
        // mutate() gives each drawable its own state, so the tint does not carry into other
        // drawables loaded from the same resource.
        drawNormal.mutate();
        drawNormal.setTint(color);
        Drawable drawMid = mContext.getDrawable(R.drawable.qmemo_color_picker_custom_color_selected_in);
        Drawable drawIn = mContext.getDrawable(R.drawable.qmemo_color_picker_custom_color_selected_out);
        drawMid.mutate();
        drawMid.setTint(color);
        Drawable[] drawPressed = new Drawable[2];
        drawPressed[0] = drawMid;
        drawPressed[1] = drawIn;
        LayerDrawable drawSelected = new LayerDrawable(drawPressed);
        StateListDrawable drawBtnImg = new StateListDrawable();
        // With isEnabled false only one state is registered, so the layered image shows whenever
        // the view is enabled, whatever its selected state.
        if (isEnabled == false) {
            drawBtnImg.addState(new int[]{android.R.attr.state_enabled}, drawSelected);
        } else {
            drawBtnImg.addState(new int[]{android.R.attr.state_selected}, drawSelected);
            drawBtnImg.addState(new int[]{android.R.attr.state_enabled}, drawNormal);
        }
        return drawBtnImg;
    }

    /**
     * Clears all five buttons, then selects the one matching resid; an unknown id leaves none
     * selected.
     */
    private void onSelect(int resid) {
        mImageViewColorBtn1.setSelected(false);
        mImageViewColorBtn2.setSelected(false);
        mImageViewColorBtn3.setSelected(false);
        mImageViewColorBtn4.setSelected(false);
        mImageViewColorBtn5.setSelected(false);

        switch (resid) {
            case R.id.iv_calligraphy_01:
                mImageViewColorBtn1.setSelected(true);
                break;
            case R.id.iv_calligraphy_02:
                mImageViewColorBtn2.setSelected(true);
                break;
            case R.id.iv_calligraphy_03:
                mImageViewColorBtn3.setSelected(true);
                break;
            case R.id.iv_calligraphy_04:
                mImageViewColorBtn4.setSelected(true);
                break;
            case R.id.iv_calligraphy_05:
                mImageViewColorBtn5.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.iv_calligraphy_01:
                // Preset cases pass color resource ids, which calligraphySeleteColorChecked
                // resolves with getColor.
                calligraphySeleteColorChecked(R.id.iv_calligraphy_01, R.color.magnitude1);
                break;
            case R.id.iv_calligraphy_02:
                calligraphySeleteColorChecked(R.id.iv_calligraphy_02, R.color.magnitude2);
                break;
            case R.id.iv_calligraphy_03:
                calligraphySeleteColorChecked(R.id.iv_calligraphy_03, R.color.magnitude3);
                break;
            case R.id.iv_calligraphy_04:
                calligraphySeleteColorChecked(R.id.iv_calligraphy_04, R.color.magnitude4);
                break;
            case R.id.iv_calligraphy_05:
                onColorButtonClikced();
                break;
            default:
                break;
        }
    }

    /**
     * Converts the {@code long} argument to an {@code int}; throws {@code IllegalArgumentException} if the {@code long}
     * value does not fit into an {@code int}.
     *
     * @param value value to be converted to {@code int}
     * @return the argument converted to {@code int}
     * @throws IllegalArgumentException if the given {@code long} is not representable as an {@code int}
     */
    public static int safeLongToInt(final long value) {
        // For example 2147483648L casts to -2147483648, which differs from the input, so it
        // throws; 5L casts to 5 and is returned.
        final int result = (int) value;
        if (result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }

    /**
     * The meaning of color depends on resid: for buttons 1 to 4 it is a color resource id, and for
     * button 5 it is an ARGB value.
     */
    protected void calligraphySeleteColorChecked(int resid, int color) {
        onSelect(resid);

        switch (resid) {
            case R.id.iv_calligraphy_01:
                // A preset only takes effect while its button is clickable: the popup is
                // dismissed, the resolved color is saved, and the images are redrawn with that
                // preset highlighted.
                if (mImageViewColorBtn1.isClickable()) {
                    dismissPopup();
                    mEditorToolbarSettings.setCalligraphyFontColor(getResources().getColor(color));
                    setButtonImageSettings(COLOR_BUTTON_STATUS_1);
                }
                break;
            case R.id.iv_calligraphy_02:
                if (mImageViewColorBtn2.isClickable()) {
                    dismissPopup();
                    mEditorToolbarSettings.setCalligraphyFontColor(getResources().getColor(color));
                    setButtonImageSettings(COLOR_BUTTON_STATUS_2);
                }
                break;
            case R.id.iv_calligraphy_03:
                if (mImageViewColorBtn3.isClickable()) {
                    dismissPopup();
                    mEditorToolbarSettings.setCalligraphyFontColor(getResources().getColor(color));
                    setButtonImageSettings(COLOR_BUTTON_STATUS_3);
                }
                break;
            case R.id.iv_calligraphy_04:
                if (mImageViewColorBtn4.isClickable()) {
                    dismissPopup();
                    mEditorToolbarSettings.setCalligraphyFontColor(getResources().getColor(color));
                    setButtonImageSettings(COLOR_BUTTON_STATUS_4);
                }
                break;
            case R.id.iv_calligraphy_05:
                // Saves an opaque copy of the custom color and keeps the popup open; the button's
                // image shows the tinted ring only when selected.
                mEditorToolbarSettings.setCalligraphyFontColor(convertIntToHex(color));
                mImageViewColorBtn5.setImageDrawable(getCalligraphyColorButtonImage(color, true));
                break;
        }
    }

    /**
     * Each STATUS_n case highlights preset n, un-highlights the other three, and resets the custom
     * button to its plain image.
     */
    protected void setButtonImageSettings(int mStatus) {
        switch (mStatus) {
            case COLOR_BUTTON_STATUS_ALL:
                setGeneralColorBtnImage(mImageViewColorBtn1, getResources().getColor(R.color.magnitude1), false);
                setGeneralColorBtnImage(mImageViewColorBtn2, getResources().getColor(R.color.magnitude2), false);
                setGeneralColorBtnImage(mImageViewColorBtn3, getResources().getColor(R.color.magnitude3), false);
                setGeneralColorBtnImage(mImageViewColorBtn4, getResources().getColor(R.color.magnitude4), false);
                mImageViewColorBtn5.setImageDrawable(getResources().getDrawable(R.drawable.qmemo_color_picker_custom_color));
                break;

            // Unlike ALL, INIT leaves the custom button image as it is, so a tinted custom color
            // survives opening the picker.
            case COLOR_BUTTON_STATUS_INIT:
                setGeneralColorBtnImage(mImageViewColorBtn1, getResources().getColor(R.color.magnitude1), false);
                setGeneralColorBtnImage(mImageViewColorBtn2, getResources().getColor(R.color.magnitude2), false);
                setGeneralColorBtnImage(mImageViewColorBtn3, getResources().getColor(R.color.magnitude3), false);
                setGeneralColorBtnImage(mImageViewColorBtn4, getResources().getColor(R.color.magnitude4), false);
                break;

            case COLOR_BUTTON_STATUS_1:
                setGeneralColorBtnImage(mImageViewColorBtn1, getResources().getColor(R.color.magnitude1), true);
                setGeneralColorBtnImage(mImageViewColorBtn2, getResources().getColor(R.color.magnitude2), false);
                setGeneralColorBtnImage(mImageViewColorBtn3, getResources().getColor(R.color.magnitude3), false);
                setGeneralColorBtnImage(mImageViewColorBtn4, getResources().getColor(R.color.magnitude4), false);
                mImageViewColorBtn5.setImageDrawable(getResources().getDrawable(R.drawable.qmemo_color_picker_custom_color));
                break;

            case COLOR_BUTTON_STATUS_2:
                setGeneralColorBtnImage(mImageViewColorBtn2, getResources().getColor(R.color.magnitude2), true);
                setGeneralColorBtnImage(mImageViewColorBtn1, getResources().getColor(R.color.magnitude1), false);
                setGeneralColorBtnImage(mImageViewColorBtn3, getResources().getColor(R.color.magnitude3), false);
                setGeneralColorBtnImage(mImageViewColorBtn4, getResources().getColor(R.color.magnitude4), false);
                mImageViewColorBtn5.setImageDrawable(getResources().getDrawable(R.drawable.qmemo_color_picker_custom_color));
                break;

            case COLOR_BUTTON_STATUS_3:
                setGeneralColorBtnImage(mImageViewColorBtn3, getResources().getColor(R.color.magnitude3), true);
                setGeneralColorBtnImage(mImageViewColorBtn1, getResources().getColor(R.color.magnitude1), false);
                setGeneralColorBtnImage(mImageViewColorBtn2, getResources().getColor(R.color.magnitude2), false);
                setGeneralColorBtnImage(mImageViewColorBtn4, getResources().getColor(R.color.magnitude4), false);
                mImageViewColorBtn5.setImageDrawable(getResources().getDrawable(R.drawable.qmemo_color_picker_custom_color));
                break;

            case COLOR_BUTTON_STATUS_4:
                setGeneralColorBtnImage(mImageViewColorBtn4, getResources().getColor(R.color.magnitude4), true);
                setGeneralColorBtnImage(mImageViewColorBtn1, getResources().getColor(R.color.magnitude1), false);
                setGeneralColorBtnImage(mImageViewColorBtn2, getResources().getColor(R.color.magnitude2), false);
                setGeneralColorBtnImage(mImageViewColorBtn3, getResources().getColor(R.color.magnitude3), false);
                mImageViewColorBtn5.setImageDrawable(getResources().getDrawable(R.drawable.qmemo_color_picker_custom_color));
                break;

        }
    }

    /**
     * Steps depend on each other: views must exist before init, init needs settings, and the
     * height is read before the font query adds more rows.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflate();
        findViews();

        if (mEditorToolbarSettings != null)
            init();

        // Fixes the inner scroller to the height measured in inflate, so fonts added later by
        // mHandler scroll inside it instead of growing the panel.
        setScrollViewHeight(mFontLayout.getMeasuredHeight());
        createFontView();
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Drops the alpha byte and parses the RGB hex back into an opaque color; for example
     * 0x80FF0000 becomes "#FF0000", which parses to 0xFFFF0000.
     */
    protected int convertIntToHex(int color) {
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        return Color.parseColor(hexColor);
    }

    /**
     * Results come back through mHandler; any exception is logged and swallowed, leaving only the
     * layout fonts shown.
     */
    private void createFontView() {
        Log.d(TAG, "[createFontView] try query fonts.");
        try {
            FontManager.getInstance(getContext().getApplicationContext()).queryFonts(mHandler);
        } catch (Exception e) {
            Log.w(TAG, "[createFontView] try query failed");
            e.printStackTrace();
        }
    }

    /**
     * Changes the existing layout params in place and requests a new layout so the new height
     * takes effect.
     */
    private void setScrollViewHeight(int height) {
        ViewGroup.LayoutParams lp = mFontScrollView.getLayoutParams();
        lp.height = height;
        mFontScrollView.requestLayout();
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1: the font query has finished
            if (msg.what == 1) {
                ArrayList<FontManager.Font> font =
                        FontManager.getInstance(getContext().getApplicationContext()).getSystemFonts();

                // A null list means the fonts are not available yet, so no rows are added for this
                // message.
                if (font == null) {
                    Log.w(TAG, "[createFontView] font is null. maybe not queried yet.");
                    return;
                } else {
                    Log.d(TAG, "[createFontView] font query - done. font size : " + font.size());
                }

                // With a single system font the inner scroll bar is turned off.
                if (font.size() == 1)
                    mFontScrollView.setVerticalScrollBarEnabled(false);

                // The type argument passed here is not read by addFontLayouts; each row's type is
                // set to the system-font constant there.
                for (FontManager.Font f : font) {
                    addFontLayouts(0, f.getName(), f.getPath());
                }
                // Runs after all rows exist so a saved system font can be found, or font01 chosen
                // as fallback.
                needToSelectDefaultFont();

                // Added last so the add-font row sits below every font entry.
                addDownloadFontLayouts();
            }
        }
    };

    /**
     * Each button gets a fresh generated id that is used as the key in both sparse maps, and its
     * label is drawn in the font loaded from fullPath.
     */
    private RadioButton getFontRadioButtonView(String name, String fullPath) {

        int id = View.generateViewId();

        RadioButton textView = (RadioButton) inflate(getContext(), R.layout.radiobutton_textview, null);
        textView.setId(id);
        textView.setText(name);
        Typeface font = Typeface.createFromFile(fullPath);
        textView.setTypeface(font);
        textView.setSelected(false);

        return textView;
    }

    /**
     * Returns early unless FontDownloadConnection's installation check passes; otherwise appends a
     * row that opens the add-font menu instead of selecting a font.
     */
    private void addDownloadFontLayouts() {
        if (!FontDownloadConnection.getInstance(getContext().getApplicationContext()).isInstalledLGSmartWorld()) {
            Log.d(TAG, "[addDownloadFontLayouts] smart world is not installed. skip adding download layout.");
            return;
        }
        int id = View.generateViewId();

        View v = inflate(getContext(), R.layout.text_view_add_font, null);
        // Tagged like the system fonts so removeAllSystemFonts removes this row too and the next
        // query adds it again.
        v.setTag(R.id.system_font, true);
        v.setId(id);
        v.setSelected(false);
        mFontLayout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mFontTypeArray.put(v.getId(), ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[click] add font clicked");
                mOnClickListener.onClicked();
            }
        });
    }

    /**
     * Appends a tagged system-font button, registers its type and path, and selects it when the
     * settings hold the system type and the same path, compared without case.
     */
    private void addFontLayouts(int type, String name, String fullPath) {
        RadioButton rb = getFontRadioButtonView(name, fullPath);
        rb.setTag(R.id.system_font, true);
        mFontLayout.addView(rb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mFontTypeArray.put(rb.getId(), ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM);
        mSystemFontPath.put(rb.getId(), fullPath);
        rb.setOnClickListener(mOnFontClickListener);

        if (mEditorToolbarSettings != null
                && mEditorToolbarSettings.getCalligraphyFontType() == ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM
                && fullPath.equalsIgnoreCase(mEditorToolbarSettings.getSelectedCustomFontPath())) {
            selectFont(rb);
        }
    }

    /**
     * Posted so the scroll runs after the button has been laid out and getY holds its real offset
     * inside the radio group; the null check covers calls before findViews.
     */
    private void setFontScrollViewY(final RadioButton rb) {
        if (mFontScrollView == null)
            return;

        mFontLayout.post(new Runnable() {
            @Override
            public void run() {
                mFontScrollView.scrollTo(0, (int) rb.getY());
            }
        });
    }

    /**
     * Adds the theme's horizontal divider, tagged so it is removed along with the system fonts.
     */
    private void addDivider() {
        View diver_h = new View(getContext());
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.dividerHorizontal, value, true);
        diver_h.setBackgroundResource(value.resourceId);
        diver_h.setTag(R.id.system_font, true);
        mFontLayout.addView(diver_h);
    }

    /**
     * True only when the system_font tag holds Boolean true; untagged views count as layout
     * content and are kept.
     */
    private boolean isSystemFontView(View view) {
        if (view == null)
            return false;
        if (view.getTag(R.id.system_font) != null) {
            return (boolean) view.getTag(R.id.system_font);
        } else {
            return false;
        }
    }

    /**
     * Children are collected first and removed afterwards, because removing inside the index loop
     * would shift later children down and skip some of them.
     */
    private void removeAllSystemFonts() {
        if (mFontLayout == null)
            return;

        int n = mFontLayout.getChildCount();
        ArrayList<View> removedViews = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View v = mFontLayout.getChildAt(i);
            if (isSystemFontView(v)) {
                removedViews.add(v);
            }
        }

        for (View v : removedViews) {
            // Map entries are deleted with each view so later lookups by these ids find nothing.
            mSystemFontPath.delete(v.getId());
            mFontTypeArray.delete(v.getId());
            mFontLayout.removeView(v);
        }

        removedViews.clear();
    }

    /**
     * Un-highlights the previous button, then highlights, checks and scrolls to the new one; a
     * null view changes nothing.
     */
    private void selectFont(RadioButton view) {
        if (view == null)
            return;

        if (mSelectedFontType != null) {
            mSelectedFontType.setSelected(false);
        }

        mSelectedFontType = view;
        mSelectedFontType.setSelected(true);
        // Checking through the radio group keeps only one font checked at a time.
        mSelectedFontType.setChecked(true);
        setFontScrollViewY(mSelectedFontType);
    }

    /**
     * Walks every registered font id, rewires its click listener and reselects the button matching
     * the saved font type; ids whose views are gone or are not TextViews are skipped.
     */
    private void initFont() {
        Log.d(TAG, "[initFont] size : " + mFontTypeArray.size());
        for (int i = 0; i < mFontTypeArray.size(); i++) {
            int viewId = mFontTypeArray.keyAt(i);

            View v = mFontLayout.findViewById(viewId);
            if (v == null || !(v instanceof TextView)) {
                continue;
            }

            RadioButton button = mFontLayout.findViewById(viewId);
            button.setSelected(false);
            button.setOnClickListener(mOnFontClickListener);

            // For the type value 34 a match also needs the saved system font path to equal this
            // button's path; any other type matches on type alone.
            if (mEditorToolbarSettings.getCalligraphyFontType() == mFontTypeArray.get(viewId)) {
                if (mFontTypeArray.get(viewId) == 34) {
                    String path = mEditorToolbarSettings.getSystemFontPath();
                    if (path != null &&
                            path.equalsIgnoreCase((String) mSystemFontPath.get(viewId))) {
                        selectFont(button);
                    }
                } else {
                    selectFont(button);
                }
            }
        }
    }

    /**
     * Looks up the clicked button's font type, adds the file path for system fonts, saves both to
     * the settings and moves the selected highlight to this button.
     */
    private View.OnClickListener mOnFontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "[click] font clicked");
            int id = v.getId();

            Integer val = mFontTypeArray.get(id);
            if (val == null || !(val instanceof Integer))
                return;

            int fontType = val.intValue();

            String path = null;
            // Only system fonts carry a path; the fixed fonts save a null path.
            if (fontType == ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM) {
                path = (String) mSystemFontPath.get(id);
            }
            Log.d(TAG, "[click] set font. fontType : " + fontType + ", path" + path);

            if (mEditorToolbarSettings != null)
                mEditorToolbarSettings.setCalligraphyFontType(fontType, path);

            // mSelectedFontType may still be null before the font query result arrives.
            // needToSelectDefaultFont calls selectFont before callOnClick.
            if (mSelectedFontType != null)
                mSelectedFontType.setSelected(false);
            v.setSelected(true);
            mSelectedFontType = (RadioButton) v;

            CommonUtils.addMLTLog(getContext(), "Qmemo_Toolbar",
                    "Convert Font Type Changed = " + fontType);
        }
    };


    /**
     * Guarantees a font is chosen and saved after each query: nothing selected picks font01, and a
     * selected id no longer in mFontTypeArray, for example a system font removed by
     * invalidateSystemFonts, also falls back to font01.
     */
    private void needToSelectDefaultFont() {
        if (mSelectedFontType == null) {
            Log.d(TAG, "[needToSelectDefaultFont]  set to default 1");
            RadioButton button = mFontLayout.findViewById(R.id.font01);
            selectFont(button);
            // callOnClick runs the button's click listener, which writes the chosen type and path
            // back to the settings.
            button.callOnClick();
        } else {
            int selectedId = mSelectedFontType.getId();
            int fontType = mFontTypeArray.get(selectedId, -1);
            Log.d(TAG, "[needToSelectDefaultFont] selected id : " + selectedId + ", fontType : " + fontType);
            RadioButton button = null;
            if (fontType == -1) {
                button = mFontLayout.findViewById(R.id.font01);
            } else {
                button = mFontLayout.findViewById(selectedId);
            }
            selectFont(button);
            button.callOnClick();
        }
    }

    /**
     * Re-runs init each time the panel becomes visible while attached, so images and selection
     * follow settings changed while it was hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (isAttachedToWindow() && visibility == VISIBLE) {
            if (mEditorToolbarSettings != null)
                init();
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Called when the add-font row is clicked.
     */
    public interface OnClickMenuListener {
        void onClicked();
    }

    /**
     * onClicked opens the custom color picker with the stored color; dismiss closes it after a
     * preset is chosen.
     */
    public interface OnColorListListener {
        void onClicked(int calligraphyFontColor);

        void dismiss();
    }

    /**
     * Removes every tagged row and its map entries, then queries again; the new rows arrive later
     * through mHandler.
     */
    public void invalidateSystemFonts() {
        Log.d(TAG, "[invalidateSystemFonts]");
        removeAllSystemFonts();
        createFontView();
    }
}
