/*
 * Holds the data for one crop shot, which the window and presenter share: the image's content Uri,
 * its file path, a rectangle flag and a bitmap decoded from the Uri. createBitmap must run after
 * setUri. Until it runs, getBitmap returns null. The window reads this bitmap to display the image
 * and to size the media store entry when saving.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.lge.qmemoplus.utils.media.BitmapUtils;

class CropShotManager implements ICropShotManager {
    private Context mContext;
    private Uri mUri;
    private Bitmap mBitmap;
    private String mFilePath;
    private boolean mIsRect;

    CropShotManager(Context context) {
        mContext = context;
    }

    @Override
    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public void setIsRectBitmap(boolean isRect) {
        mIsRect = isRect;
    }

    @Override
    public boolean isRectBitmap() {
        return mIsRect;
    }

    @Override
    public void createBitmap() {
        // Decodes from the current Uri each time it is called, replacing any earlier bitmap.
        mBitmap = BitmapUtils.decodeBitmapFromContentUri(mContext, mUri);
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    // Not used for now
    private Bitmap addShadow(final Bitmap bm, final int dstHeight, final int dstWidth,
                             final int color, final int size, final float dx,
                             final float dy) {
        // The result is dstWidth by dstHeight. The source is fitted and centered into a box
        // smaller by dx and dy, and the shadow is offset by (dx, dy). For example, 110x110 with dx
        // = dy = 10 fits the image into 100x100.
        Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);

        Matrix scaleToFit = new Matrix();
        RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        RectF dst = new RectF(0, 0, dstWidth - dx, dstHeight - dy);
        scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        Matrix dropShadow = new Matrix(scaleToFit);
        dropShadow.postTranslate(dx, dy);

        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskCanvas.drawBitmap(bm, scaleToFit, paint);
        // SRC_OUT keeps the offset copy only where the first draw left the mask empty. What
        // remains is the part of the shadow that shows outside the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(bm, dropShadow, paint);

        // The mask is blurred with radius size and tinted with color. The original is then drawn
        // over it at the fitted position. The mask is recycled and a new ARGB bitmap is returned.
        BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setMaskFilter(filter);
        paint.setFilterBitmap(true);

        Bitmap ret = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas retCanvas = new Canvas(ret);
        retCanvas.drawBitmap(mask, 0, 0, paint);
        retCanvas.drawBitmap(bm, scaleToFit, null);
        mask.recycle();

        return ret;
    }
}
