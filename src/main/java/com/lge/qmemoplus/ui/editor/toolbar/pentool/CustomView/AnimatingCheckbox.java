/*
 * A square toggle that stacks a disabled placeholder image under a CheckBox of the same size, both
 * centered, so the CheckBox's alpha decides whether its selector or only the placeholder is seen.
 * Taps on the inner CheckBox are forwarded to this container's own click listener. setChecked sets
 * the state and fades the CheckBox in or out, either at once or over 300 ms.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qmemoplus.R;

public class AnimatingCheckbox extends FrameLayout {

    private CheckBox mCheckbox;
    private ImageView mDummy;

    public AnimatingCheckbox(Context context) {
        super(context);
        init();
    }

    public AnimatingCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatingCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int size = (int) (getContext().getResources().getDimension(R.dimen.checkbox_width));
        mCheckbox = new CheckBox(getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        mCheckbox.setLayoutParams(params);
        mCheckbox.setBackground(getContext().getDrawable(R.drawable.ckbox_palette_selector));
        // Removing the button drawable leaves the background selector as the box's only look.
        mCheckbox.setButtonDrawable(null);
        mCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles itself before calling this listener, so flipping it again
                // here returns it to its state before the tap; callOnClick then hands the tap to
                // the listener set on this container.
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
                }
                callOnClick();
            }
        });
        mDummy = new ImageView(getContext());
        LayoutParams params1 = new LayoutParams(size, size);
        params1.gravity = Gravity.CENTER;
        mDummy.setLayoutParams(params1);
        mDummy.setEnabled(false);
        mDummy.setClickable(false);
        mDummy.setBackground(getContext().getDrawable(R.drawable.ckbox_palette_selector_dummy));
        // The placeholder is added first so it is drawn beneath the CheckBox.
        addView(mDummy);
        addView(mCheckbox);
    }

    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    /**
     * Checked means fully opaque and unchecked means alpha 0, so an unchecked box shows only the
     * placeholder.
     */
    public void setChecked(boolean checked, boolean animated) {
        mCheckbox.setChecked(checked);
        if (animated) {
            if (checked) {
                mCheckbox.animate().alpha(1.0f).setDuration(300).start();
            } else {
                mCheckbox.animate().alpha(0.0f).setDuration(300).start();
            }
        } else {
            if (checked) {
                mCheckbox.setAlpha(1.0f);
            } else {
                mCheckbox.setAlpha(0.0f);
            }
        }

    }

}
