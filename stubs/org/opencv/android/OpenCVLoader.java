// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, from the Android SDK of OpenCV,
// whose natives load only on Android). Here the same OpenCV Java API comes from org.openpnp:opencv, and
// initDebug loads that package's native library for the host.
package org.opencv.android;

public class OpenCVLoader {
    private static boolean sLoaded;

    public static synchronized boolean initDebug() {
        if (!sLoaded) {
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
