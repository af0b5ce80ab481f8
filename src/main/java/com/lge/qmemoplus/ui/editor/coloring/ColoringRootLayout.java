/*
 * Hosts a coloring image and its drawing surface inside a wrapper view, and lets the user pan and
 * pinch-zoom that wrapper while pen or finger strokes still reach the drawing views. onMeasure
 * sizes the wrapper to the device's smaller screen side and keeps the image's aspect ratio.
 * dispatchTouchEvent first feeds every event to the scale and gesture detectors, then updates a
 * shared mode and the translation fields. calculateTranslation clamps those fields before they are
 * applied to the wrapper, and onScale changes the wrapper's scale and the DrawViewGroup's scale
 * together. The child views are looked up in onFinishInflate, so that call has to happen before
 * any measuring, touch handling or resetZoom.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class ColoringRootLayout extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private RelativeLayout mDrawViewWrapper;
    private DrawViewGroup mDrawViewGroup;
    private ImageView mColoringImageView;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * Current zoom factor, kept between MIN_ZOOM and MAX_ZOOM by onScale and copied to both the
     * wrapper and the DrawViewGroup.
     */
    private float mScale = 1.f;
    /**
     * Translation built up from drags and two-finger moves; calculateTranslation clamps it before
     * it is set on the wrapper.
     */
    private float mTranslateX;
    private float mTranslateY;
    /**
     * Pinch focus captured in onScaleBegin and made the wrapper's pivot, so the zoom is centred
     * under the fingers.
     */
    private float mNewPivotX;
    private float mNewPivotY;

    /**
     * Last seen positions of the two zoom pointers and of the dragging pointer; each move's delta
     * is measured against them and then they are overwritten.
     */
    private PointF mFirstPoint = new PointF();
    private PointF mSecondPoint = new PointF();
    private PointF mLastPoint = new PointF();
    private int mFirstPointerIndex = 0;
    private int mSecondPointerIndex = 0;
    private int mCurrentPointerIndex = 0;
    /**
     * Set on a down or a pointer-up, so ACTION_POINTER_DOWN records the second pointer once; it is
     * then cleared, and a third finger does not replace that pointer.
     */
    private boolean mIsEnableSecondTouch = false;
    private PreferenceManager mPreferenceManager;

    /**
     * NONE is idle, DRAG is a one-pointer pan, ZOOM starts when a second pointer lands, and DRAW
     * means touches belong to the drawing views and translation is skipped.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM,
        DRAW
    }

    private Mode mode = Mode.NONE;

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    /**
     * True when the wrapper's scaled height is larger than this layout, so vertical panning is
     * applied; false when it fits and is kept vertically centred.
     */
    private boolean mIsTranslateY = false;
    private Rect mInitRect = new Rect();

    private boolean mIsDrawingOnlyPen = false;

    private static final String TAG = ColoringRootLayout.class.getSimpleName();

    public ColoringRootLayout(Context context) {
        this(context, null);
    }

    public ColoringRootLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoringRootLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, this);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mPreferenceManager = new PreferenceManager(context);
        // Whether only the pen draws; a finger then pans instead. The device default is used when
        // the preference is unset.
        mIsDrawingOnlyPen = mPreferenceManager.getData("pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(getContext()));
        Log.d(TAG, "PREF_DRAW_WITH_PEN_ONLY_KEY " + mIsDrawingOnlyPen);
    }

    /**
     * Re-reads the pen-only preference so that later ACTION_DOWN events use the new setting; it
     * returns nothing.
     */
    public void getDrawingMode() {
        mIsDrawingOnlyPen = mPreferenceManager.getData("pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(getContext()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDrawViewWrapper = (RelativeLayout) findViewById(R.id.coloring_draw_wrapper);
        mDrawViewGroup = (DrawViewGroup) findViewById(R.id.coloring_drawview_group);
        mColoringImageView = (ImageView) findViewById(R.id.coloring_image_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = DeviceInfoUtils.getRealDeviceMinSize(getContext());
        int height = 0;
        // Without a drawable the wrapper keeps its existing params. Example: a 800x1200 image with
        // width 1080 gives height 1200*1080/800 = 1620; multiplying before dividing avoids integer
        // truncation of the ratio.
        if (mColoringImageView.getDrawable() != null) {
            int imageWidth = mColoringImageView.getDrawable().getIntrinsicWidth();
            int imageHeight = mColoringImageView.getDrawable().getIntrinsicHeight();
            height = imageHeight * width / imageWidth;

            // The cast requires the wrapper's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDrawViewWrapper.getLayoutParams();
            params.width = width;
            params.height = height;
            mDrawViewWrapper.setLayoutParams(params);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // mInitRect is refreshed only when the bounds actually changed.
        if (!changed) {
            return;
        }

        mDrawViewWrapper.getHitRect(mInitRect);

        Log.d(TAG, "onLayout : " + mInitRect);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both detectors run before the switch, so their callbacks see the mode left by earlier
        // events.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // A finger in pen-only mode becomes a pan. Returning true here skips super, so the
                // drawing children never receive this down.
                if (DeviceInfoUtils.isFingerTouchOnPenMode(getContext(), event, mIsDrawingOnlyPen)) {
                    mode = Mode.DRAG;
                    mFirstPointerIndex = getPointerIndex(event.getAction());
                    mFirstPoint.set(getActiveX(event, mFirstPointerIndex), getActiveY(event, mFirstPointerIndex));
                    mLastPoint.set(getActiveX(event, mFirstPointerIndex), getActiveY(event, mFirstPointerIndex));
                    mIsEnableSecondTouch = true;
                    return true;
                } else {
                    // Any other first touch draws; the event falls through to super and reaches
                    // the children.
                    mode = Mode.DRAW;
                    mIsEnableSecondTouch = true;
                    mFirstPointerIndex = getPointerIndex(event.getAction());
                    mFirstPoint.set(getActiveX(event, mFirstPointerIndex), getActiveY(event, mFirstPointerIndex));
                    Log.d(TAG, "ACTION_DOWN");
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer switches to zoom, and the children are sent a cancelled copy of
                // the event so the stroke in progress is dropped instead of finished.
                mode = Mode.ZOOM;
                // touch cancel for drawing
                MotionEvent touchCancel = MotionEvent.obtain(event);

                touchCancel.setAction(MotionEvent.ACTION_CANCEL);
                mDrawViewGroup.dispatchTouchEvent(touchCancel);
                touchCancel.recycle();

                Log.d(TAG, "ACTION_POINTER_DOWN");
                if (mIsEnableSecondTouch) {
                    mSecondPointerIndex = getPointerIndex(event.getAction());
                    mSecondPoint.set(event.getX(mSecondPointerIndex), event.getY(mSecondPointerIndex));
                    mIsEnableSecondTouch = false;
                }
                // Returns false without calling super and without applying translation for this
                // event.
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = getPointerIndex(event.getAction());
                // When one of the first two pointers lifts, the other one (index 1 - pointerIndex)
                // continues as a drag. mLastPoint is reset to it so the next move does not jump.
                if (pointerIndex < 2) {
                    mode = Mode.DRAG;
                    mCurrentPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastPoint.set(getActiveX(event, mCurrentPointerIndex), getActiveY(event, mCurrentPointerIndex));
                    mIsEnableSecondTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == Mode.ZOOM) {
                    // Pans by the average movement of both pointers. Example: the first moves +10
                    // px and the second +30 px, so the translation grows by 20.
                    float firstPointX = getActiveX(event, mFirstPointerIndex);
                    float firstPointY = getActiveY(event, mFirstPointerIndex);
                    float secondPointX = getActiveX(event, mSecondPointerIndex);
                    float secondPointY = getActiveY(event, mSecondPointerIndex);

                    float firstDeltaX = firstPointX - mFirstPoint.x;
                    float firstDeltaY = firstPointY - mFirstPoint.y;
                    float secondDeltaX = secondPointX - mSecondPoint.x;
                    float secondDeltaY = secondPointY - mSecondPoint.y;

                    mTranslateX += (firstDeltaX + secondDeltaX) / 2;
                    mTranslateY += (firstDeltaY + secondDeltaY) / 2;

                    mFirstPoint.set(firstPointX, firstPointY);
                    mSecondPoint.set(secondPointX, secondPointY);
                } else if (mode == Mode.DRAG) {
                    // Single-pointer pan by the movement since the last event.
                    float newX = getActiveX(event, mCurrentPointerIndex);
                    float newY = getActiveY(event, mCurrentPointerIndex);
                    float deltaX = newX - mLastPoint.x;
                    float deltaY = newY - mLastPoint.y;
                    mTranslateX += deltaX;
                    mTranslateY += deltaY;
                    mLastPoint.set(newX, newY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP, ACTION_CANCEL : " + (event.getAction() & MotionEvent.ACTION_MASK));
                mode = Mode.NONE;
                break;
            default:
                break;
        }

        // While a pinch is in progress, onScale applies the transform instead; in DRAW mode the
        // view does not move.
        if (!mScaleDetector.isInProgress() && mode != Mode.DRAW) {
            motionTranslation();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Example: mScale 3.5 times a factor of 1.5 gives 5.25, which is clamped to 4.
        float scaleFactor = detector.getScaleFactor();
        float scale = mScale * scaleFactor;
        mScale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
        mDrawViewGroup.setScale(mScale);
        motionScaleTranslation();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false outside ZOOM means the detector does not start scaling during a drag or
        // a drawing stroke.
        if (mode == Mode.ZOOM) {
            Log.d(TAG, "onScaleBegin : " + mode);
            mNewPivotX = detector.getFocusX();
            mNewPivotY = detector.getFocusY();

            // Moves the pivot without a visible jump: t' = t + (p - p')(1 - s). Example: scale 2,
            // pivot moving from 100 to 300, t 0 gives t' 200; the on-screen offset stays -100 both
            // before and after.
            mTranslateX = mDrawViewWrapper.getTranslationX()
                    + (mDrawViewWrapper.getPivotX() - mNewPivotX) * (1 - mDrawViewWrapper.getScaleX());
            mTranslateY = mDrawViewWrapper.getTranslationY()
                    + (mDrawViewWrapper.getPivotY() - mNewPivotY) * (1 - mDrawViewWrapper.getScaleY());

            mDrawViewWrapper.setTranslationX(mTranslateX);
            mDrawViewWrapper.setTranslationY(mTranslateY);

            mDrawViewWrapper.setPivotX(mNewPivotX);
            mDrawViewWrapper.setPivotY(mNewPivotY);

            return true;
        }

        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleEnd");
    }

    /**
     * Applies the new scale and clamps the translation. If the content fits vertically, it
     * re-centres it from the measured margins: top 100 and bottom 60 give deltaY 20, which leaves
     * both at 80.
     */
    private void motionScaleTranslation() {
        if (mDrawViewWrapper != null) {

            mDrawViewWrapper.setScaleX(mScale);
            mDrawViewWrapper.setScaleY(mScale);
            calculateTranslation();
            mDrawViewWrapper.setTranslationX(mTranslateX);
            mDrawViewWrapper.setTranslationY(mTranslateY);
            if (!mIsTranslateY) {
                Rect rect = new Rect();
                mDrawViewWrapper.getHitRect(rect);
                float bottomMargin = this.getHeight() - rect.bottom;
                float topMargin = rect.top;
                float deltaY = (topMargin - bottomMargin) / 2;
                mTranslateY -= deltaY;
                mDrawViewWrapper.setTranslationY(mTranslateY);

            }

        }
    }

    /**
     * Y is applied only when the content is taller than this layout, so panning cannot move
     * content that fits vertically.
     */
    private void motionTranslation() {
        if (mDrawViewWrapper != null) {
            calculateTranslation();
            mDrawViewWrapper.setTranslationX(mTranslateX);
            if (mIsTranslateY) {
                mDrawViewWrapper.setTranslationY(mTranslateY);
            }
        }
    }

    private void computeRect(View view, RectF rectF) {
        float width = view.getWidth();
        float height = view.getHeight();
        rectF.left = (int) (view.getLeft() + mTranslateX);
        rectF.top = (int) (view.getTop() + mTranslateY);
        rectF.right = rectF.left + view.getWidth();
        rectF.bottom = rectF.top + view.getHeight();
    }

    /**
     * Works from the wrapper's current hit rect, which already includes scale and translation.
     */
    private void calculateTranslation() {
        Rect rect = new Rect();
        mDrawViewWrapper.getHitRect(rect);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        //x
        float width = rect.width();
        float height = rect.height();
        // When the content fits, it is centred: a layout 1080 wide with a rect 800 wide at left
        // 100 adds 280/2 - 100 = 40. When it is wider, any gap at the left or right edge is
        // closed.
        if (width <= viewWidth) {
            mTranslateX += (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            mTranslateX -= rect.left;
        } else if (rect.right < viewWidth) {
            mTranslateX += viewWidth - rect.right;
        }

        //y
        mIsTranslateY = true;
        if (height <= viewHeight) {
            mTranslateY += (viewHeight - height) / 2 - rect.top;
            mIsTranslateY = false;
        } else if (rect.top > 0) {
            mTranslateY -= rect.top;
        } else if (rect.bottom < viewHeight) {
            mTranslateY += viewHeight - rect.bottom;
        }
    }

    /**
     * If the pointer index is not valid for this event, getX(int) throws, and the method falls
     * back to the coordinate of pointer index 0.
     */
    private float getActiveX(MotionEvent event, int pointerIndex) {
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getActiveY(MotionEvent event, int pointerIndex) {
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    /**
     * Takes the index of the pointer that went down or up from the action bits. Example: 0x0105
     * (POINTER_DOWN for index 1) gives 1.
     */
    private int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "onDoubleTap");
            // A double tap switches to DRAW, which stops translation until the next event changes
            // the mode.
            mode = Mode.DRAW;
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener is asked first; if it returns true, this layout takes the gesture away from
        // its children.
        boolean touchConsume = false;

        if (mInterceptListener != null) {
            touchConsume = mInterceptListener.onInterceptTouchEvent(event);
        }

        if (touchConsume) {
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }


    /*
     * callback definition zone
     */
    private onInterceptTouchEventLisener mInterceptListener;

    interface onInterceptTouchEventLisener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnInterceptTouchEventListener(onInterceptTouchEventLisener listener) {
        mInterceptListener = listener;
    }

    /**
     * Returns to scale 1 with no translation. The pivot left by the last pinch is kept, and at
     * scale 1 it has no visible effect.
     */
    public void resetZoom() {
        mDrawViewGroup.setScale(1.f);
        mScale = 1.f;
        mDrawViewWrapper.setScaleX(1.f);
        mDrawViewWrapper.setScaleY(mScale);
        mTranslateX = 0.f;
        mTranslateY = 0.f;
        mDrawViewWrapper.setTranslationX(mTranslateX);
        mDrawViewWrapper.setTranslationY(mTranslateY);
    }

}
