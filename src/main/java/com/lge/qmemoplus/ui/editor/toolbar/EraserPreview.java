/*
 * Draws the eraser preview shown in the eraser selector popups: one horizontal stroke, drawn with
 * an eraser pen built from the shared pen manager's current setting. buildPath places the line,
 * buildPreviewPen prepares the offscreen canvas and creates the pen, and drawPreview strokes the
 * path onto that canvas and copies the bitmap to the view. Inside a ScratchActivity the canvas
 * gets a solid popup colour and a rounded card; elsewhere it is cleared to transparent. The pen
 * manager must be set before buildPath or buildPreviewPen run, because both read its setting.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.coloring.ScratchActivity;
import com.lge.qmemoplus.ui.editor.pen.PathBasePen;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class EraserPreview extends PenPreview {
    private static final String TAG = EraserPreview.class.getSimpleName();

    /**
     * Kept so buildPreviewPen can check whether the host is a ScratchActivity.
     */
    private Context mContext;
    private Paint mBackgroundColorPaint;

    public EraserPreview(Context context) {
        super(context);
        mContext = context;
        initPreview();
    }

    public EraserPreview(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which already calls initPreview.
        this(context, attrs, 0/*defStyleAttr*/);
        mContext = context;
    }

    public EraserPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPreview();
    }

    /**
     * Takes the default background colour from the theme's hint text colour and creates the paint
     * that fills the rounded card in the scratch variant.
     */
    protected void initPreview() {
        mBGColor = ThemeUtils.getColor(getContext(), android.R.attr.textColorHint);
        mBackgroundColorPaint = new Paint();
        mBackgroundColorPaint.setColor(mBGColor);
    }

    @Override
    protected void buildPath(int width, int height) {
        float padding = getContext().getResources().getDimension(
                R.dimen.popup_eraser_new_selector_preview_padding_width);
        // The line is inset by the padding plus half the scaled stroke width, so the round ends
        // stay inside the view; e.g. width 40 on a 1080 px device gives 40 * 0.75 / 2 = 15 px
        // beyond the padding.
        float lineStart = padding + ((mPenManager.getPenSetting().getWidth() * (mDeviceWidth / 1440f))/2f);
        float lineY = height / 2f;

        // Reset first so each rebuild replaces the line instead of adding a second segment.
        mPath.reset();
        mPath.moveTo(lineStart, lineY);
        mPath.lineTo(width - lineStart, lineY);
    }

    /**
     * Left empty because the eraser preview uses only the straight path.
     */
    @Override
    protected void buildLinePointList(int width, int height) {
    }

    @Override
    protected void buildPreviewPen() {
        // Creates the bitmap and canvas lazily, sized to the view's current size.
        if (mCanvas == null) {
            buildBaseBitmap(getWidth(), getHeight());
        }
        if (mContext instanceof ScratchActivity) {
            mCanvas.drawColor(getResources().getColor(R.color.scratch_pen_popup_bg_color));
            mBackgroundColorPaint.setColor(getResources().getColor(R.color.scratch_pen_preview_bg_color));
            int radius = getResources().getDimensionPixelSize(R.dimen.eraser_preview_round);
            mCanvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mBackgroundColorPaint);
        } else {
            // CLEAR mode wipes the bitmap to transparent so strokes from the previous draw do not
            // remain.
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // set pen for preview
        mPen = PenManager.createPen(getContext(), IPenSetting.PenType.ERASER, mPenManager.getPenSetting(), mDeviceWidth, 1);
        mPen.setSetting(mPenManager.getPenSetting());
    }

    @Override
    protected void drawPreview(Canvas canvas) {
        if (mCanvas == null) {
            return;
        }
        if (mPen == null) {
            return;
        }
        // If the created pen is not a PathBasePen the cast fails, the stroke is skipped, and the
        // bitmap is still copied with only its background.
        try {
            mCanvas.drawPath(mPath, ((PathBasePen) mPen).getPaint());
        } catch (ClassCastException e) {
            Log.d(TAG, "ClassCastException " + e.getMessage());
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Only stores the colour in the inherited mBGColor field; the card paint keeps the colour set
     * in initPreview or buildPreviewPen.
     */
    public void setPreviewBackgroundColor(int color) {
        mBGColor = color;
    }
}
