/*
 * A Runnable that can also be halted, either by simply stopping or by stopping and removing the
 * highlight it applied.
 */
package com.lge.qmemoplus.ui.highlight;

public interface CancelableRunnable extends Runnable {
    @Override
    void run();

    void stop();

    void stopAndClearHighlight();
}
