/*
 * Tests exporting a memo to an .lqm file and importing it back through ImportListActivity, and
 * also holds the static helpers newMemo, texts and waitFor that the other tests in this package
 * use. Each test resets the store, reports external storage as mounted with free space, writes
 * .lqm files into the QMemoPlus folder on that storage, and opens the import list with importFrom
 * 0. The list fills asynchronously, so every check on it comes after a waitFor. The tests cover a
 * full import with one broken file, a size shown in gigabytes, and a double tap on OK.
 */
package com.lge.qmemoplus.ui.imported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoStoreTest;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Export to .lqm, and import through the import list that settings opens. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * The Robolectric application, passed to the store, exporter and helpers as their Context.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400_000, 200_000, 200_000);
    }

    /**
     * Saves a memo with the given text in the category that makeDefaultCategory gives for "My
     * memos" and returns the new memo's id.
     */
    static long newMemo(Application app, String text) {
        return MemoStoreTest.newMemo(app, CategoryUtils.makeDefaultCategory(app, "My memos"), text);
    }

    /**
     * Collects getDescRaw of every object of every memo in the "My memos" category, in the order
     * the facade returns them; tests compare the list as a whole, so a duplicate import shows up
     * as a repeated entry.
     */
    static List<String> texts(Application app) {
        List<String> texts = new ArrayList<>();
        long category = CategoryUtils.getDefaultCategoryId(app, "My memos");
        MemoFacade facade = new MemoFacade(app);
        for (Memo memo : facade.getMemos(category, 0)) {
            for (MemoObject object : facade.loadMemoObjects(memo.getId())) {
                texts.add(object.getDescRaw());
            }
        }
        return texts;
    }

    /**
     * Checks the condition every 20 ms and runs the main looper's pending tasks in between, so
     * results posted back from background work are delivered; after 60 seconds it returns without
     * failing, which is why callers assert the condition again afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anExportedMemoIsImportedBackFromTheImportList() throws Exception {
        long id = newMemo(mApp, "travel plan");
        // Exports into the QMemoPlus folder on external storage, the folder the import list later
        // shows this file from.
        File exportDir = new File(Environment.getExternalStorageDirectory(), "QMemoPlus");
        String exported = new LQMExporter(mApp).start(id, exportDir.getAbsolutePath());
        // start returns the path of the written file, which must end in .lqm and not be empty.
        assertTrue(exported, exported.endsWith(".lqm") && new File(exported).length() > 0);
        // The source memo is deleted, so any "travel plan" text found later can only have come
        // from the import.
        new MemoFacade(mApp).deleteMemo(id);
        assertTrue(texts(mApp).isEmpty());
        // A file named like a memo file that is not one is listed too, and imports nothing.
        try (FileOutputStream out = new FileOutputStream(new File(exportDir, "broken.lqm"))) {
            // These bytes are no zip archive, so the file has only the name of a memo file.
            out.write("not a zip".getBytes("UTF-8"));
        }

        ActivityController<ImportListActivity> controller = Robolectric.buildActivity(
                ImportListActivity.class, new Intent(mApp, ImportListActivity.class)
                        .putExtra("importFrom", 0)).setup();
        ImportListActivity activity = controller.get();
        ListView list = activity.findViewById(android.R.id.list);
        // Two rows are expected: the exported file and broken.lqm.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // OK stays disabled until something is checked.
        assertTrue(!activity.findViewById(R.id.btn_ok).isEnabled());

        activity.findViewById(R.id.check_all).performClick();
        assertTrue(activity.findViewById(R.id.btn_ok).isEnabled());
        // OK runs the import task under the horizontal progress dialog, then the screen closes.
        activity.findViewById(R.id.btn_ok).performClick();
        android.app.AlertDialog progress = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // The progress text starts as 0 out of the 2 checked files.
        assertEquals("0/2", ((android.widget.TextView) progress.findViewById(android.R.id.text1)).getText().toString());
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(!progress.isShowing());
        assertEquals(mApp.getString(R.string.imported), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Two files were imported but only one text is found, so broken.lqm added nothing.
        assertEquals(java.util.Collections.singletonList("travel plan"), texts(mApp));
    }

    @Test
    public void aFileOfAGigabyteOrMoreIsListedInGigabytes() throws Exception {
        File exportDir = new File(Environment.getExternalStorageDirectory(), "QMemoPlus");
        exportDir.mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(new File(exportDir, "big.lqm"), "rw")) {
            // setLength extends the file to 1536 MiB without writing data; 1536 / 1024 = 1.5,
            // which the row shows with two decimals as "1.50 GB".
            big.setLength(1536L * 1024 * 1024);
        }

        ImportListActivity activity = Robolectric.buildActivity(ImportListActivity.class,
                new Intent(mApp, ImportListActivity.class).putExtra("importFrom", 0)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds the row straight from the adapter, so its size text can be read without
        // laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1.50 GB", ((TextView) row.findViewById(R.id.import_file_size)).getText().toString());
    }

    @Test
    public void tappingImportTwiceImportsTheCheckedFileOnce() throws Exception {
        long id = newMemo(mApp, "travel plan");
        File exportDir = new File(Environment.getExternalStorageDirectory(), "QMemoPlus");
        new LQMExporter(mApp).start(id, exportDir.getAbsolutePath());
        new MemoFacade(mApp).deleteMemo(id);

        ImportListActivity activity = Robolectric.buildActivity(ImportListActivity.class,
                new Intent(mApp, ImportListActivity.class).putExtra("importFrom", 0)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.check_all).performClick();
        // A second tap before the first import has ended starts no second import.
        activity.findViewById(R.id.btn_ok).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        // AsyncTask's shared pool; waiting for no active threads means neither tap still has an
        // import running when the memos are counted.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> activity.isFinishing() && pool.getActiveCount() == 0);
        // A last idle delivers whatever the finished tasks posted to the main thread before the
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        // One entry shows the second tap did not import the file a second time.
        assertEquals(java.util.Collections.singletonList("travel plan"), texts(mApp));
    }
}
