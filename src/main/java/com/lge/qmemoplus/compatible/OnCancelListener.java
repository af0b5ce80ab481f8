/*
 * Callback that is polled to ask whether the running operation should stop.
 */
package com.lge.qmemoplus.compatible;

public interface OnCancelListener {
    boolean isCancel();
}
