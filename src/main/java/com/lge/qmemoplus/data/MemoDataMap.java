/*
 * Converts a list of Wearable DataMap entries into MemoObjectParcelable rows kept in an internal
 * list. Each entry's type is chosen by which of the three type keys it contains, and the value
 * under that key becomes the row text.
 */
package com.lge.qmemoplus.data;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

public class MemoDataMap {
    private ArrayList<MemoObjectParcelable> mMemoObjectParcelable;

    public MemoDataMap() {
        mMemoObjectParcelable = new ArrayList<MemoObjectParcelable>();
    }

    /**
     * Appends rather than replaces, so callers call resetMemoObjectParcelable first to avoid
     * duplicate rows. The text key is checked before the checkbox keys, and entries with none of
     * the three keys are skipped.
     */
    public void setMemoObjectParcelable(ArrayList<DataMap> memoDataMap) {
        for (DataMap dataMap : memoDataMap) {
            String desc;
            String type;
            long id;

            if (dataMap.containsKey(MemoDataConstant.MAP_KEY_TYPE_TEXT)) {
                desc = (String) dataMap.get(MemoDataConstant.MAP_KEY_TYPE_TEXT);
                type = MemoDataConstant.MAP_KEY_TYPE_TEXT;
                // Text rows get -1, which QDisplayView treats as no tag.
                id = -1;
            } else if (dataMap.containsKey(MemoDataConstant.MAP_KEY_TYPE_CHECKED_BOX)) {
                desc = (String) dataMap.get(MemoDataConstant.MAP_KEY_TYPE_CHECKED_BOX);
                type = MemoDataConstant.MAP_KEY_TYPE_CHECKED_BOX;
                id = (Long) dataMap.get(MemoDataConstant.MAP_KEY_OBJECT_ID);
            } else if (dataMap.containsKey(MemoDataConstant.MAP_KEY_TYPE_UNCHECKED_BOX)) {
                desc = (String) dataMap.get(MemoDataConstant.MAP_KEY_TYPE_UNCHECKED_BOX);
                type = MemoDataConstant.MAP_KEY_TYPE_UNCHECKED_BOX;
                id = (Long) dataMap.get(MemoDataConstant.MAP_KEY_OBJECT_ID);
            } else {
                continue;
            }
            mMemoObjectParcelable.add(new MemoObjectParcelable(desc, type, id));
        }
    }

    public ArrayList<MemoObjectParcelable> getMemoObjectParcelable() {
        return mMemoObjectParcelable;
    }

    public void resetMemoObjectParcelable() {
        mMemoObjectParcelable.clear();
    }

}
