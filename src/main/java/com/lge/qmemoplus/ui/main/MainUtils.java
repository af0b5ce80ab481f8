/*
 * Starts the matching editor activity from the main screen. openEditor compares the category id
 * with the default ids of the scratch art and coloring book categories to choose a new scratch
 * memo, a coloring design or a regular new memo. startEditorActivity and startViewEditorActivity
 * load an existing memo, stop when storage is full or the memo is syncing, and send scratch and
 * coloring memos to their own activities. Regular memos open through implicit intent actions.
 * Locked memos are started for a result under REQ_CODE_OPENED_LOCKED_MEMO, so the result returns
 * to the calling activity.
 */
package com.lge.qmemoplus.ui.main;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.editor.coloring.ColoringDesignActivity;
import com.lge.qmemoplus.ui.editor.coloring.ColoringEditorActivity;
import com.lge.qmemoplus.ui.editor.coloring.ScratchActivity;
import com.lge.qmemoplus.ui.staggered.ViewStatus;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.List;

public class MainUtils {

    /**
     * The scratch check runs first; any id that matches neither default category opens a regular
     * new memo.
     */
    public static void openEditor(Activity activity, long categoryId, int viewStatus) {
        if (CategoryUtils.getDefaultCategoryId(activity,"Scratch art") == categoryId) {
            // Passes -1L as the memo id, whereas the existing-memo paths pass a real id.
            startScratchActivity(activity, -1L);
        } else if (CategoryUtils.getDefaultCategoryId(activity,"Coloring book") == categoryId) {
            startColoringDesignActivity(activity);
        } else {
            openEditorNewMemo(activity, categoryId, viewStatus);
        }
    }

    public static void openEditorNewMemo(Activity activity, long categoryId, int viewStatus) {
        // A null or finishing activity is ignored, and when the storage check returns true nothing
        // is launched.
        if (activity != null && !activity.isFinishing()) {
            if (StorageUtils.isStorageFullAndShowDialog(StorageUtils.STORAGE_FULL_SIZE_KB, activity)) {
                return;
            }

            CommonUtils.addMLTLog(activity, "Qmemo_Newmemo", "NewMemo");

            Intent intent = new Intent();
            intent.putExtra("category_id", categoryId);
            // view status 5 is the private (locked) memo view
            if (ViewStatus.VIEW_SHOW_LOCKED_MEMO == viewStatus) {
                intent.putExtra("lock_mode", true);
                intent.setAction("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
                activity.startActivityForResult(intent, CommonUiConstant.REQ_CODE_OPENED_LOCKED_MEMO);
            } else {
                intent.setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Unlike openEditorNewMemo, it also refuses a destroyed activity, and it loads the memo first
     * so that a missing memo or one whose sync status is syncing is never opened.
     */
    public static void startEditorActivity(Activity activity, MemoFacade memoFacade, long id, boolean locked, String query) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (StorageUtils.isStorageFullAndShowDialog(
                    StorageUtils.STORAGE_FULL_SIZE_KB, activity)) {
                return;
            }

            Memo memo = memoFacade.loadMemo(id);
            if (memo == null) {
                return;
            } else if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_SYNCING) {
                Toast.makeText(activity, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                return;
            }

            // type 2 is a scratch art memo, type 1 a coloring book memo
            if (memo.getType() == DataConstant.Memo.TYPE_SCRATCH) {
                startScratchActivity(activity, id);
                return;
            } else if (memo.getType() == DataConstant.Memo.TYPE_COLORING) {
                startColoringEditorActivity(activity, id);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("memo_id", id);
            intent.putExtra("search_keyword", query);

            // A basic options bundle carries no special animation.
            ActivityOptions options = ActivityOptions.makeBasic();
            if (locked) {
                intent.setAction("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
                activity.startActivityForResult(intent, CommonUiConstant.REQ_CODE_OPENED_LOCKED_MEMO, options.toBundle());
            } else {
                intent.setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
                activity.startActivity(intent, options.toBundle());
            }
        }
    }

    /**
     * Does the same checks and routing as startEditorActivity; the only difference is that an
     * unlocked memo launches with SINGLE_TOP and CLEAR_TOP, so an editor already in the task is
     * reused and the activities above it are closed instead of a second editor being stacked.
     */
    public static void startViewEditorActivity(Activity activity, MemoFacade memoFacade, long id,
                                  boolean locked, String query) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (StorageUtils.isStorageFullAndShowDialog(
                    StorageUtils.STORAGE_FULL_SIZE_KB, activity)) {
                return;
            }

            Memo memo = memoFacade.loadMemo(id);
            if (memo == null) {
                return;
            } else if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_SYNCING) {
                Toast.makeText(activity, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                return;
            }

            if (memo.getType() == DataConstant.Memo.TYPE_SCRATCH) {
                startScratchActivity(activity, id);
                return;
            }else if (memo.getType() == DataConstant.Memo.TYPE_COLORING) {
                startColoringEditorActivity(activity, id);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("memo_id", id);
            intent.putExtra("search_keyword", query);

            ActivityOptions options = ActivityOptions.makeBasic();
            if (locked) {
                intent.setAction("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
                activity.startActivityForResult(intent, CommonUiConstant.REQ_CODE_OPENED_LOCKED_MEMO, options.toBundle());
            } else {
                intent.setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent, options.toBundle());
            }
        }
    }

    /**
     * Uses an explicit intent; the memo id is -1L from openEditor or a loaded memo's id from the
     * editor starters.
     */
    private static void startScratchActivity(Activity activity, long id) {
        Intent intent = new Intent();
        intent.setClass(activity, ScratchActivity.class);
        intent.putExtra("memo_id", id);
        activity.startActivity(intent);
    }

    /**
     * Carries no extras, unlike the scratch and coloring editor launches.
     */
    public static void startColoringDesignActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ColoringDesignActivity.class);
        activity.startActivity(intent);
    }

    private static void startColoringEditorActivity(Activity activity, long memoId) {
        Intent intent = new Intent();
        intent.setClass(activity, ColoringEditorActivity.class);
        intent.putExtra("memo_id", memoId);
        activity.startActivity(intent);
    }

    private static Pair[] buildPairArray(List<Pair> listOfPairs) {

        int size = listOfPairs.size();

        Pair[] pairs = new Pair[size];

        for (int i=0; i<size; i++) {
            pairs[i] = listOfPairs.get(i);
        }

        return pairs;
    }
}
