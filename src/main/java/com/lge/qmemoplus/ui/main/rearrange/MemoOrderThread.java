/*
 * Saves a reordered memo list on a background thread. run returns early when the list is null or
 * empty and otherwise calls update. update numbers each memo's order in list order, marks it as
 * needing sync, and writes it through MemoFacade, logging any memo whose update fails.
 */
package com.lge.qmemoplus.ui.main.rearrange;

import android.content.Context;
import android.util.Log;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.CommonUtils;

import java.util.ArrayList;

public class MemoOrderThread extends Thread {
    private static final String TAG = MemoOrderThread.class.getSimpleName();
    private Context mContext;
    private ArrayList<Memo> mMemoList;

    public MemoOrderThread(Context context, ArrayList<Memo> memoList) {
        mContext = context;
        mMemoList = memoList;
    }

    @Override
    public void run() {
        super.run();
        if (mMemoList == null || mMemoList.size() == 0) {
            Log.d(TAG, "mMemoList is empty");
            return;
        }
        update();
    }

    private void update() {
        CommonUtils.addMLTLog(mContext, "Qmemo_OrderInList", "Update");
        MemoFacade memoFacade = new MemoFacade(mContext);
        // Order values start at 1 and follow list order, so a list [A, B, C] is stored as 1, 2, 3.
        int count = 1;
        for (Memo memo : mMemoList) {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            memo.setOrderInList(count++);
            // A failed update is only logged; the loop continues, and memos already written are
            // not rolled back.
            boolean result = memoFacade.updateMemo(memo, false);
            if (!result) {
                Log.d(TAG, "memo id : " + memo.getId() + " is not update");
            }
        }
    }
}
