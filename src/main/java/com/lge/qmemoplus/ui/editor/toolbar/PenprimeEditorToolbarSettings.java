/*
 * Stores and restores pen settings in preferences under keys prefixed with PENPRIME_.
 * saveAllToPref writes the selected pen type, that pen's color, thickness and transparency
 * progress, and the eraser thickness. loadAllFromPref reads them back with ToolBarConfig defaults,
 * makes the loaded pen the current and previous type, and then calls updatePenSetting and
 * updateEraserSetting. Only the normal, charcoal, highlighter, ball and calligraphic pens have
 * per-pen keys; for any other type, such as brush pen or eraser, the switches do nothing. Save and
 * load must use the same key names for each type, or a saved value reads back as its default.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class PenprimeEditorToolbarSettings extends EditorToolBarSettings {
    public PenprimeEditorToolbarSettings(Context context) {
        super(context);
    }

    @Override
    public void saveAllToPref() {
        PreferenceManager pref = new PreferenceManager(mContext);

        // Only the selected pen's values are written here, not those of every pen type.
        pref.putData("PENPRIME_SELECTED_PEN", mPenType);

        savePenSettingToPref(mPenType);

        pref.putData("PENPRIME_ERASER_THICKNESS", mEraserThickness);
    }

    @Override
    public void loadAllFromPref(boolean isEraser) {
        PreferenceManager pref = new PreferenceManager(mContext);

        // With no stored value, the default pen type from ToolBarConfig is used.
        mPenType = pref.getData("PENPRIME_SELECTED_PEN",
                ToolBarConfig.getDefaultPenType(mContext));
        // The loaded pen becomes pen type, current type and previous type together, before its
        // per-pen values are read.
        mType = mPenType;
        mPrevType = mPenType;
        loadPenSettingFromPref(mPenType);

        mEraserThickness = pref.getData("PENPRIME_ERASER_THICKNESS",
                ToolBarConfig.DEFAULT_ERASER_THICKNESS);

        // These update calls run after every field is loaded, so they see the new pen values and
        // eraser thickness.
        updatePenSetting();
        updateEraserSetting();
    }

    @Override
    protected void savePenSettingToPref(int penType) {
        PreferenceManager pref = new PreferenceManager(mContext);

        // Keys ending in TRANSPARENCY_INDEX hold the seek bar progress value and match the keys
        // read in loadPenSettingFromPref.
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN:
                pref.putData("PENPRIME_NORMAL_PEN_COLOR", mPenColor);
                pref.putData("PENPRIME_NORMAL_PEN_THICKNESS", mPenThickness);
                pref.putData("PENPRIME_NORMAL_PEN_TRANSPARENCY_INDEX",
                        mPenTransparencyProgress);
                break;
            case ToolBarConfig.CHARCOAL:
                pref.putData("PENPRIME_CHARCOAL_COLOR", mPenColor);
                pref.putData("PENPRIME_CHARCOAL_THICKNESS", mPenThickness);
                pref.putData("PENPRIME_CHARCOAL_TRANSPARENCY_INDEX",
                        mPenTransparencyProgress);
                break;
            case ToolBarConfig.HIGHLIGHTER:
                pref.putData("PENPRIME_HIGHLIGHTER_COLOR", mPenColor);
                pref.putData("PENPRIME_HIGHLIGHTER_THICKNESS", mPenThickness);
                pref.putData("PENPRIME_HIGHLIGHTER_TRANSPARENCY_INDEX",
                        mPenTransparencyProgress);
                break;
            case ToolBarConfig.BALL_PEN:
                pref.putData("PENPRIME_BALL_PEN_COLOR", mPenColor);
                pref.putData("PENPRIME_BALL_PEN_THICKNESS", mPenThickness);
                pref.putData("PENPRIME_BALL_PEN_TRANSPARENCY_INDEX",
                        mPenTransparencyProgress);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                pref.putData("PENPRIME_CALLIGRAPHIC_PEN_COLOR", mPenColor);
                pref.putData("PENPRIME_CALLIGRAPHIC_PEN_THICKNESS", mPenThickness);
                pref.putData("PENPRIME_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX",
                        mPenTransparencyProgress);
                break;
        }
    }

    @Override
    protected void loadPenSettingFromPref(int penType) {
        PreferenceManager pref = new PreferenceManager(mContext);

        // Each pen type has its own default thickness and transparency, while all share the same
        // default color.
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN:
                mPenColor = pref.getData("PENPRIME_NORMAL_PEN_COLOR",
                        ToolBarConfig.DEFAULT_PEN_COLOR);
                mPenThickness = pref.getData("PENPRIME_NORMAL_PEN_THICKNESS",
                        ToolBarConfig.DEFAULT_NORMAL_PEN_THICKNESS);
                mPenTransparencyProgress = pref.getData(
                        "PENPRIME_NORMAL_PEN_TRANSPARENCY_INDEX",
                        ToolBarConfig.DEFAULT_NORMAL_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.CHARCOAL:
                mPenColor = pref.getData("PENPRIME_CHARCOAL_COLOR",
                        ToolBarConfig.DEFAULT_PEN_COLOR);
                mPenThickness = pref.getData("PENPRIME_CHARCOAL_THICKNESS",
                        ToolBarConfig.DEFAULT_CHARCOAL_THICKNESS);
                mPenTransparencyProgress = pref.getData(
                        "PENPRIME_CHARCOAL_TRANSPARENCY_INDEX",
                        ToolBarConfig.DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.HIGHLIGHTER:
                mPenColor = pref.getData("PENPRIME_HIGHLIGHTER_COLOR",
                        ToolBarConfig.DEFAULT_PEN_COLOR);
                mPenThickness = pref.getData("PENPRIME_HIGHLIGHTER_THICKNESS",
                        ToolBarConfig.DEFAULT_HIGHLIGHTER_THICKNESS);
                mPenTransparencyProgress = pref.getData(
                        "PENPRIME_HIGHLIGHTER_TRANSPARENCY_INDEX",
                        ToolBarConfig.DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.BALL_PEN:
                mPenColor = pref.getData("PENPRIME_BALL_PEN_COLOR",
                        ToolBarConfig.DEFAULT_PEN_COLOR);
                mPenThickness = pref.getData("PENPRIME_BALL_PEN_THICKNESS",
                        ToolBarConfig.DEFAULT_BALL_PEN_THICKNESS);
                mPenTransparencyProgress = pref.getData(
                        "PENPRIME_BALL_PEN_TRANSPARENCY_INDEX",
                        ToolBarConfig.DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                mPenColor = pref.getData("PENPRIME_CALLIGRAPHIC_PEN_COLOR",
                        ToolBarConfig.DEFAULT_PEN_COLOR);
                mPenThickness = pref.getData("PENPRIME_CALLIGRAPHIC_PEN_THICKNESS",
                        ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_THICKNESS);
                mPenTransparencyProgress = pref.getData(
                        "PENPRIME_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX",
                        ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS);
                break;
        }

        // Runs for every type: the pen values become the active color, custom color, thickness and
        // transparency; for a type with no case, these copy whatever the pen fields already held.
        mColor = mPenColor;
        mCustomPenColor = mPenColor;
        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }
}
