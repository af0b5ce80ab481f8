/*
 * Holds a compile-time switch that turns on debug logging.
 */
package com.myscript.atk.resourcemanager;

public interface DebugMode {
    static final boolean RM_ACTIVATION_ALL_DBG = false;
}
