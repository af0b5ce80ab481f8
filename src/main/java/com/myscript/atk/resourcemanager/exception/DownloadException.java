package com.myscript.atk.resourcemanager.exception;

/**
 * A file download that the system download manager reported as failed, with its
 * DownloadManager.COLUMN_REASON code.
 */
public class DownloadException extends ResourceManagerThrowable {

    private static final long serialVersionUID = 1L;

    private final int mReason;

    public DownloadException(int reason) {
        super("Download failed, reason " + reason);
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }
}
