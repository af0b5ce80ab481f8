/*
 * Stand-in for LG SUI's colour picker (com.lge.sui.widget.control): a row of colour buttons from a
 * colour list (0 in the list is the custom colour button, which opens the HSB space: a hue bar
 * under the row), a checked colour, a preview colour and a list of recently used colours kept in
 * shared preferences under the name given.
 */
package com.lge.sui.widget.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lge.sui.widget.control.color.OnSUIColorChangedListener;
import com.lge.sui.widget.control.color.SUIColor;
import com.lge.sui.widget.util.SUIColorUtil;
import com.lge.sui.widget.util.SUIRes;

import java.util.ArrayList;
import java.util.List;

public class SUIColorPickerRuby extends LinearLayout {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int RECENT_COUNT = 5;

    private final LinearLayout mButtonRow;
    private final SUIHueSeekBarRuby mHueBar;
    private final List<Integer> mColors = new ArrayList<>();
    private String[] mTalkback;
    private OnColorChangedListener mIntListener;
    private OnSUIColorChangedListener mColorListener;
    private SUIColor mSelected = new SUIColor();
    private SUIColor mPreview = new SUIColor();
    private boolean mSingleLineOnLandscape;
    private boolean mCustomButtonCallbackEnabled = true;
    private int mType;
    private boolean mUseRecent;
    private String mRecentPrefName;

    public SUIColorPickerRuby(Context context) {
        this(context, null);
    }

    public SUIColorPickerRuby(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mButtonRow = new LinearLayout(context);
        mButtonRow.setOrientation(HORIZONTAL);
        addView(mButtonRow);
        mHueBar = new SUIHueSeekBarRuby(context);
        mHueBar.setVisibility(GONE);
        mHueBar.setOnHueChangeListenerRuby(hue -> select(Color.HSVToColor(new float[] {hue, 1f, 1f}), true), null);
        addView(mHueBar);
    }

    public void setDefaultColorList() {
        setColors(SUIColorUtil.getDefaultColorList());
    }

    public void setDefaultColorListWithoutCustomColor() {
        setColors(SUIColorUtil.getDefaultColorListWithoutCustomColor());
    }

    public void setColorList(int[] colorList) {
        List<Integer> colors = new ArrayList<>();
        for (int color : colorList) {
            colors.add(color);
        }
        setColors(colors);
    }

    public void setColorTalkbackList(String[] descriptions) {
        mTalkback = descriptions;
        rebuildButtons();
    }

    private void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
        rebuildButtons();
    }

    private void rebuildButtons() {
        mButtonRow.removeAllViews();
        for (int i = 0; i < mColors.size(); i++) {
            final int color = mColors.get(i);
            ImageButton button = new ImageButton(getContext());
            if (color == SUIColorUtil.CUSTOM_COLOR) {
                button.setImageDrawable(SUIRes.getDrawable(getContext(), "list_color_picker_custom_color"));
                button.setOnClickListener(v -> {
                    if (mCustomButtonCallbackEnabled) {
                        mHueBar.setVisibility(mHueBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
                    }
                });
            } else {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(color);
                button.setImageDrawable(dot);
                button.setOnClickListener(v -> select(color, true));
            }
            if (mTalkback != null && i < mTalkback.length) {
                button.setContentDescription(mTalkback[i]);
            }
            mButtonRow.addView(button);
        }
    }

    private void select(int color, boolean feedback) {
        mSelected = new SUIColor(color);
        mPreview = new SUIColor(color);
        if (feedback) {
            if (mIntListener != null) {
                mIntListener.onColorChanged(color);
            }
            if (mColorListener != null) {
                mColorListener.onColorChanged(new SUIColor(color));
            }
        }
    }

    public void setOnColorChangeListener(OnColorChangedListener listener) {
        mIntListener = listener;
    }

    public void setOnColorChangeListener(OnSUIColorChangedListener listener) {
        mColorListener = listener;
    }

    public void setSingleLineImageButtonOnLandscape(boolean singleLine) {
        mSingleLineOnLandscape = singleLine;
    }

    public void setColorToHSBColorSpace(int color) {
        setColorToHSBColorSpace(color, false);
    }

    public void setColorToHSBColorSpace(int color, boolean fullAnimation) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHueBar.setHueValue(hsv[0]);
        select(color, true);
    }

    public void setInitialCheckedColor(int color) {
        select(color, true);
    }

    public void setInitialCheckedColor(SUIColor color, boolean feedback) {
        select(color.getColor(), feedback);
    }

    public void setInitialCheckedColorWithoutFeedBack(int color) {
        select(color, false);
    }

    public SUIColor getSelectedSUIColor() {
        return mSelected;
    }

    public void setPreviewColor(SUIColor color) {
        mPreview = color;
    }

    public boolean getHSBSpaceVisibility() {
        return mHueBar.getVisibility() == VISIBLE;
    }

    public void refresh() {
        rebuildButtons();
        requestLayout();
    }

    public void setCustomColorButtonCallbackEnabled(boolean enabled) {
        mCustomButtonCallbackEnabled = enabled;
    }

    public void setType(int type) {
        mType = type;
        mHueBar.setVisibility(type == 1 ? VISIBLE : mHueBar.getVisibility());
    }

    public void setUseRecentlyUsedColorsView(boolean use, String prefName) {
        mUseRecent = use;
        mRecentPrefName = prefName;
    }

    /** Puts the selected colour first in the recently used colours (at most five). */
    public void saveRecentlyUsedColor() {
        if (!mUseRecent || mRecentPrefName == null) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(mRecentPrefName, Context.MODE_PRIVATE);
        List<String> recent = new ArrayList<>();
        recent.add(Integer.toString(mSelected.getColor()));
        for (String s : prefs.getString("recent_colors", "").split(",")) {
            if (!s.isEmpty() && !recent.contains(s) && recent.size() < RECENT_COUNT) {
                recent.add(s);
            }
        }
        prefs.edit().putString("recent_colors", String.join(",", recent)).apply();
    }

}
