/*
 * Opens a memo sent with an intent of type application/lg.qmemo. getEvernoteIdFrom reads the
 * evernote_id extra and, unless the sync mode is already EVERNOTE, gets the note from the intent
 * through the Evernote intent-sync library. Each .lqm attachment whose name resolves inside the
 * export root is saved there and passed to ViewerActivity, and the calling activity is finished.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evernote.intentsync.Attachment;
import com.evernote.intentsync.IntentSyncManager;
import com.evernote.intentsync.Note;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.IOException;

public final class EditorActivityUtils {

    private static final String TAG = "EditorActivityUtils";

    private EditorActivityUtils(){

    }

    /**
     * Returns null for any other intent type; for this type the viewer is started before the id is
     * read.
     */
    static String getEvernoteIdFrom(final Activity activity, final Intent intent) {
        String evernoteId = null;
        String intentType = intent.getType();
        if ("application/lg.qmemo".equals(intentType)) {
            showEvernoteMemoByViewer(activity, intent);
            evernoteId = intent.getStringExtra("evernote_id");
        }
        return evernoteId;
    }

    private static void showEvernoteMemoByViewer(Activity activity, Intent intent) {
        if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
            return;
        }

        Note note = IntentSyncManager.getNoteFromViewIntent(activity, intent,
                "lg.qmemo");
        startViewerActivityFromEvernote(activity, note);
    }

    private static void startViewerActivityFromEvernote(Activity activity, Note note) {
        if (note == null) {
            Log.d(TAG, "startViewerActivityFromEvernote / note is null");
            return;
        }

        // Only attachments whose names end in .lqm are used; the rest are ignored.
        for (Attachment attachment : note.getAttachments()) {
            if (attachment.getFileName() != null &&
                    attachment.getFileName().endsWith(".lqm")) {
                // getFileUri() does not return a file. this returns uri.
                String evernoteExportPath = FileUtils.getEvernoteExportRootPath(activity);

                File lqmFile = new File(evernoteExportPath + File.separator + attachment.getFileName());
                // The name comes from the note, so a name containing ../ that resolves outside the
                // export root is skipped.
                if (!isInsideDirectory(new File(evernoteExportPath + File.separator), lqmFile)) {
                    Log.d(TAG, "startViewerActivityFromEvernote / invalid attachment file name");
                    continue;
                }

                lqmFile = FileUtils.saveUriToFile(activity, Uri.parse(attachment.getFileUri()), lqmFile);
                // A failed save ends the loop, so later attachments are not tried.
                if (lqmFile == null) {
                    Log.d(TAG, "startViewerActivityFromEvernote / lqmFile is null");
                    return;
                }
                Intent intent = new Intent(activity, ViewerActivity.class);
                intent.putExtra("EXTRA_LQM_PATH", lqmFile.getAbsolutePath());

                activity.startActivity(intent);

                activity.finish();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments. The trailing separator on the prefix
     * stops a sibling such as export2 from matching export, and any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
