/*
 * Removes memos either softly, by marking them deleted for sync and dropping their files, or hard,
 * by deleting their records; it can also move memos into the trash category. Each delete path
 * first cancels the memo's reminder, then works through MemoFacade and FileUtils, and under
 * Evernote sync mode starts a background thread per memo that deletes the remote note. Batch paths
 * sleep between items for an interval derived from the list size, report a running count to an
 * optional ProgressUpdateListener, and send one combined delete broadcast at the end when the
 * constructor flag allows it. Moves to trash broadcast per memo regardless of that flag.
 */
package com.lge.qmemoplus.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.evernote.intentsync.EvernoteException;
import com.evernote.intentsync.IntentSyncManager;
import com.lge.qmemoplus.compatible.ProgressUpdateListener;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.network.evernote.util.EvernoteSyncUtils;
import com.lge.qmemoplus.reminder.ReminderManager;
import com.lge.qmemoplus.ui.editor.PanelUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.util.ArrayList;

public class MemoDeleteManager {
    private static final String LOG_TAG = MemoDeleteManager.class.getSimpleName();

    private Context mContext;
    private MemoFacade mMemoFacade;
    /**
     * Gates only the delete broadcasts; moveToTrashCategory sends its move broadcasts even when
     * this is false.
     */
    private boolean mIsSendBroadcast;
    /**
     * Optional: every loop checks it for null before reporting progress, so it may be left unset.
     */
    private ProgressUpdateListener mProgressUpdateListener;

    public MemoDeleteManager(Context context, boolean isSendBroadcast) {
        mContext = context;
        mMemoFacade = new MemoFacade(mContext);
        mIsSendBroadcast = isSendBroadcast;
    }

    public void setProgressUpdateListener(ProgressUpdateListener progressUpdateListener) {
        mProgressUpdateListener = progressUpdateListener;
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog, and only the positive
     * button runs clickListener. Button labels are resolved from resource ids here, while the
     * title and message ids are resolved by the builder.
     */
    public static void showDeleteDialog(Context context, int tittleId, int messageId,
                                        int buttonIdNo, int buttonIdYes,
                                        DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tittleId);
        builder.setMessage(messageId);
        builder.setNegativeButton(context.getString(buttonIdNo), null);
        builder.setPositiveButton(context.getString(buttonIdYes), clickListener);
        builder.show();
    }

    /**
     * Same as the variant above but with no title and the message given as text rather than a
     * resource id.
     */
    public static void showDeleteDialog(Context context, CharSequence message,
                                        int buttonIdNo, int buttonIdYes,
                                        DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(context.getString(buttonIdNo), null);
        builder.setPositiveButton(context.getString(buttonIdYes), clickListener);
        builder.show();
    }

    /**
     * Returns false with no side effects when no memo has this id. Otherwise the reminder is
     * removed before either delete path runs, and that path's result is returned.
     */
    public boolean deleteMemo(long id, boolean isChangeToTrashCategory) {
        Memo memo =mMemoFacade.loadMemo(id);

        if (memo == null) {
            return false;
        }
        ReminderManager.getInstance(mContext).removeReminder(id, false);
        if (isChangeToTrashCategory) {
            return deleteMemoChangeStatus(memo);
        } else {
            return deleteMemoHard(memo);
        }
    }

    public boolean deleteMemo(Memo memo, boolean isChangeToTrashCategory) {
        if (memo == null) {
            return false;
        }
        ReminderManager.getInstance(mContext).removeReminder(memo.getId(), false);
        if (isChangeToTrashCategory) {
            return deleteMemoChangeStatus(memo);
        } else {
            return deleteMemoHard(memo);
        }
    }

