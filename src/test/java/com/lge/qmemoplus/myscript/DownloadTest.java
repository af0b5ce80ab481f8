package com.lge.qmemoplus.myscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.evtatec.atk.resourcemanager.Language;
import com.evtatec.atk.resourcemanager.ResourceManager;
import com.evtatec.atk.resourcemanager.server.LanguageServer;
import com.lge.qmemoplus.myscript.download.DownloadNotificationService;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Recognition language download through VodbDownloadManager, the SDK's ResourceManager service and
 * the loopback language server. The test plays Android's download manager: it fetches each
 * enqueued request from the server into the request's destination and reports it done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {

    private static final String VERSION = MyScriptConfig.MYSCRIPT_DATABASE_VERSION;

    private Application mApp;
    private LanguageServer mServer;
    private VodbDownloadManager mManager;
    private final Set<Long> mPlayed = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        Field instance = VodbDownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        // the device has storage with room for a language
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
        mServer = new LanguageServer(VERSION, "en_US", "fr_FR").start(LanguageServer.DEFAULT_PORT);
        // Android creates the service the client binds and hands over its binder
        Intent bind = new Intent().setClassName(mApp.getPackageName(), ResourceManager.class.getName());
        ResourceManager service = Robolectric.buildService(ResourceManager.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, ResourceManager.class), binder);
        mManager = VodbDownloadManager.getInstance(mApp);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What the confirm dialog's download button runs (the dialog itself is made of LG framework layouts). */
    private void confirmDownload(String languageKey) throws Exception {
        Method download = VodbDownloadManager.class.getDeclaredMethod("doDownloadLanguage", Context.class, String.class);
        download.setAccessible(true);
        download.invoke(mManager, mApp, languageKey);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Plays the system download manager for every request not yet done; corrupt changes one byte of a resource file. */
    private int playDownloads(boolean corrupt) throws Exception {
        int count = 0;
        for (long id = 0; id < 1000; id++) {
            DownloadManager.Request request = downloads().getRequest(id);
            if (request == null || !mPlayed.add(id)) {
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

    private Intent startedNotificationService() {
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            if (DownloadNotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private File vodb(String path) {
        return new File(mApp.getDir("Data", Context.MODE_PRIVATE), "VODB/" + path);
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void downloadsALanguageWithProgressAndInstallsItForTheEngine() throws Exception {
        confirmDownload("en_US");
        waitFor(() -> startedNotificationService() != null); // the download has started
        assertTrue(mServer.getRequests().contains("/vodb/latest.json"));
        assertTrue(mServer.getRequests().contains("/vodb/" + VERSION + "/resources/en_US/files.json"));
        assertTrue(mManager.isDownloading(mManager.getLanguageFromISO("en_US")));

        Intent notificationService = startedNotificationService();
        assertEquals(DownloadNotificationService.class.getName(), notificationService.getComponent().getClassName());
        assertEquals("en_US", notificationService.getStringExtra(DownloadNotificationService.EXTRA_LANGUAGE_KEY));

        assertEquals(4, playDownloads(false)); // two resource files, files.json, the conf
        waitFor(() -> vodb(VERSION + "/conf/en_US.conf").isFile());
        waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));

        assertTrue(vodb(VERSION + "/resources/en_US/en_US-ak-cur.res").isFile());
        assertTrue(vodb(VERSION + "/resources/en_US/files.json").isFile());
        Language language = mManager.getLanguageFromISO("en_US");
        assertTrue(language.isAvailable());
        assertFalse(mManager.getLanguageFromISO("fr_FR").isAvailable());
        // the progress notification was posted, then dismissed when done
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelFromTheNotificationStopsTheDownload() throws Exception {
        confirmDownload("en_US");
        waitFor(() -> startedNotificationService() != null); // the download has started
        assertEquals(4, downloads().getRequestCount());

        // the notification's Cancel button
        Notification.Builder builder = com.lge.qmemoplus.myscript.download.DownloadNotification
                .createNotificationBuilder(mApp, "en_US", "English");
        builder.build().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));
        assertEquals(0, downloads().getRequestCount());
        assertFalse(vodb(VERSION + "/conf/en_US.conf").exists());
        assertFalse(mManager.getLanguageFromISO("en_US").isAvailable());
    }

    @Test
    public void aFileWhoseChecksumDoesNotMatchIsRefused() throws Exception {
        confirmDownload("en_US");
        waitFor(() -> startedNotificationService() != null); // the download has started
        playDownloads(true);
        waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));

        assertFalse(vodb(VERSION + "/conf/en_US.conf").exists());
        assertFalse(mManager.getLanguageFromISO("en_US").isAvailable());
        File[] left = vodb(VERSION + "/resources/en_US").listFiles((dir, name) -> name.endsWith(".res"));
        assertNotNull(left);
        assertTrue(left.length < 2);
    }
}
