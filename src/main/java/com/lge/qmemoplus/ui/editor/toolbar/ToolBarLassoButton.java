/*
 * Gives a toolbar ImageView a tinted, state-dependent lasso icon. initButton shows a fixed crop
 * icon, and setSliceButton swaps in the icon that getResourceId maps from a slice type. Both
 * resolve mLassoBtnColor against the context theme and let getColorButtonImage build a
 * StateListDrawable, so subclasses can change the icon mapping and the selected look by overriding
 * those two methods.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lge.qmemoplus.R;

public class ToolBarLassoButton extends ImageView{
    private static final String TAG = ToolBarLassoButton.class.getSimpleName();
    protected Context mContext;

    protected Paint mPaint = new Paint();
    /**
     * Holds a color resource id, not an ARGB value; it is resolved with getColor whenever an image
     * is built.
     */
    private int mLassoBtnColor = R.color.presto_toolbar_bg_color;

    public ToolBarLassoButton(Context context) {
        this(context, null, 0);
        mContext = context;
        initButton();
    }

    public ToolBarLassoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initButton();
    }

    public ToolBarLassoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initButton();
    }

    protected void initButton()
    {
        Log.d(TAG, "initButton");

        int rst = R.drawable.ic_t_crop_4;

        // mLassoBtnColor holds a color resource id, so resolve it before tinting
        setImageDrawable(getColorButtonImage(getResources().getColor(mLassoBtnColor, mContext.getTheme()), rst));
    }

    protected void setSliceButton(int sliceType)
    {
        int resId = getResourceId(sliceType);

        setImageDrawable(getColorButtonImage(getResources().getColor(mLassoBtnColor, mContext.getTheme()),resId));
    }

    protected Drawable getColorButtonImage(int color, int resId)
    {
        Drawable drawable = mContext.getDrawable(resId);
        // Mutating gives this copy its own state, so the tint does not leak into other drawables
        // loaded from the same resource.
        drawable.mutate();
        drawable.setTint(color);

        Drawable sdrawable1 = mContext.getDrawable(R.drawable.qmemo_menu_btn_bg);
        Drawable sdrawable2 = mContext.getDrawable(resId);
        sdrawable2.mutate();
        sdrawable2.setTint(color);

        LayerDrawable drawableSel = new LayerDrawable(new Drawable[]{sdrawable1, sdrawable2});

        StateListDrawable states = new StateListDrawable();
        // The first matching entry wins, so the selected entry must come first; a selected,
        // enabled button shows the background with the icon drawn above it.
        states.addState(new int[]{android.R.attr.state_selected}, drawableSel);
        states.addState(new int[]{android.R.attr.state_enabled}, drawable);

        return states;
    }

    protected int getResourceId(int sliceType) {
        return ToolBarConfig.Slice.getResource(sliceType);
    }


    /**
     * Only stores the resource id; the image changes on the next setSliceButton call.
     */
    public void setLassoButtonColor(int textColor) {
        this.mLassoBtnColor = textColor;
    }
}
