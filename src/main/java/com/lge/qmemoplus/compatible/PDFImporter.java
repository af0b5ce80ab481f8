/*
 * Renders each PDF page into a white-backed bitmap at 1.5 times the page size and saves it as a
 * temporary image. The images are grouped into memos in the default "Documents" category, at most
 * 100 images per memo. start opens the file read-only and hands a PdfRenderer to renderPDF, and
 * its finally block closes both the renderer and the descriptor. renderPDF calls saveMemo each
 * time 100 paths accumulate and once more for the remainder. saveMemo creates a memo, inserts the
 * images and marks the memo as needing sync. The id returned is that of the first memo saved
 * successfully, or -1.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class PDFImporter implements ImportInterface {
    private static final String TAG = PDFImporter.class.getSimpleName();
    private long mCategoryId;
    private Context mContext;

    public PDFImporter(Context context) {
        this.mContext = context;
        this.mCategoryId = CategoryUtils.makeDefaultCategory(context, "Documents");
    }

    /**
     * Returns -1 for a missing or empty file, or when opening or rendering throws one of the
     * caught exceptions; otherwise it returns renderPDF's result.
     */
    public long start(String filePath) {
        long memoId = -1;
        long startTime = System.currentTimeMillis();
        File file = new File(filePath);
        if (!file.exists()) {
            return -1;
        }
        if (file.length() < 1) {
            return -1;
        }
        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            memoId = renderPDF(pdfRenderer);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "[startImport] FileNotFoundException");
        } catch (IOException e) {
            Log.d(TAG, "[startImport] IOException");
        } catch (SecurityException e) {
            Log.d(TAG, "[startImport] SecurityException");
        } finally {
            // The finally block runs on success and on failure; the renderer is closed before its
            // descriptor, and the descriptor may still be null if open threw.
            if (pdfRenderer != null) {
                pdfRenderer.close();
                Log.d(TAG, "[startImport] close renderer");
            }
            FileUtils.closeStream(fileDescriptor);
            Log.d(TAG, "[startImport] close stream");
        }
        Log.d(TAG, "[start] return memoId " + memoId);
        long endTime = System.currentTimeMillis();
        // Elapsed time is reduced to whole seconds, so 125000 ms becomes 125 s and is logged as 2
        // Min, 5 Sec.
        long gap = (endTime - startTime) / 1000;
        Log.d(TAG, "[start] pdf import time " + (gap / 60) + " Min , " + (gap % 60) + " Sec.");
        return memoId;
    }

    public long start(Uri uri) {
        return 0;
    }

    private long renderPDF(PdfRenderer pdfRenderer) {
        Log.d(TAG, "[renderPDF] renderPDF");
        ArrayList<String> contentList = new ArrayList();
        ArrayList<Integer> typeList = new ArrayList();
        int pageCount = pdfRenderer.getPageCount();
        Log.d(TAG, "[renderPDF] pageCount is " + pageCount);
        long memoId = -1;
        // A document with no pages creates no memo.
        if (pageCount < 1) {
            return -1;
        }
        for (int n = 0; n < pageCount; n++) {
            // Checking before each page caps a memo at 100 saved images. If every page saves, a
            // 250-page file yields memos for pages 0–99 and 100–199 here, and pages 200–249 after
            // the loop.
            if (contentList.size() >= 100) {
                memoId = getFirstMemoId(saveMemo(contentList, typeList), memoId);
                contentList.clear();
                Log.d(TAG, "[renderPDF] create new memo, current page " + n);
            }
            PdfRenderer.Page page = pdfRenderer.openPage(n);
            if (page != null) {
                // A 612 by 792 page gives a 918 by 1188 ARGB bitmap.
                Bitmap bitmap = Bitmap.createBitmap((int) (((float) page.getWidth()) * 1.5f), (int) (((float) page.getHeight()) * 1.5f), Bitmap.Config.ARGB_8888);
                // The colour -1 is opaque white, so transparent page areas come out white.
                new Canvas(bitmap).drawColor(-1);
                page.render(bitmap, null, null, 1);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                String imagePathAndFileFullName = getTempImagePathAndName(n);
                File file = new File(imagePathAndFileFullName);
                BitmapUtils.saveBitmapToFile(new File(imagePathAndFileFullName), bitmap);
                // Only pages whose image file was actually written are added, so a failed save
                // skips that page without stopping the import.
                if (file.exists()) {
                    contentList.add(imagePathAndFileFullName);
                    typeList.add(Integer.valueOf(1));
                }
            }
        }
        // Flushes the pages left over after the last full batch of 100.
        if (contentList.size() > 0) {
            memoId = getFirstMemoId(saveMemo(contentList, typeList), memoId);
        }
        return memoId;
    }

    private long saveMemo(ArrayList<String> contentList, ArrayList<Integer> typeList) {
        MemoFacade memoFacade = new MemoFacade(this.mContext);
        Memo memo = MemoConstruct.getDefaultMemo(this.mContext);
        memo.setCategoryId(this.mCategoryId);
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(this.mContext));
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
        memo.setColor(MemoColorManager.instance(this.mContext).getMemoDefaultColor());
        // Saved with SYNC_STATUS_NO_NEED to get an id; when the save returns -1, no objects are
        // inserted.
        long id = memoFacade.saveMemo(memo);
        memo.setId(id);
        if (id == -1) {
            return -1;
        }
        memo.setUid(UUID.randomUUID().toString());
        new InsertObjectManager(this.mContext, memo).insertObjectList(contentList, typeList, false, false);
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        memoFacade.updateMemo(memo);
        return id;
    }

    private String getTempImagePathAndName(int pageNum) {
        StringBuilder imagePathAndFileFullName = new StringBuilder();
        imagePathAndFileFullName.append(FileUtils.getQMemoPlusImageTempDir(this.mContext));
        imagePathAndFileFullName.append(File.separator);
        // The name combines the current time with the page number, giving names such as
        // <millis>_3.jpg.
        imagePathAndFileFullName.append(String.valueOf(System.currentTimeMillis()));
        imagePathAndFileFullName.append("_");
        imagePathAndFileFullName.append(pageNum);
        imagePathAndFileFullName.append(".jpg");
        return imagePathAndFileFullName.toString();
    }

    /**
     * Keeps the first id that is not -1. A failed first batch therefore lets a later batch's id
     * become the result.
     */
    private long getFirstMemoId(long currentMemoId, long firstMemoId) {
        return firstMemoId == -1 ? currentMemoId : firstMemoId;
    }
}
