/*
 * Settings for the eraser: transparent color at alpha 0 and width 80. It has no size steps, so
 * getWidth(index) always gives the current width and the preview lookups give 0. Unlike the base
 * class, its thickness limits and default can be changed after construction.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;

public class EraserSetting extends BasePenSetting {
    public EraserSetting() {
        DEFAULT_TRANSPARENCY = 0;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 0;
        MIN_THICKNESS = 10;
        MAX_THICKNESS = 300;
        DEFAULT_THICKNESS = 80;
        DEFAULT_COLOR = Color.TRANSPARENT;
        DEFAULT_ALPHA = 0;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
    }

    @Override
    public int getType() {
        return PenType.ERASER.getTypeCode();
    }

    @Override
    public int getIconResourceId() {
        return 0;
    }

    @Override
    public String getName() {
        return "Eraser";
    }

    @Override
    public void setMaxThickness(int max) {
        MAX_THICKNESS = max;
    }

    @Override
    public void setMinThickness(int min) {
        MIN_THICKNESS = min;
    }

    @Override
    public void setDefaultThickness(int defaultThickness) {
        // Changes only the default; the current width stays as it is until setWidth is called.
        DEFAULT_THICKNESS = defaultThickness;
    }
}
