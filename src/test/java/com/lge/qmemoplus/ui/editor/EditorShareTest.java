/*
 * Robolectric tests of sharing from the editor's menu. The share action opens a share-as dialog
 * whose rows are identified by their title string resources. Picking a row makes the editor start
 * an ACTION_CHOOSER intent, and the intent wrapped inside it is checked for action, MIME type,
 * text and a Uri with the expected authority and extension. open waits for the memo's text and
 * drains the activities started on opening, so the next started activity is the one from the
 * share. Other tests cover a drawing, an .lqm file, full storage that stops sharing, and menus
 * without share for locked and trashed memos.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;


import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.share.ShareAsDialogListAdapter;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing from the editor's menu: the share-as list, then the chooser that leaves the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class EditorShareTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        StoreReset.resetForEditor();
        // the account's own category, which the app makes when it sets the account up (in the
        // tests that set-up went to the store of the test before)
        com.lge.qmemoplus.database.CategoryUtils.makeDefaultCategory(mApp, "My memos");
    }

    /** A memo with a line of text and, below it, a picture. */
    static long memoWithPicture(String text) throws Exception {
        // Static, so it takes the application from Robolectric rather than from a field.
        Application app = RuntimeEnvironment.getApplication();
        long id = EditorTextTest.memo(text, 0);
        // The path is the one FileUtils gives for this memo id, the images folder, beach.png and
        // the current lock status; mkdirs creates the folders before the PNG is written.
        File png = new File(FileUtils.getAbsolutePath(app, id, "images", "beach.png",
                StatusManager.getLockMode().getLockStatus()));
        png.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The MemoObject ties the file to the memo: order 1 puts it after the text, type 1 is the
        // picture type checked in EditorScreensTest, and its size matches the 120 by 80 bitmap.
        MemoObject image = new MemoObject();
        image.setMemoId(id);
        image.setOrder(1);
        image.setType(1);
        image.setFileName("beach.png");
        image.setWidth(120);
        image.setHeight(80);
        new MemoFacade(app).saveMemoObject(image);
        return id;
    }

    private EditorActivity open(long id, String text) {
        Intent open = new Intent(EditorTextTest.OPEN).setClass(mApp, EditorActivity.class).putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, text));
        // what the editor started on opening (its permission request) is not the share
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Each pass pops one started intent, so the loop ends with the queue empty and pick's
            // wait sees only intents the share starts.
            ShadowLooper.idleMainLooper();
        }
        return editor;
    }

    /** The rows the share-as list offers, by their title. */
    static List<Integer> offered(ListView rows) {
        // The cast gives access to each row's title resource id; titles keep adapter order, so
        // tests can compare them with an ordered list.
        ShareAsDialogListAdapter adapter = (ShareAsDialogListAdapter) rows.getAdapter();
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItemTitle(i));
        }
        return titles;
    }

    /** The share-as list the editor's menu shows. */
    static ListView shareAs(EditorActivity editor) {
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_SHARE);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Share from the menu, pick the row with the given title; returns what goes into the chooser. */
    static Intent share(EditorActivity editor, int title) {
        return pick(editor, shareAs(editor), title);
    }

    static Intent pick(EditorActivity editor, ListView rows, int title) {
        // Looks the row up by resource id; -1 fails the assertion with the missing title's text.
        int row = offered(rows).indexOf(title);
        assertTrue("no row " + editor.getString(title), row >= 0);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // A one-element array lets the lambda keep the started intent. The wait polls until
        // something has started, and the chooser's EXTRA_INTENT, the send itself, is returned.
        Intent[] started = new Intent[1];
        EditorScreensTest.waitFor(() -> (started[0] = shadowOf(editor.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("nothing started", started[0]);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The Uri must carry the app's provider authority, and its path must end with extension, for
     * example .png.
     */
    static void assertSharedFile(Uri stream, String extension) {
        assertNotNull(stream);
        assertEquals("com.lge.files.qmemoplus.fileprovider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith(extension));
    }

    @Test
    public void textAndPictureGoOutTogether() throws Exception {
        long id = memoWithPicture("beach day");
        EditorActivity editor = open(id, "beach day");
        // an mdpi phone is the light version: a memo with text offers no page image; a mid-high
        // memory tier phone ends the list with the PDF
        ListView rows = shareAs(editor);
        // Compared element by element, so both the order and the count of the rows matter.
        assertEquals(java.util.Arrays.asList(R.string.lqm_file, R.string.text_image, R.string.pdf_file_subject),
                offered(rows));
        Intent sent = pick(editor, rows, R.string.text_image);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        // the editor keeps a text line after the picture: it adds blank lines at the end
        assertEquals("beach day", sent.getStringExtra(Intent.EXTRA_TEXT).trim());
        assertSharedFile(sent.getParcelableExtra(Intent.EXTRA_STREAM), ".png");
        // The read grant flag must be set on the send intent so the receiving app may open the
        // Uri.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aDrawingGoesOutAsAnImage() {
        // The pen action with id -1 opens an editor with no stored memo; the stroke below is its
        // only content.
        EditorRun run = EditorRun.open("com.lge.qmemoplus.action.OPEN_EDITOR_PEN", -1);
        android.view.View draw = run.activity.findViewById(R.id.drawView);
        long t = android.os.SystemClock.uptimeMillis();
        // 20 events 16 ms apart: a down, 18 moves and an up, along a line from (60, 200) to (250,
        // 295) px.
        for (int i = 0; i < 20; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 19 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 16L * i, action, 60 + 10 * i, 200 + 5 * i, 0);
            draw.dispatchTouchEvent(e);
            e.recycle();
        }
        EditorRun.idle(5);
        // After idling, the started-activity queue is drained as in open, so pick sees only the
        // share's chooser.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
        // with no text and no picture, the list offers the page as an image
        ListView rows = shareAs(run.activity);
        // With a drawing and no text or picture, the page-as-image row is offered and the
        // text-and-image row is not.
        assertTrue(offered(rows).contains(R.string.image_file));
        assertTrue(!offered(rows).contains(R.string.text_image));
        Intent sent = pick(run.activity, rows, R.string.image_file);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertSharedFile(stream, ".jpg");
        // The shared file, found in the memo's share folder by the Uri's last path segment, must
        // exist and have content.
        assertTrue(new File(FileUtils.getQMemoPlusShareDir(mApp, EditorTextTest.lastMemo()), stream.getLastPathSegment()).length() > 0);
    }

    @Test
    public void theMemoGoesOutAsAnLqmFile() throws Exception {
        long id = memoWithPicture("beach day");
        EditorActivity editor = open(id, "beach day");
        Intent sent = share(editor, R.string.lqm_file);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/x-qmemoplus", sent.getType());
        assertSharedFile(sent.getParcelableExtra(Intent.EXTRA_STREAM), ".lqm");
    }

    @Test
    public void withTheStorageFullNothingIsShared() throws Exception {
        long id = memoWithPicture("beach day");
        EditorActivity editor = open(id, "beach day");
        // 40 KB left; sharing wants 100 MB
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 10, 10);
        // Instead of the share-as list, the latest dialog is a message with the not-enough-storage
        // string.
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_SHARE);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.not_enough_internal_storage),
                org.robolectric.Shadows.shadowOf(shown).getMessage().toString());
        EditorRun.idle(5);
        // Even after idling, no activity has started, so no chooser was launched.
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
    }

    /** The entries of the editor's menu, as the menu button opens it. */
    static android.view.SubMenu menuOf(EditorActivity editor) {
        // Opening menu_button fills its submenu; the submenu is returned for lookups by action id.
        android.view.Menu menu = shadowOf(editor).getOptionsMenu();
        menu.performIdentifierAction(R.id.menu_button, 0);
        ShadowLooper.idleMainLooper();
        return menu.findItem(R.id.menu_button).getSubMenu();
    }

    @Test
    public void lockedMemosAndMemosInTrashAreNotShared() {
        long locked = EditorTextTest.memo("pin 1234", 1);
        Intent lockOpen = new Intent("com.lge.qmemoplus.action.OPEN_LOCK_MEMO").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", locked);
        EditorActivity lockedEditor = Robolectric.buildActivity(EditorActivity.class, lockOpen).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(lockedEditor, "pin 1234"));
        // A null share item means the locked memo's menu leaves sharing out.
        assertEquals(null, menuOf(lockedEditor).findItem(EditorMenuActionProvider.ACTION_SHARE));
        lockedEditor.finish();
        // StatusManager's lock mode is static, so it is reset to UNLOCK before the second editor
        // opens.
        StatusManager.setLockMode(StatusManager.LockMode.UNLOCK);

        long trashed = EditorTextTest.memo("old list", 0);
        com.lge.qmemoplus.database.entity.Memo memo = new MemoFacade(mApp).loadMemo(trashed);
        // The memo is moved to Trash by storing Trash's category id before the editor opens it.
        memo.setCategoryId(com.lge.qmemoplus.database.CategoryUtils.createTrashCategory(mApp));
        new MemoFacade(mApp).updateMemo(memo);
        EditorActivity inTrash = open(trashed, "old list");
        android.view.SubMenu items = menuOf(inTrash);
        assertEquals(null, items.findItem(EditorMenuActionProvider.ACTION_SHARE));
        // Delete still being offered shows the submenu was filled, so the missing share is not
        // just an empty menu.
        assertNotNull(items.findItem(EditorMenuActionProvider.ACTION_DELETE));
    }
}
