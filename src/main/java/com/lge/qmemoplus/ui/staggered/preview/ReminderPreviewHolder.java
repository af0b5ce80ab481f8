/*
 * Reminder cell holder that shows only the lock icon for a locked memo and otherwise uses the
 * inherited layout for the description.
 */
package com.lge.qmemoplus.ui.staggered.preview;

import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;

public class ReminderPreviewHolder extends PreviewHolder {

    public ReminderPreviewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void setLayoutContents(CharSequence description) {
        if (getItem().getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            setIconOnly(R.drawable.qmemo_lock_fake_tint);
        } else {
            super.setLayoutContents(description);
        }
    }

}
