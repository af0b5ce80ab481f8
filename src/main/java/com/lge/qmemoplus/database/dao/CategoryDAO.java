package com.lge.qmemoplus.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lge.qmemoplus.database.columns.CategoryColumns;
import com.lge.qmemoplus.database.dao.rowmapper.CategoryRowMapper;
import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAO extends SqliteDAO<Category> {

	private static final String TAG = CategoryDAO.class.getSimpleName();

	/**
	 * The stored isDefault value: 0 for DEFAULT, 1 for USER_CREATE.
	 */
	public enum CategoryMode {
		DEFAULT(0),
		USER_CREATE(1);

		private final int mResult;

		CategoryMode(int result) {
			mResult = result;
		}

		public int getResult() {
			return mResult;
		}
	}

	public CategoryDAO(SQLiteOpenHelper dbHelper, String tableName) {
		super(dbHelper);
		this.setTable(tableName);
	}

	public CategoryDAO(Context context) {
		this(DatabaseHelper.getInstance(context), CategoryColumns.TABLE_NAME);
	}

	public int deleteAccount(String accountName) {
		String whereClause = CategoryColumns.ACCOUNT_NAME + "=?";
		String[] whereArgs = {accountName};
		// Always deletes from the "category" table, whatever table name the constructor was given.
		// changeAccountName and the sync-status update and delete do the same.
		return delete(CategoryColumns.TABLE_NAME, whereClause, whereArgs);
	}

	public List<Category> getCategoriesWithCount(String accountName) {
		StringBuilder sql = new StringBuilder();
		// The left join keeps categories with no memos, and the CASE turns their missing total
		// into 0. The inner condition reads as isSynced null, or neither 3 nor 5, because AND
		// binds tighter than OR. A memo whose isEmpty is null fails isEmpty<>1 and is not counted.
		sql.append("SELECT A.*, (CASE WHEN B.total IS NULL THEN 0 ELSE B.total END) AS total_count \n");
		sql.append("FROM category AS A \n");
		sql.append("LEFT OUTER JOIN \n");
		sql.append("(SELECT categoryId, COUNT(_id) total \n");
		sql.append("FROM memo \n");
		sql.append("WHERE (isSynced IS NULL OR isSynced <> 3 AND isSynced <> 5) \n");
		sql.append("AND (isLocked IS NULL OR isLocked <> 1) \n");
		sql.append("AND isEmpty<>1" + " GROUP BY categoryId) AS B \n");
		sql.append("ON A._id= B.categoryId \n");
		sql.append("WHERE A.accountName=? \n");
		sql.append("AND (A.isSynced IS NULL OR A.isSynced <> 3) \n");
		sql.append("ORDER BY orderNum");
		return rawSelectBy(sql.toString(), new String[]{accountName});
	}

	/**
	 * Select all the categories for the given account name
	 *
	 * @return category list
	 */
	public List<Category> getCategories(String accountName) {
		StringBuilder selection = new StringBuilder();
		// By account name
		selection.append(CategoryColumns.ACCOUNT_NAME + "=? \n");
		// exclude the categories marked as deleted
		selection.append("and (" + CategoryColumns.IS_SYNCED + " is null or " + CategoryColumns.IS_SYNCED + " <> 3)\n");
		// The ORDER BY rides at the end of the selection string, so any added condition must go
		// before it.
		selection.append("ORDER BY " + CategoryColumns.ORDER + "\n");
		// Selection Argument
		String[] selectionArgs = {accountName};
		return selectBy(selection.toString(), selectionArgs);
	}

	public List<Category> getCategoriesWithCount(String accountName, int syncStatus) {
		StringBuilder sql = new StringBuilder();
		// Unlike the overload above, locked memos are counted here, and categories are matched on
		// an exact isSynced value.
		sql.append("SELECT A.*, (CASE WHEN B.total IS NULL THEN 0 ELSE B.total END) total_count \n");
		sql.append("FROM category AS A \n");
		sql.append("LEFT OUTER JOIN \n");
		sql.append("(SELECT categoryId, COUNT(_id) total \n");
		sql.append("FROM memo \n");
		sql.append("WHERE (isSynced IS NULL OR isSynced <> 3 AND isSynced <> 5) \n");
		sql.append("AND isEmpty<>1" + " GROUP BY categoryId) AS B \n");
		sql.append("ON A._id= B.categoryId \n");
		sql.append("WHERE A.accountName=? \n");
		sql.append("AND A.isSynced=? \n");
		sql.append("ORDER BY orderNum");
		return rawSelectBy(sql.toString(), new String[] {accountName, String.valueOf(syncStatus)});
	}

	/**
	 * Select the categories for the given account name and sync status
	 *
	 * @return category list
	 */
	public List<Category> getCategories(String accountName, int syncStatus) {
		StringBuilder selection = new StringBuilder();
		// By account name
		selection.append(CategoryColumns.ACCOUNT_NAME + "=? \n");
		selection.append("and "+ CategoryColumns.IS_SYNCED + " =? \n");
		selection.append("ORDER BY " + CategoryColumns.ORDER + "\n");
		// Selection Argument
		String[] selectionArgs = {accountName, String.valueOf(syncStatus)};
		return selectBy(selection.toString(), selectionArgs);
	}

	public List<Category> getCategoriesForSync(String accountName) {
		// No isSynced filter, so categories marked 3 are included, unlike getCategories.
		String selection = CategoryColumns.ACCOUNT_NAME + "=? ORDER BY " + CategoryColumns.ORDER ;
		String[] selectionArgs = {accountName};
		return selectBy(selection, selectionArgs);
	}

	public List<Category> getOriginalCategory(String accountName, String origName) {
		StringBuilder selection = new StringBuilder();
		selection.append(CategoryColumns.ACCOUNT_NAME + "=? \n");
		selection.append("and " + CategoryColumns.ORIGINAL_CATEGORY_NAME + "=? \n");
		selection.append("and (" + CategoryColumns.IS_SYNCED + " is null or " + CategoryColumns.IS_SYNCED + " <> 3)\n");
		selection.append("ORDER BY " + CategoryColumns.ORDER + "\n");
		String[] selectionArgs = {accountName, origName};
		return selectBy(selection.toString(), selectionArgs);
	}

	/**
	 * Add a new category for specific account name. The order would be auto
	 * assigned
	 *
	 * @param name new category name
	 * @return new category key
	 */
	public long addCategory(String accountName, String name, int icon, CategoryMode isDefault) {
		Category category = new Category();
		category.setCategoryName(name);
		category.setAccountName(accountName);
		category.setIsDefault(isDefault.getResult());
		// added at last
		category.setOrder(getMaxOrder(accountName) + 1);
		category.setIcon(icon);

		// Only default categories record the original name. Only a default named "Trash" gets the
		// end order 2147483547. A user-created "Trash" is ordered like any other category.
		if (isDefault == CategoryMode.DEFAULT) {
			category.setOriginalCategoryName(name);

			// Trash always stays at the end
			if ("Trash".equals(name)) {
				category.setOrder(Integer.MAX_VALUE - 100);
			}
		}

		return insertItem(category);
	}

	/**
	 * Select the names of all the accounts
	 *
	 * @return the name list of all the accounts
	 */
	public List<String> getAccounts() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT " + CategoryColumns.ACCOUNT_NAME);
		sql.append(" FROM " + CategoryColumns.TABLE_NAME);
		sql.append(" GROUP BY " + CategoryColumns.ACCOUNT_NAME);
		return getAccounts(sql.toString(), null);
	}

	/**
	 * @return the names of all the accounts except the phone account
     */
	public List<String> getSyncAccounts() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT " + CategoryColumns.ACCOUNT_NAME);
		sql.append(" FROM " + CategoryColumns.TABLE_NAME);
		sql.append(" WHERE " + CategoryColumns.ACCOUNT_NAME + "<> ?");
		sql.append(" GROUP BY " + CategoryColumns.ACCOUNT_NAME);
		// "phone" is the one account name excluded here.
		return getAccounts(sql.toString(), new String[] {"phone"});
	}

	public List<String> getAccounts(String sql, String[] selectionArgs) {
		Cursor cursor = getDbHelper().getWritableDatabase().rawQuery(sql, selectionArgs);
		List<String> result = new ArrayList<String>();
		// Any error while reading is logged, not thrown. The caller then gets the names read so
		// far, possibly an empty list.
		try {
			if (cursor.moveToFirst()) {
				do {
					String account = cursor.getString(cursor.getColumnIndex(CategoryColumns.ACCOUNT_NAME));
					result.add(account);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.e(TAG, "[getAccounts] " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public boolean isAccountExist(String accountName) {
		StringBuilder query = new StringBuilder();
		query.append(" SELECT EXISTS (");
		query.append(" SELECT * ");
		query.append(" FROM " + CategoryColumns.TABLE_NAME);
		query.append(" WHERE " + CategoryColumns.ACCOUNT_NAME + "=? )");
		String[] selectionArgs = { accountName };
		// EXISTS yields 0 or 1, so the comparison with 1 is exact.
		return DatabaseUtils.longForQuery(getDbHelper().getReadableDatabase(), query.toString(), selectionArgs) == 1;
	}

	public int changeAccountName(String fromAccount, String toAccount) {
		ContentValues values = new ContentValues();
		values.put(CategoryColumns.ACCOUNT_NAME, toAccount);
		String whereClause = CategoryColumns.ACCOUNT_NAME + "=?";
		String[] whereArgs = { fromAccount };
		return update(CategoryColumns.TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * Get Max order in the selected account
	 *
	 * @param accountName account name
	 * @return max order of the specific account
	 */
	public int getMaxOrder(String accountName) {
		// getCategories sorts by orderNum and drops categories marked 3, so the last entry holds
		// the highest order. With orders 0, 1, 2 plus Trash this returns 2. With only Trash it
		// returns -1.
		List<Category> categories = getCategories(accountName);
		if (categories.isEmpty()) {
			return -1;
		} else {
			int cnt = categories.size() - 1;
			Category category = categories.get(cnt);
			int order = category.getOrder();
			// Trash is skipped only when its original name and its end order both match. A renamed
			// or reordered Trash counts as an ordinary category.
			if ("Trash".equals(category.getOriginalCategoryName()) && order == (Integer.MAX_VALUE - 100)) {
				cnt--;
				if (cnt < 0) {
					return -1;
				}
				return categories.get(cnt).getOrder();
			}
			return order;
		}
	}

	/**
	 * returns whether a category can be inserted with given condition.<br/>
	 * insert possible when query result is 0. it means no category found in the
	 * same account name, name, icon.
	 *
	 * @param accountName account name
	 * @param name        category name
	 * @param icon        category icon
	 * @return true if category can be inserted
	 */
	public boolean canInsertCategory(String accountName, String name, int icon) {
		StringBuilder query = new StringBuilder();
		query.append(CategoryColumns.ACCOUNT_NAME + " =  ? \n");
		query.append("and   " + CategoryColumns.CATEGORY_NAME + " =  ? \n");
		query.append("and   " + CategoryColumns.ICON + " =  ? \n");
		// A row whose isSynced is null makes "isSynced <> 3" null in SQL, so such a row never
		// counts as a duplicate here.
		query.append("and   " + CategoryColumns.IS_SYNCED + " <> 3\n");
		// set up args for query selections
		String[] selectionArgs = { accountName, name, String.valueOf(icon) };
		return queryForCount(query.toString(), selectionArgs) < 1;
	}

	/**
	 * return whether a category can be updated with given condition.<br/>
	 * update possible when query result is 0. it means no other category found in the
	 * same account name, name, icon.
	 *
	 * @param accountName account name
	 * @param name        category name
	 * @param icon        category icon
	 * @param categoryId  category identification
	 * @return true if category can be updated
	 */
	public boolean canUpdateCategory(String accountName, String name, int icon, long categoryId) {
		StringBuilder query = new StringBuilder();
		query.append(CategoryColumns.ACCOUNT_NAME + " =  ? \n");
		query.append("and   " + CategoryColumns.CATEGORY_NAME + " =  ? \n");
		query.append("and   " + CategoryColumns.ICON + " =  ? \n");
		query.append("and   " + CategoryColumns._ID + " <> ? \n");
		query.append("and   " + CategoryColumns.IS_SYNCED + " <> 3\n");
		// set up args for query selections
		String[] selectionArgs = { accountName, name, String.valueOf(icon), String.valueOf(categoryId) };
		// categoryId is excluded so that a category does not conflict with itself when it keeps
		// its own name and icon.
		return queryForCount(query.toString(), selectionArgs) < 1;
	}

	/**
	 * return whether the category can be deleted with the given condition.
	 *
	 * @param categoryId category identification
	 * @return true when category can be deleted
	 */
	public boolean canDeleteCategory(long categoryId) {
		StringBuilder query = new StringBuilder();
		query.append(CategoryColumns._ID + " = ? \n");
		query.append("and    (" + CategoryColumns.IS_SYNCED + " is null or ");
		query.append("+ " + CategoryColumns.IS_SYNCED + " <> 3)\n");
		// set up args for query selections
		String[] selectionArgs = { String.valueOf(categoryId) };

		// True only when exactly one row with this id exists and it is not marked 3.
		return queryForCount(query.toString(), selectionArgs) == 1;
	}

	/**
	 * update the category's sync status to deleted status.
	 *
	 * @param categoryId category identification
	 * @return the count of updated rows
	 */
	public int updateSyncStatusForDeletedCategory(long categoryId) {
		ContentValues values = new ContentValues();
		// 3 marks the category as deleted. getCategories and the count queries then hide it. The
		// order of -1 keeps it below every ordered category.
		values.put(CategoryColumns.IS_SYNCED, 3);
		values.put(CategoryColumns.ORDER, -1);
		// The where clause & where arguments
		String whereClause = CategoryColumns._ID + " = ?";
		String[] whereArgs = { String.valueOf(categoryId) };

		return update(CategoryColumns.TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * delete the category that is marked as deleted.
	 *
	 * @param categoryId category identification
	 * @return the count of deleted rows
	 */
	public int deleteCategory(long categoryId) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(CategoryColumns._ID + " = ? AND ");
		// Deletes only rows already marked 3, so updateSyncStatusForDeletedCategory must run
		// first. An unmarked id deletes nothing and returns 0.
		whereClause.append(CategoryColumns.IS_SYNCED + " = 3");
		String[] whereArgs = { String.valueOf(categoryId) };

		return delete(CategoryColumns.TABLE_NAME, whereClause.toString(), whereArgs);
	}

    @Override
    protected RowMapper<Category> getRowMapper() {
        return new CategoryRowMapper();
    }

}
