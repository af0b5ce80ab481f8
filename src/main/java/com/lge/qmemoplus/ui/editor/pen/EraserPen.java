/*
 * Pen that erases instead of painting, by turning the base stroke paint fully transparent.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;

public class EraserPen extends PathBasePen {
    public EraserPen(Context context, IPenSetting setting, float scale) {
        super(context, setting, scale);
        mPaint.setAlpha(0);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setMaskFilter(null);
        // SRC writes the transparent colour over the destination instead of blending, so stroked
        // pixels become transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaint.setAntiAlias(true);
    }
}
