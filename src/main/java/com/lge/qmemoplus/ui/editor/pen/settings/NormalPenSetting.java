/*
 * Settings for the plain pen: opaque black by default (color 0xff000000, alpha 0xff), width 5
 * within a range of 1 to 25, and transparency 0 to 100 starting at 100. It also keeps a table of
 * preview drawables keyed by size step. Unlike the lasso settings, callers can move the thickness
 * bounds and default, and toString prints the current values.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.util.SparseIntArray;

import com.lge.qmemoplus.R;

public class NormalPenSetting extends BasePenSetting {

    public NormalPenSetting() {
        super();
        DEFAULT_TRANSPARENCY = 100;
        MIN_TRANSPARENCY = 0;
        MAX_TRANSPARENCY = 100;
        MIN_THICKNESS = 1;
        MAX_THICKNESS = 25;
        DEFAULT_THICKNESS = 5;
        DEFAULT_COLOR = 0xff000000;
        DEFAULT_ALPHA = 0xff;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
        // The step keys run from MIN_THICKNESS 1 to MAX_THICKNESS 25.
        PEN_SIZE_STEPS = new SparseIntArray();

        // Preview drawable for each pen size step
        PEN_SIZE_STEPS.put(1, R.drawable.qmemo_stork_preview_02_01);
        PEN_SIZE_STEPS.put(5, R.drawable.qmemo_stork_preview_02_02);
        PEN_SIZE_STEPS.put(10, R.drawable.qmemo_stork_preview_02_03);
        PEN_SIZE_STEPS.put(14, R.drawable.qmemo_stork_preview_02_04);
        PEN_SIZE_STEPS.put(20, R.drawable.qmemo_stork_preview_02_05);
        PEN_SIZE_STEPS.put(25, R.drawable.qmemo_stork_preview_02_06);
    }

    @Override
    public int getType() {
        return IPenSetting.PenType.NORMAL.getTypeCode();
    }

    @Override
    public String toString() {
        String stringToReturn = getName();
        stringToReturn += "-";
        // Color prints as a signed int, so 0xff000000 appears as -16777216.
        stringToReturn += " [color]" + getColor();
        stringToReturn += " [alpha]" + getAlpha();
        stringToReturn += " [width]" + getWidth();
        return stringToReturn;
    }

    @Override
    public void setMaxThickness(int max) {
        // Only the bound is stored; the current width is not checked or clamped against it here.
        MAX_THICKNESS = max;
    }

    @Override
    public void setMinThickness(int min) {
        MIN_THICKNESS = min;
    }

    @Override
    public void setDefaultThickness(int thickness) {
        DEFAULT_THICKNESS = thickness;
    }

    @Override
    public int getIconResourceId() {
        // Returns an R.id view id, not a drawable resource.
        return R.id.pslPathPen;
    }

    @Override
    public String getName() {
        return "NormalPen";
    }

}
