/*
 * Stand-in for LG SUI's colour change callback (com.lge.sui.widget.control.color).
 */
package com.lge.sui.widget.control.color;

public interface OnSUIColorChangedListener {
    void onColorChanged(SUIColor color);
}
