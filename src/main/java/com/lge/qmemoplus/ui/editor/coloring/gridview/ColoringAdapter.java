/*
 * Feeds a RecyclerView grid of coloring pages made of four cell kinds: a leading "new page" cell,
 * one cell per created file, a title cell, and one cell per preloaded raw resource. getItemCount
 * and getItemViewType share one position layout, and the bind methods invert it to index the two
 * lists. Clicks go from each holder to the registered OnItemClickListener. In multi-select mode,
 * itemClick, selectAll and addSelection keep a list of selected files that bindCreatedList reads
 * to set each checkbox. setViewStatus switches modes, clears the selection and rebinds every cell.
 */
package com.lge.qmemoplus.ui.editor.coloring.gridview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.coloring.ColoringConstant;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ColoringAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ColoringAdapter.class.getSimpleName();
    /**
     * Used only in normal view status: a click within this many milliseconds of the last accepted
     * click is dropped.
     */
    private static final int TOUCH_BLOCK_TIME_THRESHOLD = 1000; // 1sec

    /**
     * Created page files, shown after the leading "new" cell; the adapter keeps the caller's list
     * object, not a copy.
     */
    private LinkedList<File> mCreatedMemoList;
    /**
     * Raw resource ids of preloaded pages. Each id is passed to the image view as its resource,
     * and its decimal string is the bitmap cache key.
     */
    private ArrayList<Integer> mPreloadMemoList;

    /**
     * Files selected in multi-select mode, matched by path string in isSelectedChild.
     */
    private ArrayList<File> mSelectedList;
    private Context mContext;
    private int mViewStatus;

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * One timestamp shared by every holder, so a click on any cell blocks clicks on all cells for
     * the threshold period.
     */
    private long mTouchBlockTime = 0;

    public ColoringAdapter(Context context) {
        mContext = context;
        mSelectedList = new ArrayList<File>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ColoringConstant.CREATED_LIST_NEW_VIEW) {
            View view = View.inflate(mContext, R.layout.coloring_new_recycler_item, null);
            return new CreatedNewViewHolder(view);
        } else if(viewType == ColoringConstant.CREATED_LIST_ITEM_VIEW) {
            View view = View.inflate(mContext, R.layout.coloring_created_recycler_item, null);
            return new CreatedItemViewHolder(view);
        } else if(viewType == ColoringConstant.PRELOAD_LIST_TITLE_VIEW) {
            View view = View.inflate(mContext, R.layout.coloring_preload_title_view, null);
            return new PreloadTitleViewHolder(view);
        } else {
            View view = View.inflate(mContext, R.layout.coloring_preload_recycler_item, null);
            return new PreloadItemViewHolder(view);
        }
    }

    private class PreloadItemViewHolder extends ViewHolder {
        public PreloadItemViewHolder(View v) {
            super(v);
        }
    }

    private class PreloadTitleViewHolder extends ViewHolder {
        public PreloadTitleViewHolder(View v) {
            super(v);
        }
    }

    private class CreatedItemViewHolder extends ViewHolder {
        public CreatedItemViewHolder(View v) {
            super(v);
        }
    }

    private class CreatedNewViewHolder extends ViewHolder {
        public CreatedNewViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Shared holder for all four layouts. Each layout contains only some of the looked-up ids, so
     * the fields that are absent stay null and the null checks below decide which image handles
     * clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ColoringImageView mNewImage;
        public ColoringImageView mCreatedImage;
        public ColoringImageView mPreloadImage;
        public CheckBox mCheckBox;
        public RelativeLayout mCellLayout;

        public ViewHolder(View view) {
            super(view);

            mNewImage = (ColoringImageView) view.findViewById(R.id.coloring_new_image_view);
            mCreatedImage = (ColoringImageView) view.findViewById(R.id.coloring_created_image_view);
            mPreloadImage = (ColoringImageView) view.findViewById(R.id.coloring_preload_image_view);
            mCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
            mCellLayout = (RelativeLayout)view.findViewById(R.id.coloring_cell_layout);

            // The new-page icon is tinted with the theme's accent color. Click sounds are switched
            // off on every image so that onClick can play them only for clicks it accepts.
            if (mNewImage != null) {
                int colorAccent = ThemeUtils.getColor(mContext, android.R.attr.colorAccent);
                mNewImage.setColorFilter(colorAccent);
                mNewImage.setOnClickListener(this);
                mNewImage.setSoundEffectsEnabled(false);
            }

            if (mCreatedImage != null) {
                mCreatedImage.setOnClickListener(this);
                mCreatedImage.setSoundEffectsEnabled(false);
            }

            if (mPreloadImage != null) {
                mPreloadImage.setOnClickListener(this);
                mPreloadImage.setSoundEffectsEnabled(false);
            }
        }

        /**
         * Converts an adapter position into a preload index by removing the created cells and then
         * the "new" and title cells. With 3 created and 4 preload pages, positions 5 to 8 are
         * preload cells, and position 5 becomes 5 - 3 - 2 = 0. With no created pages, position 2
         * becomes 0.
         */
        public void bindPreloadList(int position) {
            setCellLayoutBG();
            if(null != mCreatedMemoList && 0 != mCreatedMemoList.size())
                position -= mCreatedMemoList.size();
            position -= 2;
            int resourceId = mPreloadMemoList.get(position);
            String bitmapName = String.valueOf(mPreloadMemoList.get(position));
            mPreloadImage.loadBitmap(bitmapName, resourceId);
        }

        public void bindCreatedList(int position) {
            setCellLayoutBG();
            // Adapter position 1 is the first created file, because position 0 is the "new" cell.
            File file = mCreatedMemoList.get(position - 1);
            mCreatedImage.loadBitmap(file.getAbsolutePath(), 0);
            if (mCheckBox != null) {
                // A checkbox is shown only in multi-select mode and is checked when its file's
                // path is in the selection. In normal mode it is hidden and unchecked so that a
                // reused holder carries no stale state.
                if (mViewStatus == ColoringConstant.VIEW_NORMAL) {
                    mCheckBox.setVisibility(View.GONE);
                    mCheckBox.setChecked(false);
                } else if (mViewStatus == ColoringConstant.VIEW_MULTI_SELECT) {
                    mCheckBox.setVisibility(View.VISIBLE);
                    boolean checkedIt = isSelectedChild(file);
                    if (checkedIt) {
                        mCheckBox.setChecked(true);
                    } else {
                        mCheckBox.setChecked(false);
                    }
                }
            }
        }

        public void bindNewMemo() {
            setCellLayoutBG();
        }

        @Override
        public void onClick(View v) {
            // The debounce applies only in normal view status, so fast taps still toggle items in
            // multi-select mode. The listener has no null check and must be set before any click
            // arrives.
            long duration = System.currentTimeMillis() - mTouchBlockTime;
            if (mViewStatus == ColoringConstant.VIEW_NORMAL
                    && duration < TOUCH_BLOCK_TIME_THRESHOLD) {
                return;
            }

            // Sound is enabled only around the dispatch, so the system click sound plays for
            // accepted clicks and not for dropped ones.
            v.setSoundEffectsEnabled(true);
            mOnItemClickListener.onItemClick(v, getAdapterPosition());
            v.setSoundEffectsEnabled(false);
            // The block window starts when the listener returns, not when the tap happened.
            mTouchBlockTime = System.currentTimeMillis();
        }

        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        /**
         * Recolors the layer with the backgroundColor id inside the preview background and applies
         * it to the cell. It is called for new, created and preload cells, not the title, so those
         * three layouts need the coloring_cell_layout id.
         */
        public void setCellLayoutBG() {
            Drawable drawable = mContext.getDrawable(R.drawable.staggered_preview_item_background_color);
            LayerDrawable layer = (LayerDrawable)drawable;
            GradientDrawable bgNodeColor = (GradientDrawable)layer.findDrawableByLayerId(R.id.backgroundColor);
            int color = mContext.getResources().getColor(R.color.staggered_preview_item_color);
            bgNodeColor.setColor(color);
            mCellLayout.setBackground(drawable);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each image's tag is set to its holder so that itemClick can get back to the checkbox
        // from the clicked view. Any exception while binding is printed and swallowed, which
        // leaves that cell partly bound instead of crashing the list.
        try {
            if (holder instanceof CreatedNewViewHolder) {

                CreatedNewViewHolder newHolder = (CreatedNewViewHolder) holder;
                newHolder.mNewImage.setTag(holder);
                newHolder.mNewImage.setContentDescription(mContext.getString(R.string.new_coloring_page));
                newHolder.bindNewMemo();
            } else if (holder instanceof CreatedItemViewHolder) {
                CreatedItemViewHolder createdHolder = (CreatedItemViewHolder) holder;
                createdHolder.mCreatedImage.setTag(holder);
                createdHolder.mCreatedImage.setContentDescription(mContext.getString(R.string.new_coloring_page));
                createdHolder.bindCreatedList(position);
            } else if (holder instanceof PreloadTitleViewHolder) {
                PreloadTitleViewHolder preloadTitleHolder = (PreloadTitleViewHolder) holder;
                preloadTitleHolder.itemView.setContentDescription(mContext.getString(R.string.default_pages));
            } else if (holder instanceof PreloadItemViewHolder) {
                PreloadItemViewHolder preloadHolder = (PreloadItemViewHolder) holder;
                preloadHolder.mPreloadImage.setTag(holder);
                preloadHolder.mPreloadImage.setContentDescription(mContext.getString(R.string.default_pages));
                preloadHolder.bindPreloadList(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The layout is new + created + title + preload, and the title appears only when preload
        // pages exist. For example, 3 created and 4 preload pages give 1 + 3 + 1 + 4 = 9 cells,
        // and 3 created with no preload gives 4. When both lists are empty the count is 0, so even
        // the "new" cell is not shown.
        if (null == mPreloadMemoList && null == mCreatedMemoList) {
            return 0;
        }
        int preloadMemoListNum = null != mPreloadMemoList ? mPreloadMemoList.size() : 0;
        int createdMemoListNum = null != mCreatedMemoList ? mCreatedMemoList.size() : 0;

        if(preloadMemoListNum > 0 && createdMemoListNum > 0 ) {
            return 1/*new*/   + createdMemoListNum + 1/*title*/ + preloadMemoListNum;
        } else if(preloadMemoListNum > 0 && createdMemoListNum == 0) {
            return 1/*new*/ + 1/*title*/ + preloadMemoListNum;
        } else if(preloadMemoListNum == 0 && createdMemoListNum > 0) {
            return 1 /*new*/ + createdMemoListNum;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With both lists missing or empty there is no layout, and the default view type from the
        // superclass is returned.
        if (null == mPreloadMemoList && null == mCreatedMemoList) return super.getItemViewType(position);

        int preloadMemoListNum = null != mPreloadMemoList ? mPreloadMemoList.size() : 0;
        int createdMemoListNum = null != mCreatedMemoList ? mCreatedMemoList.size() : 0;

        // With 3 created and 4 preload pages, position 0 is new, positions 1 to 3 are created, 4
        // is the title and 5 to 8 are preload items, which matches the offsets used in
        // bindPreloadList and bindCreatedList.
        if(preloadMemoListNum > 0 && createdMemoListNum > 0 ) {
            if(position == 0) {
                return ColoringConstant.CREATED_LIST_NEW_VIEW; //new
            } else if (position == ( 1 + createdMemoListNum ) ) {
                return ColoringConstant.PRELOAD_LIST_TITLE_VIEW; //preload Title
            } else if(position > (1 + createdMemoListNum ) ) {
                return ColoringConstant.PRELOAD_LIST_ITEM_VIEW; //preload item
            } else {
                return ColoringConstant.CREATED_LIST_ITEM_VIEW; //created item
            }
        } else if(preloadMemoListNum > 0 && createdMemoListNum == 0) {
            if(position == 0) {
                return ColoringConstant.CREATED_LIST_NEW_VIEW; //new
            } else if(position == 1) {
                return ColoringConstant.PRELOAD_LIST_TITLE_VIEW; // preload title
            } else {
                return ColoringConstant.PRELOAD_LIST_ITEM_VIEW; //preload item
            }
        } else if(preloadMemoListNum == 0 && createdMemoListNum > 0) {
            if(position == 0) {
                return ColoringConstant.CREATED_LIST_NEW_VIEW; //new
            } else {
                return ColoringConstant.CREATED_LIST_ITEM_VIEW; //created item
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Only stores the reference and does not notify observers, so the caller has to trigger a
     * refresh after replacing a list.
     */
    public void setCreatedList(LinkedList<File> list) {
        mCreatedMemoList = list;
    }

    public void setPreloadList(ArrayList<Integer> list) {
        mPreloadMemoList = list;
    }

    public int getCreatedListSize() {
        return null != mCreatedMemoList ? mCreatedMemoList.size() : 0;
    }

    public LinkedList<File> getCreatedList() {
        return mCreatedMemoList;
    }

    public ArrayList<Integer> getPreloadList() {
        return mPreloadMemoList;
    }

    /**
     * Changing mode empties the selection and rebinds every cell so that checkboxes appear or
     * hide. Setting the same mode again does nothing and keeps the current selection.
     */
    public void setViewStatus(int viewStatus) {

        if (mViewStatus != viewStatus) {
            mViewStatus = viewStatus;
            clearSelection();
            notifyDataSetChanged();
        }
    }

    /**
     * The selection is cleared first, so selecting all twice does not duplicate entries, and
     * passing false just deselects everything. Null files are skipped. The created list must
     * already be set, because it is read without a null check when selectAll is true.
     */
    public void selectAll(boolean selectAll) {
        clearSelection();

        if (selectAll) {
            for (int i = 0; i < mCreatedMemoList.size(); i++) {
                File file = mCreatedMemoList.get(i);
                if (file != null) {
                    mSelectedList.add(file);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The position is a created-list index (adapter position minus one). No duplicate check is
     * made, so adding the same position twice stores the file twice and countSelected counts both.
     */
    public void addSelection(int position) {
        File file = getCreatedFile(position);
        if (file != null) {
            mSelectedList.add(file);
        }
    }

    public void clearSelection() {
        mSelectedList.clear();
    }

    public int countSelected() {
        return mSelectedList.size();
    }

    /**
     * A linear scan comparing path strings, so two different File objects with the same path count
     * as selected.
     */
    public boolean isSelectedChild(File file) {
        if (file == null) {
            return false;
        }

        int size = mSelectedList.size();
        for (int i = 0; i < size; i++) {
            if (mSelectedList.get(i).getPath().equals(file.getPath()) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles one created file: an already selected file is unchecked and its first matching entry
     * is removed, otherwise the file is checked and added. The view's tag must hold the ViewHolder
     * set in onBindViewHolder. The position indexes the created list directly, and the selection
     * is left unchanged when the cell has no checkbox.
     */
    public void itemClick(View v, int position) {
        File file = getCreatedFile(position);
        if (file == null) {
            return;
        }

        ViewHolder vh = (ViewHolder) v.getTag();
        CheckBox cb = vh.getCheckBox();
        boolean isSelected = isSelectedChild(file);
        if (null != cb ) {
            if (isSelected) {
                // If the item is already selected, unselect it
                cb.setChecked(false);
                for (int i = 0; i < mSelectedList.size(); i++) {
                    if (mSelectedList.get(i).getPath().equals(file.getPath()) == true) {
                        mSelectedList.remove(file);
                        return;
                    }
                }
            } else {
                cb.setChecked(true);
                mSelectedList.add(file);
            }
        }
    }

    /**
     * Returns null for a missing list or any index outside 0 to size - 1, so callers can pass
     * unchecked positions.
     */
    public File getCreatedFile(int position) {
        if (null != mCreatedMemoList && position >= 0 && position < mCreatedMemoList.size()) {
            return mCreatedMemoList.get(position);
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter's selection.
     */
    public ArrayList<File> getSelectedList() {
        return mSelectedList;
    }
}
