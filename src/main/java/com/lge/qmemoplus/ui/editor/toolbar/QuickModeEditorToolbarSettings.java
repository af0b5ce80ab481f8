/*
 * Persists the quick-mode toolbar state through PreferenceManager. Most keys are prefixed QMODE_,
 * while the slice type and calligraphy font keys are not. saveAllToPref writes the pen type with
 * that pen's values, the lasso type, eraser thickness, slice type and calligraphy font;
 * loadAllFromPref reads them back with ToolBarConfig defaults. Each pen type has its own set of
 * color, thickness and transparency keys. Loading also pushes the slice type into
 * SliceViewSettings and refreshes the calligraphy font.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.quickmode.ui.SliceViewSettings;
import com.lge.qmemoplus.utils.data.PreferenceManager;

public class QuickModeEditorToolbarSettings extends EditorToolBarSettings {

    public QuickModeEditorToolbarSettings(Context context) {
        super(context);
    }

    @Override
    public void saveAllToPref() {
        // Only the current pen's values are saved. Other pen types keep whatever they last had in
        // preferences.
        PreferenceManager pm = new PreferenceManager(mContext);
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
        // The loaded pen type also becomes the current tool type, so after a load the current tool
        // is a pen rather than the eraser or lasso.
        mPenType = pm.getData("QMODE_SELECTED_PEN", ToolBarConfig.getDefaultPenType(mContext));
        mType = mPenType;
        loadPenSettingFromPref(mPenType);
        mLassoType = pm.getData("QMODE_SELECTED_LASSO", ToolBarConfig.DEFAULT_LASSO_TYPE);
        mSliceType = pm.getData("SELECTED_SLICE", ToolBarConfig.DEFAULT_SLICE_TYPE);
        // In edit mode the stored slice type is overridden in memory with RECT_SLICE. The
        // preference itself is not changed until the next save writes mSliceType.
        if (isEditMode) {
            mSliceType = ToolBarConfig.RECT_SLICE;
        }
        mEraserThickness = pm.getData("QMODE_ERASER_THICKNESS", ToolBarConfig.DEFAULT_ERASER_THICKNESS);
        // Runs after mSliceType is final, so SliceViewSettings receives the edit-mode override.
        updateSliceSetting();
        mCalligraphyFontType = pm.getData("QMEMO_SELECTED_CALLIGRAPHIC_FONT", ToolBarConfig.DEFAULT_CALLIGRAPHY_FONT_TYPE);
        mCalligraphyFontColor = pm.getData("QMEMO_CALLIGRAPHIC_FONT_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
        // The custom calligraphy color starts as the stored calligraphy color.
        mCustomCalligraphyFontColor = mCalligraphyFontColor;
        updateCalligraphyFont();
    }

    @Override
    protected void savePenSettingToPref(int penType) {
        PreferenceManager pm = new PreferenceManager(mContext);
        // Pen types that match no case fall to default, and nothing is saved for them.
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN :
                pm.putData("QMODE_NORMAL_PEN_COLOR", mPenColor);
                pm.putData("QMODE_NORMAL_PEN_THICKNESS", mPenThickness);
                pm.putData("QMODE_NORMAL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN :
                pm.putData("QMODE_CALLIGRAPHIC_PEN_COLOR", mPenColor);
                pm.putData("QMODE_CALLIGRAPHIC_PEN_THICKNESS", mPenThickness);
                pm.putData("QMODE_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.BALL_PEN :
                pm.putData("QMODE_BALL_PEN_COLOR", mPenColor);
                pm.putData("QMODE_BALL_PEN_THICKNESS", mPenThickness);
                pm.putData("QMODE_BALL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.CHARCOAL :
                pm.putData("QMODE_CHARCOAL_COLOR", mPenColor);
                pm.putData("QMODE_CHARCOAL_THICKNESS", mPenThickness);
                pm.putData("QMODE_CHARCOAL_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.HIGHLIGHTER :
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
        // Every pen type falls back to the same quick-mode pen color, while thickness and
        // transparency use per-type defaults. For an unknown type the switch changes nothing, and
        // the copies below mirror whatever the pen fields already held.
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN :
                mPenColor = pm.getData("QMODE_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_NORMAL_PEN_THICKNESS", ToolBarConfig.DEFAULT_NORMAL_PEN_THICKNESS);
                mPenTransparencyProgress = pm.getData("QMODE_NORMAL_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_NORMAL_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN :
                mPenColor = pm.getData("QMODE_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_CALLIGRAPHIC_PEN_THICKNESS", ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_THICKNESS);
                mPenTransparencyProgress = pm.getData("QMODE_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.BALL_PEN :
                mPenColor = pm.getData("QMODE_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_BALL_PEN_THICKNESS", ToolBarConfig.DEFAULT_BALL_PEN_THICKNESS);
                mPenTransparencyProgress = pm.getData("QMODE_BALL_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.CHARCOAL :
                mPenColor = pm.getData("QMODE_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_CHARCOAL_THICKNESS", ToolBarConfig.DEFAULT_CHARCOAL_THICKNESS);
                mPenTransparencyProgress = pm.getData("QMODE_CHARCOAL_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.HIGHLIGHTER :
                mPenColor = pm.getData("QMODE_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_QUICKMODE_PEN_COLOR);
                mPenThickness = pm.getData("QMODE_HIGHLIGHTER_THICKNESS", ToolBarConfig.DEFAULT_HIGHLIGHTER_THICKNESS);
                mPenTransparencyProgress = pm.getData("QMODE_HIGHLIGHTER_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS);
                break;
            default :
                break;
        }
        // The generic current color, thickness and transparency fields are set from the loaded pen
        // values, and the custom color is seeded from the pen color.
        mColor = mPenColor;
        mCustomPenColor = mPenColor;
        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }

    @Override
    protected void updateSliceSetting() {
        // Only the four known slice types are forwarded to the static SliceViewSettings. Any other
        // value leaves that setting unchanged.
        if (mSliceType == ToolBarConfig.RECT_SLICE) {
            SliceViewSettings.setSliceType(ToolBarConfig.RECT_SLICE);
        } else if (mSliceType == ToolBarConfig.ELLIPTICAL_SLICE) {
            SliceViewSettings.setSliceType(ToolBarConfig.ELLIPTICAL_SLICE);
        } else if (mSliceType == ToolBarConfig.POLY_SLICE) {
            SliceViewSettings.setSliceType(ToolBarConfig.POLY_SLICE);
        } else if (mSliceType == ToolBarConfig.LASSO_SLICE) {
            SliceViewSettings.setSliceType(ToolBarConfig.LASSO_SLICE);
        }
    }
}
