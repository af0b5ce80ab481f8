/*
 * Logging helpers for Evernote sync. Also writes the "first_sync" flag in the "evernote_settings"
 * preferences, which EvernoteSyncManager.onSyncDone later reads and removes.
 */
package com.lge.qmemoplus.network.evernote.util;

import android.content.Context;
import android.util.Log;

import com.evernote.intentsync.EvernoteException;
import com.evernote.intentsync.Note;
import com.lge.qmemoplus.utils.Logd;

public class EvernoteSyncUtils {
    private static final String LOG_TAG = EvernoteSyncUtils.class.getSimpleName();

    /**
     * Every code from 0 to 8 logs the same message line; any other code, whether negative or above
     * 8, produces no log and is otherwise ignored.
     */
    public static void handleEvernoteException(EvernoteException e) {
        int err = e.getError();
        // known error codes are only logged
        switch (err) {
            case 0: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 1: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 2: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 3: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 4: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 5: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 6: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 7: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
            case 8: {
                Log.d(LOG_TAG, "handleEvernoteException = " + e.getMessage());
                break;
            }
        }
    }

    /**
     * note must not be null, since getId is called on it. Only the id, plus a marker line when the
     * attachment list is null, gets logged between the two banner lines.
     */
    public static void printNoteLog(Note note, String prefix) {
        Logd.d(LOG_TAG, "============================ " + prefix + " ============================");
        Logd.d(LOG_TAG, "[Note] getId() = " + note.getId());
        if (note.getAttachments() == null) {
            Logd.d(LOG_TAG, "[Attach] null");
        }
        Logd.d(LOG_TAG, "============================ END  ============================");
    }

    /**
     * Storing false makes onSyncDone skip the full sync, just as a missing key would; storing true
     * makes the next sync-done start one. apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public static void scheduleFirstSyncOnNextSyncDone(Context context, boolean firstSync) {
        // schedule full synchronization for the next SYNC_DONE callback to be processed in background
        context.getSharedPreferences("evernote_settings", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("first_sync", firstSync)
            .apply();
    }
}
