/*
 * Scrollable pen options panel that lets the user pick a pen type, thickness, transparency and,
 * where the color picker is available, a color. Each choice is written into a shared
 * EditorToolBarSettings and the pen preview is redrawn. On attach, and again on tablet
 * configuration changes, it inflates a tablet or phone layout and looks up its child views. Once
 * settings are present, initValues fills the color picker, pen buttons, thickness bar and
 * transparency bar from them. User changes flow from the click, seek bar and color listeners into
 * the settings, then to updatePreview and the registered listeners. The pen manager must be set
 * before findViews, which hands it to the preview.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.common.colorpicker.OnColorChangedListenerWrapper;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class PenSelectorLayout extends ScrollView {
    private String TAG = PenSelectorLayout.class.getSimpleName();

    // pen button view id -> pen type
    protected static final SparseIntArray PENS = new SparseIntArray();
    protected EditorToolBarSettings mEditorToolbarSettings = null;
    protected LinearLayout mPens = null;
    /**
     * After initPen, setPen or a pen click, only this button has selected state.
     */
    protected View mSelectedPenButton;
    protected SeekBar mThicknessBar = null;
    protected TextView mThicknessValue = null;
    protected SeekBar mTransparencyBar = null;
    protected TextView mTranspanrecyValue = null;
    protected View mColorPickerView = null;
    protected IPenPreview mPreview = null;
    protected PenManager mPenManager;
    protected OnPenChangedListener mOnPenChangedListener;
    protected OnPenColorChangedListener mOnPenColorChangedListener;

    private BasicLayoutColorPickerWrapper mColorPicker = null;

    /**
     * Reset to false whenever the color picker reports a new color.
     */
    boolean mIsScrolled = false;

    static {
        PENS.put(R.id.pslPathPen, ToolBarConfig.NORMAL_PEN);
        PENS.put(R.id.pslCalligraphicPen, ToolBarConfig.CALLIGRAPHIC_PEN);
        PENS.put(R.id.pslBallPen, ToolBarConfig.BALL_PEN);
        PENS.put(R.id.pslHighlightPen, ToolBarConfig.HIGHLIGHTER);
        PENS.put(R.id.pslCharcoalPen, ToolBarConfig.CHARCOAL);
        PENS.put(R.id.pslBrushPen, ToolBarConfig.BRUSH_PEN);
        PENS.put(R.id.pslEraser, ToolBarConfig.ERASER);
    }

    public PenSelectorLayout(Context context) {
        super(context);
    }

    public PenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenSelectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPenChangedListener(OnPenChangedListener listener) {
        mOnPenChangedListener = listener;
    }

    public void setOnPenColorChangedListener(OnPenColorChangedListener listener) {
        mOnPenColorChangedListener = listener;
    }

    protected void inflate() {
        Log.d(TAG, "[inflate]");
        // Removing earlier children keeps a second inflate, as from onConfigurationChanged, from
        // adding another copy to this ScrollView, which may hold only one direct child.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        if (DeviceInfoUtils.isTabletLayout(getContext())) {
            inflate(getContext(), R.layout.layout_pen_selector, this);
        } else {
            inflate(getContext(), R.layout.layout_pen_selector_phone, this);
        }
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the content is measured at its
        // natural size and measured width and height exist before any layout pass.
        measure(0, 0);
    }

    public void setSettings(EditorToolBarSettings settings) {
        Log.d(TAG, "[setSettings]");
        mEditorToolbarSettings = settings;
    }

    /**
     * Unlike setSettings, this fills the views at once, so it needs findViews to have run first,
     * that is after attach.
     */
    public void setSettingsAndInit(EditorToolBarSettings settings) {
        Log.d(TAG, "[setSettingsAndInit]");
        mEditorToolbarSettings = settings;
        initValues();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();
        // Views are inflated and looked up on every attach; values are filled only if settings
        // were already given, otherwise setSettingsAndInit has to do it later.
        inflate();
        findViews();

        Log.d(TAG, "[onAttachedToWindow] mEditorToolbarSettings : " + mEditorToolbarSettings);
        if (mEditorToolbarSettings != null) {
            initValues();
        }
    }

    public void setPenManager(PenManager pm) {
        Log.d(TAG, "[setPenManager] " + pm);
        mPenManager = pm;
    }

    protected void findViews() {
        Log.d(TAG, "[findViews]");
        // The pen manager is passed to the preview here, so setPenManager has to be called before
        // the layout is attached.
        mPreview = (PenPreview) findViewById(R.id.pslPenPreview);
        ((PenPreview) mPreview).setPenManager(mPenManager);
        mColorPicker = new BasicLayoutColorPickerWrapper(getContext());
        mPens = (LinearLayout) findViewById(R.id.pslPenTypeRadio);
        // Selection before initPen runs: the button with the smallest id in PENS.
        mSelectedPenButton = mPens.findViewById(PENS.keyAt(0));
        mThicknessValue = (TextView) findViewById(R.id.pslThicknessValue);
        mThicknessBar = (SeekBar) findViewById(R.id.pslThiknessSeekbar);
        mTranspanrecyValue = (TextView) findViewById(R.id.pslTransparencyValue);
        mTransparencyBar = (SeekBar) findViewById(R.id.pslTransparencySeekbar);
    }

    protected void initValues() {
        Log.d(TAG, "[initValues]");
        initColorPicker();
        initPen();
        initThickness();
        initTransparency();
        // The layout variant follows whether getType(8) equals ERASER; both variants only log in
        // this class.
        if(mEditorToolbarSettings.getType(8) == ToolBarConfig.ERASER) {
            setEraserLayout();
        } else {
            setPenLayout();
        }
    }

    protected void initColorPicker() {
        // Without the SUI picker, no picker view is inflated and no color listener is registered.
        if (!mColorPicker.isSUIInstalled()) {
            return;
        }

        ViewStub colorPickerViewStub = (ViewStub) findViewById(R.id.pslColorPickerStub);
        // A ViewStub removes itself from the hierarchy once inflated, so when initValues runs
        // again without a new inflate, as from onVisibilityChanged, this lookup returns null and
        // picker setup stops here.
        if (colorPickerViewStub == null) {
            return;
        }

        mColorPickerView = colorPickerViewStub.inflate();
        setColorPicker();

        final String prefKey = "prefKey";
        mColorPicker.setType(1);
        mColorPicker.setUseRecentlyUsedColorsView(true, prefKey);

        mColorPicker.setOnSUIColorChangedListener(new OnColorChangedListenerWrapper() {
            @Override
            public void onColorChanged(int color) {
                // A picked color becomes both the current and the custom color, so
                // setCheckedColorInColorPicker later shows it as checked.
                mEditorToolbarSettings.setColor(color);
                mEditorToolbarSettings.setCustomColor(color);
                mIsScrolled = false;
                if (mOnPenColorChangedListener != null) {
                    mOnPenColorChangedListener.onPenColorChanged(color);
                }
                updatePreview();
            }
        });

        setCheckedColorInColorPicker();
    }

    protected void setColorPicker() {
        mColorPicker.setColorPicker(mColorPickerView);
    }

    protected void setCheckedColorInColorPicker() {
        // The preview swatch and the checked entry both come from the custom color, not the
        // current color.
        mColorPicker.setPreviewColor(mEditorToolbarSettings.getCustomColor());
        mColorPicker.setInitialCheckedColor(mEditorToolbarSettings.getCustomColor(), true);
    }

    /**
     * Analytics label per pen type. Types with no case, such as 1, log nothing.
     */
    private void addMLTLog(int penType) {
        Context context = getContext();
        switch (penType) {
            case ToolBarConfig.BALL_PEN:     CommonUtils.addMLTLog(context, "Qmemo_PenStyle",
                    "BallPen"); break;
            case ToolBarConfig.BRUSH_PEN:       CommonUtils.addMLTLog(context, "Qmemo_PenStyle",
                    "BrushPen"); break;
            case ToolBarConfig.CHARCOAL:   CommonUtils.addMLTLog(context, "Qmemo_PenStyle",
                    "Charcoal"); break;
            case ToolBarConfig.HIGHLIGHTER:    CommonUtils.addMLTLog(context, "Qmemo_PenStyle",
                    "Highlighter"); break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:      CommonUtils.addMLTLog(context, "Qmemo_PenStyle",
                    "CalligraphicPen"); break;
            case ToolBarConfig.ERASER: CommonUtils.addMLTLog(context, "Qmemo_PenStyle",
                    "Eraser"); break;
        }
    }

    protected void setPenLayout() {
        Log.d(TAG, "[setPenLayout]");
    }

    protected void setEraserLayout() {
        Log.d(TAG, "[setEraserLayout]");
    }

    protected void initPen() {
        // Clears every button and rebinds the shared click listener, then selects the one whose
        // type equals getType(8) and calls setType with that type; if none matches, the button
        // chosen earlier stays selected.
        for (int i = 0; i < PENS.size(); i++) {
            int key = PENS.keyAt(i);
            View penButton = mPens.findViewById(key);
            penButton.setSelected(false);
            penButton.setOnClickListener(mOnPenClickListener);
            if (PENS.get(key) == mEditorToolbarSettings.getType(8)) {
                mSelectedPenButton = penButton;
                int type = PENS.get(key);
                mEditorToolbarSettings.setType(type);
            }
        }
        mSelectedPenButton.setSelected(true);
    }

    protected void initThickness() {
        // Detaching the listener first keeps the setup setProgress calls from reaching a listener
        // left from an earlier initValues.
        mThicknessBar.setOnSeekBarChangeListener(null);

        // The bar runs from 0 to max minus min thickness, and progress is thickness minus min;
        // with min 1, max 30 and thickness 5 the bar max is 29, progress is 4, and
        // onThicknessChange(4) stores 4 + 1 = 5 again.
        mThicknessBar.setMax(mEditorToolbarSettings.getMaxThickness()
                - mEditorToolbarSettings.getMinThickness());
        mThicknessBar.setProgress(1);

        mThicknessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false and are ignored here,
                // which is why setup code calls onThicknessChange itself.
                if (!fromUser) {
                    return;
                }

                onThicknessChange(progress);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mThicknessBar.setMax(mEditorToolbarSettings.getMaxThickness()
                - mEditorToolbarSettings.getMinThickness());
        int progress = mEditorToolbarSettings.getThickness()
                - mEditorToolbarSettings.getMinThickness();
        mThicknessBar.setProgress(progress);
        // Runs the change path directly so the label and content description match the stored
        // thickness, since the listener skipped this non-user update.
        onThicknessChange(progress);
    }

    protected void onThicknessChange(int progress) {
        // Converts bar progress back to a thickness by adding the minimum, stores it, shows it as
        // " (n)" and sets the accessibility text to the size string, a space and n.
        int thickness = progress + mEditorToolbarSettings.getMinThickness();
        mEditorToolbarSettings.setThickness(thickness);
        displayThicknessValue(thickness);
        String result = getResources().getString(R.string.size) + " "
                + String.format("%d", thickness);
        mThicknessBar.setContentDescription(result);
    }

    private void displayThicknessValue(int valueD) {
        if (mThicknessValue == null) {
            return;
        }

        String value = String.format("%d", valueD);

        mThicknessValue.setText(" (" + value + ")");
    }

    protected void initTransparency() {
        mTransparencyBar.setOnSeekBarChangeListener(null);
        mTransparencyBar.setProgress(1);

        mTransparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                onTransparencyChange(progress);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Transparency progress is used as stored, with no minimum offset, and the bar keeps
        // whatever max its layout gives it.
        mTransparencyBar.setProgress(mEditorToolbarSettings.getTransparencyProgress());
        onTransparencyChange(mEditorToolbarSettings.getTransparencyProgress());
    }

    protected void onTransparencyChange(int progress) {
        mEditorToolbarSettings.setTransparencyProgress(progress);
        displayTransparencyValue(progress);
    }

    private void displayTransparencyValue(int progress) {
        if (mTranspanrecyValue == null) {
            return;
        }

        String value = String.format("%d", progress);
        // For Arabic the percent sign goes before the number, so progress 40 shows " (%40)"
        // instead of " (40%)".
        if (DeviceInfoUtils.isArabicLanguage()) {
            mTranspanrecyValue.setText(" (%" + value + ")");
        } else {
            mTranspanrecyValue.setText(" (" + value + "%)");
        }
    }

    public void updatePreview() {
        if (mPreview == null) {
            return;
        }

        mPreview.updatePreview();
        invalidate();
    }

    /**
     * Called after setType on a pen click; re-reads thickness, transparency and custom color from
     * the settings so the bars and picker show them, and calls the change methods directly because
     * these setProgress calls are not from the user.
     */
    private void updatePopupValues() {
        mThicknessBar.setMax(mEditorToolbarSettings.getMaxThickness()
                - mEditorToolbarSettings.getMinThickness());
        int progress = mEditorToolbarSettings.getThickness()
                - mEditorToolbarSettings.getMinThickness();
        mThicknessBar.setProgress(progress);
        onThicknessChange(progress);

        mTransparencyBar.setProgress(mEditorToolbarSettings.getTransparencyProgress());
        onTransparencyChange(mEditorToolbarSettings.getTransparencyProgress());
        setCheckedColorInColorPicker();
    }

    private View.OnClickListener mOnPenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Integer objectInstance = PENS.get(id);
            if (objectInstance != null && objectInstance instanceof Integer) {
                int penType = objectInstance;
                // Layout variant, button selection and settings type are all updated before
                // updatePopupValues reads the settings and before the listener hears of the new
                // type.
                addMLTLog(penType);
                if(penType == ToolBarConfig.ERASER) {
                    setEraserLayout();
                } else {
                    setPenLayout();
                }
                mSelectedPenButton.setSelected(false);
                view.setSelected(true);
                mSelectedPenButton = view;

                mEditorToolbarSettings.setType(penType);
                updatePopupValues();
                updatePreview();
                if (mOnPenChangedListener != null) {
                    mOnPenChangedListener.onPenChanged(penType);
                }
            }
        }
    };

    public void setPen(int penType) {
        for (int i = 0; i < PENS.size(); i++) {
            int key = PENS.keyAt(i);
            View penButton = mPens.findViewById(key);
            penButton.setSelected(false);
            penButton.setOnClickListener(mOnPenClickListener);
            // If no entry matches penType, the previous selection is kept and clicked again;
            // callOnClick runs the full click path of logging, setType, value refresh, preview and
            // listener.
            if (PENS.get(key) == penType) {
                mSelectedPenButton = penButton;
            }
        }
        mSelectedPenButton.callOnClick();
    }

    /**
     * These setters take raw bar progress and update settings and labels only; the seek bars
     * themselves are not moved.
     */
    public void setThickness(int progress) {
        onThicknessChange(progress);
    }

    public void setTransparency(int progress) {
        onTransparencyChange(progress);
    }

    /**
     * Only the preview is released here; recently used colors are saved separately in
     * onDetachedFromWindow.
     */
    public void dispose() {
        if (mPreview != null) {
            mPreview.destroy();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Refreshes all controls from the settings each time the panel becomes visible while
        // attached; the attach check keeps it from running before findViews has found the views.
        if (isAttachedToWindow() && visibility == VISIBLE && mEditorToolbarSettings != null) {
            initValues();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "[onConfigurationChanged]");

        // Only tablet layouts rebuild on a configuration change; phone layouts keep their views
        // and values.
        if(DeviceInfoUtils.isTabletLayout(getContext())) {
            inflate();
            findViews();
            Log.d(TAG, "[onConfigurationChanged] mEditorToolbarSettings : " + mEditorToolbarSettings);
            if (mEditorToolbarSettings != null) {
                initValues();
            }

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the picker's recently used colors before the preview is released.
        if (mColorPicker != null) {
            mColorPicker.saveRecentlyUsedColor();
        }
        dispose();
    }
}
