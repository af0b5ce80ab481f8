/*
 * Settings for the font conversion pen: opaque black, width 10 and no size steps. It also stores a
 * calligraphy font type code and an optional custom font path for callers to read back. It reports
 * the calligraphic pen's icon id.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;

import com.lge.qmemoplus.R;

public class FontPenSetting extends BasePenSetting {
    private int mFontType;
    /**
     * Stays null until setSelectedCustomFontPath is called.
     */
    private String mSelectedCustomFontPath = null;

    public FontPenSetting() {
        DEFAULT_TRANSPARENCY = 100;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 100;
        MIN_THICKNESS = 10;
        MAX_THICKNESS = 60;
        DEFAULT_THICKNESS = 10;
        DEFAULT_COLOR = Color.BLACK;
        DEFAULT_ALPHA = 255;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
        // Every new setting starts with font type 31 and no custom path.
        setCalligraphyFontType(31);
    }

    @Override
    public int getType() {
        return PenType.CONVERT_FONT_PEN.getTypeCode();
    }

    public void setCalligraphyFontType(int fontType) {
        mFontType = fontType;
    }

    public int getCalligraphyFontType() {
        return mFontType;
    }

    public void setSelectedCustomFontPath(String path) {
        mSelectedCustomFontPath = path;
    }

    public String getCustomFontPath() {
        return mSelectedCustomFontPath;
    }

    @Override
    public int getIconResourceId() {
        return R.id.pslCalligraphicPen;
    }

    @Override
    public String getName() {
        return "FontPen";
    }
}
