/*
 * Draws a dim overlay outside a movable crop rectangle and, when corner icons are enabled, lets
 * the user resize that rectangle by dragging any of its four corners. Each touch event goes to
 * getCropIconArea to pick a corner, then to onCropTouchEvent, whose ACTION_MOVE path runs
 * updateCropArea. That method shifts the edges by the finger's delta in calcVertical and then
 * calcHorizontal, and clamps them in setCropArea. Dragging an edge past its opposite edge flips
 * the selection to the mirrored corner, and several flags shared across these methods track that.
 * A double tap on a corner restores the full area. onSizeChanged must run first, since it supplies
 * the bounds that clamping and resetting use.
 */
package com.lge.qmemoplus.quickmode.ui;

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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class CropView extends View {

    /**
     * The four corner constants 0 to 3 double as indices into mCropButtons and mCropBG, so
     * SELECTED_NOTHING must stay outside that range.
     */
    private static final int SELECTED_NOTHING = 4;
    private static final int CROP_TOP_LEFT = 0;
    private static final int CROP_TOP_RIGHT = 1;
    private static final int CROP_BOTTOM_RIGHT = 2;
    private static final int CROP_BOTTOM_LEFT = 3;
    /**
     * Extra slop in pixels around each corner icon's square for hit-testing, read from a dimension
     * resource in initCropView.
     */
    private float mTouchMargin = 0;

    private Context mContext = null;
    /**
     * Mirrors the full view bounds set in onSizeChanged; isCropped compares the crop area against
     * it.
     */
    private RectF mStandardArea = new RectF();
    private RectF mCropArea = new RectF();

    private int mFullWidth = 0;
    private int mFullHeight = 0;

    private float mX;
    private float mY;
    private float mOldX;
    private float mOldY;
    /**
     * Corner being dragged, or SELECTED_NOTHING. onTouchEvent overwrites it from getCropIconArea
     * on every event, and calcVertical and calcHorizontal swap it when a dragged edge crosses the
     * opposite edge.
     */
    private int mSelectedItem = 0;
    private Paint mPaint = new Paint();
    private Paint bPaint;
    private Paint mCropPaint;
    private Paint mBorderPaint;
    private Bitmap[] mCropButtons = new Bitmap[4];
    private Bitmap[] mCropBG = new Bitmap[4];
    private GestureDetector mGestureDetector;
    private int mIconSize;
    /**
     * Drag-state flags: mIsSelected marks a drag in progress that has not crossed, and mIsPressed
     * locks the selected corner after a crossing. mReachedItem is set to 1 by a crossing and back
     * to 0 by a normal move, while ACTION_UP and ACTION_CANCEL clear them all.
     */
    private boolean mIsSelected = false;
    private boolean mIsPressed = false;
    private int mSavedState = 5;
    private int mReachedItem;
    private boolean mIsFirst = true;
    private boolean mIsChanged = false;
    private boolean mIsShowingCropIcon = false;

    public CropView(Context context) {
        super(context);
        mContext = context;
        initCropView();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initCropView();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initCropView();
    }

    private void initCropView() {
        Resources resources = mContext.getResources();
        mCropBG[CROP_TOP_LEFT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_top_left_bg);
        mCropBG[CROP_TOP_RIGHT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_top_right_bg);
        mCropBG[CROP_BOTTOM_RIGHT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_bottom_right_bg);
        mCropBG[CROP_BOTTOM_LEFT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_bottom_left_bg);
        bPaint = new Paint();
        // bPaint tints the corner backgrounds with the theme accent colour and mPaint tints the
        // corner icons with the theme background colour, both with SRC_ATOP so only the bitmaps'
        // drawn pixels take the colour.
        bPaint.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(mContext, android.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP));
        mPaint.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(mContext, android.R.attr.colorBackground), PorterDuff.Mode.SRC_ATOP));

        mCropButtons[CROP_TOP_LEFT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_top_left);
        mCropButtons[CROP_TOP_RIGHT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_top_right);
        mCropButtons[CROP_BOTTOM_RIGHT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_bottom_right);
        mCropButtons[CROP_BOTTOM_LEFT] = BitmapFactory.decodeResource(resources, R.drawable.crop_btn_bottom_left);

        // The top-left button's width serves as both width and height of every corner icon, in
        // drawing and in hit-testing.
        mIconSize = mCropButtons[CROP_TOP_LEFT].getWidth();

        // Double taps are detected apart from drags; see mDoubleTapListener.
        mGestureDetector = new GestureDetector(mContext, mDoubleTapListener);
        mTouchMargin = resources.getDimension(R.dimen.quickmode_crop_touch_margin);

        mCropPaint = new Paint();
        mCropPaint.setColor(mContext.getResources().getColor(R.color.quickmode_dim));
        mCropPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(mContext.getResources().getColor(R.color.quickmode_crop_border_line_color));
        mBorderPaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.quickmode_crop_border_line_width));
        mBorderPaint.setStyle(Paint.Style.FILL);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mFullWidth = w;
        mFullHeight = h;
        // Every size change resets the crop to the whole view, discarding any earlier crop.
        mStandardArea.set(0, 0, w, h);
        setFull();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDim(canvas);

        // Order matters: the tinted background goes first, then the icon over it, then the
        // diagonal border line on top.
        if (mIsShowingCropIcon) {
            drawCropIconBG(canvas);
            drawCropIcon(canvas);
            drawCropIconBorder(canvas);
        }

        super.onDraw(canvas);
    }

    private void drawCropIcon(Canvas canvas) {
        canvas.drawBitmap(mCropButtons[CROP_TOP_LEFT], mCropArea.left, mCropArea.top, mPaint);
        // Right and bottom icons are shifted inward by mIconSize so all four stay inside the crop
        // area.
        canvas.drawBitmap(mCropButtons[CROP_TOP_RIGHT], mCropArea.right - mIconSize, mCropArea.top, mPaint);
        canvas.drawBitmap(mCropButtons[CROP_BOTTOM_RIGHT], mCropArea.right - mIconSize, mCropArea.bottom - mIconSize, mPaint);
        canvas.drawBitmap(mCropButtons[CROP_BOTTOM_LEFT], mCropArea.left, mCropArea.bottom - mIconSize, mPaint);
    }

    private void drawCropIconBG(Canvas canvas) {
        canvas.drawBitmap(mCropBG[CROP_TOP_LEFT], mCropArea.left, mCropArea.top, bPaint);
        canvas.drawBitmap(mCropBG[CROP_TOP_RIGHT], mCropArea.right - mIconSize, mCropArea.top, bPaint);
        canvas.drawBitmap(mCropBG[CROP_BOTTOM_RIGHT], mCropArea.right - mIconSize, mCropArea.bottom - mIconSize, bPaint);
        canvas.drawBitmap(mCropBG[CROP_BOTTOM_LEFT], mCropArea.left, mCropArea.bottom - mIconSize, bPaint);
    }

    private void drawCropIconBorder(Canvas canvas) {
        // Each line runs diagonally across one corner square, from the point mIconSize along one
        // edge to the point mIconSize along the other.
        canvas.drawLine(mCropArea.left, mCropArea.top + mIconSize, mCropArea.left + mIconSize, mCropArea.top, mBorderPaint);
        canvas.drawLine(mCropArea.right, mCropArea.top + mIconSize, mCropArea.right - mIconSize, mCropArea.top, mBorderPaint);
        canvas.drawLine(mCropArea.left, mCropArea.bottom - mIconSize, mCropArea.left + mIconSize, mCropArea.bottom, mBorderPaint);
        canvas.drawLine(mCropArea.right, mCropArea.bottom - mIconSize, mCropArea.right - mIconSize, mCropArea.bottom, mBorderPaint);
    }

    /**
     * Paints the dim colour over everything outside the crop area as four strips. The left and
     * right strips span only the crop area's height, so no pixel is painted twice.
     */
    private void drawDim(Canvas canvas) {
        // Top side
        canvas.drawRect(new RectF(0, 0, getWidth(), mCropArea.top), mCropPaint);
        // Bottom side
        canvas.drawRect(new RectF(0, mCropArea.bottom, getWidth(), getHeight()), mCropPaint);
        // Left side
        canvas.drawRect(new RectF(0, mCropArea.top, mCropArea.left, mCropArea.bottom), mCropPaint);
        // Right side
        canvas.drawRect(new RectF(mCropArea.right, mCropArea.top, getWidth(), mCropArea.bottom), mCropPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without visible icons the view does not consume touches; returning false leaves the
        // event to be handled elsewhere.
        if (!mIsShowingCropIcon) {
            return false;
        }

        // The gesture detector sees every event, even when no corner is hit, so double taps are
        // detected from the full event stream.
        mGestureDetector.onTouchEvent(event);
        boolean result = false;
        mX = event.getX();
        mY = event.getY();
        mSelectedItem = getCropIconArea(mX, mY);
        if (mSelectedItem == CROP_BOTTOM_LEFT || mSelectedItem == CROP_BOTTOM_RIGHT || mSelectedItem == CROP_TOP_LEFT || mSelectedItem == CROP_TOP_RIGHT) {
            result = onCropTouchEvent(event, event.getAction(), mX, mY);
        }

        // Only handled events update mOldX and mOldY, so the next ACTION_MOVE measures its delta
        // from the last handled position.
        if (result) {
            mOldX = mX;
            mOldY = mY;
        }
        return result;
    }

    private int getCropIconArea(float x, float y) {
        float top = mCropArea.top;
        float bottom = mCropArea.bottom;
        float left = mCropArea.left;
        float right = mCropArea.right;

        if (mIsChanged) {
            mReachedItem = 1;
            mIsChanged = false;
        }

        // During a drag that has not crossed, mSavedState holds 5, so the inner test fails and
        // control falls to the last return. The current corner stays selected without hit-testing,
        // however far the finger moves from it.
        if (mIsSelected && mReachedItem == 0) {
            if (mSavedState <= SELECTED_NOTHING) {
                return mSavedState;
            }
        } else {
            // After a crossing, mIsPressed keeps the swapped corner selected even though the
            // finger is not over its icon.
            if (mIsPressed) {
                return mSelectedItem;
            }

            mSelectedItem = SELECTED_NOTHING;
            // Left icons
            if (left - mTouchMargin < x && left + mIconSize + mTouchMargin > x) {
                if (top - mTouchMargin < y && top + mIconSize + mTouchMargin > y) {
                    return CROP_TOP_LEFT;
                }
                if (bottom - mIconSize - mTouchMargin < y && bottom + mTouchMargin > y) {
                    return CROP_BOTTOM_LEFT;
                }
                return mSelectedItem;
            }
            // Right icons
            if (right - mIconSize - mTouchMargin < x && right + mTouchMargin > x) {
                if (top - mTouchMargin < y && top + mIconSize + mTouchMargin > y) {
                    return CROP_TOP_RIGHT;
                }
                if (bottom - mIconSize - mTouchMargin < y && bottom + mTouchMargin > y) {
                    return CROP_BOTTOM_RIGHT;
                }
            }
        }
        return mSelectedItem;
    }

    private boolean onCropTouchEvent(MotionEvent event, int eventAction, float x, float y) {
        if (!mIsFirst) {
            mIsSelected = false;
        }

        // ACTION_DOWN only records the start point and ACTION_MOVE resizes. ACTION_UP and
        // ACTION_CANCEL clear all drag state, so the next gesture hit-tests again. Any other
        // action is not handled and skips the redraw.
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                mOldX = event.getX();
                mOldY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                updateCropArea(event.getX(), event.getY(), false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSavedState = 5;
                mSelectedItem = SELECTED_NOTHING;
                mReachedItem = 0;
                mIsSelected = false;
                mIsPressed = false;
                break;

            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void updateCropArea(float x, float y, boolean doubleTap) {
        float top = mCropArea.top;
        float bottom = mCropArea.bottom;
        float left = mCropArea.left;
        float right = mCropArea.right;
        // The new edges are fields shared with calcVertical and calcHorizontal, seeded from the
        // current area so that unmoved edges keep their values.
        newTop = top;
        newBottom = bottom;
        newLeft = left;
        newRight = right;

        // With SELECTED_NOTHING, isLeft and isTop keep their values from the previous move.
        switch (mSelectedItem) {
            case CROP_TOP_LEFT:
                isLeft = true;
                isTop = true;
                break;
            case CROP_TOP_RIGHT:
                isLeft = false;
                isTop = true;
                break;
            case CROP_BOTTOM_RIGHT:
                isLeft = false;
                isTop = false;
                break;
            case CROP_BOTTOM_LEFT:
                isLeft = true;
                isTop = false;
                break;
            default:break;
        }
        // Vertical runs first because it may swap mSelectedItem to the other row, and
        // calcHorizontal then picks its replacement from that updated corner.
        calcVertical(isTop, x, y);
        calcHorizontal(isLeft, x, y);

        if (doubleTap) {
            setCropArea(0, 0, mFullWidth, mFullHeight);
        } else {
            setCropArea(newLeft, newTop, newRight, newBottom);
        }
    }

    private float newTop = 0;
    private float newBottom = 0;
    private float newLeft = 0;
    private float newRight = 0;
    private boolean isLeft = true;
    private boolean isTop = true;

    /**
     * Moves the top or bottom edge by the finger's vertical delta. If it meets or passes the
     * opposite edge, the corner flips to the other row and the edges swap with an icon-size gap.
     * For example, with top 100, bottom 300 and icon 40, dragging the top from y 100 to 350 gives
     * newTop 350, so newBottom becomes 390 and newTop 260.
     */
    private void calcVertical(boolean isTop, float x, float y) {
        float mOldY = this.mOldY;
        if (isTop) {
            newTop += y - mOldY;
        } else {
            newBottom += (y - mOldY);
        }

        if ((isTop && newTop >= newBottom) || (!isTop && newBottom <= newTop)) {
            if (isTop) {
                mSelectedItem = isLeft ? CROP_BOTTOM_LEFT : CROP_BOTTOM_RIGHT;
                float temp = newBottom;
                newBottom = newTop + (float) mIconSize;
                newTop = temp - (float) mIconSize;
            } else {
                mSelectedItem = isLeft ? CROP_TOP_LEFT : CROP_TOP_RIGHT;
                float temp = newTop;
                newTop = newBottom - (float) mIconSize;
                newBottom = temp + (float) mIconSize;
            }
            mIsSelected = false;
            mIsPressed = true;
            mReachedItem = 1;
        } else {
            mIsSelected = true;
            if (mReachedItem == 1) {
                return;
            }
            mReachedItem = 0;
        }
    }

    /**
     * Works like calcVertical for the left or right edge. The flipped corner keeps the row already
     * chosen in mSelectedItem, and mIsChanged is set so the next getCropIconArea and setCropArea
     * mark mReachedItem as 1.
     */
    private void calcHorizontal(boolean isLeft, float x, float y) {
        if (isLeft) {
            newLeft += (x - mOldX);
        } else {
            newRight += (x - mOldX);
        }
        if ((isLeft && newLeft >= newRight) || (!isLeft && newRight <= newLeft)) {
            if (isLeft) {
                mSelectedItem = (mSelectedItem == CROP_TOP_LEFT || mSelectedItem == CROP_TOP_RIGHT) ? CROP_TOP_RIGHT : CROP_BOTTOM_RIGHT;
                float temp = newRight;
                newRight = newLeft + (float) mIconSize;
                newLeft = temp - (float) mIconSize;
            } else {
                mSelectedItem = (mSelectedItem == CROP_TOP_LEFT || mSelectedItem == CROP_TOP_RIGHT) ? CROP_TOP_LEFT : CROP_BOTTOM_LEFT;
                float temp = newLeft;
                newLeft = newRight - (float) mIconSize;
                newRight = temp + (float) mIconSize;
            }
            mIsChanged = true;
            mIsSelected = false;
            mIsPressed = true;
            mReachedItem = 1;
        } else {
            mIsSelected = true;
            mReachedItem = 0;
        }
    }

    /**
     * Clamps the edges to the view: a left of -15 becomes 0, and a bottom past mFullHeight becomes
     * mFullHeight.
     */
    private void setCropArea(float left, float top, float right, float bottom) {
        mCropArea.top = top < 0 ? 0 : top;
        mCropArea.bottom = bottom > mFullHeight ? mFullHeight : bottom;
        mCropArea.left = left < 0 ? 0 : left;
        mCropArea.right = right > mFullWidth ? mFullWidth : right;
        if (mIsChanged) {
            mReachedItem = 1;
        }
    }

    public void setFull() {
        mCropArea.set(0, 0, mFullWidth, mFullHeight);
    }

    public boolean isFull() {
        return (mCropArea.width() == mFullWidth) && (mCropArea.height() == mFullHeight);
    }

    public RectF getCropArea() {
        // Returns the live rectangle, so a caller that changes it changes what this view dims and
        // hit-tests.
        return mCropArea;
    }

    public boolean isCropped() {
        // True whenever the crop area differs from the bounds recorded by the last onSizeChanged.
        return !mStandardArea.equals(mCropArea);
    }

    private GestureDetector.SimpleOnGestureListener mDoubleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Acts only on the ACTION_UP of the second tap, and only when it lands on a corner's
            // hit area; the area then resets to the whole view.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            } else {
                float x = event.getX();
                float y = event.getY();
                if (getCropIconArea(x, y) != SELECTED_NOTHING) {
                    setFull();
                    invalidate();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Hiding the icons also stops touch handling, since onTouchEvent returns false while they are
     * hidden.
     */
    public void setIsShowingCropIcon(boolean isShow) {
        mIsShowingCropIcon = isShow;
        invalidate();
    }
}
