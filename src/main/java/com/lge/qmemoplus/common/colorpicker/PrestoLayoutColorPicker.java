/*
 * Drives a grid of circular color buttons whose colors come from mColorList and whose spoken
 * labels come from mColorTalkBackList. initComponents clears the view, inflates the basic layout
 * or a custom layout, and fills empty lists with library defaults. It then either builds the
 * buttons now or defers to initialize(). makeColorButtons finds each button by its indexed view
 * id, initColorButtons gives each one its drawable and click handling, and onClickColorButton
 * keeps exactly one button marked as selected and reports its color.
 */
package com.lge.qmemoplus.common.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.sui.widget.util.SUIColorUtil;
import com.lge.sui.widget.util.SUIRes;
import com.lge.sui.widget.util.SUIUtil;

public class PrestoLayoutColorPicker extends CustomLayoutColorPicker {
	private static final String TAG = PrestoLayoutColorPicker.class.getSimpleName();

	public PrestoLayoutColorPicker(Context context) {
		this(context, null);
	}

	public PrestoLayoutColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PrestoLayoutColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	protected void initColorButtons() {
		Log.d(TAG, "initColorButtons");
		int colorCase = SUIColorUtil.getDefaultColorNameFlagByColorList(mColorList);
		// 0 and 1 are the default color cases (with or without the custom color)
		boolean isDefaultColor = (colorCase == 0 
				|| colorCase == 1);

		makeColorButtons();
		for (int i=0; i<mColorButtonList.size(); i++) {
			ImageButton btn = mColorButtonList.get(i);
			if (btn == null) {
				continue;
			}

			// A TRANSPARENT entry marks the slot for the custom color, so that button shows the
			// custom-color image instead of a swatch, and its index is remembered.
			if (mColorList.get(i) == Color.TRANSPARENT) {
				mIndexOfCustomColor = i;
				btn.setImageDrawable(mCustomColorButtonImage);
			} else {
				// mutate() gives this button its own drawable state, so tinting it does not change
				// the swatches already set on earlier buttons that share the same resource.
				LayerDrawable drawable = (LayerDrawable) SUIRes.getDrawable(mContext, "sui_color_selector_circle_outline_drawable").mutate();
				Integer color = mColorList.get(i);
				// Layers 0 and 1 of the circle-outline drawable both get the button's color.
				for(int k = 0; k <= 1; k++) {
					Drawable layerDrawable = drawable.getDrawable(k);
					if (layerDrawable != null) {
						layerDrawable.setTint(color);
					}
				}
				btn.setImageDrawable(drawable);
			}
			btn.setOnClickListener(this);
			setContentDescriptionForBtn(btn, i, isDefaultColor);
			btn.setSelected(false);
		}
		// A value of -1 means nothing was selected, so after a rebuild only a real previous choice
		// is marked again.
		if (mLastSelectedIndex != -1) {
			setInitialCheckedColor(mLastSelectedIndex, false, false);
		}
	}

	protected void initComponents(Context context, boolean initButtonsNow) {
		Log.d(TAG, "[initComponenets]");
		// Clearing the children first keeps repeated calls from stacking one inflated layout on
		// top of another.
		removeAllViews();

		mCustomColorButtonImage = SUIRes.getDrawable(context, "sui_list_color_picker_custom_color_selector");
		if (!isCustomLayoutMode()) {
			inflate(mContext, R.layout.color_picker_basic_layout, this);
			mColorButtonFrame = (LinearLayout)findViewById(R.id.suid_color_button_frame);
			// A transparent divider 1 dp high adds an invisible gap between the children of the
			// button frame.
			ShapeDrawable divider = new ShapeDrawable();
			divider.getPaint().setColor(Color.TRANSPARENT);
			divider.setIntrinsicHeight(SUIUtil.dip2pixel(1, mContext));
			mColorButtonFrame.setDividerDrawable(divider);
			mColorButtonFrame.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		} else {
			inflate(mContext, mCustomLayoutResId, this);
		}

		// An empty color list falls back to the library defaults, together with their matching
		// names, so that buttons and labels stay index-aligned.
		if (mColorList.size() == 0) {
			replaceList(mColorList, SUIColorUtil.getDefaultColorList());
			replaceList(mColorTalkBackList, SUIColorUtil.getDefaultColorNameList(mContext));
		}

		if (initButtonsNow) {
			initColorButtons();
		} else {
			initialize();
		}
	}

	protected void makeColorButtons() {
		Log.d(TAG, "[makeColorButtons]");
		int size = mColorList.size();
		// With no colors the method returns before clear(), so any buttons found earlier stay in
		// the list.
		if (size <= 0) {
			Log.w(TAG, "The colors is null or empty.");
			return;
		}

		mColorButtonList.clear();
		for (int i=0; i<size; i++) {
			// Buttons are found by ids built from the index, for example suid_color_button0, and
			// any id missing from the layout is skipped.
			ImageButton btn = (ImageButton)findViewById(getResId(mContext, "suid_color_button" + i, false));
			if (btn != null) {
				// The tag stores the button's index as a string.
				btn.setTag(String.valueOf(i));
				mColorButtonList.add(btn);
			}
		}
	}

    protected void adjustColorButtonFrame(int frameWidth, int frameHeight) {
        // Six 1 dp gaps and a 24 dp margin are taken off the frame width, and the rest is split
        // into seven square buttons. For example, 1080 px wide at 3 px per dp gives (1080 - 18 -
        // 72) / 7 = 141 px.
        int offset = 6 * SUIUtil.dip2pixel(1, mContext);
        int margin = SUIUtil.dip2pixel(24, mContext);
        int buttonSize = (frameWidth - offset - margin) / 7;
        for (int i = 0; i < mColorButtonList.size(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mColorButtonList.get(i).getLayoutParams();
            params.height = buttonSize;
            params.width = buttonSize;
            mColorButtonList.get(i).setLayoutParams(params);
        }
    }

	@Override
    public void setColorToHSBColorSpace(int color, boolean isTouchUp) {
        setSelectedCustomColor(color);

        // The RGB channels are converted to hue, saturation and value and written into mHSB.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), mHSB);
        // The listener fires only when the touch ends, and it gets mSelectedCustomColor rather
        // than the raw argument.
        if(mColorChangedListener != null && isTouchUp) {
            mColorChangedListener.onColorChanged(mSelectedCustomColor);
        }
    }

    @Override
    protected void onClickColorButton(int pos, boolean isHsb, boolean isCallListener) {
        // The index is stored before the marks are redrawn, so initColorButtons can restore this
        // choice later.
        mLastSelectedIndex = pos;
        clearButtonSelectionMark();

        mColorButtonList.get(pos).setSelected(true);

        int finalSelectedColor = mColorList.get(pos);
        if(mColorChangedListener != null && isCallListener) {
            mColorChangedListener.onColorChanged(finalSelectedColor);
        }
    }
}
