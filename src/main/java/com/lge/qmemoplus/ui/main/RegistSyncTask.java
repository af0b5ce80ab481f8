/*
 * Collects the names of the device's Google accounts on a background thread. If there is at least
 * one, it shows the sync settings dialog with them, as long as the activity is still present and
 * not finishing.
 */
package com.lge.qmemoplus.ui.main;

import android.accounts.Account;
import android.app.Activity;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.lge.qmemoplus.ui.dialog.SyncSettingDialog;

import java.lang.ref.WeakReference;

public class RegistSyncTask extends AsyncTask<Void, Void, String[]> {
    private Activity mActivity;
    private WeakReference<Activity> mActivityWeakRef;

    public RegistSyncTask(Activity activity) {
        mActivity = activity;
        mActivityWeakRef = new WeakReference<Activity>(mActivity);
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // Runs off the main thread. With no accounts it returns an empty array rather than null.
        GoogleAccountManager accountManager = new GoogleAccountManager(mActivity);
        Account[] accounts = accountManager.getAccounts();
        String[] accountsName = new String[accounts.length];
        for (int i = 0; i < accountsName.length; i++) {
            accountsName[i] = accounts[i].name;
        }
        return accountsName;
    }

    @Override
    protected void onPostExecute(String[] accountsName) {
        super.onPostExecute(accountsName);
        if (accountsName.length == 0) {
            return;
        }
        SyncSettingDialog syncSettingDialog = new SyncSettingDialog(mActivity, null);
        // The dialog object is built before this check, but it is shown only while the activity is
        // still reachable and not finishing.
        if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {
            syncSettingDialog.showSyncSettingDialog(accountsName);
        }
    }
}
