/*
 * Collects connectivity and location checks used before network or location features run. The
 * plain checks query ConnectivityManager or LocationManager and return a boolean, while the
 * AndShowPopup variants return false and show a dialog offering the system location settings when
 * the needed provider is off. checkNetworkGPSAvailable chains the network check, which shows a
 * toast on failure, before the location popup. requestLocation works asynchronously through the
 * Play Services settings client and reports back through the activity's onActivityResult.
 * isEnableSyncOnWiFi combines a stored preference with the active network type.
 */
package com.lge.qmemoplus.utils.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.data.PreferenceManager;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();
    /**
     * Check Network is available
     * @param context Context
     * @return boolean network is connected(true)
     */
    public static boolean checkNetworkEnabled(Context context) {
        // A null context counts as no network rather than throwing.
        if (context == null) {
            return false;
        }

        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Scans every network, not only the active one: the first mobile or Wi-Fi entry in
        // CONNECTED state makes the result true, other network types are ignored, and a null array
        // gives false.
        NetworkInfo[] netInfo = conManager.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo info : netInfo) {
                if ((info.getType() == ConnectivityManager.TYPE_MOBILE
                        || info.getType() == ConnectivityManager.TYPE_WIFI)
                        && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check GPS is available
     * @param context Context
     * @return boolean GPS is available(true)
     */
    public static boolean checkGPSEnabled(Context context) {
        // Either the GPS or the network provider being enabled is enough to return true;
        // isLocationAccuracyEnabled is the stricter check that needs both.
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);

        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Check GPS is available and show
     * @param activity Activity
     * @return boolean GPS is available(true)
     */
    public static boolean checkGPSEnabledAndShowPopup(final Activity activity) {
        // Returns false as soon as the dialog is shown; the user's later choice does not change
        // this return value, so only a later call sees the new provider state.
        if (!checkGPSEnabled(activity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(activity.getString(R.string.gps_setting_title));
            alertDialog.setMessage(activity.getString(R.string.gps_setting));

            // The positive button dismisses the dialog and opens the system location source
            // settings screen from the activity.
            alertDialog.setPositiveButton(activity.getString(R.string.action_settings),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        }
                    });
            alertDialog.setNegativeButton(activity.getString(R.string.cancel),
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Like checkGPSEnabledAndShowPopup, but only the network provider counts, so with GPS alone
     * enabled the dialog is still shown with the same title and message.
     */
    public static boolean checkNetworkLocationEnabledAndShowPopup(final Activity activity) {

        LocationManager locationManager = (LocationManager) activity.getSystemService(
                Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(activity.getString(R.string.gps_setting_title));
            alertDialog.setMessage(activity.getString(R.string.gps_setting));

            alertDialog.setPositiveButton(activity.getString(R.string.action_settings),
                    new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        }
                    });
            alertDialog.setNegativeButton(activity.getString(R.string.cancel),
                    new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        }
        // Reached only after the dialog is shown, since the enabled case returned true above.
        return false;
    }

    public static boolean isEnableSyncOnWiFi(Context mContext) {
        // The Wi-Fi-only preference defaults to true when it was never set.
        boolean isSyncOnWiFi = new PreferenceManager(mContext).getData("pref_sync_on_wifi_key",
                true);
        if (isSyncOnWiFi) {
            NetworkInfo activeInfo;
            ConnectivityManager connectivity = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With the preference on, only an active Wi-Fi network passes; no active network or
            // any other type, such as mobile, returns false.
            activeInfo = connectivity.getActiveNetworkInfo();
            if (activeInfo == null) {
                return false;
            } else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "WiFi connected status");
                return true;
            } else {
                Log.d(TAG, "WiFi NOT connected status");
                return false;
            }
        } else {
            // With the preference off, true is returned without querying connectivity at all.
            Log.d(TAG, "Mobile connected status");
            return true;
        }
    }

    public static boolean checkNetworkGPSAvailable(Activity activity) {        
        // Network is checked first; if it fails only the toast appears and the location popup is
        // skipped, so the user sees at most one message per call.
        if (!checkNetworkEnabled(activity)) {
            Toast.makeText(activity, R.string.network_unavailable_message,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // Ask user to turn on the GPS
        if (!checkGPSEnabledAndShowPopup(activity)) {
            // The settings dialog is already showing at this point; false lets the caller stop and
            // wait for the user.
            return false;
        }
        return true;
    }

    public static void requestLocation(Activity activity, int requestCode) {
        // High-accuracy priority makes the settings check require the device's most precise
        // location mode.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(activity.getApplicationContext());
        // The check runs asynchronously: this method returns before either listener fires, and the
        // caller learns the outcome only through onActivityResult with requestCode, and only when
        // a resolution dialog was shown.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener((response) -> Log.d(TAG, "requestLocation success"));

        task.addOnFailureListener((e) -> {
            Log.d(TAG, "requestLocation fail : " + e.getMessage());

            // Only resolvable failures start the system dialog; any other failure is just logged.
            if (e instanceof ResolvableApiException) {
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    //      and check the result in onActivityResult().
                    ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException sendEx) {
                    Log.d(TAG, "requestLocation IntentSender.SendIntentException : " + sendEx.getMessage());
                }
            }
        });
    }

    public static boolean isLocationAccuracyEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated as not accurate.
        if (locationManager == null) {
            Log.w(TAG, "isLocationAccuracyEnabled locationManager is null");
            return false;
        }
        boolean enableNetworkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean enableGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(TAG, "isLocationAccuracyEnabled : " + (enableGpsProvider && enableNetworkProvider)
                + ", enableGpsProvider : " + enableGpsProvider + ", enableNetworkProvider : "
                + enableNetworkProvider);
        // True only when both the GPS and network providers are enabled, unlike checkGPSEnabled
        // which accepts either one.
        if (enableGpsProvider && enableNetworkProvider) {
            return true;
        }
        return false;
    }
}
