package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class ColoringEditorToolBarSettings extends EditorToolBarSettings {

	public ColoringEditorToolBarSettings(Context context) {
		super(context);
	}

	@Override
	public void saveAllToPref() {
		PreferenceManager pref = new PreferenceManager(mContext);
		pref.putData("COLORING_SELECTED_PEN", mPenType);
		savePenSettingToPref(mPenType);
		pref.putData("COLORING_ERASER_THICKNESS", mEraserThickness);
	}

	@Override
	public void loadAllFromPref(boolean needDefault) {
		PreferenceManager pref = new PreferenceManager(mContext);
		mPenType = pref.getData("COLORING_SELECTED_PEN", 3);
		mType = mPenType;
		mPrevType = mPenType;
		loadPenSettingFromPref(mPenType);
		mEraserThickness = pref.getData("COLORING_ERASER_THICKNESS", 80);
		updatePenSetting();
	}

	@Override
	public int getPenColorFromPre(int penType) {
		PreferenceManager pref = new PreferenceManager(mContext);
		int color = ToolBarConfig.DEFAULT_COLORING_PEN_COLOR;
		switch (penType) {
			case 3 :
				color = pref.getData("COLORING_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case 1 :
				color = pref.getData("COLORING_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case 4 :
				color = pref.getData("COLORING_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case 5 :
				color = pref.getData("COLORING_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				break;
			case 2 :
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
		switch (penType) {
			case 3 :
				pref.putData("COLORING_BALL_PEN_COLOR", mPenColor);
				pref.putData("COLORING_BALL_PEN_THICKNESS", mPenThickness);
				pref.putData("COLORING_BALL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case 1 :
				pref.putData("COLORING_NORMAL_PEN_COLOR", mPenColor);
				pref.putData("COLORING_NORMAL_PEN_THICKNESS", mPenThickness);
				pref.putData("COLORING_NORMAL_PEN_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case 4 :
				pref.putData("COLORING_HIGHLIGHTER_COLOR", mPenColor);
				pref.putData("COLORING_HIGHLIGHTER_THICKNESS", mPenThickness);
				pref.putData("COLORING_HIGHLIGHTER_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case 5 :
				pref.putData("COLORING_CHARCOAL_COLOR", mPenColor);
				pref.putData("COLORING_CHARCOAL_THICKNESS", mPenThickness);
				pref.putData("COLORING_CHARCOAL_TRANSPARENCY_INDEX", mPenTransparencyProgress);
				break;
			case 2 :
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
		switch (penType) {
			case 3 :
				mPenColor = pref.getData("COLORING_BALL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_BALL_PEN_THICKNESS", 31);
				mPenTransparencyProgress = pref.getData("COLORING_BALL_PEN_TRANSPARENCY_INDEX", 20);
				break;
			case 1 :
				mPenColor = pref.getData("COLORING_NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_NORMAL_PEN_THICKNESS", 5);
				mPenTransparencyProgress = pref.getData("COLORING_NORMAL_PEN_TRANSPARENCY_INDEX", 0);
				break;
			case 4 :
				mPenColor = pref.getData("COLORING_HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_HIGHLIGHTER_THICKNESS", 60);
				mPenTransparencyProgress = pref.getData("COLORING_HIGHLIGHTER_TRANSPARENCY_INDEX", 50);
				break;
			case 5 :
				mPenColor = pref.getData("COLORING_CHARCOAL_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_CHARCOAL_THICKNESS", 50);
				mPenTransparencyProgress = pref.getData("COLORING_CHARCOAL_TRANSPARENCY_INDEX", 40);
				break;
			case 2 :
				mPenColor = pref.getData("COLORING_CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_COLORING_PEN_COLOR);
				mPenThickness = pref.getData("COLORING_CALLIGRAPHIC_PEN_THICKNESS", 3);
				mPenTransparencyProgress = pref.getData("COLORING_CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX", 0);
				break;
			default:
				break;
		}
		mColor = mPenColor;
		mCustomPenColor = mPenColor;
		mThickness = mPenThickness;
		mTransparencyProgress = mPenTransparencyProgress;
	}
}
