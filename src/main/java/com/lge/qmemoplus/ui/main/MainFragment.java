/*
 * Shows the loaded memos in a two-column staggered grid. It turns taps, long presses, swipes and
 * command-bar buttons into editor launches, selection changes or MainProcessing actions.
 * MemoListLoader is built from the category id, search text, sort order and lock mode fields, and
 * onLoadFinished puts its result into StaggeredAdapter; a change to those fields shows only after
 * refreshLoader. The selection lives in the adapter and drives the title count, the select-all box
 * and the enabling of the command buttons. When MainProcessing reports that an action has ended,
 * the selection is cleared, the listener restores the earlier view status and the list reloads.
 * The navigation controller receives the views only if it is set before onCreateView.
 */
package com.lge.qmemoplus.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lge.abba.api.ILGAbbaSDK;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.OnProcessingListener;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.dialog.ExportShareDialog;
import com.lge.qmemoplus.ui.main.guide.ColoringCoachMark;
import com.lge.qmemoplus.ui.main.guide.ScratchCoachMark;
import com.lge.qmemoplus.ui.main.rearrange.ItemTouchHelperCallback;
import com.lge.qmemoplus.ui.main.rearrange.MemoOrderThread;
import com.lge.qmemoplus.ui.main.rearrange.OnStartDragListener;
import com.lge.qmemoplus.ui.staggered.MemoListLayoutManager;
import com.lge.qmemoplus.ui.staggered.MemoListLoader;
import com.lge.qmemoplus.ui.staggered.StaggeredAdapter;
import com.lge.qmemoplus.ui.staggered.StaggeredGridView;
import com.lge.qmemoplus.ui.staggered.StaggeredGridViewWrapper;
import com.lge.qmemoplus.ui.staggered.ViewStatus;
import com.lge.qmemoplus.ui.staggered.preview.ImagePreviewCache;
import com.lge.qmemoplus.utils.LGAdManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;

/**
 * The body of the main screen: the memo list of one category (or all memos, the locked memos, or a
 * search result), the add-memo button, and the command bar of the select modes. MainActivity drives
 * it through the view status (0 normal, 1 and 2 select, 3 pick one, 4 search, 5 locked memos) and
 * the main action codes of MainProcessing; the fragment reports back through
 * OnMainFragmentListener.
 */
