package com.lge.qmemoplus.ui.imported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lge.qmemoplus.compatible.image.MemoMultiPageExporter;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * A memo exported as page images. (The PDF form goes through android.graphics.pdf.PdfDocument,
 * whose native part this host lacks.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportPagesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 400_000, 200_000, 200_000);
    }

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
        exporter.exportMultiMemo(memo("page text"), MemoMultiPageExporter.EXPORT_TYPE_IMAGE, 0, null, true);
        List<android.net.Uri> pages = exporter.getExportedList();
        assertEquals(pages.toString(), 1, pages.size());
        Bitmap page = BitmapFactory.decodeFile(pages.get(0).getPath());
        assertTrue(pages.toString(), page != null && page.getWidth() > 0 && page.getHeight() > 0);
    }
}
