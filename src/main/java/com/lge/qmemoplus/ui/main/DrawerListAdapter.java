/*
 * Feeds the navigation drawer a list of categories framed by two made-up rows: an all-memos header
 * at the top and an add or edit category footer at the bottom. The constructor builds that list
 * and remembers the selected category in mLastCategory. getView binds each row and picks icon and
 * visibility by whether the row is the footer, the header, a default category or a custom one. It
 * highlights the row whose id matches mLastCategory. makeHeaderFooterCategory builds both made-up
 * rows and marks them with negative icon values and ids at the two ends of the long range.
 */
package com.lge.qmemoplus.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.category.CategoryEditActivity;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for drawer.
 */
public class DrawerListAdapter extends BaseAdapter {
    /**
     * Negative icon value that marks the all-memos header so getView can recognise it.
     */
    private final int mAllMemoIconId = -1;

    /**
     * Negative icon value that marks the add or edit footer row.
     */
    private final int mAddNewIconId = -2;
    private Context mContext;
    private List<Category> mCategories;
    private MemoFacade mMemoFacade;
    /**
     * The highlighted category; it is compared by id only, so any header built by
     * makeHeaderFooterCategory matches the header row.
     */
    private Category mLastCategory;

    /**
     * Instantiates a new Drawer list adapter.
     * 
     * @param c
     *            the c
     * @param categoryList
     *            the category list
     * @param preCategory
     *            the pre category
     */
    public DrawerListAdapter(Context c, List<Category> categoryList, Category preCategory) {
        mContext = c;
        mMemoFacade = new MemoFacade(c);

        // Header first, then the given categories in their given order, then the footer, so
        // getCount is categoryList.size() + 2 and the two end positions are made-up rows.
        mCategories = new ArrayList<Category>();
        mCategories.add(makeHeaderFooterCategory(true));
        mCategories.addAll(categoryList);
        mCategories.add(makeHeaderFooterCategory(false));

        // No previous selection means all memos; this builds a second header, which queries the
        // memo list again, and it matches the header row through the shared Long.MIN_VALUE id.
        if (preCategory == null) {
            mLastCategory = makeHeaderFooterCategory(true);
        } else {
            mLastCategory = preCategory;
        }
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The header reports Long.MIN_VALUE and the footer Long.MAX_VALUE.
        return mCategories.get(position).getId();
    }

