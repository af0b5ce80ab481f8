package com.lge.qmemoplus.quickmode;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device state the capture tests start from: shared storage mounted with free space.
 */
final class CaptureDevice {
    private CaptureDevice() {
    }

    /** Storage mounted with free space, and the app allowed to use it. */
    static void mountStorage() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }
}
