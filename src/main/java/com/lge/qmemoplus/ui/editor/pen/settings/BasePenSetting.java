/*
 * Holds the common state and lookups for pen settings: current color, alpha and width, plus
 * per-pen limits in protected fields. Each subclass constructor overwrites those fields before
 * calling the setters. Size steps live in a SparseIntArray from width to preview drawable. Its
 * keys stay sorted, so a step index is a width's position in ascending order, which getWidth(int),
 * getDefaultIndex and the preview lookups rely on. A subclass with no steps gets the current width
 * and 0 from those lookups.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

import android.graphics.Color;
import android.util.SparseIntArray;

public abstract class BasePenSetting implements IPenSetting {
    protected int DEFAULT_TRANSPARENCY = 100;
    protected int MIN_TRANSPARENCY = 0;
    protected int MAX_TRANSPARENCY = 100;
    protected int MIN_THICKNESS = 1;
    protected int MAX_THICKNESS = 35;
    protected int DEFAULT_THICKNESS = 1;
    protected int DEFAULT_COLOR = Color.BLACK;
    protected int DEFAULT_ALPHA = 255;
    protected SparseIntArray PEN_SIZE_STEPS = null;
    protected int mColor = Color.BLACK;
    protected int mAlpha = 255;
    protected int mWidth = 1;

    public abstract int getIconResourceId();

    public abstract String getName();

    public abstract int getType();

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setAlpha(int alpha) {
        // Only 0 to 255 is accepted; 256 or -1 throws and keeps the old alpha.
        if (alpha < 0 || alpha > 255) throw new IllegalArgumentException("Invalid alpha value " + alpha);
        mAlpha = alpha;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isAlphaSupported() {
        return true;
    }

    public int getTransparency() {
        // Maps alpha 0..255 to a percent, truncating: 127 gives 49 and 153 gives 60.
        return (int) (((float) mAlpha / 255) * 100);
    }

    public int getDefaultThickness() {
        return DEFAULT_THICKNESS;
    }


    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    /**
     * The three thickness setters do nothing here; only a subclass that overrides them can change
     * its limits.
     */
    @Override
    public void setMaxThickness(int max) {
    }

    @Override
    public void setMinThickness(int min) {
    }

    @Override
    public void setDefaultThickness(int defaultThickness) {
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxTransparency() {
        return MAX_TRANSPARENCY;
    }

    @Override
    public int getMinTransparency() {
        return MIN_TRANSPARENCY;
    }

    @Override
    public int getWidth(int index) {
        if (PEN_SIZE_STEPS == null) {
            return mWidth;
        }
        // An index outside the steps falls back to the current width instead of throwing.
        if (index < 0 || index >= PEN_SIZE_STEPS.size()) {
            return mWidth;
        }
        else {
            return PEN_SIZE_STEPS.keyAt(index);
        }
    }

    @Override
    public int getPreviewResource() {
        if (PEN_SIZE_STEPS == null) {
            return 0;
        }
        if (isInPenSizeSteps(mWidth)) {
            return PEN_SIZE_STEPS.get(mWidth);
        }
        // A width that is not a step is reset to the default as a side effect, so asking for a
        // preview can change getWidth; a ball pen at width 20 becomes 31.
        mWidth = getDefaultThickness();
        return getDefaultPreviewResource();
    }

    private boolean isInPenSizeSteps(int thickness) {
        for (int i = 0; i < PEN_SIZE_STEPS.size(); i++) {
            if (thickness == PEN_SIZE_STEPS.keyAt(i)) return true;
        }
        return false;
    }

    @Override
    public int getDefaultPreviewResource() {
        if (PEN_SIZE_STEPS == null) {
            return 0;
        }
        // SparseIntArray.get gives 0 when the default is not a key.
        return PEN_SIZE_STEPS.get(getDefaultThickness());
    }

    @Override
    public int getDefaultIndex() {
        if (PEN_SIZE_STEPS == null) {
            return 0;
        }
        // Negative when the default width is not a step.
        return PEN_SIZE_STEPS.indexOfKey(getDefaultThickness());
    }
}
