/*
 * Adapts RecyclerView's ItemTouchHelper for drag-to-reorder. Drags are allowed in all four
 * directions, and swiping is never enabled. Each step of a drag passes the source and target
 * adapter positions to the listener's onItemMove and keeps the result. When the drag ends,
 * clearView reports that result through onItemMoveFinished and then resets it. Holders that
 * implement ItemTouchHelperViewHolder are notified through onItemSelected when picked up and
 * onItemClear when released.
 */
package com.lge.qmemoplus.ui.main.rearrange;

import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private static final String TAG = ItemTouchHelperCallback.class.getSimpleName();
    /**
     * May be null; onMove then refuses every move and returns false.
     */
    private ItemTouchHelperListener mListener;
    /**
     * Holds only the result of the most recent onMove call, so a drag whose last step returned
     * false is reported as not moved.
     */
    private boolean mIsMoved = false;
    /**
     * True by default. When setLongPressDragEnabled(false) is called, a long press no longer
     * starts a drag, and drags must be started explicitly, for example through
     * ItemTouchHelper.startDrag.
     */
    private boolean mDragEnabled = true;

    public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //return true -> long click to drag
        //return false -> long click/short click not to drag
        return mDragEnabled;
    }

    public void setLongPressDragEnabled(boolean enabled){
        mDragEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, which is consistent with isItemViewSwipeEnabled returning false.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (mListener == null) {
            Log.d(TAG, "listener is null");
            return false;
        }
        // A true result tells ItemTouchHelper that the adapter has moved the item, for example
        // from position 2 to 3.
        mIsMoved = mListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        Log.d(TAG, "item move result :" + mIsMoved);
        return mIsMoved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag notifies the holder. In the idle state ItemTouchHelper passes a
        // null holder, and the release is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemTouchHelperViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemTouchHelperViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The finish report and the reset happen only for holders that implement the interface;
        // for any other holder, mIsMoved stays set until the next onMove.
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemTouchHelperViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemTouchHelperViewHolder.onItemClear();
            mListener.onItemMoveFinished(mIsMoved);
            mIsMoved = false;
        }
    }
}
