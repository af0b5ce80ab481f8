/*
 * Settings for the highlighter: black at alpha 127, width 60, and a reported maximum transparency
 * of 80. It has six size steps, 30, 45, 60, 70, 80 and 90, each with a preview drawable, and
 * reports icon id 0.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.lge.qmemoplus.R;

public class HighlightSetting extends BasePenSetting {
    public HighlightSetting() {
        DEFAULT_TRANSPARENCY = 50;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 80;
        MIN_THICKNESS = 30;
        MAX_THICKNESS = 90;
        DEFAULT_THICKNESS = 60;
        DEFAULT_COLOR = Color.BLACK;
        // Alpha 127 of 255 reads back from getTransparency as 49, since 49.8 is truncated.
        DEFAULT_ALPHA = 127;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
        PEN_SIZE_STEPS = new SparseIntArray();
        PEN_SIZE_STEPS.put(30, R.drawable.qmemo_stork_preview_04_01);
        PEN_SIZE_STEPS.put(45, R.drawable.qmemo_stork_preview_04_02);
        // Width 60 is the third key, so getDefaultIndex returns 2.
        PEN_SIZE_STEPS.put(60, R.drawable.qmemo_stork_preview_04_03);
        PEN_SIZE_STEPS.put(70, R.drawable.qmemo_stork_preview_04_04);
        PEN_SIZE_STEPS.put(80, R.drawable.qmemo_stork_preview_04_05);
        PEN_SIZE_STEPS.put(90, R.drawable.qmemo_stork_preview_04_06);
    }

    @Override
    public int getType() {
        return PenType.HIGHLIGHT.getTypeCode();
    }

    @Override
    public int getIconResourceId() {
        return 0;
    }

    @Override
    public String getName() {
        return "Highlight";
    }
}
