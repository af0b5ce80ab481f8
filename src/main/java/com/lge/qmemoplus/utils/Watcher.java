/*
 * Polls a caller-supplied quit condition every mTerm milliseconds on an AsyncTask background
 * thread, then reports the outcome through the same callback. setCondition must be called before
 * submit, and submit first cancels any earlier watch.
 */
package com.lge.qmemoplus.utils;

import android.os.AsyncTask;

import java.util.Calendar;

public class Watcher {

    private static final int TIMEOUT = 3000;
    private static final String TAG = "[Watcher] ";
    IWatcher mCallback ;
    private int mTerm = 100; // default 1/10 sec

    AsyncTask mWatchTask = null;

    public void cancel() {
        if (mWatchTask != null) {
            // cancel(false) does not interrupt the sleep, so the loop notices at its next poll,
            // within about mTerm ms.
            mWatchTask.cancel(false);
        }
    }

    public Watcher setCondition(IWatcher callback) {
        mCallback = callback;
        return this;
    }

    public interface IWatcher {
        void run(boolean startCondition);
        boolean isQuit();
    }

    public void submit() {
        cancel();
        mWatchTask = new AsyncTask() {

            long startTime;

            // Calls run(true) when isQuit turns true or the task is cancelled. Calls run(false)
            // once more than TIMEOUT ms have passed, roughly 30 polls at 100 ms. run executes on
            // the background thread.
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    startTime = Calendar.getInstance().getTimeInMillis();
                    boolean state = true;
                    Logd.d(TAG, "[doInBackground] start. " + hashCode());
                    while (!mCallback.isQuit()) {
                        if (isCancelled()) {
                            state = true;
                            break;
                        }
                        if (Calendar.getInstance().getTimeInMillis() - startTime > TIMEOUT) {
                            Logd.d(TAG, "[doInBackground] timeout. " + hashCode());
                            state = false;
                            break;
                        }
                        Thread.sleep(mTerm);
                    }
                    Logd.d(TAG, "[doInBackground] finished " + hashCode());
                    mCallback.run(state);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
        mWatchTask.execute();
    }

}
