/*
 * Lists importable files, lets the user pick some and imports them in the background, then
 * refreshes memo observers and closes the screen. An AsyncTaskLoader fetches the file list for the
 * "importFrom" value taken from the activity intent and fills the adapter. Selection is a Bundle
 * keyed by list position as a string, shared with the adapter and kept in step with mCount. mCount
 * drives the selected-count titles and whether the import button is enabled. The Bundle is saved
 * and restored across recreation. ImportTask reads the same selection and adapter to build the
 * file list, checks free storage, imports each file while updating a progress dialog, and reports
 * the success count.
 */
package com.lge.qmemoplus.ui.imported;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TopButtonLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.ImportManager;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.ui.dialog.GeneralProgressDialog;
import com.lge.qmemoplus.ui.main.CommandButtonUtils;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class ImportListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<File>>{
    private static final String LOG_TAG = ImportListFragment.class.getSimpleName();

    /**
     * Only one loader is used, so this id is both created in onActivityCreated and destroyed in
     * onDestroy.
     */
    private static final int IMPORT_LIST_LOADER_ID = 0;

    private ImportAdapter mAdapter;

    private TopButtonLayout mTopButtonLayout;

    private ViewGroup mImportLayout;
    private RelativeLayout mTitleExpandedLayout;
    private ViewGroup mSelectAllTitleBar;
    private ViewGroup mSelectAllViewGroup;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectedCount;
    private TextView mDynamicSelectedCount;

    /**
     * Number of selected rows; kept equal to mSelectedItem.size() by every toggle, select-all and
     * restore path.
     */
    private int mCount = 0;

    private final String SELECTED_ITEM = "selected_item";
    /**
     * Keys are list positions as strings and values are the same positions; a key being present
     * means that row is checked.
     */
    private Bundle mSelectedItem;
    private LinearLayout mImportBtn;

    private RelativeLayout mLoadingPanel;
    private LinearLayout mImportNoExist;
    private GeneralProgressDialog mGeneralProgressDialog;
    private ImportTask mImportTask;
    /**
     * True while a scroll gesture or fling is under way; onScroll uses it so the top button only
     * appears during user scrolling.
     */
    private boolean mIsScrolling = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.import_list_view, container, false);
        setFindView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored selection brings back its count, so the titles and the import button match
        // the checked rows before the list reloads.
        if (savedInstanceState != null && (savedInstanceState.getBundle(SELECTED_ITEM) != null)) {
            mSelectedItem = savedInstanceState.getBundle(SELECTED_ITEM);
            mCount = mSelectedItem.size();
        } else {
            mSelectedItem = new Bundle();
        }

        // The adapter gets the same Bundle instance, so it can show check states directly from the
        // changes made here.
        mAdapter = new ImportAdapter(getActivity(), mSelectedItem);
        setListAdapter(mAdapter);

        Bundle loaderData = new Bundle();
        loaderData.putInt("importFrom",
                getActivity().getIntent().getIntExtra("importFrom", 0));
        getLoaderManager().initLoader(IMPORT_LIST_LOADER_ID, loaderData, this);

        mSelectAllViewGroup.setOnClickListener(new SelectAllClickListener());
        mImportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addMLTLog(getActivity(), "Qmemo_Import");
                // A new task starts only when none exists or the last one has finished, so
                // repeated taps during an import are ignored.
                if (mImportTask == null || mImportTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mImportTask = new ImportTask();
                    mImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mIsScrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(0);
                if (firstVisibleItemView == null) {
                    return;
                }
                // Hide the top button once the first row sits exactly at the top. Show it only
                // when the list is scrolled away from the top, the user is scrolling, and there
                // are more rows than fit on screen.
                if (firstVisibleItem == 0 && firstVisibleItemView.getTop() == 0
                        && mTopButtonLayout.isShowing()) {
                    mTopButtonLayout.hide();
                } else if (firstVisibleItemView.getTop() != 0 && mIsScrolling
                        && totalItemCount > visibleItemCount) {
                    mTopButtonLayout.show();
                }
            }
        });
        mTopButtonLayout.getTopButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListView().smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProcessingDialog();
        getLoaderManager().destroyLoader(IMPORT_LIST_LOADER_ID);
    }

    /**
     * Most of these views are looked up in the activity's hierarchy, not the fragment's, so the
     * activity layout must already contain them when onCreateView runs.
     */
    private void setFindView(View view) {
        mSelectAllTitleBar = (ViewGroup) getActivity().findViewById(R.id.select_all_title_bar);
        mSelectAllViewGroup = (ViewGroup) getActivity().findViewById(R.id.check_all);
        mSelectAllCheckBox = (CheckBox) getActivity().findViewById(R.id.check_box);
        mSelectedCount = (TextView) getActivity().findViewById(R.id.title_collapsed);
        mDynamicSelectedCount = (TextView) getActivity().findViewById(R.id.title_expanded);

        float fMinimumHeight = CommonUtils.calculateTextSize(getActivity(), getResources().getDimension(R.dimen.share_title_layout_text_size));
        // Minimum height is the scaled text size times 1.90 plus 10, rounded; for example, a 20 px
        // text size gives round(38 + 10) = 48 px.
        mDynamicSelectedCount.setMinimumHeight(Math.round(fMinimumHeight * (1.90f) + 10));

        mTitleExpandedLayout = (RelativeLayout) getActivity().findViewById(R.id.title_expanded_layout);
        int extrasize = getActivity().getResources().getDimensionPixelSize(R.dimen.importlist_title_layout_text_bottom_padding);
        mTitleExpandedLayout.setPadding(0, 0, 0, extrasize);
        mImportLayout = (ViewGroup) view.findViewById(R.id.import_layout);
        mLoadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        mImportNoExist = (LinearLayout) view.findViewById(R.id.import_no_exist);
        mImportBtn = (LinearLayout) getActivity().findViewById(R.id.btn_ok);
        ((ImageView) mImportBtn.getChildAt(0)).setImageResource(
                CommandButtonUtils.getIconForAction(MainProcessing.ACTION_IMPORT, false));
        ((TextView) mImportBtn.getChildAt(1)).setText(R.string.import_button);
        // The button's orientation follows the current orientation: children side by side in
        // landscape, stacked in portrait.
        setOrientationView(mImportBtn);
        setSelectedCount();

        mTopButtonLayout = (TopButtonLayout) getActivity().findViewById(R.id.top_button_layout);
    }
    private void setOrientationView(LinearLayout linearLayout) {
        Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        changeCheckBoxStatus(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one row. It adds the position and increments the count if absent, removes it and
     * decrements otherwise, then refreshes the header and button state.
     */
    private void changeCheckBoxStatus(int position) {
        if (mSelectedItem.get(Integer.toString(position)) == null) {
            mSelectedItem.putInt(Integer.toString(position), position);
            mCount++;
        } else {
            mSelectedItem.remove(Integer.toString(position));
            mCount--;
        }
        updateCheckBoxStatus();
    }

    private void updateCheckBoxStatus() {
        // Select-all shows as checked only when the list is non-empty and every row is selected;
        // an empty list never shows it checked.
        if ((getListView().getCount() != 0) && (getListView().getCount() == mSelectedItem.size())) {
            mSelectAllCheckBox.setChecked(true);
        } else {
            mSelectAllCheckBox.setChecked(false);
        }
        setSelectedCount();
        changeDelButtonStatus();
    }

    private void setSelectedCount() {
        mSelectedCount.setText(String.format(getResources().getString(R.string.selected), mCount));
        mDynamicSelectedCount.setText(String.format(getResources().getString(R.string.selected), mCount));
    }

    private void changeDelButtonStatus() {
        // Import is possible only with at least one selected row. This also keeps ImportTask from
        // dividing its wait interval by zero.
        mImportBtn.setEnabled(mCount != 0);
    }

    @Override
    public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        // The loading panel replaces the select-all bar and count until onLoadFinished hides it
        // again.
        changeLoadingPanel(true);
        return new ImportListLoader(getActivity(), args.getInt(
                "importFrom"));
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<File>> loader, ArrayList<File> data) {
        mAdapter.setData(data);
        changeLoadingPanel(false);
        // The checkbox is first reset and enabled or disabled by row count. updateCheckBoxStatus
        // then re-checks it if a restored selection covers every row.
        changeSelectAllButtonStatus();
        updateCheckBoxStatus();

        // With no files, the list area is replaced by the empty-state view.
        if (mAdapter.getCount() <= 0) {
            mImportLayout.setVisibility(View.GONE);
            mImportNoExist.setVisibility(View.VISIBLE);
        }
        getListView().requestFocus();
        getListView().setNextFocusDownId(R.id.btn_ok);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<File>> loader) {
        mAdapter.setData(null);
    }

    private void changeLoadingPanel(boolean isShow) {
        if (isShow) {
            mSelectAllTitleBar.setVisibility(View.INVISIBLE);
            mSelectedCount.setVisibility(View.INVISIBLE);
            mLoadingPanel.setVisibility(View.VISIBLE);
        } else {
            mSelectAllTitleBar.setVisibility(View.VISIBLE);
            mSelectedCount.setVisibility(View.VISIBLE);
            mLoadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Select-all cannot be used on an empty list.
     */
    private void changeSelectAllButtonStatus() {
        mSelectAllCheckBox.setChecked(false);
        if (getListView().getCount() == 0) {
            mSelectAllViewGroup.setEnabled(false);
            mSelectAllCheckBox.setEnabled(false);
        } else {
            mSelectAllViewGroup.setEnabled(true);
            mSelectAllCheckBox.setEnabled(true);
        }
    }

    private class SelectAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The checkbox is flipped first, and its new state decides whether every position is
            // added or removed.
            mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());
            if (mSelectAllCheckBox.isChecked()) {
                for (int i = 0; i < getListView().getCount(); i++) {
                    mSelectedItem.putInt(Integer.toString(i), i);
                }
                // The count is set directly to the row count rather than incremented, so earlier
                // partial selections are not counted twice.
                mCount = getListView().getCount();
            } else {
                for (int i = 0; i < getListView().getCount(); i++) {
                    mSelectedItem.remove(Integer.toString(i));
                }
                mCount = 0;

            }
            setSelectedCount();
            changeDelButtonStatus();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from onDestroy and from the task's completion. It does nothing once the fragment has
     * no activity, and it clears the reference after dismissing.
     */
    private synchronized void dismissProcessingDialog() {
        if (getActivity() == null) {
            return;
        } else if (mGeneralProgressDialog != null) {
            mGeneralProgressDialog.dismissProcessingDialog();
            mGeneralProgressDialog = null;
        }
    }

    /**
     * Caches the last loaded list in mFileList so a restart can hand it back without reloading.
     */
    public static class ImportListLoader extends AsyncTaskLoader<ArrayList<File>> {
        private ArrayList<File> mFileList;
        private int mImportFrom;
        private Context mContext;

        public ImportListLoader(Context context, int importfrom) {
            super(context);
            mContext = context;
            mImportFrom = importfrom;
        }

        @Override
        public ArrayList<File> loadInBackground() {
            mFileList = ImportManager.getImportFileList(mContext, mImportFrom);
            return mFileList;
        }

        @Override
        protected void onStartLoading() {
            // A cached list is delivered at once. A new background load runs only when content
            // changed or nothing is cached yet.
            if (mFileList != null) {
                deliverResult(mFileList);
            }
            if (takeContentChanged() || mFileList == null) {
                forceLoad();
            }
        }
    }

    private class ImportTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Total pause spread over the whole import; doInBackground divides it by the number of
         * selected files.
         */
        private long mMinWaitInterval = 500L;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mGeneralProgressDialog = new GeneralProgressDialog(getActivity());
            // The dialog's maximum is the number of selected files, matching the i + 1 values sent
            // by publishProgress.
            mGeneralProgressDialog.showHorizontalProgressDialog(R.string.importing, R.string.take_long_tie_for_large_file, mSelectedItem.size());

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mGeneralProgressDialog != null) {
                mGeneralProgressDialog.progressUpdate(values[0], mSelectedItem.size());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it closes even if the fragment
            // has been detached.
            dismissProcessingDialog();

            if (!isAdded()) {
                return;
            }

            // Result codes: -2 means not enough storage, 0 or below means nothing imported, 1
            // gives the single-file message, and 2 or more gives the plural message with the
            // count. Every outcome except storage-full refreshes widgets, notifies memo observers
            // and finishes the activity.
            if (result == -2) {
                StorageUtils.showStorageFullDialog(getActivity(), R.string.not_enough_internal_storage);
            } else {
                if (result <= 0) {
                    Toast.makeText(getActivity(), R.string.failed_to_import, Toast.LENGTH_SHORT).show();
                } else if (result < 2) {
                    Toast.makeText(getActivity(), R.string.imported, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.imported_multiple, result),
                            Toast.LENGTH_SHORT).show();
                }
                MemoChangeBroadcast.sendRefreshAllWidgets(getActivity());
                getActivity().getContentResolver().notifyChange(DataContract.Memo.CONTENT_URI, null, false);
                getActivity().finish();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int listCount = 0;
            int totalKB = 0;
            int successCount = 0;
            long retCode = -1;
            ImportManager importMgr = new ImportManager(getActivity());
            // Integer division of the 500 ms budget; for example, 4 selected files sleep 125 ms
            // each, and 3 files sleep 166 ms each.
            mMinWaitInterval = mMinWaitInterval / mSelectedItem.size();

            ArrayList<String> files = new ArrayList<String>();
            listCount = mAdapter.getCount();
            // Positions are scanned from the highest down to 0, so files are imported in reverse
            // list order.
            for (int i = listCount; i >= 0; i--) {
                if (mSelectedItem == null) {
                    continue;
                }
                if (mSelectedItem.get(Integer.toString(i)) != null) {
                    String importPath = mAdapter.getItem(i).getAbsolutePath();
                    if (!TextUtils.isEmpty(importPath)) {
                        File file = new File(importPath);
                        // Only existing, non-empty files add to the size estimate, but every
                        // non-empty path is still queued for import.
                        if (file.exists() && file.length() > 0) {
                            totalKB += (file.length() / 1024);
                        }
                        files.add(importPath);
                    }
                }
            }
            // Three times the selected size is required. The check below then adds 102400 KB on top.
            // For example, 2048 KB selected needs 6144 + 102400 = 108544 KB free.
            totalKB = totalKB * 3;
            Log.d(LOG_TAG, "[ImportTask] totalKB " + (totalKB / 3) + " * 3 " +
                    totalKB + " Storage " + StorageUtils.getAvailableMemory());
            // STORAGE_FULL_SIZE_KB is added as a reserve on top of three times the selected size.
            if (StorageUtils.hasEnoughMemory(totalKB + StorageUtils.STORAGE_FULL_SIZE_KB)) {
                for (int i = 0; i < files.size(); i++) {
                    retCode = importMgr.importFile(files.get(i));
                    // A file counts as imported only when the return value is neither -1 nor an
                    // error code recognised by InsertObjectManager.
                    if ((retCode != -1L)
                            && (!InsertObjectManager.isErrorCode((int) retCode))) {
                        successCount++;
                    }
                    publishProgress(i + 1);

                    try {
                        // The sleep paces progress updates so the dialog stays visible; an
                        // interrupt only skips the rest of that pause.
                        Thread.sleep(mMinWaitInterval);
                    } catch (InterruptedException e){
                        Log.d(LOG_TAG, "InterruptedException " + e);
                    }
                }
            } else {
                // -2 tells onPostExecute to show the storage-full dialog instead of a result
                // toast, and nothing is imported.
                successCount = -2;
            }
            return successCount;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole selection Bundle is saved; onActivityCreated restores it and recomputes mCount
        // from its size.
        outState.putBundle(SELECTED_ITEM, mSelectedItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the import button for the new orientation without recreating the fragment.
        setOrientationView(mImportBtn);
    }
}
