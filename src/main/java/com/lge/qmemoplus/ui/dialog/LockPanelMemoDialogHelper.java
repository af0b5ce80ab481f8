/*
 * Shows a confirmation dialog asking whether to lock a memo, naming the app in its message, with
 * Cancel doing nothing more than closing it and Lock calling the caller's listener.
 */
package com.lge.qmemoplus.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.qmemoplus.R;

public final class LockPanelMemoDialogHelper {

    /**
     * Only static helpers exist, so no instance is ever created.
     */
    private LockPanelMemoDialogHelper() {

    }

    /**
     * Returns the dialog already shown, so the caller can keep it and dismiss it later.
     */
    public static Dialog showAndGetLockDialog(Context context, DialogInterface.OnClickListener
            onClickListener) {
        String title = context.getString(R.string.homepanel_lockmemo_confirm2,
                context.getString(R.string.app_name));
        return new AlertDialog.Builder(context)
                .setMessage(title)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .setPositiveButton(context.getString(R.string.lock), onClickListener)
                .show();
    }

}
