// Stand-in for LG's runtime-permission helper library (com.lge.app.permission): asks Android for the
// permissions of a set that are not granted yet, with request code 10000 (the code the app's
// onRequestPermissionsResult handlers wait for).
package com.lge.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsHelper {
    private static final String TAG = "RequestPermissionsHelper";
    public static final int REQUEST_CODE = 10000;

    /** Returns true when a request was made, false when every permission is already granted. */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions,
            DefaultUiProvider uiProvider) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        String[] request = missing.toArray(new String[0]);
        if (uiProvider != null) {
            Log.d(TAG, "reason: " + uiProvider.getReasonForRequestingPermissions(activity, request));
        }
        activity.requestPermissions(request, REQUEST_CODE);
        return true;
    }
}
