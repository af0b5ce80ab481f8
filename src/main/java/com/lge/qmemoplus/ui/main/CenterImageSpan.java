/*
 * An ImageSpan that stretches the line's font metrics to the drawable's height and draws the image
 * shifted to line up with the text. getSize and draw both get the drawable through
 * getCashedDrawable. That method keeps it behind a WeakReference and reloads it with getDrawable
 * once the reference has been cleared.
 */
package com.lge.qmemoplus.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenterImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;
    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        Drawable d = getCashedDrawable();
        if (d == null) {
            return 0;
        }

        Rect rect = d.getBounds();

        float rate = 1;
        float height = rect.height();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // rate maps the font height onto the image height; a 60px image with ascent -30 and
            // descent 10 (40px) gives 1.5, so fm becomes ascent -45 and descent 15.
            rate = height / (fmPaint.descent - fmPaint.ascent);

            fm.ascent = Float.valueOf(fmPaint.ascent * rate).intValue();
            fm.descent = Float.valueOf(fmPaint.descent * rate).intValue();
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        // The width is the right edge of the bounds, which equals the drawable's width when its
        // left bound is 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable d = getCashedDrawable();
        if (d == null) {
            return;
        }

        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();

        int dHeight = d.getIntrinsicHeight();
        int fontHeight = paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent;

        // Example: bottom 100, bounds bottom 60, intrinsic height 60 and font height 40 give a y
        // offset of 100 - 60 + 10 = 50; the half difference is rounded down by integer division.
        canvas.translate(x, bottom - d.getBounds().bottom + (dHeight - fontHeight) / 2);

        d.draw(canvas);
        canvas.restore();
    }

    private Drawable getCashedDrawable() {
        Drawable d = null;

        if (mDrawableRef != null) {
            d = mDrawableRef.get();
        }

        if (d == null) {
            // The drawable is reloaded only when the weak reference has been cleared, and the new
            // one is stored for the next call.
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
