/*
 * Decides whether the panel's help popup appears: panel-specific storage of the "do not show"
 * choice under INIT_GUIDE_CHECK_BOX_PANEL is combined with the superclass checks. It then builds
 * the popup from one image and three guide strings.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class PanelHelpGuidePopup extends HelpGuidePopup {
    public static final String SHAREDPREF_KEY_INIT_GUIDE_PANEL = "INIT_GUIDE_CHECK_BOX_PANEL";
    private static final String TAG = "PanelHelpGuidePopup";

    public PanelHelpGuidePopup(Context context, boolean isFirstMemo) {
        super(context, isFirstMemo);
    }

    @Override
    protected boolean isEnabledOnPreference() {
        // Trace: on a VZW model, or with the stored value true, the superclass decides. Otherwise
        // the stored value is false and the method returns true, so the popup is enabled whatever
        // the superclass would say.
        boolean showInitialGuide = mPreferenceManager.getData(SHAREDPREF_KEY_INIT_GUIDE_PANEL,
                false);
        Log.d(TAG, "isEnabledOnPreference: " + showInitialGuide);
        if (mIsVZWModel || showInitialGuide) {
            return super.isEnabledOnPreference();
        }

        return !showInitialGuide;
    }

    @Override
    protected void writeDoNotShowHistory(boolean option) {
        // The choice is written under the panel key before the superclass records its own history.
        mPreferenceManager.commitData(SHAREDPREF_KEY_INIT_GUIDE_PANEL, option);
        super.writeDoNotShowHistory(option);
    }

    @Override
    protected void initContents() {
        ImageView guideIcon = (ImageView)mInitialGuide.findViewById(android.R.id.icon);
        TextView guideText = (TextView)mInitialGuide.findViewById(android.R.id.message);
        View iconView = mInitialGuide.findViewById(android.R.id.icon);

        boolean isTablet = DeviceInfoUtils.isTablet();
        boolean isPortrait = (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Only a phone in landscape hides the icon's parent container.
        if (!isPortrait && !isTablet) {
            ((ViewGroup) iconView.getParent()).setVisibility(View.GONE);
        }
        guideIcon.setImageResource(R.drawable.qmemo_help_img_popup);
        String appName =  mContext.getString(R.string.app_name);
        // The message is the trash guide, the scroll guide and the panel guide formatted with the
        // app name, separated by blank lines.
        StringBuilder guideTextBuilder = new StringBuilder();
        guideTextBuilder.append(mContext.getString(R.string.trash_memo_guide));
        guideTextBuilder.append("\n\n");
        guideTextBuilder.append(mContext.getString(R.string.initial_guide_scroll_in_drawing2));
        guideTextBuilder.append("\n\n");
        guideTextBuilder.append(mContext.getString(R.string.initial_popup_panel, appName));
        guideText.setText(guideTextBuilder.toString());
    }
}
