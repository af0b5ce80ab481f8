/*
 * Declares onBackOffStop, which DriveSyncerRichnote overrides to mark its import as interrupted.
 */
package com.lge.qmemoplus.network.googledrive;

public interface IBackOffStopListener {
    public void onBackOffStop();
}
