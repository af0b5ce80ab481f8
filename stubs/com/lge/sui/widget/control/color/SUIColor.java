/*
 * Stand-in for LG SUI's colour value (com.lge.sui.widget.control.color): an ARGB colour.
 */
package com.lge.sui.widget.control.color;

public class SUIColor {
    private int mColor;

    public SUIColor() {
        this(0xFF000000);
    }

    public SUIColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

}
