package com.lge.qmemoplus.data;

/**
 * This exception object indicated that the checkbox checked status
 * is wrong
 */
public class CheckboxCheckedFormatException extends Exception {

    /**
     * Fixed serial version keeps serialized instances compatible.
     */
    private static final long serialVersionUID = -1985968742246019288L;

}
