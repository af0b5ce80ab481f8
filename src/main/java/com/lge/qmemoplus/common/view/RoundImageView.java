/*
 * Draws an image view's content clipped to a rectangle with selectively rounded corners, inset by
 * a clip padding, with an optional outline. Corner radii live in an eight-float array that is
 * rebuilt whenever the size or the corner mask changes. onDraw rebuilds the clip path from the
 * current view size on every pass. Plain drawables are clipped with Canvas.clipPath. When scaling
 * is enabled and the drawable is a BitmapDrawable, the path is painted into an offscreen layer as
 * a mask and the bitmap is composited onto it with SRC_IN. The stroke is drawn last, outside any
 * layer.
 */
package com.lge.qmemoplus.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class RoundImageView extends GifImageView {

    /**
     * Corner bit flags, combined with |; for example LEFT_TOP | RIGHT_TOP rounds only the top
     * edge.
     */
    public static final int CORNER_NONE = 0x00;
    public static final int LEFT_TOP = 0x01;
    public static final int RIGHT_TOP = 0x02;
    public static final int RIGHT_BOTTOM = 0x04;
    public static final int LEFT_BOTTOM = 0x08;
    public static final int CORNER_ALL =
            LEFT_TOP | RIGHT_TOP | RIGHT_BOTTOM | LEFT_BOTTOM;

    /**
     * Four corners, each with an x and a y radius, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private static final int CORNER_XY_COUNT = 8;
    /**
     * These three fields are shared by setXfermode and restoreXfermode, so the two must be called
     * as a pair within one onDraw.
     */
    private int mCanvasSaveCount;
    private Paint mDrawablePaint;
    private Xfermode mOldXfermode;

    private RectF mClipRectF = new RectF();
    private RectF mDisplayRectF = new RectF();
    private Path mClipPath = new Path();
    private float mRoundSize;
    private int mRoundType;
    private float[] mRoundCorner = new float[CORNER_XY_COUNT];
    private float mClipPadding = 0;
    private boolean mScaleEnable = false;
    private Paint mStrokePaint = null;
    /**
     * When set, onDraw shrinks the vertical clip padding by twice the radius on one or both edges.
     */
    private boolean mIsLongImage = false;

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Defaults to all four corners rounded with the item_round_inner dimension and an inset of
     * object_background_margin.
     */
    private void init() {
        setRound(getContext().getResources().getDimension(R.dimen.item_round_inner), CORNER_ALL);
        setClipPadding(getContext().getResources().getDimension(R.dimen.object_background_margin));
    }

    public void setIsLongImage(boolean isLong) {
        mIsLongImage = isLong;
    }

    /**
     * Keeps the current corner mask and replaces only the radius. Like the other setters, nothing
     * here invalidates the view, so the change shows at the next draw.
     */
    public void setRoundSize(float roundSize) {
        setRound(roundSize, mRoundType);
    }

    public void setRoundType(int roundType) {
        setRound(mRoundSize, roundType);
    }

    public void setRound(float roundSize, int roundType) {
        mRoundSize = roundSize;
        mRoundType = roundType;
        setRoundCorner(roundSize);
    }

    /**
     * A width of exactly zero removes the outline. Any other value builds a new stroke paint
     * coloured from the app theme context.
     */
    public void setRoundStroke(float stroke) {
        if (Float.compare(stroke, 0.0f) == 0) {
            mStrokePaint = null;
            return;
        }
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStrokeWidth(stroke);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        Context context = ThemeUtils.getAppThemeContext(getContext());
        mStrokePaint.setColor(context.getColor(R.color.primary_text_default_material_light_40));
    }

    /**
     * Clears every radius first, so a corner dropped from the mask goes back to square. It then
     * sets both radii of each flagged corner; for example type 0x05 (LEFT_TOP | RIGHT_BOTTOM)
     * fills indexes 0, 1, 4 and 5 and leaves the rest at 0.
     */
    private void setRoundCorner(float roundSize) {
        for (int i = 0; i < CORNER_XY_COUNT; i++) {
            mRoundCorner[i] = 0;
        }
        if ((mRoundType & LEFT_TOP) == LEFT_TOP) {
            mRoundCorner[0] = roundSize;
            mRoundCorner[1] = roundSize;
        }
        if ((mRoundType & RIGHT_TOP) == RIGHT_TOP) {
            mRoundCorner[2] = roundSize;
            mRoundCorner[3] = roundSize;
        }
        if ((mRoundType & RIGHT_BOTTOM) == RIGHT_BOTTOM) {
            mRoundCorner[4] = roundSize;
            mRoundCorner[5] = roundSize;
        }
        if ((mRoundType & LEFT_BOTTOM) == LEFT_BOTTOM) {
            mRoundCorner[6] = roundSize;
            mRoundCorner[7] = roundSize;
        }
    }

    public void setClipPadding(float clipPadding) {
        mClipPadding = clipPadding;
    }

    public void setScaleEnable(boolean scaleEnable) {
        mScaleEnable = scaleEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable imgDrawable = getDrawable();
        boolean isBitmapDrawable = imgDrawable != null && imgDrawable instanceof BitmapDrawable;
        // The layer-mask path runs only when scaling is enabled and the drawable is a bitmap;
        // every other case uses a hard clip.
        boolean isBitmapMode = mScaleEnable && isBitmapDrawable;

        int width = getWidth();
        int height = getHeight();
        float paddingTop = mClipPadding;
        float paddingBottom = mClipPadding;
        // The switch matches exact mask values, so CORNER_ALL falls to default. With padding 8 and
        // radius 4: CORNER_NONE gives top 0 and bottom 0, LEFT_TOP | RIGHT_TOP gives top 8 and
        // bottom 0, and any other mask gives top 0 and bottom 8.
        if (mIsLongImage) {
            switch (mRoundType) {
                case RoundImageView.CORNER_NONE:
                    paddingBottom -= mRoundSize * 2;
                    paddingTop = paddingBottom;
                    break;
                case RoundImageView.LEFT_TOP | RoundImageView.RIGHT_TOP:
                    paddingBottom -= mRoundSize * 2;
                    break;
                default:
                    paddingTop -= mRoundSize * 2;
            }
        }
        mClipRectF.set(mClipPadding, paddingTop, width - mClipPadding, height - paddingBottom);
        mDisplayRectF.set(0, 0, width, height);

        // The path object is reused every frame, so it is emptied before the new rounded rect is
        // added.
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRectF, mRoundCorner, Path.Direction.CW);

        if (!isBitmapMode) {
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            drawStroke(canvas);
        } else {
            // The steps run in a fixed order: the layer gets the mask, super.onDraw draws the
            // bitmap through the SRC_IN paint, and restore composites the layer. The stroke comes
            // after the restore, so it lands on the main canvas unmasked.
            setXfermode(canvas, imgDrawable);
            setClipPath(mClipPath);
            super.onDraw(canvas);
            restoreXfermode(canvas);
            drawStroke(canvas);
        }
    }

    protected void setXfermode(Canvas canvas, Drawable bitmapDrawable) {
        mDrawablePaint = ((BitmapDrawable) bitmapDrawable).getPaint();
        // The layer covers the view bounds, and the save count is kept so restoreXfermode can
        // return to exactly this level.
        mCanvasSaveCount = canvas.saveLayer(mDisplayRectF, null, Canvas.ALL_SAVE_FLAG);
        // mapRect overwrites mDisplayRectF in place with the bounds under the image matrix. The
        // layer bounds were already taken, and onDraw resets the rect on each pass.
        getImageMatrix().mapRect(mDisplayRectF);
        mDrawablePaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The mask is painted with the drawable's own paint in round_image_view_color, or in
        // transparent while mIsPlay is set.
        int color = getContext().getColor(R.color.round_image_view_color);
        if (mIsPlay) {
            color = Color.TRANSPARENT;
        }
        mDrawablePaint.setColor(color);
        canvas.drawPath(mClipPath, mDrawablePaint);
        mOldXfermode = mDrawablePaint.getXfermode();
        // From here the drawable's paint draws only where the layer already holds the mask's
        // alpha, so the bitmap ends up clipped to the rounded shape.
        mDrawablePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * The paint belongs to the drawable, so its previous transfer mode is put back before the
     * layer is composited; otherwise it would keep SRC_IN for later draws.
     */
    protected void restoreXfermode(Canvas canvas) {
        mDrawablePaint.setXfermode(mOldXfermode);
        canvas.restoreToCount(mCanvasSaveCount);
    }

    private void drawStroke(Canvas canvas) {
        if (mStrokePaint != null) {
            canvas.drawPath(mClipPath, mStrokePaint);
        }
    }
}
