/*
 * Shows a grid of category icons and tracks the chosen one by its index into CategoryConstant's
 * parallel arrays of view ids, normal images and selected images. init inflates the layout and
 * wires every icon to onClick. onLayout sizes the icons to the available width, and a click moves
 * the highlight from the old index to the new one. setSelectedIcon only stores an index, so
 * changeSelectedIcon must follow to show it.
 */
package com.lge.qmemoplus.ui.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;

public class CategoryIconSelectView extends LinearLayout implements
		android.view.View.OnClickListener {

	private static final int ICON_COL_COUNT = 7;
	private static final int ICON_COL_MARGIN_CNT = 6;
	private ImageView[] mIconView;
	private int mSelectedIcon = 0; // index for mIconView

	public CategoryIconSelectView(Context context) {
		super(context);
		init(context);
	}

	public CategoryIconSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryIconSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Each id in ICON_SELECT_VIEW_ID_SET must exist in the inflated layout; lookup through this
	 * view finds them because root has just been added as a child.
	 */
	public void init(Context context) {
		View root = View.inflate(context, R.layout.category_add_diag_icon_view, null);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT)));
		addView(root);

		mIconView = new ImageView[CategoryConstant.ICON_SELECT_VIEW_ID_SET.length];
		for (int index = 0; index < CategoryConstant.ICON_SELECT_VIEW_ID_SET.length; index++) {
			mIconView[index] = (ImageView) findViewById(CategoryConstant.ICON_SELECT_VIEW_ID_SET[index]);
			mIconView[index].setOnClickListener(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		// Resizing runs only when the bounds changed.
		if (!changed) {
			return;
		}

		int padding = getResources().getDimensionPixelSize(R.dimen.add_category_margin_start) * 2;
		width -= padding;

		// Integer math: with 700 px left after padding, margin = 700/7/10*6 = 60 and iconSize =
		// 640/7 = 91. If the maximum were 80, iconSize becomes 80 and margin becomes (700-560)/6 =
		// 23.
		int margin = width / ICON_COL_COUNT / 10 * ICON_COL_MARGIN_CNT;
		int iconSize = (width - margin) / ICON_COL_COUNT;
		int maxIconSize = getResources().getDimensionPixelSize(R.dimen.add_category_item_size);

		if (iconSize > maxIconSize) {
			margin = (width - (maxIconSize * ICON_COL_COUNT)) / ICON_COL_MARGIN_CNT;
			iconSize = maxIconSize;
		}

		// re-sizing Imageview
		for (int index = 0; index < CategoryConstant.ICON_SELECT_VIEW_ID_SET.length; index++) {
			// The view with id icon6 keeps its size from the layout.
			if(mIconView[index].getId() != R.id.icon6) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIconView[index]
						.getLayoutParams();
				params.width = iconSize;
				params.height = iconSize;
				mIconView[index].setLayoutParams(params);
			}
		}
	}

	public int getSelectedIcon() {
		return mSelectedIcon;
	}

	public void setSelectedIcon(int iconNum) {
		mSelectedIcon = iconNum;
	}

	@Override
	public void onClick(View v) {
		mIconView[mSelectedIcon]
				.setImageResource(CategoryConstant.ICON_VIEW_RES_SET[mSelectedIcon]);
		mIconView[mSelectedIcon].setSelected(false);

		// If the clicked view matches no id, the index stays the same and the old icon is
		// highlighted again.
		for (int index = 0; index < CategoryConstant.ICON_SELECT_VIEW_ID_SET.length; index++) {
			if (v.getId() == CategoryConstant.ICON_SELECT_VIEW_ID_SET[index]) {
				mSelectedIcon = index;
				break;
			}
		}
		changeSelectedIcon();
	}

	public void changeSelectedIcon() {
		mIconView[mSelectedIcon].setSelected(true);
		mIconView[mSelectedIcon].setImageResource(CategoryConstant.ICON_SELECTED_VIEW_RES_SET[mSelectedIcon]);
	}
}
