/*
 * Stores this mode's toolbar settings in preferences under keys starting with PRESTO, apart from
 * other modes' keys. saveAllToPref writes the selected pen type, that pen's color, thickness and
 * transparency, and the eraser thickness. loadAllFromPref reads these back, falling back to
 * ToolBarConfig defaults for any key not stored. Each of the five pen types has its own three
 * keys, so each pen keeps its own last values. The fields hold the values of one pen at a time.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class PrestoEditorToolbarSettings extends EditorToolBarSettings {

    public PrestoEditorToolbarSettings(Context context) {
        super(context);
    }

    @Override
    public void saveAllToPref() {
        // Each call builds its own PreferenceManager over mContext rather than keeping one.
        PreferenceManager pref = new PreferenceManager(mContext);
        pref.putData("PRESTO_SELECTED_PEN", mPenType);
        // Only the selected pen's values are written; the other pens keep what was stored earlier.
        savePenSettingToPref(mPenType);
        pref.putData("PRESTO_ERASER_THICKNESS", mEraserThickness);

    }

    @Override
    public void loadAllFromPref(boolean isDefault) {
        PreferenceManager pref = new PreferenceManager(mContext);
        mPenType = pref.getData("PRESTO_SELECTED_PEN", ToolBarConfig.getDefaultPenType(mContext));
        // The active type is set to the stored pen type, so a load starts on a pen rather than the
        // eraser.
        mType = mPenType;
        // Runs after mPenType is read, so it loads the values of the restored pen.
        loadPenSettingFromPref(mPenType);
        mEraserThickness = pref.getData("PRESTO_ERASER_THICKNESS", ToolBarConfig.DEFAULT_ERASER_THICKNESS);
    }

    @Override
    protected void savePenSettingToPref(int penIndex) {
        PreferenceManager pref = new PreferenceManager(mContext);
        // A pen index that matches no case writes nothing.
        switch (penIndex) {
            case ToolBarConfig.NORMAL_PEN:
                pref.putData("PRESTO_NORMAL_PEN_COLOR", mPenColor);
                pref.putData("PRESTO_NORMAL_PEN_THICKNESS", mPenThickness);
                pref.putData("PRESTO_NORMAL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                pref.putData("PRESTO_CALLIGRAPHIC_PEN_COLOR", mPenColor);
                pref.putData("PRESTO_CALLIGRAPHIC_PEN_THICKNESS", mPenThickness);
                pref.putData("PRESTO_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.BALL_PEN:
                pref.putData("PRESTO_BALL_PEN_COLOR", mPenColor);
                pref.putData("PRESTO_BALL_PEN_THICKNESS", mPenThickness);
                pref.putData("PRESTO_BALL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.HIGHLIGHTER:
                pref.putData("PRESTO_HIGHLIGHTER_COLOR", mPenColor);
                pref.putData("PRESTO_HIGHLIGHTER_THICKNESS", mPenThickness);
                pref.putData("PRESTO_HIGHLIGHTER_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
            case ToolBarConfig.CHARCOAL:
                pref.putData("PRESTO_CHARCOAL_COLOR", mPenColor);
                pref.putData("PRESTO_CHARCOAL_THICKNESS", mPenThickness);
                pref.putData("PRESTO_CHARCOAL_TRANSPARENCY_INDEX", mPenTransparencyProgress);
                break;
        }
    }

    @Override
    protected void loadPenSettingFromPref(int penIndex) {
        PreferenceManager pref = new PreferenceManager(mContext);
        // A pen index that matches no case leaves the mPen fields as they were, and they are still
        // copied into the active fields below.
        switch (penIndex) {
            case ToolBarConfig.NORMAL_PEN:
                // Every pen falls back to the same default color for this mode, while thickness
                // and transparency defaults differ per pen.
                mPenColor = pref.getData("PRESTO_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_NORMAL_PEN_THICKNESS", ToolBarConfig.DEFAULT_NORMAL_PEN_THICKNESS);
                mPenTransparencyProgress = pref.getData("PRESTO_NORMAL_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_NORMAL_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                mPenColor = pref.getData("PRESTO_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_CALLIGRAPHIC_PEN_THICKNESS", ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_THICKNESS);
                mPenTransparencyProgress = pref.getData("PRESTO_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.BALL_PEN:
                mPenColor = pref.getData("PRESTO_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_BALL_PEN_THICKNESS", ToolBarConfig.DEFAULT_BALL_PEN_THICKNESS);
                mPenTransparencyProgress = pref.getData("PRESTO_BALL_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.HIGHLIGHTER:
                mPenColor = pref.getData("PRESTO_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_HIGHLIGHTER_THICKNESS", ToolBarConfig.DEFAULT_HIGHLIGHTER_THICKNESS);
                mPenTransparencyProgress = pref.getData("PRESTO_HIGHLIGHTER_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.CHARCOAL:
                mPenColor = pref.getData("PRESTO_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_PRESTOMODE_PEN_COLOR);
                mPenThickness = pref.getData("PRESTO_CHARCOAL_THICKNESS", ToolBarConfig.DEFAULT_CHARCOAL_THICKNESS);
                mPenTransparencyProgress = pref.getData("PRESTO_CHARCOAL_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS);
                break;
        }
        // Copies the loaded pen values into the active fields, including the custom color, so the
        // current settings match the loaded pen.
        mColor = mPenColor;
        mCustomPenColor = mPenColor;
        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }
}
