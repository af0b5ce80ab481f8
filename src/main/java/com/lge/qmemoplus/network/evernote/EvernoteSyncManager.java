/*
 * Relays Evernote intent-sync callbacks into this app's services, but only while the sync mode is
 * Evernote. Delete, update and upload callbacks for notes of content class "lg.qmemo" become
 * intents that carry the Note to EvernoteSyncService, which hands them to EvernoteSyncer. A logout
 * callback goes to EvernoteManageService instead. Save-done broadcasts run on the sSyncMonitor
 * single-thread executor, where EvernoteSyncMonitor takes a memo out of the syncing state.
 * sSyncMonitor and EvernoteSyncService.sSyncerExecutor are both created lazily under the
 * EvernoteSyncManager.class lock, and initSyncExecutor tears them down under the same lock.
 */
package com.lge.qmemoplus.network.evernote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evernote.intentsync.IntentSyncManager;
import com.evernote.intentsync.Note;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.network.evernote.util.EvernoteSyncUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EvernoteSyncManager extends IntentSyncManager {
    private static final String LOG_TAG = EvernoteSyncManager.class.getSimpleName();

    /**
     * Created on the first save-done broadcast and reset to null by initSyncExecutor; it is read
     * and written only while the EvernoteSyncManager.class lock is held.
     */
    protected static ExecutorService sSyncMonitor = null;

    @Override
    protected void onNoteDelete(Context context, Note note) {
        // Both checks must pass: the app must be in Evernote sync mode, and the note must carry
        // the same content class that getContentClass returns, so notes from other apps are
        // ignored.
        if (SyncManager.SyncMode.EVERNOTE == SyncManager.getMode() && "lg.qmemo".equals(note.getContentClass())) {
            EvernoteSyncUtils.printNoteLog(note, "onNoteDelete");
            // evernote data deleted!!
            Intent intent = new Intent(context, EvernoteSyncService.class);
            intent.setAction("com.lge.qmemoplus.evernote.action.ACTION_DELETE");
            intent.putExtra("EXTRA_NOTE", note);
            context.startService(intent);
        }
    }

    @Override
    protected void onNoteUpdate(Context context, Note note) {
        if (SyncManager.SyncMode.EVERNOTE == SyncManager.getMode() && "lg.qmemo".equals(note.getContentClass())) {
            // A note whose updated time is 0 or negative is dropped without being logged or
            // forwarded.
            if (note.getUpdated() > 0) {
                EvernoteSyncUtils.printNoteLog(note, "onNoteUpdate");
                Intent intent = new Intent(context, EvernoteSyncService.class);
                intent.setAction("com.lge.qmemoplus.evernote.action.ACTION_UPDATE");
                intent.putExtra("EXTRA_NOTE", note);
                context.startService(intent);
            }
        }
    }

    @Override
    protected void onLogoutDone(Context context) {
        if (SyncManager.SyncMode.EVERNOTE != SyncManager.getMode()) {
            return;
        }
        Log.d(LOG_TAG, "onLogoutDone called");
        Intent intent = new Intent(context, EvernoteManageService.class);
        intent.setAction("com.lge.qmemoplus.ACTION_EVERNOTE_LOGOUT");
        context.startService(intent);
    }

    @Override
    protected void onNoteUpload(Context context, Note note, int updateType) {
        if (SyncManager.SyncMode.EVERNOTE != SyncManager.getMode()) {
            return;
        }
        Log.d(LOG_TAG, "updateType = " + updateType);
        // Only updateType 2 is forwarded; any other value is just logged above.
        if (updateType == 2) {
            EvernoteSyncUtils.printNoteLog(note, "onNoteUpload");
            Intent intent = new Intent(context, EvernoteSyncService.class);
            intent.setAction("com.lge.qmemoplus.evernote.action.ACTION_UPLOAD");
            intent.putExtra("EXTRA_NOTE", note);
            context.startService(intent);
        }
    }

    @Override
    protected void onSyncDone(Context context, boolean success) {
        if (SyncManager.SyncMode.EVERNOTE != SyncManager.getMode()) {
            return;
        }
        Log.d(LOG_TAG, "onSyncDone : success = " + success);
        SharedPreferences sharedPref = context.getSharedPreferences("evernote_settings", Context.MODE_PRIVATE);
        // The flag is written by EvernoteSyncUtils.scheduleFirstSyncOnNextSyncDone; a missing key
        // reads as false.
        final boolean firstSync = (sharedPref.getBoolean("first_sync", false));
        // after the "FIRST" synchronization is done, issue IntentService.
        if (firstSync) {
            // The full sync starts whatever the value of success, and because the key is removed
            // afterwards, only the first sync-done after scheduling triggers it.
            performFullSync(context);

            // clear back
            sharedPref.edit().remove("first_sync").apply();
        }
    }

    //
    // Public methods below
    //

    public static void performFullSync(Context context) {
        // Starts EvernoteSyncService with ACTION_SYNC, which EvernoteSyncer turns into a call to
        // EvernoteDataReceiver.performFullSync.
        Intent i = new Intent(context, EvernoteSyncService.class);
        i.setAction("com.lge.qmemoplus.evernote.action.ACTION_SYNC");
        context.startService(i);
    }

    /**
     * True from the moment an EvernoteSyncer run starts until its finally block resets it, as
     * reported through EvernoteSyncService.notifySyncing.
     */
    public static boolean isSyncActive() {
        return EvernoteSyncService.sSyncingStatus;
    }

    /**
     * shutdownNow drops queued tasks and interrupts running ones, and nulling the fields makes the
     * next onHandleIntent or save-done broadcast create fresh executors. Because this method is
     * synchronized on the class, it cannot interleave with those creation blocks.
     */
    public static synchronized void initSyncExecutor() {
        if (EvernoteSyncService.sSyncerExecutor != null) {
            EvernoteSyncService.sSyncerExecutor.shutdownNow();
            EvernoteSyncService.sSyncerExecutor = null;
        }
        if (sSyncMonitor != null) {
            sSyncMonitor.shutdownNow();
            sSyncMonitor = null;
        }
    }

    public static void enableEvernoteSyncManager(Context context) {
        // Changes the manifest-declared enabled state of this receiver component, so it starts or
        // stops getting broadcasts; DONT_KILL_APP keeps the app process running through the
        // change.
        ComponentName receiver = new ComponentName(context, EvernoteSyncManager.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableEvernoteSyncManager(Context context) {
        // Same as enableEvernoteSyncManager, but sets the component to disabled.
        ComponentName receiver = new ComponentName(context, EvernoteSyncManager.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    //
    // Overriden below
    //

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent class handles the intent first, before the action checks below.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // An intent with no action is ignored once the parent has seen it.
        if (action == null) return;
        Log.d(LOG_TAG, "[onReceive] action : " + action);

        if ("com.evernote.action.SAVE_NOTE_DONE".equals(action)) {
            // The lock makes lazy creation and submission atomic with respect to initSyncExecutor,
            // which may shut down and null sSyncMonitor concurrently.
            synchronized (EvernoteSyncManager.class) {
                if (sSyncMonitor == null) {
                    sSyncMonitor = Executors.newSingleThreadExecutor();
                }
                // The application context is passed because the task runs after onReceive returns;
                // with one worker thread, monitors run one at a time in the order the broadcasts
                // arrived.
                sSyncMonitor.submit(new EvernoteSyncMonitor(context.getApplicationContext(), intent));
            }
        }
    }

    //
    // Abstract method implemented below
    //

    @Override
    protected String getContentClass() {
        // This is the same literal that onNoteDelete and onNoteUpdate compare against.
        return "lg.qmemo";
    }

    /**
     * Inner runnable that resolves the saved note from the broadcast intent and clears the syncing
     * state on the memo linked to that note's id.
     */
    class EvernoteSyncMonitor implements Runnable {

        private Context mContext;
        private Intent mIntent;
        private MemoFacade mMemoFacade;

        EvernoteSyncMonitor(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
            // Each monitor builds its own MemoFacade from the application context.
            mMemoFacade = new MemoFacade(mContext);
        }

        @Override
        public void run() {
            final Note note = getNoteWithRawAppDataFrom(mContext, mIntent);

            // Nothing changes when the intent yields no note or the note has no id.
            if (note == null || note.getId() == null) {
                return;
            }

            // The memo is found by the Evernote note id stored with it.
            Memo memo = mMemoFacade.loadMemo(note.getId());
            // A memo still in the syncing state (4) is set back to synced (0)
            if (memo != null && memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_SYNCING) {
                memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
                // Only a memo that is found and still syncing gets written; a missing memo or any
                // other state leaves the data unchanged.
                mMemoFacade.updateMemo(memo, false);
            }
        }
    }
}
