/*
 * Reads two system properties once each and caches the strings for later calls. It also keeps a
 * process-wide flag for whether the agreement screen was called, and broadcasts consent state to
 * the agreement package. Nothing here is persisted, so the flag and caches reset when the process
 * restarts.
 */
package com.lge.qmemoplus.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

public class LGAdManager {

    private static final String TAG = "LGAdManager";
    private static String isCommercialId;
    private static boolean mAdEulaCall = false;
    private static String support;

    /**
     * A private constructor keeps this a static-only holder.
     */
    private LGAdManager() {
    }

    /**
     * The first call reads the property, defaulting to an empty string when unset, and caches it.
     * Later calls ignore property changes. The result is true when the value contains "Inapps"
     * anywhere.
     */
    public static boolean supportAd() {
        if (support == null) {
            support = SystemProperties.get("persist.vendor.lge.ad.earnings", "");
            Log.w(TAG, "adSupport = " + support);
        }
        return support.contains("Inapps");
    }

    public static boolean getAdEulaCall() {
        return mAdEulaCall;
    }

    public static void setAdEulaCall(boolean adEulaCall) {
        mAdEulaCall = adEulaCall;
    }

    public static boolean isAdCommercialId() {
        if (isCommercialId == null) {
            // An unset property defaults to "true", so its absence counts as a commercial id. Any
            // value containing "true" passes the check.
            isCommercialId = SystemProperties.get("persist.vendor.lge.ad.commercial_id", "true");
            Log.w(TAG, "isCommercialId = " + isCommercialId);
        }
        return isCommercialId.contains("true");
    }

    /**
     * The broadcast is limited to the agreement package. Its extras use the same key strings as
     * the ADEULA and subject constants, with subject 1 and a wall-clock timestamp in milliseconds.
     */
    public static void pushAdEulaContentsHistory(Context context, boolean hasAgreed) {
        Intent stateIntent = new Intent("com.lge.adeula.REQUEST_SAVE_STATE");
        stateIntent.setPackage("com.lge.adeula");
        stateIntent.putExtra("package", context.getPackageName());
        stateIntent.putExtra("subject", 1);
        stateIntent.putExtra("state", hasAgreed);
        stateIntent.putExtra("date", System.currentTimeMillis());
        context.sendBroadcast(stateIntent);
    }

    /**
     * Identical to the content history broadcast except for subject 2, the Firebase subject id.
     */
    public static void pushAdEulaAnalyticsHistory(Context context, boolean hasAgreed) {
        Intent stateIntent = new Intent("com.lge.adeula.REQUEST_SAVE_STATE");
        stateIntent.setPackage("com.lge.adeula");
        stateIntent.putExtra("package", context.getPackageName());
        stateIntent.putExtra("subject", 2);
        stateIntent.putExtra("state", hasAgreed);
        stateIntent.putExtra("date", System.currentTimeMillis());
        context.sendBroadcast(stateIntent);
    }
}
