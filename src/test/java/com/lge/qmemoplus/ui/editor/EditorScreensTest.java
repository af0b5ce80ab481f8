/*
 * Robolectric tests of the editor's other entry points. They cover text or an image shared through
 * ShareActivity, exported .lqm files opened in ViewerActivity, the secure and panel editors, and
 * search highlighting. Each test resets the store, builds an activity from an intent and polls
 * with waitFor. waitFor pumps the main looper until a condition holds or 20 seconds pass, while
 * shows and has search a view tree for text or for a view type. Viewer tests whose start begins a
 * background import wrap it in runImport, which reads AsyncTask's thread pool counters to know
 * when the import has ended. EditorPageTest also calls these static helpers.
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
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.utils.storage.FileUtils;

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
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The editor's other entries: shared content, the .lqm viewer, the lock-screen and panel editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = com.lge.qmemoplus.LgSearchView.class)
public class EditorScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        StoreReset.resetForEditor();
    }

    /**
     * Pumps the main looper and sleeps between checks of done, for at most 20 seconds of
     * wall-clock time. It returns quietly on timeout, which is why callers assert the condition
     * again afterwards.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            EditorTextTest.sleep();
        }
    }

    /** The viewer's intent for a memo with this text, exported to an .lqm file. */
    private Intent viewerOfExportedMemo(String text) {
        // LQMExporter writes the memo into QMemoPlus on external storage, and the path that start
        // returns becomes the viewer's EXTRA_LQM_PATH.
        long id = EditorTextTest.memo(text, 0);
        File dir = new File(Environment.getExternalStorageDirectory(), "QMemoPlus");
        String lqm = new LQMExporter(mApp).start(id, dir.getAbsolutePath());
        return new Intent(mApp, ViewerActivity.class).putExtra(ViewerActivity.EXTRA_LQM_PATH, lqm);
    }

    /** Runs start, then waits until the import task that it begins has ended. */
    private static void runImport(Runnable start) {
        // The executor is cast to ThreadPoolExecutor for its counters. The completed count is
        // taken before start runs, so the wait ends only after a task finishes after the start and
        // no task is still active.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        start.run();
        waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0);
    }

    /**
     * Depth-first search: true when v or any descendant is a TextView whose text contains text as
     * a case-sensitive substring.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the tree like shows, but matches with isInstance, so subclasses of type count too.
     */
    static boolean has(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches from the activity's decor view, so dialogs shown in their own windows are not
     * covered.
     */
    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    @Test
    public void sharedTextBecomesANewMemo() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "call the plumber");
        send.setClass(mApp, ShareActivity.class);
        // ShareActivity finishes during setup; the intent it started is the only carrier of the
        // shared text, and it is fed to a new EditorActivity.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertTrue(share.isFinishing());
        Intent toEditor = shadowOf(mApp).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), toEditor.getComponent().getClassName());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().get();
        waitFor(() -> shows(editor, "call the plumber"));
        assertTrue(shows(editor, "call the plumber"));
        editor.findViewById(com.lge.qmemoplus.R.id.saveButton).performClick();
        waitFor(editor::isFinishing);
        // lastMemo finds the memo the save inserted; the stored text is checked with contains
        // rather than equals.
        long id = EditorTextTest.lastMemo();
        assertTrue(EditorTextTest.savedText(id).contains("call the plumber"));
    }

    @Test
    public void viewerShowsAnExportedMemo() {
        Intent view = viewerOfExportedMemo("trip to Busan");
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, view).setup().get();
        waitFor(() -> shows(viewer, "trip to Busan"));
        assertTrue(shows(viewer, "trip to Busan"));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void viewerClosedDuringItsImportLeavesNoTempFiles() {
        Intent view = viewerOfExportedMemo("trip to Busan");
        // Closed before the main looper runs, so the import ends on a destroyed viewer.
        runImport(() -> Robolectric.buildActivity(ViewerActivity.class, view).create().start().resume()
                .pause().stop().destroy());
        // Idling once more runs what the import posted back to the main looper for the destroyed
        // viewer.
        ShadowLooper.idleMainLooper();
        File temp = new File(FileUtils.getQMemoPlusTempDir(mApp));
        // Only subdirectories of the temp directory are counted; plain files there do not fail the
        // test.
        assertEquals(0, temp.listFiles(File::isDirectory).length);
    }

    @Test
    public void viewerOfAFileThatIsNoMemoKeepsNoViewModeMemo() throws Exception {
        // A file with an .lqm name but plain text as its content, so the import has no memo to
        // read from it.
        File lqm = new File(Environment.getExternalStorageDirectory(), "notes.lqm");
        Files.write(lqm.toPath(), "shopping list".getBytes());
        Intent view = new Intent(mApp, ViewerActivity.class).putExtra(ViewerActivity.EXTRA_LQM_PATH, lqm.getPath());
        runImport(() -> Robolectric.buildActivity(ViewerActivity.class, view).setup());
        // Counts the rows of the temp_memo table through the shared DatabaseHelper; zero means the
        // failed import left no memo there.
        assertEquals(0, DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstance(mApp).getReadableDatabase(), "temp_memo"));
    }

    @Test
    public void lockScreenEditorShowsItsMemo() {
        long id = EditorTextTest.memo("on the lock screen", 0);
        // The secure editor takes the memo id in the same memo_id extra as the editor; only the
        // text appearing is checked.
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorSecureActivity.class)
                .putExtra("memo_id", id);
        EditorSecureActivity secure = Robolectric.buildActivity(EditorSecureActivity.class, open).setup().get();
        waitFor(() -> shows(secure, "on the lock screen"));
        assertTrue(shows(secure, "on the lock screen"));
    }

    @Test
    public void panelEditorShowsItsMemo() {
        long id = EditorTextTest.memo("panel note", 0);
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_PANEL").setClass(mApp, PanelEditorActivity.class)
                .putExtra("memo_id", id);
        PanelEditorActivity panel = Robolectric.buildActivity(PanelEditorActivity.class, open).setup().get();
        waitFor(() -> shows(panel, "panel note"));
        assertTrue(shows(panel, "panel note"));
    }

    @Test
    public void searchKeywordIsHighlightedInTheMemo() {
        long id = EditorTextTest.memo("red apple, green apple", 0);
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id).putExtra("search_keyword", "apple");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        // The first field that EditorTextTest.edits collects from the window supplies the Editable
        // whose spans are checked.
        android.text.Editable text = EditorTextTest.edits(editor.getWindow().getDecorView(),
                new java.util.ArrayList<>()).get(0).getText();
        // The highlight spans arrive after setup, so the test polls until there are two of them.
        waitFor(() -> text.getSpans(0, text.length(), com.lge.qmemoplus.ui.highlight.IHighlightSpan.class).length == 2);
        Object[] hits = text.getSpans(0, text.length(), com.lge.qmemoplus.ui.highlight.IHighlightSpan.class);
        assertEquals(2, hits.length);
        java.util.Set<Integer> starts = new java.util.HashSet<>();
        for (Object hit : hits) {
            starts.add(text.getSpanStart(hit));
        }
        // In "red apple, green apple" the word apple starts at index 4 and at index 17, one span
        // each; a set is compared so the order of the spans does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(4, 17)), starts);
    }

    @Test
    public void sharedImageBecomesAnImageMemo() throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "shot.png");
        // A 120 by 80 blue PNG written to external storage and shared by file Uri as EXTRA_STREAM.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(png));
        send.setClass(mApp, ShareActivity.class);
        Robolectric.buildActivity(ShareActivity.class, send).setup();
        Intent toEditor = shadowOf(mApp).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, toEditor).setup().get();
        // The editor shows the picture as a QImageView once it has loaded; the save waits for
        // that.
        waitFor(() -> has(editor.getWindow().getDecorView(), com.lge.qmemoplus.ui.editor.views.QImageView.class));
        assertTrue(has(editor.getWindow().getDecorView(), com.lge.qmemoplus.ui.editor.views.QImageView.class));
        editor.findViewById(com.lge.qmemoplus.R.id.saveButton).performClick();
        waitFor(editor::isFinishing);
        long id = EditorTextTest.lastMemo();
        // The object types are joined with spaces so a failure message lists them; "1 " stands for
        // type 1, the type that EditorShareTest.memoWithPicture gives its picture.
        StringBuilder types = new StringBuilder();
        for (com.lge.qmemoplus.database.entity.MemoObject o : new MemoFacade(mApp).loadMemoObjects(id)) {
            types.append(o.getType()).append(' ');
        }
        assertTrue("memo " + id + " objects " + types, types.toString().contains("1 "));
    }

}
