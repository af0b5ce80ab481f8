// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader from OpenCV's Android AAR, whose
// natives are Android-only): loads the OpenCV natives that the openpnp OpenCV jar carries for this host.
package org.opencv.android;

public class OpenCVLoader {
    private static Boolean sLoaded;

    /** True when the OpenCV natives are loaded (or were already). */
    public static synchronized boolean initDebug() {
        if (sLoaded == null) {
            try {
                nu.pattern.OpenCV.loadLocally();
                sLoaded = true;
            } catch (Throwable e) {
                sLoaded = false;
            }
        }
        return sLoaded;
    }
}
