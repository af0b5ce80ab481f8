/*
 * Queues each incoming sync intent as an EvernoteSyncer on a shared single-thread executor, so
 * onHandleIntent returns at once while syncs run one after another. As the SyncerObserver, it
 * records the running state in sSyncingStatus, which EvernoteSyncManager.isSyncActive reads.
 */
package com.lge.qmemoplus.network.evernote;

import android.app.IntentService;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EvernoteSyncService extends IntentService implements SyncerObserver {

    protected static ExecutorService sSyncerExecutor = null;
    protected static boolean sSyncingStatus = false;

    public EvernoteSyncService() {
        super(EvernoteSyncService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // initSyncExecutor may null or shut down the executor at any time, so creation and submit
        // happen under its lock.
        synchronized (EvernoteSyncManager.class) {
            if (sSyncerExecutor == null) {
                sSyncerExecutor = Executors.newSingleThreadExecutor();
            }
            // The application context is passed because the syncer may still be running after this
            // IntentService stops itself.
            sSyncerExecutor.submit(new EvernoteSyncer(getApplicationContext(), intent, this));
        }
    }

    @Override
    public void notifySyncing(boolean syncing) {
        sSyncingStatus = syncing;
    }
}
