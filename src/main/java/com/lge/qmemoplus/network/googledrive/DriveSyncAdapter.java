/*
 * Runs one Google Drive sync pass for a memo account when the system sync framework calls
 * onPerformSync, and lets a cancel request from another thread stop it. A pass stops early unless
 * the account matches the app's account, the "settings" preferences say initial sync setup is
 * done, and Wi-Fi sync is allowed. It then may run a one-time rich note import, then the main memo
 * sync. Last, it puts any memo still marked as syncing back to needing sync. The running syncer is
 * kept in a field so onSyncCanceled can interrupt it.
 */
package com.lge.qmemoplus.network.googledrive;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.device.NetworkUtils;

import java.util.List;

/**
 * Define a sync adapter for the app.
 *
 * <p>
 * This class is instantiated in {@link DriveSyncService}, which also binds
 * SyncAdapter to the system. SyncAdapter should only be initialized in
 * SyncService, never anywhere else.
 *
 * <p>
 * The system calls onPerformSync() via an RPC call through the IBinder object
 * supplied by SyncService.
 */
public class DriveSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String LOG_TAG = DriveSyncAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Whichever syncer is running now; onSyncCanceled interrupts it, so it is assigned before each
     * performSync call.
     */
    private DriveSync mSyncer;

    private DriveNetworkTrafficManager mDriveNetworkTrafficManager = null;

    /**
     * Written by onSyncCanceled and read by the sync thread, hence volatile; it is cleared at the
     * end of every pass that gets past the early checks.
     */
    private volatile boolean mIsSyncCanceled = false;

    private MemoFacade mMemoFacade;

    private NotificationManager mNotificationManager;

    /**
     * Set up the sync adapter.
     */
    public DriveSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mContext = context;
        mMemoFacade = new MemoFacade(mContext);
        mNotificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        mDriveNetworkTrafficManager = new DriveNetworkTrafficManager(mContext);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d(LOG_TAG, "onPerformSync() START");

        // Runs only for the account whose name equals AccountManager.getAccount(); any other
        // account the framework syncs is ignored.
        if (!AccountManager.getAccount().equals(account.name)) {
            Log.d(LOG_TAG, "Not added account. Stop");
            return;
        }

        // Clears an earlier quota notification, which is posted under this same id, before a new
        // attempt.
        mNotificationManager.cancel(DriveSyncConstant.ERROR_CODE_403);

        /**
         * Sync memo only if the sync settings are initialized
         */
        if (!isInitializedSyncSetting()) {
            Log.d(LOG_TAG, "needed sync init setting. onPerformSync() END");
            return;
        }

        /**
         * Sync memo only if the phone is connected to Wifi, and allowed sync on WiFi
         */
        if (!NetworkUtils.isEnableSyncOnWiFi(mContext)) {
            Log.d(LOG_TAG, "Not connected on Wifi. onPerformSync() END");
            return;
        }

        // Started only after all early returns, so each start is matched by the stop near the end
        // of this method.
        mDriveNetworkTrafficManager.startNetworkUsageMonitor();

        /**
         * We import rich note first, when migration is done we will not import
         */
        if (isNeededImportRichnote() && !getRichnoteSyncStatus(account) && !mIsSyncCanceled) {
            // Runs only when the import preference is set, this account's done flag is unset and
            // no cancel has arrived. A cancel here leaves mIsSyncCanceled true, so the main sync
            // below is skipped too.
            DriveSyncerRichnote richnoteSyncer = new DriveSyncerRichnote(mContext, provider, account);
            mSyncer = richnoteSyncer;
            try {
                richnoteSyncer.performSync();
            } catch (DriveInterruptException e) {
                // Clears only the syncer's interrupt flag; the cancel flag stays set for the check
                // before the main sync.
                mSyncer.setInterrupted(false);
                Log.d(LOG_TAG, "Sync is canceled, so stop sync");
            }
        }

        DriveSyncer driveSyncer = new DriveSyncer(mContext, provider, account);
        mSyncer = driveSyncer;
        try {
            if (!mIsSyncCanceled) {
                driveSyncer.performSync();
            }
        } catch (GoogleJsonResponseException e) {
            // if quota error occur, stop sync
            notifyQuotaException();
            // Any GoogleJsonResponseException from the main sync lands here and posts the quota
            // notification.
            Log.d(LOG_TAG, "Google Drive QuotaException occurred, so stop sync");
        } catch (DriveInterruptException e) {
            mSyncer.setInterrupted(false);
            mIsSyncCanceled = false;
            Log.d(LOG_TAG, "Sync is canceled, so stop sync");
        } finally {
            // Runs on success, cancel or error. Memos still marked syncing did not finish, so they
            // go back to needing sync for the next pass; a failed update is only logged.
            List<Memo> syncMemos = mMemoFacade.getMemosForSync(account.name, DataConstant.Memo.SYNC_STATUS_SYNCING);
            for (Memo syncMemo : syncMemos) {
                syncMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
                boolean isSuccess = mMemoFacade.updateMemo(syncMemo);
                Log.d(LOG_TAG, "memo id = " + syncMemo.getId() + " is not completed clearly. success is " + isSuccess);
            }
        }

        // Resets the cancel flag so a cancel that came during this pass does not stop the next
        // one.
        mIsSyncCanceled = false;

        mDriveNetworkTrafficManager.stopNetworkUsageMonitor();

        Log.d(LOG_TAG, "onPerformSync() END");
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        Log.d(LOG_TAG, "onSyncCanceled() called");
        // Set before interrupting, so a pass that has not yet built its next syncer still sees the
        // cancel in its checks.
        mIsSyncCanceled = true;
        // Null until the first pass assigns a syncer.
        if (mSyncer != null) {
            mSyncer.setInterrupted(true);
        }
    }

    private boolean getRichnoteSyncStatus(Account account) {
        SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The done flag is kept per account, under "syncRichnoteDone" followed by the account
        // name, and defaults to false.
        return pref.getBoolean(DriveSyncConstant.PREF_SYNC_RICHNOTE_DONE + account.name, false);
    }

    private boolean isInitializedSyncSetting() {
        SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // True only when "syncInitialNeeded" is stored as false; a missing key counts as not
        // initialized.
        return !pref.getBoolean("syncInitialNeeded", true) ? true : false;
    }

    private boolean isNeededImportRichnote() {
        SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing key gives false, so the rich note import is skipped.
        return pref.getBoolean("syncImportNeeded", false);
    }

    private void notifyQuotaException() {
        Notification notification;
        String CHANNEL_ID = "QMEMOPLUS_DRIVE";
        // The channel must exist before a notification built with its id is posted.
        NotificationUtils.createNotificationChannelIfNeeded(mContext, CHANNEL_ID);
        notification = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.stat_sys_sync_error)
                .setTicker(mContext.getResources().getString(R.string.sync_quota_exception_title))
                .setContentTitle(mContext.getResources().getString(R.string.sync_quota_exception_title))
                .setContentText(mContext.getResources().getString(R.string.sync_failed_desc))
                .build();
        // Uses 403 as the notification id, the same id cancelled at the start of each pass, so at
        // most one such notification shows.
        mNotificationManager.notify(DriveSyncConstant.ERROR_CODE_403, notification);
    }
}
