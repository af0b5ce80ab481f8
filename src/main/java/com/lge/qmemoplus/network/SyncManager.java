/*
 * Keeps the process-wide sync mode, stored in the "settings" preferences under "syncMode" as one
 * of the int codes that SyncMode mirrors. initSyncMode loads the stored code into the static
 * field. saveSyncMode only writes the preference, so a caller that changes the mode calls
 * initSyncMode afterwards to refresh the in-memory value.
 */
package com.lge.qmemoplus.network;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncManager {
    public static final int SYNC_MODE_NOT_INIT = -1;
    public static final int SYNC_MODE_NONE = 0;
    public static final int SYNC_MODE_DRIVE = 1;
    public static final int SYNC_MODE_EVERNOTE = 2;

    /**
     * Stays NONE until initSyncMode runs.
     */
    private static SyncMode sMode = SyncMode.NONE;

    public enum SyncMode {
        NONE(SyncManager.SYNC_MODE_NONE),
        DRIVE(SyncManager.SYNC_MODE_DRIVE),
        EVERNOTE(SyncManager.SYNC_MODE_EVERNOTE);
        private final int mMode;
        SyncMode(int mode) {
            mMode = mode;
        }
        public int getMode() {
            return mMode;
        }
    }

    private static void setMode(SyncMode mode) {
        sMode = mode;
    }

    public static SyncMode getMode() {
        return sMode;
    }

    public static void initSyncMode(Context context) {
        final int syncMode = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("syncMode", SYNC_MODE_NOT_INIT);
        if (syncMode != SYNC_MODE_NOT_INIT) {
            switch (syncMode) {
                case SYNC_MODE_NONE:
                    setMode(SyncMode.NONE);
                    break;
                case SYNC_MODE_DRIVE:
                    setMode(SyncMode.DRIVE);
                    break;
                case SYNC_MODE_EVERNOTE:
                    setMode(SyncMode.EVERNOTE);
                    break;
                // A stored value outside the three known codes falls back to NONE.
                default:
                    setMode(SyncMode.NONE);
                    break;
            }
        } else {
            // With no stored mode, the mode is derived from "accountCurrent", which counts as
            // "phone" when absent. Phone means NONE and any other account means DRIVE. The result
            // is saved, so later calls take the stored-value branch.
            final SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            if ("phone".equals(preferences.getString("accountCurrent", "phone"))) {
                setMode(SyncMode.NONE);
                saveSyncMode(context, SYNC_MODE_NONE);
            } else {
                setMode(SyncMode.DRIVE);
                saveSyncMode(context, SYNC_MODE_DRIVE);
            }
        }
    }

    public static void saveSyncMode(Context context, int syncMode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putInt("syncMode", syncMode);
        editor.apply();
    }

    /**
     * Returns true only in DRIVE mode.
     */
    public static boolean isLogicalDelete() {
        return sMode == SyncMode.DRIVE;
    }
}
