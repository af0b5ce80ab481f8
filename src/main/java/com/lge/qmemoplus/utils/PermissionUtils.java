package com.lge.qmemoplus.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.lge.app.permission.RequestPermissionsHelper;

/**
 * Runtime permission checks and requests. The storage permissions are the ones the app needs to
 * run at all; their request uses code 10000, which the screens' onRequestPermissionsResult handle.
 * Location is asked for separately, with the caller's request code.
 */
public class PermissionUtils {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private PermissionUtils() {
    }

    /** True when every permission the app needs to run is granted. */
    public static boolean checkAllGrantedRequiredPermission(Context context) {
        return isGranted(context, STORAGE_PERMISSIONS);
    }

    /** Storage permissions granted and, from Android 11 on, all-files access too. */
    public static boolean checkStoragePermission(Context context) {
        return isGranted(context, STORAGE_PERMISSIONS) && checkAllFilesAccessPermission();
    }

    /** All-files access exists from Android 11 on; before that it is implied. */
    public static boolean checkAllFilesAccessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true;
    }

    /** Either fine or coarse location is enough. */
    public static boolean checkGrantedLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        activity.requestPermissions(LOCATION_PERMISSIONS, requestCode);
    }

    /**
     * Asks for the required permissions not granted yet. Returns true when a request was made,
     * false when all were granted already.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity) {
        return RequestPermissionsHelper.requestPermissionsIfNeeded(activity,
                STORAGE_PERMISSIONS, new QmemoPermissionProvider());
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
