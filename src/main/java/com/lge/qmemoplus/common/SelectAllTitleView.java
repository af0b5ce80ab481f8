/*
 * Frame layout for a select-all header that, once inflated, caps the text size of its title and
 * check box so they stop growing above a maximum font scale. The maximum is read from a dimension
 * resource in the "com.lge" package, and DEFAULT_FONT_SCALE is used when that resource is not
 * found.
 */
package com.lge.qmemoplus.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;

public class SelectAllTitleView extends FrameLayout {

    private static final String TAG = SelectAllTitleView.class.getSimpleName();
    /**
     * Fallback maximum font scale.
     */
    private static final float DEFAULT_FONT_SCALE = 1.1f;

    public SelectAllTitleView(Context context) {
        super(context);
    }

    public SelectAllTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectAllTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectAllTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, since the title and check box are looked up by id.
        adjustTitleSize();
    }

    private void adjustTitleSize() {
        Resources res = getResources();
        float defaultFont = getDefaultFontScale();
        float originalTextSize = res.getDimension(R.dimen.select_all_text_size);
        float currentFont = res.getConfiguration().fontScale;

        // Only scales down when the user's font scale exceeds the maximum; otherwise the layout's
        // sizes are left as they are.
        if (currentFont > defaultFont) {
            //select_all_view font need to be limited for select all button.
            TextView selectAll  = findViewById(R.id.action_title);
            CheckBox checkBox = findViewById(R.id.check_box);

            // Divides by the current scale and multiplies by the maximum. For example, 42 px at
            // scale 1.4 with maximum 1.1 gives 42 / 1.4 * 1.1 = 33 px.
            float finalTextSize = originalTextSize/currentFont * defaultFont;

            if (selectAll != null) {
                selectAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
            }

            if (checkBox != null) {
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
            }
        }
    }

    private float getDefaultFontScale() {
        // getIdentifier returns 0 when the resource does not exist, and getValue then throws
        // NotFoundException, which selects the fallback.
        int default_font_scale_max = getResources().getIdentifier("default_font_scale_max", "dimen", "com.lge");
        TypedValue typedValue = new TypedValue();
        try {
            getResources().getValue(default_font_scale_max, typedValue, true);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "getDefaultFontScale NotFoundException " + e.getMessage());
            return DEFAULT_FONT_SCALE;
        }

        return typedValue.getFloat();
    }

}
