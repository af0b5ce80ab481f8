/*
 * Checked exception that carries only a message string.
 */
package com.lge.qmemoplus.network.googledrive;

public class DriveInterruptException extends Exception {
    public DriveInterruptException(String message) {
        super(message);
    }
}
