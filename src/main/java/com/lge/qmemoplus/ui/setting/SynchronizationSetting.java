/*
 * Signs the user in to a sync back end from the settings screen and switches the app's sync mode
 * to it, either a Google account for Drive or an Evernote account. For Drive, performDriveAccess
 * stores the account in the static sAccount and fetches an OAuth token in DriveAccessThread. On
 * success it chains into AddingAccountTask, which performAddingDriveAccount can also start
 * directly once an account is stored. AddingAccountTask resets the sync mode to none in the
 * background and configures the account, then on the UI thread saves the new mode, starts the
 * first sync and clears sAccount. Both tasks share the progress dialog mProgDiag, which the
 * chained Drive path keeps open from token fetch through account setup.
 */
package com.lge.qmemoplus.ui.setting;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evernote.intentsync.IntentSyncManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.network.SyncManager.SyncMode;
import com.lge.qmemoplus.network.evernote.EvernoteDataBroadcastReceiver;
import com.lge.qmemoplus.network.evernote.EvernoteSyncManager;
import com.lge.qmemoplus.network.evernote.util.EvernoteSyncUtils;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.NetworkUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SynchronizationSetting {
    private static final String LOG_TAG = SynchronizationSetting.class.getSimpleName();

    private Activity mActivity;
    private GoogleAccountCredential mCredential;
    /**
     * Static, so the chosen account outlives this instance; it is read by account setup and the
     * warning dialog and is cleared after each AddingAccountTask finishes.
     */
    private static Account sAccount;
    /**
     * Shared by both tasks, so one "signing in" dialog can span the token fetch and the account
     * setup that follows it.
     */
    private ProgressDialog mProgDiag;
    private ISettingManager mSettingManager;

    /**
     * Constructor initializes instance member variables
     *
     * @param activity
     *            instance of activity
     * @param settingManager
     *            instance of ISettingManager
     */
    public SynchronizationSetting(Activity activity, ISettingManager settingManager) {
        mActivity = activity;
        mSettingManager = settingManager;
    }

    /**
     * Set static Account object
     *
     * @param account
     *            instance of Account
     */
    public static void setAccount(Account account) {
        // A null argument is ignored, so an account stored earlier stays in place.
        if (account != null) {
            sAccount = account;
        }
    }

    /**
     * Process performDriveAccess
     *
     * @param account
     *            instance of Account
     */
    public void performDriveAccess(Account account) {
        setAccount(account);
        // The credential must know which account to use before getToken runs in DriveAccessThread.
        getGoogleAccountCredential().setSelectedAccountName(sAccount.name);
        DriveAccessThread driveAccessThread = new DriveAccessThread();
        if (driveAccessThread.getStatus() != AsyncTask.Status.RUNNING) {
            driveAccessThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * perform adding DriveAccount
     */
    public void performAddingDriveAccount() {
        // With no stored account the Drive setup has nothing to configure, so this returns without
        // showing any dialog.
        if (sAccount == null) {
            return;
        }
        AddingAccountTask addingDriveTaskThread = new AddingAccountTask();
        if (addingDriveTaskThread.getStatus() != AsyncTask.Status.RUNNING) {
            addingDriveTaskThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SyncMode.DRIVE);
        }
    }

    /**
     * perform adding EvernoteAccount
     *
     * @param fromLogin
     *            flag that determine if called from login activity
     */
    public void performAddingEvernoteAccount(boolean fromLogin) {
        // fromLogin decides in onPostExecute whether the full Evernote sync starts now or is
        // scheduled after the next sync finishes.
        AddingAccountTask addingEvernoteTaskThread = new AddingAccountTask(fromLogin);
        if (addingEvernoteTaskThread.getStatus() != AsyncTask.Status.RUNNING) {
            addingEvernoteTaskThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SyncMode.EVERNOTE);
        }
    }

    private void initGoogleAccountCredential() {
        final String[] scopes = new String[] { "https://www.googleapis.com/auth/drive",
                "https://www.googleapis.com/auth/drive.appdata" };
        // Built lazily through getGoogleAccountCredential and then reused by this instance.
        mCredential = GoogleAccountCredential.usingOAuth2(mActivity, Arrays.asList(scopes));
    }

    private GoogleAccountCredential getGoogleAccountCredential() {
        if (mCredential == null) {
            initGoogleAccountCredential();
        }
        return mCredential;
    }

    private class AddingAccountTask extends AsyncTask<SyncMode, Void, SyncMode> {
        /**
         * Only the Evernote branch of onPostExecute reads this flag.
         */
        private boolean mFromLogin = false;

        public AddingAccountTask() {
        }

        public AddingAccountTask(boolean fromLogin) {
            mFromLogin = fromLogin;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog that DriveAccessThread left open, so the chained Drive path does not
            // stack a second one.
            if (mProgDiag == null || !mProgDiag.isShowing()) {
                mProgDiag = ProgressDialog.show(mActivity, null,
                        mActivity.getString(R.string.signing_in));
            }
        }

        @Override
        protected void onPostExecute(SyncMode syncMode) {
            super.onPostExecute(syncMode);
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }
            // Lets observers of the account URI reload the account list now that it has changed.
            mActivity.getContentResolver().notifyChange(DataContract.Category.ACCOUNT_URI, null, false);

            if (SyncMode.DRIVE == syncMode) {
                // The warning dialog, which also turns on the Wi-Fi-only preference and requests
                // the first sync, is shown only on devices that are not Wi-Fi only.
                if (!DeviceInfoUtils.isWifiOnly(mActivity)) {
                    showSyncWarnMsg();
                }

                mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putBoolean("syncInitialNeeded", false).apply();
                mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putBoolean("syncImportNeeded", false).apply();

                saveSyncMode(SyncManager.SYNC_MODE_DRIVE);
                CommonUtils.addMLTLog(mActivity, "Qmemo_AddAccount", "DriveAccount");
            } else if (SyncMode.EVERNOTE == syncMode) {
                saveSyncMode(SyncManager.SYNC_MODE_EVERNOTE);

                if (mFromLogin) {
                    EvernoteSyncUtils.scheduleFirstSyncOnNextSyncDone(mActivity, true);
                } else {
                    EvernoteSyncManager.performFullSync(mActivity.getApplicationContext());
                }
                CommonUtils.addMLTLog(mActivity, "Qmemo_AddAccount", "EvernoteAccount");
            }

            // Cleared for both modes, so a later performAddingDriveAccount returns early until a
            // new account is set.
            sAccount = null;
        }

        @Override
        protected SyncMode doInBackground(SyncMode... syncMode) {
            // Sync stays off while the account is being configured; the real mode is saved only
            // later, in onPostExecute on the UI thread.
            saveSyncMode(SyncManager.SYNC_MODE_NONE);

            if (SyncMode.DRIVE == syncMode[0]) {
                initDriveSyncSetting();
            } else if (SyncMode.EVERNOTE == syncMode[0]) {
                initEvernoteSyncSetting();
            }
            // The mode is passed through unchanged for onPostExecute to branch on; a mode that is
            // neither DRIVE nor EVERNOTE only resets the sync mode to none.
            return syncMode[0];
        }
    }

    private class DriveAccessThread extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any dialog still open is replaced with a fresh one.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }
            mProgDiag = ProgressDialog.show(mActivity, null,
                    mActivity.getString(R.string.signing_in));
        }

        @Override
        protected void onPostExecute(Boolean enabled) {
            super.onPostExecute(enabled);
            // True only when the network was available and a token was obtained; in that case the
            // dialog stays open for AddingAccountTask to take over.
            if (enabled) {
                AddingAccountTask addingDriveTaskThread = new AddingAccountTask();
                if (addingDriveTaskThread.getStatus() != AsyncTask.Status.RUNNING) {
                    addingDriveTaskThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SyncMode.DRIVE);
                    return;
                }
            }

            // On failure the dialog is closed here.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!NetworkUtils.checkNetworkEnabled(mActivity)) {
                return false;
            }

            try {
                String accessToken = getGoogleAccountCredential().getToken();
                // Logs only whether a token arrived, never the token itself.
                Log.i(LOG_TAG, "accessToken received : " + (accessToken != null));
            } catch (UserRecoverableAuthException e) {
                mProgDiag.dismiss();
                // Opens the consent screen; the hosting activity receives the result under this
                // request code.
                mActivity.startActivityForResult(e.getIntent(), SettingsPreferenceFragment.REQUEST_DRIVE_AUTHORIZATION);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                mProgDiag.dismiss();
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, R.string.network_unavailable_message, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            } catch (GoogleAuthException e) {
                e.printStackTrace();
                mProgDiag.dismiss();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, R.string.network_unavailable_message, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            return true;
        }
    }

    /**
     * Process showSyncWarnMsg
     */
    private void showSyncWarnMsg() {
        // Captured now because onPostExecute clears sAccount right after the dialog is shown,
        // while the listeners run later.
        final Account account = sAccount;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.syncing_memos);
        builder.setMessage(mActivity.getString(R.string.syncing_memos_desc, mActivity.getString(R.string.app_name)));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both OK and cancel do the same thing: turn on the Wi-Fi-only sync preference,
                // refresh the settings screen and request a sync for the captured account.
                new PreferenceManager(mActivity).putData("pref_sync_on_wifi_key", true);
                if (mSettingManager != null) {
                    mSettingManager.refreshSettingPreferences();
                }
                ContentResolver.requestSync(account, "com.lge.qmemoplus.provider", new Bundle());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                new PreferenceManager(mActivity).putData("pref_sync_on_wifi_key", true);
                if (mSettingManager != null) {
                    mSettingManager.refreshSettingPreferences();
                }
                ContentResolver.requestSync(account, "com.lge.qmemoplus.provider", new Bundle());
            }
        });
        builder.show();
    }

    /**
     * The mode is saved first, then initSyncMode is called to reload sync state from the saved
     * value.
     */
    private void saveSyncMode(int mode) {
        SyncManager.saveSyncMode(mActivity, mode);

        SyncManager.initSyncMode(mActivity);
    }

    private void initDriveSyncSetting() {
        initDriveAccountSetting();
        // true turns on automatic sync for each stored Google account still present on the device.
        setInitAutoSyncSetting(true);
    }

    private void initEvernoteSyncSetting() {
        initEvernoteAccountSetting();
        EvernoteSyncManager.enableEvernoteSyncManager(mActivity);
        EvernoteDataBroadcastReceiver.enableReceiver(mActivity);
    }

    private void initEvernoteAccountSetting() {
        String newAccount = IntentSyncManager.getUsername(mActivity);
        // A non-breaking space is appended to the Evernote username, and the result is what gets
        // stored as the account name.
        newAccount += '\u00A0';
        new AccountManager(mActivity).configureChangeAccount(newAccount);
        AccountManager.saveCurrentAccount(mActivity, newAccount);
    }

    private void initDriveAccountSetting() {
        final Account account = sAccount;

        if (account != null) {
            new AccountManager(mActivity).configureChangeAccount(account.name);
            // Marks the account as syncable for the app's provider authority, which
            // setInitAutoSyncSetting and requestSync then use.
            ContentResolver.setIsSyncable(account, "com.lge.qmemoplus.provider", 1);
            AccountManager.saveCurrentAccount(mActivity, account.name);
        }
    }

    private void setInitAutoSyncSetting(boolean value) {
        List<String> accounts = new AccountFacade(mActivity).getAccounts();

        GoogleAccountManager googleAccountManager = new GoogleAccountManager(mActivity);
        for (String accountName : accounts) {
            // The "phone" entry and names that no longer match a Google account on the device are
            // skipped.
            if (accountName.equals("phone")) {
                continue;
            }
            Account localAccount = googleAccountManager.getAccountByName(accountName);
            if (localAccount == null) {
                continue;
            }
            ContentResolver.setSyncAutomatically(localAccount, "com.lge.qmemoplus.provider", value);
        }
    }
}
