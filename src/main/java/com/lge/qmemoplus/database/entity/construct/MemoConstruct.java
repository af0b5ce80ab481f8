/*
 * Builds a new Memo with the default field values: creation and modification time set to now,
 * empty text and image fields, unlocked, marked as needing sync, with the paper style read from
 * saved preferences.
 */
package com.lge.qmemoplus.database.entity.construct;

import android.content.Context;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class MemoConstruct {

    public static Memo getDefaultMemo(Context context) {
        Memo memo = new Memo();
        memo.setCreatedTime(System.currentTimeMillis());
        // Copies the created time so that a new memo starts with equal created and modified
        // timestamps.
        memo.setModifiedTime(memo.getCreatedTime());
        memo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
        memo.setPreviewImage("");
        memo.setDrawImage("");
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        PreferenceManager manager = new PreferenceManager(context);
        // Uses the value saved under "memo_default_paper_style" when there is one, and falls back
        // to the device-based default below.
        memo.setStyle(manager.getData("memo_default_paper_style", getDefaultPaperStyle()));
        memo.setColor(-1);
        memo.setReminderText("");
        memo.setDesc("");
        memo.setCheckboxDesc("");
        memo.setDeviceWidth(DeviceInfoUtils.getRealDeviceMinSize(context));
        return memo;
    }

    private static int getDefaultPaperStyle() {
        // Returns 1 only on a tablet for which isVZWmodels() is true, and 0 on every other device.
        if (DeviceInfoUtils.isTablet() && SystemPropertyInfoUtils.isVZWmodels()) {
            return 1;
        }
        return 0;
    }

}
