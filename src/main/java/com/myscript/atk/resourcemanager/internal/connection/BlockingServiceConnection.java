package com.myscript.atk.resourcemanager.internal.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A ServiceConnection whose binder a background thread can wait for. onServiceConnected arrives on
 * the main thread, so waitForBinder must not be called there.
 */
public class BlockingServiceConnection implements ServiceConnection {

    private final Object mLock = new Object();

    private IBinder mBinder;

    private boolean mConnected;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (mLock) {
            mBinder = service;
            mConnected = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (mLock) {
            mBinder = null;
            mConnected = false;
        }
    }

    /**
     * Blocks until the service is connected and returns its binder.
     */
    public IBinder waitForBinder() throws InterruptedException {
        synchronized (mLock) {
            while (!mConnected) {
                mLock.wait();
            }
            return mBinder;
        }
    }
}
