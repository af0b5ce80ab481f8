/*
 * Implements a left-edge frame with one handle image that the user drags sideways to move the left
 * edge of mHandlerArea. It draws a shadowed vertical line down to the area's bottom. On touch down
 * over the handle it shrinks the area by mScale and reports it through mOperation.updateView. Each
 * move shifts left and calls updateResizeView, and up or cancel grows the area back and calls
 * removeResizeView. onLayoutChanged recomputes mScale, centres the handle vertically and widens
 * its touch region with a TouchDelegate.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class PopAniLeftView extends PopAniFrameView implements View.OnTouchListener {

    private ImageView mHandlerImageView;
    private Rect mHandlerRect;
    private float mScale;
    private int mViewId;
    /**
     * Records which handle the current gesture grabbed. UNMATCHED_HANDLER makes moves do nothing
     * and makes up or cancel skip the area restore.
     */
    private int mSelectedHandler = PopAniConstant.UNMATCHED_HANDLER;
    /**
     * Holds the raw screen x of the previous event, so each move applies only the change since the
     * last event.
     */
    private float mLastTouchRawX;
    /**
     * Once setDisabled sets this, nothing clears it, and every later touch is consumed with no
     * effect.
     */
    private boolean mIsDisabled = false;

    private static final int CENTER_LEFT = 7;

    public PopAniLeftView(Context context) {
        this(context, null);
    }

    public PopAniLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniLeftView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PopAniLeftView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawDashLine(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        // The handle is found and tinted before super.onFinishInflate, because that call runs
        // init, which attaches the touch listener to this image.
        mHandlerImageView = findViewById(R.id.left_handler);
        mHandlerImageView.setColorFilter(
                new PorterDuffColorFilter(
                        ThemeUtils.getColor(getContext(), android.R.attr.colorAccent),
                        PorterDuff.Mode.MULTIPLY));

        super.onFinishInflate();
    }

    @Override
    void init() {
        super.init();
        mHandlerRect = new Rect();
        mHandlerImageView.setOnTouchListener(this);
        this.setOnTouchListener(this);
    }

    private void onDrawDashLine(Canvas canvas) {
        // The line sits at the handle's centre and is shifted right by mScale to match the
        // handle's x set in onLayoutChanged. The division is integer, so a width of 25 gives 12.
        float x = mHandlerImageView.getWidth() / 2;
        float stopY = mHandlerArea.bottom;
        canvas.save();
        canvas.translate(mScale, 0);
        drawLine(canvas, x, 0, x, stopY);
        canvas.restore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsDisabled) {
            // Returns true so a disabled frame still swallows the gesture.
            return true;
        }
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Stored so actionTouchEvent can tell a touch on the handle image from a touch on the
        // frame itself.
        mViewId = v.getId();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mSelectedHandler = actionTouchEvent(x, y);
                if (mSelectedHandler != PopAniConstant.UNMATCHED_HANDLER) {
                    // This shrink is undone by frameViewRectScaleUp on up or cancel, so the area
                    // returns to its expanded size only if mScale is unchanged in between.
                    frameViewRectScaleDown(mScale);
                    mOperation.updateView(mHandlerArea, this.getClass().hashCode());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelectedHandler != PopAniConstant.UNMATCHED_HANDLER) {
                    actionTouchMove(event.getRawX());
                }
                mLastTouchRawX = event.getRawX();
                // A move returns here, so the raw x is recorded above instead of by the shared
                // line at the end.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mSelectedHandler != PopAniConstant.UNMATCHED_HANDLER) {
                    frameViewRectScaleUp(mScale);
                    mOperation.removeResizeView(mHandlerArea, this.getClass().hashCode());
                }
                mSelectedHandler = PopAniConstant.UNMATCHED_HANDLER;
                break;
        }

        mLastTouchRawX = event.getRawX();
        return true;
    }

    private void actionTouchMove(float touchRawX) {
        if (mSelectedHandler == CENTER_LEFT) {
            // If the last raw x was 200 and the finger is now at 185, deltaX is −15 and the left
            // edge moves 15 px left.
            float deltaX = touchRawX - mLastTouchRawX;
            // A left edge that would land at or inside the handle width snaps to 0. With a handle
            // 40 wide, left 50 and deltaX −15, the result 35 is within 40, so left becomes 0.
            if (mHandlerArea.left + deltaX <= mHandlerImageView.getWidth()) {
                mHandlerArea.left = 0;
            } else {
                // Moving right narrows the area, so it is allowed only while the width stays above
                // mLimitMinWidth; moving left is always allowed. With width 120, minimum 100 and
                // deltaX 25, the new width 95 fails and the move is ignored.
                if (mHandlerArea.width() - deltaX > mLimitMinWidth || deltaX < 0) {
                    mHandlerArea.left += deltaX;
                }
            }
        }
        // Reports on every move, even when the left edge did not change.
        mOperation.updateResizeView(mHandlerArea);
    }

    private int actionTouchEvent(float x, float y) {
        int selectedHandler;
        if (mViewId == R.id.left_handler) {
            selectedHandler = CENTER_LEFT;
        } else {
            // A touch on the frame itself counts only inside mHandlerRect, the padded hit
            // rectangle built in scaleRect.
            selectedHandler = getTouchViewId(x, y);
        }

        return selectedHandler;
    }

    private int getTouchViewId(float x, float y) {
        if (mHandlerRect.contains((int) x, (int) y)) {
            return CENTER_LEFT;
        }

        return PopAniConstant.UNMATCHED_HANDLER;
    }

    @Override
    public Type getType() {
        return Type.LEFT;
    }

    @Override
    public void setDisabled() {
        mIsDisabled = true;
    }

    @Override
    protected void onLayoutChanged() {
        // mScale comes from the handle height and serves as the handle's x offset, the line
        // offset, the hit padding and the area shrink.
        mScale = mHandlerImageView.getHeight() * PopAniConstant.SCALE_RATIO;
        // Integer division on both heights places the handle's top so the handle is centred on the
        // frame's measured height.
        float imgStartY = getMeasuredHeight() / 2 - mHandlerImageView.getHeight() / 2;
        mHandlerImageView.setX(mScale);
        mHandlerImageView.setY(imgStartY);
        scaleRect(mHandlerImageView, mHandlerRect);
        invalidate();
    }

    /**
     * Starts from the handle's hit rectangle in parent coordinates and pads it by mScale
     * vertically and twice mScale horizontally. With a hit rect of (10,100,50,180) and mScale 5,
     * it becomes (0,95,60,185). The parent then forwards touches in that region to the image.
     */
    private void scaleRect(ImageView imageView, Rect imageRect) {
        imageView.getHitRect(imageRect);
        imageRect.top -= mScale;
        imageRect.left -= (mScale * 2);
        imageRect.right += (mScale * 2);
        imageRect.bottom += mScale;
        (((View) imageView.getParent())).setTouchDelegate(new TouchDelegate(imageRect, imageView));
    }
}
