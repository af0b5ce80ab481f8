/*
 * Holds text editor settings in a lazily created singleton. Most of its instance methods read and
 * write static fields, so every caller sees the same values whichever instance it uses. The class
 * keeps a text color table, the selected color index, positions for the style, alignment and size
 * choices, font sizes, and hue and saturation/brightness values.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.content.Context;

@SuppressWarnings("PMD.LongVariable")
public class TextSettings {

    /**
     * Index constants. DEFAULT_PEN_COLOR is the starting value of both selected-index fields.
     */
    public static final int COLOR_PICKER_INDEX = 13;
    public static final int DEFAULT_PEN_COLOR = 7;
    public static int sNormalSelectedPosition;
    public static int sBoldSelectedPosition;
    public static int sItalicSelectedPosition;
    public static int sUnderlineSelectedPosition;
    public static int sLeftAlignSelectedPosition;
    public static int sCenterAlignSelectedPosition;
    public static int sRightAlignSelectedPosition;
    public static int sSizeSelectedPosition;

    /**
     * Public and non-final table of fifteen int color values, so any caller can change its
     * entries.
     */
    public static int[] sTEXT_COLORS = {
            -1,
            -3072,
            -24274,
            -3866563,
            -9361531,
            -14931544,
            -16753989,
            -16777216,
            -12504777,
            -6988230,
            -7416832,
            -16733080,
            -13388337,
            -16777216,
            0
    };

    public static int sSelectedPenColorIndex = DEFAULT_PEN_COLOR;

    public static float sHueSeekBarProgress;
    public static float sSaturationBrightnessX;
    public static float sSaturationBrightnessY;
    public static Context sApplicationContext;

    private int mSelectedColorIndex = DEFAULT_PEN_COLOR;

    private static TextSettings sTextSettings;

    /**
     * Both font size fields start at 17 and are plain public statics with no accessors here.
     */
    public static int sFontPreSize = 17;
    public static int sFontSize = 17;

    /**
     * Uses double-checked locking around creation. The context is stored only by the call that
     * creates the instance, and contexts passed on later calls are ignored.
     */
    public static TextSettings getInstance(Context applicationContext) {
        if (sTextSettings == null) {
            synchronized (TextSettings.class) {
                if (sTextSettings == null) {
                    sTextSettings = new TextSettings();
                    sApplicationContext = applicationContext;
                }
            }
        }
        return sTextSettings;
    }

    /**
     * Writes both the instance field and the static sSelectedPenColorIndex; the getter reads only
     * the instance field.
     */
    public void setSelectedColorIndex(int colorIndex) {
        mSelectedColorIndex = colorIndex;
        sSelectedPenColorIndex = colorIndex;
    }

    public int getSelectedColorIndex() {
        return mSelectedColorIndex;
    }

    /**
     * These setters write static fields, so their values outlive the instance and are shared
     * process-wide.
     */
    public void setNormalSelectedPosition(int position) {
        sNormalSelectedPosition = position;
    }

    public void setBoldSelectedPosition(int position) {
        sBoldSelectedPosition = position;
    }

    public void setItalicSelectedPosition(int position) {
        sItalicSelectedPosition = position;
    }

    public void setUnderlineSelectedPosition(int position) {
        sUnderlineSelectedPosition = position;
    }

    public void setLeftAlignSelectedPosition(int position) {
        sLeftAlignSelectedPosition = position;
    }

    public void setCenterAlignSelectedPosition(int position) {
        sCenterAlignSelectedPosition = position;
    }

    public void setRightAlignSelectedPosition(int position) {
        sRightAlignSelectedPosition = position;
    }

    public void setSizeSelectedPosition(int position) {
        sSizeSelectedPosition = position;
    }

    public void setHueSeekBarProgress(float progress) {
        sHueSeekBarProgress = progress;
    }

    public float getHueSeekBarProgress() {
        return sHueSeekBarProgress;
    }

    public void setSaturationBrightnessX(float x) {
        sSaturationBrightnessX = x;
    }

    public float getSaturationBrightnessX() {
        return sSaturationBrightnessX;
    }

    public void setSaturationBrightnessY(float y) {
        sSaturationBrightnessY = y;
    }

    public float getSaturationBrightnessY() {
        return sSaturationBrightnessY;
    }

}
