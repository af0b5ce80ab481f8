/*
 * Opens the fonts category of an external market app, or guides the user to make that app usable.
 * A process-wide instance wraps one market object built from the first context passed in.
 * Connecting launches the market when it is available. Otherwise it re-reads the status and shows
 * one dialog to match: enable the app in settings, restore it from the trash, or download it. The
 * installed check lets callers hide the entry point when a system property forces removal or the
 * device cannot support the market.
 */
package com.lge.qmemoplus.ui.editor.font;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.font.IMarket.AppStatus;

public class FontDownloadConnection {

    private static final String TAG = "[FontDownloadConnection] ";

    /**
     * Fallback trash action, used only when no context is available to read the resource-based
     * action name.
     */
    private final String ACTION_SHOW_RECENT_UNINSTALLED_APP_LIST
            = "com.lge.launcher3.intent.action.SHOW_RECENTLY_UNINSTALLED_LIST";
    private static FontDownloadConnection sInstance;

    private IMarket mMarketUtils;
    private String mActionNameShowTrashCan;

    private FontDownloadConnection(Context context) {
        mMarketUtils = new SmartWorld(context);
    }

    /**
     * Created on the first call and reused afterwards; contexts passed in later calls are ignored.
     */
    public static FontDownloadConnection getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontDownloadConnection(context);
        }
        return sInstance;
    }

    private static final String SYSPROP_REMOVE_SMARTWRD = "persist.product.lge.cust.rmsmartwrd";

    private boolean forceRemoveSmartWorld() {
        // Defaults to false when the property is unset.
        return SystemProperties.getBoolean(SYSPROP_REMOVE_SMARTWRD, false);
    }

    public boolean isInstalledLGSmartWorld() {
        if (forceRemoveSmartWorld()) {
            return false;
        }

        // True for every status except NOT_SUPPORT, including NOT_INSTALLED, so the entry point
        // stays visible while the app can still be downloaded.
        return mMarketUtils != null
                && mMarketUtils.getMarketAppStatus() != AppStatus.NOT_SUPPORT;
    }

    public void connectLGSmartWorld(Context context) {
        if (mMarketUtils == null) {
            return;
        }

        AppStatus status = mMarketUtils.getMarketAppStatus();
        Log.d(TAG, "[connectLGSmartWorld] status : " + status);

        if (status == AppStatus.AVAILABLE) {
            // The fixed extras ask the market app to open directly on its fonts category.
            Intent intent = new Intent("com.lge.lgworld.intent.action.VIEW");
            intent.putExtra("lgworld.receiver", "LGSW_INVOKE_CATEGORY");
            intent.putExtra("CATEGORY_ID", "118");
            intent.putExtra("CATEGORY_NAME", "Fonts");
            context.startActivity(intent);
        } else {
            // Every status other than AVAILABLE goes through the error handler, which itself
            // ignores NOT_SUPPORT.
            handleErrorOnMarketAppIfNeeded(context);
        }
    }

    private void handleErrorOnMarketAppIfNeeded(Context context) {
        if (mMarketUtils == null || context == null) {
            return;
        }

        // Re-reads the status, so a change since the caller's check is honoured; AVAILABLE and
        // NOT_SUPPORT show no dialog.
        AppStatus status = mMarketUtils.getMarketAppStatus();

        if (status == AppStatus.DISABLED) {
            trySetAvailableSmartWorld(context);
        } else if (status == AppStatus.IN_TRASH) {
            restoreSmartWorld(context);
        } else if (status == AppStatus.NOT_INSTALLED) {
            tryDownloadSmartWorld(context);
        }
    }

    private void restoreSmartWorld(final Context context) {
        if (context == null) {
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(context.getString(R.string.app_name));
        dlg.setMessage(context.getString(R.string.lg_market_deleted_temporary));
        dlg.setCancelable(true);

        // Cancel only dismisses the dialog; the positive button alone acts.
        dlg.setNegativeButton(context.getString(R.string.sp_btn_font_cancel_SHORT), null);
        dlg.setPositiveButton(context.getString(R.string.fonttype_goto_apptrash), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A missing activity for the trash action is logged and otherwise ignored.
                    context.startActivity(new Intent(getActionNameShowTrashCan(context)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        dlg.show();
    }

    private String getActionNameShowTrashCan(Context context) {
        if (context == null) {
            return ACTION_SHOW_RECENT_UNINSTALLED_APP_LIST;
        }

        if (mActionNameShowTrashCan == null) {
            // Read from resources on the first call with a context and cached for later calls.
            mActionNameShowTrashCan = context.getString(R.string.action_name_trashcan);
        }
        return mActionNameShowTrashCan;
    }

    private void trySetAvailableSmartWorld(final Context context) {
        if (context == null) {
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(context.getString(R.string.fonttype_note));
        dlg.setMessage(context.getString(R.string.smartword_app_disabled));
        dlg.setCancelable(true);

        dlg.setNegativeButton(context.getString(R.string.sp_btn_font_cancel_SHORT), null);
        dlg.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMarketUtils != null) {
                    // Opens the platform's app details screen for the market package, where the
                    // user can enable it.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                            .parse("package:" + mMarketUtils.getMarketPkgName()));
                    context.startActivity(intent);
                }
            }
        });
        dlg.show();
    }

    private void tryDownloadSmartWorld(final Context context) {
        if (context == null || mMarketUtils == null) {
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        // Title and message come from the market object, so each market supplies its own download
        // prompt.
        dlg.setTitle(mMarketUtils.getDialogTitleOnError());
        dlg.setMessage(mMarketUtils.getDialogMessageOnError());
        dlg.setCancelable(true);

        dlg.setNegativeButton(context.getString(R.string.sp_btn_font_cancel_SHORT), null);
        dlg.setPositiveButton(context.getResources().getString(R.string.btn_smartword_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mMarketUtils != null) {
                            // The market object performs the download step itself.
                            mMarketUtils.doRecoveryOnError();
                        }
                    }
                });
        dlg.show();
    }
}
