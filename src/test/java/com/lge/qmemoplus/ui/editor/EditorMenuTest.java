/*
 * Chooses entries of the editor's menu (delete, autolink and lock) on a memo opened in
 * EditorActivity, then checks the stored memo and any activity started next. menu() goes through
 * the menu button's submenu as a user does, and shown() counts memos straight from the database;
 * EditorIntentTest calls both helpers too. PrivacyLockApp is the provider that makes a PIN lock
 * appear set up, and each test starts from a store reset.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.compatible.LQMExporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The editor's menu: delete, autolink, lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class EditorMenuTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        StoreReset.resetForEditor();
    }

    /**
     * Delegates to EditorScreensTest.waitFor so the calls here stay short.
     */
    static void waitFor(BooleanSupplier done) {
        EditorScreensTest.waitFor(done);
    }

    /** Picks an entry of the editor's menu as a user does: the menu button's submenu, then the entry. */
    static void menu(Activity editor, int action) {
        // The options menu the shadow recorded for the activity.
        android.view.Menu menu = shadowOf(editor).getOptionsMenu();
        android.view.MenuItem item = menu.findItem(com.lge.qmemoplus.R.id.menu_button);
        // The menu button's item is opened first and the main looper idled so its posted work
        // runs; the second idle runs the chosen entry's posted work, so callers can assert right
        // after.
        menu.performIdentifierAction(com.lge.qmemoplus.R.id.menu_button, 0);
        ShadowLooper.idleMainLooper();
        // action is one of EditorMenuActionProvider's ACTION_ ids.
        item.getSubMenu().performIdentifierAction(action, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletingFromTheEditorMovesTheMemoToTrash() {
        long id = EditorTextTest.memo("old receipt", 0);
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        waitFor(() -> EditorScreensTest.shows(editor, "old receipt"));
        menu(editor, com.lge.qmemoplus.ui.menu.EditorMenuActionProvider.ACTION_DELETE);
        // Delete asks for confirmation, and the latest dialog is taken to be that question.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);
        // The category is looked up by name; -1 means it was not found, which is ruled out before
        // comparing.
        long trash = com.lge.qmemoplus.database.CategoryUtils.getDefaultCategoryId(mApp, "Trash");
        assertTrue(trash != -1);
        // The memo still exists but now sits in Trash.
        assertEquals(trash, new MemoFacade(mApp).loadMemo(id).getCategoryId());
    }

    @Test
    public void autolinkSwitchIsStoredAndTheEditorReopensTheMemo() {
        long id = EditorTextTest.memo("see www.example.com", 0);
        // Toggling should flip the stored flag, so 1 - before is expected. Example: before 0
        // expects 1, and before 1 expects 0.
        int before = new MemoFacade(mApp).loadMemo(id).getIsAutoLinked();
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        waitFor(() -> EditorScreensTest.shows(editor, "see www.example.com"));
        menu(editor, com.lge.qmemoplus.ui.menu.EditorMenuActionProvider.ACTION_AUTOLINK);
        // No wait is needed: menu() already idled the looper, and the switch is stored by then.
        assertEquals(1 - before, new MemoFacade(mApp).loadMemo(id).getIsAutoLinked());
        assertTrue(editor.isFinishing());
        // The editor closes and reopens itself on the same memo with OPEN_EDITOR.
        Intent again = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", again.getAction());
        assertEquals(id, again.getLongExtra("memo_id", -1));
    }

    @Test
    public void lockingFromTheEditorMenuNeedsAPrivacyLock() {
        long id = EditorTextTest.memo("bank pin hint", 0);
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        waitFor(() -> EditorScreensTest.shows(editor, "bank pin hint"));
        // With no privacy lock set up, lock asks for one first and the memo stays unlocked.
        menu(editor, com.lge.qmemoplus.ui.menu.EditorMenuActionProvider.ACTION_LOCK);
        // Without a lock set up, the entry starts an activity for result with request code 10003
        // and leaves the memo unlocked.
        assertEquals(10003, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        assertEquals(0, new MemoFacade(mApp).loadMemo(id).getIsLocked());

        // Once the provider is registered, the same entry locks.
        Robolectric.setupContentProvider(PrivacyLockApp.class, "com.lge.privacylock");
        menu(editor, com.lge.qmemoplus.ui.menu.EditorMenuActionProvider.ACTION_LOCK);
        waitFor(() -> shown(1) == 1);
        assertEquals(1, shown(1));
        assertEquals(0, shown(0));
    }

    /** Memos not deleted with the given lock state. */
    static int shown(int locked) {
        // Counts rows in the memo table directly; the lock state is bound as a string because
        // rawQuery takes only strings. In SQL, isSynced <> 3 alone is NULL when isSynced is NULL,
        // which would drop those rows, so IS NULL keeps them; rows with isSynced 3 are left out as
        // deleted.
        try (android.database.Cursor c = com.lge.qmemoplus.database.helper.DatabaseHelper
                .getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM memo WHERE isLocked = ? AND (isSynced IS NULL OR isSynced <> 3)",
                        new String[]{String.valueOf(locked)})) {
            // count(*) always returns exactly one row, so the result of moveToFirst is not
            // checked.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The device's privacy-lock app, with a PIN lock set up (its provider answers the lock type). */
    public static class PrivacyLockApp extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String sort) {
            // Every query, whatever its uri or selection, answers one row with lockType "Pin".
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"lockType"});
            cursor.addRow(new Object[]{"Pin"});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The remaining operations do nothing: no type, no insert, and zero rows changed.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