    /**
     * Soft delete: the record is kept but marked SYNC_STATUS_DELETED with a new modified time. Its
     * files are removed whatever the update returned, and the broadcast sets all_trash only when
     * the memo was in the trash category.
     */
    private boolean deleteMemoChangeStatus(final Memo memo) {
        final long[] id = new long[]{memo.getId()};
        final MemoFacade memoFacade = new MemoFacade(mContext);

        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_DELETED);
        memo.setModifiedTime(System.currentTimeMillis());
        boolean isSuccessful = memoFacade.updateMemo(memo);
        FileUtils.deleteMemoDir(mContext, memo.getId(), memo.getIsLocked());
        if (mIsSendBroadcast) {
            boolean isAllTrash = (getTrashCatId() == memo.getCategoryId());
            MemoChangeBroadcast.sendDeleteMemo(mContext, id, isAllTrash);
        }
        return isSuccessful;
    }

    /**
     * Hard delete: removes the record and its files. Under Evernote mode it then starts a thread
     * that deletes the remote note by its Evernote id. It returns true without waiting for that
     * thread or checking the result of the local delete.
     */
    private boolean deleteMemoHard(final Memo memo) {
        final long[] id = new long[]{memo.getId()};

        mMemoFacade.deleteMemo(memo.getId());
        FileUtils.deleteMemoDir(mContext, memo.getId(), memo.getIsLocked());
        if (mIsSendBroadcast) {
            boolean isAllTrash = (getTrashCatId() == memo.getCategoryId());
            MemoChangeBroadcast.sendDeleteMemo(mContext, id, isAllTrash);
        }
        if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IntentSyncManager.delete(mContext, memo.getEvernoteId());
                    } catch (EvernoteException e) {
                        EvernoteSyncUtils.handleEvernoteException(e);
                    }
                }
            }).start();
        }
        return true;
    }

    /**
     * Reminders for all listed memos are cancelled before any deletion starts. The hard path
     * always yields true, while the soft path returns the outcome of its final batch update.
     */
    public boolean deleteMemos(ArrayList<Memo> memoList,
                               boolean isChangeToTrashCategory, boolean needLog) {
        for (Memo memo : memoList) {
            ReminderManager.getInstance(mContext).removeReminder(memo.getId(), false);
        }
        if (isChangeToTrashCategory) {
            return deleteMemosChangeStatus(memoList, needLog);
        } else {
            deleteMemosHard(memoList, needLog);
            return true;
        }
    }

    /**
     * Records are deleted in one facade call before the per-memo loop, which then removes files,
     * starts Evernote deletes and reports progress. ids collects every memo id for the single
     * broadcast sent after the loop.
     */
    private boolean deleteMemosHard(ArrayList<Memo> memoList, boolean needLog) {
        mMemoFacade.deleteMemos(memoList, needLog);
        final int size = memoList.size();

        final long[] ids = new long[size];

        int count = 0;
        long waitTime = getMinWaitInterval(size);
        // Starts true and is cleared by any memo outside the trash category. An empty list
        // therefore broadcasts an empty id array with all_trash set to true.
        boolean allTrash = true;
        for (int i = 0; i < size; i++) {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, "InterruptedException " + e);
            }
            final Memo memo = memoList.get(i);
            ids[i] = memo.getId();

            FileUtils.deleteMemoDir(mContext, memo.getId(), memo.getIsLocked());

            if (memo.getCategoryId() != getTrashCatId()) {
                allTrash = false;
            }
            if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IntentSyncManager.delete(mContext, memo.getEvernoteId());
                        } catch (EvernoteException e) {
                            EvernoteSyncUtils.handleEvernoteException(e);
                        }
                    }
                }).start();
            }
            if (mProgressUpdateListener != null) {
                mProgressUpdateListener.progressUpdate(++count);
            }
        }
        if (mIsSendBroadcast) {
            MemoChangeBroadcast.sendDeleteMemo(mContext, ids, allTrash);
        }
        return true;
    }

    /**
     * Unlike the hard path, the loop only marks the memo objects as deleted in memory and calls
     * deleteMemoObject per memo. The changes are persisted by updateMemos at the end, after the
     * broadcast has gone out.
     */
    private boolean deleteMemosChangeStatus(ArrayList<Memo> memoList, boolean needLog) {
        final int size = memoList.size();

        final long[] ids = new long[size];

        int count = 0;
        long waitTime = getMinWaitInterval(size);
        boolean allTrash = true;
        for (int i = 0; i < size; i++) {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, "InterruptedException " + e);
            }
            final Memo memo = memoList.get(i);
            if (getTrashCatId() != memo.getCategoryId()) {
                allTrash = false;
            }
            ids[i] = memo.getId();
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_DELETED);
            memo.setModifiedTime(System.currentTimeMillis());
            FileUtils.deleteMemoDir(mContext, memo.getId(), memo.getIsLocked());

            mMemoFacade.deleteMemoObject(memo.getId());

            if (mProgressUpdateListener != null) {
                mProgressUpdateListener.progressUpdate(++count);
            }
        }

        if (mIsSendBroadcast) {
            MemoChangeBroadcast.sendDeleteMemo(mContext, ids, allTrash);
        }
        // The result reflects only this batch update, not the file removals or per-memo calls
        // above.
        return mMemoFacade.updateMemos(memoList, needLog);
    }

    /**
     * Looked up by the name "Trash" on every call, including once per memo inside the batch loops.
     * moveToTrashCategory treats a result of -1 as meaning no trash category exists yet.
     */
    private long getTrashCatId() {
        return CategoryUtils.getDefaultCategoryId(mContext, "Trash");
    }

    /**
     * Creates the trash category when the lookup returns -1, then assigns each memo to it and sets
     * a sync state and modified time. Nothing is persisted until the single updateMemos call after
     * the loop.
     */
    public void moveToTrashCategory(ArrayList<Memo> memoList) {
        long trashCatId = getTrashCatId();
        if (trashCatId == -1L) {
            trashCatId = CategoryUtils.createTrashCategory(mContext);
        }

        final long panelId = PanelUtils.getPanelId(mContext);

        final int size = memoList.size();
        int count = 0;
        long manyFileTaskInterval = getMinWaitInterval(size);

        for (Memo memo : memoList) {
            // A single memo skips the sleep. For larger lists the per-item interval keeps the
            // total pause near 500 ms.
            if (size != 0x1) {
                try {
                    Thread.sleep(manyFileTaskInterval);
                } catch (InterruptedException e) {
                    Log.d(LOG_TAG, "InterruptedException " + e);
                }
            }
            memo.setCategoryId(trashCatId);
            // locked memos under Evernote sync get a different sync state
            if (memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED
                    && SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
                memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
            } else {
                memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            }
            memo.setModifiedTime(System.currentTimeMillis());
            //if the deleted memo is from homemessage
            if (panelId != -1L
                    && memo.getId() == panelId) {
                PanelUtils.clearHomePanel(mContext, false);
            }
            if (mProgressUpdateListener != null) {
                mProgressUpdateListener.progressUpdate(++count);
            }
        }

        mMemoFacade.updateMemos(memoList, true);
        // Sends one move broadcast per memo, each with a single-element id array and
        // contain_trash_memo set to false. They go out only after the batch update has stored the
        // trash category.
        for(Memo memo : memoList) {
            long[] id = new long[] {memo.getId()};
            MemoChangeBroadcast.sendMoveMemo(mContext, id, trashCatId, false);
        }
    }

    /**
     * Splits a 500 ms budget across the list by integer division: 4 memos give 125 ms each, 3 give
     * 166 ms (498 ms in total), and more than 500 memos give 0. A size of zero or less returns 0.
     */
    private long getMinWaitInterval(int size) {
        if (size <= 0) {
            return 0;
        }

        long minWaitTime = 500;
        return minWaitTime / size;
    }
}
