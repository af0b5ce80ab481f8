package com.lge.qmemoplus.compatible;

/**
 * Callback that receives an int progress value.
 */
public interface ProgressUpdateListener {
    void progressUpdate(int progress);
}
