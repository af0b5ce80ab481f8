/*
 * Finds the device's current position and turns it into a short place text for a location
 * reminder. The constructor takes a last-known fix from the network provider, falls back to GPS,
 * and for a missing or stale fix requests updates instead. Either way the coordinates are held in
 * fields until getAddress reads them. getAddress reverse-geocodes those coordinates on a
 * background thread and hands AddressListener a status and a text, using Japan-specific trimming
 * of the full address line on JP builds. A live update stores the fix, starts getAddress itself
 * and stops further updates. The owner should set the listener before either path reaches
 * getAddress, or the result is dropped.
 */
package com.lge.qmemoplus.reminder.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lge.qmemoplus.reminder.ReminderConstants;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.List;
import java.util.concurrent.Executors;

public class GpsLocation {
    private static final String TAG = GpsLocation.class.getSimpleName();
    private LocationUpdateListener mLocationUpdateListener;

    private Context mContext;
    /**
     * Both coordinates start at NO_SETTING_LOCATION; checkCoordinate treats the pair as unset only
     * while both still hold it.
     */
    private double mLatitude = ReminderConstants.NO_SETTING_LOCATION;
    private double mLongtitude = ReminderConstants.NO_SETTING_LOCATION;
    private AddressListener mPassingAddressListener;

