/*
 * Shows the long quick mode's first-run help popup with its own body text and image and no title,
 * which is signalled by returning -1. show() declines, returning false, when the inherited model
 * flag is set or when the context is an activity that is finishing or destroyed. Otherwise it
 * defers to the parent.
 */
package com.lge.qmemoplus.quickmode;

import android.app.Activity;
import android.content.Context;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.HelpGuidePopup;

class LongQuickModeHelpGuidePopup extends HelpGuidePopup {
    LongQuickModeHelpGuidePopup(Context context, boolean isNeededForEvent) {
        super(context, isNeededForEvent);
    }

    @Override
    protected String getBodyText() {
        return mContext.getString(R.string.initial_guide_scroll_in_drawing2);
    }

    @Override
    protected int getBodyImage() {
        return R.drawable.qmemo_long_help_img_popup;
    }

    @Override
    protected int getTitleString() {
        return -1;
    }

    @Override
    public boolean show() {
        if (mIsVZWModel) {
            return false;
        }

        // Skipping a finishing or destroyed activity keeps the popup from opening a window on a
        // context that is going away.
        if (mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        return super.show();
    }
}
