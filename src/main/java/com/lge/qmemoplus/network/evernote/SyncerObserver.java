/*
 * Callback through which an EvernoteSyncer reports the start and end of each run.
 */
package com.lge.qmemoplus.network.evernote;

public interface SyncerObserver {
    void notifySyncing(boolean syncing);
}
