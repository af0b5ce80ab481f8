/*
 * Tests that a file handed over by a VIEW intent reaches the right import screen and is either
 * imported or refused. SharedFileProvider plays another app's content provider under the authority
 * com.example.files: query gives the display name in sName and openFile opens sFile, and each test
 * sets both fields before it opens an intent. open resolves the intent through the package
 * manager, requires the wanted screen among the matches and builds it; .lqm intents go to
 * LQMImportActivity and PDFs to PDFImportActivity. The cases are a valid .lqm, a text file, an
 * .lqm with rewritten metadata, a two-page PDF, a pen memo type, a missing PDF and a text file
 * sent as a PDF.
 */
package com.lge.qmemoplus.ui.imported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lge.qmemoplus.OtherAppProvider;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Opening one memo file from another app: a VIEW intent that the manifest resolves. */
@RunWith(RobolectricTestRunner.class)
public class SingleFileImportTest {
    /**
     * The Robolectric application, used as the Context for the store, exporter and package
     * manager.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Another app's provider sharing one file under the name it chooses. */
    public static class SharedFileProvider extends OtherAppProvider {
        /**
         * Static, so the tests can set the file and name without holding the provider instance
         * that setupContentProvider creates.
         */
        static File sFile;
        static String sName;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with only the DISPLAY_NAME column set to sName, whatever Uri or projection
            // is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {sName});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports the memo file type for every Uri, even when the shared file is plain text.
            return "application/x-qmemoplus";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each call opens a new read-only descriptor on sFile; ParcelFileDescriptor.open
            // throws FileNotFoundException when the file does not exist.
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Before
    public void setUp() {
        StoreReset.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400_000, 200_000, 200_000);
        Robolectric.setupContentProvider(SharedFileProvider.class, "com.example.files");
    }

    /**
     * Starts the import screen among the activities that the manifest resolves for this VIEW
     * intent (the viewer answers it too: the user picks "import" in the chooser).
     */
    private Activity open(Intent intent) throws Exception {
        return open(intent, LQMImportActivity.class);
    }

