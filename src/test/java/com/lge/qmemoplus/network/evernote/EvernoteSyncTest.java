/*
 * Runs Evernote sync end to end under Robolectric. setUp resets the memo store and two static
 * singletons, registers the Evernote provider and logs a user in through its operation service.
 * Each test then acts through the settings screen, MemoFacade or Evernote operation intents.
 * Nothing starts services by itself here, so await drains the main looper, starts every service
 * intent the app sent, and polls a condition for up to 30 s of real time. Notes and their
 * attachments are read back through the provider's cursors.
 */
package com.lge.qmemoplus.network.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.intentsync.IdInfo;
import com.evernote.intentsync.IntentSyncManagerDB;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.publicinterface.EvernoteProvider;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.compatible.evernote.EvernoteExportManager;
import com.lge.qmemoplus.compatible.evernote.EvernoteExportService;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.MemoStoreTest;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.setting.SynchronizationSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Evernote sync as Android runs it, with the Evernote app's stand-in (its provider and operation
 * service): services are started from the intents the code sends, broadcasts reach the manifest's
 * receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class EvernoteSyncTest {
    static final String USER = "en_user";
    /**
     * The account name the app stores for Evernote is the user name followed by a no-break space
     * (U+00A0); chooseEvernote waits for this exact string.
     */
    static final String ACCOUNT = USER + "\u00a0";

    Application mApp;
    MemoFacade mFacade;

    @Before
    public void setUp() throws Exception {
        // Fresh store and mounted storage, plus the two statics cleared, so state from an earlier
        // test cannot carry over.
        StoreReset.reset();
        StoreReset.mountStorage();
        resetStatic(IntentSyncManagerDB.class, "sInstance", null);
        resetStatic(EvernoteExportService.class, "sIsChangedAccount", false);
        mApp = RuntimeEnvironment.getApplication();
        mFacade = new MemoFacade(mApp);
        // Registers the provider under its authority so content-resolver queries in this process
        // reach it.
        Robolectric.setupContentProvider(EvernoteProvider.class, EvernoteProvider.AUTHORITY);
        // The Evernote side is logged in as USER before any test chooses Evernote sync.
        evernote(new Intent(ENOperationService.ACTION_LOGIN).putExtra("username", USER));
    }

    static void resetStatic(Class<?> c, String name, Object value) throws Exception {
        // Reflective write to a static field; the receiver is null because the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The Evernote app does something on its own. */
    void evernote(Intent intent) {
        // Runs one command of the operation service directly with start id 1, then drains the main
        // looper so the broadcasts it sent are delivered.
        Robolectric.buildService(ENOperationService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Runs what Android would run (started services, broadcasts) until the condition holds. */
    void await(String what, BooleanSupplier condition) throws Exception {
        // The deadline is in real time; the assert inside the loop fails with the awaited name
        // once the deadline has passed.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            Intent started;
            // Each started service can send further intents, so the looper is drained after each
            // one and the inner loop keeps going until no intent is left.
            while ((started = shadowOf(mApp).getNextStartedService()) != null) {
                start(started);
                ShadowLooper.idleMainLooper();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that already holds never fails on
            // time.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    void start(Intent intent) throws Exception {
        // Intents without an explicit component cannot be mapped to a class here and are dropped.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        // The intent-sync helper service is never created.
        if (name == null || name.equals("com.evernote.intentsync.IntentSyncHelperService")) {
            return;
        }
        // Loads the service class by the component's name; the unchecked cast is what the
        // annotation covers.
        Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
        Robolectric.buildService(c, intent).create().startCommand(0, 1);
    }

    /** Settings: the user picks Evernote sync (already logged in to the Evernote app). */
    void chooseEvernote() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With false the full sync runs at once;
        // afterLoginTheFirstFullSyncWaitsForTheEvernoteAppsSyncDone passes true, and there the
        // sync waits for the Evernote app.
        new SynchronizationSetting(activity, null).performAddingEvernoteAccount(false);
        // Returns only once both the mode and the account have switched.
        await("Evernote mode", () -> SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE
                && ACCOUNT.equals(AccountManager.getAccount()));
    }

    long newMemo(long categoryId, String text) {
        return MemoStoreTest.newMemo(mApp, categoryId, text);
    }

    List<String[]> notes() {
        List<String[]> notes = new ArrayList<>();
        // Columns in this order: guid, title, content_class, usn, dirty, deleted. Callers index
        // the arrays the same way, so [0] is the guid, [2] the content class and [4] dirty.
        try (Cursor c = mApp.getContentResolver().query(EvernoteProvider.NOTES_URI,
                new String[] {"guid", "title", "content_class", "usn", "dirty", "deleted"},
                null, null, null)) {
            while (c.moveToNext()) {
                notes.add(new String[] {c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5)});
            }
        }
        return notes;
    }

    List<String> resources(String guid) {
        List<String> names = new ArrayList<>();
        try (Cursor c = mApp.getContentResolver().query(EvernoteProvider.RESOURCES_URI,
                new String[] {"filename"}, "note_guid = ?", new String[] {guid}, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * True as soon as one name ends in .lqm; false for an empty list.
     */
    static boolean hasLqm(List<String> names) {
        for (String n : names) {
            if (n.endsWith(".lqm")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void exportCreatesTheNoteThenUploadMarksTheMemoSyncedAndAnEditUpdatesIt() throws Exception {
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");

        // Choosing Evernote runs a full sync, which exports the memos not synced yet.
        chooseEvernote();
        // The memo gets its Evernote id once its note exists in the provider.
        await("note created", () -> mFacade.loadMemo(id).getEvernoteId() != null);
        assertEquals(1, notes().size());
        String guid = notes().get(0)[0];
        assertEquals("lg.qmemo", notes().get(0)[2]);
        // The memo travels as an .lqm attachment of the note.
        assertTrue(hasLqm(resources(guid)));

        // The Evernote app uploads the note; the memo counts as synced after the upload.
        evernote(new Intent(ENOperationService.ACTION_SYNC));
        await("id info written", () -> "1".equals(notes().get(0)[4]));
        evernote(new Intent(ENOperationService.ACTION_SYNC));
        await("memo synced", () -> mFacade.loadMemo(id).getIsSynced() == 1);

        // An edit is exported as an update of the same note.
        Memo memo = mFacade.loadMemo(id);
        // isSynced 2 plus a later modified time marks the memo as changed since the last sync.
        memo.setIsSynced(2);
        memo.setModifiedTime(System.currentTimeMillis() + 1000);
        mFacade.updateMemo(memo);
        EvernoteExportManager.startExport(mApp, id);
        // Still one note with the same guid, so the edit updated the note rather than adding
        // another.
        await("note updated", () -> "1".equals(notes().get(0)[4]));
        assertEquals(1, notes().size());
        assertEquals(guid, notes().get(0)[0]);
    }

    /** A memo exported and uploaded: its note exists in Evernote and the memo is synced. */
    long syncedMemo(String text) throws Exception {
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, text);
        chooseEvernote();
        await("note created", () -> mFacade.loadMemo(id).getEvernoteId() != null);
        evernote(new Intent(ENOperationService.ACTION_SYNC));
        await("id info written", () -> "1".equals(notes().get(0)[4]));
        evernote(new Intent(ENOperationService.ACTION_SYNC));
        await("memo synced", () -> mFacade.loadMemo(id).getIsSynced() == 1);
        return id;
    }

    long noteUpdated(String guid) {
        try (Cursor c = mApp.getContentResolver().query(EvernoteProvider.NOTES_URI,
                new String[] {"updated"}, "guid = ?", new String[] {guid}, null)) {
            // The guid selects a single note, and its updated time is read from the first row.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void noteEditedOrDeletedInEvernoteUpdatesTheMemo() throws Exception {
        long id = syncedMemo("alpha");
        String guid = notes().get(0)[0];
        Thread.sleep(5);

        evernote(new Intent(ENOperationService.ACTION_EDIT).putExtra("note_guid", guid)
                .putExtra(Intent.EXTRA_TITLE, "edited"));
        long updated = noteUpdated(guid);
        // The re-imported memo takes the note's updated time as its modified time, so equality
        // shows that the import happened.
        await("memo re-imported", () -> mFacade.loadMemo(id).getModifiedTime() == updated);
        assertEquals(1, mFacade.loadMemo(id).getIsSynced());
        // Still exactly one memo for the account, so the import replaced the memo rather than
        // adding one.
        assertEquals(1, mFacade.getMemosForSync(ACCOUNT).size());

        evernote(new Intent(ENOperationService.ACTION_REMOVE).putExtra("note_guid", guid));
        // Removing the note in Evernote deletes the memo, after which loadMemo returns null.
        await("memo deleted", () -> mFacade.loadMemo(id) == null);
    }

    @Test
    public void fullSyncImportsNotesMadeOnAnotherDevice() throws Exception {
        // A memo file of this app, as another device put it into Evernote.
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long other = newMemo(category, "from elsewhere");
        // Exports the memo to an .lqm file with the app's own exporter. The file is moved to the
        // cache dir and the memo is deleted, so only the Evernote note can bring it back.
        String lqm = new com.lge.qmemoplus.compatible.LQMExporter(mApp).exportFile(other, 0, null, false);
        assertNotNull(lqm);
        java.io.File kept = new java.io.File(mApp.getCacheDir(), "elsewhere.lqm");
        assertTrue(new java.io.File(lqm).renameTo(kept));
        mFacade.deleteMemo(other);
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(kept));
        // The note's app data is the id-info JSON prefixed by its length and a colon, followed by
        // a uid; "ev-other" is the id the imported memo is later looked up by.
        String idInfo = new IdInfo("ev-other", null, null).toJSONString();
        evernote(new Intent(ENOperationService.ACTION_ADD)
                .putExtra(Intent.EXTRA_TITLE, "from elsewhere")
                .putExtra("CONTENT_CLASS", "lg.qmemo")
                .putExtra("NOTEAPPDATA_VALUE", idInfo.length() + ":" + idInfo + "uid-other")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));

        // Choosing Evernote runs the full sync (ACTION_SYNC).
        chooseEvernote();
        // Waits for both the memo and at least one of its objects.
        await("note imported", () -> mFacade.loadMemo("ev-other") != null
                && !mFacade.loadMemoObjects(mFacade.loadMemo("ev-other").getId()).isEmpty());
        Memo imported = mFacade.loadMemo("ev-other");
        assertEquals(1, imported.getIsSynced());
        assertEquals("from elsewhere", mFacade.loadMemoObjects(imported.getId()).get(0).getDescRaw());
    }

    @Test
    public void afterLoginTheFirstFullSyncWaitsForTheEvernoteAppsSyncDone() throws Exception {
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // true marks the call as coming right after login, so the full sync holds off.
        new SynchronizationSetting(activity, null).performAddingEvernoteAccount(true);
        await("Evernote mode", () -> SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE);
        // A condition that holds at once, so this runs the pending services and broadcasts a
        // single time.
        await("settled", () -> true);
        assertEquals(0, notes().size());
        // first_sync in evernote_settings records that the first full sync is still owed.
        assertTrue(mApp.getSharedPreferences("evernote_settings", 0).getBoolean("first_sync", false));

        // The Evernote app's sync lets the deferred full sync run; it exports the memo and removes
        // the first_sync key.
        evernote(new Intent(ENOperationService.ACTION_SYNC));
        await("note created", () -> mFacade.loadMemo(id).getEvernoteId() != null);
        assertEquals(1, notes().size());
        assertTrue(!mApp.getSharedPreferences("evernote_settings", 0).contains("first_sync"));
    }

    @Test
    public void logoutDropsTheLinkAndTurnsSyncOff() throws Exception {
        long id = syncedMemo("alpha");

        evernote(new Intent(ENOperationService.ACTION_LOGOUT));
        // Mode, memo link, account, sync activity and receiver state are all polled together,
        // since they settle at different moments.
        await("sync off", () -> SyncManager.getMode() == SyncManager.SyncMode.NONE);
        await("memo unlinked", () -> mFacade.loadMemo(id).getEvernoteId() == null
                && "phone".equals(AccountManager.getAccount()) && !EvernoteSyncManager.isSyncActive()
                && mApp.getPackageManager().getComponentEnabledSetting(new android.content.ComponentName(
                        mApp, EvernoteDataBroadcastReceiver.class))
                        == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        Memo memo = mFacade.loadMemo(id);
        // The memo counts as unsynced again (2) and now belongs to the "phone" account.
        assertEquals(2, memo.getIsSynced());
        assertEquals("phone", AccountManager.getAccount());
        assertEquals(1, mFacade.getMemosForSync("phone").size());
        // The sync manager component itself is disabled as well.
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(
                        new android.content.ComponentName(mApp, EvernoteSyncManager.class)));
    }

    @Test
    public void exportBroadcastWithoutFilesPutsTheMemoBackToUnsynced() throws Exception {
        long category = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(category, "alpha");
        Memo memo = mFacade.loadMemo(id);
        // Starts from isSynced 4 so that the change to 2 is visible.
        memo.setIsSynced(4);
        mFacade.updateMemo(memo);
        // Enables the receiver so the broadcast below reaches it.
        EvernoteDataBroadcastReceiver.enableReceiver(mApp);

        // The create broadcast carries only the memo id, with no files.
        mApp.sendBroadcast(new Intent(EvernoteSyncConstant.ACTION_SEND_CREATE)
                .putExtra(EvernoteSyncConstant.EXTRA_MEMO_ID, id));
        await("memo unsynced", () -> mFacade.loadMemo(id).getIsSynced() == 2);
        // No service is started in response.
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
