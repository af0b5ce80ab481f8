/*
 * Declares one callback, interruptAction, which takes an int policy.
 */
package com.lge.qmemoplus.popani;

public interface IRecordOperation {
    void interruptAction(int policy);
}
