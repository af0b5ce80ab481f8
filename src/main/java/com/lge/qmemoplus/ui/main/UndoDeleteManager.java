/*
 * Moves a swiped memo into a trash category instead of erasing it, then shows a bottom popup with
 * an undo button for five seconds. deleteMemo saves the memo's category, modified time and sync
 * status into fields, and undoDelete later writes those saved values back, saves the memo and
 * broadcasts the move. Because deleteMemo overwrites those fields, only the most recent deletion
 * can be undone. Each path ends with hideUndoPopup, which dismisses the window and cancels the
 * countdown, so at most one popup and one timer exist at once.
 */
package com.lge.qmemoplus.ui.main;

import android.app.Activity;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonPopupWindow;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.PanelUtils;
import com.lge.qmemoplus.utils.CommonUtils;

/**
 * Holds the one memo that can be restored along with its saved state, and the popup that offers
 * the undo.
 */
public class UndoDeleteManager {

    private static final long WINDOW_SHOW_TIME = 5000;
    private static final long WINDOW_SHOW_INTERVAL = 500;
    private static final long ANIMATE_DURATION = 300;

    private Activity mActivity;
    private ViewGroup mParentLayout;
    private View mContentView;
    private Memo mMemo;
    private long mPreviousCategory;
    private long mPreviousModifiedTime;
    private int mPreviousSyncStatus;
    private CommonPopupWindow mPopupWindow;
    private View mPopupView;
    private int mMarginTop;
    /**
     * List position given to deleteMemo and passed back to the listener on undo; reset to 0 once
     * the undo is used.
     */
    private int mUndoViewPosition;
    private CountDownTimer mTimer = null;
    private OnUndoListener mOnUndoListener;

    public interface OnUndoListener {
        void successUndo(int position, Memo memo);
    }

    public UndoDeleteManager(Activity activity, ViewGroup viewGroup, View contentView) {
        mActivity = activity;
        mParentLayout = viewGroup;
        mContentView = contentView;
        // Inflated once with no parent, then reused as the content of every new CommonPopupWindow
        // that showUndoPopup creates.
        mPopupView = mActivity.getLayoutInflater().inflate(R.layout.undo_delete_popup, null);
    }

    public void setOnUndoListener(OnUndoListener onUndoListener) {
        mOnUndoListener = onUndoListener;
    }

    public void setMarginTop(int marginTop) {
        mMarginTop = marginTop;
    }

    public void showUndoPopup() {
        // Dismisses any window already showing before a new one is built, so repeated deletes
        // never stack popups.
        hideUndoPopup();
        final Resources res = mActivity.getResources();
        int undoDeleteHeight = res.getDimensionPixelSize(R.dimen.undo_delete_toast_height);

        mPopupWindow = new CommonPopupWindow(mPopupView, mContentView.getWidth(),
                undoDeleteHeight, false, mActivity);
        mPopupWindow.setOutsideTouchable(false);

        // Starts fully transparent so the 300 ms fade-in below is visible, and also resets the
        // alpha of 0 left by the previous fade-out.
        mPopupView.setAlpha(0.0f);

        // Y offset from the parent's top, placing the popup's bottom edge above the content view's
        // bottom. For example, top 0, height 2000, popup height 150, mMarginTop 100 and bottom
        // margin 50 give 1700.
        int locationY = (mContentView.getTop() + mContentView.getHeight()) - undoDeleteHeight
                - mMarginTop - res.getDimensionPixelSize(R.dimen.undo_delete_toast_bottom_margin);

        mPopupWindow.showAtLocation(mParentLayout,
                Gravity.START | Gravity.TOP, 0, locationY);
        mPopupView.animate().alpha(1.0f).setDuration(ANIMATE_DURATION);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Only onFinish does work: after 5000 ms the view fades out over 300 ms, and the end
        // action then hides the popup.
        mTimer = new CountDownTimer(WINDOW_SHOW_TIME, WINDOW_SHOW_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mPopupView.animate().alpha(0.0f).setDuration(ANIMATE_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                hideUndoPopup();
                            }
                        });
            }
        }.start();

        // The listener is reattached on each show because the same view is reused.
        mPopupView.findViewById(R.id.undo_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoDelete();
            }
        });
    }

    public void hideUndoPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * If no memo is pending, for example after a second tap, only the log entry is written.
     */
    public void undoDelete() {
        CommonUtils.addMLTLog(mActivity, "Qmemo_Swipe", "Undo");
        if (mMemo != null) {
            mMemo.setCategoryId(mPreviousCategory);
            mMemo.setModifiedTime(mPreviousModifiedTime);
            mMemo.setIsSynced(mPreviousSyncStatus);
            long[] id = {mMemo.getId()};
            new MemoFacade(mActivity).updateMemo(mMemo);
            MemoChangeBroadcast.sendMoveMemo(mActivity, id, mPreviousCategory, false);
            hideUndoPopup();

            if (mOnUndoListener != null) {
                mOnUndoListener.successUndo(mUndoViewPosition, mMemo);
            }

            // Cleared so the same memo cannot be restored twice.
            mMemo = null;
            mUndoViewPosition = 0;
        }
    }

    public void deleteMemo(Memo item, int position) {
        mUndoViewPosition = position;
        // Any earlier memo still awaiting undo stays in the trash, because its saved state is
        // overwritten just below.
        hideUndoPopup();
        mMemo = item;
        mPreviousCategory = mMemo.getCategoryId();
        mPreviousModifiedTime = mMemo.getModifiedTime();
        mPreviousSyncStatus = mMemo.getIsSynced();

        MemoFacade memoFacade = new MemoFacade(mActivity);
        // A result of -1 means no trash category exists yet, so one is created and its id used.
        long id = CategoryUtils.getDefaultCategoryId(mActivity, "Trash");
        if (id == -1) {
            id = CategoryUtils.createTrashCategory(mActivity);
        }
        item.setCategoryId(id);
        // Marks the memo as needing sync and stamps the current time, so the move to trash is a
        // normal modification.
        item.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        item.setModifiedTime(System.currentTimeMillis());
        memoFacade.updateMemo(item);
        long[] memoId = {item.getId()};
        MemoChangeBroadcast.sendMoveMemo(mActivity, memoId, id, false);

        long panelId = PanelUtils.getPanelId(mActivity);
        // If this memo is the one that PanelUtils reports for the home panel, the panel is
        // cleared; -1 means no panel memo is set.
        if (panelId != -1 && mMemo.getId() == panelId) {
            PanelUtils.clearHomePanel(mActivity);
        }

        showUndoPopup();
    }
}
