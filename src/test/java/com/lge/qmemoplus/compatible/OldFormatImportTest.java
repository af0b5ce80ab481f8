/*
 * Checks that ImportManager.importFile turns an export file from either of two older apps into
 * exactly one memo in the default "My memos" category. Each test builds a zip on shadowed external
 * storage. The notebook zip holds a serialized Note, a serialized Page array and PNG images; the
 * rich-note zip holds the raw bytes of a SQLite richnote database. serialized, png and zip produce
 * those bytes, and onlyMemoObjects asserts that a single memo exists before returning its objects.
 * setUp resets the store and mounts storage with fixed StatFs figures before each test.
 */
package com.lge.qmemoplus.compatible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lge.Notebook.viewallnotes.Note;
import com.lge.Notebook.viewallnotes.Page;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The old apps' export files that the import list offers: Notebook .note and RichNote .rnt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldFormatImportTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 400,000 total, 200,000 free and 200,000 available blocks for the external
        // storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400_000, 200_000, 200_000);
    }

    /**
     * Java-serializes one object. The try block closes, and so flushes, the ObjectOutputStream
     * before the bytes are taken, so none are left in its buffer.
     */
    private static byte[] serialized(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns a fresh 40x30 PNG with a solid opaque fill on each call, used as the content of
     * every image entry.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff884422);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * names and contents are parallel arrays, and entry i gets contents[i], so a contents array
     * shorter than names throws. Parent folders are created because the files live in subfolders
     * of storage.
     */
    private static void zip(File zipFile, String[] names, byte[][] contents) throws Exception {
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
    }

    /**
     * Fails the test unless the import produced exactly one memo in the default category, then
     * returns that memo's objects in stored order.
     */
    private List<MemoObject> onlyMemoObjects() {
        MemoFacade facade = new MemoFacade(mApp);
        List<com.lge.qmemoplus.database.entity.Memo> memos =
                facade.getMemos(CategoryUtils.getDefaultCategoryId(mApp, "My memos"), 0);
        assertEquals(1, memos.size());
        return facade.loadMemoObjects(memos.get(0).getId());
    }

    @Test
    public void aNotebookNoteBecomesAMemoWithItsCoverTitleFirstAndItsPages() throws Exception {
        // The cover page is page 0 with a decal image. The Page array is serialized out of order
        // (second, cover, first), so any ordering has to come from pageNo.
        Note note = new Note();
        note.setCoverTitle("Sketches");
        note.setCoverExType(1);
        Page cover = new Page();
        cover.setPageNo(0);
        cover.setImageContent("decal_image0.png");
        Page second = new Page();
        second.setPageNo(2);
        second.setImageContent("page2.png");
        Page first = new Page();
        first.setPageNo(1);
        first.setImageContent("page1.png");
        File file = new File(Environment.getExternalStorageDirectory(), "Notebook/sketches.note");
        // Entry names pair noteinfo.ser with the Note and pageinfo.ser with the pages, and each
        // image entry is named after a page's imageContent.
        zip(file, new String[] {"noteinfo.ser", "pageinfo.ser", "decal_image0.png", "page1.png", "page2.png"},
                new byte[][] {serialized(note), serialized(new Page[] {second, cover, first}), png(), png(), png()});

        assertTrue(new ImportManager(mApp).importFile(file.getAbsolutePath()) > 0);

        List<MemoObject> objects = onlyMemoObjects();
        // The cover title must be the first object. Three images are expected: the cover decal
        // plus the two pages.
        assertEquals("Sketches", objects.get(0).getDescRaw());
        int images = 0;
        for (MemoObject object : objects) {
            if (object.getType() == 1) {
                images++;
            }
        }
        assertEquals(3, images);
    }

    @Test
    public void aRichNoteExportBecomesAMemo() throws Exception {
        // The database is built in the cache directory only so that its raw file bytes can be
        // zipped under the entry name "Memo/richnote".
        File db = new File(mApp.getCacheDir(), "richnote");
        SQLiteDatabase notes = SQLiteDatabase.openOrCreateDatabase(db, null);
        notes.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, data TEXT, title TEXT, color INTEGER)");
        // The title's trailing space lets title and text join as "To do: call the plumber"; the
        // color column is extra to the restore test's schema.
        notes.execSQL("INSERT INTO notes (data, title, color) VALUES (?, ?, 1)", new Object[] {
                "<note><text>call the plumber</text></note>", "To do: "});
        notes.close();
        byte[] content;
        try (FileInputStream in = new FileInputStream(db)) {
            content = in.readAllBytes();
        }
        File file = new File(Environment.getExternalStorageDirectory(), "Memo/todo.rnt");
        zip(file, new String[] {"Memo/richnote"}, new byte[][] {content});

        assertTrue(new ImportManager(mApp).importFile(file.getAbsolutePath()) > 0);

        StringBuilder text = new StringBuilder();
        for (MemoObject object : onlyMemoObjects()) {
            text.append(object.getDescRaw());
        }
        assertTrue(text.toString(), text.toString().contains("To do: call the plumber"));
    }
}
