/*
 * Runs backup and restore the way the device's backup app asks for them. request broadcasts to the
 * package, runs whichever of BackupService or RestoreService the receiver started, waits for the
 * ".result" properties file written next to the archive and returns its values. The tests back up
 * a memo with a picture attached through the editor and check the archive's entries, restore over
 * later changes, restore from a missing archive and from one whose metadata claims a newer
 * version, and compare the size two content providers report. setUp resets the store, unlocks
 * StatusManager and mounts storage with 50,000 free blocks.
 */
package com.lge.qmemoplus.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lge.qmemoplus.content.StatusProvider;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoStoreTest;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.AttachmentTest;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Backup and restore as the device's backup app asks for them: a broadcast to BackupReceiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BackupRestoreTest {
    /**
     * The test application, shared by every request.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The archive path under the app's files/bnr directory, used by every test that makes a
     * backup.
     */
    private File mLbf;

    @Before
    public void setUp() {
        StoreReset.reset();
        StatusManager.setLockMode(StatusManager.LockMode.UNLOCK);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        mLbf = new File(mApp.getFilesDir(), "bnr/qmemoplus.lbf");
    }

    /**
     * A text memo in the default "My memos" category; returns its id.
     */
    static long newMemo(Application app, String text) {
        return MemoStoreTest.newMemo(app, CategoryUtils.makeDefaultCategory(app, "My memos"), text);
    }

    /** Sends the request as the backup app does and runs the service the receiver starts. */
    private Properties request(String action, int mode, File lbf, String[] oldFiles) throws Exception {
        return request(action, mode, lbf, oldFiles, mApp);
    }

    /**
     * Same as the overload above but with the application passed in; the parameter hides the
     * field.
     */
    Properties request(String action, int mode, File lbf, String[] oldFiles, Application mApp)
            throws Exception {
        File result = new File(lbf.getAbsolutePath() + ".result");
        // A result file left from an earlier request would end the wait loop at once, so it is
        // deleted first.
        result.delete();
        Intent intent = new Intent(action).setPackage(mApp.getPackageName());
        intent.putExtra("BNR_MODE", mode);
        intent.putExtra("LBF_PATH_AND_NAME", lbf.getAbsolutePath());
        if (oldFiles != null) {
            ArrayList<String> list = new ArrayList<>();
            for (String f : oldFiles) {
                list.add(f);
            }
            intent.putStringArrayListExtra("OLD_FILELIST", list);
        }
        mApp.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, and the receiver starts a service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull("the receiver starts a service", started);
        String service = started.getComponent().getClassName();
        if (service.equals(BackupService.class.getName())) {
            // create() and then startCommand with flags 0 and start id 1 run the service as the
            // system would start it.
            Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1);
        } else {
            assertEquals(RestoreService.class.getName(), service);
            Robolectric.buildService(RestoreService.class, started).create().startCommand(0, 1);
        }
        // Waits up to 60 seconds, checking every 50 ms, for the result file; if it never appears,
        // opening it below throws and the test fails.
        long end = System.currentTimeMillis() + 60_000;
        while (!result.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra pause and idle let work the service posts after writing the result run before
        // the properties are read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(result)) {
            p.load(in);
        }
        return p;
    }

    /**
     * Descriptions of the memos on page 0 of "My memos", in the order the store returns them.
     */
    List<String> texts() {
        long category = CategoryUtils.getDefaultCategoryId(mApp, "My memos");
        List<String> texts = new ArrayList<>();
        for (Memo memo : new MemoFacade(mApp).getMemos(category, 0)) {
            texts.add(memo.getDesc());
        }
        return texts;
    }

    /** A picture of about 20 KB attached to the memo from the editor; returns the file the app keeps. */
    private File attachPicture(long id) throws Exception {
        // An 80x80 bitmap of random opaque pixels; the fixed seed 1 gives the same image on every
        // run, and noise keeps the PNG near its 25,600 raw bytes.
        Bitmap noise = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 80 * 80; i++) {
            // Setting the top byte makes each pixel fully opaque.
            noise.setPixel(i % 80, i / 80, random.nextInt() | 0xff000000);
        }
        File picture = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AttachmentTest.attachPicture(id, picture);
        shadowOf(mApp).clearStartedServices(); // the editor's usage logs, sent to the device's log service
        // The editor keeps the picture and a thumbnail of the memo.
        File[] images = new File(FileUtils.makeQMemoPlusDir(mApp, id, 0), "images")
                .listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, images.length);
        return images[0];
    }

    @Test
    public void backupHoldsTheDatabaseAndFilesAndRestorePutsMemosBack() throws Exception {
        long id = newMemo(mApp, "kept in the backup");
        File image = attachPicture(id);
        byte[] picture = Files.readAllBytes(image.toPath());

        // A failCode of "0" means the request succeeded.
        Properties backup = request("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS", 1, mLbf, null);
        assertEquals("0", backup.getProperty("failCode"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(mLbf)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                entries.add(e.getName());
            }
        }
        // Archive entries are named by absolute path, so the database and the picture are looked
        // up by their paths.
        assertTrue(entries.toString(), entries.contains(mApp.getDatabasePath("qmemoplus.db").getAbsolutePath()));
        assertTrue(entries.toString(), entries.contains(image.getAbsolutePath()));

        // After the backup the memo and its picture are deleted and another memo is made: the
        // restore puts the backed-up state back.
        new MemoFacade(mApp).deleteMemo(id);
        image.delete();
        newMemo(mApp, "made after the backup");

        Properties restore = request("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS", 2, mLbf, null);
        assertEquals("0", restore.getProperty("failCode"));
        assertEquals("100", restore.getProperty("progress"));
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("kept in the backup"));
        // The memo made after the backup is gone, so the restore replaced the stored memos and did
        // not merge them.
        assertTrue(texts.toString(), !texts.contains("made after the backup"));
        long category = CategoryUtils.getDefaultCategoryId(mApp, "My memos");
        // Takes the first memo in "My memos" as the restored one, since the restore leaves only
        // the backed-up memo there.
        long restoredId = new MemoFacade(mApp).getMemos(category, 0).get(0).getId();
        File restored = new File(FileUtils.makeQMemoPlusDir(mApp, restoredId, 0), "images/" + image.getName());
        // The restored picture must match the original byte for byte.
        assertTrue(restored.getPath(), java.util.Arrays.equals(picture, Files.readAllBytes(restored.toPath())));
    }

    @Test
    public void restoreWithoutABackupFileReportsItAndKeepsTheMemos() throws Exception {
        newMemo(mApp, "still here");
        // Nothing creates missing.lbf, so the restore has no archive to read.
        Properties restore = request("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS", 2,
                new File(mApp.getFilesDir(), "bnr/missing.lbf"), null);
        assertEquals(String.valueOf(com.lge.bnr.framework.LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ.value()),
                restore.getProperty("failCode"));
        // The failed restore leaves the one existing memo as it was.
        assertEquals(java.util.Collections.singletonList("still here"), texts());
    }

    @Test
    public void aBackupFromANewerVersionIsRefusedAndNothingIsReplaced() throws Exception {
        newMemo(mApp, "from before");
        // This backup's result is not checked; it only supplies the entries copied below.
        request("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS", 1, mLbf, null);
        // The same backup with its metadata marked as written by a newer version.
        File newer = new File(mApp.getFilesDir(), "bnr/newer.lbf");
        // Copies every entry into a new archive under the same name, replacing only metadata.mtd
        // with metadata that claims MetaVersion 99.
        try (ZipFile in = new ZipFile(mLbf);
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(newer))) {
            for (ZipEntry e : java.util.Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(e.getName()));
                if (e.getName().endsWith("metadata.mtd")) {
                    out.write("{\"MetaVersion\": 99, \"SyncMode\": 0, \"AccountName\": \"phone\"}".getBytes("UTF-8"));
                } else {
                    in.getInputStream(e).transferTo(out);
                }
                out.closeEntry();
            }
        }
        newMemo(mApp, "made later");

        Properties restore = request("com.lge.bnr.intent.action.REQUEST_QMEMOPLUS", 2, newer, null);
        assertEquals(String.valueOf(com.lge.bnr.framework.LGBackupErrorCode.APP_VERSION_PROBLEM.value()),
                restore.getProperty("failCode"));
        // Both memos, the one from before the backup and the one made later, are still there after
        // the refused restore.
        assertEquals(2, texts().size());
    }

    @Test
    public void backupSizeAndTheMemosSizeCountTheAttachedPicture() throws Exception {
        File image = attachPicture(newMemo(mApp, "sized"));
        // Sums every regular file under the memo's directory, the parent of its images directory,
        // so the picture and any other files the editor kept are counted.
        long files = Files.walk(image.getParentFile().getParentFile().toPath())
                .filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        // Integer division in KB truncates: for example a 40,960-byte database and 22,000 bytes of
        // files give 62,960 / 1024 = 61.
        long expected = (mApp.getDatabasePath("qmemoplus.db").length() + files) / 1024;
        android.net.Uri uri = android.net.Uri.parse("content://com.lge.qmemoplus.backupsize");
        org.robolectric.Robolectric.setupContentProvider(BackupSizeUpdateProvider.class,
                "com.lge.qmemoplus.backupsize");
        // The backup-size provider answers an update with the size in KB as its row count.
        int kb = mApp.getContentResolver().update(uri, new android.content.ContentValues(), null, null);
        assertEquals(expected, kb);
        org.robolectric.Robolectric.setupContentProvider(StatusProvider.class, "com.lge.qmemoplus.status");
        // The status provider's getAllMemosFileSize call must report the same KB count in
        // memo_size.
        assertEquals(expected, mApp.getContentResolver().call(android.net.Uri.parse("content://com.lge.qmemoplus.status"),
                "getAllMemosFileSize", null, null).getInt("memo_size"));
    }
}
