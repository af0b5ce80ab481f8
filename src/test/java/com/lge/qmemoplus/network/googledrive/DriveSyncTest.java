/*
 * Exercises Google Drive sync through the entry points Android would use: account setup in
 * SynchronizationSetting, the launcher activity with its sync popup, and DriveSyncService bound
 * and started through the ISyncAdapter binder under the system uid. setUp clears the per-process
 * adapter, starts a local DriveServer, points DriveSync at it through a system property, and gives
 * the shadow AccountManager one Google account with an appdata token on Wi-Fi. Tests change memos
 * through MemoFacade or files on the server, call sync, and compare both sides; the server's write
 * count shows whether anything was uploaded. Waits mix real sleeps with main-looper idling.
 */
package com.lge.qmemoplus.network.googledrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.MemoStoreTest;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.dialog.SyncSettingDialog;
import com.lge.qmemoplus.ui.main.MainActivity;
import com.lge.qmemoplus.ui.setting.SynchronizationSetting;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.drive.DriveServer;

/**
 * Drive sync as Android runs it: the account is chosen through the settings' account setup, the
 * system binds DriveSyncService (the manifest's sync adapter) and starts a sync through the
 * adapter's binder; the Drive server is the loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    static final String AUTHORITY = "com.lge.qmemoplus.provider";
    static final String NAME = "user@gmail.com";
    /**
     * Scope under which setUp stores token-1;
     * refusedTokenShowsTheConsentNotificationAndSyncsNothing invalidates that token.
     */
    static final String APPDATA_SCOPE = "oauth2: https://www.googleapis.com/auth/drive.appdata";
    static final String OTHER_NAME = "other@gmail.com";
    /** The scopes that the settings' Drive access asks a token for. */
    static final String DRIVE_ACCESS_SCOPE =
            "oauth2: https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/drive.appdata";

    Application mApp;
    DriveServer mServer;
    Account mAccount;
    MemoFacade mFacade;

    @Before
    public void setUp() throws Exception {
        // Store reset and storage mounted; the static adapter is set to null so the next bind
        // creates one for this test's application.
        StoreReset.reset();
        StoreReset.mountStorage();
        // The adapter is one per process; each test has a new application.
        Field adapter = DriveSyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        mServer = new DriveServer().start();
        // DriveSync reads this property for its base URL; tearDown clears it so no later test
        // reaches a stopped server.
        System.setProperty(DriveSync.PROPERTY_SERVER, mServer.getBaseUrl());
        mApp = RuntimeEnvironment.getApplication();
        mFacade = new MemoFacade(mApp);
        mAccount = new Account(NAME, "com.google");
        shadowOf(AccountManager.get(mApp)).addAccount(mAccount);
        AccountManager.get(mApp).setAuthToken(mAccount, APPDATA_SCOPE, "token-1");
        // Wi-Fi by default, because the Wi-Fi-only setting holds the sync back on a mobile
        // network.
        setWifi(true);
    }

    @After
    public void tearDown() {
        System.clearProperty(DriveSync.PROPERTY_SERVER);
        mServer.stop();
    }

    void setWifi(boolean wifi) {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // A connected network of the chosen type: TYPE_WIFI when wifi is true, TYPE_MOBILE
        // otherwise.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The settings' account setup for a chosen Google account, answered with OK. */
    void chooseAccount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account is set before setup starts, so performAddingDriveAccount proceeds as if the
        // user had picked it.
        SynchronizationSetting.setAccount(mAccount);
        new SynchronizationSetting(activity, null).performAddingDriveAccount();
        long end = System.currentTimeMillis() + 20000;
        // setup ends when its "signing in" dialog closes; the host has no mobile network (a Wi-Fi
        // only device to the app), so no data usage warning follows and nothing is left to tap
        while (SyncManager.getMode() != SyncManager.SyncMode.DRIVE
                || ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing()) {
            // Fails after 20 s of real time; each turn sleeps, then runs due main-thread work.
            assertTrue("account setup did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The latest dialog must be the closed progress dialog, not one shown after it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertEquals(NAME, com.lge.qmemoplus.account.AccountManager.getAccount());
    }

    /**
     * The launcher starts the app on a phone with two Gmail accounts on the device, whose sign-in
     * has the Drive grant for the first. Each activity has its own account store on this host, so
     * the accounts go into the activity's store before the activity is created.
     */
    ActivityController<MainActivity> startFromLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        // Resolves the launcher entry from the manifest and checks that it is MainActivity, so the
        // start goes through the declared launcher.
        ResolveInfo launcher = mApp.getPackageManager().queryIntentActivities(intent, 0).get(0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
        intent.setClassName(mApp, launcher.activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The store is taken from the activity before setup creates it, so the accounts are there
        // when it starts.
        AccountManager accounts = AccountManager.get(controller.get());
        shadowOf(accounts).addAccount(mAccount);
        shadowOf(accounts).addAccount(new Account(OTHER_NAME, "com.google"));
        // Only the first account gets the full-Drive token.
        accounts.setAuthToken(mAccount, DRIVE_ACCESS_SCOPE, "token-2");
        return controller.setup();
    }

    /** Runs the main thread while real time passes, until the condition holds or 20 s are gone. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms, advancing the looper by 20 ms each time. The final check is returned,
        // so a condition met right at the deadline still counts.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** Runs the main thread while this much real time passes. */
    static void pause(long millis) throws InterruptedException {
        // Same stepping as waitFor, with no condition.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The "Sync memos" popup, once it is on screen. */
    AlertDialog syncPopup() throws InterruptedException {
        // Waits until the latest alert dialog is showing and carries the sync_memos title;
        // String.valueOf turns the shadow's CharSequence title into a comparable string.
        String title = mApp.getString(com.lge.qmemoplus.R.string.sync_memos);
        assertTrue("no sync popup", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static ListView listIn(View view) {
        // Depth-first search that returns the first ListView, counting the view itself, or null if
        // there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the system's sync manager does: bind the sync adapter service and start a sync. */
    SyncResult sync() throws Exception {
        // setupService creates the service; onBind with the sync-adapter action returns the
        // adapter's binder.
        DriveSyncService service = Robolectric.setupService(DriveSyncService.class);
        IBinder binder = service.onBind(new Intent("android.content.SyncAdapter"));
        CountDownLatch done = new CountDownLatch(1);
        SyncResult[] result = new SyncResult[1];
        // Heartbeats are ignored; onFinished stores the result and releases the latch.
        ISyncContext context = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                done.countDown();
            }
        };
        // The adapter takes calls from the system only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            // The latch below waits up to 20 s for onFinished.
            ISyncAdapter.Stub.asInterface(binder).startSync(context, AUTHORITY, mAccount, new Bundle());
        } finally {
            ShadowBinder.reset();
        }
        assertTrue("sync did not finish", done.await(20, TimeUnit.SECONDS));
        // Runs main-thread work left over from the sync.
        ShadowLooper.idleMainLooper();
        // The adapter's thread reports the end just before it lets go of the account; the
        // system starts the next sync only after that.
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s until no thread named SyncAdapterThread-… is still alive.
        while (syncThreadAlive()) {
            assertTrue("sync thread did not end", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return result[0];
    }

    static boolean syncThreadAlive() {
        // Scans every thread known to the VM by name prefix.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("SyncAdapterThread-") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    long newMemo(long categoryId, String text) {
        return MemoStoreTest.newMemo(mApp, categoryId, text);
    }

    File addImage(long memoId, String fileName, String bytes) throws IOException {
        // Adds an object of type 1 at order 1, creates the memo's folder, and writes the given
        // text into the file whose path FileUtils derives; returns that file.
        MemoObject image = new MemoObject();
        image.setMemoId(memoId);
        image.setOrder(1);
        image.setType(1);
        image.setFileName(fileName);
        mFacade.saveMemoObject(image);
        FileUtils.makeQMemoPlusDir(mApp, memoId, 0);
        File file = new File(FileUtils.getObjectFilePath(mApp, image, 0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    static String text(DriveServer.DriveFile file) {
        return new String(file.content, StandardCharsets.UTF_8);
    }

    String textOf(long memoId) {
        for (MemoObject o : mFacade.loadMemoObjects(memoId)) {
            // Returns the raw text of the first type-0 object, or null if the memo has none.
            if (o.getType() == 0) {
                return o.getDescRaw();
            }
        }
        return null;
    }

    @Test
    public void syncUploadsUpdatesDeletesAndPullsServerChanges() throws Exception {
        chooseAccount();
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long a = newMemo(category, "alpha");
        addImage(a, "photo.jpg", "picture bytes");
        long b = newMemo(category, "bravo");
        long d = newMemo(category, "delta");

        sync();

        // Three memos give three jlqm files, and the one picture gives one mlqm file.
        assertEquals(3, mServer.files("file/jlqm").size());
        assertEquals(1, mServer.files("file/mlqm").size());
        assertEquals("picture bytes", text(mServer.files("file/mlqm").get(0)));
        Memo memoA = mFacade.loadMemo(a);
        assertEquals(1, memoA.getIsSynced());
        assertTrue(text(mServer.file(memoA.getDriveId())).contains("alpha"));
        // Memo a's object at index 1 is the picture, and it holds the uploaded picture's Drive id.
        assertEquals(mServer.files("file/mlqm").get(0).id, mFacade.loadMemoObjects(a).get(1).getDriveId());

        // A second sync with nothing changed moves nothing.
        int writes = mServer.writes();
        sync();
        assertEquals(writes, mServer.writes());
        // All three memos remain synced (1).
        assertEquals(3, mFacade.getMemosForSync(NAME, 1).size());

        // Local changes: alpha edited, bravo deleted.
        memoA = mFacade.loadMemo(a);
        MemoObject textA = mFacade.loadMemoObjects(a).get(0);
        textA.setDesc("alpha two");
        textA.setDescRaw("alpha two");
        mFacade.updateMemoObject(textA);
        // isSynced 2 plus a later modified time marks alpha as edited locally.
        memoA.setIsSynced(2);
        memoA.setModifiedTime(System.currentTimeMillis() + 1000);
        mFacade.updateMemo(memoA);
        Memo memoB = mFacade.loadMemo(b);
        String driveB = memoB.getDriveId();
        // Deletes bravo the way the app does, logically or not depending on the current mode.
        new com.lge.qmemoplus.data.MemoDeleteManager(mApp, true)
                .deleteMemo(memoB, SyncManager.isLogicalDelete());
        // Server side: delta edited elsewhere, and a new memo made elsewhere.
        String driveD = mFacade.loadMemo(d).getDriveId();
        // Remote side: delta's file is rewritten in place, and a new memo file is made from
        // delta's content with its text replaced by "echo" under another uid.
        String delta = text(mServer.file(driveD));
        mServer.putContent(driveD, delta.replace("delta", "delta from web").getBytes(StandardCharsets.UTF_8));
        putMemoMadeElsewhere(delta.replace("delta", "echo"), "web-made-uid");

        sync();

        // Afterwards alpha's new text is on the server, bravo is gone on both sides and delta
        // carries the web edit; with echo imported, three synced memos remain: alpha, delta and
        // echo.
        assertTrue(text(mServer.file(mFacade.loadMemo(a).getDriveId())).contains("alpha two"));
        assertEquals(1, mFacade.loadMemo(a).getIsSynced());
        assertNull(mServer.file(driveB));
        assertNull(mFacade.loadMemo(b));
        assertEquals("delta from web", textOf(d));
        List<Memo> synced = mFacade.getMemosForSync(NAME, 1);
        assertEquals(3, synced.size());
        boolean echo = false;
        for (Memo m : synced) {
            echo |= "echo".equals(textOf(m.getId()));
        }
        assertTrue(echo);
    }

    /** A memo file that another device put in the app folder, with that device's uid. */
    private void putMemoMadeElsewhere(String memoInfo, String uid) {
        // The file gets the properties the app's own memo files carry, a metaVersion and the uid
        // of the device that made it, and goes into the appdata space.
        Map<String, String> props = new HashMap<>();
        props.put("metaVersion", "10");
        props.put("uid", uid);
        mServer.putFile("memoinfo.jlqm", "file/jlqm", memoInfo.getBytes(StandardCharsets.UTF_8), "appdata", props);
    }

    @Test
    public void aMemoMadeElsewhereGetsItsPictureUploadedInAnEarlierChange() throws Exception {
        chooseAccount();
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long a = newMemo(category, "alpha");
        addImage(a, "photo.jpg", "picture bytes");
        sync();

        // Another phone's memo with the same picture, whose file went up before this sync's change id.
        String alpha = text(mServer.file(mFacade.loadMemo(a).getDriveId()));
        // Copies alpha's memo file, picture reference included, with the text changed to "golf".
        putMemoMadeElsewhere(alpha.replace("alpha", "golf"), "other-phone-uid");

        sync();

        Memo golf = null;
        for (Memo m : mFacade.getMemosForSync(NAME, 1)) {
            if ("golf".equals(textOf(m.getId()))) {
                golf = m;
            }
        }
        assertNotNull(golf);
        // The imported memo's object at index 1 is the picture; its file on this device must exist
        // and hold the same bytes.
        MemoObject picture = mFacade.loadMemoObjects(golf.getId()).get(1);
        File file = new File(FileUtils.getObjectFilePath(mApp, picture, 0));
        assertTrue(file.getPath(), file.isFile());
        assertEquals("picture bytes", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Left by the earlier memo app on an upgraded device: its notes wait in Drive's "LG_Memos".
     * Chooses the account and returns that folder's id.
     */
    private String richNoteFolder() throws Exception {
        chooseAccount();
        // syncImportNeeded asks the next sync to import the old notes.
        mApp.getSharedPreferences("settings", 0).edit().putBoolean("syncImportNeeded", true).commit();
        // Stores a token under the full-Drive scope as well, next to the appdata token from setUp.
        AccountManager.get(mApp).setAuthToken(mAccount, "oauth2: https://www.googleapis.com/auth/drive", "token-2");
        CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        return mServer.createFolder("LG_Memos");
    }

    @Test
    public void richNoteMemosAreImportedOnceThenSyncedAsMemos() throws Exception {
        String folder = richNoteFolder();
        // An HTML note whose style carries bgcolor 3; the imported memo's color must be
        // MemoColorManager's rich-note color 3.
        mServer.putFile("note1.html", "text/html",
                ("<html><head><title>n</title><style bgcolor=\"3\"></style></head>"
                        + "<body><p>rich one</p></body></html>").getBytes(StandardCharsets.UTF_8),
                folder, null);
        // A Drive document titled Plan; it imports as text that starts with the title and ends
        // with the body.
        mServer.putDocument("Plan", "doc body", folder);

        sync();

        List<Memo> memos = mFacade.getMemosForSync(NAME, 1);
        assertEquals(2, memos.size());
        // The order of getMemosForSync is not relied on: whichever memo reads "rich one" is the
        // HTML one.
        Memo html = "rich one".equals(textOf(memos.get(0).getId())) ? memos.get(0) : memos.get(1);
        Memo doc = html == memos.get(0) ? memos.get(1) : memos.get(0);
        assertEquals("rich one", textOf(html.getId()));
        assertEquals(com.lge.qmemoplus.utils.data.MemoColorManager.instance(mApp).getRichnoteColor(3),
                html.getColor());
        assertTrue(textOf(doc.getId()).startsWith("Plan"));
        assertTrue(textOf(doc.getId()).endsWith("doc body"));
        // Each imported note is uploaded as a memo file, two jlqm files in all.
        assertEquals(2, mServer.files("file/jlqm").size());
        // The done flag is kept per account, with the account name appended to the key.
        assertTrue(mApp.getSharedPreferences("settings", 0).getBoolean("syncRichnoteDone" + NAME, false));

        // A second sync imports nothing more.
        sync();
        assertEquals(2, mFacade.getMemosForSync(NAME, 1).size());
    }

    @Test
    public void richNoteTextAfterAnEmptyBulletIsImported() throws Exception {
        String folder = richNoteFolder();
        // a list whose last bullet was left empty, then a paragraph
        mServer.putFile("list.html", "text/html",
                ("<html><head><title>n</title></head><body><ul><li><p>milk</p></li><li><p></p></li></ul>"
                        + "<p>total 3</p></body></html>").getBytes(StandardCharsets.UTF_8),
                folder, null);

        sync();

        List<Memo> memos = mFacade.getMemosForSync(NAME, 1);
        // Exactly one memo comes from the file, and its first text object reads "total 3".
        assertEquals(1, memos.size());
        assertEquals("total 3", textOf(memos.get(0).getId()));
    }

    @Test
    public void refusedTokenShowsTheConsentNotificationAndSyncsNothing() throws Exception {
        chooseAccount();
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");
        // With token-1 invalidated, the account has no appdata token left.
        AccountManager.get(mApp).invalidateAuthToken("com.google", "token-1");

        sync();

        // Nothing reaches the server and the memo stays unsynced (2).
        assertEquals(0, mServer.writes());
        assertEquals(2, mFacade.loadMemo(id).getIsSynced());
        // The permission request is posted under notification id 0; its content intent names the
        // account whose consent is needed.
        Notification consent = shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification(0);
        assertNotNull(consent);
        assertEquals(mApp.getString(com.lge.qmemoplus.R.string.permission_requested),
                shadowOf(consent).getContentTitle().toString());
        Intent screen = shadowOf(consent.contentIntent).getSavedIntent();
        assertEquals(NAME, screen.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    public void wifiOnlySettingHoldsSyncBackOffWifi() throws Exception {
        chooseAccount();
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");
        // A mobile network while the Wi-Fi-only setting is on.
        setWifi(false);

        sync();
        assertEquals(0, mServer.writes());
        assertEquals(2, mFacade.loadMemo(id).getIsSynced());

        // Sync on any network once the setting is off.
        new com.lge.qmemoplus.utils.data.PreferenceManager(mApp).putData("pref_sync_on_wifi_key", false);
        sync();
        assertEquals(1, mFacade.loadMemo(id).getIsSynced());
    }

    @Test
    public void syncWithNoAccountChosenDoesNothingAndSaysSo() throws Exception {
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");

        // No account was chosen, so the adapter writes nothing and logs "Not added account" under
        // the DriveSyncAdapter tag.
        sync();

        assertEquals(0, mServer.writes());
        assertEquals(2, mFacade.loadMemo(id).getIsSynced());
        boolean said = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item
                : org.robolectric.shadows.ShadowLog.getLogsForTag("DriveSyncAdapter")) {
            said |= item.msg.contains("Not added account");
        }
        assertTrue(said);
    }

    @Test
    public void fullDriveStopsTheSyncWithTheQuotaNotification() throws Exception {
        chooseAccount();
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");
        addImage(id, "photo.jpg", "picture bytes");
        // A quota too small for this upload, as the zero writes below show.
        mServer.setQuota(4);

        sync();

        assertEquals(0, mServer.writes());
        assertEquals(2, mFacade.loadMemo(id).getIsSynced());
        // The quota notification is posted under the id ERROR_CODE_403.
        Notification quota = shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification(DriveSyncConstant.ERROR_CODE_403);
        assertNotNull(quota);
        assertEquals(mApp.getString(com.lge.qmemoplus.R.string.sync_quota_exception_title),
                shadowOf(quota).getContentTitle().toString());

        // Room again: the next sync uploads and takes the notification away.
        mServer.setQuota(Long.MAX_VALUE);
        sync();
        assertEquals(1, mFacade.loadMemo(id).getIsSynced());
        assertNull(shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification(DriveSyncConstant.ERROR_CODE_403));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void launcherSyncPopupListsTheGmailAccountsAndATapTurnsDriveSyncOn() throws Exception {
        // The storage permissions are granted before any activity starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // No sync set: the start offers it. Cancel declines it, and the next start offers nothing.
        ActivityController<MainActivity> first = startFromLauncher();
        AlertDialog declined = syncPopup();
        // Cancel stores PREF_KEY_DISABLE_SYNC_POPUP as true.
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(declined.isShowing());
        assertTrue(mApp.getSharedPreferences("settings", 0)
                .getBoolean(SyncSettingDialog.PREF_KEY_DISABLE_SYNC_POPUP, false));
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = startFromLauncher();
        pause(1000); // the start's sync check comes 200 ms in
        // The same dialog instance is still the latest, so the second start showed no new popup.
        assertSame(declined, ShadowAlertDialog.getLatestAlertDialog());
        second.pause().stop().destroy();

        // A device where the popup was never declined: it lists the Gmail accounts, and a tap on
        // one sets Drive sync up for it.
        mApp.getSharedPreferences("settings", 0).edit()
                .remove(SyncSettingDialog.PREF_KEY_DISABLE_SYNC_POPUP).commit();
        startFromLauncher();
        AlertDialog popup = syncPopup();
        // The list lives inside the dialog's window and is found by searching its decor view.
        ListView list = listIn(popup.getWindow().getDecorView());
        assertNotNull(list);
        // The rows are laid out after the popup shows, so the test waits until both are there.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        String[] shown = new String[2];
        for (int row = 0; row < 2; row++) {
            shown[row] = ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
            assertNotNull(((ImageView) list.getChildAt(row).findViewById(android.R.id.icon1)).getDrawable());
        }
        assertEquals(NAME, shown[0]);
        assertEquals(OTHER_NAME, shown[1]);
        // Clicking the first row picks NAME, which closes the popup and starts Drive setup for
        // that account.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertFalse(popup.isShowing());
        // set-up ends when its "signing in" dialog closes
        assertTrue("account setup did not finish", waitFor(() -> SyncManager.getMode() == SyncManager.SyncMode.DRIVE
                && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(NAME, com.lge.qmemoplus.account.AccountManager.getAccount());
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");

        sync();

        // The sync uploads the one memo under the account chosen in the popup.
        assertEquals(1, mServer.files("file/jlqm").size());
        assertTrue(text(mServer.file(mFacade.loadMemo(id).getDriveId())).contains("alpha"));
        assertEquals(1, mFacade.loadMemo(id).getIsSynced());
    }
}
