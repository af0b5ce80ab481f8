/*
 * Keeps boolean flags for the PopAni feature behind static helpers: the show flag in its own
 * private SharedPreferences file, and the GIF edit and GIF recording flags through
 * PreferenceManager. Every method is static synchronized, so calls in one process run one at a
 * time on the class lock, and each getter returns false when its key was never written.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class PopAniStatus {

    private static final String POPANI_PREFERENCE = "popani_preference";
    private static final String POPANI_IS_SHOW_POPANI = "popani_is_show_popani";
    private static final String GIFEDIT_PREFERENCE = "gifedit_preference";
    private static final String GIFEDIT_IS_SHOW = "gifedit_is_show";
    private static final String IS_GIF_RECORDING = "is_gif_recording";

    /**
     * commit writes synchronously, so the value is stored before this returns; PopAniService
     * clears it just before stopSelf.
     */
    public static synchronized void setPopAniPreference(Context context, boolean isShow) {
        SharedPreferences mPreference = context.getSharedPreferences(POPANI_PREFERENCE,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean(POPANI_IS_SHOW_POPANI, isShow);
        editor.commit();
    }

    public static synchronized boolean getPopAniPreference(Context context) {
        SharedPreferences mPreference = context.getSharedPreferences(POPANI_PREFERENCE,
                Context.MODE_PRIVATE);

        return mPreference.getBoolean(POPANI_IS_SHOW_POPANI, false);
    }

    public static synchronized void setGifEditPreference(Context context, boolean isShow) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        preferenceManager.commitData(GIFEDIT_IS_SHOW, isShow);
    }

    public static synchronized boolean getGifEditPreference(Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        return preferenceManager.getData(GIFEDIT_IS_SHOW, false);
    }

    /**
     * Besides the app preference, mirrors the flag into the system-wide setting
     * isQmemoGifCapturing as 1 or 0.
     */
    public static synchronized void setGifRecordingPreference(Context context, boolean isCapturing) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        preferenceManager.commitData(IS_GIF_RECORDING, isCapturing);
        Settings.System.putInt(context.getContentResolver(), "isQmemoGifCapturing",
                isCapturing ? 1 : 0);
    }

    public static synchronized boolean getGifRecordingPreference(Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        return preferenceManager.getData(IS_GIF_RECORDING, false);
    }
}
