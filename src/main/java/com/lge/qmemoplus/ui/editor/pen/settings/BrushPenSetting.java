package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.lge.qmemoplus.R;

/**
 * Steps run from 10 to 60 in tens, one a size button. They have no preview image, so the preview
 * lookups return 0 (no preview).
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
        PEN_SIZE_STEPS = new SparseIntArray();
        for (int width = MIN_THICKNESS; width <= MAX_THICKNESS; width += 10) {
            PEN_SIZE_STEPS.put(width, 0);
        }
    }

    @Override
    public int getType() {
        return PenType.BRUSH_PEN.getTypeCode();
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
