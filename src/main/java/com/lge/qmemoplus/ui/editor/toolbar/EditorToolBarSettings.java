/*
 * Holds the editor toolbar's tool state and pushes it into a PenManager. One current type, mType,
 * is sorted into a kind: pen, eraser, lasso or font. Setters route the shared color, thickness and
 * transparency values into per-kind fields, then reapply them through the matching update method,
 * which switches the manager's active pen setting. Each pen type keeps its own color, thickness
 * and transparency in preferences, and switching pens saves the outgoing pen before loading the
 * incoming one. setPenManager has to be called before any method that reaches mPenManager.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.settings.FontPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class EditorToolBarSettings {
    /**
     * Kinds that getKindOfType and getkindOfSliceType map types onto. The kind is also saved under
     * LAST_SELECTED_TYPE_KIND, so these values must not change or saved data loses its meaning.
     */
    protected static final int KIND_OF_PEN = 0;
    protected static final int KIND_OF_ERASER = 1;
    protected static final int KIND_OF_LASSO = 2;
    protected static final int KIND_OF_SLICE = 3;
    protected static final int KIND_OF_FONT = 4;
    protected static final int KIND_OF_CROP = 5;

    protected Context mContext = null;

    /**
     * Currently selected tool type of any kind. mColor, mThickness and mTransparencyProgress below
     * mirror the values shown for it.
     */
    protected int mType = ToolBarConfig.DEFAULT_PEN_TYPE;
    /**
     * Last pen or eraser type. setType leaves it alone for lasso and font types, so getType(8) can
     * return it while a lasso is active.
     */
    protected int mPrevType = ToolBarConfig.DEFAULT_PEN_TYPE;
    protected int mColor = ToolBarConfig.DEFAULT_PEN_COLOR;
    protected int mThickness = ToolBarConfig.DEFAULT_PEN_THICKNESS;
    protected int mTransparencyProgress = ToolBarConfig.DEFAULT_PEN_TRANSPARENCY_PROGRESS;
    /**
     * Written as a side effect of getKindOfType for every recognised type, and saved by
     * saveAllToPref.
     */
    protected int mLastTypeKind;
    /**
     * Read back from preferences by setPrefLastTypeKind and loadAllFromPref. getPrefLastType also
     * refreshes mPrefLastType.
     */
    protected int mPrefLastTypeKind;
    protected int mPrefLastType;

    protected boolean mIsTextMode = false;

    protected int mPenType = ToolBarConfig.DEFAULT_PEN_TYPE;
    protected int mPenColor = ToolBarConfig.DEFAULT_PEN_COLOR;
    /**
     * Starts from mColor, which is already set because Java runs field initializers in declaration
     * order.
     */
    protected int mCustomPenColor = mColor;
    protected int mPenThickness = ToolBarConfig.DEFAULT_PEN_THICKNESS;
    protected int mPenTransparencyProgress = ToolBarConfig.DEFAULT_PEN_TRANSPARENCY_PROGRESS;

    /**
     * Stored as an offset above the active setting's minimum thickness. updateEraserSetting adds
     * the minimum back.
     */
    protected int mEraserThickness = ToolBarConfig.DEFAULT_ERASER_THICKNESS;
    protected int mEraserTransparencyProgress = ToolBarConfig.DEFAULT_ERASER_TRANSPARENCY_PROGRESS;

    protected int mLassoType = ToolBarConfig.DEFAULT_LASSO_TYPE;

    protected int mSliceType = ToolBarConfig.DEFAULT_SLICE_TYPE;

    protected int mCalligraphyFontType = ToolBarConfig.DEFAULT_CALLIGRAPHY_FONT_TYPE;
    protected int mCalligraphyFontColor = ToolBarConfig.DEFAULT_PEN_COLOR;
    /**
     * Font file path for the system font type. It is saved only when mCalligraphyFontType is
     * CALLIGRAPHY_FONT_SYSTEM.
     */
    protected String mSystemFontPath = null;

    protected int mCustomCalligraphyFontColor = mCalligraphyFontColor;

    /**
     * True until the first pen-kind setType. That first call does not save the outgoing pen's
     * values to preferences.
     */
    private boolean isEditorStarted = true;

    protected PenManager mPenManager;

    /**
     * init runs from here, so an init override in a subclass runs before that subclass's field
     * initializers.
     */
    public EditorToolBarSettings(Context context) {
        mContext = context;
        init();
    }

    public void setPenManager(PenManager manager) {
        mPenManager = manager;
    }

    public PenManager getPenManager() {
        return mPenManager;
    }

    /**
     * Chooses the starting thickness from a resource depending on pen support. It then sets the
     * current, previous and pen types to the default pen type from ToolBarConfig.
     */
    protected void init() {
        if (mContext == null || !(SystemPropertyInfoUtils.isPenSupported(mContext))) {
            mThickness = mContext.getResources().getInteger(R.integer.normal_pen_default_size);
        } else {
            mThickness = mContext.getResources().getInteger(R.integer.calligraphic_pen_default_size);
        }

        mPenThickness = mThickness;

        mType = ToolBarConfig.getDefaultPenType(mContext);
        mPrevType = ToolBarConfig.getDefaultPenType(mContext);
        mPenType = ToolBarConfig.getDefaultPenType(mContext);
    }

    /**
     * Classifies mType and records the kind in mLastTypeKind as a side effect, so even read-only
     * callers update it. A type not listed here reports KIND_OF_PEN but leaves mLastTypeKind
     * unchanged.
     */
    protected int getKindOfType() {
        int kind = KIND_OF_PEN;
        switch (mType) {
            case ToolBarConfig.NORMAL_PEN:
            case ToolBarConfig.CALLIGRAPHIC_PEN:
            case ToolBarConfig.BALL_PEN:
            case ToolBarConfig.HIGHLIGHTER:
            case ToolBarConfig.CHARCOAL:
                kind = KIND_OF_PEN;
                mLastTypeKind = KIND_OF_PEN;
                break;
            case ToolBarConfig.ERASER:
                kind = KIND_OF_ERASER;
                mLastTypeKind = KIND_OF_ERASER;
                break;
            case ToolBarConfig.LASSO:
            case ToolBarConfig.LASSO_FREE:
            case ToolBarConfig.CALLIGRAPHY_LASSO:
                kind = KIND_OF_LASSO;
                mLastTypeKind = KIND_OF_LASSO;
                break;
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST:
            case ToolBarConfig.CALLIGRAPHY_FONT_SECOND:
            case ToolBarConfig.CALLIGRAPHY_FONT_THIRD:
            case ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM:
                kind = KIND_OF_FONT;
                mLastTypeKind = KIND_OF_FONT;
                break;
            default:
                kind = KIND_OF_PEN;
                break;
        }
        return kind;
    }

    /**
     * Also refreshes mLastTypeKind through getKindOfType.
     */
    public boolean isKindOfPenType() {
        return getKindOfType() == KIND_OF_PEN;
    }

    /**
     * Classifies the stored mSliceType, not an argument. Slice shapes give KIND_OF_SLICE, lasso
     * types give KIND_OF_LASSO, and anything else gives -1.
     */
    protected int getkindOfSliceType() {
        int kind = KIND_OF_SLICE;
        switch (mSliceType) {
            case ToolBarConfig.RECT_SLICE:
            case ToolBarConfig.ELLIPTICAL_SLICE:
            case ToolBarConfig.POLY_SLICE:
            case ToolBarConfig.LASSO_SLICE:
                kind = KIND_OF_SLICE;
                break;
            case ToolBarConfig.LASSO:
            case ToolBarConfig.LASSO_FREE:
            case ToolBarConfig.CALLIGRAPHY_LASSO:
                kind = KIND_OF_LASSO;
                break;
            default:
                kind = -1;
                break;
        }

        return kind;
    }

    /**
     * Picks the type for the slot toobarPenType. For 8 it returns mPrevType while a lasso is
     * active and mType otherwise; every other slot gets mPenType. Example: choosing a pen, then
     * the eraser, then a lasso leaves mPrevType at the eraser type, so getType(8) returns the
     * eraser.
     */
    public int getType(int toobarPenType) {
        if (getKindOfType() == KIND_OF_LASSO) {
            if (toobarPenType == 8) {
                return mPrevType;
            } else {
                return mPenType;
            }
        }
        if (toobarPenType == 8) {
            return mType;
        } else {
            return mPenType;
        }
    }

    public int getType() {
        return mType;
    }

    /**
     * While mSliceType is a known slice or lasso type, it is returned as is. Otherwise this falls
     * back to the same 8-or-pen choice as getType, without the lasso branch.
     */
    public int getSliceType(int toobarPenType) {
        if (getkindOfSliceType() == KIND_OF_SLICE || getkindOfSliceType() == KIND_OF_LASSO) {
            return mSliceType;
        }
        if (toobarPenType == 8) {
            return mType;
        } else {
            return mPenType;
        }
    }

    /**
     * With needLoad, loadPenSettingFromPref reads the stored values for type again after setType.
     * That only refreshes fields and does not call updatePenSetting.
     */
    public void setType(int type, boolean needLoad) {
        setType(type);
        if (needLoad) {
            loadPenSettingFromPref(type);
        }
    }

    /**
     * Stores the type, then dispatches on its kind. Pen types swap the per-pen settings and set
     * mPrevType. The eraser swaps in the eraser's thickness and transparency and sets mPrevType.
     * Lasso and font types only reconfigure the manager. Every branch switches the manager's
     * active pen setting.
     */
    public void setType(int type) {
        mType = type;
        int kind = getKindOfType();
        if (kind == KIND_OF_PEN) {
            setPenType(type);
            mPrevType = mType;
        } else if (kind == KIND_OF_ERASER) {
            setEraserType();
            mPrevType = mType;
        } else if (kind == KIND_OF_LASSO) {
            setLassoType(type);
        } else if (kind == KIND_OF_FONT) {
            setFontType(type);
        }
    }

    /**
     * The kind check looks at the stored mSliceType, not the new type. A new value is taken only
     * while the current one is a known slice or lasso type; once it is unknown, this method can no
     * longer change it.
     */
    public void setSliceType(int type) {
        int kind = getkindOfSliceType();
        if (kind == KIND_OF_SLICE || kind == KIND_OF_LASSO) {
            mSliceType = type;
            updateSliceSetting();
        }
    }

    /**
     * Null whenever the manager's active setting is not a FontPenSetting, for example after
     * switching to a pen.
     */
    public String getSelectedCustomFontPath() {
        if (mPenManager.getPenSetting() instanceof FontPenSetting) {
            FontPenSetting fontPenSetting = (FontPenSetting)mPenManager.getPenSetting();
            return fontPenSetting.getCustomFontPath();
        }
        return null;
    }

    /**
     * Stores both values and reapplies them, which leaves the manager on the font pen type.
     */
    public void setCalligraphyFontType(int type, String systemFontPath) {
        mCalligraphyFontType = type;
        mSystemFontPath = systemFontPath;
        updateCalligraphyFont();
    }

    public String getSystemFontPath() {
        return mSystemFontPath;
    }

    public int getCalligraphyFontType() {
        return mCalligraphyFontType;
    }

    /**
     * Only refreshes the field from preferences, defaulting to KIND_OF_PEN when nothing is saved.
     */
    public void setPrefLastTypeKind() {
        PreferenceManager pref = getPreferenceManager();
        mPrefLastTypeKind = pref.getData("LAST_SELECTED_TYPE_KIND", KIND_OF_PEN);
    }

    /**
     * Defaults to ToolBarConfig.TEXT when nothing is saved. saveAllToPref also writes TEXT while
     * in text mode.
     */
    public int getPrefLastType() {
        PreferenceManager pref = getPreferenceManager();
        mPrefLastType = pref.getData("LAST_SELECTED_TYPE", ToolBarConfig.TEXT);
        return mPrefLastType;
    }

    /**
     * Only affects what saveAllToPref stores as the last selected type.
     */
    public void setIsTextMode(boolean isTextMode) {
        mIsTextMode = isTextMode;
    }

    public int getColor() {
        return mColor;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public int getCustomColor() {
        return mCustomPenColor;
    }

    /**
     * Always applied as a pen color. updatePenSetting switches the manager to the setting for
     * mPenType, even if an eraser, lasso or font tool was current.
     */
    public void setColor(int color) {
        mColor = color;
        setPenColor(color);
    }

    /**
     * Only stored; nothing is pushed to the manager.
     */
    public void setCustomColor(int customColor) {
        mCustomPenColor = customColor;
    }

    public int getCalligraphyFontColor() {
        return mCalligraphyFontColor;
    }

    public int getCustomCalligraphyFontColor() {
        return mCustomCalligraphyFontColor;
    }

    /**
     * Reapplies all font settings, so the manager ends on the font pen type.
     */
    public void setCalligraphyFontColor(int color) {
        mCalligraphyFontColor = color;
        updateCalligraphyFont();
    }

    public void setCustomCalligraphyFontColor(int customColor) {
        mCustomCalligraphyFontColor = customColor;
    }

    /**
     * Reads the color straight from the manager's setting for that pen type, not from preferences.
     * Any other type yields DEFAULT_PEN_COLOR.
     */
    public int getPenColor(int penType) {
        int penColor = ToolBarConfig.DEFAULT_PEN_COLOR;
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN:
                penColor = mPenManager.getPenSetting(IPenSetting.PenType.NORMAL).getColor();
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                penColor = mPenManager.getPenSetting(IPenSetting.PenType.CALLIGRAPHIC_PEN).getColor();
                break;
            case ToolBarConfig.BALL_PEN:
                penColor = mPenManager.getPenSetting(IPenSetting.PenType.BALL_PEN).getColor();
                break;
            case ToolBarConfig.HIGHLIGHTER:
                penColor = mPenManager.getPenSetting(IPenSetting.PenType.HIGHLIGHT).getColor();
                break;
            case ToolBarConfig.CHARCOAL:
                penColor = mPenManager.getPenSetting(IPenSetting.PenType.CHARCOAL).getColor();
                break;
            default:
                break;
        }
        return penColor;
    }

    public int getThickness() {
        return mThickness;
    }

    /**
     * Routes the value by the current kind; for lasso and font kinds only mThickness changes. The
     * pen and eraser setters clamp against the active setting's limits, which setType has already
     * switched to the matching pen type.
     */
    public void setThickness(int thickness) {
        mThickness = thickness;
        int kind = getKindOfType();
        if (kind == KIND_OF_PEN) {
            setPenThickness(thickness);
        } else if (kind == KIND_OF_ERASER) {
            setEraserThickness(thickness);
        }
    }

    /**
     * Limits come from whichever setting the manager has active at the moment of the call.
     */
    public int getMaxTransparency() {
        return mPenManager.getPenSetting().getMaxTransparency();
    }

    public int getTransparencyProgress() {
        return mTransparencyProgress;
    }

    public void setTransparencyProgress(int transparencyProgress) {
        mTransparencyProgress = transparencyProgress;
        int kind = getKindOfType();
        if (kind == KIND_OF_PEN) {
            setPenTransparencyProgress(transparencyProgress);
        } else if (kind == KIND_OF_ERASER) {
            setEraserTransparencyProgress(transparencyProgress);
        }
    }

    public int getMaxThickness() {
        return mPenManager.getPenSetting().getMaxThickness();
    }

    public int getMinThickness() {
        return mPenManager.getPenSetting().getMinThickness();
    }

    /**
     * Saves the outgoing pen's values under its own keys (skipped on the first call), then loads
     * the incoming pen's stored values and applies them. Example: switching from ball pen to
     * highlighter writes the BALL_PEN_* keys and reads the HIGHLIGHTER_* keys.
     */
    private void setPenType(int type) {
        if (!isEditorStarted) {
            savePenSettingToPref(mPenType);
        } else {
            isEditorStarted = false;
        }
        // Must come after the save, because savePenSettingToPref picks its keys from the outgoing
        // mPenType.
        mPenType = type;
        loadPenSettingFromPref(mPenType);
        updatePenSetting();
    }

    private void setPenColor(int color) {
        mPenColor = color;
        updatePenSetting();
    }

    /**
     * Clamps to the active setting's [min, max]. With min 1 and max 20, an input of 25 becomes 20
     * and 0 becomes 1.
     */
    private void setPenThickness(int thickness) {
        int min = getMinThickness();
        int max = getMaxThickness();
        mPenThickness = thickness;
        if (thickness > max) {
            mPenThickness = max;
        } else if (thickness < min) {
            mPenThickness = min;
        }
        updatePenSetting();
    }

    /**
     * Clamped to 0..99, the range updatePenSetting later uses as an index into PEN_OPACITY_ARRAY.
     */
    private void setPenTransparencyProgress(int progress) {
        mPenTransparencyProgress = progress;
        if (progress > 99) {
            mPenTransparencyProgress = 99;
        } else if (progress < 0) {
            mPenTransparencyProgress = 0;
        }
        updatePenSetting();
    }

    /**
     * Same 0..99 clamp as the pen. updateEraserSetting applies only width, so this value is just
     * kept and saved.
     */
    private void setEraserTransparencyProgress(int progress) {
        mEraserTransparencyProgress = progress;
        if (progress > 99) {
            mEraserTransparencyProgress = 99;
        } else if (progress < 0) {
            mEraserTransparencyProgress = 0;
        }
        updateEraserSetting();
    }

    /**
     * Plain LASSO switches the manager without changing mLassoType, so SELECTED_LASSO keeps the
     * last other lasso variant.
     */
    private void setLassoType(int type) {
        if (type == ToolBarConfig.LASSO) {
            updateLassoSetting();
        } else {
            mLassoType = type;
            updateLassoSetting();
        }
    }

    private void setFontType(int type) {
        mCalligraphyFontType = type;
        updateCalligraphyFont();
    }

    /**
     * Copies the eraser's own thickness and transparency into the shared fields, so the toolbar
     * shows eraser values instead of the pen's.
     */
    private void setEraserType() {
        mThickness = mEraserThickness;
        mTransparencyProgress = mEraserTransparencyProgress;
        updateEraserSetting();
    }

    /**
     * Stores thickness as an offset above min, clamped to 0..max-min; updateEraserSetting adds min
     * back. Example with min 2 and max 30: 40 gives 28 (width 30), -5 gives 0 (width 2), 10 gives
     * 10 (width 12). The test thickness + min < min holds exactly when thickness is negative.
     */
    private void setEraserThickness(int thickness) {
        int min = getMinThickness();
        int max = getMaxThickness();
        mEraserThickness = thickness;
        if (thickness + min > max) {
            mEraserThickness = max - min;
        } else if (thickness + min < min) {
            mEraserThickness = 0;
        }
        updateEraserSetting();
    }

    /**
     * Maps mPenType to the manager's pen type, then applies color, width and alpha to the now
     * active setting. A type not listed leaves the manager's type as it was, and the values go to
     * whichever setting is active.
     */
    protected void updatePenSetting() {
        if (mPenType == ToolBarConfig.NORMAL_PEN) {
            mPenManager.setType(IPenSetting.PenType.NORMAL);
        } else if (mPenType == ToolBarConfig.CALLIGRAPHIC_PEN) {
            mPenManager.setType(IPenSetting.PenType.CALLIGRAPHIC_PEN);
        } else if (mPenType == ToolBarConfig.BALL_PEN) {
            mPenManager.setType(IPenSetting.PenType.BALL_PEN);
        } else if (mPenType == ToolBarConfig.HIGHLIGHTER) {
            mPenManager.setType(IPenSetting.PenType.HIGHLIGHT);
        } else if (mPenType == ToolBarConfig.CHARCOAL) {
            mPenManager.setType(IPenSetting.PenType.CHARCOAL);
        } else if (mPenType == ToolBarConfig.BRUSH_PEN) {
            mPenManager.setType(IPenSetting.PenType.BRUSH_PEN);
        }
        IPenSetting pen = mPenManager.getPenSetting();
        pen.setColor(mPenColor);
        pen.setWidth(mPenThickness);
        // Brush pen alpha is linear: progress 0 gives 102 and 99 gives 3. Other pens look the
        // alpha up in PEN_OPACITY_ARRAY, so progress has to be a valid index.
        if (mPenType == ToolBarConfig.BRUSH_PEN) {
            pen.setAlpha(102 - mPenTransparencyProgress);
        } else {
            pen.setAlpha(ToolBarConfig.PEN_OPACITY_ARRAY[mPenTransparencyProgress]);
        }
    }

    protected void updateEraserSetting() {
        // The minimum is read after this switch, so the offset is added to the eraser setting's
        // own minimum.
        mPenManager.setType(IPenSetting.PenType.ERASER);
        mPenManager.getPenSetting().setWidth(mEraserThickness + getMinThickness());
    }

    private void updateLassoSetting() {
        mPenManager.setType(IPenSetting.PenType.LASSO);
    }

    /**
     * No-op in this class. Being protected, a subclass can override it to react to setSliceType.
     */
    protected void updateSliceSetting() {
    }

    protected void updateCalligraphyFont() {
        // Switches to the font pen type first. The two casts below need the setting that is active
        // after this switch to be a FontPenSetting, or they throw ClassCastException.
        mPenManager.setType(IPenSetting.PenType.CONVERT_FONT_PEN);
        ((FontPenSetting)mPenManager.getPenSetting()).setSelectedCustomFontPath(mSystemFontPath);
        ((FontPenSetting)mPenManager.getPenSetting()).setCalligraphyFontType(mCalligraphyFontType);
        mPenManager.getPenSetting().setColor(mCalligraphyFontColor);
    }

    /**
     * Writes the current pen, its per-pen values, lasso, eraser, font and last-selection state.
     * The font path is kept only for the system font; otherwise an empty string is written.
     */
    public void saveAllToPref() {
        PreferenceManager pref = getPreferenceManager();

        pref.putData("SELECTED_PEN", mPenType);

        savePenSettingToPref(mPenType);

        pref.putData("SELECTED_LASSO", mLassoType);

        pref.putData("ERASER_THICKNESS", mEraserThickness);
        pref.putData("ERASER_TRANSPARENCY", mEraserTransparencyProgress);

        pref.putData("SELECTED_CALLIGRAPHIC_FONT", mCalligraphyFontType);
        pref.putData("CALLIGRAPHIC_FONT_COLOR", mCalligraphyFontColor);
        pref.putData("LAST_SELECTED_TYPE_KIND", mLastTypeKind);
        // In text mode, TEXT is stored instead of mType, and getPrefLastType reads that value
        // back.
        pref.putData("LAST_SELECTED_TYPE", mIsTextMode ? ToolBarConfig.TEXT : mType);

        if (mCalligraphyFontType == ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM) {
            pref.putData("SELECTED_CALLIGRAPHIC_FONT_PATH", mSystemFontPath);
        } else {
            pref.putData("SELECTED_CALLIGRAPHIC_FONT_PATH", "");
        }
    }

    /**
     * Restores the fields saved by saveAllToPref; the current, previous and pen types all become
     * the saved pen. Pen, eraser and font settings are applied in that order, and each switches
     * the manager's pen type, so the manager ends on the font pen type.
     */
    public void loadAllFromPref(boolean reset) {
        PreferenceManager pref = getPreferenceManager();

        mPenType = pref.getData("SELECTED_PEN", ToolBarConfig.getDefaultPenType(mContext));
        mType = mPenType;
        mPrevType = mPenType;

        // Also copies the pen's values into the shared color, thickness and transparency fields.
        loadPenSettingFromPref(mPenType);

        mLassoType = pref.getData("SELECTED_LASSO", ToolBarConfig.DEFAULT_LASSO_TYPE);

        mEraserThickness = pref.getData("ERASER_THICKNESS", ToolBarConfig.DEFAULT_ERASER_THICKNESS);
        mEraserTransparencyProgress = pref.getData("ERASER_TRANSPARENCY", ToolBarConfig.DEFAULT_ERASER_TRANSPARENCY_PROGRESS);

        mPrefLastTypeKind = pref.getData("LAST_SELECTED_TYPE_KIND", KIND_OF_PEN);
        mPrefLastType = pref.getData("LAST_SELECTED_TYPE", ToolBarConfig.TEXT);

        // Runs after the pen values are loaded. The eraser update likewise runs only after the
        // eraser fields have been read.
        updatePenSetting();
        updateEraserSetting();

        mCalligraphyFontType = pref.getData("SELECTED_CALLIGRAPHIC_FONT", ToolBarConfig.DEFAULT_CALLIGRAPHY_FONT_TYPE);

        // A stored path is ignored unless the system font is selected, which keeps mSystemFontPath
        // empty for other fonts.
        if (mCalligraphyFontType == ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM) {
            mSystemFontPath = pref.getData("SELECTED_CALLIGRAPHIC_FONT_PATH", "");
        } else {
            mSystemFontPath = "";
        }

        mCalligraphyFontColor = pref.getData("CALLIGRAPHIC_FONT_COLOR",
                ToolBarConfig.DEFAULT_PEN_COLOR);
        // The custom font color starts equal to the loaded color.
        mCustomCalligraphyFontColor = mCalligraphyFontColor;
        updateCalligraphyFont();
    }

    /**
     * Writes the three per-pen values under keys named for selectedPen; any other type stores
     * nothing. Renaming a key drops previously saved values for that pen.
     */
    protected void savePenSettingToPref(int selectedPen) {
        PreferenceManager pref = getPreferenceManager();
        switch (selectedPen) {
        case ToolBarConfig.NORMAL_PEN:
            pref.putData("NORMAL_PEN_COLOR", mPenColor);
            pref.putData("NORMAL_PEN_THICKNESS",
                    mPenThickness);
            pref.putData("NORMAL_PEN_TRANSPARENCY_INDEX",
                    mPenTransparencyProgress);
            break;
        case ToolBarConfig.CALLIGRAPHIC_PEN:
            pref.putData("CALLIGRAPHIC_PEN_COLOR", mPenColor);
            pref.putData("CALLIGRAPHIC_PEN_THICKNESS",
                    mPenThickness);
            pref.putData("CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX",
                    mPenTransparencyProgress);
            break;
        case ToolBarConfig.BALL_PEN:
            pref.putData("BALL_PEN_COLOR", mPenColor);
            pref.putData("BALL_PEN_THICKNESS",
                    mPenThickness);
            pref.putData("BALL_PEN_TRANSPARENCY_INDEX",
                    mPenTransparencyProgress);
            break;
        case ToolBarConfig.HIGHLIGHTER:
            pref.putData("HIGHLIGHTER_COLOR", mPenColor);
            pref.putData("HIGHLIGHTER_THICKNESS",
                    mPenThickness);
            pref.putData("HIGHLIGHTER_TRANSPARENCY_INDEX",
                    mPenTransparencyProgress);
            break;
        case ToolBarConfig.CHARCOAL:
            pref.putData("CHARCOAL_COLOR", mPenColor);
            pref.putData("CHARCOAL_THICKNESS",
                    mPenThickness);
            pref.putData("CHARCOAL_TRANSPARENCY_INDEX",
                    mPenTransparencyProgress);
            break;
        default:
            break;
        }

    }

    /**
     * Reads the per-pen values with type-specific defaults, then mirrors them into mColor,
     * mCustomPenColor, mThickness and mTransparencyProgress. For an unknown type the switch does
     * nothing, but the mirroring still copies the existing pen values. Nothing reaches the manager
     * here; setPenType follows this with updatePenSetting.
     */
    protected void loadPenSettingFromPref(int selectedPen) {
        PreferenceManager pref = getPreferenceManager();
        switch (selectedPen) {
        case ToolBarConfig.NORMAL_PEN:
            mPenColor = pref.getData("NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
            mPenThickness = pref.getData("NORMAL_PEN_THICKNESS",
                    ToolBarConfig.DEFAULT_NORMAL_PEN_THICKNESS);
            mPenTransparencyProgress = pref.getData("NORMAL_PEN_TRANSPARENCY_INDEX",
                    ToolBarConfig.DEFAULT_NORMAL_PEN_TRANSPARENCY_PROGRESS);
            break;
        case ToolBarConfig.CALLIGRAPHIC_PEN:
            mPenColor = pref.getData("CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
            mPenThickness = pref.getData("CALLIGRAPHIC_PEN_THICKNESS",
                    ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_THICKNESS);
            mPenTransparencyProgress = pref.getData("CALLIGRAPHIC_PEN_TRANSPARENCY_INDEX",
                    ToolBarConfig.DEFAULT_CALLIGRAPHIC_PEN_TRANSPARENCY_PROGRESS);
            break;
        case ToolBarConfig.BALL_PEN:
            mPenColor = pref.getData("BALL_PEN_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
            mPenThickness = pref.getData("BALL_PEN_THICKNESS",
                    ToolBarConfig.DEFAULT_BALL_PEN_THICKNESS);
            mPenTransparencyProgress = pref.getData("BALL_PEN_TRANSPARENCY_INDEX",
                    ToolBarConfig.DEFAULT_BALL_PEN_TRANSPARENCY_PROGRESS);
            break;
        case ToolBarConfig.HIGHLIGHTER:
            mPenColor = pref.getData("HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
            mPenThickness = pref.getData("HIGHLIGHTER_THICKNESS",
                    ToolBarConfig.DEFAULT_HIGHLIGHTER_THICKNESS);
            mPenTransparencyProgress = pref.getData("HIGHLIGHTER_TRANSPARENCY_INDEX",
                    ToolBarConfig.DEFAULT_HIGHLIGHTER_TRANSPARENCY_PROGRESS);
            break;
        case ToolBarConfig.CHARCOAL:
            mPenColor = pref.getData("CHARCOAL_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
            mPenThickness = pref.getData("CHARCOAL_THICKNESS",
                    ToolBarConfig.DEFAULT_CHARCOAL_THICKNESS);
            mPenTransparencyProgress = pref.getData("CHARCOAL_TRANSPARENCY_INDEX",
                    ToolBarConfig.DEFAULT_CHARCOAL_TRANSPARENCY_PROGRESS);
            break;
        default:
            break;
        }
        mCustomPenColor = mColor = mPenColor;
        mThickness = mPenThickness;
        mTransparencyProgress = mPenTransparencyProgress;
    }

    /**
     * Reads the stored color for penType and writes it into the manager's setting for that type
     * without switching the active type. An unknown type returns DEFAULT_PEN_COLOR and changes
     * nothing.
     */
    public int getPenColorFromPre(int penType) {
        int color = ToolBarConfig.DEFAULT_PEN_COLOR;
        PreferenceManager pref = getPreferenceManager();
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN:
                color = pref.getData("NORMAL_PEN_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                color = pref.getData("CALLIGRAPHIC_PEN_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
                break;
            case ToolBarConfig.BALL_PEN:
                color = pref.getData("BALL_PEN_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
                break;
            case ToolBarConfig.HIGHLIGHTER:
                color = pref.getData("HIGHLIGHTER_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
                break;
            case ToolBarConfig.CHARCOAL:
                color = pref.getData("CHARCOAL_COLOR", ToolBarConfig.DEFAULT_PEN_COLOR);
                break;
        }
        updatePenColorToSetting(color, penType);
        return color;
    }

    /**
     * Targets the setting for penType directly, so the manager's active pen stays as it is.
     */
    protected void updatePenColorToSetting(int color, int penType) {
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN:
                mPenManager.getPenSetting(IPenSetting.PenType.NORMAL).setColor(color);
                break;
            case ToolBarConfig.CALLIGRAPHIC_PEN:
                mPenManager.getPenSetting(IPenSetting.PenType.CALLIGRAPHIC_PEN).setColor(color);
                break;
            case ToolBarConfig.BALL_PEN:
                mPenManager.getPenSetting(IPenSetting.PenType.BALL_PEN).setColor(color);
                break;
            case ToolBarConfig.HIGHLIGHTER:
                mPenManager.getPenSetting(IPenSetting.PenType.HIGHLIGHT).setColor(color);
                break;
            case ToolBarConfig.CHARCOAL:
                mPenManager.getPenSetting(IPenSetting.PenType.CHARCOAL).setColor(color);
                break;
        }
    }

    /**
     * Builds a new PreferenceManager on every call; nothing is cached between reads and writes.
     */
    protected PreferenceManager getPreferenceManager() {
        return new PreferenceManager(mContext);
    }
}
