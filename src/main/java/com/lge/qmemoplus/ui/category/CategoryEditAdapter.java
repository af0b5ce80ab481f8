/*
 * Supplies the rows of a category list in edit mode. The constructor records each category's
 * starting index under its id, and getItemId reports that index, so a row's id stays tied to its
 * category if the list's order changes. getView fills a new or recycled row with the name, icon
 * and drag handle, then styles it by its place in the list. Touching the handle notifies the
 * registered OnCategoryDraggedListener.
 */
package com.lge.qmemoplus.ui.category;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.List;

public class CategoryEditAdapter extends BaseAdapter {
	private static final int INVALID_ID = -1;

	private Context mContext;
	private List<Category> mCategories;
	private CategoryListViewHolder mViewHolder;
	private OnCategoryDraggedListener mCategoryDraggedListener;

	/**
	 * Maps a category id to the index it had when the adapter was built; it is filled only in the
	 * constructor, and a duplicate id keeps the later index.
	 */
	private SimpleArrayMap<Long, Integer> mIdMap = new SimpleArrayMap<>();
	
	public CategoryEditAdapter(Context context, List<Category> list) {
		mContext = context;
		mCategories = list;
		for (int i = 0; i < mCategories.size(); ++i) {
			mIdMap.put(mCategories.get(i).getId(), i);
		}
	}
	
	public void setOnCategoryDraggedListener(OnCategoryDraggedListener listener) {
		mCategoryDraggedListener = listener;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		
		// Positions outside the map's range give -1; otherwise the row's id is looked up in the
		// map. With ids 10, 20, 30 stored in that order and the list later reordered to 30, 10,
		// 20, position 0 returns 2.
		if ((position < 0) || (position >= mIdMap.size())) {
			return INVALID_ID;
		}
		long id = getItem(position).getId();
		return mIdMap.get(id);
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Category getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views are cached in a holder stored as the view's tag; a
		// recycled row gets its holder back from the tag. The holder field is overwritten on every
		// call, so it only refers to the row being bound.
		if (convertView == null) {
			mViewHolder = new CategoryListViewHolder();
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.category_edit_list_row, null);
			mViewHolder.mCategoryName = (TextView)convertView.findViewById(R.id.category);
			mViewHolder.mDragger = (ImageView)convertView.findViewById(R.id.dragger);
			mViewHolder.mIcon = (ImageView)convertView.findViewById(R.id.icon);
			mViewHolder.mContainer = (LinearLayout)convertView.findViewById(R.id.container);
			mViewHolder.mDivider = convertView.findViewById(R.id.divider);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (CategoryListViewHolder)convertView.getTag();
		}
		Category category = mCategories.get(position);

		if (mViewHolder.mCategoryName != null) {
			mViewHolder.mCategoryName.setText(category.getCategoryName());
		}
		
		if (mViewHolder.mDragger != null) {			
			// A new listener is attached on each bind, replacing the one from the row's earlier
			// position.
			mViewHolder.mDragger.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the initial press gives haptic feedback and fires the callback, which
					// is called without a check, so the listener must be set first.
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						mCategoryDraggedListener.onCategoryDragged();
						//Start drag & drop
					}
					// Returning false leaves the touch unconsumed, so it goes on to other
					// handlers.
					return false;
				}
			});
		}

		if (mViewHolder.mIcon != null) {
			// Default categories take a localized name when a non-zero string id is found, plus an
			// icon chosen by their original name. Other categories take the drawable at their
			// stored index in category_icons, or 0 if that entry has none.
			if (category.getIsDefault() == DataConstant.Category.CATEGORY_TYPE_DEFAULT) {
				int nameResId = CategoryUtils.instance().getDefaultCategoryStringId(mContext, category);
				if ((nameResId != 0) && (mViewHolder.mCategoryName != null)) {
					mViewHolder.mCategoryName.setText(mContext.getResources().getString(nameResId));
				}
				mViewHolder.mIcon.setImageResource(CategoryUtils.instance().getDefaultCategoryDrawId(mContext, category.getOriginalCategoryName()));
			} else {
				TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.category_icons);
				mViewHolder.mIcon.setImageResource(typedArray.getResourceId(category.getIcon(), 0));
				typedArray.recycle();
			}
			mViewHolder.mIcon.setColorFilter(ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary));
		}
		
		// platform drawables for the list item foreground: single, top, bottom and middle item
		if (getCount() == 1) {
			mViewHolder.mContainer.setForeground(mContext.getDrawable(33687110));
			// The single row and the last row hide their divider; the first and middle rows show
			// it.
			mViewHolder.mDivider.setVisibility(View.GONE);
		}
		else if (position == 0) {
			mViewHolder.mContainer.setForeground(mContext.getDrawable(33687113));
			mViewHolder.mDivider.setVisibility(View.VISIBLE);
		}
		else if (position == getCount() - 1) {
			mViewHolder.mContainer.setForeground(mContext.getDrawable(33687111));
			mViewHolder.mDivider.setVisibility(View.GONE);
		}
		else {
			mViewHolder.mContainer.setForeground(mContext.getDrawable(33687112));
			mViewHolder.mDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Returns the same list object the adapter was built with.
	 */
	public List<Category> getCategories() {
		return mCategories;
	}
	
	/**
	 * Caches one row's child views so a recycled row skips the lookups; name, handle and icon are
	 * null-checked before use.
	 */
	public class CategoryListViewHolder {
		private TextView mCategoryName;
		private ImageView mDragger;
		private ImageView mIcon;
		private LinearLayout mContainer;
		private View mDivider;
	}
}
