/*
 * Widget image view that keeps an image no taller than three times its width. Both bitmap decoding
 * and layout sizing apply MAX_HEIGHT_RATIO, so the loaded bitmap and the view's bounds follow the
 * same limit.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class QWidgetLongImageView extends QSimpleImageView {
    public static final int MAX_HEIGHT_RATIO = 3;
    QWidgetLongImageView(Context context) {
        super(context);
    }

    @Override
    protected Bitmap loadBitmap(Uri uri, String imagePath, float diskRotateAngle, int maxWidth, int maxHeight) {
        try {
            return QImageViewUtils.loadBitmapByUri(mContext, uri, diskRotateAngle, maxWidth, maxHeight, MAX_HEIGHT_RATIO);
        } catch (SecurityException e) {
            requestReloadCurrentWidget();
            return null;
        }
    }

    @Override
    public void setLayout(int width, int height) {
        // Height is capped at width times the ratio: a width of 200 with a requested height of 900
        // becomes 200 by 600.
        super.setLayout(width, Math.min(width * MAX_HEIGHT_RATIO, height));
    }

    @Override
    public int getType() {
        return IMAGE_TYPE_LONG_WIDGET;
    }
}
