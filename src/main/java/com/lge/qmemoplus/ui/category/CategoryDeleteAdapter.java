/*
 * Adapter behind the category delete list. It draws each category row with its name, memo count
 * and icon, and ticks the checkbox when the row position is a key in the selection Bundle shared
 * with the activity. It disables the checkbox for categories whose original name is in a fixed
 * undeletable set, and getUndeletablePositions gives the activity the same rule as list positions,
 * so both sides agree on which rows are locked.
 */
package com.lge.qmemoplus.ui.category;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.HashSet;
import java.util.List;

public class CategoryDeleteAdapter extends BaseAdapter {
    private Context mContext;
    private List<Category> mCategories;
    private Bundle mSelectedItem;
    /**
     * Both sets are built on first use and then cached for the life of the adapter.
     */
    private HashSet<String> mUndeletableSet;
    private HashSet<Integer> mUndeletablePositions;

    /**
     * Caches a row's child views in the row tag so that recycled rows skip the view lookups.
     */
    public class CategoryDeleteViewHolder {
        private LinearLayout mContainer;
        private CheckBox mCheckBox;
        private ImageView mIcon;
        private TextView mCategoryName;
        private TextView mCount;
        private View mDivider;
    }

    public CategoryDeleteAdapter(Context context, List<Category> categories, Bundle selectedItem) {
        mContext = context;
        mCategories = categories;
        mSelectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int i) {
        return mCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the category's database id, which the delete task uses to find memos and to
        // delete the category.
        return mCategories.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryDeleteViewHolder categoryViewHolder;

        View itemView = convertView;
        final Category category = mCategories.get(position);

        // Inflates only when there is no recycled row; otherwise the holder in its tag is reused,
        // so each field below is set again for the new position.
        if (itemView == null) {
            categoryViewHolder = new CategoryDeleteViewHolder();
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = vi.inflate(R.layout.category_delete_row, null);
            categoryViewHolder.mContainer = (LinearLayout) itemView.findViewById(R.id.container);
            categoryViewHolder.mCheckBox = (CheckBox) itemView.findViewById(R.id.check);
            categoryViewHolder.mIcon = (ImageView) itemView.findViewById(R.id.icon);
            categoryViewHolder.mCategoryName = (TextView) itemView.findViewById(R.id.category);
            categoryViewHolder.mCount = (TextView) itemView.findViewById(R.id.count);
            categoryViewHolder.mDivider = itemView.findViewById(R.id.divider);
            itemView.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryDeleteViewHolder) itemView.getTag();
        }

        if (categoryViewHolder.mCategoryName != null) {
            categoryViewHolder.mCategoryName.setText(category.getCategoryName());
        }

        if (categoryViewHolder.mCount != null) {
            categoryViewHolder.mCount.setText(String.format("%d", category.getMemoCount()));
        }

        // The checked state is rebuilt from the Bundle on every bind, because a recycled row keeps
        // its old state.
        if (mSelectedItem.isEmpty() || mSelectedItem.get(Integer.toString(position)) == null) {
            categoryViewHolder.mCheckBox.setChecked(false);
        } else {
            categoryViewHolder.mCheckBox.setChecked(true);
        }

        setUndeletableItems(categoryViewHolder, category);

        if (categoryViewHolder.mIcon != null) {
            // Default categories show a localized name when CategoryUtils returns a nonzero string
            // id, or else keep the stored name set above, and they take an icon chosen by their
            // original name.
            if(category.getIsDefault() == DataConstant.Category.CATEGORY_TYPE_DEFAULT) {
                int id = CategoryUtils.instance().getDefaultCategoryStringId(mContext, category);
                if ((id != 0) && (categoryViewHolder.mCategoryName != null)) {
                    categoryViewHolder.mCategoryName.setText(mContext.getResources().getString(id));
                }
                categoryViewHolder.mIcon.setImageResource(
                        CategoryUtils.instance().getDefaultCategoryDrawId(mContext,
                        category.getOriginalCategoryName()));
            } else {
                // Custom categories store an index into the category_icons array, and the array is
                // recycled right after the lookup as TypedArray requires.
                TypedArray ta = mContext.getResources().obtainTypedArray(R.array.category_icons);
                categoryViewHolder.mIcon.setImageResource(ta.getResourceId(category.getIcon(), 0));
                ta.recycle();
            }
            categoryViewHolder.mIcon.setColorFilter(
                    ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary));
        }

        if (categoryViewHolder.mContainer != null) {
            // The row background depends on where the row sits: alone, first, last or in the
            // middle. With 3 rows, positions 0, 1 and 2 take the first, middle and last drawables,
            // and the divider is hidden only under a lone or last row.
            if(getCount() ==  1) {
                categoryViewHolder.mContainer.setForeground(mContext.getDrawable(33687110));
                categoryViewHolder.mDivider.setVisibility(View.GONE);
            } else if (position == 0) {
                categoryViewHolder.mContainer.setForeground(mContext.getDrawable(33687113));
                categoryViewHolder.mDivider.setVisibility(View.VISIBLE);
            } else if (position == getCount() - 1) {
                categoryViewHolder.mContainer.setForeground(mContext.getDrawable(33687111));
                categoryViewHolder.mDivider.setVisibility(View.GONE);
            } else {
                categoryViewHolder.mContainer.setForeground(mContext.getDrawable(33687112));
                categoryViewHolder.mDivider.setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }

    /**
     * Computed once from the category list given at construction, then returned unchanged on later
     * calls.
     */
    public HashSet<Integer> getUndeletablePositions() {
        if (mUndeletablePositions != null) {
            return mUndeletablePositions;
        }

        mUndeletablePositions = new HashSet<Integer>();

        for (int i = 0; i < mCategories.size(); i++) {
            // Matched on the original name, not on the displayed one, so a localized label does
            // not change the result.
            if (getUndeletableSet().contains(mCategories.get(i).getOriginalCategoryName())) {
                mUndeletablePositions.add(i);
            }
        }

        return mUndeletablePositions;
    }

    private void setUndeletableItems(CategoryDeleteViewHolder categoryViewHolder, Category category) {
        if (getUndeletableSet().contains(category.getOriginalCategoryName())) {
            categoryViewHolder.mCheckBox.setEnabled(false);
        } else {
            categoryViewHolder.mCheckBox.setEnabled(true);
        }
    }

    /**
     * Compared against getOriginalCategoryName values, so these must equal the stored original
     * names exactly, including case.
     */
    private HashSet<String> getUndeletableSet() {
        if (mUndeletableSet != null) {
            return mUndeletableSet;
        }

        mUndeletableSet = new HashSet<String>();
        // add undeletable categories in here
        mUndeletableSet.add("My memos");
        mUndeletableSet.add("Trash");
        mUndeletableSet.add("Scratch art");
        mUndeletableSet.add("Coloring book");
        return mUndeletableSet;
    }
}
