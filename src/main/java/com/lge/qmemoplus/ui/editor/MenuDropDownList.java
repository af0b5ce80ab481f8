/*
 * Builds the memo editor's overflow menu entries and picks which actions appear from three inputs:
 * whether the memo is empty, whether its category is the default Trash category, and the lock mode
 * read from StatusManager. getListItem rebuilds the whole list on each call, and show runs
 * initDropDownList again before it displays, so the entries match the lock state at the moment the
 * menu opens. Each add method appends at most one item and takes the next id from a shared
 * counter.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonDropDownList;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuDropDownList extends CommonDropDownList {
    /**
     * Recreated by every getListItem call; the add methods append to it in call order.
     */
    private List<CommonListItem> mListItems;
    /**
     * getListItem resets this to -1 and each add pre-increments it, so ids run 0, 1, 2… in list
     * order with no gaps; when Done is not shown, Delete gets id 0.
     */
    private int mListItemId = 0;
    private Context mContext;
    private boolean mIsEmptyMemo;
    private long mCategoryId;
    private int mChannel;

    public MenuDropDownList(Context context, long mCategoryId, boolean isEmptyMemo, int channel) {
        super(context);

        mContext = context;
        mIsEmptyMemo = isEmptyMemo;
        this.mCategoryId = mCategoryId;
        mChannel = channel;
        initDropDownList();
    }

    @Override
    protected List<CommonListItem> getListItem() {
        mListItems = new ArrayList<CommonListItem>();
        mListItemId = -1;
        boolean isTrashCategory = isTrashCategory();
        boolean isLock = StatusManager.getLockMode().isLock();
        // Unlock is offered only for a channel other than 1.
        boolean isNotSameChannel = mChannel != 1;

        // The call order fixes both display order and ids, so a skipped entry shifts the id of
        // every later entry down by one.
        addSave();
        addDelete();
        addInsert(isTrashCategory);
        addShare(isTrashCategory, isLock);
        addChangeCategory(isLock);
        addLock(isTrashCategory, isLock);
        addUnlock(isTrashCategory, isNotSameChannel, isLock);
        addPaperStyle(isTrashCategory);

        setDropDownListItems(mListItems);
        return mListItems;
    }

    private void addSave() {
        // && binds tighter than ||, so the HDPI, qHD and tablet checks form one group; a folder
        // smartphone or light version shows Done whatever those checks return.
        boolean isFolderViewType = DeviceInfoUtils.isFolderSmartPhone(mContext)
                || DeviceInfoUtils.isLightVersion(mContext) || DeviceInfoUtils
                .isUnderHDPI(mContext) && !DeviceInfoUtils.isqHD(mContext) && !DeviceInfoUtils
                .isTabletLayout(mContext);

        if (isFolderViewType) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.done));
        }
    }

    private void addInsert(boolean isTrashCategory) {
        if (!isTrashCategory) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.insert));
        }
    }

    private void addLock(boolean isTrashCategory, boolean isLock) {
        // Lock needs isLock false and Unlock needs it true, so at most one of them appears;
        // neither appears on a folder smartphone.
        if (!isLock && !isTrashCategory && !mIsEmptyMemo)
            if (!DeviceInfoUtils.isFolderSmartPhone(mContext))
                mListItems.add(new CommonListItem(++mListItemId, R.string.lock));
    }

    private void addChangeCategory(boolean isLock) {
        if (!isLock) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.change_category));
        }
    }

    private void addUnlock(boolean isTrashCategory, boolean isNotSameChannel, boolean isLock) {
        if (!mIsEmptyMemo && isLock && !isTrashCategory && isNotSameChannel) {
            if (!DeviceInfoUtils.isFolderSmartPhone(mContext))
                mListItems.add(new CommonListItem(++mListItemId, R.string.unlock));
        }
    }

    private void addDelete() {
        if (!mIsEmptyMemo) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.delete));
        }
    }

    private void addShare(boolean isTrashCategory, boolean isLock) {
        if (!mIsEmptyMemo && !isLock && !isTrashCategory) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.share));
        }
    }

    private void addPaperStyle(boolean isTrashCategory) {
        if (!isTrashCategory) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.paper_style));
        }
    }

    @Override
    public void setOnDropDownItemSelectedListener(OnDropDownItemSelectedListener listener) {
        super.setOnDropDownItemSelectedListener(listener);
    }

    @Override
    public void initDropDownList() {
        // Returns without building while no context is stored; the constructor calls this only
        // after it has assigned mContext and the other fields.
        if (mContext == null) {
            return;
        }
        super.initDropDownList();
    }

    @Override
    public void show(View parent, int gravity) {
        // Rebuilds before showing, so a lock or trash change made after construction shows up in
        // the menu.
        initDropDownList();
        super.show(parent, gravity);
    }

    private boolean isTrashCategory() {
        // Looks up the Trash category id on each call; getListItem calls this once per rebuild and
        // passes the result to the add methods.
        return mCategoryId == CategoryUtils.getDefaultCategoryId(mContext, "Trash");
    }

    @Override
    protected View getSelectedItem(View contentView) {
        return contentView;
    }
}
