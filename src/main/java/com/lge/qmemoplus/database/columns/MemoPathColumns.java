/*
 * Names the memoPath table and its columns; the same names serve the temp_memoPath table that
 * ViewModeFacade reads.
 */
package com.lge.qmemoplus.database.columns;

import android.provider.BaseColumns;

public interface MemoPathColumns extends BaseColumns {
	public static final String TABLE_NAME = "memoPath";

	/**
	 * loadMemoPaths filters on this column by appending the numeric id, giving for example
	 * memoId=42 with no bound argument.
	 */
	public static final String MEMO_ID = "memoId";
	public static final String PAGE = "page";
	public static final String FILENAME = "filename";
	public static final String OFFSET = "offset";
	public static final String LEFT = "left";
	public static final String TOP = "top";
	public static final String DRIVE_ID = "driveId";
	public static final String IS_EMPTY = "isEmpty";

	public static final String[] PROJECTION_ALL = {
			_ID,
			MEMO_ID,
			PAGE,
			FILENAME,
			OFFSET,
			LEFT,
			TOP,
			DRIVE_ID,
			IS_EMPTY
	};
}
