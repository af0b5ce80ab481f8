/*
 * Tests the recognition-language download started from the pen editor, using LanguageDevice for
 * the device, the SDK service binding, the played DownloadManager and a loopback server offering
 * en_US and fr_FR. setUp clears the download manager's singleton, prepares the device, binds the
 * resource service, starts the server and takes a fresh manager instance. tearDown stops the
 * server so the next test can bind its port. startDownload is the shared first half of most tests.
 * Each test then plays the queued downloads plainly or with one corrupted resource, cancels from
 * the notification, or shrinks free space. The checks look at files under the private Data/VODB
 * folder, language availability and posted notifications.
 */
package com.lge.qmemoplus.myscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.server.LanguageServer;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.myscript.download.DownloadNotificationService;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;
import com.lge.qmemoplus.popani.GifMemoTest;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * Recognition language download as a user starts it: the editor's calligraphy button, before the
 * language list was ever fetched, offers the download; its Download button runs VodbDownloadManager
 * through the SDK's ResourceManager service and the loopback language server, with the system
 * DownloadManager and the start of the notification service played as Android does them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DownloadTest {

    /**
     * The database version used both by the server and in the expected file paths.
     */
    private static final String VERSION = MyScriptConfig.MYSCRIPT_DATABASE_VERSION;

    private Application mApp;
    private LanguageServer mServer;
    private VodbDownloadManager mManager;

    @Before
    public void setUp() throws Exception {
        // The manager keeps its instance in a static field; clearing it makes getInstance below
        // build one for this test's application.
        ReflectionHelpers.setStaticField(VodbDownloadManager.class, "sInstance", null);
        mApp = RuntimeEnvironment.getApplication();
        LanguageDevice.penDeviceWithDictionaryApp(mApp);
        LanguageDevice.bindResourceManager(mApp);
        mServer = LanguageDevice.startServer("en_US", "fr_FR");
        mManager = VodbDownloadManager.getInstance(mApp);
    }

    @After
    public void tearDown() {
        // Frees the server's port. startServer in the next test retries while the port is bound,
        // but only for two minutes.
        mServer.stop();
    }

    /** Calligraphy button, then the confirm dialog's Download; returns the notification the app then posts. */
    private Notification startDownload() throws Exception {
        EditorRun.open("com.lge.qmemoplus.action.OPEN_EDITOR_PEN", -1).tap(R.id.calligraphyButton);
        LanguageDevice.pressDownload();
        LanguageDevice.waitFor(() -> startedNotificationService() != null); // the download has started
        Intent started = startedNotificationService();
        assertEquals("en_US", started.getStringExtra(DownloadNotificationService.EXTRA_LANGUAGE_KEY));
        // Android starts the notification service, which puts the notification in the foreground
        Robolectric.buildService(DownloadNotificationService.class, started).create().startCommand(0, 1);
        // Exactly one notification, the progress one whose extras and Cancel action the tests
        // read.
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private Intent startedNotificationService() {
        // Walks every service start Robolectric recorded and returns the first whose component is
        // the notification service, or null when none has started.
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && DownloadNotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private File vodb(String path) {
        // Files live in the app's private Data directory, under VODB/ followed by the given
        // relative path.
        return new File(mApp.getDir("Data", Context.MODE_PRIVATE), "VODB/" + path);
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void downloadsALanguageWithProgressAndInstallsItForTheEngine() throws Exception {
        Notification progress = startDownload();
        // Progress counts up to 100.
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Both the language list and the en_US file list were requested from the server before any
        // DownloadManager request is played.
        assertTrue(mServer.getRequests().contains("/vodb/latest.json"));
        assertTrue(mServer.getRequests().contains("/vodb/" + VERSION + "/resources/en_US/files.json"));
        assertTrue(mManager.isDownloading(mManager.getLanguageFromISO("en_US")));

        assertEquals(4, LanguageDevice.playDownloads(mApp, false)); // two resource files, files.json, the conf
        // The conf file and the end of downloading come from the download's own threads, so they
        // are waited for rather than expected at once.
        LanguageDevice.waitFor(() -> vodb(VERSION + "/conf/en_US.conf").isFile());
        LanguageDevice.waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));

        assertTrue(vodb(VERSION + "/resources/en_US/en_US-ak-cur.res").isFile());
        assertTrue(vodb(VERSION + "/resources/en_US/files.json").isFile());
        Language language = mManager.getLanguageFromISO("en_US");
        assertTrue(language.isAvailable());
        // fr_FR was offered but not downloaded, so only en_US becomes available.
        assertFalse(mManager.getLanguageFromISO("fr_FR").isAvailable());
        // the progress notification is dismissed when done
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aDeviceLanguageMissingFromTheFetchedListIsOfferedForDownload() throws Exception {
        startDownload();
        LanguageDevice.playDownloads(mApp, false);
        LanguageDevice.waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));
        // latest.json stays on disk as the fetched language list that the German check below
        // compares against.
        assertTrue(vodb("latest.json").isFile());

        // The phone is switched to German, which the fetched list (en_US, fr_FR) does not have.
        java.util.Locale locale = java.util.Locale.getDefault();
        // Locale defaults apply to the whole process, so the finally restores them for later tests
        // in the same JVM.
        try {
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            android.os.LocaleList.setDefault(new android.os.LocaleList(java.util.Locale.GERMANY));
            // After the reset, getLatestAlertDialog can only return a dialog shown after this
            // point.
            org.robolectric.shadows.ShadowAlertDialog.reset();
            EditorRun.open("com.lge.qmemoplus.action.OPEN_EDITOR_PEN", -1).tap(R.id.calligraphyButton);
            android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer != null && offer.isShowing());
        } finally {
            java.util.Locale.setDefault(locale);
            android.os.LocaleList.setDefault(new android.os.LocaleList(locale));
        }
    }

    @Test
    public void cancelFromTheNotificationStopsTheDownload() throws Exception {
        Notification progress = startDownload();
        DownloadManager downloads = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        // Four requests are queued before any is played, the same four that playDownloads counts
        // in the first test.
        assertEquals(4, shadowOf(downloads).getRequestCount());

        // the notification's Cancel button
        progress.actions[0].actionIntent.send();
        // Runs what the cancel posted to the main looper.
        ShadowLooper.idleMainLooper();

        LanguageDevice.waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));
        // Cancelling removes every queued request and writes no conf, so the language stays
        // unavailable.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertFalse(vodb(VERSION + "/conf/en_US.conf").exists());
        assertFalse(mManager.getLanguageFromISO("en_US").isAvailable());
    }

    @Test
    public void aFileWhoseChecksumDoesNotMatchIsRefused() throws Exception {
        startDownload();
        // true flips one byte in the first .res file fetched.
        LanguageDevice.playDownloads(mApp, true);
        LanguageDevice.waitFor(() -> !mManager.isDownloading(mManager.getLanguageFromISO("en_US")));

        // The bad checksum leaves no conf and the language unavailable. Fewer than two .res files
        // remain, so the two resource files are not both kept.
        assertFalse(vodb(VERSION + "/conf/en_US.conf").exists());
        assertFalse(mManager.getLanguageFromISO("en_US").isAvailable());
        File[] left = vodb(VERSION + "/resources/en_US").listFiles((dir, name) -> name.endsWith(".res"));
        assertNotNull(left);
        assertTrue(left.length < 2);
    }

    @Test
    public void downloadWithTooLittleFreeSpaceShowsStorageFullAndEnqueuesNothing() throws Exception {
        EditorRun.open("com.lge.qmemoplus.action.OPEN_EDITOR_PEN", -1).tap(R.id.calligraphyButton);
        // The storage fills up (400 KB left, under the 100 MB a download needs) while the offer is on screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
        LanguageDevice.pressDownload();

        // Shared check that the storage-full message appears and that OK closes it.
        GifMemoTest.storageFullShowsAndOkClosesIt(mApp);

        DownloadManager downloads = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing was enqueued, no notification service started, and the en_US file list was never
        // requested, so the space check comes before that list is fetched.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertNull(startedNotificationService());
        assertFalse(mServer.getRequests().contains("/vodb/" + VERSION + "/resources/en_US/files.json"));
    }
}
