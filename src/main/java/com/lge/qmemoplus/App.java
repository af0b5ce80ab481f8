/*
 * Application subclass that does one-time startup work for the whole process and holds
 * process-wide flags for quick mode, presto mode and default orientation. onCreate runs its steps
 * in a fixed order. It logs the version, clears the animation preferences, reads the display
 * orientation and configures the drawing, pen and sync tools. It then sets up the account, moves
 * the trash category once, registers itself on the "settings" preferences and arms the trash
 * auto-delete alarm. After startup, a change to "accountCurrent" updates the static account and is
 * broadcast to other components.
 */
package com.lge.qmemoplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.TrashAutoDeleteService;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.popani.PopAniStatus;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DeviceProperty;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.velvevo.smoothdrawer.tools.DeviceConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class App extends Application
        implements SharedPreferences.OnSharedPreferenceChangeListener, DeviceProperty {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Per-display quick mode flags: isQuickModeLaunched reports true if either is set, and
     * setQuickModeLaunched never leaves both true.
     */
    private boolean mIsQuickModeLaunchedOnMainDisplay;
    private boolean mIsQuickModeLaunchedOnCoverDisplay;
    private boolean mIsQuickModeLaunched = false;

    private boolean mIsPrestoModeLaunched = false;
    private int mQuickModeRotate = 0;
    /**
     * Written once in initDeviceInfo during onCreate and read through
     * isDefaultOrientationLandscape.
     */
    public AtomicBoolean mIsDefaultOrientationLandscape = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        printCurrentVersion();
        initQMemoStatus();
        initDeviceInfo();
        DeviceConfig.initConfig(DeviceInfoUtils.isTablet());
        PenManager.initPenTool(App.this);
        SyncManager.initSyncMode(App.this);
        initAccountSetting();
        checkTrashCategory();
        // Registered only after account setup and the trash migration, so the
        // "changedTrashCategoryOrder" write in checkTrashCategory reaches no listener here. The
        // Application lives as long as the process, so the preferences' weakly held listener stays
        // alive.
        getSharedPreferences("settings", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
        TrashAutoDeleteService.registerAlarm(this);
    }

    private void printCurrentVersion() {
        try {
            // Flags value 0 asks only for basic package info. NameNotFoundException is swallowed,
            // so a failed lookup just skips the log line.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i(TAG, "[App][onCreate()] " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) { }
    }

    private void initQMemoStatus() {
        // All three animation preferences are forced to false on every process start, so no value
        // left from an earlier process carries over.
        PopAniStatus.setGifEditPreference(this, false);
        PopAniStatus.setPopAniPreference(this, false);
        PopAniStatus.setGifRecordingPreference(this, false);
    }

    private void initAccountSetting() {
        AccountManager accountManager = new AccountManager(this);
        AccountManager.initIfNeeded(accountManager);
        accountManager.setSyncFrequency();
    }

    private void initDeviceInfo() {
        // Stores true only when the device's default orientation equals ORIENTATION_LANDSCAPE; any
        // other value, including undefined, gives false.
        mIsDefaultOrientationLandscape.set(DeviceInfoUtils.getDefaultOrientation(this) == Configuration.ORIENTATION_LANDSCAPE);
        SystemPropertyInfoUtils.isPenSupported(this);
    }

    /**
     * One-time migration guarded by the "changedTrashCategoryOrder" flag. The flag is written even
     * when no trash category exists (id -1), so the lookup is never retried. commit() writes
     * synchronously before onCreate continues.
     */
    private void checkTrashCategory() {
        SharedPreferences preference = getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (preference.getBoolean("changedTrashCategoryOrder", false)) {
            return;
        }

        long trashCategoryId = CategoryUtils.getDefaultCategoryId(this, "Trash");
        if (trashCategoryId != -1) {
            CategoryFacade categoryFacade = new CategoryFacade(this);
            categoryFacade.changeTrashCategoryOrder(AccountManager.getAccount(), trashCategoryId);
        }
        preference.edit().putBoolean("changedTrashCategoryOrder", true).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("accountCurrent".equals(key)) {
            // "phone" is used when the key has been removed. Keys other than "accountCurrent" are
            // ignored.
            String name = sharedPreferences.getString(key, "phone");
            AccountManager.setAccount(name);
            Intent intent = new Intent("com.lge.qmemoplus.intent.action.ACCOUNT_CHANGED");
            intent.putExtra("EXTRA_ACCOUNT_NAME", name);

            sendBroadcast(intent);
        }
    }

    public boolean isQuickModeLaunched() {
        return mIsQuickModeLaunchedOnMainDisplay || mIsQuickModeLaunchedOnCoverDisplay;
    }
    // display 1 is the cover display, anything else the main display
    public void setQuickModeLaunched(int displayId, boolean isLaunched) {
        // Setting one display's flag clears the other's. For example, (cover id, true) gives
        // cover=true, main=false, and (any other id, false) clears both.
        if (displayId == DeviceInfoUtils.DISPLAY_COVER_HW_ID) {
            mIsQuickModeLaunchedOnCoverDisplay = isLaunched;
            mIsQuickModeLaunchedOnMainDisplay = false;
        } else {
            mIsQuickModeLaunchedOnMainDisplay = isLaunched;
            mIsQuickModeLaunchedOnCoverDisplay = false;
        }
    }
    public boolean isQuickModeLaunchedOnMainDisplay() {
        return mIsQuickModeLaunchedOnMainDisplay;
    }
    public boolean isQuickModeLaunchedOnCoverDisplay() {
        return mIsQuickModeLaunchedOnCoverDisplay;
    }

    public boolean isPrestoModeLaunched() {
        return mIsPrestoModeLaunched;
    }

    public void setPrestoModeLaunched(boolean launched) {
        mIsPrestoModeLaunched = launched;
    }

    /**
     * Stored as given, with no range check; getQuickModeRotate returns the last value, 0 until
     * first set.
     */
    public void setQuickModeRotate(int rotate) {
        mQuickModeRotate = rotate;
    }

    public int getQuickModeRotate() {
        return mQuickModeRotate;
    }

    @Override
    public boolean isDefaultOrientationLandscape() {
        return mIsDefaultOrientationLandscape.get();
    }
}
