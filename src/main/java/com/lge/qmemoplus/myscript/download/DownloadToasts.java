/*
 * Stateless helpers that show short toasts with resource texts for network, storage, in-progress
 * and finished-download events.
 */
package com.lge.qmemoplus.myscript.download;

import android.content.Context;
import android.widget.Toast;

import com.lge.qmemoplus.R;

public class DownloadToasts {

    public void showNetworkErrorToast(Context context) {
        Toast.makeText(context, context.getResources().getText(
                R.string.network_unavailable_message), Toast.LENGTH_SHORT).show();
    }

    public void showStorageNotAvailableToast(Context context) {
        Toast.makeText(context, R.string.no_storage, Toast.LENGTH_SHORT).show();
    }

    public void showLanguageIsDownloadingToast(Context context) {
        Toast.makeText(context, R.string.folder_downloading, Toast.LENGTH_SHORT).show();
    }

    /**
     * languageName fills the format argument of the sp_toast_download string.
     */
    public void showDownloadDoneToast(Context context, String languageName) {
        Toast.makeText(context, context.getResources().getString(
                R.string.sp_toast_download, languageName), Toast.LENGTH_SHORT).show();
    }
}
