/*
 * Callbacks for showing a processing state, ending it with or without a result, and cancelling it.
 */
package com.lge.qmemoplus.data;

public interface OnProcessingListener {
    void onProcessingShow();
    void onProcessingEnd();
    void onProcessingEnd(boolean result);
    void onProcessingCancel();
}
