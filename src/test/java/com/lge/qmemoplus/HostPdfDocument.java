package com.lge.qmemoplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Host stand-in for Android's PDF writer (android.graphics.pdf.PdfDocument and the Page it hands
 * out), whose native part a plain host lacks: a started page's Canvas draws on a bitmap of the page's
 * size, finishing the page turns that bitmap into a PDF page (one pixel a point) in a PDFBox
 * document, which writeTo saves to the stream. Registered for every run in robolectric.properties.
 */
@Implements(PdfDocument.class)
public class HostPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private final PDDocument mDocument = new PDDocument();
    private Bitmap mPage;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        mPage = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(mPage)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        int w = mPage.getWidth();
        int h = mPage.getHeight();
        int[] pixels = new int[w * h];
        mPage.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        PDPage pdfPage = new PDPage(new PDRectangle(w, h));
        mDocument.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(mDocument, pdfPage)) {
            content.drawImage(LosslessFactory.createFromImage(mDocument, image), 0, 0, w, h);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ReflectionHelpers.<List<PdfDocument.PageInfo>>getField(realDocument, "mPages").add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        mDocument.save(out);
    }

    @Implementation
    protected void close() {
        try {
            mDocument.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
