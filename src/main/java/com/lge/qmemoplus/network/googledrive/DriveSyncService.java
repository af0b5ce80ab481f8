package com.lge.qmemoplus.network.googledrive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DriveSyncService extends Service {
    private static final String LOG_TAG = DriveSyncService.class.getSimpleName();
    /**
     * One adapter per process: every service instance binds the same object, and the lock stops
     * two from being created.
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();
    private static DriveSyncAdapter sSyncAdapter = null;

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (SYNC_ADAPTER_LOCK) {
            if (sSyncAdapter == null) {
                // The application context keeps the static adapter from holding on to this
                // service.
                sSyncAdapter = new DriveSyncAdapter(getApplicationContext(), true);
            }
        }
        Log.d(LOG_TAG, "onCreate");
    }

    /**
     * Return an object that allows the system to invoke the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
