/*
 * Checked exception that carries an integer error code, read back with getError, with an optional
 * message.
 */
package com.evernote.intentsync;

public class EvernoteException extends Exception {
    private int mErrorCode;

    public EvernoteException(int errorCode) {
        super();
        this.mErrorCode = errorCode;
    }

    public EvernoteException(String message, int errorCode) {
        super(message);
        this.mErrorCode = errorCode;
    }

    public int getError() {
        return mErrorCode;
    }
}
