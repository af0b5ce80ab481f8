package com.lge.qmemoplus.ui.staggered.preview;

import android.view.View;

import com.lge.qmemoplus.R;

public class ReminderPreviewHolder extends PreviewHolder {

    public ReminderPreviewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void setLayoutContents(CharSequence description) {
        if (getItem().getIsLocked() == 1) {
            setIconOnly(R.drawable.qmemo_lock_fake_tint);
        } else {
            super.setLayoutContents(description);
        }
    }

}
