/*
 * Settings for the calligraphic pen: opaque black, width 3, and six uneven size steps from 3 to
 * 40, each with its own preview drawable.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.lge.qmemoplus.R;

public class CalligraphicPenSetting extends BasePenSetting {

    public CalligraphicPenSetting() {
        DEFAULT_TRANSPARENCY = 100;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 100;
        MIN_THICKNESS = 3;
        MAX_THICKNESS = 40;
        DEFAULT_THICKNESS = 3;
        DEFAULT_COLOR = Color.BLACK;
        // Alpha 255 gives a transparency of 100 from getTransparency.
        DEFAULT_ALPHA = 255;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
        PEN_SIZE_STEPS = new SparseIntArray();
        // The default width 3 is the smallest key, so getDefaultIndex returns 0 and getWidth(0)
        // returns 3.
        PEN_SIZE_STEPS.put(3, R.drawable.qmemo_stork_preview_01_01);
        PEN_SIZE_STEPS.put(10, R.drawable.qmemo_stork_preview_01_02);
        PEN_SIZE_STEPS.put(18, R.drawable.qmemo_stork_preview_01_03);
        PEN_SIZE_STEPS.put(25, R.drawable.qmemo_stork_preview_01_04);
        PEN_SIZE_STEPS.put(33, R.drawable.qmemo_stork_preview_01_05);
        PEN_SIZE_STEPS.put(40, R.drawable.qmemo_stork_preview_01_06);
    }

    @Override
    public int getType() {
        return PenType.CALLIGRAPHIC_PEN.getTypeCode();
    }

    @Override
    public int getIconResourceId() {
        return R.id.pslCalligraphicPen;
    }

    @Override
    public String getName() {
        return "CalligraphicPen";
    }
}