public class MainFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Memo>>,
        OnStartDragListener, OnProcessingListener {
    private static final String TAG = MainFragment.class.getSimpleName();
    private static final int LOADER_ID = 0;
    private static final String CATEGORY_ID = "category_id";
    private static final String SELECTED_LIST = "selected_list";

    public interface OnMainFragmentListener {
        void onFinishResultCancel();

        void onInitViewStatus();

        void onChangeViewStatus(int viewStatus, int selectLimit, int no, String title);

        void onLoadFinish(int status);

        boolean onItemLongClick(int pos, Memo row, View v, int firstItemPos, int lastItemPos);

        void onRefreshRequested();

        void onAnnounceNoContentsTalkback(String string);
    }

    private OnMainFragmentListener mListener;
    private MainProcessing mMainAction;
    private MainNavigationController mNavigationController;
    private ILGAbbaSDK mAbbaService;
    private MemoFacade mMemoFacade;
    private PreferenceManager mPreferenceManager;

    /**
     * Long.MIN_VALUE until it is set from the arguments or by changeCategory; the loader receives
     * it unchanged.
     */
    private long mCategoryId = Long.MIN_VALUE;
    private String mSearchText;
    private int mSortBy;
    /**
     * Records which list a select mode was entered from. The loader also receives it, and cancel
     * and action end use it to return to the locked list.
     */
    private int mLockMode;
    private int mViewStatus;
    private int mSelectLimit;
    /**
     * The action a select mode was opened for. It decides which command buttons show and what a
     * tap in pick mode runs.
     */
    private int mCurrentAction;
    /**
     * -1 until setShareType is called; it is passed to shareAndFinishResultOk for the share-result
     * action.
     */
    private int mShareType = -1;
    /**
     * When true, onProcessingEnd skips restoring the view status and the refresh callback, but it
     * still reloads the list.
     */
    private boolean mBackupMode;
    /**
     * Set when a locked memo is opened. The host reads it with isJumpToLockedEditor and clears it
     * with resetJumpToLockedEditor.
     */
    private boolean mJumpToLockedEditor;
    /**
     * False until the first load has finished, so the empty-list text does not appear before any
     * data has arrived.
     */
    private boolean mLoaded;
    /**
     * Selection ids taken from the arguments. They are applied once, to the first list loaded, and
     * then dropped.
     */
    private long[] mPendingSelectedIds;

    private View mRootView;
    private StaggeredGridViewWrapper mStgv;
    private StaggeredAdapter mAdapter;
    private MemoListLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private ItemTouchHelperCallback mItemTouchHelperCallback;
    private UndoDeleteManager mUndoDeleteManager;
    private QFloatingActionButton mFab;
    private TextView mNoMemoView;
    private View mButtonBar;
    private View mAdContainer;
    private View mSelectTitleView;
    private AlertDialog mDeleteDialog;
    private ItemContextMenu mItemContextMenu;

    public void setOnMainFragmentListener(OnMainFragmentListener listener) {
        mListener = listener;
    }

    public void setNavigationController(MainNavigationController controller) {
        mNavigationController = controller;
    }

    public void setMainAction(MainProcessing mainAction) {
        mMainAction = mainAction;
        // Registers this fragment, so onProcessingEnd and onProcessingCancel arrive here for every
        // action it starts.
        mMainAction.setProcessingListener(this);
    }

    public void setSortBy(int sortBy) {
        mSortBy = sortBy;
        // Only recomputes whether drag is on; the order of the list changes on the next
        // refreshLoader.
        updateDragEnabled();
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public void setBackupMode(boolean backupMode) {
        mBackupMode = backupMode;
    }

    public void setABBAService(ILGAbbaSDK service) {
        mAbbaService = service;
    }

    public int getLockMode() {
        return mLockMode;
    }

    public void setLockMode(int lockMode) {
        mLockMode = lockMode;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public int getViewStatus() {
        return mViewStatus;
    }

    public long getCurrentCategoryId() {
        return mCategoryId;
    }

    public boolean isJumpToLockedEditor() {
        return mJumpToLockedEditor;
    }

    public void resetJumpToLockedEditor() {
        mJumpToLockedEditor = false;
    }

    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    public ArrayList<Memo> getSelectedList() {
        // Returns a new empty list before the view, and so the adapter, exists.
        return mAdapter == null ? new ArrayList<>() : mAdapter.getSelectedList();
    }

    public ViewGroup getListView() {
        // Works only after onCreateView has created the wrapper.
        return mStgv.getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Long.MIN_VALUE when the argument is missing, the same as the field's starting value.
            mCategoryId = args.getLong(CATEGORY_ID, Long.MIN_VALUE);
            mPendingSelectedIds = args.getLongArray(SELECTED_LIST);
        }
        mMemoFacade = new MemoFacade(getActivity());
        mPreferenceManager = new PreferenceManager(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.main_fragment, container, false);
        Activity activity = getActivity();
        boolean folderDevice = DeviceInfoUtils.isFolderSmartPhone(activity.getApplicationContext());

        mLayoutManager = new MemoListLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        StaggeredGridView gridView = mRootView.findViewById(R.id.memo_stgv);
        mStgv = new StaggeredGridViewWrapper(activity, gridView, folderDevice, mPreferenceManager,
                mNavigationController, mLayoutManager);
        mStgv.setOrientation(getResources().getConfiguration().orientation);
        mAdapter = new StaggeredAdapter(activity, false, this);
        mStgv.setAdapter(mAdapter);
        // Swipe-to-remove is enabled from isChildFlingEnable with the state at this moment; later
        // changes call setChildFlingEnable again.
        mStgv.setTouchListener(mItemEventListener, isChildFlingEnable());

        mItemTouchHelperCallback = new ItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        // Stays attached to the grid; dragging is switched on and off only through
        // updateDragEnabled.
        mItemTouchHelper.attachToRecyclerView(gridView);
        updateDragEnabled();

        mNoMemoView = mRootView.findViewById(R.id.textview_no_memos);
        mButtonBar = mRootView.findViewById(R.id.bottom_bar);
        mAdContainer = mRootView.findViewById(R.id.ad_container);
        for (int i = 0; i < CommandButtonUtils.BUTTON_ID.length; i++) {
            final int action = CommandButtonUtils.BUTTON_ACTION[i];
            // Each command button runs the action at the same index in BUTTON_ACTION, so the two
            // arrays must stay parallel.
            mRootView.findViewById(CommandButtonUtils.BUTTON_ID[i]).setOnClickListener(v -> executeMainAction(action));
        }
        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> cancelSelectMode());

        mFab = mRootView.findViewById(R.id.add_memo_fab);
        mFab.setUnderView(gridView);
        mFab.setOnClickListener(v -> {
            // The editor opens only when mFab.isClicked() returns true; it gets the current
            // category and the current view status.
            if (mFab.isClicked()) {
                MainUtils.openEditor(getActivity(), mCategoryId, mViewStatus);
            }
        });

        mUndoDeleteManager = new UndoDeleteManager(activity, (ViewGroup) mRootView, mRootView);
        mUndoDeleteManager.setOnUndoListener((position, memo) -> {
            if (mAdapter.getList() == null) {
                return;
            }
            // Clamps the stored position to the range 0 to item count. For example, position 12
            // with 10 items left inserts at 10, the end, because items may have been removed since
            // the delete.
            int pos = Math.min(Math.max(position, 0), mAdapter.getItemCount());
            mAdapter.add(pos, memo);
            mAdapter.notifyItemInserted(pos);
            // Rechecks the empty view, since an undo can refill an empty list.
            checkEmptyView();
        });

        if (mNavigationController != null) {
            mNavigationController.setContent(mRootView.findViewById(R.id.list_layout));
            mNavigationController.setList(mStgv);
            mNavigationController.setFab(mFab);
            mNavigationController.setNoMemoLayout(mNoMemoView);
            mNavigationController.setButtonBar(mButtonBar);
            mNavigationController.setUndoDeleteManager(mUndoDeleteManager);
        }
        // The ad area is set once the view exists; the host calls checkAdView again when
        // conditions change.
        checkAdView();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader starts only once the view exists, because onLoadFinished does nothing without
        // an adapter.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStgv != null) {
            mStgv.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mStgv != null) {
            mStgv.onPause();
        }
        if (mUndoDeleteManager != null) {
            // Popups and the trash item menu are closed on pause so that they do not stay up while
            // the screen is in the background.
            mUndoDeleteManager.hideUndoPopup();
        }
        if (mItemContextMenu != null) {
            mItemContextMenu.dismissBuilder();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes any open delete dialog before the view it was opened over goes away.
        dismissDeleteDialog();
        super.onDestroyView();
    }

    // Loader

    @Override
    public Loader<ArrayList<Memo>> onCreateLoader(int id, Bundle args) {
        // Takes the four fields as they are at creation. Later changes need refreshLoader, which
        // restarts the loader and calls this method again.
        MemoListLoader loader = new MemoListLoader(getActivity().getApplicationContext(), mCategoryId,
                mSearchText, mSortBy, mLockMode);
        loader.setABBAService(mAbbaService);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Memo>> loader, ArrayList<Memo> data) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setList(data);
        if (mPendingSelectedIds != null) {
            // A selection saved before recreation is applied to the first list loaded.
            mAdapter.setSelectedList(mPendingSelectedIds);
            mPendingSelectedIds = null;
        } else {
            // Used when no saved selection is waiting, which is every load after the first.
            mAdapter.checkSelectedList();
        }
        mAdapter.notifyDataSetChanged();
        // The full-refresh flag is held on the loader, set by refreshLoader(true) and cleared
        // here, so later loads of the same loader do not scroll back to the top again.
        if (loader instanceof MemoListLoader && ((MemoListLoader) loader).isFullRefreshRequested()) {
            ((MemoListLoader) loader).setFullRefreshRequested(false);
            mStgv.resetToTop();
        }
        // Set before checkEmptyView so that an empty first result shows the no-memos text.
        mLoaded = true;
        checkEmptyView();
        updateSelectUi();
        if (mListener != null) {
            // The listener hears the current view status after the list and the select UI are up
            // to date.
            mListener.onLoadFinish(mViewStatus);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Memo>> loader) {
    }

    public void refreshLoader() {
        refreshLoader(false);
    }

    /**
     * Reloads the list with the current category, search text, sort order and lock mode. A full
     * refresh also scrolls back to the top once the new list is in.
     */
    public void refreshLoader(boolean fullRefresh) {
        // Returns when the fragment is not added, since LoaderManager.getInstance(this) needs an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        // restartLoader drops the old loader and builds a new one through onCreateLoader with the
        // current fields, so the flag is set on the loader that will deliver.
        Loader<ArrayList<Memo>> loader = LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        if (loader instanceof MemoListLoader) {
            ((MemoListLoader) loader).setFullRefreshRequested(fullRefresh);
        }
    }

    /**
     * Shows another category. Coloring book and Scratch art show their coach mark the first time.
     */
    public void changeCategory(long categoryId) {
        // The same id does nothing: no coach mark, no reload, and the selection is kept.
        if (mCategoryId == categoryId) {
            return;
        }
        mCategoryId = categoryId;
        if (mAdapter != null) {
            // The selection is cleared because it refers to memos of the old category.
            mAdapter.clearSelection();
        }
        if (mStgv != null) {
            // Swipe permission is recomputed because isTrash depends on the category.
            mStgv.setChildFlingEnable(isChildFlingEnable());
        }
        showCoachMarkIfNeeded();
        // A full refresh makes the new category start at the top of the list.
        refreshLoader(true);
    }

    private void showCoachMarkIfNeeded() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The category ids are looked up by name each time. Each preference defaults to true, so
        // the coach mark shows until false is stored for it.
        if (mCategoryId == CategoryUtils.getDefaultCategoryId(activity, "Coloring book")
                && mPreferenceManager.getData(MainConstant.PREF_SHOW_COLORING_COACH_MARK, true)) {
            startActivity(new Intent(activity, ColoringCoachMark.class));
        } else if (mCategoryId == CategoryUtils.getDefaultCategoryId(activity, "Scratch art")
                && mPreferenceManager.getData(MainConstant.PREF_SHOW_SCRATCH_COACH_MARK, true)) {
            startActivity(new Intent(activity, ScratchCoachMark.class));
        }
    }

    private boolean isTrash() {
        // False when the fragment has no activity, since the lookup needs a context.
        return getActivity() != null
                && mCategoryId == CategoryUtils.getDefaultCategoryId(getActivity(), "Trash");
    }

    // Swiping a memo away moves it to the trash with undo; only in the normal list outside the trash.
    private boolean isChildFlingEnable() {
        return mViewStatus == ViewStatus.VIEW_NORMAL && mLockMode == ViewStatus.VIEW_NORMAL && !isTrash();
    }

    // Memos are dragged into a new order only when the list is sorted by the user's order (3).
    private void updateDragEnabled() {
        if (mItemTouchHelperCallback != null) {
            mItemTouchHelperCallback.setLongPressDragEnabled(mSortBy == CommonUiConstant.SORT_BY_USER_CHANGE
                    && mViewStatus == ViewStatus.VIEW_NORMAL);
        }
    }

    private void checkEmptyView() {
        if (mNoMemoView == null) {
            return;
        }
        boolean empty = getItemCount() == 0;
        if (empty && mLoaded) {
            // The text reads no results while a search text is set, and no memos otherwise; the
            // same text is announced for accessibility.
            mNoMemoView.setText(TextUtils.isEmpty(mSearchText) ? R.string.no_memos : R.string.no_results);
            mNoMemoView.setVisibility(View.VISIBLE);
            mStgv.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onAnnounceNoContentsTalkback(mNoMemoView.getText().toString());
            }
        } else {
            mNoMemoView.setVisibility(View.GONE);
            mStgv.setVisibility(View.VISIBLE);
        }
    }

    // Items

    private final StaggeredGridViewWrapper.OnItemEventListener mItemEventListener =
            new StaggeredGridViewWrapper.OnItemEventListener() {
        @Override
        public void onItemClick(View v, int position) {
            itemClick(v, position);
        }

        @Override
        public boolean onItemLongClick(View v, int position, float x, float y) {
            Memo memo = mAdapter.getItemMemo(position);
            // Refused with false for an empty position, without a listener, or in pick-one mode.
            if (memo == null || mListener == null || mViewStatus == ViewStatus.VIEW_SINGLE_SELECT) {
                return false;
            }
            int first = 0;
            int last = 0;
            // Each array holds one entry per column. first is the first column's first visible
            // item and last is the last column's last visible item; for example {4, 5} and {10,
            // 11} give 4 and 11. Empty arrays leave both at 0.
            int[] firstPositions = mLayoutManager.findFirstVisibleItemPositions(null);
            int[] lastPositions = mLayoutManager.findLastVisibleItemPositions(null);
            if (firstPositions.length > 0) {
                first = firstPositions[0];
                last = lastPositions[lastPositions.length - 1];
            }
            return mListener.onItemLongClick(position, memo, v, first, last);
        }

        @Override
        public void onItemRemove(int position) {
            Memo memo = mAdapter.getItemMemo(position);
            if (memo == null) {
                return;
            }
            // The memo leaves the list at once. UndoDeleteManager gets it with its old position,
            // so the undo listener can insert it back.
            mAdapter.removeItem(position);
            mAdapter.notifyItemRemoved(position);
            checkEmptyView();
            mUndoDeleteManager.deleteMemo(memo, position);
        }

        @Override
        public void onColumnChange() {
        }
    };

    /**
     * A tap opens the memo in the normal, search and locked lists, toggles it in the select modes
     * and picks it in pick mode. In the trash a tap offers delete and restore instead.
     */
    public void itemClick(View v, int position) {
        Memo memo = mAdapter.getItemMemo(position);
        if (memo == null || v == null) {
            return;
        }
        switch (mViewStatus) {
            case ViewStatus.VIEW_MULTI_SELECT:
            case ViewStatus.VIEW_MULTI_SELECT_LIMIT: {
                // selecting is true when the tap would add the memo; removing a memo is never
                // blocked by the limit.
                boolean selecting = !mAdapter.isSelectedChild(memo);
                // With a limit of 3 and 3 already selected, a fourth tap shows the maximum toast
                // and changes nothing. A limit of 0 or less means no limit.
                if (selecting && mViewStatus == ViewStatus.VIEW_MULTI_SELECT_LIMIT && mSelectLimit > 0
                        && mAdapter.countSelected() >= mSelectLimit) {
                    Toast.makeText(getActivity(), getString(R.string.maximum_selectable, mSelectLimit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mAdapter.changeChildCheck(v, position);
                mStgv.updateMultiSelectIUI(true, false);
                updateSelectUi();
                break;
            }
            case ViewStatus.VIEW_SINGLE_SELECT:
                // Pick mode makes this memo the only selection and at once runs the action the
                // mode was opened for.
                mAdapter.clearSelection();
                mAdapter.addSelection(memo);
                executeMainAction(mCurrentAction);
                break;
            default:
                // In the trash a tap opens the item menu instead of the editor, whatever the
                // memo's lock state.
                if (isTrash()) {
                    showTrashItemMenu(memo, position, v);
                    return;
                }
                boolean locked = memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED;
                if (locked) {
                    // Set before the editor starts so that the host can see that a locked memo was
                    // opened from this list.
                    mJumpToLockedEditor = true;
                }
                MainUtils.startEditorActivity(getActivity(), mMemoFacade, memo.getId(), locked, mSearchText);
                break;
        }
    }

    private void showTrashItemMenu(Memo memo, final int position, View v) {
        mItemContextMenu = new ItemContextMenu(getActivity(), memo);
        // The menu is anchored at the centre of the tapped item view.
        mItemContextMenu.showDialog(selected -> {
            // Only delete and move act. The tapped memo becomes the only selection, so
            // executeMainAction works on exactly that memo.
            if (selected == MainProcessing.ACTION_DELETE || selected == MainProcessing.ACTION_MOVE) {
                setSelectOnlySingleItem(position);
                executeMainAction(selected);
            }
        }, v, v.getWidth() / 2, v.getHeight() / 2);
    }

    public void setSelectOnlySingleItem(int position) {
        mAdapter.clearSelection();
        mAdapter.addSelection(position);
    }

    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
    }

    // View status

    /**
     * Switches the list into a view status. Search (4) and the locked list (5) are kept as the
     * lock mode, so a select mode entered from them can go back; the locked list loads locked
     * memos only.
     */
    public void setViewStatus(int viewStatus, View customView, int countSelectable, int currentAction,
            String actionTitle) {
        // The old value is kept for the reload check at the end of the method.
        int oldLockMode = mLockMode;
        mViewStatus = viewStatus;
        mSelectLimit = countSelectable;
        mCurrentAction = currentAction;
        // Entering search or the locked list records it as the lock mode, and going back to normal
        // clears it. Select modes leave it unchanged, so cancel can return to the list they came
        // from.
        if (viewStatus == ViewStatus.VIEW_SEARCH_SELECT || viewStatus == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            mLockMode = viewStatus;
        } else if (viewStatus == ViewStatus.VIEW_NORMAL && (mLockMode == ViewStatus.VIEW_SEARCH_SELECT
                || mLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO)) {
            mLockMode = ViewStatus.VIEW_NORMAL;
        }
        mSelectTitleView = customView;
        if (mSelectTitleView != null) {
            CheckBox selectAll = mSelectTitleView.findViewById(R.id.check_box);
            // Select all is refused when a limited select mode has more items than the limit. For
            // example, with a limit of 5 and 8 memos the box is unticked again and the toast
            // shows.
            selectAll.setOnClickListener(v -> {
                boolean all = ((CheckBox) v).isChecked();
                if (all && mViewStatus == ViewStatus.VIEW_MULTI_SELECT_LIMIT && mSelectLimit > 0
                        && getItemCount() > mSelectLimit) {
                    ((CheckBox) v).setChecked(false);
                    Toast.makeText(getActivity(), getString(R.string.maximum_selectable, mSelectLimit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mAdapter.selectAll(all);
                mStgv.updateMultiSelectIUI(true, false);
                updateSelectUi();
            });
        }
        // Before the view exists, only the fields and the title view are stored.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setViewStatus(viewStatus);
        mStgv.setViewStatus(viewStatus);
        mStgv.setChildFlingEnable(isChildFlingEnable());
        updateDragEnabled();
        boolean selectMode = viewStatus == ViewStatus.VIEW_MULTI_SELECT
                || viewStatus == ViewStatus.VIEW_MULTI_SELECT_LIMIT;
        mStgv.updateMultiSelectIUI(selectMode, false);
        updateCommandButtons();
        updateSelectUi();
        if (mNavigationController != null) {
            mNavigationController.onViewStatusChanged(viewStatus);
        }
        // Reloads only when the lock mode moves into or out of the locked list, for example from
        // normal to the locked list or back; entering search alone does not reload here.
        if (oldLockMode != mLockMode && (oldLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                || mLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO)) {
            refreshLoader(true);
        }
    }

    /**
     * The command bar shows in the select modes and in pick mode. A select mode opened for one
     * action shows that action's button; the generic select mode (19) shows every command that
     * applies here.
     */
    private void updateCommandButtons() {
        // The bar shows in the two multi-select modes and in pick mode.
        boolean show = mViewStatus == ViewStatus.VIEW_MULTI_SELECT || mViewStatus == ViewStatus.VIEW_MULTI_SELECT_LIMIT
                || mViewStatus == ViewStatus.VIEW_SINGLE_SELECT;
        mButtonBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        boolean inTrash = isTrash();
        for (int i = 0; i < CommandButtonUtils.BUTTON_ID.length; i++) {
            int action = CommandButtonUtils.BUTTON_ACTION[i];
            Button button = mRootView.findViewById(CommandButtonUtils.BUTTON_ID[i]);
            boolean visible;
            // The generic select mode offers move and delete in the trash. Elsewhere it also
            // offers share, with lock outside the locked list and unlock inside it.
            if (mCurrentAction == MainProcessing.ACTION_SELECT) {
                if (inTrash) {
                    visible = action == MainProcessing.ACTION_MOVE || action == MainProcessing.ACTION_DELETE;
                } else {
                    visible = action == MainProcessing.ACTION_MOVE || action == MainProcessing.ACTION_SHARE
                            || action == MainProcessing.ACTION_DELETE
                            || (action == MainProcessing.ACTION_LOCK && mLockMode != ViewStatus.VIEW_SHOW_LOCKED_MEMO)
                            || (action == MainProcessing.ACTION_UNLOCK && mLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO);
                }
            } else {
                // A select mode opened for one action shows only that action's button.
                visible = action == mCurrentAction;
            }
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
            // getTextForAction receives inTrash, so a button's label can differ in the trash.
            button.setText(CommandButtonUtils.getTextForAction(getActivity(), action, inTrash));
        }
        // Pick mode has no cancel button.
        mRootView.findViewById(R.id.btn_cancel)
                .setVisibility(mViewStatus == ViewStatus.VIEW_SINGLE_SELECT ? View.GONE : View.VISIBLE);
    }

    // Selection count in the title and the command buttons enabled only with a selection.
    private void updateSelectUi() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.countSelected();
        // The count title and the select-all box are updated only in the two multi-select modes.
        if (mSelectTitleView != null && (mViewStatus == ViewStatus.VIEW_MULTI_SELECT
                || mViewStatus == ViewStatus.VIEW_MULTI_SELECT_LIMIT)) {
            String title = getString(R.string.selected, count);
            TextView collapsed = mSelectTitleView.findViewById(R.id.title_collapsed);
            TextView expanded = mSelectTitleView.findViewById(R.id.title_expanded);
            if (collapsed != null) {
                collapsed.setText(title);
            }
            if (expanded != null) {
                expanded.setText(title);
            }
            CheckBox selectAll = mSelectTitleView.findViewById(R.id.check_box);
            // Ticked only when at least one memo exists and every memo is selected, so an empty
            // list leaves it unticked.
            selectAll.setChecked(count > 0 && count == getItemCount());
        }
        if (mButtonBar != null) {
            for (int id : CommandButtonUtils.BUTTON_ID) {
                // Every command button, hidden or not, is enabled only while something is
                // selected.
                mRootView.findViewById(id).setEnabled(count > 0);
            }
        }
    }

    private void cancelSelectMode() {
        if (mListener == null) {
            return;
        }
        // A select mode opened for a caller's share or export ends the caller's request. From the
        // locked list it returns there, and otherwise to the normal view status.
        if (mCurrentAction == MainProcessing.ACTION_SHARE_RESULT || mCurrentAction == MainProcessing.ACTION_EXPORT) {
            mListener.onFinishResultCancel();
        } else if (mLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            mListener.onChangeViewStatus(ViewStatus.VIEW_SHOW_LOCKED_MEMO, 0, MainProcessing.ACTION_SHOW_LOCKED_MEMO,
                    getString(R.string.locked_memos));
        } else {
            mListener.onInitViewStatus();
        }
    }

    public void setAddMemoFabVisibility(int visibility) {
        if (mFab != null) {
            mFab.setVisibility(visibility);
        }
    }

    // Main actions

    /**
     * Runs a main action on the selected memos: 9 delete, 16 empty the trash, 8 move (restore in
     * the trash), 5 lock, 6 unlock, 10 share, 4 back up, 11 hand the memos back to the caller.
     */
    public void executeMainAction(int action) {
        if (mMainAction == null || getActivity() == null) {
            return;
        }
        // A copy, so later changes in the adapter do not alter the list handed to dialogs and
        // actions.
        ArrayList<Memo> selected = new ArrayList<>(mAdapter.getSelectedList());
        // Emptying the trash needs no selection; every other action returns when nothing is
        // selected.
        if (action != MainProcessing.ACTION_EMPTY_TRASH && selected.isEmpty()) {
            return;
        }
        switch (action) {
            case MainProcessing.ACTION_DELETE:
                // The dialog is told whether the delete comes from the locked list or from a
                // normal list.
                mDeleteDialog = mMainAction.showDeleteMemoDialog(mAdapter, selected, mCategoryId,
                        mLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                                ? ViewStatus.VIEW_SHOW_LOCKED_MEMO : ViewStatus.VIEW_NORMAL, false);
                break;
            case MainProcessing.ACTION_EMPTY_TRASH: {
                // Emptying the trash takes every listed memo, and shows no dialog when the list is
                // empty.
                ArrayList<Memo> all = mAdapter.getList() == null ? new ArrayList<>()
                        : new ArrayList<>(mAdapter.getList());
                if (all.isEmpty()) {
                    return;
                }
                mDeleteDialog = mMainAction.showDeleteMemoDialog(mAdapter, all, mCategoryId, 0, true);
                break;
            }
            case MainProcessing.ACTION_MOVE:
                mMainAction.showCategoryChangeDialog(mCategoryId, mAdapter, selected, null);
                break;
            case MainProcessing.ACTION_LOCK:
                mMainAction.lockMemo(selected, true, false);
                break;
            case MainProcessing.ACTION_UNLOCK:
                mMainAction.lockMemo(selected, false, false);
                break;
            case MainProcessing.ACTION_SHARE:
            case MainProcessing.ACTION_EXPORT: {
                // The same dialog serves share and export; the flag tells them apart.
                ExportShareDialog dialog = new ExportShareDialog(getActivity(), mMainAction, action == MainProcessing.ACTION_SHARE,
                        mCategoryId);
                dialog.setSelectedList(selected);
                dialog.showExportAsDialog();
                break;
            }
            case MainProcessing.ACTION_SHARE_RESULT:
                // Hands the selected memos back to the caller with the share type set by
                // setShareType.
                mMainAction.shareAndFinishResultOk(getActivity(), mShareType, selected);
                break;
            default:
                break;
        }
    }

    public void dismissDeleteDialog() {
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        // The reference is dropped either way, so a later call does not touch a dialog that was
        // already dismissed.
        mDeleteDialog = null;
    }

    @Override
    public void onProcessingShow() {
    }

    @Override
    public void onProcessingEnd() {
        onProcessingEnd(true);
    }

    /**
     * After an action the list goes back to the mode it was opened from and reloads.
     */
    @Override
    public void onProcessingEnd(boolean result) {
        // The action is over, so the dialog reference and the selection are both dropped.
        mDeleteDialog = null;
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
        // In backup mode the host keeps its own view status, and no refresh is requested.
        if (mListener != null && !mBackupMode) {
            if (mLockMode == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
                mListener.onChangeViewStatus(ViewStatus.VIEW_SHOW_LOCKED_MEMO, 0, MainProcessing.ACTION_SHOW_LOCKED_MEMO,
                        getString(R.string.locked_memos));
            } else {
                mListener.onInitViewStatus();
            }
            mListener.onRefreshRequested();
        }
        // The list reloads in every case, backup mode included.
        refreshLoader();
    }

    @Override
    public void onProcessingCancel() {
        // A cancelled action keeps the selection and the mode; only the dialog reference is
        // dropped.
        mDeleteDialog = null;
    }

    // Drag to reorder

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onFinishDrag(boolean isMoved) {
        // Saves the new order on a separate thread, from a copy of the list, and only when an item
        // actually moved.
        if (isMoved && mAdapter.getList() != null) {
            new MemoOrderThread(getActivity().getApplicationContext(), new ArrayList<>(mAdapter.getList())).start();
        }
    }

    // Host events

    public void inputUserEvent() {
        // The undo popup is hidden only outside the normal view status.
        if (mUndoDeleteManager != null && mViewStatus != ViewStatus.VIEW_NORMAL) {
            mUndoDeleteManager.hideUndoPopup();
        }
    }

    public void onEnterAnimationComplete() {
        if (mStgv != null) {
            mStgv.invalidate();
        }
    }

    public void reSetOrientation() {
        if (mStgv != null) {
            // Recomputes the column layout for the current orientation.
            mStgv.setColumnForDisplayRotation(getResources().getConfiguration().orientation);
        }
    }

    public void removeCacheAll() {
        // Disposes the single ImagePreviewCache instance, not only the previews of this list.
        ImagePreviewCache.getInstance().dispose();
    }

    /**
     * The ad area shows only where ads are supported, the user agreed to customized content, and
     * the window is not split.
     */
    public void checkAdView() {
        if (mAdContainer == null || getActivity() == null) {
            return;
        }
        // The consent preference defaults to false, so the ad area stays hidden until consent is
        // stored. Multi-window mode is read at call time, so the host must call this again when
        // the mode changes.
        boolean show = LGAdManager.supportAd()
                && mPreferenceManager.getData(MainConstant.PREF_CONTENT_SERVICE_KEY, false)
                && !getActivity().isInMultiWindowMode();
        mAdContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
