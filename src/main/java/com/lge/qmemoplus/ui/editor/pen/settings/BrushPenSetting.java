package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;

import com.lge.qmemoplus.R;

/**
 * Has no size steps, so getWidth(index) returns the current width and the preview and index
 * lookups return 0.
 */
public class BrushPenSetting extends BasePenSetting {
    public BrushPenSetting() {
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
    }

    @Override
    public int getType() {
        return PenType.BRUSH_PEN.numberOfPenTypes();
    }

    @Override
    public int getIconResourceId() {
        return R.id.pslBrushPen;
    }

    @Override
    public String getName() {
        return "BrushPen";
    }
}
