/*
 * Stand-in for LG SUI's hue bar backdrop (com.lge.sui.widget.control): the rainbow strip drawn
 * behind the hue seek bar.
 */
package com.lge.sui.widget.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class SUIHueSeekBarFakeRuby extends View {
    public SUIHueSeekBarFakeRuby(Context context) {
        this(context, null);
    }

    public SUIHueSeekBarFakeRuby(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}));
    }
}
