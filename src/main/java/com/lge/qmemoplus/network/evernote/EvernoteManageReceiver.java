/*
 * Watches for a package being fully removed. When that package is Evernote, it starts
 * EvernoteManageService in the foreground with the logout action, so the Evernote sync setup is
 * removed. Other actions and packages are ignored.
 */
package com.lge.qmemoplus.network.evernote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EvernoteManageReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = EvernoteManageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        Log.d(LOG_TAG, "[onReceive] action : " + action);
        final Intent serviceIntent = new Intent(context, EvernoteManageService.class);
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            if (intent.getData() == null) {
                return;
            }
            // For package broadcasts the data URI has the form "package:<name>", so the
            // scheme-specific part is the package name.
            final String evernotePackage = intent.getData().getSchemeSpecificPart();
            if ("com.evernote".equals(evernotePackage)) {
                serviceIntent.setAction(EvernoteSyncConstant.ACTION_EVERNOTE_LOGOUT);
                context.startForegroundService(serviceIntent);
            }
        }
    }
}
