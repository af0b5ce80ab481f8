/*
 * Holds the ordered list of memos waiting for export. makeQueue fills the list from the current
 * account's memos marked SYNC_STATUS_NEEDED when it is null or empty, then puts the memo requested
 * by the editor at the head, by moving it there or by loading and inserting it. popItem then hands
 * out memos from the head and returns null once the list is empty.
 */
package com.lge.qmemoplus.compatible.evernote;

import android.content.Context;
import android.util.Log;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;

import java.util.LinkedList;

public class EvernoteExportQueue {
    private static final String TAG = EvernoteExportQueue.class.getSimpleName();

    private Context mContext;

    /**
     * Null until makeQueue runs; popItem and getQueueSize treat null as empty.
     */
    private LinkedList<Memo> mMemoList = null;

    private MemoFacade mMemoFacade;

    EvernoteExportQueue(Context context) {
        mContext = context;
        mMemoFacade = new MemoFacade(mContext);
    }

    private LinkedList<Memo> getMemoList() {
        Log.d(TAG, "[getMemoList] ");
        String accountName = AccountManager.getAccount();
        LinkedList<Memo> resultList = new LinkedList<Memo>(
                mMemoFacade.getMemosForSync(accountName, DataConstant.Memo.SYNC_STATUS_NEEDED));
        return resultList;
    }

    public Memo popItem() {
        if (mMemoList != null && mMemoList.size() > 0) {
            return mMemoList.remove(0);
        }
        return null;
    }

    public int getQueueSize() {
        if (mMemoList == null) {
            return 0;
        }
        return mMemoList.size();
    }

    /**
     * Linear search by id that moves the first match to index 0, so that memo is exported before
     * the rest.
     */
    private boolean moveToFirst(long memoIdFromEditor) {
        if (mMemoList == null) {
            return false;
        }
        for (int i = 0; i < mMemoList.size(); i++) {
            Memo memo = mMemoList.get(i);
            long memoId = memo.getId();
            if (memoId == memoIdFromEditor) {
                Memo removedMemo = mMemoList.remove(i);
                mMemoList.add(0, removedMemo);
                Log.d(TAG, "[pushItemAtFirst] move to first");
                return true;
            }
        }
        return false;
    }

    public void makeQueue(long memoIdFromEditor) {
        if (mMemoList == null || mMemoList.size() <= 0) {
            mMemoList = getMemoList();
            Log.d(TAG, "[makeQueue] getMemoList size = " + mMemoList.size());
        }
        // When the memo is not in the sync-needed list it is loaded directly and placed first,
        // whatever its sync status; an id with no stored memo leaves the queue unchanged.
        if (!moveToFirst(memoIdFromEditor)) {
            Memo memo = mMemoFacade.loadMemo(memoIdFromEditor);
            if (memo != null) {
                mMemoList.add(0, memo);
                Log.d(TAG, "[makeQueue] add memoIdFromEditor " + memoIdFromEditor);
            }

        }
    }
}
