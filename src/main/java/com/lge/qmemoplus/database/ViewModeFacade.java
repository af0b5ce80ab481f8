package com.lge.qmemoplus.database;

import android.content.Context;
import android.util.Log;

import com.lge.qmemoplus.database.columns.MemoPathColumns;
import com.lge.qmemoplus.database.dao.MemoDAO;
import com.lge.qmemoplus.database.dao.MemoObjectDAO;
import com.lge.qmemoplus.database.dao.MemoPathDAO;
import com.lge.qmemoplus.database.dao.ReminderDAO;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPackage;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.List;

/**
 * Works on the temp_ tables, not the main ones. Every DAO made here is given a temp_ table name.
 */
public class ViewModeFacade {
	private final static String TAG = ViewModeFacade.class.getSimpleName();

	private MemoDAO mMemoDao;
	private Context mContext;
	private DatabaseHelper mDatabaseHelper;

	public ViewModeFacade(Context context) {
		mContext = context;
		mDatabaseHelper = DatabaseHelper.getInstance(mContext);
		mMemoDao = new MemoDAO(mDatabaseHelper, "temp_memo");
	}

	/**
	 * Select The memo data based on the memo identifier
	 *
	 * @param memoId identifier of the memo
	 * @return the memo data
	 */
	public Memo getMemo(long memoId) {
		return mMemoDao.selectByPK(memoId);
	}

	/**
	 * Save The memo to DB
	 */
	public long saveMemo(Memo memo) {
		return mMemoDao.insertItem(memo);
	}

	/**
	 * Update The memo to DB
	 */
	public boolean updateMemo(Memo memo) {
		// A zero modified time or device width counts as unset and is filled in before the write:
		// the current time, and the device's smallest real dimension.
		if (memo.getModifiedTime() == 0) {
			memo.setModifiedTime(System.currentTimeMillis());
		}

		if (memo.getDeviceWidth() == 0) {
			memo.setDeviceWidth(DeviceInfoUtils.getRealDeviceMinSize(mContext));
		}

		// Succeeds only when exactly one row changed. An id that matches no row gives zero and
		// returns false.
		if (mMemoDao.updateItem(memo) != 1) {
			Log.d(TAG, "updateMemo() failed, ID: " + memo.getId());
			return false;
		}
		return true;
	}

	/**
	 * Delete The memo and its objects, paths and reminder from DB
	 */
	public void deleteMemo(long memoId) {
		mMemoDao.deleteByPK(memoId);
		mMemoDao.deleteChild("temp_memoObject", "memoId", memoId);
		mMemoDao.deleteChild("temp_memoPath", "memoId", memoId);
		mMemoDao.deleteChild("temp_reminder", "memoId", memoId);
	}

	/**
	 * Saving Memo package data to DB
	 *
	 * @param pack memo package
	 */
	public boolean saveDbFromJson(MemoPackage pack) {
		// The object list is looped over without a null check, so it must be non-null. The path
		// list and reminder may be null. Insertion stops at the first -1 result, and rows already
		// inserted in this call are not removed here.
		long result;
		MemoObjectDAO memoObjectDAO = new MemoObjectDAO(mDatabaseHelper, "temp_memoObject");
		for (MemoObject object : pack.getMemoObjectList()) {
			result = memoObjectDAO.insertItem(object);
			if (result == -1) {
				Log.d(TAG, "MemoObject Insert Failed, ID: " + object.getId());
				return false;
			}
		}

		if (pack.getMemoPathList() != null) {
			MemoPathDAO memoPathDAO = new MemoPathDAO(mDatabaseHelper, "temp_memoPath");
			for (MemoPath path : pack.getMemoPathList()) {
				result = memoPathDAO.insertItem(path);
				if (result == -1) {
					Log.d(TAG, "MemoPath Insert Failed, ID: " + path.getId());
					return false;
				}
			}
		}

		if (pack.getReminder() != null) {
			ReminderDAO reminderDAO = new ReminderDAO(mDatabaseHelper, "temp_reminder");
			Reminder reminder = pack.getReminder();
			result = reminderDAO.insertItem(reminder);
			if (result == -1) {
				Log.d(TAG, "Reminder Insert Failed, ID: " + reminder.getMemoId());
				return false;
			}
		}

		return true;
	}

	/**
	 * Select all path data for drawing
	 *
	 * @param memoId identifier of the memo
	 * @return path list for a memo
	 */
	public List<MemoPath> loadMemoPaths(long memoId) {
		MemoPathDAO memoPathDAO = new MemoPathDAO(mDatabaseHelper, "temp_memoPath");
		StringBuilder where = new StringBuilder();
		where.append(MemoPathColumns.MEMO_ID + "=" + memoId);
		return memoPathDAO.selectBy(where.toString(), null);
	}
}
