/*
 * Shows a one-time notice dialog as an overlay window unless a stored preference says to skip it.
 * The constructor opens the preference store, showDialog reads the stored flag and builds the
 * dialog through makeDialog, and only the OK button writes the checkbox state back. Because the
 * checkbox starts checked, pressing OK without touching it stops later calls from showing the
 * dialog.
 */
package com.lge.qmemoplus.popani;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class InitGuidePopUp {
    private Context mContext;
    private PreferenceManager mPreferenceManager;
    private Dialog mIllegalGuide;
    /**
     * Starts true, so the checkbox is shown checked. The listener keeps this in sync with the
     * checkbox, and only the OK button persists it.
     */
    private boolean mIsDoNotShowGuide = true;

    private static final String ILLEGAL_STATEMENT_GUIDE = "ILLEGAL_GUIDE";
    public static final String SHAREDPREF_KEY_INIT_GUIDE = "GUIDECHECKBOX_VALUE";

    public InitGuidePopUp(Context context) {
        mContext = ThemeUtils.getAppThemeContext(context);
        if (mPreferenceManager == null) {
            // The store is built on the application context under the ILLEGAL_GUIDE name, and
            // SHAREDPREF_KEY_INIT_GUIDE is read and written inside it.
            mPreferenceManager = new PreferenceManager(mContext.getApplicationContext(),
                    ILLEGAL_STATEMENT_GUIDE);
        }
    }

    public void showDialog() {
        // Defaults to false when nothing is stored yet, so the first call always builds and shows
        // the dialog.
        if (mPreferenceManager.getData(SHAREDPREF_KEY_INIT_GUIDE, false)) {
            return;
        }

        makeDialog();

        if(mIllegalGuide != null) {
            // TYPE_APPLICATION_OVERLAY lets the dialog appear over other apps' windows, which is
            // why a non-activity context can show it.
            mIllegalGuide.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            mIllegalGuide.show();
        }
    }

    private void makeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Layout resources provided by the platform resource package
        View dialog = inflater.inflate(33751061, null);

        LinearLayout content = (LinearLayout) dialog.findViewById(android.R.id.content);
        View description =
                inflater.inflate(33751045, content, false);
        View checkbox =
                inflater.inflate(33751052, content, false);
        content.addView(description);
        content.addView(checkbox);

        TextView text1 = description.findViewById(android.R.id.text1);
        // Both format placeholders in the description get the same capture title string.
        text1.setText(String.format(mContext.getString(R.string.popani_legal_description),
                mContext.getString(R.string.gif_capture),
                mContext.getString(R.string.gif_capture)));

        CheckBox doNotShowCheckBox = checkbox.findViewById(android.R.id.checkbox);
        doNotShowCheckBox.setText(R.string.do_not_show_this_again);
        doNotShowCheckBox.setChecked(mIsDoNotShowGuide);
        doNotShowCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> mIsDoNotShowGuide = isChecked);

        builder.setView(dialog);
        builder.setTitle(mContext.getString(R.string.gif_capture));
        builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
            // The key stays true once it is saved as true, so showDialog returns early from then
            // on.
            mPreferenceManager.commitData(SHAREDPREF_KEY_INIT_GUIDE, mIsDoNotShowGuide);
            mIllegalGuide.dismiss();
        });
        mIllegalGuide = builder.create();
    }
}
