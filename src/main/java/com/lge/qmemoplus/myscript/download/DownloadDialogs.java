/*
 * Shows two modal popups for a download flow and keeps each in a field, so showing one again first
 * dismisses the earlier instance. The confirm dialog asks getConnectivityStatus for the active
 * network to pick a cellular or Wi-Fi description, then runs the caller's download or cancel
 * Runnable from the matching button. The storage-full popup resolves its theme, layout, view ids
 * and icon by name at runtime and is shown as an application overlay window.
 */
package com.lge.qmemoplus.myscript.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;

public class DownloadDialogs {

    /**
     * Only the latest instance of each dialog is kept here, so it can be dismissed before being
     * replaced.
     */
    private AlertDialog mConfirmDownloadingDialog;
    private Dialog mStorageFullDialog = null;
    private final int TYPE_NOT_CONNECTED = 0;
    private final int TYPE_WIFI = 1;
    private final int TYPE_MOBILE = 2;

    public void showDownloadConfirmDialog(final Context context,
            final Runnable download, final Runnable cancel) {
        if (mConfirmDownloadingDialog != null) {
            mConfirmDownloadingDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // layouts from the platform framework resources
        View view = inflater.inflate(33751061, null);
        // The child layouts are inflated with attachToRoot false so they get the container's
        // layout params, then added in order, placing the description above the checkbox row.
        LinearLayout container = (LinearLayout) view.findViewById(android.R.id.content);
        View descLayout = inflater.inflate(
                33751045, container, false);
        View checkLayout = inflater.inflate(
                33751052, container, false);
        container.addView(descLayout);
        container.addView(checkLayout);

        TextView desc = (TextView) descLayout.findViewById(android.R.id.text1);
        desc.setText(getDownloadConfirmDesc(context));

        View checkbox = checkLayout.findViewById(android.R.id.checkbox);
        // hide the checkbox
        checkbox.setVisibility(View.GONE);
        builder.setView(view);
        builder.setTitle(R.string.calligraphy);
        // Each button runs its Runnable, if given, before dismissing; back or an outside touch
        // dismisses without running cancel, since the dialog stays cancelable.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (cancel != null) {
                            cancel.run();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.btn_smartword_download,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (download != null) {
                            download.run();
                        }
                        dialog.dismiss();
                    }
                });
        mConfirmDownloadingDialog = builder.create();
        mConfirmDownloadingDialog.show();
    }

    private String getDownloadConfirmDesc(final Context context) {

        String title = "";
        int type = getConnectivityStatus(context);
        // Only a mobile connection picks the cellular text; for example no active network gives
        // TYPE_NOT_CONNECTED (0), which falls to the Wi-Fi text.
        if (type == TYPE_MOBILE) {
            title = context.getResources().getText(R.string.calligraphy_download_cellular_desc)
                    .toString();

        } else {
            title = context.getResources().getText(R.string.calligraphy_download_wifi_desc)
                    .toString();
        }

        return title;
    }

    public  void showStorageFullPopup(Context context) {
        if (mStorageFullDialog != null) {
            mStorageFullDialog.dismiss();
        }

        Resources res = context.getResources();
        // Resources.getIdentifier returns 0 for a name it cannot find, so these lookups rely on
        // the named resources existing at runtime.
        int id = res.getIdentifier("Theme.LGE.White.Dialog.Alert", "style", "com.lge");
        mStorageFullDialog = new Dialog(context, id);

        Window window = mStorageFullDialog.getWindow();
        // Without a window the popup cannot be shown, so the same message appears as a short Toast
        // instead.
        if (window == null) {
            Toast.makeText(context, R.string.not_enough_internal_storage,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // requestFeature must run before setContentView or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        int layoutId = res.getIdentifier(
                "alert_dialog_material", "layout", "com.lge");
        mStorageFullDialog.setContentView(layoutId);

        int alertTitleId = res.getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView) mStorageFullDialog.findViewById(alertTitleId);
        TextView message = (TextView) mStorageFullDialog.findViewById(android.R.id.message);
        ImageView icon = (ImageView) mStorageFullDialog.findViewById(android.R.id.icon);

        title.setText(R.string.storage_full);

        Button okbtn = (Button) mStorageFullDialog.findViewById(android.R.id.button1);
        message.setText(R.string.not_enough_internal_storage);
        icon.setImageResource(
                res.getIdentifier("ic_dialog_alert_material", "drawable", "com.lge"));
        okbtn.setText(android.R.string.ok);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStorageFullDialog.dismiss();
            }
        });
        // Not cancelable, so the OK button is the only way to close it.
        mStorageFullDialog.setCancelable(false);
        // The overlay type must be set before show and needs the draw-over-other-apps permission.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        mStorageFullDialog.show();
    }

    private int getConnectivityStatus(Context context) {
        // Stays not connected when there is no active network or its type is neither Wi-Fi nor
        // mobile, such as Ethernet.
        int retval = TYPE_NOT_CONNECTED;
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                retval =  TYPE_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                retval = TYPE_MOBILE;
            }
        }
        return retval;
    }
}
