package com.lge.qmemoplus.data;

/**
 * Single-method callback; memoId identifies the memo whose locking completed.
 */
public interface OnLockFinishListener {
    /**
     * Called when locking of the given memo has finished.
     */
    void onLockFinished (long memoId);
}
