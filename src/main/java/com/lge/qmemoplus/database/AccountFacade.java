package com.lge.qmemoplus.database;

import android.content.Context;

import com.lge.qmemoplus.database.dao.CategoryDAO;

import java.util.List;

/**
 * Account-level operations. Each call builds a fresh CategoryDAO, and changes notify observers of
 * ACCOUNT_URI.
 */
public class AccountFacade {

    private Context mContext;

    public AccountFacade(Context context) {
        mContext = context;
    }

    /**
     * Register account information.
     *
     * @param account unique account information for link QMemo app to other
     *            application.
     * @return true when success to register an account.
     */
    public boolean addAccount(String account) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        // An account that already exists is left untouched: no category is created and no change
        // is notified.
        if (catDao.isAccountExist(account)) {
            return false;
        }

        // A new account only gets the "My memos" built-in category, and the result reports whether
        // that insert succeeded.
        boolean result = createDefaultCategories(catDao, account);
        // Sent even when the insert failed.
        mContext.getContentResolver().notifyChange(DataContract.Category.ACCOUNT_URI, null, false);
        return result;
    }

    private boolean createDefaultCategories(CategoryDAO catDao, String account) {
        long id = catDao.addCategory(account, CategoryUtils.DEFAULT_CAT_MYMEMO, CategoryUtils.instance().getDefaultCategoryInfo(mContext, CategoryUtils.DEFAULT_CAT_MYMEMO).getIconId(),
                CategoryDAO.CategoryMode.DEFAULT);
        // addCategory reports failure as -1.
        return (id != -1);
    }

    /**
     * Delete account information and its memo data.
     *
     * @param account unique account information for link QMemo app to other
     *            application.
     * @return true when success to delete account
     */
    public boolean deleteAccount(String account) {
        CategoryDAO catDao = new CategoryDAO(mContext);
        // Any nonzero row count counts as success.
        boolean result = (catDao.deleteAccount(account) != 0);
        mContext.getContentResolver().notifyChange(DataContract.Category.ACCOUNT_URI, null, false);
        return result;
    }

    /**
     * Get account list.
     *
     * @return account list. if this returns empty list, user should register
     *         QMemo account to sync data.
     */
    public List<String> getAccounts() {
        CategoryDAO catDao = new CategoryDAO(mContext);
        return catDao.getAccounts();
    }

    public List<String> getSyncAccounts() {
        CategoryDAO catDao = new CategoryDAO(mContext);
        return catDao.getSyncAccounts();
    }

    /**
     * Change account name.
     */
    public boolean changeAccountName(String originAccount, String newAccount) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        // Any nonzero row count counts as success, and the notification is sent either way.
        boolean result = (categoryDao.changeAccountName(originAccount, newAccount) != 0);
        mContext.getContentResolver().notifyChange(DataContract.Category.ACCOUNT_URI, null, false);
        return result;
    }

    public boolean isAccountExist(String account) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        return categoryDao.isAccountExist(account);
    }

}
