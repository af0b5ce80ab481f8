/*
 * Wraps the memo grid view and its MemoListLayoutManager, and keeps the column count in step with
 * a stored portrait column count, the screen orientation and the folder-device flag. The
 * constructor sets the normal view status and the first span count. setTouchListener then attaches
 * a TouchListener and registers this object for column changes. From then on, pinch-driven changes
 * arrive in onColumnChange, which resizes previews, updates the span count, can save the
 * preference and notifies the item event listener. onPause frees cached preview images and
 * onResume restores the expected count, while the multi-select methods toggle check boxes and
 * scale selected previews to 0.9.
 */
package com.lge.qmemoplus.ui.staggered;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.staggered.preview.ImagePreview;
import com.lge.qmemoplus.ui.staggered.preview.ImagePreviewCache;
import com.lge.qmemoplus.ui.staggered.preview.PreviewHolder;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;

public class StaggeredGridViewWrapper implements TouchGridView,
        StaggeredGridView.OnColumnChangeListener {
    private static final String TAG = StaggeredGridViewWrapper.class.getSimpleName();

    /**
     * The wrapped grid; almost every public method just delegates to it.
     */
    private final StaggeredGridView mStgv;
    /**
     * When true the grid stays at one column and orientation never changes the count.
     */
    private final boolean mFolderDevice;
    private Context mContext;
    private final PreferenceManager mPreferenceManager;
    private final ViewHeightMediator mViewHeightMediator;
    private final MemoListLayoutManager mLayoutManager;
    /**
     * Null until setTouchListener runs, so resetChildMove and setChildFlingEnable do nothing
     * before then.
     */
    private TouchListener mTouchListener;

    /**
     * Told after every column change handled in onColumnChange; null until setTouchListener.
     */
    private OnItemEventListener mOnColumnChangeListener;
    /**
     * Orientation and column count as recorded by onPause.
     */
    private boolean mIsPauseLandscape;
    private int mPauseColumnCount;
    /**
     * Filled on the first successful findContentView lookup.
     */
    private View mContentView;

    // Disables scrolling while a selection scale animation runs
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mStgv.enableScroll(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mStgv.enableScroll(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mStgv.enableScroll(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Preview size info starts from fixed values (width 100, 2 columns, height 100) until
     * onColumnChange supplies the measured column width, count and list height.
     */
    public StaggeredGridViewWrapper(Context context, StaggeredGridView stgv, boolean folderDevice,
            PreferenceManager pm, ViewHeightMediator vhm, MemoListLayoutManager layoutmanager) {
        mContext = context;
        mStgv = stgv;
        mFolderDevice = folderDevice;
        mPreferenceManager = pm;
        mViewHeightMediator = vhm;
        mLayoutManager = layoutmanager;
        setViewStatus(ViewStatus.VIEW_NORMAL);
        initColumnCount();
        PreviewHolder.setSizeInfo(mContext.getApplicationContext(),
                100, 2,
                100, mContext.getResources().getConfiguration().orientation);

        mStgv.setLayoutManager(mLayoutManager);
    }

    public void resetToTop() {
        mStgv.resetToTop();
    }

    public void changeFocusAfterRemoveFocusChild() {
        mStgv.changeFocusAfterRemoveFocusChild();
    }

    public void setChildFlingEnable(boolean childFlingEnable) {
        if (mTouchListener != null) {
            mTouchListener.setChildFlingEnable(childFlingEnable);
        }
    }

    /**
     * The stored value is the portrait count, defaulting to 2. For example, a stored 2 gives 2
     * columns in portrait and 3 in landscape, and a folder device always gets 1. The item margin
     * is copied to the layout manager before the span count is set.
     */
    private void initColumnCount() {
        int columnCount = mPreferenceManager.getData(
                "MAIN_COLUMN_COUNT", 2);
        if (mFolderDevice) {
            columnCount = 1;
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount++;
        }
        mLayoutManager.setItemMargin(mStgv.getItemMargin());
        mLayoutManager.setSpanCount(columnCount);
    }

    /**
     * There are two kinds of column count depending on screen orientation in non folder devices.
     * We should check Display Rotation value is landscape or portrait to change column count.
     *
     * @param displayRotation current display rotation
     */
    public void setColumnForDisplayRotation(int displayRotation) {
        // Works from the grid's current count rather than the preference, so each call shifts the
        // count by one. For example, 2 columns becomes 3 when rotating to landscape and goes back
        // to 2 on return to portrait. Repeating a call with the same rotation shifts it again.
        if (!mFolderDevice) {
            int columnCnt = mStgv.getColumnCount();
            if (displayRotation == Configuration.ORIENTATION_LANDSCAPE) {
                columnCnt++;
            } else {
                columnCnt--;
            }

            // Guards the portrait step from 1 column, which would otherwise give 0.
            if (columnCnt <= 0) {
                columnCnt = 1;
            }
            mStgv.setOrientation(displayRotation);
            mLayoutManager.setSpanCount(columnCnt);
        }
    }

    public void setOrientation(int displayRotation) {
        mStgv.setOrientation(displayRotation);
    }

    public ViewGroup getView() {
        return mStgv;
    }

    /**
     * Only the bottom padding is replaced. Turning off clipping lets items scroll through the
     * padded area instead of being cut off at it.
     */
    public void setAdditionalScrollHeight() {
        final int bottomPadding = mContext.getResources().getDimensionPixelSize(
                R.dimen.end_of_list_padding);
        mStgv.setPadding(mStgv.getPaddingStart(), mStgv.getPaddingTop(),
                mStgv.getPaddingEnd(), bottomPadding);
        mStgv.setClipToPadding(false);
    }

    public void setMarginBottom(int marginBottom) {
        // The cast requires the grid's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStgv.getLayoutParams();
        params.bottomMargin = marginBottom;
        mStgv.setLayoutParams(params);
    }

    public int getViewStatus() {
        return mStgv.getViewStatus();
    }

    public View findContentView() {
        // A null result is not stored, so a later call looks it up again.
        if (mContentView == null) {
            mContentView = mStgv.getRootView().findViewById(android.R.id.content);
        }
        return mContentView;
    }

    public void setAdapter(StaggeredAdapter adapter) {
        mStgv.setAdapter(adapter);
    }

    public void setViewStatus(int viewStatus) {
        mStgv.setViewStatus(viewStatus);
    }

    public void setOnDragListener(View.OnDragListener listener) {
        mStgv.setOnDragListener(listener);
    }

    public void removeFocusChild() {
        mStgv.removeFocusChild();
    }

    public void resetChildMove(boolean enable) {
        if (mTouchListener != null) {
            mTouchListener.resetChildMove(enable);
        }
    }

    public void invalidate() {
        mStgv.invalidate();
    }

    public void setFocusable(boolean focusable) {
        mStgv.setFocusable(focusable);
    }

    public void setVisibility(int visibility) {
        mStgv.setVisibility(visibility);
    }

    /**
     * Gathers the image cache key of each attached child's preview and disposes them in one batch.
     * Empty keys are skipped, and no call is made when nothing is collected. Each child must
     * contain an ImagePreview with id image_layout.
     */
    private void removeCache() {
        int childCount = mStgv.getChildCount();
        ArrayList<String> keys = new ArrayList<>();
        String key;
        for (int i = 0; i < childCount; i++) {
            ImagePreview preview =
                    ((ImagePreview) (mStgv.getChildAt(i).findViewById(R.id.image_layout)));
            key = preview.getImageCacheKey();
            if (!TextUtils.isEmpty(key)) {
                keys.add(key);
            }
        }
        if (keys.size() > 0) {
            ImagePreviewCache.getInstance().dispose(keys);
        }
    }

    /**
     * Stops child movement first, then frees the preview images, then records the orientation and
     * column count.
     */
    public void onPause() {
        resetChildMove(false);
        removeCache();
        mIsPauseLandscape = mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        mPauseColumnCount = mStgv.getColumnCount();
    }

    /**
     * Rebuilds the expected count from the portrait preference, reading a missing value (-1) as 2.
     * Landscape adds one unless the current span is 1. For example, with a stored 2 in landscape
     * and a current span of 2, the new count is 3, so the grid animates from 2 to 3. Folder
     * devices are left untouched.
     */
    public void onResume() {
        if (!mFolderDevice) {
            int columnCount = mLayoutManager.getSpanCount();
            int columnCountBasePort = mPreferenceManager.getData(
                    "MAIN_COLUMN_COUNT", -1);
            if (columnCountBasePort == -1) {
                columnCountBasePort = 2;
            }

            int newColumnCount = columnCountBasePort;
            if (mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE && columnCount != 1) {
                newColumnCount = columnCountBasePort + 1;
            }

            if (columnCount != newColumnCount) {
                // Animated and without a hard reset.
                mStgv.changeColumnCount(newColumnCount, true, false);
            }
        }
    }

    /**
     * Each call creates a fresh TouchListener. That one object serves as both item touch listener
     * and child change listener, and this wrapper becomes the grid's column change listener.
     */
    public void setTouchListener(OnItemEventListener listener, boolean childFlingEnable) {
        mOnColumnChangeListener = listener;
        mTouchListener = new TouchListener(mContext, listener, this, mFolderDevice);
        mStgv.addOnItemTouchListener(mTouchListener);
        mStgv.setOnChildChangeListener(mTouchListener);
        mStgv.setOnColumnChangeListener(this);
        mTouchListener.setChildFlingEnable(childFlingEnable);
    }

    public void scrollToPosition(int position) {
        mStgv.scrollToPosition(position);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mStgv.setItemAnimator(animator);
    }

    public int getSpanCount() {
        return mLayoutManager.getSpanCount();
    }

    public void changeColumnCount(int newColumnCount, boolean animate, boolean hardReset) {
        mStgv.changeColumnCount(newColumnCount, animate, hardReset);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mStgv.addOnScrollListener(listener);
    }


    public interface OnItemEventListener {
        void onItemClick(View v, int position);
        boolean onItemLongClick(View v, int position, float x, float y);
        void onItemRemove(int position);
        void onColumnChange();
    }

    @Override
    public void onColumnChange(int colWidth, int colCount, int height, boolean savePref) {
        final int listHeight = height - mViewHeightMediator.getListUntouchableHeight(mStgv
                .getViewStatus());
        PreviewHolder.setSizeInfo(mContext.getApplicationContext(), colWidth, colCount,
                listHeight, mContext.getResources().getConfiguration().orientation);
        mLayoutManager.setSpanCount(colCount);
        // Rebinds every item so the previews pick up the new size info; this needs an adapter to
        // be set.
        mStgv.getAdapter().notifyDataSetChanged();
        if (savePref) {
            // In landscape, 3 shown columns are saved as 2, and 1 shown column gives 0, which is
            // raised to 1.
            int newColCount = colCount;
            // The stored preference is the portrait column count;
            // in landscape the shown column count is one higher.
            if (mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                newColCount = colCount - 1;
            }
            if (newColCount < 1) {
                newColCount = 1;
            }
            CommonUtils.addMLTLog(mContext.getApplicationContext(), "Qmemo_PinchZoom");
            mPreferenceManager.putData("MAIN_COLUMN_COUNT", newColCount);
        }

        if (mOnColumnChangeListener != null) {
            mOnColumnChangeListener.onColumnChange();
        }
    }

    /**
     * Visits every bound holder, not only the attached ones. When animationOn is true (showing
     * selection), check boxes show their selected state. When it is false, check boxes are hidden.
     * Only holders that are currently laid out get the fade and scale animations. The rest jump
     * straight to scale 0.9 or 1 to match their selection.
     */
    public void updateMultiSelectIUI(boolean animationOn, boolean checkBoxAnimationOn) {
        boolean selected;

        HashSet<PreviewHolder> boundViewHolders = ((StaggeredAdapter) mStgv.getAdapter()).getAllBoundViewHolders();

        ArrayList<Long> itemIds = getVisibleItemId();

        for (final PreviewHolder holder : boundViewHolders) {
            if (holder != null) {
                // Holders bound but not among the layout manager's children count as off screen.
                boolean isContents = itemIds.contains(holder.getItemId());
                selected = ((StaggeredAdapter) mStgv.getAdapter()).isSelectedChild(holder.getItem());
                if (animationOn) {
                    holder.getCheckBox().setChecked(selected);
                    holder.getCheckBox().setVisibility(View.VISIBLE);
                    if (isContents) {
                        if (checkBoxAnimationOn) {
                            holder.getCheckBoxLayout().startAnimation(
                                    AnimationUtils.loadAnimation(mContext, R.anim.checkbox_fade_in));
                        }
                        startMemoViewAnimation(holder, selected);
                    } else {
                        if (selected) {
                            // The exact comparison with 0.9f relies on the scale having been set
                            // to that same float value.
                            if (holder.getPreviewLayout().getScaleX() != 0.9f) {
                                holder.getPreviewLayout().setScaleX(0.9f);
                                holder.getPreviewLayout().setScaleY(0.9f);
                            }
                        } else {
                            if (holder.getPreviewLayout().getScaleX() == 0.9f) {
                                holder.getPreviewLayout().setScaleX(1f);
                                holder.getPreviewLayout().setScaleY(1f);
                            }
                        }
                    }
                } else {
                    holder.getCheckBox().setVisibility(View.GONE);
                    if (isContents) {
                        if (checkBoxAnimationOn) {
                            // The fade-out's end listener hides the check box again once the
                            // animation finishes.
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_fade_out);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation animation) {
                                    holder.getCheckBox().setVisibility(View.GONE);
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationStart(Animation animation) {
                                }
                            });
                            holder.getCheckBoxLayout().startAnimation(anim);
                        }
                        startMemoViewAnimation(holder, selected);
                    } else {
                        holder.getCheckBox().setVisibility(View.GONE);
                        if (holder.getPreviewLayout().getScaleX() == 0.9f) {
                            holder.getPreviewLayout().setScaleX(1f);
                            holder.getPreviewLayout().setScaleY(1f);
                        }
                    }
                }
                // Runs for every holder, whichever branch it took.
                holder.updateContentDescription();
            }
        }
    }

    /**
     * Scales a selected preview to 0.9 and an unselected one back to 1 over 150 ms, and skips the
     * animation when the preview is already at that scale. animatorListener turns scrolling off
     * while the animation runs. The content description is refreshed even when nothing animates.
     */
    public void startMemoViewAnimation(PreviewHolder holder, boolean selected) {
        if (selected) {
            if (holder.getPreviewLayout().getScaleX() != 0.9f) {
                holder.getPreviewLayout()
                        .animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(animatorListener);
            }
        } else {
            if (holder.getPreviewLayout().getScaleX() == 0.9f) {
                holder.getPreviewLayout()
                        .animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(animatorListener);
            }
        }
        holder.updateContentDescription();
    }

    /**
     * Collects the item ids of the children the layout manager currently holds, skipping any child
     * with no containing holder.
     */
    private ArrayList<Long> getVisibleItemId() {
        ArrayList<Long> itemIds = new ArrayList<>();
        PreviewHolder holder;
        for (int i = 0; i < mStgv.getLayoutManager().getChildCount(); i++) {
            holder = (PreviewHolder) mStgv.findContainingViewHolder(mStgv.getLayoutManager().getChildAt(i));
            if (holder != null) {
                itemIds.add(holder.getItemId());
            }
        }

        return itemIds;
    }
}
