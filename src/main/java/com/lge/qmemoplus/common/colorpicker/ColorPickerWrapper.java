/*
 * Detects whether the SUI widget package is installed at or above a required version and can load
 * its color picker class, caching the answer in preferences under a key chosen by the subclass.
 * Subclasses must call init before relying on the mIsSUIInstalled flag, which starts as true. The
 * cached answer is reused until the app's own version code rises, which forces a new check.
 */
package com.lge.qmemoplus.common.colorpicker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public class ColorPickerWrapper {
    private static final String TAG = ColorPickerWrapper.class.getSimpleName();
    public static final String PACKAGE_LGE_SUI = "com.lge.sui.widget";
    public static final String PREF_QMEMO_VERSION = "QMEMO_VERSION";
    protected PreferenceManager mPrefMan;

    /**
     * Defaults to true, so code reading it before init treats SUI as present.
     */
    protected boolean mIsSUIInstalled = true;
    protected String mPrefName;
    protected int mCheckVersion;
    protected OnColorChangedListenerWrapper mOnColorChangedListner;

    public void init(Context packageContext, String prefName, int versionCode) {
        mPrefName = prefName;
        mCheckVersion = versionCode;
        mPrefMan = new PreferenceManager(packageContext);

        boolean updateVersion = false;

        // A missing stored version reads as 0, so the first run always counts as an update and
        // runs checkSUI.
        int qmemoVersion = mPrefMan.getData(PREF_QMEMO_VERSION, 0);
        try {
            PackageInfo pi = packageContext.getPackageManager().getPackageInfo(packageContext.getPackageName(), 0);
            // Example: stored 100 and installed 101 sets updateVersion and stores 101, so the next
            // launch with 101 reuses the cached flag.
            if (qmemoVersion < pi.versionCode) {
                updateVersion = true;
                mPrefMan.putData(PREF_QMEMO_VERSION, pi.versionCode);
            }
        } catch (NameNotFoundException e) {
            // keep using the cached SUI state
        }

        // Without a cached flag, or after an app update, detection runs again and rewrites the
        // cache under mPrefName.
        if (mPrefMan.contains(mPrefName) && !updateVersion) {
            mIsSUIInstalled = mPrefMan.getData(mPrefName, true);
        } else {
            checkSUI(packageContext);
        }
        Log.d(TAG, "isSui5Installed : " + mIsSUIInstalled);
    }

    public void checkSUI(Context packageContext) {
        if (isSUIAvailable(packageContext)) {
            mIsSUIInstalled = true;
        } else {
            mIsSUIInstalled = false;
        }
        // Persists the result under the subclass key, so each subclass keeps its own cached
        // answer.
        mPrefMan.putData(mPrefName, mIsSUIInstalled);
    }

    public boolean isSUIAvailable(Context context) {
        boolean isAvailable = false;
        PackageManager pm = context.getPackageManager();
        try {
            // check version code of SUI
            final int FLAG_META_DATA = 128;
            PackageInfo pi = pm.getPackageInfo(PACKAGE_LGE_SUI, FLAG_META_DATA);
            Log.i(TAG, "SUI versionCode:" + pi.versionCode);
            int vcode = pi.versionCode;

            // Both conditions are needed: the package must meet mCheckVersion and the picker class
            // must load; an older version skips the class check and returns false.
            if (vcode >= mCheckVersion) {
                Class.forName("com.lge.sui.widget.control.SUIColorPickerRuby");
                isAvailable = true;
                Log.i(TAG, "mIsSUI5Ruby true");
            }
        } catch (NameNotFoundException e) {
            Log.i(TAG, "SUI 5 not found.");
        } catch (ClassNotFoundException e) {
            Log.i(TAG, ":NoClass:SUIColorPickerRuby");
        }
        return isAvailable;
    }

    public boolean isSUIInstalled() {
        return mIsSUIInstalled;
    }

    public void setVisibility(int visibility) {
        //override
    }
}
