/*
 * Exercises restores of backups made by two older note apps. Each test builds an old-format SQLite
 * database, plus PNG page files for the notebook, under a private app directory. It passes their
 * paths to BackupRestoreTest.request with a restore action, then checks the failCode in the
 * returned Properties and the memos now in the default "My memos" category. setUp resets the
 * store, reports external storage as mounted with fixed StatFs figures and creates that category,
 * so memos() sees only what the current test restored. The service test instead polls the shadow
 * application until the restore service is recorded as stopped.
 */
package com.lge.qmemoplus.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lge.bnr.framework.LGBackupErrorCode;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

/** Restores of the older apps' backups: Notebook (CRNotes) and RichNote (richnote). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldFormatRestoreTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Used only for its request method, which runs a restore for an action and file list and
     * returns the result as Properties.
     */
    private final BackupRestoreTest mBnr = new BackupRestoreTest();
    /**
     * Private directory from getDir, set again in setUp; every test writes its old-format database
     * and page files here.
     */
    private File mOld;

    @Before
    public void setUp() {
        StoreReset.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers StatFs block counts for the external storage directory: 100,000 total, 50,000
        // free and 50,000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // The category has to exist before a restore, and memos() later looks up its id by this
        // same name.
        CategoryUtils.makeDefaultCategory(mApp, "My memos");
        mOld = mApp.getDir("old", 0);
    }

    /**
     * Lists the memos in the default category, where the checks expect restored notes to land.
     */
    private List<Memo> memos() {
        return new MemoFacade(mApp).getMemos(CategoryUtils.getDefaultCategoryId(mApp, "My memos"), 0);
    }

    @Test
    public void notebookPagesBecomeAMemoWithTheirImages() throws Exception {
        File files = new File(mOld, "files");
        File note = new File(files, "Note_1");
        note.mkdirs();
        // Pages are written in reverse order, and their database rows below are inserted the same
        // way, so a correct result cannot depend on file or insert order.
        for (String page : new String[] {"page2.png", "page1.png"}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // A solid opaque fill gives each page real pixel content before it is compressed to
            // PNG.
            bitmap.eraseColor(0xff336699);
            try (FileOutputStream out = new FileOutputStream(new File(note, page))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        File db = new File(mOld, "CRNotes");
        SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(db, null);
        // crnotesinfo holds one row per note with its page count stored as text; crnotepageinfo
        // ties each page image name to a note through masterid.
        notes.execSQL("CREATE TABLE crnotesinfo (_id INTEGER PRIMARY KEY, covertype TEXT,"
                + " totalpageno TEXT, covertitle TEXT, lock INTEGER)");
        notes.execSQL("CREATE TABLE crnotepageinfo (masterid INTEGER, pageno INTEGER, imagecontent TEXT)");
        notes.execSQL("INSERT INTO crnotesinfo VALUES (1, '10', '2', 'Trip', 0)");
        // Note 2 claims zero pages and has no page rows, so it must produce no memo.
        notes.execSQL("INSERT INTO crnotesinfo VALUES (2, '10', '0', 'Empty', 0)");
        notes.execSQL("INSERT INTO crnotepageinfo VALUES (1, 2, 'page2.png')");
        notes.execSQL("INSERT INTO crnotepageinfo VALUES (1, 1, 'page1.png')");
        // a page whose name leaves its note folder is dropped
        notes.execSQL("INSERT INTO crnotepageinfo VALUES (1, 3, '../../CRNotes')");
        notes.close();

        // The restore receives the database path and the two real page files; the escaping page
        // name exists only as a row in the database.
        Properties result = mBnr.request("com.lge.bnr.intent.action.REQUEST_NOTEBOOK", 3,
                new File(mOld, "notebook.lbf"), new String[] {db.getAbsolutePath(),
                        new File(note, "page1.png").getAbsolutePath(),
                        new File(note, "page2.png").getAbsolutePath()}, mApp);
        // "0" is the failCode of a successful restore; the next test compares it against an
        // LGBackupErrorCode value instead.
        assertEquals("0", result.getProperty("failCode"));

        List<Memo> memos = memos();
        assertEquals("one memo for the note with pages, none for the empty one", 1, memos.size());
        List<MemoObject> objects = new MemoFacade(mApp).loadMemoObjects(memos.get(0).getId());
        int images = 0;
        for (MemoObject object : objects) {
            // Type 1 objects are counted as images. The expected 2 are page1 and page2, so the
            // escaping third page must add nothing.
            if (object.getType() == 1) {
                images++;
            }
        }
        assertEquals(objects.toString(), 2, images);
    }

    @Test
    public void notebookRestoreWithoutItsDatabaseReportsTheError() throws Exception {
        // An empty page file with no CRNotes database beside it. Only this path reaches the
        // restore, which must then report DB_TRANSACTION_ERR.
        File page = new File(mOld, "files/Note_1/page1.png");
        page.getParentFile().mkdirs();
        page.createNewFile();
        Properties result = mBnr.request("com.lge.bnr.intent.action.REQUEST_NOTEBOOK", 3,
                new File(mOld, "notebook.lbf"), new String[] {page.getAbsolutePath()}, mApp);
        assertEquals(String.valueOf(LGBackupErrorCode.DB_TRANSACTION_ERR.value()),
                result.getProperty("failCode"));
    }

    @Test
    public void theRestoreServiceStopsWhenAnOldRestoreEnds() throws Exception {
        // An empty notes table is enough, because this test checks only that the service stops and
        // not what was restored.
        File db = new File(mOld, "richnote");
        SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(db, null);
        notes.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, data TEXT, title TEXT)");
        notes.close();
        mBnr.request("com.lge.bnr.intent.action.REQUEST_MEMO", 3, new File(mOld, "memo.lbf"),
                new String[] {db.getAbsolutePath()}, mApp);
        Intent stopped;
        // Polls for up to 5,000 ms in 50 ms sleeps, because the stop can be recorded after request
        // returns; getNextStoppedService yields null until one is.
        long end = System.currentTimeMillis() + 5_000;
        while ((stopped = shadowOf(mApp).getNextStoppedService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull("the restore service is stopped", stopped);
        assertEquals(RestoreService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void richNotesBecomeMemosWithTitleTextAndListItems() throws Exception {
        mOld.mkdirs();
        File db = new File(mOld, "richnote");
        SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(db, null);
        notes.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, data TEXT, title TEXT)");
        // The title keeps its trailing space so that title and text read "Shopping buy milk" when
        // joined; the li element becomes a separate object.
        notes.execSQL("INSERT INTO notes (data, title) VALUES (?, ?)", new Object[] {
                "<note><text>buy milk</text><li>eggs</li></note>", "Shopping "});
        // The text element is closed with a mismatched tag, so this note does not parse and has to
        // be skipped rather than failing the restore.
        notes.execSQL("INSERT INTO notes (data, title) VALUES (?, ?)", new Object[] {
                "<note><text>bad</b></note>", "Bad"});
        notes.close();

        Properties result = mBnr.request("com.lge.bnr.intent.action.REQUEST_MEMO", 3,
                new File(mOld, "memo.lbf"), new String[] {db.getAbsolutePath()}, mApp);
        assertEquals("0", result.getProperty("failCode"));

        List<Memo> memos = memos();
        assertEquals("the note that does not parse is skipped", 1, memos.size());
        // Builds "type:desc|" for each object so one string can be searched. "5:eggs" shows the
        // list item was stored as a type 5 object.
        StringBuilder text = new StringBuilder();
        for (MemoObject object : new MemoFacade(mApp).loadMemoObjects(memos.get(0).getId())) {
            text.append(object.getType()).append(':').append(object.getDescRaw()).append('|');
        }
        assertTrue(text.toString(), text.toString().contains("Shopping buy milk"));
        assertTrue(text.toString(), text.toString().contains("5:eggs"));
    }
}
