/*
 * Reacts to the system's account-removed broadcast by starting a foreground service that matches
 * the active sync mode. A removed Google account in Drive mode goes to AccountManageService, and a
 * removed Evernote account in Evernote mode goes to EvernoteManageService with a logout action.
 * Other actions, account types or mode combinations are ignored.
 */
package com.lge.qmemoplus.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.network.evernote.EvernoteManageService;

public class AccountManageReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AccountManageReceiver.class.getSimpleName();
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String ACCOUNT_TYPE_EVERNOTE = "com.evernote";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "[onReceive] " + intent);

        String action = intent.getAction();
        String accountType = intent.getStringExtra("accountType");
        if (android.accounts.AccountManager.ACTION_ACCOUNT_REMOVED.equals(action)) {
            if (ACCOUNT_TYPE_GOOGLE.equals(accountType)
                    && SyncManager.SyncMode.DRIVE == SyncManager.getMode()) {
                Intent service = new Intent(context, AccountManageService.class);
                service.setAction(android.accounts.AccountManager.ACTION_ACCOUNT_REMOVED);
                // Starting it as a foreground service obliges the service to call startForeground
                // promptly, which AccountManageService does in onStartCommand.
                context.startForegroundService(service);
            } else if (ACCOUNT_TYPE_EVERNOTE.equals(accountType)
                    && SyncManager.SyncMode.EVERNOTE == SyncManager.getMode()) {
                Intent service = new Intent(context, EvernoteManageService.class);
                service.setAction("com.lge.qmemoplus.ACTION_EVERNOTE_LOGOUT");
                context.startForegroundService(service);
            }
        }
    }
}
