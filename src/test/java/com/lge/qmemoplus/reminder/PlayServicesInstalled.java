package com.lge.qmemoplus.reminder;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Play services app, installed and up to date. On a device the library checks the
 * installed com.google.android.gms package and Google's signature on it; a host has no such app.
 */
@Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
public class PlayServicesInstalled {
    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
