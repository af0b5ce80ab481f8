package com.lge.qmemoplus;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Host stand-in for Android's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose
 * native part a plain host lacks: the PDF that the file descriptor holds is read with PDFBox, which
 * gives the page count and sizes (in points) and draws a page over the given bitmap, scaled to fill
 * it (the app passes no clip and no transform). Registered for every run in robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class HostPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument mDocument;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        mDocument = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return mDocument.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            mDocument.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private PDDocument mDocument;
        private PDRectangle mBox;
        private int mIndex;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            mDocument = ((HostPdfRenderer) Shadow.extract(renderer)).mDocument;
            mBox = mDocument.getPage(index).getCropBox();
            mIndex = index;
        }

        @Implementation
        protected int getWidth() {
            return (int) mBox.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) mBox.getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            int w = destination.getWidth();
            int h = destination.getHeight();
            BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = page.createGraphics();
            g.setBackground(new Color(0, true));
            try {
                new PDFRenderer(mDocument).renderPageToGraphics(mIndex, g, w / mBox.getWidth(), h / mBox.getHeight());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            g.dispose();
            // The page is drawn over what the bitmap already holds, as Android's renderer does.
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            out.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D over = out.createGraphics();
            over.drawImage(page, 0, 0, null);
            over.dispose();
            out.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
