/*
 * Image button that overlays a pen preview on its normal drawable: a pen-type bitmap is drawn
 * centered over the image, and for five drawing pen types a matching tint bitmap is drawn on top,
 * recolored with the current pen color. It receives pen type and color through setPenButtonPreview
 * and setColor, or as a PenStatusChangeListener, and each update invalidates the view so the next
 * draw reflects it. Calligraphy font types and setUseStaticDrawable(true) suppress the overlay. It
 * also records window attachment for IFloatingWindow.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;
import com.lge.qmemoplus.ui.editor.penprime.popup.PenStatusChangeListener;

public class ToolBarButton extends ImageView implements PenStatusChangeListener, IFloatingWindow {

    /**
     * Paint for the tint overlay; its color filter is replaced on every tinted draw with the
     * current pen color.
     */
    protected Paint mPaint;
    protected Paint mPenPreviewPaint;
    /**
     * Tint drawable chosen by setTintSettings during draw; it stays null until a tintable pen type
     * is first drawn.
     */
    protected BitmapDrawable mColor = null;
    protected Context mContext;
    protected int mPenColor;
    /**
     * Pen-type image drawn under the tint; it starts as the default pen image and is reloaded if
     * it is null at draw time.
     */
    protected Bitmap mPenPreviewBitmap = null;
    private int mPenType;
    private boolean mUseStaticDrawable;
    private boolean mIsAddedWindow;
    private boolean mIsPrestoMode = false;

    private int mPenPreviewColor = R.color.color_action_bar_icon;

    public ToolBarButton(Context context) {
        super(context);
        mContext = context;
        initPenButton();
    }

    public ToolBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initPenButton();
    }

    public ToolBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPenButton();
    }

    protected void initPenButton() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(0xFF000000);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPenPreviewPaint = new Paint();
        // Default preview image, so draw has something to show before setPenButtonPreview is
        // called.
        mPenPreviewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qmemo_menu_pen_02);

        this.invalidate();
    }

    public void setPenButtonPreview(final int penType, final int penColor) {
        // The image resource comes from ToolBarConfig.Pen for the given type; type and color are
        // stored together and the view is invalidated so the next draw uses both.
        int mPenResourceId = getResourceId(penType);
        mPenPreviewBitmap = BitmapFactory.decodeResource(mContext.getResources(), mPenResourceId);

        mPenColor = penColor;
        mPenType = penType;
        this.invalidate();
    }

    public void setPrestoMode(final boolean state) {
        mIsPrestoMode = state;
    }

    protected int getResourceId(final int penType) {
        return ToolBarConfig.Pen.getResource(penType);
    }

    public void setColor(final int penColor) {

        // 0 is treated as unset and replaced by opaque black, so fully transparent black
        // (0x00000000) is never stored.
        if (penColor == 0) {
            mPenColor = Color.BLACK;
        } else {
            mPenColor = penColor;
        }
        mPaint.setColor(mPenColor);
        this.invalidate();
    }

    public int getPenColor() {
        return mPenColor;
    }

    public int getPenType() {
        return mPenType;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Static mode keeps only the image drawn by super.draw.
        if (mUseStaticDrawable) {
            return;
        }

        // These pen types have no preview drawn over the button
        if (mPenType == ToolBarConfig.CALLIGRAPHY_FONT_FIRST
                || mPenType == ToolBarConfig.CALLIGRAPHY_FONT_SECOND
                || mPenType == ToolBarConfig.CALLIGRAPHY_FONT_THIRD
                || mPenType == ToolBarConfig.CALLIGRAPHY_FONT_SYSTEM) {
            return;
        }

        // Despite the names, these hold the full canvas width and height; getTranslatedPosition
        // halves the difference to center each bitmap.
        final int CENTER_X_POS = canvas.getWidth();
        final int CENTER_Y_POS = canvas.getHeight();

        if (mPenPreviewBitmap == null) {
            mPenPreviewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qmemo_menu_pen_02);
        }

        // Draw the pen preview bitmap centered.
        canvas.drawBitmap(mPenPreviewBitmap,
                getTranslatedPosition(CENTER_X_POS, mPenPreviewBitmap.getWidth()),
                getTranslatedPosition(CENTER_Y_POS, mPenPreviewBitmap.getHeight()),
                mPenPreviewPaint);

        // Only these five types have tint bitmaps; any other type shows just the untinted preview.
        if (mPenType == ToolBarConfig.NORMAL_PEN
                || mPenType == ToolBarConfig.CALLIGRAPHIC_PEN
                || mPenType == ToolBarConfig.BALL_PEN
                || mPenType == ToolBarConfig.HIGHLIGHTER
                || mPenType == ToolBarConfig.CHARCOAL) {
                // The tint drawable is reloaded from resources on every draw of these types, so
                // mColor always matches mPenType before it is used.
                setTintSettings(mPenType);

            Bitmap colorbitmap = mColor.getBitmap();
            // SRC_ATOP with the pen color as source paints that color only where the tint bitmap
            // has alpha, keeping its shape; for example, a red pen turns the opaque pixels red and
            // leaves transparent pixels clear.
            mPaint.setColorFilter(new PorterDuffColorFilter(mPenColor, PorterDuff.Mode.SRC_ATOP));

            canvas.drawBitmap(colorbitmap,
                    getTranslatedPosition(CENTER_X_POS, colorbitmap.getWidth()),
                    getTranslatedPosition(CENTER_Y_POS, colorbitmap.getHeight()),
                    mPaint);
        }
    }

    protected void setTintSettings(int penType) {
        switch (penType) {
            case ToolBarConfig.NORMAL_PEN:
                mColor = (BitmapDrawable) mContext.getDrawable(R.drawable.qmemo_menu_pen_01_tint);
                break;

            case ToolBarConfig.CALLIGRAPHIC_PEN:
                mColor = (BitmapDrawable) mContext.getDrawable(R.drawable.qmemo_menu_pen_02_tint);
                break;

            case ToolBarConfig.BALL_PEN:
                mColor = (BitmapDrawable) mContext.getDrawable(R.drawable.qmemo_menu_pen_03_tint);
                break;

            case ToolBarConfig.HIGHLIGHTER:
                mColor = (BitmapDrawable) mContext.getDrawable(R.drawable.qmemo_menu_pen_04_tint);
                break;

            case ToolBarConfig.CHARCOAL:
                mColor = (BitmapDrawable) mContext.getDrawable(R.drawable.qmemo_menu_pen_05_tint);
                break;

            default:
                break;
        }
    }

    protected void setUseStaticDrawable(final boolean value) {
        mUseStaticDrawable = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment state backs isAddedWindow from IFloatingWindow and is set after the
        // superclass callback completes.
        mIsAddedWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAddedWindow = false;
    }

    @Override
    public boolean isAddedWindow() {
        return mIsAddedWindow;
    }

    @Override
    public void onColorChanged(int color) {
        setColor(color);
    }

    @Override
    public void onPenChanged(int penType, int penColor) {
        setPenButtonPreview(penType, penColor);
    }

    public void setPenPreviewColor(int color) {
        mPenPreviewColor = color;
    }

    protected int getTranslatedPosition(final int position, final int imageSize) {
        // Offset that centers an image in a span: a span of 96 and an image of 48 give 24. An
        // image larger than the span gives a negative offset, so 40 and 48 give -4 and the image
        // overhangs both edges equally.
        return (int) ((position - imageSize) / 2f);
    }
}
