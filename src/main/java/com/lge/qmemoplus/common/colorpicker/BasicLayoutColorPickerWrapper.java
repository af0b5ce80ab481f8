/*
 * Adapts an SUI color picker view, used only when the SUI widget package was detected by the base
 * class, to a plain int color callback and a set of guarded setters. Construction runs detection
 * under the "SUI5" preference key; setColorPicker or setColorPickerWithoutCustomColor must then be
 * called with the picker view, since every other instance method does nothing while no picker is
 * attached. Listener setters store the callback in the inherited field and install an adapter that
 * reads that field at callback time. Calls that may be absent from older SUI libraries catch
 * NoSuchMethodError and only log it.
 */
package com.lge.qmemoplus.common.colorpicker;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lge.sui.widget.control.SUIColorPickerRuby;
import com.lge.sui.widget.control.color.OnSUIColorChangedListener;
import com.lge.sui.widget.control.color.SUIColor;
import com.lge.sui.widget.dialog.SUIColorPickerDialogRuby;
import com.lge.sui.widget.util.SUIColorUtil;

import java.util.ArrayList;

public class BasicLayoutColorPickerWrapper extends ColorPickerWrapper {
    private static final String TAG = BasicLayoutColorPickerWrapper.class.getSimpleName();
    private static final int COUNT_DEFAULT_COLORS = 16;
    private static final String PREF_SUI5 = "SUI5";
    /**
     * Minimum SUI package version code passed to init; lower installed versions count as not
     * installed.
     */
    private static final int SUI5_VERSIONCODE = 50000900;

    private Context mContext;
    private SUIColorPickerRuby mColorPicker;
    /**
     * Last color set through setPreviewColor; stays 0 until that method runs with a picker
     * attached.
     */
    private int mCurrentColor;

    public BasicLayoutColorPickerWrapper(Context packageContext) {
        mContext = packageContext;
        init(packageContext, PREF_SUI5, SUI5_VERSIONCODE);
    }

    public void setColorPicker(View colorPicker) {
        // If SUI was not detected or the view is another type, mColorPicker keeps its old value
        // (null on a fresh wrapper), turning the picker-dependent methods into no-ops.
        if (mIsSUIInstalled && colorPicker instanceof SUIColorPickerRuby) {
            mColorPicker = (SUIColorPickerRuby) colorPicker;
            // Loads the picker's default color list, the variant that includes the custom color
            // entry.
            mColorPicker.setDefaultColorList();
        }
    }

