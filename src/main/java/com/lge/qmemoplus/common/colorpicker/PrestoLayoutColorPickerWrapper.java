/*
 * Configures a PrestoLayoutColorPicker with a fixed palette of fourteen colors, its layout and its
 * accessibility descriptions. The wrapper also forwards color changes from the picker to a
 * wrapper-level listener. setColorPicker must run before setOnColorChangeListener, because the
 * listener is only attached to a picker that already exists.
 */
package com.lge.qmemoplus.common.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.lge.qmemoplus.R;

import java.util.ArrayList;

public class PrestoLayoutColorPickerWrapper extends CustomLayoutColorPickerWrapper {
    private static final String TAG = PrestoLayoutColorPickerWrapper.class.getSimpleName();
    private static final int [] PRESTO_COLORS_ARRAY = {
            Color.parseColor("#ffffff"), Color.parseColor("#fff001"),
            Color.parseColor("#ffa12e"), Color.parseColor("#fd4238"),
            Color.parseColor("#c90044"), Color.parseColor("#6f008d"),
            Color.parseColor("#625bc4"), Color.parseColor("#545454"),
            Color.parseColor("#523f3f"), Color.parseColor("#5b2c34"),
            Color.parseColor("#955e3a"), Color.parseColor("#00e389"),
            Color.parseColor("#eefb00"), Color.parseColor("#abff00")
    };

    public PrestoLayoutColorPickerWrapper(Context context) {
        super(context);
        Log.d(TAG, "[PrestoLayoutColorPickerWrapper]");
    }

    @Override
    public void setColorPicker(Context context, View pickerView) {
        // Only a PrestoLayoutColorPicker view is configured, and only when mIsSUIInstalled is set.
        // In any other case mColorPicker is left unchanged.
        if (mIsSUIInstalled && pickerView instanceof PrestoLayoutColorPicker) {
            mColorPicker = new PrestoLayoutColorPicker(context);
            mColorPicker = (PrestoLayoutColorPicker) pickerView;
            // The description resource ids are read in array order, so entry i describes
            // PRESTO_COLORS_ARRAY[i]. A missing entry becomes 0.
            TypedArray colorDescriptions = context.getResources().obtainTypedArray(
                    R.array.pen_presto_color_description_array);
            int length = colorDescriptions.length();
            int[] customLayoutColorDescriptionResIds = new int[length];
            for (int i = 0; i < length; i++) {
                customLayoutColorDescriptionResIds[i] = colorDescriptions.getResourceId(i, 0);
            }
            // The TypedArray must be recycled after its values have been copied out.
            colorDescriptions.recycle();

            mColorPicker.setCustomLayout(
                    R.layout.color_picker_presto_layout,
                    PRESTO_COLORS_ARRAY,
                    customLayoutColorDescriptionResIds);
        }
    }

    @Override
    public void setColorToHSBColorSpace(int color) {
        // Do nothing
    }

    /**
     * Each call builds a new boxed list from the array, so callers can change it without affecting
     * the palette.
     */
    public static ArrayList<Integer> getDefaultColorList() {
        ArrayList<Integer> colorList = new ArrayList<>();
        for (int color : PRESTO_COLORS_ARRAY) {
            colorList.add(Integer.valueOf(color));
        }
        return colorList;
    }

    @Override
    public void setOnColorChangeListener(OnColorChangedListenerWrapper listener) {
        mOnColorChangedListner = listener;
        if (mColorPicker != null) {
            mColorPicker
                    .setOnColorChangeListener(new CustomLayoutColorPicker.OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int color) {
                            if (mOnColorChangedListner != null) {
                                mOnColorChangedListner.onColorChanged(color);
                            }
                        }
                    });
        }
    }
}
