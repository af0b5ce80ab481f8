// Stands in for org.opencv.android.OpenCVLoader of OpenCV's Android SDK, whose natives are built for
// Android only. Here the OpenCV Java API comes from org.openpnp:opencv, which carries host natives;
// initDebug loads them.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    private static final String TAG = "OpenCVLoader";
    private static boolean sLoaded;

    /**
     * Loads the OpenCV natives into this process.
     *
     * @return true when the library is loaded and usable
     */
    public static synchronized boolean initDebug() {
        if (sLoaded) {
            return true;
        }
        try {
            nu.pattern.OpenCV.loadLocally();
            // Fails at once if the natives are not bound to the Java API.
            new org.opencv.core.Mat().release();
            sLoaded = true;
        } catch (Throwable t) {
            Log.e(TAG, "OpenCV library not loaded", t);
        }
        return sLoaded;
    }
}
