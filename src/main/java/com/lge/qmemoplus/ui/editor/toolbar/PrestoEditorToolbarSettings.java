package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.utils.data.PreferenceManager;

/**
 * Settings stored under PRESTO_-prefixed keys, kept apart from other modes.
 */
public class PrestoEditorToolbarSettings extends EditorToolBarSettings {

    public PrestoEditorToolbarSettings(Context context) {
        super(context);
    }

    @Override
    public void saveAllToPref() {
        PreferenceManager pref = new PreferenceManager(mContext);
        pref.putData("PRESTO_SELECTED_PEN", mPenType);
        // Only the current pen's values are written. Other pens keep their last saved values.
        savePenSettingToPref(mPenType);
        pref.putData("PRESTO_ERASER_THICKNESS", mEraserThickness);

    }

    @Override
    public void loadAllFromPref(boolean isDefault) {
        PreferenceManager pref = new PreferenceManager(mContext);
        mPenType = pref.getData("PRESTO_SELECTED_PEN", ToolBarConfig.getDefaultPenType(mContext));
        // The active type starts as the pen type, so loading never restores eraser mode.
        mType = mPenType;
        loadPenSettingFromPref(mPenType);
        // Eraser thickness defaults to 80 when nothing is saved.
        mEraserThickness = pref.getData("PRESTO_ERASER_THICKNESS", 80);
    }

    @Override
    protected void savePenSettingToPref(int penIndex) {
        PreferenceManager pref = new PreferenceManager(mContext);
        // Indices 1 to 5 are normal, calligraphic, ball, highlighter and charcoal. Any other index
        // writes nothing.
        switch (penIndex) {
            case 1:
                pref.putData("PRESTO_NORMAL_PEN_COLOR", mPenColor);
                pref.putData("PRESTO_NORMAL_PEN_THICKNESS", mPenThickness);
                pref.putData("PRESTO_NORMAL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 2:
                pref.putData("PRESTO_CALLIGRAPHIC_PEN_COLOR", mPenColor);
                pref.putData("PRESTO_CALLIGRAPHIC_PEN_THICKNESS", mPenThickness);
                pref.putData("PRESTO_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 3:
                pref.putData("PRESTO_BALL_PEN_COLOR", mPenColor);
                pref.putData("PRESTO_BALL_PEN_THICKNESS", mPenThickness);
                pref.putData("PRESTO_BALL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 4:
                pref.putData("PRESTO_HIGHLIGHTER_COLOR", mPenColor);
                pref.putData("PRESTO_HIGHLIGHTER_THICKNESS", mPenThickness);
                pref.putData("PRESTO_HIGHLIGHTER_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case 5:
                pref.putData("PRESTO_CHARCOAL_COLOR", mPenColor);
                pref.putData("PRESTO_CHARCOAL_THICKNESS", mPenThickness);
                pref.putData("PRESTO_CHARCOAL_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
        }
    }

    @Override
    protected void loadPenSettingFromPref(int penIndex) {
        PreferenceManager pref = new PreferenceManager(mContext);
        // Defaults differ per pen, e.g. ball 31 thickness and 20 transparency, highlighter 60 and
        // 50. An unknown index leaves the pen fields as they were, but they are still copied
        // below.
        switch (penIndex) {
            case 1:
                mPenColor = pref.getData("PRESTO_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_NORMAL_PEN_THICKNESS", 5);
                mPenTransparencyProgress = pref.getData("PRESTO_NORMAL_PEN_TRANSPARENCY_INDEX", 0);
                break;
            case 2:
                mPenColor = pref.getData("PRESTO_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_CALLIGRAPHIC_PEN_THICKNESS", 3);
                mPenTransparencyProgress = pref.getData("PRESTO_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", 0);
                break;
            case 3:
                mPenColor = pref.getData("PRESTO_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_BALL_PEN_THICKNESS", 31);
                mPenTransparencyProgress = pref.getData("PRESTO_BALL_PEN_TRANSPARENCY_INDEX", 20);
                break;
            case 4:
                mPenColor = pref.getData("PRESTO_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_HIGHLIGHTER_THICKNESS", 60);
                mPenTransparencyProgress = pref.getData("PRESTO_HIGHLIGHTER_TRANSPARENCY_INDEX", 50);
                break;
            case 5:
                mPenColor = pref.getData("PRESTO_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_CHARCOAL_THICKNESS", 50);
                mPenTransparencyProgress = pref.getData("PRESTO_CHARCOAL_TRANSPARENCY_INDEX", 40);
                break;
        }
        // Copies the loaded pen values into the active fields. The custom colour is reset to the
        // pen colour.
        mColor = mPenColor;
        mCustomPenColor = mPenColor;
        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }
}
