/*
 * Stand-in for com.google.lens.sdk.LensApi, the Google Lens SDK (not served by Maven Central).
 * Google Lens is never present here: every availability check answers "not available" on the
 * main thread, and launching Lens does nothing.
 */
package com.google.lens.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class LensApi {

    /** Availability status 0 means Lens is ready; anything else means it is not. */
    public static final int LENS_AVAILABILITY_UNAVAILABLE = 1;

    public interface LensAvailabilityCallback {
        void onAvailabilityStatusFetched(int availabilityStatus);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LensApi(Context context) {
    }

    public void checkLensAvailability(final LensAvailabilityCallback callback) {
        mHandler.post(() -> callback.onAvailabilityStatusFetched(LENS_AVAILABILITY_UNAVAILABLE));
    }

    public void checkPostCaptureAvailability(final LensAvailabilityCallback callback) {
        mHandler.post(() -> callback.onAvailabilityStatusFetched(LENS_AVAILABILITY_UNAVAILABLE));
    }

    public void launchLensActivityWithBitmap(Bitmap bitmap) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