    /**
     * Get categories.
     * 
     * @return categories
     */
    public List<Category> getCategories() {
        // This is the adapter's own list, including both made-up rows, so changes to it change
        // what the drawer shows.
        return mCategories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerListViewHolder holder = null;

        // Views are looked up once when a row is inflated and kept in the tag, so recycled rows
        // reuse the holder.
        if (convertView == null) {
            holder = new DrawerListViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_row, null);

            holder.mCategoryRow = (LinearLayout) convertView.findViewById(R.id.drawer_list_item);
            holder.mCategoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
            holder.mCategoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.mCategoryCount = (TextView) convertView.findViewById(R.id.category_count);
            holder.mCategorySetting = (ImageView) convertView.findViewById(R.id.category_setting);
            holder.mCategorySettingLayout = (LinearLayout)convertView.findViewById(R.id.category_setting_layout);

            // Every inflated row gets this listener, but the branches below leave
            // mCategorySettingLayout visible only on the footer of non-folder devices.
            holder.mCategorySetting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CategoryEditActivity.class);
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (DrawerListViewHolder) convertView.getTag();
        }

        Category cat = mCategories.get(position);
        holder.mCategoryName.setText(cat.getCategoryName());
        holder.mCategoryCount.setText(String.format("%d", cat.getMemoCount()));

        holder.mCategoryCount.setContentDescription(mContext.getResources().getString(R.string.items, cat.getMemoCount()));

        // The icon checks must come before the isDefault check, because makeHeaderFooterCategory
        // also marks both made-up rows as CATEGORY_TYPE_DEFAULT.
        if (cat.getIcon() == mAddNewIconId) {
            holder.mCategoryCount.setVisibility(View.GONE);
            // Folder phones show an edit row with a settings icon and no settings view; other
            // devices show an add icon with the settings view visible.
            if (DeviceInfoUtils.isFolderSmartPhone(mContext)) {
                holder.mCategoryIcon.setImageResource(R.drawable.ic_setting);
                holder.mCategorySettingLayout.setVisibility(View.GONE);
            } else {
                holder.mCategoryIcon.setImageResource(R.drawable.ic_add);
                holder.mCategorySettingLayout.setVisibility(View.VISIBLE);
            }
        } else if (cat.getIcon() == mAllMemoIconId) {
            holder.mCategoryCount.setVisibility(View.VISIBLE);
            holder.mCategoryCount.setText(String.format("%d", cat.getMemoCount()));
            holder.mCategoryCount.setContentDescription(mContext.getResources().getString(R.string.items, cat.getMemoCount()));
            holder.mCategoryIcon.setImageResource(R.drawable.ic_all_memo);
            holder.mCategorySettingLayout.setVisibility(View.GONE);
        } else if (cat.getIsDefault() == DataConstant.Category.CATEGORY_TYPE_DEFAULT) {// default category
            holder.mCategoryCount.setVisibility(View.VISIBLE);
            holder.mCategorySettingLayout.setVisibility(View.GONE);
            int nameResId = CategoryUtils.instance().getDefaultCategoryStringId(mContext, cat);
            // A resource id of 0 keeps the stored category name set above.
            if (nameResId != 0) {
                holder.mCategoryName.setText(mContext.getResources().getString(nameResId));
            }

            // add icon
            final int drawId = CategoryUtils.instance().getDefaultCategoryDrawId(mContext, cat.getOriginalCategoryName());
            holder.mCategoryIcon.setImageResource(drawId);
        } else { // custom category
            holder.mCategoryCount.setVisibility(View.VISIBLE);
            holder.mCategorySettingLayout.setVisibility(View.GONE);
            // A custom category's icon value is an index into category_icons; getResourceId falls
            // back to 0 when the index has no resource, and the array is recycled after one
            // lookup.
            final TypedArray typedIcons = mContext.getResources().obtainTypedArray(R.array.category_icons);
            holder.mCategoryIcon.setImageResource(typedIcons.getResourceId(cat.getIcon(), 0));
            typedIcons.recycle();
        }

        // Recycled views keep their old styling, so each branch resets the typeface, text colours,
        // selected state and icon tint.
        if (cat.getId() == mLastCategory.getId()) {
            holder.mCategoryName.setTypeface(null, Typeface.BOLD);
            holder.mCategoryIcon.setColorFilter(ThemeUtils.getColor(mContext, android.R.attr.colorAccent));
            holder.mCategoryCount.setTypeface(null, Typeface.BOLD);
            holder.mCategoryName.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.colorAccent));
            holder.mCategoryName.setSelected(true);
            holder.mCategoryCount.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.colorAccent));
        } else {
            holder.mCategoryName.setTextColor(mContext.getColor(R.color.primary_text_default_material_light));
            holder.mCategoryName.setTypeface(null, Typeface.NORMAL);
            holder.mCategoryName.setSelected(false);
            holder.mCategoryIcon.setColorFilter(mContext.getColor(R.color.primary_text_default_material_light));
            holder.mCategoryCount.setTypeface(null, Typeface.NORMAL);
            holder.mCategoryCount.setTextColor(mContext.getColor(R.color.primary_text_default_material_light));
        }
        return convertView;
    }

    /**
     * Make header footer category category.
     * 
     * @param isHeader
     *            the is header
     * @return the category
     */
    private Category makeHeaderFooterCategory(final boolean isHeader) {
        Category cat = new Category();
        cat.setAccountName(AccountManager.getAccount());
        // Both made-up rows are typed as default; getView tells them apart from real default
        // categories by their icon values.
        cat.setIsDefault(DataConstant.Category.CATEGORY_TYPE_DEFAULT);

        if (isHeader) {
            // The MIN_VALUE id and order place the header before every real category; the footer
            // uses the MAX_VALUE pair below.
            cat.setId(Long.MIN_VALUE);
            cat.setCategoryName(mContext.getString(R.string.all_memos));
            cat.setOrder(Integer.MIN_VALUE);
            cat.setIcon(mAllMemoIconId);
            // The header count is the size of the list getMemos returns for the current account
            // with an empty second argument, or 0 when that list is null; the footer's count is
            // never set and its count view is hidden.
            List<Memo> memos = mMemoFacade.getMemos(AccountManager.getAccount(), "");
            cat.setMemoCount(memos != null ? memos.size() : 0);
        } else {
            cat.setId(Long.MAX_VALUE);
            if (DeviceInfoUtils.isFolderSmartPhone(mContext)) {
                cat.setCategoryName(mContext.getString(R.string.edit_category));
            } else {
                cat.setCategoryName(mContext.getString(R.string.new_category));
            }
            cat.setOrder(Integer.MAX_VALUE);
            cat.setIcon(mAddNewIconId);
        }
        return cat;
    }

    /**
     * Get the last category.
     * 
     * @return the last category
     */
    public Category getLastCategory() {
        return mLastCategory;
    }

    /**
     * Set the last category.
     * 
     * @param cat
     *            the category
     */
    public void setLastCategory(Category cat) {
        // Null selects all memos by building a fresh header, which matches the header row by id.
        if (cat == null) {
            cat = makeHeaderFooterCategory(true);
        }
        mLastCategory = cat;
    }

    /**
     * The View Holder for {@link DrawerListAdapter}.
     */
    public class DrawerListViewHolder {

        /**
         * Set once in getView when the row is inflated and only read afterwards.
         */
        private LinearLayout mCategoryRow;
        private ImageView mCategoryIcon;
        private TextView mCategoryName;
        private TextView mCategoryCount;
        private ImageView mCategorySetting;
        private LinearLayout mCategorySettingLayout;
    }
}
