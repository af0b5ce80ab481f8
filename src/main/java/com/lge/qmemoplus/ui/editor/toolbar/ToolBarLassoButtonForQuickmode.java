/*
 * Variant of the lasso button that maps slice types to its own button_lasso icon set and uses a
 * different selected background. The inherited initButton still runs at construction with the
 * parent's crop icon. Later setSliceButton calls go through the getResourceId override here.
 * Because getColorButtonImage is overridden and dispatched dynamically, even the construction-time
 * image already uses this class's background.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;

public class ToolBarLassoButtonForQuickmode extends ToolBarLassoButton {
    private static final String TAG = "[ToolBarLassoButtonForQuickmode] ";

    public ToolBarLassoButtonForQuickmode(Context context) {
        super(context);
    }

    public ToolBarLassoButtonForQuickmode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolBarLassoButtonForQuickmode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getResourceId(int sliceType) {
        Logd.d(TAG, "[getResourceId] sliceType : " + sliceType);
        // Unknown slice types fall back to the plain lasso icon, so this only returns one of the
        // five drawables below; for example RECT_SLICE gives button_lasso_1.
        int rst = R.drawable.button_lasso;
        switch (sliceType) {
            case ToolBarConfig.LASSO:
                rst = R.drawable.button_lasso;
                break;
            case ToolBarConfig.RECT_SLICE:
                rst = R.drawable.button_lasso_1;
                break;
            case ToolBarConfig.ELLIPTICAL_SLICE:
                rst = R.drawable.button_lasso_2;
                break;
            case ToolBarConfig.POLY_SLICE:
                rst = R.drawable.button_lasso_3;
                break;
            case ToolBarConfig.LASSO_SLICE:
                rst = R.drawable.button_lasso_4;
                break;

            default:
                break;

        }
        return rst;
    }

    @Override
    protected Drawable getColorButtonImage(int color, int resId) {
        // mutate returns the same drawable, so chaining it still tints a private copy of the
        // icon's state.
        Drawable drawable = mContext.getDrawable(resId).mutate();
        drawable.setTint(color);

        Drawable sdrawable1 = mContext.getDrawable(R.drawable.capture_plus_action_menu_selected_tint);
        // Separate drawables are loaded for the normal and selected entries so each can sit in its
        // own container.
        Drawable sdrawable2 = mContext.getDrawable(resId);
        sdrawable2.mutate();
        sdrawable2.setTint(color);

        LayerDrawable drawableSel = new LayerDrawable(new Drawable[]{sdrawable1, sdrawable2});


        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, drawableSel);
        states.addState(new int[]{android.R.attr.state_enabled}, drawable);

        return states;
    }

}
