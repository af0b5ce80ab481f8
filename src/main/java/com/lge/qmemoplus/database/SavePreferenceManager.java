package com.lge.qmemoplus.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Save destination codes. The four values 0 to 3 are distinct.
 * An instance stores the default save destination of a screen in the app's settings, under the
 * screen's key.
 */
public class SavePreferenceManager {

    public static final int SAVE_TO_CLIPBOARD = 3;
    public static final int SAVE_TO_NONE = 2;
    public static final int SAVE_TO_GALLERY = 1;
    public static final int SAVE_TO_QMEMO = 0;

    private final SharedPreferences mPreferences;

    public SavePreferenceManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setSaveMode(String key, int mode) {
        mPreferences.edit().putInt(key, mode).apply();
    }
}
