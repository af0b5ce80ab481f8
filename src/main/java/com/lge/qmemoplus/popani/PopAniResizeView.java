/*
 * Draws the resize frame: an accent rectangle over a thicker shadow outline around mHandlerArea,
 * plus eight handle bitmaps at the corners and edge midpoints. The handles are drawn only while
 * mIsRecording is false. The bitmaps, paints and sizes are all built once in the constructor, so
 * redrawing needs only setRect and an invalidate. setRect copies into the view's own RectF, but
 * getRect returns that internal rectangle, so callers who edit it change what is drawn next.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class PopAniResizeView extends View {

    private Context mContext;
    private RectF mHandlerArea;
    private int mLineThickness;
    private Paint mPaint;
    private Paint mStrokePaint;
    private Paint mHandlerPaint;
    private int mUpperViewGap;
    /**
     * Indexed by the eight position constants below, which run clockwise from top left; center
     * right and center left share the same vertical bitmap.
     */
    private Bitmap[] mHandler = new Bitmap[8];
    private int mHandlerHeight;
    private int mHandlerWidth;
    @SuppressWarnings("PMD.BooleanGetMethodName")
    protected boolean mIsAttached = false;
    /**
     * When true, onDraw draws only the rectangle and leaves out all handles.
     */
    protected boolean mIsRecording = false;

    private static final int TOP_LEFT = 0;
    private static final int TOP_CENTER = 1;
    private static final int TOP_RIGHT = 2;
    private static final int CENTER_RIGHT = 3;
    private static final int BOTTOM_RIGHT = 4;
    private static final int BOTTOM_CENTER = 5;
    private static final int BOTTOM_LEFT = 6;
    private static final int CENTER_LEFT = 7;

    public PopAniResizeView(Context context) {
        this(context, null);
    }

    public PopAniResizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniResizeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PopAniResizeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.mContext = context;
        initResizeView();
    }

    public void setRect(RectF rectF) {
        mHandlerArea.set(rectF);
    }

    public RectF getRect() {
        return mHandlerArea;
    }

    private void initResizeView() {
        Resources resource = mContext.getResources();
        mHandler[TOP_LEFT] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_top_left);
        mHandler[TOP_CENTER] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_handler);
        mHandler[TOP_RIGHT] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_top_right);
        mHandler[CENTER_RIGHT] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_ver);
        mHandler[BOTTOM_RIGHT] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_bottom_right);
        mHandler[BOTTOM_CENTER] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_land);
        mHandler[BOTTOM_LEFT] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_bottom_left);
        mHandler[CENTER_LEFT] = BitmapFactory.decodeResource(resource,
                R.drawable.ic_pop_ani_selected_control_ver);
        // Every corner's position uses the top-left bitmap's size, so the corner images are laid
        // out as if they were the same size.
        mHandlerHeight = mHandler[TOP_LEFT].getHeight();
        mHandlerWidth = mHandler[TOP_LEFT].getWidth();
        // Half the height difference between the top-center and bottom-center bitmaps lifts the
        // top handle by that amount; heights 60 and 40 give 10.
        mUpperViewGap = (mHandler[TOP_CENTER].getHeight() - mHandler[BOTTOM_CENTER].getHeight())
                / 2;
        mLineThickness = mContext.getResources()
                .getDimensionPixelSize(R.dimen.popani_line_thickness);
        mPaint = new Paint();
        mPaint.setColor(mContext.getColor(R.color.app_accent_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineThickness);
        mPaint.setAntiAlias(true);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(mContext.getColor(R.color.popani_line_shadow_color));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // With STROKE style, both strokes straddle the edge, and the shadow is twice as thick and
        // drawn first. With a thickness of 4, the shadow is 8 wide under a 4 px line, leaving 2 px
        // of shadow on each side.
        mStrokePaint.setStrokeWidth(mLineThickness * 2);
        mStrokePaint.setAntiAlias(true);

        mHandlerArea = new RectF();

        mHandlerPaint = new Paint();
        // Multiplying by the theme accent colour tints every handle bitmap drawn with this paint.
        mHandlerPaint.setColorFilter(
                new PorterDuffColorFilter(
                        ThemeUtils.getColor(getContext(), android.R.attr.colorAccent),
                        PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLine(canvas);
        if (!mIsRecording) {
            drawBitmapIcon(canvas);
        }
    }

    private void drawLine(Canvas canvas) {
        canvas.drawRect(mHandlerArea.left, mHandlerArea.top, mHandlerArea.right,
                mHandlerArea.bottom, mStrokePaint);
        canvas.drawRect(mHandlerArea.left, mHandlerArea.top, mHandlerArea.right,
                mHandlerArea.bottom, mPaint);
    }

    private void drawBitmapIcon(Canvas canvas) {
        int verticalBigger = mHandler[CENTER_RIGHT].getWidth();
        int horizontalBigger = mHandler[BOTTOM_CENTER].getHeight();
        // Left corners start half a vertical-handle width left of the edge, and right corners end
        // half that width right of it. With left 100, right 300, a vertical width of 20 and a
        // corner width of 40, the x values are 90 and 270.
        float horiPosition = mHandlerArea.left - verticalBigger / 2; //left
        float horiPosition2 = mHandlerArea.right - mHandlerWidth
                + verticalBigger / 2; //right
        // Top corners start half the vertical bitmap's width above the top edge. Bottom corners
        // end half the horizontal bitmap's height below the bottom edge.
        float verticalPosition = mHandlerArea.top - verticalBigger / 2; //top
        float verticalPosition2 = mHandlerArea.bottom - mHandlerHeight
                + horizontalBigger / 2; //bottom
        float centerHorizontal = (mHandlerArea.right + mHandlerArea.left) / 2;
        // This y centres a handle of mHandlerHeight on the area's middle, less 0.25. With top 100,
        // bottom 400 and height 40, it is 250 − 20 − 0.25 = 229.75.
        float textPosition = (mHandlerArea.bottom + mHandlerArea.top) / 2
                - mHandlerHeight / 2 - 0.25f;

        canvas.drawBitmap(mHandler[TOP_LEFT], horiPosition, verticalPosition, mHandlerPaint);
        canvas.drawBitmap(mHandler[TOP_CENTER], centerHorizontal - mHandler[TOP_CENTER].getWidth() /
                        2, mHandlerArea.top - mUpperViewGap - horizontalBigger / 2,
                mHandlerPaint);
        canvas.drawBitmap(mHandler[TOP_RIGHT], horiPosition2, verticalPosition, mHandlerPaint);
        canvas.drawBitmap(mHandler[CENTER_RIGHT], mHandlerArea.right - verticalBigger / 2,
                textPosition, mHandlerPaint);
        canvas.drawBitmap(mHandler[BOTTOM_RIGHT], horiPosition2, verticalPosition2, mHandlerPaint);
        canvas.drawBitmap(mHandler[BOTTOM_CENTER], centerHorizontal -
                        mHandler[BOTTOM_CENTER].getWidth() / 2, mHandlerArea.bottom
                - horizontalBigger / 2,
                mHandlerPaint);
        canvas.drawBitmap(mHandler[BOTTOM_LEFT], horiPosition, verticalPosition2, mHandlerPaint);
        // Center left reuses the left corners' x, while center right is placed at the right edge
        // minus half the vertical width.
        canvas.drawBitmap(mHandler[CENTER_LEFT], horiPosition, textPosition, mHandlerPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        mIsAttached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        super.onDetachedFromWindow();
    }
}
