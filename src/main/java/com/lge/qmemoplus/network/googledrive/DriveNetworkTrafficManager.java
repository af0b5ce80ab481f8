/*
 * Measures how much network traffic this app's uid moves between startNetworkUsageMonitor and
 * stopNetworkUsageMonitor, and logs the figures. It reads TrafficStats counters and converts them
 * to megabytes. Nothing is returned. If stop runs without a prior start, the baseline is still 0.
 */
package com.lge.qmemoplus.network.googledrive;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

public class DriveNetworkTrafficManager {

    private Context mContext;
    private double mFirstDataUsage;
    private static final String TAG = DriveNetworkTrafficManager.class.getSimpleName();

    DriveNetworkTrafficManager(Context context) {
        // Only the application context is stored, so the instance never holds an activity or
        // service context.
        mContext = context.getApplicationContext();
    }

    public void startNetworkUsageMonitor() {
        mFirstDataUsage = getUsage();
        Log.d(TAG, "[startNetworkUsageMonitor] data size(MB) = " + mFirstDataUsage);
    }

    public void stopNetworkUsageMonitor() {
        double usage = getUsage();
        Log.d(TAG, "[stopNetworkUsageMonitor] data size(MB) = " + usage
                + " usedDataSize(MB) = " + (usage - mFirstDataUsage));
    }

    /**
     * Adds the uid's received and sent byte counters since boot and divides each by 1048576. For
     * example, 2097152 bytes received and 1048576 sent give 2.0 + 1.0 = 3.0 MB. Returns -1 when
     * the package info cannot be found.
     */
    private double getUsage() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "[calcUsage] NameNotFoundException " + e.getMessage());
            return -1;
        }
        if (applicationInfo == null) {
            Log.d(TAG, "[calcUsage] applicationInfo is null");
            return -1;
        }
        int uid = applicationInfo.uid;
        double receivedData = ((double) TrafficStats.getUidRxBytes(uid)) / (1024 * 1024);
        double sendData = ((double) TrafficStats.getUidTxBytes(uid)) / (1024 * 1024);
        double totalDataSize = receivedData + sendData;
        Log.d(TAG, "[calcUsage] receivedData(MB) = " + receivedData
                + " sendData(MB) = " + sendData
                + " total(MB) = " + totalDataSize);

        return totalDataSize;
    }
}