    public void setColorPickerWithoutCustomColor(View colorPicker) {
        if (mIsSUIInstalled && colorPicker instanceof SUIColorPickerRuby) {
            mColorPicker = (SUIColorPickerRuby) colorPicker;
            // Same as setColorPicker but loads the default list without the custom color entry.
            mColorPicker.setDefaultColorListWithoutCustomColor();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (mColorPicker != null) {
            mColorPicker.setVisibility(visibility);
        }
    }

    public void setOnColorChangeListener(final OnColorChangedListenerWrapper listener) {
        // The listener is stored even when no picker is attached, but it is only wired to a picker
        // attached before this call; calling this before setColorPicker leaves the picker without
        // a callback.
        mOnColorChangedListner = listener;
        if (mColorPicker != null) {
            mColorPicker.setOnColorChangeListener(new SUIColorPickerRuby.OnColorChangedListener() {
                @Override
                public void onColorChanged(int colorValue) {
                    // Reading the field at callback time means a later null listener silences the
                    // callback without rewiring the picker.
                    if (mOnColorChangedListner != null) {
                        mOnColorChangedListner.onColorChanged(colorValue);
                    }
                }
            });
        }
    }

    public void setOnSUIColorChangedListener(final OnColorChangedListenerWrapper listener) {
        mOnColorChangedListner = listener;
        if (mColorPicker != null) {
            OnSUIColorChangedListener colorChangedListener = new OnSUIColorChangedListener() {

                @Override
                public void onColorChanged(SUIColor color) {
                    // Converts the SUIColor to a packed int color so callers see the same int
                    // signature as setOnColorChangeListener.
                    int rgbColor = color.getColor();
                    if (mOnColorChangedListner != null) {
                        mOnColorChangedListner.onColorChanged(rgbColor);
                    }
                }
            };
            // Replaces whatever listener the picker had, including one set by
            // setOnColorChangeListener, since both install through the same picker setter.
            mColorPicker.setOnColorChangeListener(colorChangedListener);
        }
    }

    private void showCustomColorPalette() {
        SUIColorPickerDialogRuby dialog = new SUIColorPickerDialogRuby.Builder(
                mContext, new OnSUIColorChangedListener() {
            public void onColorChanged(SUIColor color) {
            }})
                .setType(1)
                .setPreviewColor(mCurrentColor)
                .setInitialColor(new SUIColor(mCurrentColor))
                .useRecentlyUsedColorsView(true, "prefKey")
                .build();
        dialog.setOnButtonHandler(new SUIColorPickerDialogRuby.OnButtonHandler() {

            @Override
            public void onSet(SUIColorPickerRuby colorPicker) {
                int newColor = colorPicker.getSelectedSUIColor().getColor();
                setColorToHSBColorSpace(newColor);
            }

            @Override
            public void onCancel(SUIColorPickerRuby colorPicker) {
            }
        });
        dialog.show();
    }

    public void setSingleLineImageButtonOnLandscape(boolean singleLine) {
        if (mColorPicker != null) {
            mColorPicker.setSingleLineImageButtonOnLandscape(singleLine);
        }
    }

    /**
     * Forwards the color to the picker's HSB space; ignored when no picker is attached.
     */
    public void setColorToHSBColorSpace(int color) {
        if (mColorPicker != null) {
            mColorPicker.setColorToHSBColorSpace(color);
        }
    }

    /**
     * Variant that lets the caller choose whether the picker runs its full animation while moving
     * to the color.
     */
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

    /**
     * Forwards to the picker's variant of setInitialCheckedColor that does not give feedback for
     * the initial selection.
     */
    public void setInitialCheckedColorWithoutFeedBack(int initialColor) {
        if (mColorPicker != null) {
            mColorPicker.setInitialCheckedColorWithoutFeedBack(initialColor);
        }
    }

    /**
     *
     * @return an {@literal ArrayList<Integer>} instance containing default Color List of SUI5
     */
    public static ArrayList<Integer> getDefaultColorList() {
        // Static, so it works without an instance and without the detection done by init.
        ArrayList<Integer> buttonColor;
        try {
            // Loading the class by name first means a missing SUI library raises
            // ClassNotFoundException here instead of failing at the SUIColorUtil call.
            Class.forName("com.lge.sui.widget.util.SUIColorUtil");
            buttonColor = SUIColorUtil.getDefaultColorList();
        } catch (ClassNotFoundException e) {
            Log.i(TAG, ":NoClass:SUIColorUtil");
            // Failure plan of SUI5
            buttonColor = new ArrayList<Integer>();
            // Fallback list of sixteen identical entries, so callers still get a list of the
            // expected length when the class cannot be loaded.
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
        }
        return buttonColor;
    }

    /**
     *
     * @return an {@literal ArrayList<Integer>} instance containing default Color List of SUI5
     */
    public static ArrayList<Integer> getDefaultColorListWithoutCustomColor() {
        ArrayList<Integer> buttonColor;
        try {
            Class.forName("com.lge.sui.widget.util.SUIColorUtil");
            // Same guard as getDefaultColorList, but asks SUI for the list without the custom
            // color entry; the fallback list is identical.
            buttonColor = SUIColorUtil.getDefaultColorListWithoutCustomColor();
        } catch (ClassNotFoundException e) {
            Log.i(TAG, ":NoClass:SUIColorUtil");
            // Failure plan of SUI5
            buttonColor = new ArrayList<Integer>();
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
            buttonColor.add(0xffc5003d);
        }
        return buttonColor;
    }

    public void setColorList(int[] colorList, String[] contentDescriptionList) {
        if (mColorPicker != null) {
            // Sets the colors and their talkback descriptions together; with no picker attached
            // both arrays are ignored.
            mColorPicker.setColorList(colorList);
            mColorPicker.setColorTalkbackList(contentDescriptionList);
        }
    }

    public boolean getHSBSpaceVisibility() {
        if (mColorPicker != null) {
            return mColorPicker.getHSBSpaceVisibility();
        }
        // With no picker attached the HSB space is reported as not visible.
        return false;
    }

    public void refresh() {
        if (mColorPicker != null) {
            mColorPicker.refresh();
        }
    }

    /**
     * ColorPicker의 미리보기 색상을 설정한다.
     * @param color The color value that is received immediately
     */
    public void setPreviewColor(int color) {
        if (mColorPicker != null) {
            SUIColor cl = new SUIColor(color);
            mColorPicker.setPreviewColor(cl);
            // mCurrentColor is updated only when a picker is attached, so without one it keeps its
            // previous value.
            mCurrentColor = color;
        }
    }

    public void setCustomColorButtonCallbackEnabled(boolean isEnabled) {
        if (mColorPicker != null) {
            try {
                // NoSuchMethodError is caught because the installed SUI library may lack this
                // method; the call is then skipped and logged.
                mColorPicker.setCustomColorButtonCallbackEnabled(isEnabled);
            } catch (NoSuchMethodError e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void setType(int mAdvancedType) {
        if (mColorPicker != null) {
            try {
                mColorPicker.setType(mAdvancedType);
            } catch (NoSuchMethodError e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void saveRecentlyUsedColor() {
        if (mColorPicker != null) {
            try {
                mColorPicker.saveRecentlyUsedColor();
            } catch (NoSuchMethodError e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void setUseRecentlyUsedColorsView(boolean flag, String name) {
        if (mColorPicker != null) {
            try {
                mColorPicker.setUseRecentlyUsedColorsView(flag, name);
            } catch (NoSuchMethodError e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void setInitialCheckedColor(int color, boolean feedback) {
        if (mColorPicker != null) {
            // Wraps the int color in an SUIColor because this overload of the picker method takes
            // an SUIColor plus a feedback flag.
            SUIColor cl = new SUIColor(color);
            try {
                mColorPicker.setInitialCheckedColor(cl, feedback);
            } catch (NoSuchMethodError e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }
}
