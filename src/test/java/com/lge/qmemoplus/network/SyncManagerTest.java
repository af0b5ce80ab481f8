/*
 * Checks how SyncManager.initSyncMode sets the static sync mode from the "settings" preferences. A
 * stored syncMode maps to DRIVE, EVERNOTE or NONE. When nothing is stored, the presence of
 * accountCurrent decides the mode and the result is written back. The mode is static, so each
 * initSyncMode call replaces the one before.
 */
package com.lge.qmemoplus.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync mode read at start (App, providers) from what the settings stored. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    @Test
    public void storedModeWinsAndAnUnknownOneMeansNone() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; this is the same preferences file the settings write.
        SharedPreferences prefs = app.getSharedPreferences("settings", 0);

        prefs.edit().putInt("syncMode", SyncManager.SYNC_MODE_DRIVE).commit();
        SyncManager.initSyncMode(app);
        assertEquals(SyncManager.SyncMode.DRIVE, SyncManager.getMode());
        // Drive mode deletes memos logically, while Evernote mode does not.
        assertTrue(SyncManager.isLogicalDelete());

        prefs.edit().putInt("syncMode", SyncManager.SYNC_MODE_EVERNOTE).commit();
        SyncManager.initSyncMode(app);
        assertEquals(SyncManager.SyncMode.EVERNOTE, SyncManager.getMode());
        assertFalse(SyncManager.isLogicalDelete());

        // 7 matches none of the known modes, so the mode falls back to NONE.
        prefs.edit().putInt("syncMode", 7).commit();
        SyncManager.initSyncMode(app);
        assertEquals(SyncManager.SyncMode.NONE, SyncManager.getMode());
    }

    @Test
    public void withNothingStoredTheCurrentAccountDecidesAndIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("settings", 0);

        // With no stored mode, an account name being present gives DRIVE, and that choice is saved
        // as syncMode.
        prefs.edit().remove("syncMode").putString("accountCurrent", "user@gmail.com").commit();
        SyncManager.initSyncMode(app);
        assertEquals(SyncManager.SyncMode.DRIVE, SyncManager.getMode());
        assertEquals(SyncManager.SYNC_MODE_DRIVE, prefs.getInt("syncMode", -1));

        // With neither value stored, NONE is chosen and stored as well.
        prefs.edit().remove("syncMode").remove("accountCurrent").commit();
        SyncManager.initSyncMode(app);
        assertEquals(SyncManager.SyncMode.NONE, SyncManager.getMode());
        assertEquals(SyncManager.SYNC_MODE_NONE, prefs.getInt("syncMode", -1));
    }
}
