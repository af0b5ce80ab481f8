package com.myscript.atk.resourcemanager.exception;

import java.io.IOException;

/**
 * A downloaded file whose MD5 differs from the one the server listed, or a file missing when the
 * language is put in place.
 */
public class CheckSumException extends IOException {

    private static final long serialVersionUID = 1L;

    public CheckSumException(String message) {
        super(message);
    }
}
