/*
 * Drives the editor's entry activities through the intents the manifest routes to them, and checks
 * what each one shows and what ends up in the memo store. Each test builds an intent, and reach()
 * checks that exactly the expected activity resolves it before setting that activity up. When one
 * activity hands off to another, the next started intent is taken from the application's shadow
 * and built by hand. The results are then read back through MemoFacade and helpers from the
 * sibling test classes. fresh() resets the store before every test, so the exact memo counts
 * asserted here start from that reset.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.views.QImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The editor's entries as Android reaches them through the manifest: shares, notes, .lqm files, the panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = com.lge.qmemoplus.LgSearchView.class)
public class EditorIntentTest {
    /**
     * The application under test; its package manager resolves the intents, its shadow records
     * started activities and broadcasts, and it is the context for every MemoFacade.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // Runs before each test; the counts asserted below, such as exactly one memo after a
        // share, rely on this reset rather than on what an earlier test left behind.
        StoreReset.resetForEditor();
    }

    /** The activity the manifest resolves for an implicit intent, built with it and brought to resumed. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T reach(Intent intent, Class<T> expected) {
        // Flags 0 leaves out MATCH_DEFAULT_ONLY, so activities whose filters lack CATEGORY_DEFAULT
        // are matched too.
        List<ResolveInfo> found = mApp.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one match is required, so a second filter claiming the same intent fails here;
        // the list is the message, so the failure shows every match.
        assertEquals(found.toString(), 1, found.size());
        assertEquals(expected.getName(), found.get(0).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, with this intent
        // as its getIntent().
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Writes text as UTF-8 at the top of external storage, replacing any file of that name, and
     * returns the file so its Uri can be shared.
     */
    private static File txt(String name, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private static int images(Activity a) {
        // Starts at the decor view, so image views anywhere in the window are counted.
        return count(a.getWindow().getDecorView(), QImageView.class);
    }

    /**
     * Depth-first count of views that are instances of type, the root included; subclasses count
     * too. Example: a group holding two QImageViews and a TextView gives 0 + 1 + 1 + 0 = 2.
     */
    private static int count(android.view.View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                n += count(((android.view.ViewGroup) v).getChildAt(i), type);
            }
        }
        return n;
    }

    /** Saves with the save button and waits for the editor to close. */
    private static void save(EditorActivity editor) {
        editor.findViewById(com.lge.qmemoplus.R.id.saveButton).performClick();
        // The editor may finish only after posted work has run, so the test waits before it
        // asserts.
        EditorScreensTest.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    private List<MemoObject> objects(long id) {
        // Reads the stored objects of memo id through a new facade on each call.
        return new MemoFacade(mApp).loadMemoObjects(id);
    }

    @Test
    public void severalImagesAndATextSharedTogetherBecomeOneMemo() throws Exception {
        // Two PNGs and a text file, with EXTRA_TEXT adding a fourth piece of content.
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(AttachmentTest.png("garden.png", Color.GREEN)));
        streams.add(Uri.fromFile(txt("plants.txt", "tulips, roses")));
        streams.add(Uri.fromFile(AttachmentTest.png("pond.png", Color.BLUE)));
        // A wildcard type, as senders use for mixed streams; reach still requires ShareActivity to
        // be the only match.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putExtra(Intent.EXTRA_TEXT, "garden plan")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        ShareActivity share = reach(send, ShareActivity.class);
        // The share screen passes the content on and is already finishing after setup.
        assertTrue(share.isFinishing());

        // The editor is not started by itself here, so the intent the share screen sent is taken
        // from the queue and built.
        Intent toEditor = shadowOf(mApp).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().get();
        // Waits for both images and the file's text; waiting on only one of them could let the
        // asserts run too early.
        EditorScreensTest.waitFor(() -> images(editor) == 2 && EditorScreensTest.shows(editor, "tulips, roses"));
        assertEquals(2, images(editor));
        assertTrue(EditorScreensTest.shows(editor, "garden plan"));
        save(editor);

        long id = EditorTextTest.lastMemo();
        StringBuilder text = new StringBuilder();
        int pictures = 0;
        // Objects of type 1 are counted as pictures, and the text of the others is joined with
        // '|'. Example: "garden plan|tulips, roses|" holds both pieces and passes.
        for (MemoObject o : objects(id)) {
            if (o.getType() == 1) {
                pictures++;
            } else if (o.getDescRaw() != null) {
                text.append(o.getDescRaw()).append('|');
            }
        }
        assertEquals(2, pictures);
        assertTrue(text.toString(), text.indexOf("garden plan") >= 0 && text.indexOf("tulips, roses") >= 0);
        // One memo in all: the streams and the text were merged into it rather than saved apart.
        assertEquals(1, EditorTextTest.memoCount());
    }

    @Test
    public void severalTextFilesSharedAsTextReachTheShareScreen() throws Exception {
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(txt("a.txt", "first")));
        streams.add(Uri.fromFile(txt("b.txt", "second")));
        // No EXTRA_TEXT here, so both lines the editor shows must come from the two files.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        reach(send, ShareActivity.class);
        Intent toEditor = shadowOf(mApp).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "second"));
        assertTrue(EditorScreensTest.shows(editor, "first"));
        assertTrue(EditorScreensTest.shows(editor, "second"));
    }

    @Test
    public void aSharedFileOfTheAppsOwnOrOfAnUnknownTypeIsLeftOutAndSaid() throws Exception {
        // A file inside the app's own files directory, which the share is expected to leave out.
        File own = new File(mApp.getFilesDir(), "private.png");
        // The PNG is made outside and moved in; the rename's result is not checked, but the next
        // line checks the resulting path.
        AttachmentTest.png("outside.png", Color.RED).renameTo(own);
        // Guards the premise: the canonical path lies under dataDir, so the file really is the
        // app's own.
        assertTrue(own.getCanonicalPath().startsWith(new File(mApp.getApplicationInfo().dataDir).getCanonicalPath()));
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(AttachmentTest.png("holiday.png", Color.YELLOW)));
        streams.add(Uri.fromFile(own));
        // An unknown extension; the content does not matter.
        streams.add(Uri.fromFile(txt("archive.qqq", "?")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        reach(send, ShareActivity.class);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        // Read from resources so the check matches whatever the string resource holds.
        String someFailed = mApp.getString(com.lge.qmemoplus.R.string.cannot_insert_some_files);
        EditorScreensTest.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(someFailed));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(someFailed));
        // Only holiday.png is inserted; the app's own file and the .qqq file are left out.
        assertEquals(1, images(editor));
        save(editor);
        int pictures = 0;
        for (MemoObject o : objects(EditorTextTest.lastMemo())) {
            pictures += o.getType() == 1 ? 1 : 0;
        }
        assertEquals(1, pictures);
    }

    @Test
    public void aNoteCreatedByTheAssistantBecomesAMemo() {
        // The assistant's create-note action and extra keys, given as literal strings; NAME is the
        // title and TEXT the body.
        Intent note = new Intent("com.google.android.gms.actions.CREATE_NOTE").setType("text/plain")
                .putExtra("com.google.android.gms.actions.extra.NAME", "Groceries")
                .putExtra("com.google.android.gms.actions.extra.TEXT", "eggs and flour");
        // The editor itself must take this action, with no share screen in between.
        EditorActivity editor = reach(note, EditorActivity.class);
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "eggs and flour"));
        // Title and body are expected joined by a newline.
        assertTrue(EditorScreensTest.shows(editor, "Groceries\neggs and flour"));
        save(editor);
        long id = EditorTextTest.lastMemo();
        assertTrue(EditorTextTest.savedText(id), EditorTextTest.savedText(id).contains("Groceries\neggs and flour"));
        assertEquals(1, EditorTextTest.memoCount());
    }

    @Test
    public void anLqmFileOpensReadOnlyInTheViewer() {
        // The memo is exported to an .lqm file and then deleted, so only the file holds its text.
        long id = EditorTextTest.memo("recipe from a friend", 0);
        File dir = new File(Environment.getExternalStorageDirectory(), "received");
        String lqm = new LQMExporter(mApp).start(id, dir.getAbsolutePath());
        new MemoFacade(mApp).deleteMemo(id);

        // The app's own VIEW action with this type resolves to the viewer, not to the importer.
        Intent view = new Intent("com.lge.qmemoplus.intent.action.VIEW")
                .setDataAndType(Uri.fromFile(new File(lqm)), "application/x-qmemoplus");
        ViewerActivity viewer = reach(view, ViewerActivity.class);
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(viewer, "recipe from a friend"));
        assertTrue(EditorScreensTest.shows(viewer, "recipe from a friend"));
        assertFalse(viewer.isFinishing());
        // the viewer reads the file without adding it to the memos
        assertEquals(0, EditorTextTest.memoCount());
    }

    @Test
    public void anLqmFileOpenedWithViewIsImportedAndShownInTheEditor() {
        long id = EditorTextTest.memo("minutes of the meeting", 0);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        String lqm = new LQMExporter(mApp).start(id, dir.getAbsolutePath());
        new MemoFacade(mApp).deleteMemo(id);

        // The platform's ACTION_VIEW with the same data and type goes to the importer instead.
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(lqm)), "application/x-qmemoplus");
        Activity importer = reach(view, com.lge.qmemoplus.ui.imported.LQMImportActivity.class);
        // The importer asks before importing; the positive button confirms.
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        EditorScreensTest.waitFor(importer::isFinishing);
        // The source memo was deleted above, so this single memo is the imported one.
        assertEquals(1, EditorTextTest.memoCount());

        Intent toEditor = shadowOf(mApp).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "minutes of the meeting"));
        assertTrue(EditorScreensTest.shows(editor, "minutes of the meeting"));
        // The editor is opened on the import: its memo_id equals the newest memo's id.
        assertEquals(EditorTextTest.lastMemo(), toEditor.getLongExtra("memo_id", -1));
    }

    @Test
    public void thePanelAnimationHandsThePanelMemoToThePanelEditor() {
        long id = EditorTextTest.memo("on the home panel", 0);
        // Stored before the animation starts, since that is where it looks for the panel memo.
        PanelUtils.putPanelId(mApp, id);
        Activity anim = reach(new Intent("com.lge.qmemoplus.action.OPEN_PANEL_ANIMATION"), PanelAnimationActivity.class);
        assertTrue(anim.isFinishing());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // The hand-off carries the panel memo's id as memo_id.
        assertEquals(id, next.getLongExtra("memo_id", -1));
        // reach also checks that this intent resolves to the panel editor through the manifest.
        PanelEditorActivity panel = reach(next, PanelEditorActivity.class);
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(panel, "on the home panel"));
        assertTrue(EditorScreensTest.shows(panel, "on the home panel"));
    }

    @Test
    public void aDeletedPanelMemoIsDroppedAndThePanelOpensEmpty() {
        // The panel id is left pointing at a memo that is deleted next.
        long id = EditorTextTest.memo("gone", 0);
        PanelUtils.putPanelId(mApp, id);
        new MemoFacade(mApp).deleteMemo(id);
        reach(new Intent("com.lge.qmemoplus.action.OPEN_PANEL_ANIMATION"), PanelAnimationActivity.class);
        // The stale panel id is cleared to -1.
        assertEquals(-1, PanelUtils.getPanelId(mApp));
        Intent update = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_PANEL", update.getAction());
        // The panel is opened without a memo id, so it starts empty.
        assertFalse(update.hasExtra("memo_id"));
        Intent refresh = null;
        // Scans every broadcast sent; the last one with the update action is kept, and at least
        // one must exist.
        for (Intent b : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.lge.qmemoplus.action.ACTION_UPDATE_HOMEPANEL".equals(b.getAction())) {
                refresh = b;
            }
        }
        assertNotNull(refresh);
    }

    @Test
    public void aMemoLockedFromTheMenuIsUnlockedFromTheMenu() {
        // Registers PrivacyLockApp under this authority so a PIN lock appears set up and locking
        // goes ahead.
        Robolectric.setupContentProvider(EditorMenuTest.PrivacyLockApp.class, "com.lge.privacylock");
        long id = EditorTextTest.memo("safe combination", 0);
        // An explicit class, so this test skips the manifest check done by reach.
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "safe combination"));
        // an edit made just before locking is saved with the lock
        EditorTextTest.edits(editor.getWindow().getDecorView(), new ArrayList<>()).get(0).append(" 42");
        // Locking saves the pending edit and closes the editor.
        EditorMenuTest.menu(editor, com.lge.qmemoplus.ui.menu.EditorMenuActionProvider.ACTION_LOCK);
        EditorScreensTest.waitFor(editor::isFinishing);
        // One locked memo and no unlocked one, so the open copy was not left behind.
        assertEquals(1, EditorMenuTest.shown(1));
        assertEquals(0, EditorMenuTest.shown(0));
        long locked = EditorTextTest.lastMemo();
        assertEquals("safe combination 42", EditorTextTest.savedText(locked));

        // The locked memo is opened again through the lock-memo action.
        Intent again = new Intent("com.lge.qmemoplus.action.OPEN_LOCK_MEMO").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", locked);
        EditorActivity lockedEditor = Robolectric.buildActivity(EditorActivity.class, again).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(lockedEditor, "safe combination"));
        EditorMenuTest.menu(lockedEditor, com.lge.qmemoplus.ui.menu.EditorMenuActionProvider.ACTION_UNLOCK);
        EditorScreensTest.waitFor(lockedEditor::isFinishing);
        // The counts swap: no locked memo and one unlocked.
        assertEquals(0, EditorMenuTest.shown(1));
        assertEquals(1, EditorMenuTest.shown(0));
        long unlocked = EditorTextTest.lastMemo();
        assertEquals("safe combination 42", EditorTextTest.savedText(unlocked));
        // The locked row is gone after unlocking; the text lives on only in the newest row.
        assertNull(new MemoFacade(mApp).loadMemo(locked));
    }
}
