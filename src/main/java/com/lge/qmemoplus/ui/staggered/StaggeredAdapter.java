/*
 * Feeds memo previews into a RecyclerView and handles multi-selection and drag-to-reorder. setList
 * supplies the backing list by reference. onBindViewHolder puts each memo into a PreviewHolder
 * and, depending on mViewStatus, either starts a drag on touch down or shows a checkbox for the
 * selection state. Bound holders are kept in a set until they are recycled. The selection is a
 * memo list plus coloring and scratch counters, which stay correct only while every change goes
 * through addSelectedList and removeSelectedList.
 */
package com.lge.qmemoplus.ui.staggered;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.main.rearrange.ItemTouchHelperListener;
import com.lge.qmemoplus.ui.main.rearrange.OnStartDragListener;
import com.lge.qmemoplus.ui.staggered.preview.PreviewHolder;
import com.lge.qmemoplus.ui.staggered.preview.ReminderPreviewHolder;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class StaggeredAdapter extends RecyclerView.Adapter<PreviewHolder> implements
        ItemTouchHelperListener {
    private static final String TAG = "StaggeredAdapter";

    private Context mContext;

    private ArrayList<Memo> mItems;
    /**
     * When true, onCreateViewHolder makes a ReminderPreviewHolder for every item instead of a
     * plain PreviewHolder.
     */
    private boolean mVisibleLockPreview = false;
    /**
     * A ViewStatus mode; a mode outside the five checked in onBindViewHolder leaves the checkbox,
     * scale and touch listener as they were.
     */
    private int mViewStatus = 0;
    private ArrayList<Memo> mSelectedList = new ArrayList<>();
    private OnStartDragListener mDragStartListener;

    /**
     * These two counters mirror how many selected memos are of the coloring and scratch types;
     * clearSelection resets them together with the list.
     */
    private int mSelectedColoringCnt;
    private int mSelectedScratchCnt;

    /**
     * Holders that are bound and not yet recycled: added in onBindViewHolder, removed in
     * onViewRecycled; the set keeps a rebound holder from being counted twice.
     */
    private HashSet<PreviewHolder> mBoundedHolders = new HashSet<>();

    public HashSet<PreviewHolder> getAllBoundViewHolders() {
        return mBoundedHolders;
    }

    /**
     * Removes only from the backing list; the caller must notify the RecyclerView, and the
     * selection is untouched until checkSelectedList prunes it.
     */
    public Memo removeItem(int position) {
        return mItems.remove(position);
    }

    @Override
    public int getItemCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The memo id serves as the stable id; with no list or a position past the end it returns
        // 0.
        return mItems != null && mItems.size() > position ? mItems.get(position).getId() : 0;
    }

    public Memo getItemMemo(int position) {
        // Returns null for a negative or out-of-range position or when no list is set, so callers
        // can test for null instead of catching exceptions.
        return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public StaggeredAdapter(Context c, boolean isVisibleLockPreview, OnStartDragListener dragListener) {
        super();
        mContext = c;
        mVisibleLockPreview = isVisibleLockPreview;
        mDragStartListener = dragListener;
        // Writes a static field, so the density is shared by every PreviewHolder.
        PreviewHolder.sScaledDensity = DeviceInfoUtils.getScreenDensity(mContext);
        // Stable ids come from getItemId; RecyclerView only accepts this before an observer is
        // registered.
        setHasStableIds(true);
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params from the layout's root are not applied.
        View view = View.inflate(mContext, R.layout.staggered_preview_item, null);
        if (mVisibleLockPreview) {
            return new ReminderPreviewHolder(view);
        }
        return new PreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PreviewHolder holder, int position) {
        // Assumes the list is set and the position is valid; there is no null or range check here.
        Memo item = mItems.get(position);

        holder.setItem(item);
        holder.setLayout();
        holder.itemView.setTag(holder);

        CheckBox checkBox = holder.getCheckBox();
        if (mViewStatus == ViewStatus.VIEW_NORMAL
                || mViewStatus == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                || mViewStatus == ViewStatus.VIEW_SEARCH_SELECT) {
            // Holders are reused, so the checkbox, long-click and scale must be reset on every
            // bind, or they keep the state of the memo bound before.
            if (checkBox.getVisibility() == View.VISIBLE) {
                checkBox.setVisibility(View.GONE);
            }
            checkBox.setChecked(false);
            holder.itemView.setLongClickable(true);
            updatePreviewScale(holder, false);

            // Returning false lets click and long-click handling still run; a drag start is
            // requested on every touch down, and the listener is replaced on each bind.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        Log.d(TAG, "onStartDrag");
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        } else if (mViewStatus == ViewStatus.VIEW_MULTI_SELECT
                || mViewStatus == ViewStatus.VIEW_MULTI_SELECT_LIMIT) {
            holder.itemView.setLongClickable(false);
            // Matching is by id, not by object, so a reloaded Memo with the same id still shows as
            // checked.
            boolean checked = isSelectedChild(item);
            checkBox.setChecked(checked);
            updatePreviewScale(holder, checked);

            if (checkBox.getVisibility() == View.GONE) {
                checkBox.setVisibility(View.VISIBLE);
            }
        }

        holder.updateContentDescription();
        Log.d(TAG, "add holder to cache " + holder.getItemId());
        mBoundedHolders.add(holder);
    }

    /**
     * Empties the list object passed to setList, so the caller's list is emptied too; the
     * selection is kept.
     */
    public void clear() {
        if (mItems != null) {
            mItems.clear();
        }
        if (mBoundedHolders != null) {
            mBoundedHolders.clear();
        }
    }

    public void setList(ArrayList<Memo> items) {
        // Keeps the reference without copying and sends no notification.
        mItems = items;
    }

    public void setViewStatus(int status) {
        // Only a real change of mode drops the selection; setting the same mode again keeps it.
        if (mViewStatus != status) {
            mViewStatus = status;
            clearSelection();
        }
    }

    public void clearSelection() {
        mSelectedColoringCnt = 0;
        mSelectedScratchCnt = 0;
        mSelectedList.clear();
    }

    public int sizeSelection() {
        return mSelectedList.size();
    }

    public void addSelection(int position) {
        Memo memo = getItemMemo(position);
        if (memo != null) {
            addSelection(memo);
        }
    }

    public void addSelection(Memo child) {
        addSelectedList(child);
    }

    public ArrayList<Memo> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Counts by type; a memo of any other type only grows the list. For example, picking one
     * coloring memo and one text memo gives coloring 1, scratch 0 and list size 2.
     */
    private void addSelectedList(Memo child) {
        // type 1: coloring memo
        if (child.getType() == DataConstant.Memo.TYPE_COLORING) {
            ++mSelectedColoringCnt;
        }

        // type 2: scratch memo
        if (child.getType() == DataConstant.Memo.TYPE_SCRATCH) {
            ++mSelectedScratchCnt;
        }

        mSelectedList.add(child);
    }

    /**
     * List removal uses Memo.equals, while the type counters go down by type alone.
     */
    private void removeSelectedList(Memo child) {
        if (child.getType() == DataConstant.Memo.TYPE_COLORING) {
            --mSelectedColoringCnt;
        }

        if (child.getType() == DataConstant.Memo.TYPE_SCRATCH) {
            --mSelectedScratchCnt;
        }

        mSelectedList.remove(child);
    }

    /**
     * A linear scan comparing ids; a null memo is never selected.
     */
    public boolean isSelectedChild(Memo child) {
        if (child == null) {
            return false;
        }

        boolean isChecked = false;

        int selectedListSize = mSelectedList.size();
        for (int k = 0; k < selectedListSize; k++) {
            long selectedID = mSelectedList.get(k).getId();
            if (selectedID == child.getId()) {
                isChecked = true;
                break;
            }
        }

        return isChecked;
    }

    public int countSelected() {
        return mSelectedList.size();
    }

    /**
     * Drops selected memos whose id is no longer in the item list, e.g. after deletions. Walking
     * backwards keeps indices of unvisited entries valid while removing.
     */
    public void checkSelectedList() {
        if (mSelectedList.size() == 0) {
            return;
        }

        for (int i = mSelectedList.size() - 1; i >= 0; i--) {
            Memo child = mSelectedList.get(i);
            boolean exist = false;
            for (int j = 0; j < getItemCount(); j++) {
                Memo item = getItemMemo(j);
                if (item == null) {
                    continue;
                }
                if (child.getId() == item.getId()) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                removeSelectedList(child);
            }
        }
    }

    /**
     * v must be an item view whose tag was set to its holder in onBindViewHolder. Toggles both the
     * checkbox and the selection and returns the new checked state; null for a bad position
     * returns false with nothing changed.
     */
    public boolean changeChildCheck(View v, int position) {
        Memo child = getItemMemo(position);
        if (child == null) {
            return false;
        }
        PreviewHolder holder = (PreviewHolder) v.getTag();
        CheckBox checkBox = holder.getCheckBox();

        boolean selected = isSelectedChild(child);
        if (selected) {
            checkBox.setChecked(false);
            for (int k = 0; k < mSelectedList.size(); k++) {
                long selectedID = mSelectedList.get(k).getId();
                if (selectedID == child.getId()) {
                    removeSelectedList(child);
                    break;
                }
            }
        } else {
            checkBox.setChecked(true);
            addSelectedList(child);
        }

        return !selected;
    }

    /**
     * A checked preview shrinks to 90%; the exact float compare works because only the constants
     * 0.9f and 1.0f are ever written here.
     */
    private void updatePreviewScale(PreviewHolder holder, boolean checked) {
        if (checked) {
            if (holder.getPreviewLayout().getScaleX() != 0.9f) {
                holder.getPreviewLayout().setScaleX(0.9f);
                holder.getPreviewLayout().setScaleY(0.9f);
            }
        } else {
            if (holder.getPreviewLayout().getScaleX() == 0.9f) {
                holder.getPreviewLayout().setScaleX(1.0f);
                holder.getPreviewLayout().setScaleY(1.0f);
            }
        }
    }

    /**
     * False just clears; true selects every non-null memo in list order, with the counters rebuilt
     * from scratch.
     */
    public void selectAll(boolean isSelectAll) {
        clearSelection();

        if (!isSelectAll) {
            return;
        }

        for (int i = 0; i < getItemCount(); i++) {
            Memo item = getItemMemo(i);
            if (item != null) {
                addSelection(item);
            }
        }
    }

    public void add(int position, Memo memo) {
        mItems.add(position, memo);
    }

    public ArrayList<Memo> getList() {
        return mItems;
    }

    /**
     * Restores a selection from saved ids; ids absent from the list are ignored, and an id
     * repeated in the array selects its memo more than once.
     */
    public void setSelectedList(long[] itemCheckedIds) {
        clearSelection();
        for (int i = 0; i < itemCheckedIds.length; i++) {
            for (Memo item : mItems) {
                if (item.getId() == itemCheckedIds[i]) {
                    addSelectedList(item);
                }
            }
        }
    }

    /**
     * Replaces the selection with the non-null memos of the given list.
     * @param items memos to select
     * @return the selected memos
     */
    public ArrayList<Memo> filterSelectedWith(List<Memo> items) {
        // Clears the old selection first, so the result holds only the given memos, and returns
        // the live selection list, not a copy.
        clearSelection();

        for (Memo item : items) {
            if (item == null) {
                continue;
            }

            addSelection(item);
        }

        return mSelectedList;
    }

    private RecyclerView.AdapterDataObserver mLogObserver;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer is registered on the first attach only, and it only logs full data changes.
        if (mLogObserver == null) {
            mLogObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Log.d(TAG, "onChanged: notifyDataSetChanged called");
                }
            };
            registerAdapterDataObserver(mLogObserver);
        }
    }

    /**
     * True when every selected memo is coloring or scratch: counts 2 and 1 with three selected
     * give true, with four selected false. An empty selection gives false.
     */
    public boolean onlySelectedColoringAndScratch() {
        if (mSelectedList.size() == 0) {
            return false;
        }

        return mSelectedColoringCnt + mSelectedScratchCnt == mSelectedList.size();
    }

    /**
     * True when at least one selected memo is coloring or scratch; false when nothing is selected.
     */
    public boolean includeSelectedColoringAndScratch() {
        if (mSelectedList.size() == 0) {
            return false;
        }

        return mSelectedColoringCnt + mSelectedScratchCnt > 0;
    }

    @Override
    public void onViewRecycled(PreviewHolder holder) {
        super.onViewRecycled(holder);

        Log.d(TAG, "remove holder from cache " + holder.getItemId());
        mBoundedHolders.remove(holder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Either position out of range rejects the move and leaves the list unchanged.
        if (fromPosition < 0 || fromPosition >= mItems.size() || toPosition < 0 || toPosition >= mItems.size()) {
            return false;
        }

        // swap exchanges just the two entries while notifyItemMoved animates a move; the two agree
        // when the positions are adjacent.
        Collections.swap(mItems, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemMoveFinished(boolean changed) {
        Log.d(TAG, "onItemMoveFinished : " + changed);
        // Passes on whether the order changed so the drag listener can act on the final order.
        mDragStartListener
                .onFinishDrag(changed);
    }
}
