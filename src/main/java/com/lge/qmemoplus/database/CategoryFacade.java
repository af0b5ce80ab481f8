package com.lge.qmemoplus.database;

import android.content.Context;

import com.lge.qmemoplus.database.dao.CategoryDAO;
import com.lge.qmemoplus.database.dao.MemoDAO;
import com.lge.qmemoplus.database.entity.Category;

import java.util.List;

public class CategoryFacade {

    private Context mContext;

    public CategoryFacade(Context context) {
        mContext = context;
    }

    /**
     * Register a category.
     *
     * @param categoryName same category name cannot exist.
     * @param account account information to register category.
     * @param icon category icon resource id.
     * @return an index of created category. if failed to create category, this
     *         value will be -1
     */
    public long addCategory(String categoryName, String account, int icon) {
        CategoryDAO catDao = new CategoryDAO(mContext);

        // Validate input parameters.
        if (!catDao.canInsertCategory(account, categoryName, icon)) {
            // Rejected input returns -1 and sends no notification.
            return -1L;
        }

        long id = catDao.addCategory(account, categoryName, icon, CategoryDAO.CategoryMode.USER_CREATE);
        mContext.getContentResolver().notifyChange(DataContract.Category.CATEGORY_URI, null, false);
        return id;
    }

    /**
     * Register a default category.
     *
     * @param categoryName same category name cannot exist.
     * @param account account information to register category.
     * @param icon default category icon resource id.
     * @return an index of created category. if failed to create category, this
     *         value will be -1
     */
    public long addDefaultCategory(String categoryName, String account, int icon) {
        CategoryDAO catDao = new CategoryDAO(mContext);

        // Validate input parameters.
        if (!catDao.canInsertCategory(account, categoryName, icon)) {
            // Rejected input returns -1 and sends no notification.
            return -1L;
        }

        long id = catDao.addCategory(account, categoryName, icon, CategoryDAO.CategoryMode.DEFAULT);
        mContext.getContentResolver().notifyChange(DataContract.Category.CATEGORY_URI, null, false);
        return id;
    }

    /**
     * Delete a category.
     *
     * @return true when delete category successfully
     */
    public boolean deleteCategory(long categoryId) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        MemoDAO memoDao = new MemoDAO(mContext);

        // Validate input parameters.
        if (!catDao.canDeleteCategory(categoryId)) {
            return false;
        }

        // Memos of the category are updated first. The result reflects only the category update,
        // so a failure here is not reported.
        memoDao.updateSyncStatusDeletedForCategory(categoryId);
        boolean result = (catDao.updateSyncStatusForDeletedCategory(categoryId) != 0);
        mContext.getContentResolver().notifyChange(DataContract.Category.CATEGORY_URI, null, false);
        return result;
    }

    /**
     * Change the category name.
     *
     * @param category that you want to change.
     * @param newName String to set new category name.
     */
    public boolean changeCategoryName(Category category, String newName) {
        // The passed object keeps the new name even when the update below is rejected.
        category.setCategoryName(newName);
        return updateCategory(category);
    }

    /**
     * Update category information.
     *
     * @param category that you want to change.
     */
    public boolean updateCategory(Category category) {
        CategoryDAO catDao = new CategoryDAO(mContext);

        // Validate input parameters.
        if (!catDao.canUpdateCategory(category.getAccountName(), category.getCategoryName(), category.getIcon(), category.getId())) {
            return false;
        }

        // Success means exactly one row was updated. The notification is sent either way.
        boolean result = (catDao.updateItem(category) == 1);
        mContext.getContentResolver().notifyChange(DataContract.Category.CATEGORY_URI, null, false);
        return result;
    }

    /**
     * Get category list.
     *
     * @param account link QMemo to user account. use this to connect QMemo data
     *            and application.
     * @return category list info.
     */
    public List<Category> getCategories(String account) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        return catDao.getCategoriesWithCount(account);
    }


    public List<Category> getCategories(String account, int mode) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        return catDao.getCategoriesWithCount(account, mode);
    }

    /**
     * Get category information
     *
     * @param id category id to select
     * @return category information.
     */
    public Category getCategory(long id) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        return catDao.selectByPK(id);
    }

    public long getOriginalCategoryId(String account, String originalName) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        List<Category> list = catDao.getOriginalCategory(account, originalName);
        // No match gives -1. With several matches the first is used.
        if (list.isEmpty()) return -1L;
        return list.get(0).getId();
    }

    /**
     * Update multiple categories.
     *
     * @param categories list of categories that you want to change.
     */
    public boolean updateCategories(List<Category> categories) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        // Bitwise AND of the per-item row counts, starting from 1. Counts 1,1 give 1 and 1,0 give
        // 0, and the result stays 1 only while every count is odd. An empty list returns true.
        int result = 1;
        for (Category category : categories) {
            result &= catDao.updateItem(category);
        }
        boolean ret = (result == 1);
        mContext.getContentResolver().notifyChange(DataContract.Category.CATEGORY_URI, null, false);
        return ret;
    }

    public void changeTrashCategoryOrder(String account, long trashId) {
        List<Category> catListWithCount = getCategories(account);

        int trashPos = -1;
        int size = catListWithCount.size();
        for (int i = 0; i < size; i++) {
            if (catListWithCount.get(i).getId() == trashId) {
                trashPos = i;
                break;
            }
        }

        // Nothing changes when trashId is not in the list or the trash already has this order.
        if ((trashPos != -1) && (catListWithCount.get(trashPos).getOrder() != CategoryUtils.POSITION_CAT_TRASH)) {
            // Every entry from the trash onward moves down by one, then the trash's own order is
            // replaced. Orders 0,1,2,3 with the trash at index 1 become 0,POSITION_CAT_TRASH,1,2.
            for (int i = trashPos; i < size; i++) {
                Category category = catListWithCount.get(i);
                category.setOrder(category.getOrder() - 1);
            }
            catListWithCount.get(trashPos).setOrder(CategoryUtils.POSITION_CAT_TRASH);

            // Writes back the whole list, including entries before the trash whose order did not
            // change.
            updateCategories(catListWithCount);
        }
    }

}
