/*
 * Settings for the ball pen: black at alpha 204, width 31, and six size steps from 10 to 45 in
 * sevens, each tied to a stroke preview drawable.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.lge.qmemoplus.R;

public class BallPenSetting extends BasePenSetting {
    public BallPenSetting() {
        DEFAULT_TRANSPARENCY = 100;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 100;
        MIN_THICKNESS = 10;
        MAX_THICKNESS = 45;
        DEFAULT_THICKNESS = 31;
        DEFAULT_COLOR = Color.BLACK;
        // Alpha 204 of 255 reads back from getTransparency as 80.
        DEFAULT_ALPHA = 204;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
        PEN_SIZE_STEPS = new SparseIntArray();
        PEN_SIZE_STEPS.put(10, R.drawable.qmemo_stork_preview_03_01);
        PEN_SIZE_STEPS.put(17, R.drawable.qmemo_stork_preview_03_02);
        PEN_SIZE_STEPS.put(24, R.drawable.qmemo_stork_preview_03_03);
        // The default width 31 is the fourth key, so getDefaultIndex returns 3.
        PEN_SIZE_STEPS.put(31, R.drawable.qmemo_stork_preview_03_04);
        PEN_SIZE_STEPS.put(38, R.drawable.qmemo_stork_preview_03_05);
        PEN_SIZE_STEPS.put(45, R.drawable.qmemo_stork_preview_03_06);
    }

    @Override
    public int getType() {
        return PenType.BALL_PEN.getTypeCode();
    }

    @Override
    public int getIconResourceId() {
        return R.id.pslBallPen;
    }

    @Override
    public String getName() {
        return "BallPen";
    }
}
