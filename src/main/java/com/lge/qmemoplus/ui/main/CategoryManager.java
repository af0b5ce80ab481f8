package com.lge.qmemoplus.ui.main;

import android.content.Context;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Category;

import java.util.List;

/**
 * Manages Categories.
 */
public class CategoryManager {
    private static final String TAG = CategoryManager.class.getSimpleName();
    /**
     * Long.MIN_VALUE stands for "all memos", the same id the drawer gives its all-memos header
     * row.
     */
    private long mCurrentCategoryId = Long.MIN_VALUE;
    private Context mContext = null;
    private CategoryFacade mCategoryFacade = null;

    /**
     * Instantiates a new Category manager.
     * 
     * @param appContext
     *            the app context
     */
    public CategoryManager(Context appContext) {
        mContext = appContext;
        if (null == mCategoryFacade) {
            mCategoryFacade = new CategoryFacade(mContext);
        }
    }

    /**
     * Get current category id.
     * 
     * @return the current category id
     */
    public long getCurrentCatId() {
        return mCurrentCategoryId;
    }

    /**
     * Set current category id.
     * 
     * @param catId
     *            the cat id
     */
    public void setCurrentCatId(long catId) {
        mCurrentCategoryId = catId;
    }

    /**
     * Get category list.
     * 
     * @return CategoryList
     */
    public List<Category> getCategoryList() {
        // Categories are always scoped to the account AccountManager reports now.
        return mCategoryFacade.getCategories(AccountManager.getAccount());
    }

    /**
     * Add a category.
     * 
     * @param categoryName
     *            the category name
     * @param icon
     *            the icon
     * @return the long
     */
    public long addCategory(String categoryName, int icon) {
        return mCategoryFacade.addCategory(categoryName, AccountManager.getAccount(), icon);
    }

    /**
     * Category name for init.
     * 
     * @param cat
     *            the cat
     * @return the string
     */
    public String setCategoryForInit(Category cat) {
        String title;
        if (cat == null) {
            title = mContext.getResources().getString(R.string.all_memos);
            mCurrentCategoryId = Long.MIN_VALUE;
            Log.d(TAG, "cat is null");
        } else {
            // When getIsDefault() is nonzero, the stored name is shown as is. When it is 0, a
            // string resource is used if CategoryUtils maps one, and the stored name otherwise.
            if (cat.getIsDefault() != DataConstant.Category.CATEGORY_TYPE_DEFAULT) {
                title = cat.getCategoryName();
            } else {
                int nameResId = CategoryUtils.instance().getDefaultCategoryStringId(mContext, cat);
                if (nameResId != 0) {
                    title = mContext.getResources().getString(nameResId);
                } else {
                    title = cat.getCategoryName();
                }
            }
            mCurrentCategoryId = cat.getId();
            Log.d(TAG, "mCurrentCategoryId is " + mCurrentCategoryId);
        }

        return title;
    }
}
