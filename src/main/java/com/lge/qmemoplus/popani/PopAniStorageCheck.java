/*
 * Checks that storage is present and has at least STORAGE_FULL_SIZE_KB free, and tells the user
 * when it does not: a toast for missing storage, an overlay alert dialog for too little space.
 * checkStorage records the result in mIsAvailableStorage, which isStorageFull returns unchanged.
 * When built with isResetStatus true, each failure also clears the PopAni show preference, at once
 * for missing storage and only after OK for the dialog.
 */
package com.lge.qmemoplus.popani;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

public class PopAniStorageCheck {
    /**
     * Themed wrapper of the passed context, used for toasts, resource lookups and the dialog.
     */
    private ContextThemeWrapper mContext;
    private boolean mIsAvailableStorage = true;
    private Dialog mAlertDialog;
    private boolean mIsResetStatus;

    public PopAniStorageCheck(Context context, boolean isResetStatus) {
        mContext = ThemeUtils.getAppThemeContext(context);
        mIsResetStatus = isResetStatus;
    }

    /**
     * Returns mIsAvailableStorage as is: true before any check and after a passing one, false
     * after a failed one.
     */
    public boolean isStorageFull() {
        return mIsAvailableStorage;
    }

    public boolean checkStorage() {
        // Reset on each call so an earlier failure does not carry over.
        mIsAvailableStorage = true;
        if (!StorageUtils.isAvailableStorage()) {
            mIsAvailableStorage = false;
            Toast.makeText(mContext, R.string.no_storage, Toast.LENGTH_SHORT).show();
            resetPopAniStatus();
        } else if (!StorageUtils.hasEnoughMemory(StorageUtils.STORAGE_FULL_SIZE_KB)) {
            mIsAvailableStorage = false;
            showStorageFullPopup();
        }
        return mIsAvailableStorage;
    }

    private void showStorageFullPopup() {
        Resources res = mContext.getResources();
        // Style, layout, title id and icon are looked up by name at runtime in the com.lge and
        // android packages instead of through R.
        int style = res.getIdentifier("Theme.LGE.White.Dialog.Alert", "style", "com.lge");
        mAlertDialog = new Dialog(mContext, style);
        Window window = mAlertDialog.getWindow();
        if (window == null) {
            Toast.makeText(mContext, R.string.not_enough_internal_storage,
                    Toast.LENGTH_SHORT).show();
            resetPopAniStatus();
            return;
        }
        // requestFeature has to come before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        int layoutId = res.getIdentifier("alert_dialog_material", "layout", "com.lge");
        mAlertDialog.setContentView(layoutId);
        int titleId = res.getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView) mAlertDialog.findViewById(titleId);
        TextView message = (TextView) mAlertDialog.findViewById(android.R.id.message);
        ImageView icon = (ImageView) mAlertDialog.findViewById(android.R.id.icon);
        title.setText(R.string.storage_full);
        Button button1 = (Button) mAlertDialog.findViewById(android.R.id.button1);
        message.setText(R.string.not_enough_internal_storage);
        icon.setImageResource(res.getIdentifier("ic_dialog_alert_material", "drawable", "com.lge"));
        button1.setText(android.R.string.ok);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPopAniStatus();
                mAlertDialog.dismiss();
            }
        });

        // Back and outside touches cannot dismiss it, leaving OK to reset the preference and close
        // it.
        mAlertDialog.setCancelable(false);
        // The overlay window type lets the dialog appear from a non-activity context such as the
        // service.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        mAlertDialog.show();
    }

    /**
     * Does nothing unless the object was built with isResetStatus true.
     */
    private void resetPopAniStatus() {
        if (mIsResetStatus) {
            PopAniStatus.setPopAniPreference(mContext, false);
        }
    }
}
