/*
 * Names the category table and its columns for the queries in CategoryDAO; _ID comes from
 * BaseColumns.
 */
package com.lge.qmemoplus.database.columns;

import android.provider.BaseColumns;

public interface CategoryColumns extends BaseColumns {
	public static final String TABLE_NAME = "category";

	public static final String ACCOUNT_NAME = "accountName";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String ICON = "icon";
	/**
	 * total_count is not a stored column and is absent from PROJECTION_ALL; getCategoriesWithCount
	 * builds it as a query alias that counts each category's visible memos, with 0 when none
	 * match.
	 */
	public static final String TOTAL_COUNT = "total_count";
	public static final String IS_DEFALUT = "isDefault";
	public static final String IS_SYNCED = "isSynced";
	public static final String ORDER = "orderNum";
	public static final String ORIGINAL_CATEGORY_NAME = "OriginalCategoryName";

	public static final String[] PROJECTION_ALL = {
			_ID,
			ACCOUNT_NAME,
			CATEGORY_NAME,
			ICON,
			IS_DEFALUT,
			ORDER,
			IS_SYNCED,
			ORIGINAL_CATEGORY_NAME
	};
}
