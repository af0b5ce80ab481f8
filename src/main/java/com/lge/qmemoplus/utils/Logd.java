/*
 * Wraps android.util.Log so every call is dropped unless the build is debuggable. Each level has
 * two forms: one takes the caller's tag and the other uses the fixed QMemoplus tag.
 */
package com.lge.qmemoplus.utils;

import android.os.Build;
import android.util.Log;

// Logd = debuggable Log
public class Logd {
    /**
     * Evaluated once at class initialization, so every logging call checks the same value for the
     * life of the process.
     */
    private static final boolean IS_DEBUG_MODE = Build.IS_DEBUGGABLE;
    private static final String LOG_TAG = "QMemoplus";

    public static void d(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.wtf(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG_MODE) {
            Log.v(tag, msg);
        }
    }

    /**
     * The single-argument overloads log under LOG_TAG instead of a caller-supplied tag.
     */
    public static void d(String msg) {
        if (IS_DEBUG_MODE) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (IS_DEBUG_MODE) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (IS_DEBUG_MODE) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (IS_DEBUG_MODE) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void wtf(String msg) {
        if (IS_DEBUG_MODE) {
            Log.wtf(LOG_TAG, msg);
        }
    }

    public static void v(String msg) {
        if (IS_DEBUG_MODE) {
            Log.v(LOG_TAG, msg);
        }
    }
}
