/*
 * Keeps the coloring editor's pen and eraser settings under COLORING_-prefixed keys through the
 * app's PreferenceManager wrapper, separate from the base editor's keys. Each pen type has its own
 * color, thickness and transparency-progress entries. loadAllFromPref reads the selected pen type,
 * loads that pen's values into both the pen fields and the current drawing fields, and then calls
 * updatePenSetting. saveAllToPref writes the selected pen type, that pen's values and the eraser
 * thickness. A pen type matching no case stores nothing and loads nothing.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class ColoringEditorToolBarSettings extends EditorToolBarSettings {

	public ColoringEditorToolBarSettings(Context context) {
		super(context);
	}

	@Override
	public void saveAllToPref() {
		// Only the selected pen's entries are written here; the other pen types keep whatever was
		// last saved for them.
		PreferenceManager pref = new PreferenceManager(mContext);
		pref.putData("COLORING_SELECTED_PEN", mPenType);
		savePenSettingToPref(mPenType);
		pref.putData("COLORING_ERASER_THICKNESS", mEraserThickness);
	}

	@Override
	public void loadAllFromPref(boolean needDefault) {
		PreferenceManager pref = new PreferenceManager(mContext);
		mPenType = pref.getData("COLORING_SELECTED_PEN", ToolBarConfig.DEFAULT_COLORING_PEN_TYPE);
		// The current type and the previous type are both set to the stored pen. For example, a
		// stored HIGHLIGHTER makes mPenType, mType and mPrevType all HIGHLIGHTER.
		mType = mPenType;
		mPrevType = mPenType;
		loadPenSettingFromPref(mPenType);
		mEraserThickness = pref.getData("COLORING_ERASER_THICKNESS", ToolBarConfig.DEFAULT_ERASER_THICKNESS);
		updatePenSetting();
	}

	@Override
	public int getPenColorFromPre(int penType) {
		PreferenceManager pref = new PreferenceManager(mContext);
		int color = ToolBarConfig.DEFAULT_COLORING_PEN_COLOR;
		switch (penType) {
			case ToolBarConfig.BALL_PEN :
				color = pref.getData("COLORING_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case ToolBarConfig.NORMAL_PEN :
				color = pref.getData("COLORING_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case ToolBarConfig.HIGHLIGHTER :
				color = pref.getData("COLORING_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case ToolBarConfig.CHARCOAL :
				color = pref.getData("COLORING_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case ToolBarConfig.CALLIGRAPHIC_PEN :
				color = pref.getData("COLORING_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			default :
				break;
		}
		updatePenColorToSetting(color, penType);
		return color;
	}

	/**
	 * save all the settings of pen if user changes the penType.
	 * @param penType
	 */
	@Override
	protected void savePenSettingToPref(int penType) {
		PreferenceManager pref = new PreferenceManager(mContext);
		// Keys follow COLORING_<PEN>_COLOR, _THICKNESS and _TRANSPARENCY_INDEX, and the values
		// come from the current mPen* fields. Call this before loading another pen overwrites
		// those fields, or the old pen's values are lost.
		switch (penType) {
			case ToolBarConfig.BALL_PEN :
				pref.putData("COLORING_BALL_PEN_COLOR", mPenColor);
				pref.putData("COLORING_BALL_PEN_THICKNESS", mPenThickness);
				pref.putData("COLORING_BALL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case ToolBarConfig.NORMAL_PEN :
				pref.putData("COLORING_NORMAL_PEN_COLOR", mPenColor);
				pref.putData("COLORING_NORMAL_PEN_THICKNESS", mPenThickness);
				pref.putData("COLORING_NORMAL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case ToolBarConfig.HIGHLIGHTER :
				pref.putData("COLORING_HIGHLIGHTER_COLOR", mPenColor);
				pref.putData("COLORING_HIGHLIGHTER_THICKNESS", mPenThickness);
				pref.putData("COLORING_HIGHLIGHTER_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case ToolBarConfig.CHARCOAL :
				pref.putData("COLORING_CHARCOAL_COLOR", mPenColor);
				pref.putData("COLORING_CHARCOAL_THICKNESS", mPenThickness);
				pref.putData("COLORING_CHARCOAL_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case ToolBarConfig.CALLIGRAPHIC_PEN :
				pref.putData("COLORING_CALLIGRAPHIC_PEN_COLOR", mPenColor);
				pref.putData("COLORING_CALLIGRAPHIC_PEN_THICKNESS", mPenThickness);
				pref.putData("COLORING_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			default :
				break;
		}
	}

	/**
	 * load all the settings of pen which is previously used.
	 * @param penType
	 */
	@Override
	protected void loadPenSettingFromPref(int penType) {
		PreferenceManager pref = new PreferenceManager(mContext);
		// All pens share the same default color, while thickness and transparency fall back to
		// per-pen defaults.
		switch (penType) {
			case ToolBarConfig.BALL_PEN :
				mPenColor = pref.getData("COLORING_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_BALL_PEN_THICKNESS", ToolBarConfig.DEFAULT_BALL_PEN_THICKNESS);
				mPenTransparencyProgress = pref.getData("COLORING_BALL_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS);
				break;
			case ToolBarConfig.NORMAL_PEN :
				mPenColor = pref.getData("COLORING_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_NORMAL_PEN_THICKNESS", ToolBarConfig.DEFAULT_NORMAL_PEN_THICKNESS);
				mPenTransparencyProgress = pref.getData("COLORING_NORMAL_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_NORMAL_PEN_TRANSPARENCY_PROGRESS);
				break;
			case ToolBarConfig.HIGHLIGHTER :
				mPenColor = pref.getData("COLORING_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_HIGHLIGHTER_THICKNESS", ToolBarConfig.DEFAULT_HIGHLIGHTER_THICKNESS);
				mPenTransparencyProgress = pref.getData("COLORING_HIGHLIGHTER_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS);
				break;
			case ToolBarConfig.CHARCOAL :
				mPenColor = pref.getData("COLORING_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_CHARCOAL_THICKNESS", ToolBarConfig.DEFAULT_CHARCOAL_THICKNESS);
				mPenTransparencyProgress = pref.getData("COLORING_CHARCOAL_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS);
				break;
			case ToolBarConfig.CALLIGRAPHIC_PEN :
				mPenColor = pref.getData("COLORING_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_CALLIGRAPHIC_PEN_THICKNESS", ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_THICKNESS);
				mPenTransparencyProgress = pref.getData("COLORING_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS);
				break;
			// An unknown pen type leaves the mPen* fields as they were, and they are still copied
			// below.
			default:
				break;
		}
		// The loaded pen values become the active drawing values, and the custom color is reset to
		// match. A stored charcoal color, for example, lands in mPenColor, mColor and
		// mCustomPenColor.
		mColor = mPenColor;
		mCustomPenColor = mPenColor;
		mThickness = mPenThickness;
		mTransparencyProgress = mPenTransparencyProgress;
	}
}
