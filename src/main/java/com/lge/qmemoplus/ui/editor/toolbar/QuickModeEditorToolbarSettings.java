package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.quickmode.ui.SliceViewSettings;
import com.lge.qmemoplus.utils.data.PreferenceManager;

/**
 * Quick-mode toolbar settings, persisted under QMODE_ keys. The slice type and the calligraphy
 * font use the SELECTED_SLICE and QMEMO_ keys.
 */
public class QuickModeEditorToolbarSettings extends EditorToolBarSettings {

    public QuickModeEditorToolbarSettings(Context context) {
        super(context);
    }

    @Override
    public void saveAllToPref() {
        PreferenceManager pm = new PreferenceManager(mContext);
        // The pen type is saved along with the settings stored for that type.
        pm.putData("QMODE_SELECTED_PEN", mPenType);
        savePenSettingToPref(mPenType);
        pm.putData("QMODE_SELECTED_LASSO", mLassoType);
        pm.putData("QMODE_ERASER_THICKNESS", mEraserThickness);
        pm.putData("SELECTED_SLICE", mSliceType);
        pm.putData("QMEMO_SELECTED_CALLIGRAPHIC_FONT", mCalligraphyFontType);
        pm.putData("QMEMO_CALLIGRAPHIC_FONT_COLOR", mCalligraphyFontColor);
    }

    @Override
    public void loadAllFromPref(boolean isEditMode) {
        PreferenceManager pm = new PreferenceManager(mContext);
        // Load order matters. The pen type picks which per-type keys loadPenSettingFromPref reads,
        // and mType starts as that pen type.
        mPenType = pm.getData("QMODE_SELECTED_PEN", ToolBarConfig.getDefaultPenType(mContext));
        mType = mPenType;
        loadPenSettingFromPref(mPenType);
        mLassoType = pm.getData("QMODE_SELECTED_LASSO", 20);
        mSliceType = pm.getData("SELECTED_SLICE", 15);
        // Edit mode always starts with slice type 12 and ignores the stored value.
        if (isEditMode) {
            mSliceType = 12;
        }
        mEraserThickness = pm.getData("QMODE_ERASER_THICKNESS", 80);
        // Pushes the slice type to SliceViewSettings. A value outside 12 to 15 leaves
        // SliceViewSettings unchanged.
        updateSliceSetting();
        mCalligraphyFontType = pm.getData("QMEMO_SELECTED_CALLIGRAPHIC_FONT", 31);
        mCalligraphyFontColor = pm.getData("QMEMO_CALLIGRAPHIC_FONT_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
        // The custom calligraphy color starts out equal to the loaded color.
        mCustomCalligraphyFontColor = mCalligraphyFontColor;
        updateCalligraphyFont();
    }

    @Override
    protected void savePenSettingToPref(int penType) {
        PreferenceManager pm = new PreferenceManager(mContext);
        // Pen types 1 to 5 each have their own keys. Any other type saves nothing.
        switch (penType) {
            case 1 :
                pm.putData("QMODE_NORMAL_PEN_COLOR", mPenColor);
                pm.putData("QMODE_NORMAL_PEN_THICKNESS", mPenThickness);
                pm.putData("QMODE_NORMAL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 2 :
                pm.putData("QMODE_CALLIGRAPHIC_PEN_COLOR", mPenColor);
                pm.putData("QMODE_CALLIGRAPHIC_PEN_THICKNESS", mPenThickness);
                pm.putData("QMODE_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 3 :
                pm.putData("QMODE_BALL_PEN_COLOR", mPenColor);
                pm.putData("QMODE_BALL_PEN_THICKNESS", mPenThickness);
                pm.putData("QMODE_BALL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 5 :
                pm.putData("QMODE_CHARCOAL_COLOR", mPenColor);
                pm.putData("QMODE_CHARCOAL_THICKNESS", mPenThickness);
                pm.putData("QMODE_CHARCOAL_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 4 :
                pm.putData("QMODE_HIGHLIGHTER_COLOR", mPenColor);
                pm.putData("QMODE_HIGHLIGHTER_THICKNESS", mPenThickness);
                pm.putData("QMODE_HIGHLIGHTER_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            default :
                break;
        }
    }

    @Override
    protected void loadPenSettingFromPref(int penType) {
        PreferenceManager pm = new PreferenceManager(mContext);
        // Each type has its own defaults; for example, the ball pen defaults to thickness 31 and
        // transparency 20. An unknown type leaves the pen fields unchanged, but they are still
        // copied below.
        switch (penType) {
            case 1 :
                mPenColor = pm.getData("QMODE_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_NORMAL_PEN_THICKNESS", 5);
                mPenTransparencyProgress = pm.getData("QMODE_NORMAL_PEN_TRANSPARENCY_INDEX", 0);
                break;
            case 2 :
                mPenColor = pm.getData("QMODE_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_CALLIGRAPHIC_PEN_THICKNESS", 3);
                mPenTransparencyProgress = pm.getData("QMODE_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", 0);
                break;
            case 3 :
                mPenColor = pm.getData("QMODE_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_BALL_PEN_THICKNESS", 31);
                mPenTransparencyProgress = pm.getData("QMODE_BALL_PEN_TRANSPARENCY_INDEX", 20);
                break;
            case 5 :
                mPenColor = pm.getData("QMODE_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_CHARCOAL_THICKNESS", 50);
                mPenTransparencyProgress = pm.getData("QMODE_CHARCOAL_TRANSPARENCY_INDEX", 40);
                break;
            case 4 :
                mPenColor = pm.getData("QMODE_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_HIGHLIGHTER_THICKNESS", 60);
                mPenTransparencyProgress = pm.getData("QMODE_HIGHLIGHTER_TRANSPARENCY_INDEX", 50);
                break;
            default :
                break;
        }
        // The loaded pen values become the active color, thickness and transparency, and they
        // reset the custom pen color.
        mColor = mPenColor;
        mCustomPenColor = mPenColor;
        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }

    @Override
    protected void updateSliceSetting() {
        if (mSliceType == 12) {
            SliceViewSettings.setSliceType(12);
        } else if (mSliceType == 13) {
            SliceViewSettings.setSliceType(13);
        } else if (mSliceType == 14) {
            SliceViewSettings.setSliceType(14);
        } else if (mSliceType == 15) {
            SliceViewSettings.setSliceType(15);
        }
    }
}
