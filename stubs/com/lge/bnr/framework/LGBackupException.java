// Stand-in for the LG backup-and-restore framework's exception: a failure with its error code.
package com.lge.bnr.framework;

public class LGBackupException extends Exception {
    private final LGBackupErrorCode mErrorCode;

    public LGBackupException(LGBackupErrorCode errorCode) {
        super(errorCode.name());
        mErrorCode = errorCode;
    }

    public LGBackupException(String message) {
        super(message);
        mErrorCode = LGBackupErrorCode.ETC_UNKNOWN;
    }

    public LGBackupErrorCode getErrorCode() {
        return mErrorCode;
    }
}
