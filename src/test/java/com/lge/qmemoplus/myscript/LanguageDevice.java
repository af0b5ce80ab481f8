package com.lge.qmemoplus.myscript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.myscript.atk.resourcemanager.ResourceManager;
import com.myscript.atk.resourcemanager.server.LanguageServer;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device around a recognition language download, for the tests that start one from the
 * editor's calligraphy button: a pen device with the calligraphy-dictionary app and storage,
 * Android binding the SDK's ResourceManager service, and the system DownloadManager, played here:
 * each enqueued request is fetched from the loopback language server into its destination.
 */
public final class LanguageDevice {
    private LanguageDevice() {
    }

    /** A pen device with the calligraphy-dictionary app installed and storage with room. */
    public static void penDeviceWithDictionaryApp(Application app) {
        ReflectionHelpers.setStaticField(SystemPropertyInfoUtils.class, "sIsPenSupported", true);
        ReflectionHelpers.setStaticField(SystemPropertyInfoUtils.class, "sIsPenSupportedInitComplete", true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lge.calligraphydictionary";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
    }

    /**
     * The loopback language server, on the port that the app's config_repo_remote_uri names; a test
     * in another JVM may hold that port for a while.
     */
    public static LanguageServer startServer(String... languages) throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return new LanguageServer(MyScriptConfig.MYSCRIPT_DATABASE_VERSION, languages)
                        .start(LanguageServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Android creates the ResourceManager service that the app binds and hands over its binder. The
     * binding tidies the SDK's folder (without a language list it starts app_Data/VODB afresh), so
     * this comes when the app is about to bind: at the download.
     */
    public static void bindResourceManager(Application app) {
        Intent bind = new Intent().setClassName(app.getPackageName(), ResourceManager.class.getName());
        ResourceManager service = Robolectric.buildService(ResourceManager.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ResourceManager.class), service.onBind(bind));
    }

    /** Plays the system download manager for every request not yet done; corrupt changes one byte of a resource file. */
    public static int playDownloads(Application app, boolean corrupt) throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        int count = 0;
        for (long id = 0; id < 1000; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            byte[] content;
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                content = in.readAllBytes();
            }
            if (corrupt && shadowOf(request).getUri().getPath().endsWith(".res")) {
                content[0] ^= 1;
                corrupt = false;
            }
            File destination = new File(shadowOf(request).getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(destination)) {
                out.write(content);
            }
            shadowOf(request).setBytesSoFar(content.length);
            shadowOf(request).setTotalSize(content.length);
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            count++;
        }
        return count;
    }

    /** The download confirm dialog is on screen; the user presses its Download button. */
    public static void pressDownload() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits up to 20 s of real time for what the download's threads do; the main looper's clock
     * moves on as much as the real time waited, so its timed work runs when it is due.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
