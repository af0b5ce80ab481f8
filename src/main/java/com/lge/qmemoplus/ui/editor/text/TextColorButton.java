/*
 * Draws an ImageButton showing a color swatch tinted with the chosen color, with a text glyph
 * bitmap on top. The three source bitmaps are loaded once at construction, and the Context is
 * stored first because loading reads resources through it. setColor stores the color and
 * invalidates, and draw tints and centers the bitmaps, with a separate greyed look when the button
 * is disabled.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class TextColorButton extends ImageButton {
    private Bitmap mBitmap;
    private BitmapDrawable mDisableColorBG = null;
    private Bitmap mDisableColorBGBitmap = null;
    private Paint mPaint;
    private int mColor;
    private Context mContext;
    private Bitmap mTextBitmap;

    private Paint mDisablePaint;
    private Paint mTextPaint;

    public TextColorButton(Context context) {
        super(context);
        mContext = context;
        initPenButton();
    }

    public TextColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPenButton();
    }

    public TextColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initPenButton();
    }

    private void initPenButton() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Join.ROUND);

        mPaint = paint;
        mDisablePaint = new Paint();
        mTextPaint = new Paint();

        mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.qmemo_menu_sel_color, null)).getBitmap();
        mDisableColorBG = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.qmemo_menu_sel_color_disable, null);
        mDisableColorBGBitmap = mDisableColorBG.getBitmap();
        mTextBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.qmemo_menu_sel_color_text, null)).getBitmap();
    }

    public void setColor(int color) {
        // A color of 0 is stored as black, so getColor never returns 0 after this call.
        if (color == 0) {
            mColor = Color.BLACK;
        } else {
            mColor = color;
        }

        mPaint.setColor(mColor);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The subtraction and halving are int arithmetic before the float conversion. For example,
        // a 48-pixel canvas with a 25-pixel bitmap gives 23 / 2 = 11.
        float centerX = (canvas.getWidth() - mBitmap.getWidth()) / 2;
        float centerY = (canvas.getHeight() - mBitmap.getHeight()) / 2;
        // SRC_ATOP paints mColor over the swatch's opaque pixels and keeps its transparent
        // outline.
        mPaint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP));
        if (!isEnabled()) {
            // When disabled, the disabled background and the text glyph are both recolored with
            // one color resource, and mColor is not shown.
            mDisablePaint.setColorFilter(new PorterDuffColorFilter(mContext.getColor(R.color.primary_text_default_material_light_40), PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(mDisableColorBGBitmap, centerX, centerY, mDisablePaint);
            canvas.drawBitmap(mTextBitmap, centerX, centerY, mDisablePaint);
        } else {
            // When enabled, the glyph follows the theme's primary text color, so it stays readable
            // whatever swatch color is chosen.
            mTextPaint.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary), PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(mBitmap, centerX, centerY, mPaint);
            canvas.drawBitmap(mTextBitmap, centerX, centerY, mTextPaint);
        }
    }

    public int getColor() {
        return mColor;
    }
}
