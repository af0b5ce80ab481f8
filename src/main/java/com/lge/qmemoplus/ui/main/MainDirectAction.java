/*
 * Provides static entry points for two main-screen actions: a sort-order picker dialog and a
 * user-started sync. startSync checks that a network is enabled and then branches on SyncManager's
 * current mode. Drive mode goes through the platform ContentResolver sync framework, and Evernote
 * mode does a full sync. In both modes a sync that is already under way produces a toast instead
 * of a second request.
 */
package com.lge.qmemoplus.ui.main;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.network.evernote.EvernoteSyncManager;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.utils.device.NetworkUtils;

public class MainDirectAction {
    private static final String TAG = MainDirectAction.class.getSimpleName();

    /**
     * The listener receives the raw list index rather than the sort type, so with the coloring
     * list the chosen index and the sort type can differ.
     */
    public static void sortBy(Context context, DialogInterface.OnClickListener listener, int sortType,  boolean isColoringView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.sort_by_2);
        String[] list;
        if (isColoringView) {
            list = context.getResources().getStringArray(R.array.sort_by_list_coloring);
        } else {
            list = context.getResources().getStringArray(R.array.sort_by_list);
        }
        // the coloring list has one entry less, so sort type 3 maps to index 2
        if (isColoringView && sortType == CommonUiConstant.SORT_BY_USER_CHANGE) {
            builder.setSingleChoiceItems(list, sortType - 1, listener);
        } else {
            builder.setSingleChoiceItems(list, sortType, listener);
        }
        builder.show();
    }

    /**
     * Returns after a toast when no network is enabled, so neither sync path runs offline; any
     * mode other than DRIVE or EVERNOTE does nothing.
     */
    public static void startSync(Context context) {
        if (!NetworkUtils.checkNetworkEnabled(context)) {
            Toast.makeText(context, R.string.network_unavailable_message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
            // When isEnableSyncOnWiFi returns false, a toast is shown instead of starting a sync.
            if (!NetworkUtils.isEnableSyncOnWiFi(context)) {
                Toast.makeText(context, R.string.turn_off_wifi_only, Toast.LENGTH_SHORT).show();
            } else {
                startDriveSync(context);
            }
        } else if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
            startEvernoteSync(context);
        }
   }

    private static void startDriveSync(Context context) {
        // The account pairs the stored account name with the Google account type, and every
        // ContentResolver call below targets the same provider authority.
        Account account = new Account(AccountManager.getAccount(), "com.google");

        // A request is made only when the account is syncable and no sync for it is either pending
        // or active.
        if (ContentResolver.getIsSyncable(account, "com.lge.qmemoplus.provider") > 0) {
            Log.d(TAG, "syncable status");
            if (ContentResolver.isSyncPending(account, "com.lge.qmemoplus.provider")) {
                Log.d(TAG, "sync is now pending status");
                Toast.makeText(context, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
            } else if (ContentResolver.isSyncActive(account, "com.lge.qmemoplus.provider")) {
                Log.d(TAG, "sync is now active status");
                Toast.makeText(context,R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
            } else {
                Bundle settingsBundle = new Bundle();
                // SYNC_EXTRAS_MANUAL marks the request as user-initiated, so the platform runs it
                // even when automatic sync settings would hold it back.
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(account, "com.lge.qmemoplus.provider", settingsBundle);
            }
        } else {
            // The account is only marked syncable here and no sync is requested, so this tap
            // starts nothing; a later startSync call takes the request branch.
            ContentResolver.setIsSyncable(account, "com.lge.qmemoplus.provider", 1);
            Log.d(TAG, "NOT syncable status");
        }

    }

    private static void startEvernoteSync(Context context) {
        boolean isSyncing = EvernoteSyncManager.isSyncActive();
        if (isSyncing) {
            Toast.makeText(context,R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
        } else {
            EvernoteSyncManager.performFullSync(context);
        }
    }
}
