/*
 * Settings for the charcoal pen: black at alpha 153, width 50, and six size steps from 10 to 60 in
 * tens, each with a preview drawable.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.lge.qmemoplus.R;

public class CharcoalSetting extends BasePenSetting {
    public CharcoalSetting() {
        DEFAULT_TRANSPARENCY = 60;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 100;
        MIN_THICKNESS = 10;
        MAX_THICKNESS = 60;
        DEFAULT_THICKNESS = 50;
        DEFAULT_COLOR = Color.BLACK;
        // Alpha 153 of 255 reads back as 60 from getTransparency, matching DEFAULT_TRANSPARENCY.
        DEFAULT_ALPHA = 153;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
        PEN_SIZE_STEPS = new SparseIntArray();
        PEN_SIZE_STEPS.put(10, R.drawable.qmemo_stork_preview_05_01);
        PEN_SIZE_STEPS.put(20, R.drawable.qmemo_stork_preview_05_02);
        PEN_SIZE_STEPS.put(30, R.drawable.qmemo_stork_preview_05_03);
        PEN_SIZE_STEPS.put(40, R.drawable.qmemo_stork_preview_05_04);
        // Width 50 is the fifth key, so getDefaultIndex returns 4.
        PEN_SIZE_STEPS.put(50, R.drawable.qmemo_stork_preview_05_05);
        PEN_SIZE_STEPS.put(60, R.drawable.qmemo_stork_preview_05_06);
    }

    @Override
    public int getType() {
        return PenType.CHARCOAL.getTypeCode();
    }

    @Override
    public int getIconResourceId() {
        return R.id.pslCharcoalPen;
    }

    @Override
    public String getName() {
        return "Charcoal";
    }
}
