/*
 * Names the memoObject table and its columns, which ViewModeFacade also uses on temp_memoObject;
 * PROJECTION_ALL lists _ID and every column declared here in order.
 */
package com.lge.qmemoplus.database.columns;

import android.provider.BaseColumns;

public interface MemoObjectColumns extends BaseColumns {
	public static final String TABLE_NAME = "memoObject";

	public static final String ALIGNMENT = "alignment";
	public static final String ANGLE = "angle";
	public static final String DESC = "desc";
	public static final String FILE_NAME = "fileName";
	public static final String DRIVE_ID = "driveId";
	public static final String HEIGHT = "height";
	public static final String IS_CHECKED = "isChecked";
	/**
	 * ViewModeFacade.deleteMemo removes a memo's objects by matching this column against the memo
	 * id, using the literal "memoId" rather than this constant.
	 */
	public static final String MEMO_ID = "memoId";
	public static final String ORDER = "orderNum";
	public static final String TYPE = "type";
	public static final String WIDTH = "width";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String DESC_RAW = "descRaw";

	public static final String[] PROJECTION_ALL = {
			_ID,
			ALIGNMENT,
			ANGLE,
			DESC,
			FILE_NAME,
			DRIVE_ID,
			HEIGHT,
			IS_CHECKED,
			MEMO_ID,
			ORDER,
			TYPE,
			WIDTH,
			X,
			Y,
			DESC_RAW
	};
}
