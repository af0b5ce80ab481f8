/*
 * Holds the scratch editor's pen and eraser settings in a preference store of their own, separate
 * from the regular editor's. It keeps only the normal pen thickness and the eraser thickness and
 * transparency. Defaults come from the scratch constants in ToolBarConfig. The update overrides
 * copy the active tool's thickness and transparency into the shared mThickness and
 * mTransparencyProgress fields.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Color;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class ScratchEditorToolBarSettings extends EditorToolBarSettings {

    /**
     * Separate preference name so scratch values never overwrite the regular editor's stored
     * settings.
     */
    private static final String PREFERENCE_NAME = "com.lge.qmemoplus.editor.scratch";

    public ScratchEditorToolBarSettings(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Starts on the normal pen in black, with pen transparency progress 0 and scratch-specific
        // thickness defaults.
        mType = ToolBarConfig.NORMAL_PEN;
        mPrevType = mType;
        mPenType = mType;
        mColor = Color.BLACK;
        mPenColor = mColor;
        mCustomPenColor = mColor;
        mThickness = ToolBarConfig.SCRATCH_NORMAL_PEN_THICKNESS_DEFAULT;
        mPenThickness = mThickness;
        mPenTransparencyProgress = 0;
        mEraserThickness = ToolBarConfig.SCRATCH_ERASER_THICKNESS_DEFAULT;
        mEraserTransparencyProgress = ToolBarConfig.SCRATCH_ERASER_TRANSPARENCY_DEFAULT;
    }

    @Override
    protected PreferenceManager getPreferenceManager() {
        // Builds a new PreferenceManager on every call instead of caching one.
        return new PreferenceManager(mContext, PREFERENCE_NAME);
    }

    @Override
    public void saveAllToPref() {
        PreferenceManager pref = getPreferenceManager();
        pref.putData("SCRATCH_ERASER_THICKNESS", mEraserThickness);
        pref.putData("SCRATCH_ERASER_TRANSPARENCY", mEraserTransparencyProgress);

        // Only the current pen type is saved. For types other than NORMAL_PEN, the override below
        // adds nothing beyond the superclass save.
        savePenSettingToPref(mPenType);
    }

    @Override
    public void loadAllFromPref(boolean reset) {
        PreferenceManager pref = getPreferenceManager();

        mEraserThickness = pref.getData("SCRATCH_ERASER_THICKNESS", ToolBarConfig.SCRATCH_ERASER_THICKNESS_DEFAULT);
        mEraserTransparencyProgress = pref.getData("SCRATCH_ERASER_TRANSPARENCY", ToolBarConfig.SCRATCH_ERASER_TRANSPARENCY_DEFAULT);

        loadPenSettingFromPref(mPenType);

        // updateEraserSetting runs second, so the thickness and transparency fields assigned here
        // end up holding the eraser's values.
        updatePenSetting();
        updateEraserSetting();
    }

    @Override
    protected void savePenSettingToPref(int type) {
        super.savePenSettingToPref(type);
        PreferenceManager pref = getPreferenceManager();
        // Only NORMAL_PEN has a scratch thickness key. Loading with any other type leaves
        // mPenThickness unchanged.
        switch (type) {
            case ToolBarConfig.NORMAL_PEN:
                pref.putData("SCRATCH_NORMAL_PEN_THICKNESS", mPenThickness);
                break;
        }
    }

    @Override
    protected void loadPenSettingFromPref(int type) {
        PreferenceManager pref = getPreferenceManager();
        switch (type) {
            case ToolBarConfig.NORMAL_PEN:
                mPenThickness = pref.getData("SCRATCH_NORMAL_PEN_THICKNESS", ToolBarConfig.SCRATCH_NORMAL_PEN_THICKNESS_DEFAULT);
                break;
        }
    }

    @Override
    protected void updatePenSetting() {
        super.updatePenSetting();

        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }

    @Override
    protected void updateEraserSetting() {
        super.updateEraserSetting();

        // The progress is used as an index, so it must stay within ERASER_OPACITY_ARRAY's bounds.
        // For example, progress 0 takes the first entry. mPenManager must already be set.
        mPenManager.getPenSetting().setAlpha(ToolBarConfig.ERASER_OPACITY_ARRAY[mEraserTransparencyProgress]);

        mThickness = mEraserThickness;
        mTransparencyProgress = mEraserTransparencyProgress;
    }

}
