package com.lge.qmemoplus.quickmode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;
import android.os.Process;

import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lge.qmemoplus.quickmode.save.SavingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device state the capture tests start from: shared storage mounted with free space.
 */
public final class CaptureDevice {
    private CaptureDevice() {
    }

    /** Storage mounted with free space, and the app allowed to use it. */
    public static void mountStorage() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }

    /**
     * What Android does when a screen binds SavingService: the service is created and its binder
     * handed to the connection.
     */
    static ServiceController<SavingService> savingServiceForBinding() {
        return savingServiceForBinding(SavingService.class);
    }

    static <T extends SavingService> ServiceController<T> savingServiceForBinding(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(service).create();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, service), controller.get().onBind(null));
        return controller;
    }

    /** A finger stroke across the view, from its top-left quarter to its centre. */
    public static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 4f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + i * x / 10, y + i * y / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 2 * x, 2 * y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background saves post their end to it). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The memos of the named category of the current account. */
    static List<Memo> memosIn(String categoryName) {
        Application app = RuntimeEnvironment.getApplication();
        long id = new CategoryFacade(app).getOriginalCategoryId(AccountManager.getAccount(), categoryName);
        return id == -1 ? Collections.emptyList() : new MemoFacade(app).getMemos(id, "");
    }

    /**
     * Robolectric's window service answers 0 for the initial display density, which would make
     * every device a "light" one; without it the app reads the density of the display metrics,
     * as on a device whose window service has no such query.
     */
    static void densityFromDisplay() throws Exception {
        java.lang.reflect.Field field = com.lge.qmemoplus.utils.device.WindowManagerWrapper.class
                .getDeclaredField("sWindowManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The app the user is in when the capture starts: the front task of the activity manager. */
    static void frontApp(String packageName, String className) {
        Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.ActivityManager.class))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** The hot key's path to the capture screen: receiver, launching service, capture activity. */
    static SystemCaptureActivity openCaptureScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new android.content.Intent(QuickModeActions.TOGGLE_QUICKMODE)
                .setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        android.content.Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(QuickModeLaunchingService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        android.content.Intent launch = shadowOf(app).getNextStartedActivity();
        SystemCaptureActivity activity = Robolectric.buildActivity(SystemCaptureActivity.class, launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
