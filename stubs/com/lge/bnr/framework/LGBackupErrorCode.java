// Stand-in for the LG backup-and-restore framework's error codes, reported back in BNRFailItem.
package com.lge.bnr.framework;

public enum LGBackupErrorCode {
    NO_ERROR(0),
    ETC_MEMORY_FULL(1001),
    APP_VERSION_PROBLEM(1002),
    DB_ACCESS_ERR(1003),
    DB_TRANSACTION_ERR(1004),
    LBFILEMGR_FAIL_TO_READ(1005),
    LBFILEMGR_FAIL_TO_WRITE(1006),
    /** The code of an exception made from a message alone, and of a cancelled run. */
    ETC_UNKNOWN(1099);

    private final int mValue;

    LGBackupErrorCode(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