    /**
     * Fails with the resolved list if the screen is not among the activities the manifest gives
     * for this intent, then builds that class by name. The final idle runs tasks posted during
     * startup, so a dialog, toast or finish has happened before the caller checks.
     */
    private Activity open(Intent intent, Class<? extends Activity> screen) throws Exception {
        List<ResolveInfo> found = mApp.getPackageManager().queryIntentActivities(intent, 0);
        String name = null;
        for (ResolveInfo info : found) {
            // Matches on the full class name; when several entries match they all carry that same
            // name.
            if (info.activityInfo.name.equals(screen.getName())) {
                name = info.activityInfo.name;
            }
        }
        assertNotNull(found.toString(), name);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String exportedMemo(String text) {
        long id = ImportExportTest.newMemo(mApp, text);
        // Exports into an "out" folder in the app's private files directory, then deletes the memo
        // so the import is the only source of its text.
        String path = new LQMExporter(mApp).start(id, new File(mApp.getFilesDir(), "out").getAbsolutePath());
        new MemoFacade(mApp).deleteMemo(id);
        return path;
    }

    @Test
    public void anLqmFileOpenedFromAnotherAppBecomesAMemoAndOpensInTheEditor() throws Exception {
        SharedFileProvider.sFile = new File(exportedMemo("shared shopping list"));
        SharedFileProvider.sName = "shopping.lqm";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.example.files/shopping"), "application/x-qmemoplus");

        Activity activity = open(view);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        // The positive button is the Yes answer to the import question.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ImportExportTest.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(mApp.getString(R.string.imported), ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList("shared shopping list"), ImportExportTest.texts(mApp));
        // After the import the editor is started, with the new memo's id in memo_id.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.ui.editor.EditorActivity", editor.getComponent().getClassName());
        assertTrue(editor.getLongExtra("memo_id", -1) > 0);
    }

    @Test
    public void aFileThatIsNotAnLqmIsRefusedAndNothingIsImported() throws Exception {
        // The content is plain text, although the provider gives it the memo file type.
        File text = new File(mApp.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("just text".getBytes("UTF-8"));
        }
        SharedFileProvider.sFile = text;
        SharedFileProvider.sName = "notes.txt";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.example.files/notes"), "application/x-qmemoplus");

        Activity activity = open(view);

        // The file is refused while the screen opens, with no question asked: the screen is
        // already finishing once open has idled.
        assertTrue(activity.isFinishing());
        assertEquals(mApp.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
        assertTrue(ImportExportTest.texts(mApp).isEmpty());
    }

    @Test
    public void anLqmFromANewerAppVersionIsRefusedAndLeavesNoMemo() throws Exception {
        File exported = new File(exportedMemo("from a newer app"));
        File newer = new File(mApp.getFilesDir(), "newer.lqm");
        // Copies every entry of the exported zip under its own name, keeping its bytes, except
        // that entries ending in metadata.mtd get a JSON body with MetaVersion 11.
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(exported));
                java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(newer))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // A new ZipEntry with only the name, so ZipOutputStream works out size and CRC for
                // the new content instead of taking the old entry's values.
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                out.write(entry.getName().endsWith("metadata.mtd")
                        ? "{\"MetaVersion\": 11}".getBytes("UTF-8") : in.readAllBytes());
            }
        }
        SharedFileProvider.sFile = newer;
        SharedFileProvider.sName = "newer.lqm";
        Activity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.example.files/newer"), "application/x-qmemoplus"));
        importWithYes(activity);

        assertEquals(mApp.getString(R.string.failed_to_import), ShadowToast.getTextOfLatestToast());
        // The whole memo table is checked, not one category, so a half-made memo left by the
        // failed import would also fail the test.
        assertTrue(new MemoFacade(mApp).isMemoTableEmpty());
    }

    /** Answers the import question with Yes and waits until the screen closes. */
    private void importWithYes(Activity activity) throws Exception {
        // Takes the latest dialog to be the import question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ImportExportTest.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPdfOpenedFromAnotherAppBecomesAMemoInDocumentsWithAnImageAPage() throws Exception {
        // a two-page PDF: the lower half of page 1 is black, of page 2 red
        File pdf = new File(mApp.getFilesDir(), "scan.pdf");
        // Two A6 pages, each filled from y = 0 to half its height; PDF coordinates start at the
        // bottom left, so that is the lower half.
        try (PDDocument document = new PDDocument()) {
            for (java.awt.Color color : new java.awt.Color[] {java.awt.Color.BLACK, java.awt.Color.RED}) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(color);
                    content.addRect(0, 0, PDRectangle.A6.getWidth(), PDRectangle.A6.getHeight() / 2);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        Activity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"),
                PDFImportActivity.class);
        importWithYes(activity);

        assertEquals(mApp.getString(R.string.imported), ShadowToast.getTextOfLatestToast());
        // A PDF import lands in the "Documents" category, and exactly one memo is expected there.
        List<Memo> documents = new MemoFacade(mApp).getMemos(CategoryUtils.getDefaultCategoryId(mApp, "Documents"), 0);
        assertEquals(1, documents.size());
        List<MemoObject> pages = new ArrayList<>();
        for (MemoObject object : new MemoFacade(mApp).loadMemoObjects(documents.get(0).getId())) {
            // Objects of type 1 are counted as the page images; two are expected, one per PDF
            // page, in the order loadMemoObjects returns them.
            if (object.getType() == 1) {
                pages.add(object);
            }
        }
        assertEquals(2, pages.size());
        int[] lower = {Color.BLACK, Color.RED};
        for (int i = 0; i < 2; i++) {
            Bitmap image = BitmapFactory.decodeFile(FileUtils.getAbsolutePath(mApp, documents.get(0).getId(),
                    "images", pages.get(i).getFileName(), 0));
            // Samples the middle of the upper quarter (white paper) and of the lower quarter (fill
            // colour); for an image 400 high that is y = 100 and y = 300.
            assertSimilar(Color.WHITE, image.getPixel(image.getWidth() / 2, image.getHeight() / 4));
            assertSimilar(lower[i], image.getPixel(image.getWidth() / 2, image.getHeight() * 3 / 4));
        }
    }

    /**
     * Passes when each of red, green and blue differs by less than 40, which leaves room for
     * rendering and compression; a failure shows the actual colour in hex.
     */
    private static void assertSimilar(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void aPenMemoFileOnADeviceWithoutPenAMissingPdfAndATextGivenAsPdfAreRefused() throws Exception {
        SharedFileProvider.sFile = new File(exportedMemo("drawn"));
        // A real .lqm under an .lqx name and the pen memo type; the screen refuses it while
        // opening, without asking.
        SharedFileProvider.sName = "drawing.lqx";
        Intent lqx = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.example.files/drawing"), "application/x-penux");
        Activity activity = open(lqx);
        assertTrue(activity.isFinishing());
        assertEquals(mApp.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());

        Intent pdf = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(new File(mApp.getFilesDir(), "gone.pdf")), "application/pdf");
        activity = open(pdf, PDFImportActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(mApp.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
        // Neither refusal left any text in "My memos".
        assertTrue(ImportExportTest.texts(mApp).isEmpty());

        // a file that is not a PDF, handed over as one: asked, tried, refused
        File text = new File(mApp.getFilesDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("just text".getBytes("UTF-8"));
        }
        activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(text), "application/pdf"),
                PDFImportActivity.class);
        importWithYes(activity);
        assertEquals(mApp.getString(R.string.failed_to_import), ShadowToast.getTextOfLatestToast());
        // The failed PDF import left nothing in "Documents".
        assertTrue(new MemoFacade(mApp).getMemos(CategoryUtils.getDefaultCategoryId(mApp, "Documents"), 0).isEmpty());
    }
}
