/*
 * Tests exporting a memo as page images and sharing it from the main screen as a PDF. setUp
 * empties the store and reports external storage as mounted, with free space, so the exporters
 * have somewhere to write. The first test calls MemoMultiPageExporter directly and decodes the one
 * file it lists. The second drives the UI: a long press selects the memo row, the share button
 * opens a format dialog, and the "PDF file" choice leads to a chooser. The PDF behind that
 * chooser's send intent is read back with PDFBox, and its rendered page is checked for dark
 * pixels. Memo creation and polling come from ImportExportTest.
 */
package com.lge.qmemoplus.ui.imported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.image.MemoMultiPageExporter;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.main.MainActivity;
import com.lge.qmemoplus.ui.main.MainFragment;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A memo exported as page images, and shared as a PDF from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportPagesTest {
    /**
     * The Robolectric application, used both as the Context for the app's classes and for granting
     * permissions.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears stored memos so that each test counts only the memos it makes.
        StoreReset.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's registerStats takes total, free and available block counts, so the
        // exporters see free space at the external storage path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400_000, 200_000, 200_000);
    }

    /**
     * Saves a memo with the given text, reads it back by id, and wraps it in a list because
     * exportMultiMemo takes a list of memos.
     */
    private ArrayList<Memo> memo(String text) {
        long id = ImportExportTest.newMemo(mApp, text);
        ArrayList<Memo> memos = new ArrayList<>();
        memos.add(new MemoFacade(mApp).loadMemo(id));
        return memos;
    }

    @Test
    public void aMemoIsExportedAsAPageImage() {
        // Page images are written to the memo's share folder, as for sharing a memo as images.
        MemoMultiPageExporter exporter = new MemoMultiPageExporter(mApp);
        // One short memo is exported as images; getExportedList then holds the written files, and
        // one page is expected.
        exporter.exportMultiMemo(memo("page text"), MemoMultiPageExporter.EXPORT_TYPE_IMAGE, 0, null, true);
        List<android.net.Uri> pages = exporter.getExportedList();
        assertEquals(pages.toString(), 1, pages.size());
        // The Uri's path is decoded as a plain file, so the listed Uris must point to readable
        // files; a null Bitmap means the file is no valid image.
        Bitmap page = BitmapFactory.decodeFile(pages.get(0).getPath());
        assertTrue(pages.toString(), page != null && page.getWidth() > 0 && page.getHeight() > 0);
    }

    /** A finger held on the row until the long press: the main screen selects the memo. */
    private static void longPress(RecyclerView list, View row) {
        // The touch lands at the row's centre; row coordinates are relative to the list, which is
        // the view that receives the events.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock past the long-press timeout plus the tap timeout, with 100
        // ms to spare, so the long-press callback posted on ACTION_DOWN runs before the finger
        // lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100,
                TimeUnit.MILLISECONDS);
        // ACTION_UP keeps the same down time and position, so it ends the same gesture and does
        // not start a new one.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aMemoSharedAsPdfFromTheMainScreenIsAPdfWithItsPage() throws Exception {
        // Granted before the activity is built, so these permissions already hold during its
        // setup.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImportExportTest.newMemo(mApp, "page text");
        // setup() takes the activity through create, start and resume; the memo was saved
        // beforehand, so the list has one item to load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView list = (RecyclerView) fragment.getListView();
        // findViewHolderForAdapterPosition returns null until the row is bound and laid out, so
        // the test waits for both the count and the row.
        ImportExportTest.waitFor(() -> fragment.getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        longPress(list, list.findViewHolderForAdapterPosition(0).itemView);
        View share = fragment.getView().findViewById(R.id.btn_share);
        ImportExportTest.waitFor(share::isShown);
        assertTrue(share.isShown());
        share.performClick();

        // a mid-high memory tier phone asks the format: the memo file or a PDF
        AlertDialog[] shareAs = new AlertDialog[1];
        // A one-element array lets the lambda keep the dialog it found, for use after the wait.
        ImportExportTest.waitFor(() -> (shareAs[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && shareAs[0].isShowing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // its first frames: the rows are laid out
        assertEquals(activity.getString(R.string.share_as), shadowOf(shareAs[0]).getTitle().toString());
        ListView choices = shareAs[0].getListView();
        // Two choices are expected: the app's own memo file, whose label includes the app name,
        // and a PDF file.
        assertEquals(2, choices.getCount());
        assertEquals(activity.getString(R.string.lqm_file, activity.getString(R.string.app_name)),
                choices.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.pdf_file), choices.getItemAtPosition(1));
        // the tap on "PDF file", a row on screen
        assertTrue(choices.getChildAt(1).isShown());
        // Clicks position 1, "PDF file", through the shadow.
        shadowOf(choices).performItemClick(1);
        Intent[] chooser = new Intent[1];
        // Polls the started activities until one is the chooser; any other intent started before
        // it is taken off the queue and dropped.
        ImportExportTest.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser wraps the real send intent in EXTRA_INTENT; its type and stream are what a
        // receiving app would get.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The stream is opened through the content resolver, as another app would open it, and
        // PDFBox loads it from bytes.
        try (InputStream in = mApp.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM));
                PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(1, pdf.getNumberOfPages());
            // the page carries the memo's text: some of it is darker than the paper
            BufferedImage page = new PDFRenderer(pdf).renderImage(0);
            // Keeps the smallest low-byte (blue) value over all pixels, starting from 255 for
            // white paper; below 128 means the page has clearly dark marks.
            int darkest = 255;
            for (int y = 0; y < page.getHeight(); y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    darkest = Math.min(darkest, page.getRGB(x, y) & 0xff);
                }
            }
            assertTrue(String.valueOf(darkest), darkest < 128);
        }
    }
}
