/*
 * Runs the bulk actions on memos picked in the main list: delete or move to trash, share back to a
 * calling activity, export or share as files, move between categories, and lock or unlock. Each
 * action copies the caller's selection, shows a progress dialog held in the shared
 * mGeneralProgressDialog field, does the work in an AsyncTask's background step, and reports
 * through OnProcessingListener (show, end, cancel) and a toast. Memos whose sync status is syncing
 * are skipped or removed; when every selected memo is skipped, a "sync in progress" toast replaces
 * the normal result. Lock and unlock save each memo as a new row, move its objects, paths,
 * reminder and files to the new id, then delete the old rows.
 */
package com.lge.qmemoplus.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.compatible.ProgressUpdateListener;
import com.lge.qmemoplus.compatible.image.MemoMultiPageExporter;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.CategoryUtils.ExtendCategory;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.reminder.ReminderManager;
import com.lge.qmemoplus.reminder.ReminderNotiManager;
import com.lge.qmemoplus.reminder.ReminderUtils;
import com.lge.qmemoplus.share.ShareDataType;
import com.lge.qmemoplus.share.SharePopupUtils;
import com.lge.qmemoplus.ui.category.CategoryListDialog;
import com.lge.qmemoplus.ui.dialog.ExportShareDialog;
import com.lge.qmemoplus.ui.dialog.GeneralProgressDialog;
import com.lge.qmemoplus.ui.editor.MemoSaveManagerHelper;
import com.lge.qmemoplus.ui.editor.PanelUtils;
import com.lge.qmemoplus.ui.main.CategoryManager;
import com.lge.qmemoplus.ui.staggered.StaggeredAdapter;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class MainProcessing {

    private static final String LOG_TAG = MainProcessing.class.getSimpleName();
    /**
     * Action codes for main-screen operations. Within this class only ACTION_LOCK is read: delete
     * code compares lockedViewStatus against it to mean the selection comes from the locked-memo
     * view, which changes both the dialog wording and the delete path.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SEARCH = 1;
    public static final int ACTION_SYNC_NOW = 2;
    public static final int ACTION_IMPORT = 3;
    public static final int ACTION_EXPORT = 4;
    public static final int ACTION_LOCK = 5;
    public static final int ACTION_UNLOCK = 6;
    public static final int ACTION_SHOW_LOCKED_MEMO = 7;
    public static final int ACTION_MOVE = 8;
    public static final int ACTION_DELETE = 9;
    public static final int ACTION_SHARE = 10;
    public static final int ACTION_SHARE_RESULT = 11;
    public static final int ACTION_SORT  = 12;
    public static final int ACTION_SETTINGS = 13;
    public static final int ACTION_NEW_MEMO = 14;
    public static final int ACTION_MEMO_CAMERA = 15;
    public static final int ACTION_EMPTY_TRASH = 16;
    public static final int ACTION_HELP = 18;
    public static final int ACTION_SELECT = 19;
    /**
     * May be null; every processing* helper checks it before forwarding, so actions still run
     * without a listener.
     */
    private OnProcessingListener mProcessingListener;
    /**
     * One progress dialog slot shared by all tasks. Each task puts a new dialog here before its
     * work starts, and dismissProcessingDialog sets it back to null, so progress updates that
     * arrive later are dropped by their null checks.
     */
    private GeneralProgressDialog mGeneralProgressDialog;
    private Activity mActivity;
    /**
     * Rebuilt on each showCategoryChangeDialog call; the default click handler reads it by the
     * clicked position, so its order must match the names and icons given to the list adapter.
     */
    private ArrayList<ExtendCategory> mCategoryMoveList;
    /**
     * Keeps the last category dialog so isCategoryDialogShowing can report whether it is still on
     * screen.
     */
    private AlertDialog mCategoryDialog = null;
    /**
     * Set only by the four-argument lockMemo; LockAsyncTask.onPostExecute calls it with the last
     * new memo id when the lock came from the editor.
     */
    private OnLockFinishListener mOnLockFinishListener;

    public MainProcessing(Activity activity) {
        mActivity = activity;
    }

    public void setProcessingListener(OnProcessingListener processListener) {
        mProcessingListener = processListener;
    }

    public OnProcessingListener getProcessingListener() {
        return mProcessingListener;
    }

    public void processingEnd() {
        if (mProcessingListener != null) {
            mProcessingListener.onProcessingEnd();
        }
    }

    /**
     * LockAsyncTask passes !isLock here, so the flag is true after an unlock and false after a
     * lock.
     */
    private void processingEnd(boolean isAgreedToExport) {
        if (mProcessingListener != null) {
            mProcessingListener.onProcessingEnd(isAgreedToExport);
        }
    }

    public void processingCancel() {
        if (mProcessingListener != null) {
            mProcessingListener.onProcessingCancel();
        }
    }

    public void processingShow() {
        if (mProcessingListener != null) {
            mProcessingListener.onProcessingShow();
        }
    }

    /**
     * Builds the confirmation text in layers, each able to override the one before: category
     * wording (coloring pages, scratch drawings or plain memos), then singular wording for one or
     * no memo, then permanent-delete wording for the trash or locked view, then empty-trash
     * wording above all. Delete hands the same arguments to deleteMemo; Cancel and back both call
     * processingCancel. Returns the dialog already shown.
     */
    public AlertDialog showDeleteMemoDialog(final StaggeredAdapter stAdapter,
            final ArrayList<Memo> selectedList, final long currentCategoryId,
            final int lockedViewStatus, final boolean isEmptyTrash) {
        // The three default-category ids are looked up by their fixed keys and compared to the
        // current category to pick the wording.
        long trashCatId = CategoryUtils.getDefaultCategoryId(mActivity, "Trash");
        boolean isTrashCategory = currentCategoryId == trashCatId ? true : false;
        long coloring = CategoryUtils.
                getDefaultCategoryId(mActivity, "Coloring book");
        boolean isColoring = currentCategoryId == coloring;
        long scratch = CategoryUtils.
                getDefaultCategoryId(mActivity, "Scratch art");
        boolean isScratch = currentCategoryId == scratch;
        String delete_multi_memo_message = mActivity.getString(R.string.delete_multi_memo_message);

        String message;
        if (isColoring) {
            message = mActivity.getString(
                    R.string.delete_the_selected_items, mActivity.getString(R.string.coloring_pages));
        } else if (isScratch) {
            message = mActivity.getString(
                    R.string.delete_the_selected_items, mActivity.getString(R.string.scratch_drawings));
        } else {
            message = delete_multi_memo_message;
        }

        // Uses <= 1, so an empty selection also gets the single-memo wording.
        if (selectedList.size() <= 1) {
            message = mActivity.getString(R.string.delete_this_memo);
            if (isColoring) {
                message = mActivity.getString(
                        R.string.delete_this_item, mActivity.getString(R.string.coloring_page));
            } else if (isScratch) {
                message = mActivity.getString(
                        R.string.delete_this_item, mActivity.getString(R.string.scratch_drawing));
            }
        }

        // Example: two memos selected in the trash with no coloring or scratch item give
        // delete_selected_memos_permanently; with a coloring item among them the file wording
        // permanently_delete_selected_files is used instead. A null adapter always means the memo
        // wording.
        if (isTrashCategory || lockedViewStatus == ACTION_LOCK) {
            String delete_selected_memos_permanently = mActivity.getString(
                    R.string.delete_selected_memos_permanently);
            message = stAdapter != null && stAdapter.includeSelectedColoringAndScratch() ?
                mActivity.getString(R.string.permanently_delete_selected_files) :
                    delete_selected_memos_permanently;
            if (selectedList.size() <= 1) {
                String delete_memo_permanently = mActivity.getString(R.string.delete_memo_permanently);
                message = stAdapter != null && stAdapter.includeSelectedColoringAndScratch() ?
                        mActivity.getString(R.string.permanently_delete_file) :
                        delete_memo_permanently;
            }
        }

        // Emptying the trash overrides every earlier choice of message.
        if (isEmptyTrash) {
            message = mActivity.getString(R.string.delete_all_memos_permanently2);
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
        ab.setMessage(message)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                processingCancel();
                            }
                        })
                .setPositiveButton(isEmptyTrash ? R.string.empty_trash : R.string.delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Logs the delete event before dismissing, then starts the
                                // background delete with the values captured when the dialog was
                                // built.
                                CommonUtils.addMLTLog(mActivity.getApplicationContext(), "Qmemo_Delete");
                                dialog.dismiss();
                                deleteMemo(selectedList, lockedViewStatus, currentCategoryId, isEmptyTrash);
                            }
                        });

        ab.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                processingCancel();
            }
        });

        return ab.show();
    }

    /**
     * Strips the top and bottom padding of the framework "message" view, then, unless the user's
     * font scale is below 1.0, shrinks the text of the title, progress number, progress percent
     * and both buttons. Views are looked up by framework id names; any that are missing arrive as
     * null and reduceTextSize ignores them.
     */
    public void reduceLayout(AlertDialog dialog) {
        TextView message = (TextView) dialog.findViewById(
                mActivity.getResources().getIdentifier("message", "id", "android"));
        if (message != null) {
            message.setPaddingRelative(message.getPaddingStart(), 0, message.getPaddingEnd(), 0);
        }
        // A font scale below 1.0 already makes text smaller than normal, so only the padding
        // change applies.
        if (mActivity.getResources().getConfiguration().fontScale < 1.0f) {
            return;
        }
        reduceTextSize(message);
        reduceTextSize(dialog.findViewById(
                mActivity.getResources().getIdentifier("alertTitle", "id", "android")));
        reduceTextSize(dialog.findViewById(
                mActivity.getResources().getIdentifier("progress_number", "id", "android")));
        reduceTextSize(dialog.findViewById(
                mActivity.getResources().getIdentifier("progress_percent", "id", "android")));
        reduceTextSize(dialog.findViewById(
                mActivity.getResources().getIdentifier("button1", "id", "android")));
        reduceTextSize(dialog.findViewById(
                mActivity.getResources().getIdentifier("button2", "id", "android")));
    }

    /**
     * getTextSize returns pixels; dividing by scaledDensity converts to sp, and dividing again by
     * fontScale cancels the user's font scaling, and setTextSize(float) takes sp. Example: density
     * 3, fontScale 1.3, scaledDensity 3.9, a 14sp text is 54.6px; 54.6 / 3.9 / 1.3 = 10.77sp,
     * which renders at 42px, the size 14sp would have at scale 1.0.
     */
    public void reduceTextSize(View view) {
        if (view == null) {
            return;
        }
        float displayDensity = mActivity.getResources().getDisplayMetrics().scaledDensity;
        float fontScale = mActivity.getResources().getConfiguration().fontScale;
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(
                    ((TextView) view).getTextSize() / displayDensity / fontScale);
        } else if (view instanceof Button) {
            ((Button) view).setTextSize(
                    ((Button) view).getTextSize() / displayDensity / fontScale);
        }
    }

    /**
     * Runs the delete in the background. Syncing memos are removed first; from the locked view the
     * rest go to deleteMemos with false as the last argument, from the trash or when emptying it
     * to deleteMemos with true, and anywhere else they are moved to the trash category.
     * MemoDeleteManager reports progress through the ProgressUpdateListener bridge of
     * ProgressUpdatableAsyncTask.
     */
    public void deleteMemo(final ArrayList<Memo> selectedList, final int lockedViewStatus, final long currentCategoryId,
            final boolean isEmptyTrash) {
        new ProgressUpdatableAsyncTask() {
            private int mSelectedSize = 0;
            private int mRemoveListCount = 0;
            private boolean mIsTrashCategory = false;
            ArrayList<Memo> mSelectedListCopy = new ArrayList<Memo>();

            @Override
            protected void onPreExecute() {
                // The copy is filled on the UI thread before the background step, and
                // removeNotEditableMemo later shrinks only this copy, so the caller's list is left
                // as it was.
                mSelectedListCopy.addAll(selectedList);
                mSelectedSize = mSelectedListCopy.size();
                processingShow();

                long trashCatId = CategoryUtils.getDefaultCategoryId(mActivity, "Trash");
                if (currentCategoryId == trashCatId) {
                    mIsTrashCategory = true;
                }
                // A single memo moved to the trash gets no progress dialog; only empty-trash,
                // deletes inside the trash, and selections of two or more show the horizontal bar.
                if (isEmptyTrash || mIsTrashCategory || mSelectedSize > 1) {
                    mGeneralProgressDialog = new GeneralProgressDialog(mActivity);
                    mGeneralProgressDialog.showHorizontalProgressDialog(R.string.deleting,
                            R.string.take_long_tie_for_large_file,
                            mSelectedSize);
                }
                super.onPreExecute();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                MemoDeleteManager deleteMgr
                                        = new MemoDeleteManager(mActivity.getApplicationContext(), true);
                deleteMgr.setProgressUpdateListener(this);

                // When the number removed equals the selection size nothing is left to delete;
                // onPostExecute compares the same two counts and shows the "sync in progress"
                // toast. An empty selection gives 0 == 0 and takes this path too.
                if ((mRemoveListCount = removeNotEditableMemo(mSelectedListCopy)) == mSelectedSize) {
                    return null;
                }

                if (lockedViewStatus == ACTION_LOCK) {
                    deleteMgr.deleteMemos(mSelectedListCopy, SyncManager.isLogicalDelete(), false);
                } else {
                    if (isEmptyTrash || mIsTrashCategory) {
                        deleteMgr.deleteMemos(mSelectedListCopy, SyncManager.isLogicalDelete(), true);
                    } else {
                        deleteMgr.moveToTrashCategory(mSelectedListCopy);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> fileuris) {
                // Listener is told first, then the dialog is dismissed; mGeneralProgressDialog may
                // be null here when no dialog was shown, which dismissProcessingDialog tolerates.
                processingEnd();
                dismissProcessingDialog();
                if (mSelectedSize == mRemoveListCount) {
                    Toast.makeText(mActivity, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (mGeneralProgressDialog != null) {
                    mGeneralProgressDialog.progressUpdate(progress[0], mSelectedSize);
                }
            }
        }.execute();
    }

    /**
     * Renders the memo to page images with the shared exporter into the memo's share directory,
     * registers each image with MediaStore using a mime type from its file extension, and appends
     * the returned uri string with type code 1. Images whose MediaStore insert returns null are
     * left out without error.
     */
    private void getMemoImage(Context context, Memo m,
            ArrayList<String> list, ArrayList<Integer> typeList, MemoMultiPageExporter me) {
        me.setExportInfo(m, 0, 1, 0, FileUtils.getQMemoPlusShareDir(context, m.getId()));
        me.startExport(m.getIsLocked());
        ArrayList<Uri> imgList = me.getExportedList();
        if (imgList != null) {
            for (int j = 0; j < imgList.size(); j++) {
                String destFileName = imgList.get(j).getPath();
                final String mimeType = "image/" + MediaUtils.getTypeFromExtension(destFileName);
                Uri uri = MediaUtils.insertFileToMediaStore(context, new File(destFileName), mimeType);
                if (uri == null) {
                    continue;
                }
                list.add(uri.toString());
                typeList.add(1);
            }
        }
    }

    private void getMemoObjectForAttachment(Context context,
            Memo m, MemoObject mo, ArrayList<String> list,
            ArrayList<Integer> typeList) {
        String mimeType;
        String folderName = "images";
        int objectType = mo.getType();
        String fileName = mo.getFileName();
        String extension = MediaUtils.getTypeFromExtension(fileName);
        if (objectType == DataConstant.MemoObject.OBJECT_TYPE_AUDIO) {
            mimeType = "audio/" + extension;
            folderName = "audios";
        } else if (objectType == DataConstant.MemoObject.OBJECT_TYPE_VIDEO) {
            mimeType = "video/" + extension;
            folderName = "videos";
        } else {
            if (objectType == DataConstant.MemoObject.OBJECT_TYPE_IMAGE) {
                mimeType = "image/" + extension;
            } else {
                mimeType = "image/*";
            }
        }

        String srcFileName = FileUtils.getAbsolutePath(
                context, m.getId(), folderName, mo.getFileName(), m.getIsLocked());

        if (TextUtils.isEmpty(srcFileName)) {
            return;
        }
        String destFileName = FileUtils.getQMemoPlusShareDir(context, m.getId())
                + File.separator + mo.getFileName();

        if (FileUtils.copy(srcFileName, destFileName) == false) {
            return;
        }

        Uri uri = MediaUtils.insertFileToMediaStore(context,
                new File(destFileName), mimeType);
        if (uri == null) {
            return;
        }

        list.add(uri.toString());
        typeList.add(mo.getType());
    }

    /**
     * Walks the memo's stored objects in load order and appends, to parallel lists, either a
     * MediaStore uri for file objects or raw text, with 0 as the type code for text entries.
     */
    private void getMemoAllObject(Context context, MemoFacade facade, Memo m,
            ArrayList<String> list, ArrayList<Integer> typeList) {
        List<MemoObject> moList = facade.loadMemoObjects(m.getId());
        for (MemoObject mo : moList) {
            // types 1, 3 and 4 carry attached files; 0 and 5 carry text
            if (mo.getType() == DataConstant.MemoObject.OBJECT_TYPE_IMAGE ||
                    mo.getType() == DataConstant.MemoObject.OBJECT_TYPE_AUDIO ||
                    mo.getType() == DataConstant.MemoObject.OBJECT_TYPE_VIDEO) {
                getMemoObjectForAttachment(context, m, mo, list, typeList);
            } else if (mo.getType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                // Text is trimmed, then runs of blank lines are collapsed by repeating replaceAll
                // until no "\n\n" remains. Example: "a\n\n\n\nb" becomes "a\n\nb" after one pass
                // and "a\nb" after the second.
                String text = mo.getDescRaw().trim();
                if (!TextUtils.isEmpty(text)) {
                    while (text.contains("\n\n")) {
                        text = text.replaceAll("\n\n", "\n");
                    }
                    if (text.equals("\n")) {
                        continue;
                    }
                    list.add(text);
                    typeList.add(0);
                }
            } else if (mo.getType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
                // Checkbox labels are added as given, without trimming, and share the text type
                // code 0.
                String name = mo.getDescRaw();
                if (!TextUtils.isEmpty(name)) {
                    list.add(name);
                    typeList.add(0);
                }
            }
        }
    }

    /**
     * Builds a result Intent for the activity that started this screen, sets it as the result and
     * finishes the activity. Memos are sorted by ascending id, then packed either as text and
     * images per memo or as exported LQM files; syncing memos are counted in mSkipCount and left
     * out. RESULT_CANCELED is returned only when every memo was skipped.
     */
    public void shareAndFinishResultOk(final Context context,
            final int shareType,final ArrayList<Memo> selectedList) {
        new AsyncTask<Void, Integer, Intent>() {
            long mMinWaitInterval = 500;
            int mSelectListCount;
            int mSkipCount = 0;
            ArrayList<Memo> mSelectedListCopy = new ArrayList<Memo>();
            MemoMultiPageExporter mMemoMultiPageExporter;

            @Override
            protected void onPreExecute() {
                mSelectedListCopy.addAll(selectedList);
                mSelectListCount = mSelectedListCopy.size();
                mGeneralProgressDialog = new GeneralProgressDialog(mActivity);
                mGeneralProgressDialog.showHorizontalProgressDialog(R.string.processing,
                        R.string.take_long_tie_for_large_file, mSelectListCount);
                super.onPreExecute();
                mMemoMultiPageExporter = new MemoMultiPageExporter(context);
            }

            @Override
            protected Intent doInBackground(Void... params) {
                Collections.sort(mSelectedListCopy, new Comparator<Memo>() {
                    @Override
                    public int compare(Memo m1, Memo m2) {
                        if (m1.getId() > m2.getId()) {
                            return 1;
                        } else if (m1.getId() < m2.getId()) {
                            return -1;
                        }
                        return 0;
                    }
                });
                // Spreads a fixed pause of about 500 ms over the whole selection: with four memos
                // each iteration sleeps 125 ms.
                mMinWaitInterval = mMinWaitInterval / mSelectListCount;

                Intent intent = new Intent();
                if (shareType == ShareDataType.SHARE_TYPE_TEXT_IMAGE) {
                    shareTextImage(intent);
                } else if (shareType == ShareDataType.SHARE_TYPE_LQM) {
                    shareLqm(intent);
                }

                return intent;
            }

            // Each memo i of the sorted list is written as two parallel extras, SHARE_LIST_i with
            // strings and SHARE_TYPE_i with type codes. A skipped memo leaves its index unused,
            // while LENGTH is the full count including skipped memos, so a reader iterating
            // 0..LENGTH-1 must allow for absent keys.
            private void shareTextImage(Intent intent) {
                MemoFacade memoFacade = new MemoFacade(context);
                ArrayList<String> memoList;
                ArrayList<Integer> typeList;
                int i;
                int progress = 0;

                for (i = 0; i < mSelectedListCopy.size(); i++) {
                    try {
                        Thread.sleep(mMinWaitInterval);
                    } catch (InterruptedException ex) {
                        Log.d(LOG_TAG, "InterruptedException " + ex);
                    }

                    Memo m = mSelectedListCopy.get(i);
                    if (!isEditableMemo(m)) {
                        mSkipCount++;
                        continue;
                    }
                    memoList = new ArrayList<String>();
                    typeList = new ArrayList<Integer>();
                    getMemo(memoFacade, m, memoList, typeList, context, mMemoMultiPageExporter);
                    intent.putStringArrayListExtra("SHARE_LIST_" + i, memoList);
                    intent.putIntegerArrayListExtra("SHARE_TYPE_" + i, typeList);
                    // Progress counts only memos actually packed, so it can stay below the bar
                    // maximum when some are skipped.
                    publishProgress(++progress);
                }

                intent.putExtra("LENGTH", mSelectedListCopy.size());
            }

            // Exports each editable memo to an LQM file in its share directory and collects
            // FileProvider uri strings in LQM_LIST. One file is also set as the intent data; two
            // or more go into ClipData, and the read grant flag lets the receiving app open those
            // uris. An empty export result or null uri skips that memo without counting it in
            // mSkipCount.
            private void shareLqm(Intent intent) {
                ArrayList<String> lqmList = new ArrayList<String>();
                LQMExporter lqmExporter = new LQMExporter(context);
                int i =0;
                for (Memo m : mSelectedListCopy) {
                    try {
                        Thread.sleep(mMinWaitInterval);
                    } catch (InterruptedException ex) {
                        Log.d(LOG_TAG, "InterruptedException " + ex);
                    }

                    String destDir = FileUtils.getQMemoPlusShareDir(mActivity, m.getId());
                    if (!isEditableMemo(m)) {
                        mSkipCount++;
                        continue;
                    }
                    String destFile = lqmExporter.start(m.getId(), destDir);
                    if (TextUtils.isEmpty(destFile)) {
                        continue;
                    }
                    Uri contentUri = MediaUtils.getFileUriFromFileProvider(mActivity, new File(destFile));
                    if (contentUri == null) {
                        continue;
                    }
                    lqmList.add(contentUri.toString());
                    publishProgress(++i);
                }
                intent.putStringArrayListExtra("LQM_LIST",lqmList);
                int length = lqmList.size();
                // With no files neither data nor clip data is set; only the empty LQM_LIST extra
                // and the flag remain.
                if (length == 1) {
                    intent.setData(Uri.parse(lqmList.get(0)));
                } else if (length > 1) {
                    intent.setClipData(makeClipData(lqmList));
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // The Intent is set as the result in both cases; only the result code changes.
                int resultCode = Activity.RESULT_CANCELED;
                if (mSkipCount == mSelectListCount) {
                    Toast.makeText(mActivity, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                } else {
                    // Called directly on the UI thread to fill the bar to its maximum before the
                    // activity finishes.
                    onProgressUpdate(mSelectListCount);
                    resultCode = Activity.RESULT_OK;
                }
                mActivity.setResult(resultCode, intent);
                mActivity.finish();
                dismissProcessingDialog();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (mGeneralProgressDialog != null) {
                    mGeneralProgressDialog.progressUpdate(progress[0], mSelectListCount);
                }
            }
        }.execute();
    }

    /**
     * The first uri seeds the ClipData labelled LQM_LIST and the rest are appended in order. The
     * list must not be empty because element 0 is read unconditionally; shareLqm calls it only
     * with two or more entries.
     */
    private ClipData makeClipData(ArrayList<String> lqmList) {
        int length = lqmList.size();
        ClipData clipData = ClipData.newRawUri("LQM_LIST", Uri.parse(lqmList.get(0)));
        for (int i = 1; i < length; i++) {
            Uri contentUri = Uri.parse(lqmList.get(i));
            if (contentUri != null) {
                clipData.addItem(new ClipData.Item(contentUri));
            }
        }
        return clipData;
    }

    /**
     * A memo with a non-empty draw image is shared as rendered page images; otherwise each text,
     * checkbox and media object is shared separately.
     */
    private void getMemo(MemoFacade memoFacade, Memo m, ArrayList<String> memoList,
            ArrayList<Integer> typeList, Context context, MemoMultiPageExporter me) {
        if (TextUtils.isEmpty(m.getDrawImage()) == true) {
            getMemoAllObject(context, memoFacade, m, memoList, typeList);
        } else {
            getMemoImage(context, m, memoList, typeList, me);
        }
    }

    public ArrayList<ExtendCategory> getCategoryMoveList() {
        return mCategoryMoveList;
    }

    /**
     * Synchronized so two tasks ending together cannot both dismiss and null the shared dialog.
     * When the activity is gone or finishing nothing is touched and the field keeps its dialog.
     */
    private synchronized void dismissProcessingDialog() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            // do nothing
        } else {
            if (mGeneralProgressDialog != null) {
                mGeneralProgressDialog.dismissProcessingDialog();
                mGeneralProgressDialog = null;
            }
        }
    }

    /**
     * Estimates the export size before anything is written: LQM asks
     * LQMExporter.checkExportSizeKB, every other format assumes 10 * 1024 per memo plus 100 *
     * 1024. Example: three memos give 3 * 10240 + 102400 = 133120. StorageUtils decides whether
     * that fits and shows its own dialog when it does not.
     */
    private boolean isStorageFull(ArrayList<Memo> selectedList, int saveAs, int finishAction) {
        int exportSize = 0;
        if (saveAs == ExportShareDialog.EXPORT_AS_LQM) {
            exportSize = (int) LQMExporter.checkExportSizeKB(mActivity, selectedList);
        } else {
            exportSize = selectedList.size() * (10 * 1024) + (100 * 1024);
        }
        boolean isStorageFull = StorageUtils.
                isStorageFullAndShowDialog(finishAction, exportSize, mActivity);
        if (isStorageFull) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without starting when storage looks full, otherwise starts the task and
     * returns true at once, before the export finishes. An editor helper, when given, is prepared
     * on the UI thread and its memo saved first in the background, and its unused files are handed
     * to the LQM-based exporters. The chosen format picks the exporter; result paths become
     * FileProvider uris for sharing, or a toast naming the folder when only exporting.
     */
    public boolean exportShareMemo(MemoSaveManagerHelper helper, final int layoutHeight,
            final boolean isCategoryChanged, final ArrayList<Memo> selectedList, final int saveAs,
            final int finishAction, final boolean isShare) {
        if (isStorageFull(selectedList, saveAs, finishAction)) {
            return false;
        }
        final MemoSaveManagerHelper msgHelper = helper;
        final MemoMultiPageExporter mmpe = new MemoMultiPageExporter(mActivity);
        new ProgressUpdatableAsyncTask() {
            private String mSaveManagerKey;
            private int mRemoveListCount = 0;
            private int mSelectedSize = 0;
            private AlertDialog mProgressDialog;
            private ArrayList<Uri> mResultUriList = new ArrayList<Uri>();
            ArrayList<Memo> mSelectedListCopy = new ArrayList<Memo>();

            @Override
            protected void onPreExecute() {
                mSelectedListCopy.addAll(selectedList);
                mSelectedSize = mSelectedListCopy.size();
                mGeneralProgressDialog = new GeneralProgressDialog(mActivity);
                // The dialog is built, titled, given its message and maximum, shown, and only then
                // passed to reduceLayout, whose view lookups need the shown dialog.
                mProgressDialog = mGeneralProgressDialog.makeHorizontalDialog();
                mProgressDialog.setTitle(mActivity.getString(R.string.backing_up));
                mGeneralProgressDialog.setMessageText(R.string.take_long_tie_for_large_file);
                mGeneralProgressDialog.setProgressbarMax(mSelectedSize);
                mProgressDialog.show();
                if (msgHelper != null) {
                    // prepare() returns the key that doSaveMemo needs later in the background
                    // step, so it has to run first.
                    mSaveManagerKey = msgHelper.prepare();
                }
                reduceLayout(mProgressDialog);
                super.onPreExecute();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... runParams) {
                ArrayList<String> fileList = null;
                ArrayList<File> unusedFileList = null;
                if (msgHelper != null) {
                    msgHelper.doSaveMemo(mSaveManagerKey,
                            layoutHeight, isCategoryChanged, false, Integer.MAX_VALUE);
                    unusedFileList = msgHelper.getUnusedFileList();
                }

                // Filtering happens after the helper save so the edited memo is written even when
                // all selected memos are syncing and nothing is exported.
                if ((mRemoveListCount = removeNotEditableMemo(mSelectedListCopy)) == mSelectedSize) {
                    return null;
                }

                // LQM, LQX and IMG all use LQMExporter, differing only in the extension set before
                // export; PDF uses the page exporter created on the UI thread. Any other saveAs
                // value runs no exporter and leaves fileList null.
                if (saveAs == ExportShareDialog.EXPORT_AS_LQM) {
                    LQMExporter lqmExporter = new LQMExporter(mActivity);
                    lqmExporter.setProgressUpdateListener(this);
                    fileList = lqmExporter.exportMultiMemo(mSelectedListCopy, finishAction, unusedFileList, isShare);
                } else if (saveAs == ExportShareDialog.EXPORT_AS_PDF) {
                    mmpe.setProgressUpdateListener(this);
                    fileList = mmpe.exportMultiMemo(mSelectedListCopy, 0, finishAction, null, isShare);
                } else if (saveAs == ExportShareDialog.EXPORT_AS_LQX) {
                    LQMExporter lqmExporter = new LQMExporter(mActivity);
                    lqmExporter.setProgressUpdateListener(this);
                    lqmExporter.setExtension(".lqx");
                    fileList = lqmExporter.exportMultiMemo(mSelectedListCopy, finishAction, unusedFileList, isShare);
                } else if (saveAs == ExportShareDialog.EXPORT_AS_IMG) {
                    LQMExporter lqmExporter = new LQMExporter(mActivity);
                    lqmExporter.setProgressUpdateListener(this);
                    lqmExporter.setExtension(".jpg");
                    fileList = lqmExporter.exportMultiMemo(mSelectedListCopy, finishAction, unusedFileList, isShare);
                }

                // Paths that FileProvider cannot map are left out of the share list, but fileList
                // keeps them for the export toast.
                if (fileList != null) {
                    for (int i = 0; i < fileList.size(); i++) {
                        Uri contentUri =
                                MediaUtils.getFileUriFromFileProvider(mActivity, new File(fileList.get(i)));
                        if (contentUri != null) {
                            mResultUriList.add(contentUri);
                        }
                    }
                }
                return fileList;
            }

            @Override
            protected void onPostExecute(ArrayList<String> fileList) {
                processingEnd();
                dismissProcessingDialog();
                // All memos syncing: the toast replaces both the share popup and the export
                // message.
                if (mRemoveListCount == mSelectedSize) {
                    Toast.makeText(mActivity, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isShare) {
                    if (saveAs == ExportShareDialog.EXPORT_AS_LQM) {
                        SharePopupUtils.showSharePopupForLQM(mActivity, mResultUriList, false);
                    } else if (saveAs == ExportShareDialog.EXPORT_AS_LQX) {
                        SharePopupUtils.showSharePopupForLQX(mActivity, mResultUriList);
                    } else if (saveAs == ExportShareDialog.EXPORT_AS_IMG) {
                        SharePopupUtils.showSharePopupForIMG(mActivity, mResultUriList);
                    } else {
                        // PDF and any unlisted format both reach the PDF share popup.
                        SharePopupUtils.showSharePopupForPDF(mActivity, mResultUriList, false);
                    }
                } else {
                    if (saveAs == ExportShareDialog.EXPORT_AS_LQM) {
                        CommonUtils.addMLTLog(mActivity, "Qmemo_Export", "LQM");
                    } else if (saveAs == ExportShareDialog.EXPORT_AS_LQX) {
                        CommonUtils.addMLTLog(mActivity, "Qmemo_Export", "LQX");
                    } else if (saveAs == ExportShareDialog.EXPORT_AS_IMG) {
                        CommonUtils.addMLTLog(mActivity, "Qmemo_Export", "IMG");
                    } else {
                        CommonUtils.addMLTLog(mActivity, "Qmemo_Export", "PDF");
                    }
                    exportPostExcute(fileList);
                }

            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (mGeneralProgressDialog != null) {
                    mGeneralProgressDialog.progressUpdate(progress[0], mSelectedSize);
                }
            }
        }.execute();

        return true;
    }

    /**
     * Builds the export toast from the folder of the first file. Example: three files in /x/y give
     * the count "3" and "/x/y" in backed_up_to_multiple; one file uses backed_up_to with the
     * folder only. A null or empty list gives memos_not_backed_up.
     */
    private void exportPostExcute(ArrayList<String> fileList) {
        String disPlayMessage;
        if (fileList != null && fileList.size() > 0) {
            String dir = (new File(fileList.get(0))).getParent();
            if (fileList.size() > 1) {
                String fileCount = String.format("%d", fileList.size());
                disPlayMessage = String.format(mActivity.
                        getString(R.string.backed_up_to_multiple), fileCount, dir);
            } else {
                disPlayMessage = String.
                        format(mActivity.getString(R.string.backed_up_to), dir);
            }
        } else {
            disPlayMessage = mActivity.getString(R.string.memos_not_backed_up);
        }
        Toast.makeText(mActivity, disPlayMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the adapter reports that only coloring and scratch items are selected, no dialog is
     * shown and they go straight to moveMemo with the "My memos" id; moveMemo still files those
     * types under their own default categories, so that id reaches only the broadcast. Otherwise a
     * single-choice list of target categories is shown, titled for restore when viewing the trash.
     */
    public void showCategoryChangeDialog(final long categoryId, final StaggeredAdapter stAdapter,
            final ArrayList<Memo> selectedList, DialogInterface.OnClickListener savedOnClick) {
        if (stAdapter != null && stAdapter.onlySelectedColoringAndScratch()) {
            moveMemo(selectedList, CategoryUtils.getDefaultCategoryId(mActivity, "My memos"),
                    mActivity.getString(R.string.restored));
            return;
        }

        if (mCategoryMoveList == null) {
            mCategoryMoveList = new ArrayList<ExtendCategory>();
        }
        mCategoryMoveList.clear();
        final long trashCategoryId = CategoryUtils
                .getDefaultCategoryId(mActivity, "Trash");
        // Fills mCategoryMoveList and returns the position to preselect; the names and icons lists
        // below are built from it in the same order.
        int defaultIndex = CategoryUtils.getCategoryListForMove(mActivity.getApplicationContext(),
                mCategoryMoveList, categoryId);
        ArrayList<String> categoryNames = new ArrayList<String>();
        ArrayList<Integer> categoryIcons = new ArrayList<Integer>();
        for (int i = 0; i < mCategoryMoveList.size(); i++) {
            categoryNames.add(mCategoryMoveList.get(i).mCatName);
            categoryIcons.add(mCategoryMoveList.get(i).mIconDarwId);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        boolean isTrashCategory = false;
        if (trashCategoryId == categoryId) {
            isTrashCategory = true;
            dialog.setTitle(R.string.restore_memos_to);
        } else {
            dialog.setTitle(R.string.change_category);
        }
        dialog.setIcon(R.drawable.ic_add_tint);
        // A handler passed in by the caller replaces the default one entirely, so the default move
        // and toast happen only when none is supplied.
        if  (null == savedOnClick) {
            savedOnClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int item) {
                    CommonUtils.addMLTLog(mActivity, "Qmemo_ChangeCategory");
                    dia.dismiss();
                    long changeCategoryId =
                            mCategoryMoveList.get(item).mCategory.getId();
                    String toastMessage = mCategoryMoveList.get(item).mCatName;
                    int messageId = R.string.moved_to_category;
                    if (trashCategoryId == categoryId) {
                        messageId = R.string.restored_to_category;
                    }
                    // In right-to-left languages the category name is wrapped in Unicode
                    // left-to-right embedding and pop-directional marks so it keeps its own
                    // direction inside the translated message.
                    if (DeviceInfoUtils.isRTLLanguage()) {
                        toastMessage = mActivity.getResources()
                        .getString(messageId, "\u202a" + toastMessage + "\u202c");
                    } else {
                        toastMessage = mActivity.getResources()
                                .getString(messageId, toastMessage);
                    }
                    moveMemo(selectedList, changeCategoryId, toastMessage);
                }
            };
        }

        dialog.setSingleChoiceItems(new CategoryListAdapter(mActivity, R.layout.dialog_radio_listview,
                categoryNames, categoryIcons, defaultIndex),
                defaultIndex, savedOnClick);

        final boolean isTrash = isTrashCategory;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                processingCancel();

            }
        });
        // The dialog is created and shown before addNewCategoryButton, whose lookup of the
        // framework icon view needs the dialog's views to exist.
        mCategoryDialog = dialog.create();
        mCategoryDialog.show();
        addNewCategoryButton(mCategoryDialog, selectedList, isTrash);

    }

    public boolean isCategoryDialogShowing() {
        return (mCategoryDialog != null && mCategoryDialog.isShowing());
    }

    /**
     * Turns the dialog's title icon into a focusable "new category" button with a ripple
     * background. Its parent gets the layout direction opposite to the locale so the icon lands on
     * the other side from the title, while the title itself is set back to the locale direction.
     * Tapping it closes this dialog and opens CategoryListDialog; nothing changes when the icon
     * view is not found.
     */
    private void addNewCategoryButton(final AlertDialog dialog, final ArrayList<Memo> selectedList,
            final boolean isTrash) {
        View iconView = dialog.findViewById(
                mActivity.getResources().getIdentifier("icon", "id", "android"));
        if (iconView != null) {
            iconView.setContentDescription(mActivity.getString(R.string.new_category));
            iconView.setBackgroundResource(R.drawable.btn_ripple_bg);
            iconView.setFocusable(true);
            ((ViewGroup) iconView.getParent())
                    .setLayoutDirection(DeviceInfoUtils.isRTLLanguage() ?
                            View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
            View dialogTitle = dialog.findViewById(mActivity.getResources()
                    .getIdentifier("alertTitle", "id", "android"));
            if (dialogTitle != null) {
                dialogTitle.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            }
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    final CategoryListDialog categoryNamedDialog = new CategoryListDialog(mActivity);
                    categoryNamedDialog.showCategoryListDialog(R.string.new_category,
                            getCategorySaveClickListener(categoryNamedDialog, selectedList, isTrash),
                            new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            processingCancel();
                        }
                    });
                }
            });
            // Hides the soft keyboard whenever this dialog goes away, including after the name
            // entry dialog was opened from it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dia) {
                    mActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        }
    }

    /**
     * Handles the new-category dialog. On the positive button a non-empty trimmed name is added
     * with the picked icon; -1 from addCategory means the name exists, which cancels processing
     * with a toast. A valid new category receives the memos with a "moved to" or, from trash,
     * "restored to" message. An empty name only shows "enter name"; any other button cancels
     * processing.
     */
    private DialogInterface.OnClickListener getCategorySaveClickListener(
            final CategoryListDialog categoryListDialog, final ArrayList<Memo> selectedList,
            final boolean isTrash) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    EditText nameEditor = categoryListDialog.getNameEditor();
                    int iconId = categoryListDialog.getSelectedIcon();
                    String title = nameEditor.getText().toString().trim();
                    if (nameEditor != null && !TextUtils.isEmpty(title)) {
                        CategoryManager categoryManager = new CategoryManager(mActivity.getApplicationContext());
                        long newCategoryId = categoryManager.addCategory(title, iconId);
                        if (newCategoryId == -1) {
                            processingCancel();
                            Toast.makeText(mActivity, R.string.already_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            int messageId = R.string.moved_to_category;
                            if (isTrash) {
                                messageId = R.string.restored_to_category;
                            }
                            if (DeviceInfoUtils.isRTLLanguage()) {
                                title = mActivity.getResources()
                                .getString(messageId, "\u202a" + title + "\u202c");
                            } else {
                                title = mActivity.getResources()
                                        .getString(messageId, title);
                            }
                            moveMemo(selectedList, newCategoryId, title);
                            CommonUtils.addMLTLog(mActivity.getApplicationContext(), "Qmemo_AddCategory");
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.enter_name, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    processingCancel();
                }
            }
        };
    }

    /**
     * Reassigns categories in the background and writes all memos in one update. Coloring and
     * scratch memos always go to their own default categories whatever the target; the rest get
     * newCategoryId, and every changed memo gets a new modified time. Memo ids go into memoids for
     * the broadcast sent afterwards.
     */
    public void moveMemo(final ArrayList<Memo> selectedList, final long newCategoryId, final String toastText) {
        final MemoFacade memoFacade = new MemoFacade(mActivity);
        final long trashCategoryId =
                CategoryUtils.getDefaultCategoryId(mActivity, "Trash");
        // Sized to the full selection; a skipped memo leaves 0 at its index, and that array still
        // goes into the broadcast.
        final long[] memoids = new long[selectedList.size()];

        new AsyncTask<Void, Integer, Boolean>() {
            int mSkipCount = 0;
            int mSelectedListCount = 0;
            boolean mHasColoring;
            boolean mHasScratch;
            ArrayList<Memo> mSelectedListCopy = new ArrayList<Memo>();

            @Override
            protected void onPreExecute() {
                mSelectedListCopy.addAll(selectedList);
                mSelectedListCount = mSelectedListCopy.size();
                mGeneralProgressDialog = new GeneralProgressDialog(mActivity);
                mGeneralProgressDialog.showHorizontalProgressDialog(R.string.changing,
                        R.string.take_long_tie_for_large_file, mSelectedListCount);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean hadTrashOrLocked = false;
                long panelId = PanelUtils.getPanelId(mActivity);
                int length = mSelectedListCopy.size();
                // Returning before the division keeps 500 / length from dividing by zero;
                // onPostExecute then sees 0 skipped of 0 and shows the "sync in progress" toast.
                if (length == 0) {
                    return false;
                }
                int i = 0;
                int progress = 0;
                long minWaitInterval = 500 / length;
                for (i = 0; i < length; i++) {
                    try {
                        Thread.sleep(minWaitInterval);
                    } catch (InterruptedException ex) {
                        Log.d(LOG_TAG, "InterruptedException " + ex);
                    }
                    Memo memo = mSelectedListCopy.get(i);
                    if (!isEditableMemo(memo)) {
                        mSkipCount++;
                        continue;
                    }
                    memoids[i] = memo.getId();
                    // The home panel showing this memo is cleared when the memo is sent to the
                    // trash; panelId -1 means no panel memo is set.
                    if (newCategoryId == trashCategoryId && panelId != -1
                            && memo.getId() == panelId) {
                        PanelUtils.clearHomePanel(mActivity);
                    }
                    // Despite the name, hadTrashOrLocked becomes true only when a memo came out of
                    // the trash; it decides the restore toast and is sent in the broadcast.
                    if (memo.getCategoryId() == trashCategoryId) {
                        hadTrashOrLocked = true;
                    }
                    if (memo.getType() == DataConstant.Memo.TYPE_COLORING) {
                        memo.setCategoryId(CategoryUtils.getDefaultCategoryId(mActivity,
                                "Coloring book"));
                        mHasColoring = true;
                    } else if (memo.getType() == DataConstant.Memo.TYPE_SCRATCH) {
                        memo.setCategoryId(CategoryUtils.getDefaultCategoryId(mActivity,
                                "Scratch art"));
                        mHasScratch = true;
                    } else {
                        memo.setCategoryId(newCategoryId);
                    }
                    memo.setModifiedTime(System.currentTimeMillis());
                    publishProgress(++progress);
                }
                // The whole copy is written, including skipped memos, which reach the update with
                // their fields unchanged.
                memoFacade.updateMemos(mSelectedListCopy, true);

                return hadTrashOrLocked;
            }

            @Override
            protected void onPostExecute(Boolean hadTrashOrLocked) {
                processingEnd();
                dismissProcessingDialog();
                if (mSkipCount == mSelectedListCount) {
                    Toast.makeText(mActivity, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                    return;
                }
                showFinishToast(hadTrashOrLocked);
                MemoChangeBroadcast.sendMoveMemo(mActivity, memoids, newCategoryId, hadTrashOrLocked);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                if (mGeneralProgressDialog != null) {
                    mGeneralProgressDialog.progressUpdate(progress[0], mSelectedListCount);
                }
            }

            // Always uses restored_to_category, wrapping the name in direction marks for
            // right-to-left languages as the category dialog does.
            private String getToastMsg(String categoryName) {
                if (DeviceInfoUtils.isRTLLanguage()) {
                    return mActivity.getResources().
                            getString(R.string.restored_to_category, "\u202a" + categoryName
                                    + "\u202c");
                } else {
                    return mActivity.getResources()
                            .getString(R.string.restored_to_category, categoryName);
                }
            }

            // After a restore from trash that includes coloring or scratch items, one memo names
            // its default category ("restored to Coloring book" or "Scratch art" text from
            // resources) and several give a plain "restored"; every other case shows the text the
            // caller supplied.
            private void showFinishToast(boolean hadTrashOrLocked) {
                if (hadTrashOrLocked && (mHasColoring || mHasScratch)) {
                    if (mSelectedListCount == 1) {
                        if (mHasColoring) {
                            String categoryName = mActivity.getString(
                                    CategoryUtils.instance().getDefaultCategoryInfo
                                    (mActivity, "Coloring book").getStringId());
                            Toast.makeText(mActivity, getToastMsg(categoryName), Toast.LENGTH_SHORT).show();
                        } else if (mHasScratch){
                            String categoryName = mActivity.getString(CategoryUtils.instance().
                                    getDefaultCategoryInfo(mActivity, "Scratch art").getStringId());
                            Toast.makeText(mActivity, getToastMsg(categoryName), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.restored, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Without a listener argument mOnLockFinishListener keeps whatever an earlier four-argument
     * call stored; isActivity becomes the task's fromEditor flag.
     */
    public void lockMemo(ArrayList<Memo> selectedList, boolean isLock, boolean isActivity) {
        new LockAsyncTask(selectedList, isLock, isActivity).execute();
    }

    public void lockMemo(ArrayList<Memo> selectedList, boolean isLock,
            boolean isActivity, OnLockFinishListener listener) {
        mOnLockFinishListener = listener;
        new LockAsyncTask(selectedList, isLock, isActivity).execute();
    }

    /**
     * Walks backwards so removing index i does not shift the elements still to be visited, and
     * returns how many were removed.
     */
    private int removeNotEditableMemo(ArrayList<Memo> memoList) {
        int removeListCount = 0;
        for (int i = memoList.size() - 1; i >= 0; i--) {
            if (!isEditableMemo(memoList.get(i))) {
                memoList.remove(i);
                removeListCount++;
            }
        }
        return removeListCount;
    }

    /**
     * Only a memo currently syncing is treated as not editable.
     */
    private boolean isEditableMemo(Memo memo) {
        if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_SYNCING) {
            return false;
        }
        return true;
    }

    /**
     * Exporters and MemoDeleteManager report progress on the background thread through
     * ProgressUpdateListener; publishProgress is protected in AsyncTask, so this subclass exposes
     * it and the values arrive in onProgressUpdate on the UI thread.
     */
    private abstract class ProgressUpdatableAsyncTask extends AsyncTask<Void, Integer, ArrayList<String>>
            implements ProgressUpdateListener {
        public void progressUpdate(int progress) {
            publishProgress(progress);
        }
    };

    /**
     * Locks or unlocks memos by re-saving each as a new row. The progress dialog is built in the
     * constructor, on the thread that creates the task: a spinner when started from the editor, a
     * horizontal bar with a cancel button otherwise.
     */
    private class LockAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private final AlertDialog mProgressDialog;
        private ArrayList<Memo> memoList = new ArrayList<Memo>();
        private boolean isLock;
        private int mSkipCount;
        private long mMinWaitInterval = 500;
        private MemoFacade memoFacade;
        private CategoryFacade categoryFacade;
        private boolean fromEditor;
        /**
         * Set by onCancelled and checked at the top of each loop iteration; the task keeps running
         * until it sees the flag.
         */
        private boolean mIsCanceled;
        private int mSelectedListCount;
        private long mNewMemoId;

        public LockAsyncTask(ArrayList<Memo> selectedList, boolean isLock, boolean fromEditor) {
            this.memoList.addAll(selectedList);
            this.mSelectedListCount = selectedList.size();
            this.isLock = isLock;
            this.memoFacade = new MemoFacade(mActivity);
            this.categoryFacade = new CategoryFacade(mActivity);
            this.fromEditor = fromEditor;

            mGeneralProgressDialog = new GeneralProgressDialog(mActivity);
            if (fromEditor) {
                mProgressDialog = mGeneralProgressDialog.makeSpinnerDialog();
            } else {
                mProgressDialog = mGeneralProgressDialog.makeHorizontalDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mGeneralProgressDialog.setMessageText(R.string.take_long_tie_for_large_file);
            if (!fromEditor) {
                // setButton gives the dialog its negative button; the OnShowListener below then
                // replaces its click handling so a tap flags cancel and changes the title without
                // the dialog closing by itself.
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onCancelled is called directly rather than cancel(), so it only sets the
                        // flag; the task still completes and onPostExecute runs with false.
                        onCancelled();
                    }
                });
                mGeneralProgressDialog.setProgressbarMax(memoList.size());
            }
            if (isLock) {
                CommonUtils.addMLTLog(mActivity, "Qmemo_Lock", "Lock");
                mProgressDialog.setTitle(mActivity.getString(R.string.locking));
            } else {
                CommonUtils.addMLTLog(mActivity, "Qmemo_Lock", "UnLock");
                mProgressDialog.setTitle(mActivity.getString(R.string.unlocking));
            }

            mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mProgressDialog.setTitle(mActivity.getString(R.string.canceling));
                            onCancelled();
                        }

                    });
                }
            });
            // The dialog is shown only while the activity is alive, but the task runs either way.
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                // do nothing
            } else {
                mProgressDialog.show();
                if (!fromEditor) {
                    reduceLayout(mProgressDialog);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (mGeneralProgressDialog != null) {
                mGeneralProgressDialog.progressUpdate(progress[0], mSelectedListCount);
            }
        }

        @Override
        protected Boolean doInBackground(Void... runParams) {
            // Divides the 500 ms pause across the memos: with five memos each iteration sleeps 100
            // ms.
            mMinWaitInterval = mMinWaitInterval / memoList.size();
            ArrayList<Memo> newMemoList = new ArrayList<Memo>();
            ArrayList<Memo> oldMemoList = new ArrayList<Memo>();
            MemoDeleteManager deleteMgr
                                    = new MemoDeleteManager(mActivity, true);

            int i = 0;

            mSkipCount = 0;
            try {
                for (Memo memo : memoList) {
                    try {
                        Thread.sleep(mMinWaitInterval);
                    } catch (InterruptedException ex) {
                        Log.d(LOG_TAG, "InterruptedException " + ex);
                    }
                    if (!isEditableMemo(memo)) {
                        mSkipCount++;
                        continue;
                    }

                    // On cancel the memos already converted are committed: old rows deleted and
                    // new rows updated, then false is returned. The finally block still runs after
                    // this return, including reminder registration for the converted memos.
                    if (mIsCanceled) {
                        deleteMgr.deleteMemos(oldMemoList, SyncManager.isLogicalDelete(), false);
                        memoFacade.updateMemos(newMemoList, isLock);
                        return false;
                    }
                    int oldIsLocked = memo.getIsLocked();
                    long oldId = memo.getId();
                    // Saving the loaded memo yields the id of the new row; the old row is queued
                    // for deletion before the new one is loaded, so it is deleted in the finally
                    // block even when loading the new row fails.
                    long newId = memoFacade.saveMemo(memo);
                    if (newId == -1) {
                        Log.d(LOG_TAG, "id is -1. weird... stop");
                        continue;
                    }
                    oldMemoList.add(memo);
                    Memo newMemo = memoFacade.loadMemo(newId);
                    if (newMemo == null) {
                        Log.d(LOG_TAG, "newMemo is null. weird... stop");
                        continue;
                    }

                    // change files.
                    changeMemoAllData(oldId, newId);
                    changeReminder(oldId, newId);
                    FileUtils.moveMemoObjectFile(mActivity, oldId, newId, oldIsLocked);

                    setNewMemo(newMemo, newId, oldIsLocked);
                    newMemoList.add(newMemo);
                    publishProgress(++i);
                    // The last converted id is kept for the editor listener; with one memo from
                    // the editor it is that memo's new id.
                    mNewMemoId = newId;
                }
            } finally {
                // Runs on normal end, cancel or exception: clears the home panel if it showed one
                // of the old memos, whose rows are deleted just below.
                long panelId = PanelUtils.getPanelId(mActivity);
                if (panelId != -1) {
                    for (Memo memo : oldMemoList) {
                        if (memo.getId() == panelId) {
                            PanelUtils.clearHomePanel(mActivity);
                            break;
                        }
                    }
                }
                deleteMgr.deleteMemos(oldMemoList, SyncManager.isLogicalDelete(), false);
                memoFacade.updateMemos(newMemoList, isLock);

                // Reminders are registered against the new ids only after the rows are written;
                // changeReminder already removed the registration for the old id.
                for (Memo memo : newMemoList) {
                    registerReminder(memo.getId());
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            dismissProcessingDialog();
            // Listener end is signalled with true after an unlock before any toast, including when
            // every memo was skipped.
            processingEnd(!isLock);
            if (mSkipCount == mSelectedListCount) {
                Toast.makeText(mActivity,
                        R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result) {
                if (isLock) {
                    Toast.makeText(mActivity,
                            R.string.locked_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity,
                            R.string.unlocked_message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, R.string.canceled, Toast.LENGTH_SHORT).show();
            }
            MemoChangeBroadcast.sendRefreshAllWidgets(mActivity);
            if (fromEditor) {
                mOnLockFinishListener.onLockFinished(mNewMemoId);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(LOG_TAG, "[lockMemo] onCancelled");
            mIsCanceled = true;
        }

        /**
         * Gives the new row a fresh UUID and clears the Drive and Evernote ids so sync treats it
         * as a new memo, then flips the lock state. Sync status follows the mode: locking needs
         * sync only in DRIVE mode; unlocking needs sync unless the mode is NONE. An unlocked memo
         * whose category is marked deleted is moved to "My memos".
         */
        private void setNewMemo(Memo newMemo, long newId, int oldIsLocked) {
            newMemo.setId(newId);
            newMemo.setUid(UUID.randomUUID().toString());
            newMemo.setDriveId(null);
            newMemo.setEvernoteId(null);
            if (oldIsLocked == DataConstant.Memo.LOCK_STATUS_LOCKED) {
                newMemo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
                if (SyncManager.getMode() == SyncManager.SyncMode.NONE) {
                    newMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
                } else {
                    newMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
                }

                Category category = categoryFacade.getCategory(newMemo.getCategoryId());
                if (category != null && category.getIsSynced() == DataConstant.Category.SYNC_STATUS_DELETED) {
                    // if category is not available. move to default category(my memos)
                    newMemo.setCategoryId(CategoryUtils.getDefaultCategoryId(mActivity, "My memos"));
                }
            } else {
                newMemo.setIsLocked(DataConstant.Memo.LOCK_STATUS_LOCKED);
                if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
                    newMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
                } else {
                    newMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
                }
            }
        }

        /**
         * Points every object and path of the old memo at the new id, clears their Drive ids, and
         * saves them; the extra arguments to saveMemoPaths are two empty lists and the device
         * maximum size.
         */
        private void changeMemoAllData(long oldId, long newId) {
            List<MemoObject> objList = new ArrayList<MemoObject>();
            List<MemoPath> pathList = new ArrayList<MemoPath>();
            List<MemoObject> oldObjects = memoFacade.loadMemoObjects(oldId);
            for (MemoObject mo : oldObjects) {
                mo.setMemoId(newId);
                mo.setDriveId(null);
                objList.add(mo);
            }
            memoFacade.saveMemoObjects(objList);
            List<MemoPath> oldPaths = memoFacade.loadMemoPaths(oldId);
            for (MemoPath mp : oldPaths) {
                mp.setMemoId(newId);
                mp.setDriveId(null);
                pathList.add(mp);
            }
            memoFacade.saveMemoPaths(pathList, Collections.emptyList(),
                    Collections.emptyList(), DeviceInfoUtils.getRealDeviceMaxSize(mActivity), newId);
        }

        /**
         * With a stored reminder, unregisters it under the old id, clears its location id, moves
         * it to the new id and saves it; without one nothing happens.
         */
        private void changeReminder(long oldId, long newId) {
            Reminder reminder = memoFacade.loadReminder(oldId);
            ReminderManager rm = ReminderManager.getInstance(mActivity);
            if (reminder != null) {
                rm.removeReminder(oldId, true);
                reminder.setLocationId("");
                reminder.setMemoId(newId);
                memoFacade.saveReminder(reminder);
            }
        }

        /**
         * Re-registers a saved reminder under its memo id. A location reminder is added again when
         * not yet done or when snoozed, after its isLeft flag is recomputed from the stored
         * latitude, longitude and radius; a time reminder when its status is below STATUS_ALARMED
         * or when snoozed. A notification is sent again whenever a notification time greater than
         * zero is set.
         */
        private void registerReminder(long id) {
            Reminder reminder = memoFacade.loadReminder(id);
            if (reminder == null) {
                return;
            }
            boolean isNotiSet = reminder.getNotiTime() > 0 ? true : false;
            boolean hasSnoozeTime = TextUtils.isEmpty(reminder.getSnooze())
                    == false ? true : false;
            boolean isDone = reminder.getIsDone() >= DataConstant.Reminder.STATUS_DONE ? true : false;
            boolean isDoneForTimeReminder = reminder.getIsDone() >= DataConstant.Reminder.STATUS_ALARMED ? true : false;

            if (reminder.getType() == DataConstant.Reminder.TYPE_LOCATION_REMINDER) {
                if (isDone == false || hasSnoozeTime) {

                    ReminderManager rm = ReminderManager.getInstance(mActivity);
                    reminder.setIsLeft(rm.distanceBetween(
                            Double.parseDouble(reminder.getLatitude()),
                            Double.parseDouble(reminder.getLongitude()),
                            reminder.getRadius()));
                    rm.addLocationReminder(reminder, true);
                }
            } else { // Time Reminder
                if (isDoneForTimeReminder == false || hasSnoozeTime) {
                    ReminderUtils.addNewTimeReminder(mActivity, id);
                }
            }

            if (isNotiSet) {
                ReminderNotiManager.sendNotification(mActivity, memoFacade, reminder, false);
            }
        }

    }
}
