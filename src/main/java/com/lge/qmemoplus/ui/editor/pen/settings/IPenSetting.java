/*
 * Describes a pen tool's settings: its name, an int type code, its current width, color and alpha,
 * the ranges and defaults for thickness and transparency, and the resource ids for its preview and
 * icon. PenType gives each tool a fixed int code, and implementations return that code from
 * getType, as the lasso and normal pen settings do. The thickness bounds and default can also be
 * changed after construction through their setters.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

public interface IPenSetting {
    // Pen types start with 0.
    public static enum PenType {
        NORMAL(0),
        CALLIGRAPHIC_PEN(1),
        ERASER(2),
        LASSO(3),
        CHARCOAL(4),
        HIGHLIGHT(5),
        BRUSH_PEN(6),
        BALL_PEN(7),
        CONVERT_FONT_PEN(8);
        /**
         * Each constant's int code, read through getTypeCode. Codes run from 0 to 8 in declaration
         * order, so each one matches the constant's ordinal().
         */
        final int mNativeInt;

        private PenType(int nativeInt) {
            mNativeInt = nativeInt;
        }

        /**
         * Returns this constant's own code (NORMAL is 0, LASSO is 3).
         */
        public int getTypeCode() {
            return mNativeInt;
        }
    }

    /**
     * Holds seven of the nine types and leaves out BRUSH_PEN and CONVERT_FONT_PEN. An index into
     * this array matches the type code only up to HIGHLIGHT at 5; index 6 holds BALL_PEN, whose
     * code is 7.
     */
    public static final PenType[] TYPE_ARRAY = new PenType[] {
            PenType.NORMAL, PenType.CALLIGRAPHIC_PEN, PenType.ERASER,
            PenType.LASSO, PenType.CHARCOAL, PenType.HIGHLIGHT,
            PenType.BALL_PEN
    };

    public abstract String getName();

    public abstract int getType();

    public abstract int getWidth();

    public abstract int getColor();

    public abstract int getAlpha();

    public abstract void setWidth(int width);

    public abstract void setColor(int color);

    public abstract void setAlpha(int alpha);

    public abstract int getWidth(int progress);

    public abstract int getTransparency();

    public abstract int getMinThickness();

    public abstract void setMinThickness(int min);

    public abstract int getMaxThickness();

    public abstract void setMaxThickness(int max);

    public abstract int getDefaultThickness();

    public abstract void setDefaultThickness(int thickness);

    public abstract int getMinTransparency();

    public abstract int getMaxTransparency();

    public abstract int getDefaultIndex();

    public abstract boolean isAlphaSupported();

    public abstract int getDefaultPreviewResource();

    public abstract int getPreviewResource();

    public abstract int getIconResourceId();

}
