/*
 * Lets the user mark a region of the screen as a rectangle, ellipse, tapped polygon or freehand
 * lasso, with the shape chosen by SliceViewSettings.getSliceType(). Touches pass from
 * dispatchTouchEvent to onTouchEvent, then to onSliceTouchEvent and one handler per shape; each
 * handler builds mPath and, when the shape is finished, clamps its bounds into mSliceRect and
 * calls processSlice. processSlice copies mPath into mSelectedPath and starts the QGuideLayout
 * with this view as its Selectable. While a slice exists, a release outside the guide's rect
 * clears the slice, and guide events supply the matrix that getSlicePath applies. setQuickTaskCrop
 * and cropButtonSelect build a rectangle without touch. setQGuideLine must run before touches
 * arrive, because the touch paths use mQGuideLayout without a null check.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.toolbar.LassoSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.ArrayList;

public class SliceView extends View implements Selectable {
    private static final String TAG = SliceView.class.getSimpleName();

    /**
     * Stroke width of the red vertex dots drawn with mPolyPaint in polygon mode.
     */
    private static final int SLICE_POLY_WIDTH = 13;
    /**
     * Dash on and off lengths of 10 px each for the slice outline; setPathEffect shifts the phase
     * by one on every draw.
     */
    private final static float[] SLICE_DASH_INTERVALS = new float[] {
        10, 10
    };
    private Paint mPaint;
    private Paint mPolyPaint;

    /**
     * Pointer id recorded on a single-finger down; onTouchEvent forwards an event only when its
     * first pointer still has this id.
     */
    private int mValidPointId;
    /**
     * Outline under construction; once a shape completes, processSlice copies it into
     * mSelectedPath.
     */
    private Path mPath;

    /**
     * Minimum movement, in px on either axis, before the lasso appends another curve segment, so
     * small jitter adds no segments.
     */
    private final double mTOUCH_TOLERANCE = 5;

    /**
     * Polygon vertices tapped so far, in order; cleared when the polygon closes, is cancelled, or
     * the window loses focus.
     */
    private ArrayList<PointF> mIsTouchPoint = new ArrayList<>();
    /**
     * In rectangle and ellipse mode, the down point followed by each move sample of the current
     * drag; updateSliceArea checks only the newest entry against the view bounds.
     */
    private ArrayList<PointF> mIsSliceDrawPoint = new ArrayList<>();
    /**
     * Live finger position in polygon mode; together with mPolyMovePath it draws a rubber-band
     * line back to the last vertex.
     */
    private PointF mPolyMovePoint;
    private Path mPolyMovePath;

    /**
     * Closing distance for polygons: a new vertex closer than 40 px to the start on both axes
     * closes the shape.
     */
    private float TOUCH_MARGIN_X = 40f;
    private float TOUCH_MARGIN_Y = 40f;

    private boolean mIsPenSupported;
    private float mStartX;
    private float mX;
    private float mStartY;
    private float mY;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Bounds of the current slice; the guide receives this same instance through
     * getSelectableRectF.
     */
    private RectF mSliceRect = new RectF();
    /**
     * Span between the previous and current touch positions, rebuilt by resetDirtyRect and widened
     * by expandDirtyRect.
     */
    private final RectF mDirtyRect = new RectF();
    /**
     * Position of the last touch a shape handler consumed, written in onTouchEvent and used as the
     * other corner in resetDirtyRect.
     */
    private float mOldX;
    private float mOldY;

    /**
     * True from a down until an up or cancel; while it is set, a completed slice still passes
     * touches on even outside the guide rect.
     */
    private boolean mIsTouchDown = false;
    /**
     * True once a shape has been completed and handed to the guide; clearView resets it.
     */
    private boolean mIsSlice = false;
    private boolean mQuickTaskCrop = false;
    private boolean mIsCropButton = false;
    private boolean mIsDrawingOnlyPen = false;
    /**
     * Screen rectangle of the capture area, supplied through setCaptureWrapperGlobalRect and read
     * by cropInitialArea.
     */
    private RectF mCaptureWrapperGlobalRect = new RectF();

    private QGuideLayout mQGuideLayout;

    /**
     * Matrix taken from the latest guide event and applied to copies of mSelectedPath in
     * getSlicePath.
     */
    private Matrix mGuideMatrix;
    private int mViewWidth;
    private int mViewHeight;
    private boolean mIsPinchZoom = false;
    private Context mContext;
    private int mTopMargin = 0;
    /**
     * Snapshot of the finished outline from processSlice; set to null when a touch reaches the
     * view while the guide is visible.
     */
    private Path mSelectedPath;
    private boolean mIsDrawingTool = false;
    private int mSelectableMenu = 16;
    /**
     * Dash phase, incremented on every draw so that the dashes shift each time the view redraws.
     */
    private float mLassoPhase;

    /**
     * Handle drawable; only its intrinsic height is used, as a margin in cropInitialArea.
     */
    private Drawable mHandler;
    private PreferenceManager mPreferenceManager;
    /**
     * When set, dispatchTouchEvent rejects every event before any other check.
     */
    private boolean mIsSkipTouch = false;

    public SliceView(Context context) {
        super(context);
        mContext = context;
        initSliceView();
    }

    public SliceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSliceView();
    }

    public SliceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initSliceView();
    }

    /**
     * The paths and paints must exist before setSlicePaint runs, because it configures mPaint and
     * mPolyPaint in place.
     */
    public void initSliceView() {
        mPath = new Path();
        mPolyMovePoint = new PointF();
        mPolyMovePath = new Path();
        mPaint = new Paint();
        mPolyPaint = new Paint();
        setSlicePaint();
        getDrawingMode();
        mHandler = getContext().getDrawable(R.drawable.qmemo_edit_handle_drag_top_tint);
        invalidate();
    }

    /**
     * Reads pen support and the pen-only preference, falling back to the device's default pen mode
     * when the preference is unset.
     */
    public void getDrawingMode() {
        mIsPenSupported = SystemPropertyInfoUtils.isPenSupported(mContext);
        mPreferenceManager = new PreferenceManager(mContext);
        mIsDrawingOnlyPen = mPreferenceManager.getData("pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(mContext));

        Log.d(TAG, "PREF_DRAW_WITH_PEN_ONLY_KEY " + mIsDrawingOnlyPen);
    }

    public void adjustSliceView() {
    }

    /**
     * A true argument works as a one-shot trigger: it builds a centered rectangle, marks the slice
     * as done, resets the flag, and hands the rectangle to the guide. A false argument only stores
     * false.
     */
    public void setQuickTaskCrop(boolean quickTaskCrop) {
        mQuickTaskCrop = quickTaskCrop;

        if (mQuickTaskCrop) {
            quickTaskCropInitialArea();
            mIsSlice = true;
            mQuickTaskCrop = false;
            mPath.addRect(mSliceRect, Path.Direction.CW);
            processSlice();
        }
    }

    /**
     * Builds the rectangle from the capture-area rectangle instead and passes it to the guide
     * through processSlice.
     */
    public void cropButtonSelect() {
        cropInitialArea();
        mQuickTaskCrop = false;
        mPath.addRect(mSliceRect, Path.Direction.CW);
        processSlice();
    }

    /**
     * mPaint draws the dashed outline in the theme accent color at alpha 0xE6 (230 of 255);
     * mPolyPaint draws solid red vertex dots.
     */
    public void setSlicePaint() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(ThemeUtils.getColor(mContext, android.R.attr.colorAccent));
        mPaint.setAlpha(0xE6);
        mPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.selection_lasso_stroke));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPolyPaint.setAntiAlias(true);
        mPolyPaint.setColor(Color.RED);
        mPolyPaint.setStrokeWidth(SLICE_POLY_WIDTH);
        mPolyPaint.setStyle(Paint.Style.STROKE);
        mPolyPaint.setStrokeCap(Paint.Cap.ROUND);
        mPolyPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setPathEffect(canvas);

        if (!mIsTouchPoint.isEmpty()) {
            int pointSize = mIsTouchPoint.size();
            for (int i = 0; i < pointSize; i++) {
                canvas.drawPoint(mIsTouchPoint.get(i).x, mIsTouchPoint.get(i).y, mPolyPaint);
            }
            if (mPolyMovePoint != null) {
                canvas.drawPoint(mPolyMovePoint.x, mPolyMovePoint.y, mPolyPaint);
                canvas.drawPath(mPolyMovePath, mPaint);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Creates a new dash effect on each call, using the current phase and then incrementing it, so
     * three redraws use phases 0, 1 and 2.
     */
    public void setPathEffect(Canvas canvas) {
        mPaint.setPathEffect(new DashPathEffect(SLICE_DASH_INTERVALS, mLassoPhase++));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
    }

    /**
     * Clamps x to the range 0 to the view width; with a width of 1080, x = -12 becomes 0 and x =
     * 1100 becomes 1080.
     */
    private float setXLocation(float x) {
        if (x < 0) {
            x = 0;
        } else if (x > mViewWidth) {
            x = mViewWidth;
        }
        return x;
    }

    /**
     * Same clamp as setXLocation, applied to y against the view height.
     */
    private float setYLocation(float y) {
        if (y < 0) {
            y = 0;
        } else if (y > mViewHeight) {
            y = mViewHeight;
        }
        return y;
    }

    /**
     * Also tells the guide to skip touches and hides its rect while skipping; if no guide is set
     * yet, only the flag is stored.
     */
    public void setSkipTouch(boolean skipTouch) {
        mIsSkipTouch = skipTouch;

        if (mQGuideLayout == null) {
            return;
        }
        mQGuideLayout.setSkipTouch(skipTouch);
        mQGuideLayout.setVisibilityGuideRect(!skipTouch);
    }

    public void setCropButtonSelected(boolean selected) {
        mIsCropButton = selected;
    }

    public boolean getCropButtonSelected() {
        return mIsCropButton;
    }

    public void setPinchScaleStatus(boolean isPinchZoom) {
        mIsPinchZoom = isPinchZoom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mIsSkipTouch) {
            return false;
        }

        if (mIsCropButton) {
            return false;
        }

        if (mQGuideLayout.getVisibility() == View.VISIBLE) {
            mSelectedPath = null;
            mQGuideLayout.end();
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean onTouch = false;
        final float x = setXLocation(event.getX());
        final float y = setYLocation(event.getY());
        int sliceType = SliceViewSettings.getSliceType();

        if (mIsPinchZoom) {
            clearView();
            return false;
        }

        if (mIsSlice) {
            // The empty branch lets touches inside the guide rect, or during an ongoing press,
            // fall through; any other touch is consumed, and it clears the slice only when it is a
            // release.
            if (rectContainPosition(x, y) || mIsTouchDown || mIsPinchZoom) {
            } else {
                if (((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP))) {
                    mQGuideLayout.end();
                    clearView();
                }

                return true;
            }
        } else {

            // Cancel removes the last polygon vertex and rebuilds mPath from the rest; with A, B,
            // C it keeps A and B. With no vertices, the rectangle or ellipse samples are dropped
            // instead.
            if (action == MotionEvent.ACTION_CANCEL) {
                mIsTouchDown = false;
                int touchPointSize = mIsTouchPoint.size();
                if (!mIsTouchPoint.isEmpty()) {
                    mIsTouchPoint.remove(touchPointSize - 1);
                    mPath.reset();

                    if (!mIsTouchPoint.isEmpty()) {
                        mPath.moveTo(mIsTouchPoint.get(0).x, mIsTouchPoint.get(0).y);
                        for (final PointF po : mIsTouchPoint) {
                            mPath.lineTo(po.x, po.y);
                        }
                    }
                } else {
                    if (!mIsSliceDrawPoint.isEmpty()) {
                        mIsSliceDrawPoint.clear();
                    }
                    mPath.reset();
                }

                invalidate();
                return false;
            }

            // Only a down with one pointer sets the tracked id, so a second finger cannot take
            // over the gesture.
            if (action == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
                mValidPointId = event.getPointerId(0);
            }

            if (event.getPointerId(0) == mValidPointId) {
                onTouch = onSliceTouchEvent(event, action, x, y, sliceType);
            }
        }
        // Remembers the position only for events a handler consumed.
        if (onTouch) {
            mOldX = x;
            mOldY = y;
            return onTouch;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 14: polygonal slice
        if (!hasFocus && LassoSelectorLayout.getSliceType() == ToolBarConfig.POLY_SLICE && mPath != null) {
            mIsTouchPoint.clear();
            mIsSliceDrawPoint.clear();
            invalidate();
        }
    }

    /**
     * An unknown slice type returns false, so onTouchEvent hands the event to the superclass.
     */
    private boolean onSliceTouchEvent(MotionEvent event, int action, float ex, float ey, int sliceType) {

        boolean onTouch = false;

        switch (sliceType) {
            case ToolBarConfig.RECT_SLICE: // rectangle
                onTouch = onRectEllipseTouchEvent(event, action, ex, ey, true);
                break;

            case ToolBarConfig.ELLIPTICAL_SLICE: // ellipse
                onTouch = onRectEllipseTouchEvent(event, action, ex, ey, false);
                break;

            case ToolBarConfig.POLY_SLICE: // polygonal
                onTouch = onPolygonalTouchEvent(event, action, ex, ey);
                break;

            case ToolBarConfig.LASSO_SLICE: // lasso
                onTouch = onLassoTouchEvent(event, action, ex, ey);
                break;

            default:
                break;
        }

        return onTouch;
    }

    /**
     * Down restarts the path at the finger. Each move appends a quadratic curve ending midway
     * between the last kept point and the finger. Example: at (100,100), moving to (110,104) gives
     * dx = 10 ≥ 5, which adds a curve to (105,102) and keeps (110,104); a later (112,106) is under
     * 5 px on both axes and adds nothing.
     */
    private boolean onLassoTouchEvent(MotionEvent event, int action, float ex, float ey) {
        boolean onTouch = false;
        final float x = ex;
        final float y = ey;
        int hstorySize;
        hstorySize = event.getHistorySize();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsTouchDown = true;
                final float lX = x;
                final float lY = y;

                mX = lX;
                mY = lY;
                resetDirtyRect(lX, lY, mOldX, mOldY);

                mPath.reset();
                mPath.moveTo(lX, lY);
                onTouch = true;
                invalidate();
                resetDirtyRect(lX, lY, mOldX, mOldY);
                break;

            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(x - mX);
                final float dy = Math.abs(y - mY);

                if ((dx >= mTOUCH_TOLERANCE) || (dy >= mTOUCH_TOLERANCE)) {
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                expandDirtyRect(x, y);
                onTouch = true;
                invalidate();
                resetDirtyRect(x, y, mOldX, mOldY);
                break;

            case MotionEvent.ACTION_CANCEL:
                mIsTouchDown = false;
                mPath.reset();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mIsTouchDown = false;
                // Historical samples only widen the dirty rect; they are not added to the path.
                for (int i = 0; i < hstorySize; i++) {
                    final float hX = event.getHistoricalX(i);
                    final float hY = event.getHistoricalY(i);
                    expandDirtyRect(hX, hY);
                }
                // A path holding only its starting moveTo counts as empty, so a tap without
                // movement gets a degenerate curve before closing.
                if (mPath.isEmpty()) {
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                }
                // Joins the last kept point, then close() returns to the down point, which forms
                // the enclosed lasso area.
                mPath.lineTo(mX, mY);
                mPath.close();
                mPath.setFillType(Path.FillType.INVERSE_WINDING);

                // Bounds are clamped to the view before the slice is marked done; the final
                // WINDING fill type makes the enclosed interior the shape.
                mPath.computeBounds(mSliceRect, false);
                setSliceArea(mSliceRect.left, mSliceRect.top, mSliceRect.right, mSliceRect.bottom);
                mIsSlice = true;

                mPath.setFillType(Path.FillType.WINDING);
                onTouch = true;
                processSlice();

                invalidate();
                invalidate();

                resetDirtyRect(x, y, mOldX, mOldY);
                break;
        }

        return onTouch;
    }

    /**
     * Down and move only track the finger and the rubber-band line; a vertex is added on each
     * release. A vertex placed near the start after at least two others closes the polygon.
     */
    private boolean onPolygonalTouchEvent(MotionEvent event, int action, float ex, float ey) {
        boolean onTouch = false;
        final float x = ex;
        final float y = ey;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsTouchDown = true;
                mX = x;
                mY = y;
                mPolyMovePoint.set(mX, mY);
                mPolyMovePath.moveTo(mX, mY);
                resetDirtyRect(x, y, mOldX, mOldY);
                onTouch = true;
                invalidate();
                resetDirtyRect(x, y, mOldX, mOldY);
                break;

            case MotionEvent.ACTION_MOVE:
                mX = x;
                mY = y;
                mPolyMovePoint.set(mX, mY);
                mPolyMovePath.reset();
                mPolyMovePath.moveTo(mX, mY);
                int size = mIsTouchPoint.size();
                if (size > 0) {
                    mPolyMovePath.lineTo(mIsTouchPoint.get(size - 1).x, mIsTouchPoint.get(size - 1).y);
                }

                expandDirtyRect(x, y);
                onTouch = true;
                invalidate();
                resetDirtyRect(x, y, mOldX, mOldY);
                break;

            case MotionEvent.ACTION_CANCEL:
                mIsTouchDown = false;
                mPath.reset();
                mIsTouchPoint.clear();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mPolyMovePath.reset();
                mPolyMovePath.close();
                // The first vertex sets the closing target and starts mPath there.
                if (mIsTouchPoint.isEmpty()) {
                    mStartX = mX;
                    mStartY = mY;
                    mPath.reset();
                    mPath.moveTo(x, y);
                }
                mIsTouchPoint.add(new PointF(mX, mY));
                boolean result = drawPoly(mIsTouchPoint);
                Log.d(TAG, "[Poly] result: " + result);
                // A close at exactly three vertices is discarded, because the third lies on the
                // first. Example: A(100,100), B(300,100), C(110,120) is within 40 px of A, so
                // drawPoly returns false and the view is cleared.
                if (mIsTouchPoint.size() == 3 && !result) {
                    clearView();
                    invalidate();
                    return true;
                }

                // With four or more vertices, the line ends at the first vertex rather than the
                // tapped point; clearing the list lets the next tap start a new polygon.
                if ((mIsTouchPoint.size() > 2) && !result) {
                    mPath.lineTo(mIsTouchPoint.get(0).x, mIsTouchPoint.get(0).y);
                    mIsTouchDown = false;

                    mIsTouchPoint.clear();
                    mPath.close();
                    mPath.setFillType(Path.FillType.INVERSE_WINDING);

                    mPath.computeBounds(mSliceRect, false);
                    setSliceArea(mSliceRect.left, mSliceRect.top, mSliceRect.right, mSliceRect.bottom);
                    mIsSlice = true;
                    mPath.setFillType(Path.FillType.WINDING);

                    expandDirtyRect(x, y);
                    onTouch = true;
                    processSlice();
                    invalidate();
                }

                onTouch = true;
                invalidate();
                resetDirtyRect(x, y, mOldX, mOldY);
                break;
        }

        return onTouch;
    }

    /**
     * The anchor is set once per drag, only while no samples exist. Each move rebuilds the whole
     * shape from the anchor to the finger, and release finalizes it.
     */
    private boolean onRectEllipseTouchEvent(MotionEvent event, int action, float ex, float ey, final boolean isRect) {
        boolean onTouch = false;
        float x = ex;
        float y = ey;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsTouchDown = true;

                if (mIsSliceDrawPoint.isEmpty()) {
                    // Raw event coordinates are kept as the recorded down point, while mX and the
                    // anchor get the clamped values.
                    mTouchDownX = mX = event.getX();
                    mTouchDownY = mY = event.getY();
                    mX = x;
                    mStartX = x;
                    mY = y;
                    mStartY = y;
                }
                mIsSliceDrawPoint.add(new PointF(mTouchDownX, mTouchDownY));
                mPath.moveTo(x, y);
                onTouch = true;
                invalidate();
                resetDirtyRect(x, y, mOldX, mOldY);
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves use raw, unclamped coordinates, so updateSliceArea can see when the finger
                // has left the view.
                x = event.getX();
                y = event.getY();

                mIsSliceDrawPoint.add(new PointF(x, y));
                updateSliceArea(x, y, isRect);
                onTouch = true;
                invalidate();
                resetDirtyRect(x, y, mOldX, mOldY);
                break;

            case MotionEvent.ACTION_CANCEL:
                mIsTouchDown = false;
                mPath.reset();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mIsTouchDown = false;
                mIsSliceDrawPoint.clear();

                // Takes the bounds of the shape built by the last move, then adds the rectangle or
                // oval for those bounds; after a tap with no move the bounds collapse to a point.
                mPath.computeBounds(mSliceRect, false);
                mPath.close();

                if (isRect) {
                    mPath.addRect(mSliceRect, Path.Direction.CW);
                } else {
                    mPath.addOval(mSliceRect, Path.Direction.CW);
                }
                mIsSlice = true;

                mPath.setFillType(Path.FillType.WINDING);
                expandDirtyRect(x, y);
                onTouch = true;
                processSlice();

                invalidate();
                invalidate();

                resetDirtyRect(x, y, mOldX, mOldY);
                break;

        }

        return onTouch;
    }

    /**
     * Orders the anchor and the finger so that left ≤ right and top ≤ bottom whatever the drag
     * direction. Example: anchor (200,300) and finger (150,400) fall in the third branch, giving
     * left 150, top 300, right 200, bottom 400. The zero rect is reached only when every
     * comparison fails, as with NaN.
     */
    private void updateRectEllipseArea(float x, float y, boolean isRect) {

        final float fLeft;
        final float fTop;
        final float fRight;
        final float fBottom;

        if ((x < mStartX) && (y <= mStartY)) {
            fLeft = x;
            fTop = y;
            fRight = mStartX;
            fBottom = mStartY;
        } else if ((x >= mStartX) && (y <= mStartY)) {
            fLeft = mStartX;
            fTop = y;
            fRight = x;
            fBottom = mStartY;
        } else if ((x < mStartX) && (y > mStartY)) {
            fLeft = x;
            fTop = mStartY;
            fRight = mStartX;
            fBottom = y;
        } else if ((x >= mStartX) && (y >= mStartY)) {
            fLeft = mStartX;
            fTop = mStartY;
            fRight = x;
            fBottom = y;
        } else {
            fLeft = 0;
            fRight = 0;
            fTop = 0;
            fBottom = 0;
        }

        mSliceRect.top = fTop;
        mSliceRect.bottom = fBottom;
        mSliceRect.left = fLeft;
        mSliceRect.right = fRight;

        mPath.reset();
        if (isRect) {
            mPath.addRect(mSliceRect, Path.Direction.CW);
        } else {
            mPath.addOval(mSliceRect, Path.Direction.CW);
        }
        setSliceArea(mSliceRect.left, mSliceRect.top, mSliceRect.right, mSliceRect.bottom);
        mPath.moveTo(mStartX, mStartY);
    }

    /**
     * The newest sample is the current move point, so a drag outside the view leaves the previous
     * shape in place and the shape stops at the last in-bounds position.
     */
    private void updateSliceArea(float x, float y, boolean isRect) {
        int drawPoint = mIsSliceDrawPoint.size();
        if (drawPoint > 1) {
            if ((mIsSliceDrawPoint.get(drawPoint - 1).x >= 0) && (mIsSliceDrawPoint.get(drawPoint - 1).x <= mViewWidth)
                    && (mIsSliceDrawPoint.get(drawPoint - 1).y >= 0)
                    && (mIsSliceDrawPoint.get(drawPoint - 1).y <= mViewHeight)) {
                updateRectEllipseArea(x, y, isRect);
            }
        } else {
            updateRectEllipseArea(x, y, isRect);
        }

    }

    /**
     * RectF.contains counts the left and top edges as inside and the right and bottom edges as
     * outside.
     */
    private boolean rectContainPosition(float x, float y) {
        if (mQGuideLayout.getBoundingRectF().contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Normalizes the two points into a rect whose left ≤ right and top ≤ bottom.
     */
    private void resetDirtyRect(float eventX, float eventY, float OldX, float OldY) {
        mDirtyRect.left = Math.min(OldX, eventX);
        mDirtyRect.right = Math.max(OldX, eventX);
        mDirtyRect.top = Math.min(OldY, eventY);
        mDirtyRect.bottom = Math.max(OldY, eventY);
    }

    /**
     * Grows the rect just enough to include the point; else-if is enough because a point cannot
     * lie both left of left and right of right.
     */
    private void expandDirtyRect(float historicalX, float historicalY) {
        if (historicalX < mDirtyRect.left) {
            mDirtyRect.left = historicalX;
        } else if (historicalX > mDirtyRect.right) {
            mDirtyRect.right = historicalX;
        }
        if (historicalY < mDirtyRect.top) {
            mDirtyRect.top = historicalY;
        } else if (historicalY > mDirtyRect.bottom) {
            mDirtyRect.bottom = historicalY;
        }
    }

    /**
     * Clamps only the outer edges; with a view height of 1800, a bottom of 1900 becomes 1800. The
     * edges are not swapped or otherwise checked.
     */
    public void setSliceArea(float left, float top, float right, float bottom) {
        mSliceRect.top = top < 0 ? 0 : top;
        mSliceRect.bottom = bottom > mViewHeight ? mViewHeight : bottom;
        mSliceRect.left = left < 0 ? 0 : left;
        mSliceRect.right = right > mViewWidth ? mViewWidth : right;
    }

    /**
     * Rebuilds mPath through every point in order; the list must hold at least one point.
     */
    private void drawMovingPoly(ArrayList<PointF> polyPoints) {
        mPath.reset();
        mPath.moveTo(polyPoints.get(0).x, polyPoints.get(0).y);
        int size = polyPoints.size();
        for (int i = 1; i < size; i++) {
            mPath.lineTo(polyPoints.get(i).x, polyPoints.get(i).y);
        }

        invalidate();
    }

    /**
     * With one vertex, mPath has already moved there. A second vertex always adds a line. From the
     * third on, closure is checked first, and when the shape closes false is returned without
     * adding the line.
     */
    private boolean drawPoly(ArrayList<PointF> polyPoints) {
        int size = polyPoints.size();

        if (size > 1) {
            if (size > 2 && isPolyCompleted(polyPoints)) {
                return false;
            }
            mPath.lineTo(polyPoints.get(size - 1).x, polyPoints.get(size - 1).y);
        }

        invalidate();
        return true;
    }

    /**
     * Both axis distances must be under 40 px; with the start at (100,100), (130,139) closes and
     * (100,141) does not.
     */
    private boolean isPolyCompleted(ArrayList<PointF> polyPoints) {
        if ((Math.abs(mStartX - polyPoints.get(polyPoints.size() - 1).x) < TOUCH_MARGIN_X)
                && (Math.abs(mStartY - polyPoints.get(polyPoints.size() - 1).y) < TOUCH_MARGIN_Y)) {
            return true;
        }
        return false;
    }

    /**
     * Resets the matrix to identity, so getSlicePath returns untransformed copies until the next
     * guide event.
     */
    public void resetGuideMatrix() {
        if (mGuideMatrix != null) {
            mGuideMatrix.reset();
        }
    }

    /**
     * Returns to the no-slice state; mSelectedPath, the guide and the matrix are left as they are.
     */
    public void clearView() {
        if (mPath != null) {
            mPath.reset();
        }
        mIsTouchPoint.clear();
        mIsSliceDrawPoint.clear();
        mPolyMovePath.reset();
        mIsSlice = false;

        invalidate();
    }

    public void setQGuideLine(QGuideLayout qGuideLayout) {
        mQGuideLayout = qGuideLayout;
    }

    @Override
    public int getSelectableType() {
        return 9;
    }

    @Override
    public Path getSelectedPath() {
        return mSelectedPath;
    }

    @Override
    public int getSelectableMenu() {
        return mSelectableMenu;
    }

    public void setSelectableMenu(int menu) {
        mSelectableMenu = menu;
    }

    @Override
    public RectF getSelectableRectF() {
        // Returns the live rect, so any change the caller makes alters this view's slice bounds.
        return mSliceRect;
    }

    @Override
    public int getSelectableAlignment() {
        return 0;
    }

    @Override
    public Bitmap getSelectableBitmap() {
        return null;
    }

    @Override
    public float getSelectableRotation() {
        return 0;
    }

    /**
     * Transforms a copy, so mSelectedPath stays in the coordinates it was drawn in; returns an
     * empty path when there is no selection.
     */
    public Path getSlicePath() {
        if (mSelectedPath == null) {
            return new Path();
        }

        Path selectedPath = new Path(mSelectedPath);
        if (mGuideMatrix != null) {
            selectedPath.transform(mGuideMatrix);
        }
        return selectedPath;
    }

    /**
     * Produces the same result as getSlicePath.
     */
    public Path getScaleSlicePath(View propertyView) {
        if (mSelectedPath == null) {
            return new Path();
        }

        Path selectedPath = new Path(mSelectedPath);
        if (mGuideMatrix != null) {
            selectedPath.transform(mGuideMatrix);
        }
        return selectedPath;
    }

    @Override
    public boolean onGuideEvent(GuideEvent event) {
        if (event.getAction() == 3) {
            if (mPath != null) {
                mPath.reset();
            }
        } else if (event.getAction() == 2) {
            clearView();
        }
        mGuideMatrix = event.getMatrix();

        return true;
    }

    /**
     * The exact bounds overwrite mSliceRect, so it ends up as the path's own bounds. Copying mPath
     * keeps later edits to the outline out of the selection before the guide starts.
     */
    private boolean processSlice() {
        if (mSliceRect == null) {
            mSliceRect = new RectF();
        }
        mPath.computeBounds(mSliceRect, true);

        mSelectedPath = new Path(mPath);

        if (mQGuideLayout != null) {
            Log.d(TAG, "mQLayout is not null");
            mQGuideLayout.start(this);
        }
        return true;
    }

    /**
     * Width is the short side minus the padding. In portrait the band covers the middle half of
     * the long side; a long side of 2400 gives top 600 and bottom 1800. In landscape, with a short
     * side of 1080, padding 40, long side 2400 and nav bar 120, the center is 1140, so left is
     * 620, right 1660, top 270 and bottom 810.
     */
    private void quickTaskCropInitialArea() {
        final int orientation = getResources().getConfiguration().orientation;
        final int viewSidePadding = DimenUtils.getQViewLayoutPadding(mContext);

        mSliceRect.right = DeviceInfoUtils.getRealDeviceMinSize(mContext) - viewSidePadding;

        int naviSize = DeviceInfoUtils
                .getNaviBarSize(mContext, DeviceInfoUtils.getSystemBarRegionState(), orientation, false);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int realDeviceMaxSize = DeviceInfoUtils.getRealDeviceMaxSize(getContext());

            mSliceRect.left = viewSidePadding;
            mSliceRect.bottom = (realDeviceMaxSize / 2) + (realDeviceMaxSize / 4);
            mSliceRect.top = (realDeviceMaxSize / 2) - (realDeviceMaxSize / 4);
        } else {
            int realDeviceMinSize = DeviceInfoUtils.getRealDeviceMinSize(getContext());

            // both edges are centered on the width computed above
            final float sliceRight = ((DeviceInfoUtils.getRealDeviceMaxSize(mContext) - naviSize) / 2)
                    + (mSliceRect.right / 2);
            mSliceRect.left = ((DeviceInfoUtils.getRealDeviceMaxSize(mContext) - naviSize) / 2)
                    - (mSliceRect.right / 2);
            mSliceRect.right = sliceRight;
            mSliceRect.bottom = (realDeviceMinSize / 2) + (realDeviceMinSize / 4);
            mSliceRect.top = (realDeviceMinSize / 2) - (realDeviceMinSize / 4);
        }
    }

    /**
     * Starts from the capture-area rectangle and pulls its edges away from the toolbar, the notch
     * and the nav bar. Example in portrait, with long side 2400, nav 120, toolbar 150, guide
     * padding 20 and handle 60: the limit is 2130, so a wrapper bottom of 2200 gives 2400 − 120 −
     * 150 + 20 − 60 − 20 = 2070.
     */
    private void cropInitialArea() {
        final int rotation = mContext.getDisplay().getRotation();

        final int viewSidePadding = DimenUtils.getQViewLayoutPadding(mContext);
        final int guideLayoutPadding = (int) getContext().getResources().getDimension(R.dimen.guide_layout_padding);
        DeviceInfoUtils.getRealDeviceMinSize(mContext);
        final int realDeviceMaxSize = DeviceInfoUtils.getRealDeviceMaxSize(mContext);

        final int notchRegtiontSize = DeviceInfoUtils.getNotchOrIndicatorSize(mContext);
        final int naviSize = DeviceInfoUtils
                .getNaviBarSize(mContext, DeviceInfoUtils.getSystemBarRegionState(), rotation, false);

        final int captureHeight = (int) getResources().getDimension(R.dimen.capture_plus_toolbar_height);
        final int handlerIntrinsicHeight = mHandler.getIntrinsicHeight();

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            mSliceRect.left = mCaptureWrapperGlobalRect.left;

            if (mCaptureWrapperGlobalRect.bottom > (realDeviceMaxSize - naviSize) - captureHeight) {
                mSliceRect.bottom = realDeviceMaxSize - naviSize - captureHeight + guideLayoutPadding
                        - handlerIntrinsicHeight - handlerIntrinsicHeight / 3;
            } else {
                mSliceRect.bottom = mCaptureWrapperGlobalRect.bottom - (naviSize * 0.8f) + guideLayoutPadding;
            }

            // When the wrapper top reaches the toolbar and notch strip, the top is placed below
            // them, plus padding and 4/3 of the handle height.
            if (mCaptureWrapperGlobalRect.top <= captureHeight + notchRegtiontSize) {
                mSliceRect.top = captureHeight + notchRegtiontSize + guideLayoutPadding + handlerIntrinsicHeight
                        + handlerIntrinsicHeight / 3;
            } else {
                mSliceRect.top = mCaptureWrapperGlobalRect.top + (notchRegtiontSize * 0.8f) + guideLayoutPadding;
            }

            mSliceRect.right = mCaptureWrapperGlobalRect.right;
        } else {
            // Set auto crop Rect, set left

            final int realDeviceMaxSize2 = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
            final int realDeviceMinSize2 = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            // The two landscape rotations limit left and right differently, according to their
            // nav-bar checks.
            if (rotation == Surface.ROTATION_90) {
                if (mCaptureWrapperGlobalRect.left < naviSize) {
                    mSliceRect.left = naviSize;
                } else {
                    mSliceRect.left = mCaptureWrapperGlobalRect.left + (naviSize * 0.8f);
                }
                if (mCaptureWrapperGlobalRect.right > realDeviceMaxSize2) {
                    mSliceRect.right = realDeviceMaxSize2 - naviSize;
                } else {
                    mSliceRect.right = mCaptureWrapperGlobalRect.right - (naviSize * 0.8f);
                }

            } else if (rotation == Surface.ROTATION_270) {
                if (mCaptureWrapperGlobalRect.left < naviSize) {
                    mSliceRect.left = mCaptureWrapperGlobalRect.left;
                } else {
                    mSliceRect.left = mCaptureWrapperGlobalRect.left + (naviSize * 0.8f);
                }

                if (mCaptureWrapperGlobalRect.right > realDeviceMaxSize2 - naviSize) {
                    mSliceRect.right = realDeviceMaxSize2 - naviSize;
                } else {
                    mSliceRect.right = mCaptureWrapperGlobalRect.right - (naviSize * 0.8f);
                }

            }
            // In both landscape rotations, top and bottom stay clear of the toolbar height plus
            // the side padding.
            if (mCaptureWrapperGlobalRect.top < captureHeight) {
                mSliceRect.top = captureHeight + viewSidePadding;
            } else {
                mSliceRect.top = mCaptureWrapperGlobalRect.top;
            }

            if (mCaptureWrapperGlobalRect.bottom > realDeviceMinSize2 - captureHeight) {
                mSliceRect.bottom = realDeviceMinSize2 - captureHeight - viewSidePadding;
            } else {
                mSliceRect.bottom = mCaptureWrapperGlobalRect.bottom;
            }
        }
    }

    /**
     * Ignored while a drawing tool is selected; otherwise it is copied and forwarded to the guide
     * when one is set.
     */
    public void setCaptureWrapperGlobalRect(Rect rect) {
        if (mIsDrawingTool) {
            return;
        }
        mCaptureWrapperGlobalRect.set(rect);
        if (mQGuideLayout != null) {
            mQGuideLayout.setCaptureWrapperGlobalRect(rect);
        }
    }

    public void setNotchMargin(int margin) {
        mTopMargin = margin;
    }

    public void setSelectedDrawingTool(boolean isDrawingTool) {
        mIsDrawingTool = isDrawingTool;
    }
}
