package com.lge.qmemoplus.share;

import com.lge.qmemoplus.common.CommonListItem;

import java.util.ArrayList;

/**
 * Supplies the items for a share chooser list.
 */
public interface OnShareItemClickListener {
    /**
     * @param itemInfoList list to make ListAdapter
     * @param componentClassName class name of receiver
     */
    void setShareItemInfo(ArrayList<CommonListItem> itemInfoList, String componentClassName);
}
