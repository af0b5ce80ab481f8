/*
 * Wraps a CustomLayoutColorPicker that uses a fixed palette and a custom layout, forwarding int
 * color callbacks and a few picker calls. Construction runs the base class detection under the
 * "SUI6" key with its own version threshold, so its cached result is kept separately from the SUI5
 * wrapper's. setColorPicker must be called with the picker view before the other instance methods
 * take effect; until then they do nothing. Palette colors and their accessibility descriptions are
 * loaded from resources and passed to the picker together.
 */
package com.lge.qmemoplus.common.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;

import com.lge.qmemoplus.R;

import java.util.ArrayList;

public class CustomLayoutColorPickerWrapper extends ColorPickerWrapper {
    protected static final String PREF_SUI6 = "SUI6";
    protected static final int SUI6_VERSIONCODE = 50020001;
    /**
     * Twelve entries: eleven parsed colors and a trailing 0.
     */
    private static final int [] CUSTOM_COLOR_ARRAY = new int[] { Color.parseColor("#ffffff"),
            Color.parseColor("#ffeb3b"), Color.parseColor("#ff5722"), Color.parseColor("#f44336"),
            Color.parseColor("#4058df"), Color.parseColor("#9c27b0"), Color.parseColor("#000000"),
            Color.parseColor("#9e9e9e"), Color.parseColor("#8bc34a"), Color.parseColor("#4caf50"),
            Color.parseColor("#607d8b"),

            0 // 색 변화 블럭
    };
    /**
     * Stays null until setColorPicker accepts a view; every forwarding method checks it first.
     */
    protected CustomLayoutColorPicker mColorPicker;

    public CustomLayoutColorPickerWrapper(Context packageContext) {
        init(packageContext, PREF_SUI6, SUI6_VERSIONCODE);
    }

    public void setColorPicker(Context context, View colorPicker) {
        if (mIsSUIInstalled && colorPicker instanceof CustomLayoutColorPicker) {
            mColorPicker = (CustomLayoutColorPicker) colorPicker;
            // Reads one resource id per entry of the description array; an entry that is not a
            // resource yields 0.
            TypedArray ta = context.getResources().obtainTypedArray(R.array.pen_custom_color_description_array);
            int len = ta.length();
            int[] resId = new int[len];
            for (int i = 0; i < len; i++) {
                resId[i] = ta.getResourceId(i, 0);
            }
            // The TypedArray is recycled once the ids are copied, because it must not be used
            // after recycle.
            ta.recycle();
            // The palette and description ids are passed together, so the description array
            // resource is expected to follow the palette order.
            mColorPicker.setCustomLayout(R.layout.color_picker_custom_layout, CUSTOM_COLOR_ARRAY,
                    resId);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (mColorPicker != null) {
            mColorPicker.setVisibility(visibility);
        }
    }

    public OnColorChangedListenerWrapper getOnColorChangeListener() {
        // Returns the stored listener even when no picker is attached and it was never wired.
        return mOnColorChangedListner;
    }

    public void setOnColorChangeListener(final OnColorChangedListenerWrapper listener) {
        // As in the SUI5 wrapper, the adapter reads the field at callback time, and a listener set
        // before setColorPicker is not wired to the picker.
        mOnColorChangedListner = listener;
        if (mColorPicker != null) {
            mColorPicker.setOnColorChangeListener(new CustomLayoutColorPicker.OnColorChangedListener() {

                @Override
                public void onColorChanged(int colorValue) {
                    if (mOnColorChangedListner != null) {
                        mOnColorChangedListner.onColorChanged(colorValue);
                    }
                }
            });
        }
    }

    public void setColorToHSBColorSpace(int color) {
        if (mColorPicker != null) {
            mColorPicker.setColorToHSBColorSpace(color);
        }
    }

    public void setColorToHSBColorSpace(int intColor, boolean fullAnimation) {
        if (mColorPicker != null) {
            mColorPicker.setColorToHSBColorSpace(intColor, fullAnimation);
        }
    }

    public void setInitialCheckedColor(int color) {
        if (mColorPicker != null) {
            mColorPicker.setInitialCheckedColor(color);
        }
    }

    public void setInitialCheckedColorWithoutFeedBack(int initialColor) {
        if (mColorPicker != null) {
            mColorPicker.setInitialCheckedColorWithoutFeedBack(initialColor);
        }
    }

    public static ArrayList<Integer> getDefaultColorList() {
        // Builds a new list on each call from the static array, so callers can modify it without
        // affecting the palette; the trailing 0 is included, giving twelve entries.
        ArrayList<Integer> defaultColors = new ArrayList<Integer>();
        for (int color : CUSTOM_COLOR_ARRAY) {
            defaultColors.add(color);
        }
        return defaultColors;
    }

    public boolean getHSBSpaceVisibility() {
        if (mColorPicker != null) {
            return mColorPicker.getHSBSpaceVisibility();
        }
        // Returns false when no picker is attached.
        return false;
    }
}
