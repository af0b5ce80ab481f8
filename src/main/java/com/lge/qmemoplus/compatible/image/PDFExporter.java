/*
 * Builds a PDF in memory with Android's PdfDocument, one fixed-size page per bitmap, and writes it
 * to a file. All createPage calls must come before releasePDF, which writes the document and then
 * closes it. The start time taken at construction is used to log the total export time.
 */
package com.lge.qmemoplus.compatible.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFExporter {
    private static final String TAG = PDFExporter.class.getSimpleName();
    private PdfDocument mDocument;
    private int mPageWidth;
    private int mPageHeight;
    private long mStartTime;

    public PDFExporter(Context appContext, int pageWidth, int pageHeight) {
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mDocument = new PdfDocument();
        mStartTime = System.currentTimeMillis();
    }

    public boolean createPage(Bitmap pageImage, int pageNumber) {
        Log.d(TAG, "[createPage] export page " + pageNumber);
        long startTime = System.currentTimeMillis();
        if (pageImage == null) {
            return false;
        }
        // Each page uses the width and height given to the constructor. The bitmap is drawn
        // unscaled at the origin, so a larger bitmap is cut off at the right and bottom and a
        // smaller one leaves blank space.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, pageNumber).create();
        PdfDocument.Page page = mDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        canvas.drawBitmap(pageImage, new Matrix(), paint);
        // The page must be finished before the next startPage, since PdfDocument allows only one
        // open page at a time.
        mDocument.finishPage(page);
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "[createPage] export page end " + pageNumber + " time " + (endTime - startTime) + " ms ");
        return true;
    }

    /**
     * Returns false if the file cannot be opened or written. The document is closed in the finally
     * block on every path, so no pages can be added afterwards.
     */
    public boolean releasePDF(String outputPath) {
        File myFile;
        myFile = new File(outputPath);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(myFile);
            mDocument.writeTo(os);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            mDocument.close();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.d(TAG, "[createPage] fos IOException");
                }
            }
        }
        // Logs the page count and the time elapsed since construction, not since the first page.
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "[createPage] export PDF " + mDocument.getPages().size() + " time " +
                (endTime - mStartTime) + " ms ");
        return true;
    }
}