    /**
     * 60000 ms; besides being the update interval it is also the age beyond which a last-known fix
     * counts as stale in getLocation.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final long MIN_DISTANCE_CHANGE = 10;

    private Location mLocation;
    private LocationManager mLocationManager;

    public GpsLocation(Context context) {
        mContext = context;
        // try network
        getLocation(mContext, LocationManager.NETWORK_PROVIDER);

        if (!checkCoordinate()) {
            // try gps
            getLocation(mContext, LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Does nothing until a fix exists. Each call starts its own single-thread executor, and the
     * listener is called on that worker thread, not the caller's. A failed lookup or an empty
     * result gives STATUS_NO_LOCATION_INFO with an empty string.
     */
    public void getAddress() {
        if (!checkCoordinate()) {
            return;
        }

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(mContext, mContext.getResources().getConfiguration().locale);
                List<Address> addresses = null;

                try {
                    addresses = geocoder.getFromLocation(mLatitude, mLongtitude, 1);
                } catch (Exception ioException) {
                    Log.d(TAG, "[getAddress] " + ioException.getMessage());
                }

                String result = null;
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address != null) {
                        if (SystemPropertyInfoUtils.isBuildTargetJP()) {
                            result = getJapanAddress(address);
                            if (!TextUtils.isEmpty(result)) {
                                result = removeSeperator(result);
                            }
                        } else {
                            // Outside JP builds the first non-empty of thoroughfare, sub-locality,
                            // locality and admin area is used.
                            result = address.getThoroughfare();
                            if (TextUtils.isEmpty(result)) {
                                result = address.getSubLocality();
                            }
                            if (TextUtils.isEmpty(result)) {
                                result = address.getLocality();
                            }
                            if (TextUtils.isEmpty(result)) {
                                result = address.getAdminArea();
                            }
                        }
                    }
                }
                if (mPassingAddressListener != null) {
                    if (!TextUtils.isEmpty(result)) {
                        mPassingAddressListener.onResult(ReminderConstants.STATUS_SUCCESS, result);
                    } else {
                        mPassingAddressListener.onResult(ReminderConstants.STATUS_NO_LOCATION_INFO, "");
                    }
                }
            }
        });
    }

    /**
     * Strips at most one trailing space, then one trailing comma, then one leading comma, then one
     * leading space, in that order. Example: ", abc, " becomes ", abc," then ", abc" then " abc"
     * then "abc"; but "abc ," keeps its space, giving "abc ".
     */
    private String removeSeperator(String address) {
        if (address.endsWith(" ")) {
            address = address.substring(0, address.length() - 1);
        }
        if (address.endsWith(",")) {
            address = address.substring(0, address.length() - 1);
        }
        if (address.startsWith(",")) {
            address = address.substring(1);
        }
        if (address.startsWith(" ")) {
            address = address.substring(1);
        }
        return address;
    }

    /**
     * Compares where the country name and the locality first appear in the address line, and
     * returns true when the country comes later. If the locality is not found (-1) but the country
     * is, this also returns true. Without both names it returns false.
     */
    private boolean isReverseFormatAddress(Address address) {
        String addressLine = address.getAddressLine(0);

        // address format isReverseFormatAddress
        if (!TextUtils.isEmpty(address.getCountryName())
                && !TextUtils.isEmpty(address.getLocality())) {

            int indexCountryName = addressLine.indexOf(address.getCountryName());
            int indexLocality = addressLine.indexOf(address.getLocality());
            return (indexCountryName > indexLocality);
        } else {
            return false;
        }
    }

    /**
     * For lines that put the place before the locality, keeps the text before the last occurrence
     * of the locality, then starts it at the thoroughfare when that is found. Example: "Street 5,
     * Town, Land" with locality "Town" and thoroughfare "Street" gives "Street 5, ", which
     * removeSeperator turns into "Street 5".
     */
    private String getReverseJapanAddress(Address address) {
        String addressLine = address.getAddressLine(0);

        int indexCharLocality = addressLine.lastIndexOf(address.getLocality());
        if (indexCharLocality == -1) {
            Log.d(TAG, "[getReverseJapanAddress] 1, locality index is -1, return thoroughfare");
            return address.getThoroughfare();
        }
        addressLine = addressLine.substring(0, indexCharLocality);

        String thoroughfare = address.getThoroughfare();
        if (!TextUtils.isEmpty(thoroughfare)) {
            int indexCharThoroughfare = addressLine.indexOf(thoroughfare);
            if (indexCharThoroughfare == -1) {
                return addressLine;
            }
            return addressLine.substring(indexCharThoroughfare);
        }
        return addressLine;
    }

    /**
     * Returns null for an empty address line, which getAddress reports as no location info.
     * Otherwise the text after the last occurrence of the locality is kept, cut to end at the
     * thoroughfare if there is one. Example: "Land, Pref City Area 3" with locality "City" and
     * thoroughfare "Area" leaves " Area 3", then " Area", which removeSeperator makes "Area".
     */
    private String getJapanAddress(Address address) {
        String addressLine = address.getAddressLine(0);
        if (TextUtils.isEmpty(addressLine)) {
            Log.d(TAG, "[getJapanAddress] 0, empty address line return null");
            return null;
        }

        if (isReverseFormatAddress(address)) {
            return getReverseJapanAddress(address);
        }

        String locality = address.getLocality();
        String thoroughfare = address.getThoroughfare();
        if (!TextUtils.isEmpty(locality)) {
            int indexCharLocality = addressLine.lastIndexOf(locality);
            if (indexCharLocality == -1) {
                Log.d(TAG, "[getJapanAddress] 1, locality index is -1, return thoroughfare");
                return address.getThoroughfare();
            }
            addressLine = addressLine.substring(indexCharLocality + locality.length());

            if (!TextUtils.isEmpty(thoroughfare)) {
                int indexCharThoroughfare = addressLine.lastIndexOf(thoroughfare);
                if (indexCharThoroughfare == -1) {
                    Log.d(TAG, "[getJapanAddress] 2, thoroughfare index is -1, return cropped address");
                    return addressLine;
                }
                // keep the text up to the end of the thoroughfare
                addressLine = addressLine.substring(0, indexCharThoroughfare + thoroughfare.length());
                Log.d(TAG, "[getJapanAddress] 3, return cropped address");
                return addressLine;
            }
            // With no thoroughfare, sub-locality wins over the leftover text. The locality itself
            // is the last resort, used when nothing but blanks follows it.
            if (!TextUtils.isEmpty(address.getSubLocality())) {
                Log.d(TAG, "[getJapanAddress] 4, return sublocality");
                return address.getSubLocality();
            }
            if (TextUtils.isEmpty(addressLine) || TextUtils.isEmpty(addressLine.trim())) {
                Log.d(TAG, "[getJapanAddress] 6, empty thoroughfare, return local");
                return locality;
            }
            Log.d(TAG, "[getJapanAddress] 5, empty thoroughfare, return cropped address");
            return addressLine;
        } else {
            Log.d(TAG, "[getJapanAddress] , empty locality return thorouchfare");
            return address.getThoroughfare();
        }
    }

    public void setAddressListener(AddressListener addressListener) {
        mPassingAddressListener = addressListener;
    }

    /**
     * True once either coordinate differs from NO_SETTING_LOCATION.
     */
    private boolean checkCoordinate() {
        return !((mLongtitude == ReminderConstants.NO_SETTING_LOCATION) && (mLatitude == ReminderConstants.NO_SETTING_LOCATION));
    }

    /**
     * Returns quietly when neither fine nor coarse location permission is granted. Example: a
     * last-known fix 90 s old gives 90000 > 60000, so updates are requested and the coordinates
     * stay unset until onLocationChanged runs. A fix 30 s old is used as it is.
     */
    private void getLocation(Context context, String provider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocation = mLocationManager.getLastKnownLocation(provider);

        if (mLocation == null) {
            Log.d(TAG, "location is null at network getLastKnownLocation");
            getLocationUpdateListener(provider);
        } else {
            long differTime = System.currentTimeMillis() - mLocation.getTime();
            if (differTime > MIN_TIME_BW_UPDATES) {
                Log.d(TAG, "location is not null at network updates location");
                getLocationUpdateListener(provider);
            } else {
                Log.d(TAG, "location is not null at network getLastKnownLocation");
                mLatitude = mLocation.getLatitude();
                mLongtitude = mLocation.getLongitude();
            }
        }
    }

    /**
     * One listener object is shared by every provider this instance asks. A provider the device
     * does not have makes requestLocationUpdates throw IllegalArgumentException, which is only
     * logged.
     */
    private void getLocationUpdateListener(String provider) {
        if (mLocationUpdateListener == null) {
            mLocationUpdateListener = new LocationUpdateListener();
        }
        try {
            mLocationManager.requestLocationUpdates(provider,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE, mLocationUpdateListener);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "[getLocation] " + provider + " " + e.getMessage());
        }
    }

    /**
     * Stops the updates still requested, as when no fix has arrived by the time the owner lets go.
     * Removal is skipped when no updates were requested or both location permissions have been
     * revoked.
     */
    public void removeListener() {
        if (mLocationUpdateListener == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        mLocationManager.removeUpdates(mLocationUpdateListener);
    }

    public interface AddressListener {
        void onResult(int status, String address);
    }

    /**
     * Only onLocationChanged does work. It stores the new fix, starts the address lookup from that
     * fix, and then stops further updates, so at most one update is used per request.
     */
    public class LocationUpdateListener implements LocationListener {
        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "[LocationUpdateListener] onProviderEnabled() " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "[LocationUpdateListener] onProviderDisabled() " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "[LocationUpdateListener] onLocationChanged() " + location.getProvider());
            mLatitude = location.getLatitude();
            mLongtitude = location.getLongitude();
            getAddress();
            removeListener();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "[LocationUpdateListener] onStatusChanged() " + provider + " status " + status);
        }
    }
}
