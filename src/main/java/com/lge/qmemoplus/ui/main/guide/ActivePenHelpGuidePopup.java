/*
 * Decides whether to show a dialog offering pen-only drawing, and shows it once. show() returns
 * false on display id 4, when the system setting "active_pen_enable_setting" is not 1, or when the
 * do-not-show flag is already stored in the ACTIVE_PEN_HELP_GUIDE preference store. Otherwise it
 * builds and shows the dialog. Each button writes the do-not-show flag, so the dialog does not
 * return after either button is pressed. The positive button also stores
 * "pref_draw_with_pen_only_key" in a second PreferenceManager built from the context alone.
 */
package com.lge.qmemoplus.ui.main.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.data.PreferenceManager;

public class ActivePenHelpGuidePopup {
    private static final String TAG = ActivePenHelpGuidePopup.class.getSimpleName();
    public static final String PREF_DO_NOT_SHOW_THIS_AGAIN = "pref_do_not_show_this_again";
    public static final String ACTIVE_PEN_HELP_GUIDE = "ACTIVE_PEN_HELP_GUIDE";
    private static final String ACTIVE_PEN_ENABLE_SETTING = "active_pen_enable_setting";
    /**
     * Preference store named ACTIVE_PEN_HELP_GUIDE that holds only the do-not-show flag.
     */
    protected PreferenceManager mPreferenceManager;
    protected AlertDialog mInitialGuide;
    protected Context mContext;

    public ActivePenHelpGuidePopup(Context context) {
        mContext = context;
        if (mPreferenceManager == null) {
            mPreferenceManager = getPref(context);
        }
    }

    private synchronized static PreferenceManager getPref(Context context) {
        return new PreferenceManager(context.getApplicationContext(), ACTIVE_PEN_HELP_GUIDE);
    }

    /**
     * Shows the popup if the active pen setting is on and the guide has not been dismissed before.
     *
     * @return true if the popup was created and shown, false otherwise.
     */
    public boolean show() {
        // Never shown on display id 4
        if (mContext.getDisplay().getDisplayId() == 4) {
            return false;
        }
        if (!isActivePenSettingOn()) {
            return false;
        }
        // The flag is read with a default of false, so the guide stays enabled until a button
        // writes it.
        if (!isEnabledHelpGuide(mPreferenceManager)) {
            Log.d(TAG, "active pen help guide is disable");
            return false;
        }
        createPopup();
        return true;
    }

    private boolean isEnabledHelpGuide(PreferenceManager preferenceManager) {
        return !preferenceManager.getData(PREF_DO_NOT_SHOW_THIS_AGAIN, false);
    }

    private void createPopup() {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.pen_only_mode);
        builder.setMessage(mContext.getString(R.string.pen_help_guide_popup_message,
                mContext.getString(R.string.app_name)));

        // Labels are upper-cased using the default locale.
        builder.setNegativeButton(mContext.getString(R.string.later).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing "later" also suppresses the guide for good. Closing the dialog without
                // a button, such as with back on a default cancelable AlertDialog, writes nothing,
                // so the guide can appear again.
                saveDoNotShowHistory(mPreferenceManager, true);
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(mContext.getString(R.string.button_text_use).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveDoNotShowHistory(mPreferenceManager, true);
                saveDrawWithPenOnly();
                dialogInterface.dismiss();
            }
        });
        mInitialGuide = builder.create();
        mInitialGuide.show();
    }

    /**
     * Static and synchronized, so writes from any instance are serialized on the class lock.
     */
    private synchronized static void saveDoNotShowHistory(PreferenceManager preferenceManager, boolean hasShown) {
        preferenceManager.commitData(PREF_DO_NOT_SHOW_THIS_AGAIN, hasShown);
    }

    private boolean isActivePenSettingOn() {
        if (mContext == null) {
            Log.d(TAG, "[isActivePenSettingOn] mContext is null");
            return false;
        }

        // A missing setting reads as 0, and any value other than exactly 1 counts as off.
        int activePenValue = Settings.System.getInt(mContext.getContentResolver(), ACTIVE_PEN_ENABLE_SETTING, 0);
        Log.d(TAG, "Active pen setting : " + activePenValue);

        return (activePenValue == 1) ? true : false;
    }

    private void saveDrawWithPenOnly() {
        PreferenceManager preferenceManager = new PreferenceManager(mContext);
        // Written to a different PreferenceManager than the guide's own store.
        preferenceManager.putData("pref_draw_with_pen_only_key", true);
    }
}
