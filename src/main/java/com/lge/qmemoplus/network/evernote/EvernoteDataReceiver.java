/*
 * Applies Evernote notes to the local memo database. performFullSync reads every note of this
 * app's content class. It matches each note to a memo by Evernote id, or by the uid kept in the
 * note's app data, then either merges by comparing modification times or imports the note as a new
 * memo. updateMemo, deleteMemo and handleUploaded handle single notes: an incoming change, a
 * removal, and the confirmation of an upload. Imports go through addMemo, which copies each ".lqm"
 * attachment into the Evernote export folder, imports it and deletes the copy.
 */
package com.lge.qmemoplus.network.evernote;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.intentsync.Attachment;
import com.evernote.intentsync.EvernoteException;
import com.evernote.intentsync.IntentSyncManager;
import com.evernote.intentsync.Note;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.compatible.ImportManager;
import com.lge.qmemoplus.compatible.evernote.EvernoteExportManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.evernote.util.EvernoteSyncUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EvernoteDataReceiver {
    private static final String LOG_TAG = EvernoteDataReceiver.class.getSimpleName();

    private Context mContext;

    protected EvernoteDataReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    // Merges every Evernote note of this app with the local memos (matched by Evernote id,
    // then by uid kept in the app data), then exports the memos that are not synced yet.
    protected void performFullSync() {
        List<Note> notes;
        try {
            notes = IntentSyncManager.readAllNotes(mContext, EvernoteSyncConstant.CONTENT_CLASS);
        } catch (IntentSyncManager.RetryException e) {
            Log.d(LOG_TAG, "performFullSync / RetryException scheduleFirstSyncOnNextSyncDone");
            EvernoteSyncUtils.scheduleFirstSyncOnNextSyncDone(mContext, true);
            return;
        }
        MemoFacade facade = new MemoFacade(mContext);
        if (notes != null && notes.size() > 0) {
            for (Note note : notes) {
                EvernoteSyncUtils.printNoteLog(note, "performFullSync");
                Memo memo = facade.loadMemo(note.getId());
                if (memo != null) {
                    mergeFiles(mContext, memo, note);
                } else {
                    String appData = note.getAppData();
                    // App data that is null or carries the "id-" prefix is not a local uid, so the
                    // note is imported as a new memo.
                    if (appData == null || appData.contains(EvernoteSyncConstant.APP_DATA_PRE_ID)) {
                        addMemo(mContext, note);
                    } else {
                        // Otherwise the app data is the uid that EvernoteDataSender stores. This
                        // finds the memo even when its Evernote id was never saved.
                        Memo memoByUid = facade.loadMemoFromUid(appData);
                        if (memoByUid != null) {
                            mergeFiles(mContext, memoByUid, note);
                        } else {
                            addMemo(mContext, note);
                        }
                    }
                }
            }
        }

        // This step runs even when no notes were read, so local memos still get exported.
        List<Memo> notSynced = facade.getMemosForSync(AccountManager.getAccount(), 2);
        for (Memo memo : notSynced) {
            EvernoteExportManager.startExport(mContext, memo.getId());
        }
        MemoChangeBroadcast.sendRefreshAllWidgets(mContext);
        Log.d(LOG_TAG, "performFullSync END");
    }

    // Newer local memo: deletes the note if the memo is marked deleted (3), exports it if not synced (2).
    // Newer note: imports it.
    private void mergeFiles(Context context, Memo memo, Note note) {
        Log.d(LOG_TAG, "mergeFiles, memo = " + memo.getModifiedTime() + " note = " + note.getUpdated());
        // Memos marked as needing no sync are never changed by a merge.
        if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_NO_NEED) {
            return;
        }
        // For example, a memo modified at 2000 against a note updated at 1500 means the local side
        // wins. Equal times do nothing.
        if (memo.getModifiedTime() > note.getUpdated()) {
            if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_DELETED) {
                try {
                    IntentSyncManager.delete(context, note.getId());
                } catch (EvernoteException e) {
                    // A failed delete is passed to handleEvernoteException and is not thrown
                    // further.
                    EvernoteSyncUtils.handleEvernoteException(e);
                }
            } else if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_NEEDED) {
                EvernoteExportManager.startExport(context, memo.getId());
            }
        } else if (memo.getModifiedTime() < note.getUpdated()) {
            addMemo(context, note);
        }
    }

    protected void deleteMemo(Note note) {
        Log.d(LOG_TAG, "deleteMemo");
        final MemoFacade facade = new MemoFacade(mContext);
        final MemoDeleteManager deleteManager = new MemoDeleteManager(mContext, true);
        final String evernoteId = note.getId();
        // A note without an Evernote id cannot match a memo, so nothing is deleted.
        if (TextUtils.isEmpty(evernoteId)) {
            return;
        }
        Memo memo = facade.loadMemo(evernoteId);
        if (memo != null) {
            deleteManager.deleteMemo(memo, false);
        }
    }

    private void addMemo(Context context, Note note) {
        Log.d(LOG_TAG, "addMemo");
        List<Attachment> attachments = note.getAttachments();
        for (Attachment attachment : attachments) {
            // Only ".lqm" attachments are imported, each in turn, so a note with two of them gives
            // two imports.
            if (attachment.getFileName() != null && attachment.getFileName().endsWith(".lqm")) {
                final String exportRoot = FileUtils.getEvernoteExportRootPath(context) + File.separator;
                File lqmFile = new File(exportRoot + attachment.getFileName());
                // The canonical-path check skips names such as "../x.lqm" that would resolve
                // outside the export folder.
                if (!isInsideFolder(new File(exportRoot), lqmFile)) {
                    Log.w(LOG_TAG, "addMemo / attachment file name is outside the export folder");
                    continue;
                }
                lqmFile = FileUtils.saveUriToFile(context, Uri.parse(attachment.getFileUri()), lqmFile);
                // A null result means the attachment content was not copied to a file, so this
                // attachment is skipped.
                if (lqmFile == null) {
                    Log.w(LOG_TAG, "addMemo / lqmFile is null");
                    continue;
                }
                ImportManager importManager = new ImportManager(context, note);
                importManager.importFile(lqmFile.getAbsolutePath());
                // Observers of the memo URI are notified after each import.
                context.getContentResolver().notifyChange(DataContract.Memo.CONTENT_URI, null, false);
                if (lqmFile != null && lqmFile.exists()) {
                    // The copy is only needed for the import, so it is deleted afterwards.
                    FileUtils.deleteFileAvoidEBUSY(lqmFile);
                }
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The separator is appended so that a folder "/a/export" does not accept
            // "/a/export2/x.lqm" through a plain prefix match.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside the folder.
            return false;
        }
    }

    protected void updateMemo(Note note) {
        Log.d(LOG_TAG, "updateMemo");
        final MemoFacade facade = new MemoFacade(mContext);
        Memo memo = facade.loadMemo(note.getId());
        // A note with no local memo yet is imported, and a known one is merged by time.
        if (memo == null) {
            addMemo(mContext, note);
        } else {
            mergeFiles(mContext, memo, note);
        }
    }

    protected void handleUploaded(Note note) {
        Log.d(LOG_TAG, "handleUploaded called");
        EvernoteSyncUtils.printNoteLog(note, "handleUploaded");
        MemoFacade facade = new MemoFacade(mContext);
        Memo memo = facade.loadMemo(note.getId());
        if (memo == null) {
            Log.d(LOG_TAG, "memo is null");
            return;
        }
        // Copying the note's update time makes both times equal, so a later mergeFiles neither
        // exports nor imports this memo again.
        if (note.getUpdated() > 0) {
            memo.setModifiedTime(note.getUpdated());
        }
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_DONE);
        boolean result = facade.updateMemo(memo);
        Log.d(LOG_TAG, "handleUploaded : " + result);
        EvernoteExportManager.deleteExportedMemo(mContext, note.getId(), memo.getId());
    }
}
