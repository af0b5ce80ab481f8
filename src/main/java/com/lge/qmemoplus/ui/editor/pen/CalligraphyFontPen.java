package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.lge.qmemoplus.ui.editor.pen.settings.FontPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;

import java.io.File;

/**
 * The text that handwriting recognition made of the strokes written with the font pen, drawn in
 * the calligraphy font over the area the strokes covered. It takes its colour, opacity, font and
 * scroll offset from the pen the strokes were written with.
 */
public class CalligraphyFontPen extends PathBasePen {
    private final RectF mRect;
    private final Paint mTextPaint;
    private String mText = "";

    public CalligraphyFontPen(Context context, RectF rect, IPen writtenPen) {
        super(context, writtenPen != null ? writtenPen.getSetting() : null, 1.0f);
        mRect = new RectF(rect);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        IPenSetting setting = getSetting();
        if (setting != null) {
            mTextPaint.setColor(setting.getColor());
            mTextPaint.setAlpha(setting.getAlpha());
            mTextPaint.setTypeface(getTypeface(setting));
        }
        if (writtenPen != null) {
            setOffsetY(writtenPen.getOffsetY());
        }
    }

    private static Typeface getTypeface(IPenSetting setting) {
        if (setting instanceof FontPenSetting) {
            String path = ((FontPenSetting) setting).getCustomFontPath();
            if (path != null && new File(path).isFile()) {
                try {
                    return Typeface.createFromFile(path);
                } catch (RuntimeException e) {
                    // falls back to the default face below
                }
            }
        }
        return Typeface.DEFAULT;
    }

    public void setCalligraphyText(String text) {
        mText = text == null ? "" : text;
    }

    public String getCalligraphyText() {
        return mText;
    }

    /**
     * The text fills the height of the written area and is narrowed to fit its width.
     */
    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(mText) || mRect.height() <= 0) {
            return;
        }
        mTextPaint.setTextSize(mRect.height());
        float width = mTextPaint.measureText(mText);
        if (width > mRect.width() && width > 0 && mRect.width() > 0) {
            mTextPaint.setTextSize(mRect.height() * mRect.width() / width);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mText, mRect.left, baseline, mTextPaint);
    }

    @Override
    public Rect getUpdatedRegion() {
        Rect rect = new Rect();
        mRect.roundOut(rect);
        return rect;
    }
}
