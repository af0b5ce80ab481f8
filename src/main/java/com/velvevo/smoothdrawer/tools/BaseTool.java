/*
 * Turns touch or stylus events into a smoothed stroke that is drawn as a chain of filled circles.
 * onNewPoint and onEndPoint turn each accepted event into a LinePoint carrying speed, pressure,
 * tilt, direction and a radius R, and append it as a control point of the inner BSplinePath. Each
 * onDraw asks the path for the uniform cubic B-spline samples not yet drawn, fills gaps so
 * neighbouring samples are at most getSpace() pixels apart, and stamps one circle per sample.
 * Every drawn sample grows a bounding box that getUpdatedRegion pads and clamps into the dirty
 * rectangle. Saved strokes are rebuilt by createDrawItem and replayed through onDrawItem using the
 * same drawing path.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.velvevo.smoothdrawer.format.DrawItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Subclasses can change stroke shape through the overridable getSpace and calculateR and through
 * the protected thresholds and region offsets; onNewBaseLayout must run before getUpdatedRegion,
 * because the screen size it stores is the clamp limit.
 */
public abstract class BaseTool extends ToolTypes implements ITool {

    private static final String TAG = BaseTool.class.getSimpleName();

    public static final int UNDEFINED_LINE_WIDTH = -1;

    /**
     * Movement thresholds in pixels: MIN_DISTATION (4) and MIN2_DISTATION (12) drop small moves in
     * onNewPoint, and MIN_ANGLE_DISTATION (14) drops small steps that turn back during fast
     * strokes. The derived values are computed once from the initial 4.0, so changing
     * MIN_DISTATION later does not update them.
     */
    protected float MIN_DISTATION = 4.0f;
    protected float MIN2_DISTATION = MIN_DISTATION * 3;
    protected float MIN_ANGLE_DISTATION = MIN_DISTATION * 3 + 2;
    protected float MAX_DISTATION = 80;

    /**
     * Min starts at Float.MAX_VALUE and max at 0, so min > max marks an empty region until
     * updateRegion records a point.
     */
    protected float mRegionMinX = Float.MAX_VALUE;
    protected float mRegionMinY = Float.MAX_VALUE;
    protected float mRegionMaxX;
    protected float mRegionMaxY;

    protected int mBaseAlpha = 255;
    protected double mBaseAlphaNorm = 1;
    protected Rect mUpdatedRect = new Rect();

    protected Paint mPaint;
    /**
     * Zero until onNewBaseLayout, and getUpdatedRegion clamps the right and bottom edges to these
     * sizes.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * mLineWidth is a step in [LINE_WIDTH_RANGE_MIN, LINE_WIDTH_RANGE_MAX]; mMinLineWidth and
     * mMaxLineWidth clamp each circle radius R; mLineWidthPixels is twice the maximum radius, the
     * widest circle diameter.
     */
    protected int mLineWidth;
    protected float mDeltaLineWidth;
    protected float mMinLineWidth;
    protected float mMaxLineWidth;
    protected int mLineWidthPixels;
    private int mUpdateRectOffsetLeftX;
    private int mUpdateRectOffsetTopY;
    private int mUpdateRectOffsetRightX;
    private int mUpdateRectOffsetBottomY;

    /**
     * When true, the first event is stored twice and small moves are ignored.
     */
    protected boolean mSkipControlPoints = true;
    protected float mVelocityFactor;

    /**
     * MAX_VALUE marks "range not yet read from the input device"; createLinePoint fills both
     * values on its first call.
     */
    private float mMinPressure = Float.MAX_VALUE, mMaxPressure = Float.MIN_VALUE;
    protected Random mRandom = new Random();
    /**
     * History of the last two points and their speed and spacing, which onNewPoint and
     * createLinePoint use to smooth speed and detect strokes that turn back.
     */
    private float mLastVelocityForAdjust;
    private float mLastDistanceForAdjust;
    private LinePoint mPreLastPoint;
    private float mLastVelocity;
    private float mLastDistance;
    private LinePoint mLastPoint;
    protected boolean mLoad = false;
    protected BSplinePath mBSplinePath;

    public static final int COLOR_BLACK = 0xff000000;
    public static final int COLOR_WHITE = 0xffffffff;
    public static final int COLOR_ALPHA = 0x00000000;

    /**
     * Cap passed to VelocityTracker.computeCurrentVelocity with a 1 ms unit, so velocities are in
     * pixels per millisecond and limited to 10.
     */
    public static final int MAX_VELOCITY = 10;

    /**
     * Holds the control points of one stroke and evaluates them as a uniform cubic B-spline,
     * remembering how far it has already drawn so each call returns only new samples.
     */
    public class BSplinePath {

        private final ArrayList<LinePoint> mControlPoints;
        /**
         * Index of the p2 control point in the next four-point window to evaluate; it only moves
         * forward, so each window is sampled once.
         */
        private int mLastPointIndex;
        private int mAbsDX;
        private int mAbsDY;
        private boolean mExceedSpace;
        private int mSpace;
        /**
         * Integer pixel of the last emitted sample, with -1 meaning none yet; the mF fields hold
         * the same positions as floats.
         */
        private int mLastPointX = -1, mLastPointY = -1;
        private int mCurrentPointY = -1, mCurrentPointX = -1;
        private float mFDX;
        private float mFDY;
        private float mFLastPointX, mFLastPointY;
        private float mFCurrentPointX, mFCurrentPointY;
        /**
         * mIsEnd allows getDrawingPoint to return a dot for short strokes; both flags start true
         * for a path rebuilt from stored points.
         */
        private boolean mIsEnd;
        private boolean mDrawingFromItem;

        public BSplinePath() {
            mControlPoints = new ArrayList<LinePoint>(10);
        }

        /**
         * Keeps the given list itself, so later edits to the control points also change the
         * caller's list.
         */
        public BSplinePath(ArrayList<LinePoint> points) {
            mControlPoints = points;
            mIsEnd = true;
            mDrawingFromItem = true;
        }

        /**
         * Closes a stroke of at least five points: the last point is replaced by a point two
         * thirds of the way to it from the one before, then a point two thirds of the way from it
         * to mLastPoint, then mLastPoint. When mLastPoint is that last point, as addLinePoint
         * leaves it, the end repeats, pulling the spline toward it. Example: (0,0) then (30,0)
         * becomes (20,0), (30,0), (30,0).
         */
        public void addEndPoint() {
            int size = mControlPoints.size() - 1;
            if (size > 3) {
                LinePoint point0 = mControlPoints.get(size - 1);
                LinePoint point1 = mControlPoints.get(size);
                LinePoint cp0 = new LinePoint();
                cp0.x = point0.x + (point1.x - point0.x) * 2.0f / 3.0f;
                cp0.y = point0.y + (point1.y - point0.y) * 2.0f / 3.0f;

                cp0.angle = point1.angle;
                cp0.pressure = point1.pressure;
                cp0.R = point1.R;
                cp0.tilt = point1.tilt;
                cp0.velocity = point1.velocity;
                cp0.vx = point1.vx;
                cp0.vy = point1.vy;

                LinePoint cp1 = new LinePoint();
                cp1.x = point1.x + (mLastPoint.x - point1.x) * 2.0f / 3.0f;
                cp1.y = point1.y + (mLastPoint.y - point1.y) * 2.0f / 3.0f;

                cp1.angle = point1.angle;
                cp1.pressure = point1.pressure;
                cp1.R = point1.R;
                cp1.tilt = point1.tilt;
                cp1.velocity = point1.velocity;
                cp1.vx = point1.vx;
                cp1.vy = point1.vy;

                mControlPoints.remove(size);
                // Appends through the tool's current path field, which is this path while a live
                // stroke is being drawn.
                mBSplinePath.addControlPoint(cp0);
                mBSplinePath.addControlPoint(cp1);
                mBSplinePath.addControlPoint(mLastPoint);
            }
            mIsEnd = true;
        }

        public boolean isEndPoint() {
            return mIsEnd;
        }

        public boolean isDrawingFromItem() {
            return mDrawingFromItem;
        }

        public void addControlPoint(LinePoint point) {
            mControlPoints.add(point);
        }

        public ArrayList<LinePoint> getControlPoints() {
            return mControlPoints;
        }

        private LinePoint getLastControlPoint() {
            return mControlPoints.get(mControlPoints.size() - 1);
        }

        /**
         * Keeps indices 0 through startPos and drops the rest; size 10 with startPos 5 leaves 6
         * points, and startPos 0 or below clears the list.
         */
        public void removeControlPointsSince(int startPos) {

            if (startPos <= 0) {
                mControlPoints.clear();
                return;
            }

            int maxRemoveIdx = startPos + 1;
            while (mControlPoints.size() > maxRemoveIdx) {
                mControlPoints.remove(mControlPoints.size() - 1);
            }

        }

        /**
         * Cuts the list just past the next point still to be drawn, keeping indices up to
         * mLastPointIndex + 1.
         */
        public void removeUndrawableControlPoints() {
            int startPos = mLastPointIndex + 1;
            if (startPos < mControlPoints.size()) {
                removeControlPointsSince(startPos);
            }
        }

        public int getLastDrawedPositon() {
            return mLastPointIndex + 1;
        }

        /**
         * Used for strokes too short for the spline; only after the stroke has ended does it
         * return the last control point, which must exist, and mark the whole list as consumed.
         */
        public LinePoint getDrawingPoint() {
            int count = mControlPoints.size();
            if (mIsEnd) {
                LinePoint nrPoint = null;
                mLastPointIndex = mControlPoints.size();
                nrPoint = mControlPoints.get(count - 1);
                updateRegion(nrPoint.x, nrPoint.y);
                return nrPoint;
            }
            return null;
        }

        /**
         * Each window p0..p3 yields samples between p1 and p2, so the window whose p2 is the last
         * control point waits for one more point, and drawing lags the input by one control point.
         */
        public LinkedList<LinePoint> getDrawingPoints() {

            if (mControlPoints.size() < 4) {
                // Implementation of the algorithm requires at least 4 points
                return null;
            }

            // The first window needs p0 at index 0, so its p2 is index 2.
            if (mLastPointIndex < 2) {
                mLastPointIndex = 2;
            }

            LinkedList<LinePoint> newPoints = new LinkedList<LinePoint>();

            LinePoint p0, p1, p2, p3;
            mSpace = getSpace();

            while (mLastPointIndex < mControlPoints.size() - 1) {

                p0 = mControlPoints.get(mLastPointIndex - 2);
                p1 = mControlPoints.get(mLastPointIndex - 1);
                p2 = mControlPoints.get(mLastPointIndex);
                p3 = mControlPoints.get(mLastPointIndex + 1);
                // About one sample per pixel of the larger axis distance: p1 (10,10) and p2
                // (13.2,11) give ceil(3.2) = 4 and ceil(1) = 1, so 4 samples.
                int segments = calculateSegmentes1(p1.x, p1.y, p2.x, p2.y);
                for (int j = 0; j < segments; j++) {

                    // Scale runs from 0 to below 1: a window's point at 1 equals the next window's
                    // point at 0, both being (p1 + 4·p2 + p3) / 6, so stopping short avoids
                    // stamping it twice. If p1 and p2 round to zero distance, there are no
                    // samples.
                    double scale = ((double) j / (double) (segments));

                    LinePoint point = calculateBSplinePoint(scale, p0, p1, p2, p3);
                    if (point == null) {
                        // Skip control points with equal coordinates
                        continue;
                    }
                    // The sample lies more than mSpace from the last emitted pixel, so filler
                    // points are added in between.
                    if (mExceedSpace) {
                        // add more points
                        if (mSpace == 1) {
                            addMidlePointsOneSpace(newPoints, point);
                        } else {
                            addMidlePoints(newPoints, point);
                        }

                    } else {
                        newPoints.add(point);
                    }

                    updateRegion(mFLastPointX, mFLastPointY);
                }

                mLastPointIndex++;
            }
            if (newPoints.size() == 0) {
                return null;
            }
            return newPoints;
        }

        /**
         * Fills a gap with points one pixel apart and then adds the sample itself. Straight
         * vertical and horizontal runs step one pixel at a time; otherwise it walks the major axis
         * along y = a + bx. Example: last (10,10) and current (14,12) give b 0.5 and a 5, so it
         * emits (11,10.5), (12,11), (13,11.5), then (14,12).
         */
        private void addMidlePointsOneSpace(LinkedList<LinePoint> l, LinePoint point) {

            int i = 1;
            if (mLastPointX == mCurrentPointX) {
                if (mLastPointY < mCurrentPointY) {
                    for (; i < mAbsDY; i++) {
                        LinePoint linePoint = new LinePoint(point.x, mFLastPointY + i, point);
                        l.add(linePoint);
                    }

                } else {
                    for (; i < mAbsDY; i++) {
                        LinePoint linePoint = new LinePoint(point.x, mFLastPointY - i, point);
                        l.add(linePoint);
                    }
                }

            } else if (mLastPointY == mCurrentPointY) {
                if (mLastPointX < mCurrentPointX) {
                    for (; i < mAbsDX; i++) {
                        LinePoint linePoint = new LinePoint(mFLastPointX + i, point.y, point);
                        l.add(linePoint);
                    }

                } else {
                    for (; i < mAbsDX; i++) {
                        LinePoint linePoint = new LinePoint(mFLastPointX - i, point.y, point);
                        l.add(linePoint);
                    }

                }

            } else {
                // equation of line is y = a + bx
                float yf1 = mFCurrentPointY, yf2 = mFLastPointY, xf1 = mFCurrentPointX, xf2 = mFLastPointX;

                // Slope of the line through the last and current float positions; a vertical line
                // gives an infinite slope, which is replaced by 0.
                float b = (yf1 - yf2) * 100 / ((xf1 - xf2) * 100);
                if (b == Float.NaN || b == Float.POSITIVE_INFINITY
                        || b == Float.NEGATIVE_INFINITY) {
                    b = 0;
                }
                float a = mFCurrentPointY - b * mFCurrentPointX;

                if (mAbsDX > mAbsDY) {

                    float currentY, x = mLastPointX, prevY = mLastPointY;
                    while (i < mAbsDX) {
                        if (mLastPointX > mCurrentPointX) {
                            x--;

                        } else {
                            x++;
                        }
                        currentY = b * x + a;
                        // A jump of more than one pixel on the minor axis gets an extra point one
                        // pixel past the previous value at the same major coordinate, so the
                        // circles stay joined.
                        if (Math.abs(currentY - prevY) > 1) {
                            if (currentY > prevY) {
                                LinePoint linePoint1 = new LinePoint(x, prevY + 1, point);
                                l.add(linePoint1);
                            } else {
                                LinePoint linePoint1 = new LinePoint(x, prevY - 1, point);
                                l.add(linePoint1);
                            }
                        }

                        LinePoint linePoint = new LinePoint(x, currentY, point);
                        l.add(linePoint);
                        i++;
                        prevY = currentY;
                    }

                } else {
                    float currentX, y = mLastPointY, prevX = mLastPointX;
                    while (i < mAbsDY) {

                        if (mLastPointY > mCurrentPointY) {
                            y--;
                        } else {
                            y++;
                        }
                        currentX = (y - a) * 100 / (b * 100);

                        if (Math.abs(currentX - prevX) > 1) {
                            if (currentX > prevX) {
                                LinePoint linePoint1 = new LinePoint(prevX + 1, y, point);
                                l.add(linePoint1);
                            } else {
                                LinePoint linePoint1 = new LinePoint(prevX - 1, y, point);
                                l.add(linePoint1);
                            }
                        }

                        LinePoint linePoint = new LinePoint(currentX, y, point);
                        l.add(linePoint);

                        i++;
                        prevX = currentX;

                    }
                }
            }

            // The current sample becomes the new last point only after the gap is filled.
            mFLastPointX = mFCurrentPointX;
            mFLastPointY = mFCurrentPointY;
            mLastPointX = mCurrentPointX;
            mLastPointY = mCurrentPointY;
            l.add(point);

        }

        /**
         * Used when getSpace() is above 1: it steps exactly mSpace along the major axis from the
         * last emitted position toward the sample and stops before passing it. The sample itself
         * is not added, so the remainder carries into the next gap. Example: space 3, last (0,0),
         * current (10,2) emit (3,0.6), (6,1.2), (9,1.8), and the last position stays at (9,1.8).
         */
        private void addMidlePoints(LinkedList<LinePoint> l, LinePoint point) {

            float b = mFDY * 100 / (mFDX * 100);
            float a = mFLastPointY - b * mFLastPointX;

            // A vertical or zero-length move has no usable slope, so the sample is added directly
            // and becomes the last position.
            if (Float.isNaN(b) || Float.isInfinite(b) || Float.isNaN(a) || Float.isInfinite(a)) {

                mFLastPointX = point.x;
                mFLastPointY = point.y;
                mLastPointX = (int) point.x;
                mLastPointY = (int) point.y;

                l.add(point);

            } else {
                float currentX, currentY;
                float space = mSpace;
                while ((mCurrentPointX != mLastPointX) || (mCurrentPointY != mLastPointY)) {

                    if (mAbsDX > mAbsDY) {
                        if (mLastPointX > mCurrentPointX) {
                            currentX = mFLastPointX - space;

                            if (currentX < mCurrentPointX) {
                                break;
                            }
                            currentY = b * currentX + a;
                        } else {
                            currentX = mFLastPointX + space;
                            if (currentX > mCurrentPointX) {
                                break;
                            }
                            currentY = b * currentX + a;
                        }
                    } else {
                        if (mLastPointY > mCurrentPointY) {
                            currentY = mFLastPointY - space;
                            if (currentY < mCurrentPointY) {
                                break;
                            }

                            currentX = (currentY - a) * 100 / (b * 100);
                        } else {
                            currentY = mFLastPointY + space;
                            if (currentY > mCurrentPointY) {
                                break;
                            }

                            currentX = (currentY - a) * 100 / (b * 100);

                        }
                    }

                    mFLastPointX = currentX;
                    mFLastPointY = currentY;
                    mLastPointX = (int) currentX;
                    mLastPointY = (int) currentY;

                    LinePoint linePoint = new LinePoint(currentX, currentY, point);
                    l.add(linePoint);

                }
            }
        }

        /**
         * Evaluates the window at scale t and returns null for samples that should not be stamped.
         * It also updates the shared current and last pixel fields that the gap fillers read.
         */
        private LinePoint calculateBSplinePoint(double scale, LinePoint p0, LinePoint p1,
                LinePoint p2, LinePoint p3) {

            // Uniform cubic B-spline weights: (1-t)^3/6, (3t^3-6t^2+4)/6, (-3t^3+3t^2+3t+1)/6 and
            // t^3/6, which sum to 1 for every t.
            double Sa = (((-scale + 3) * scale - 3) * scale + 1) / 6;
            double Sb = ((scale * 3 - 6) * scale * scale + 4) / 6;
            double Sc = (((-3 * scale + 3) * scale + 3) * scale + 1) / 6;
            double Sd = scale * scale * scale / 6;

            // Calculate the new point position
            mFCurrentPointX = (float) (p0.x * Sa + p1.x * Sb + p2.x * Sc + p3.x * Sd);
            mFCurrentPointY = (float) (p0.y * Sa + p1.y * Sb + p2.y * Sc + p3.y * Sd);
            mCurrentPointX = (int) mFCurrentPointX;
            mCurrentPointY = (int) mFCurrentPointY;
            // A sample that falls on the same pixel as the last one adds nothing.
            if (mCurrentPointX == mLastPointX && mCurrentPointY == mLastPointY) {
                return null;
            }

            if (mLastPointX == -1) {
                mExceedSpace = false;
            } else {
                mAbsDX = Math.abs(mCurrentPointX - mLastPointX);
                mAbsDY = Math.abs(mCurrentPointY - mLastPointY);

                // Samples closer than mSpace on both axes are skipped; with space 1 this case was
                // already caught above.
                if (mAbsDX < mSpace && mAbsDY < mSpace) {
                    return null;
                }

                mFDX = mFLastPointX - mFCurrentPointX;
                mFDY = mFLastPointY - mFCurrentPointY;

                mExceedSpace = mAbsDX > mSpace || mAbsDY > mSpace;
            }
            // With no gap to fill, the sample becomes the last position here; otherwise the filler
            // methods move it.
            if (!mExceedSpace) {
                mFLastPointX = mFCurrentPointX;
                mFLastPointY = mFCurrentPointY;
                mLastPointX = mCurrentPointX;
                mLastPointY = mCurrentPointY;
            }

            LinePoint point = new LinePoint();
            point.x = mFCurrentPointX;
            point.y = mFCurrentPointY;
            // Radius, blended like the position, then clamped to the current width range;
            // direction comes from p1, and angle, pressure and tilt from p2.
            point.R = (float) (p0.R * Sa + p1.R * Sb + p2.R * Sc + p3.R * Sd);
            if (point.R > mMaxLineWidth) {
                point.R = mMaxLineWidth;
            } else if (point.R < mMinLineWidth) {
                point.R = mMinLineWidth;
            }
            point.velocity = (float) (p0.velocity * Sa + p1.velocity * Sb + p2.velocity * Sc + p3.velocity
                    * Sd);
            point.vx = p1.vx;
            point.vy = p1.vy;
            point.angle = p2.angle;
            point.pressure = p2.pressure;
            point.tilt = p2.tilt;

            return point;
        }

    }

    /**
     * Grows the bounding box of drawn samples; only onRecreate shrinks it again, so it covers
     * everything drawn since then.
     */
    private void updateRegion(float x, float y) {

        if (x < mRegionMinX) {
            mRegionMinX = x;
        }
        if (x > mRegionMaxX) {
            mRegionMaxX = x;
        }
        if (y < mRegionMinY) {
            mRegionMinY = y;
        }
        if (y > mRegionMaxY) {
            mRegionMaxY = y;
        }
    }

    public BaseTool(Context context, int id, float minLineWidth, float maxLineWidth, int lineWidth,
            float velocityFactor) {
        super(context, id);
        // Width is scaled against QHD_WIDTH from DeviceConfig. The minimum radius is not scaled;
        // the step size and the top of the range are.
        float penWidthScale = mDeviceWidth / DeviceConfig.QHD_WIDTH;
        if (minLineWidth != UNDEFINED_LINE_WIDTH) {
            // Each line-width step adds mDeltaLineWidth. With scale 1, minimum 2, maximum 12, and
            // lineWidth half of LINE_WIDTH_RANGE_MAX, the maximum radius is 2 + 5 = 7. With
            // UNDEFINED_LINE_WIDTH, the widths and region padding stay 0.
            mDeltaLineWidth = ((maxLineWidth - minLineWidth) / LINE_WIDTH_RANGE_MAX) * penWidthScale;
            mMinLineWidth = minLineWidth;
            if (lineWidth == LINE_WIDTH_RANGE_MAX) {
                mMaxLineWidth = maxLineWidth * penWidthScale;
            } else {
                mMaxLineWidth = minLineWidth + (lineWidth * mDeltaLineWidth);
            }
            mLineWidthPixels = (int)(2 * mMaxLineWidth);
            // Padding of the maximum radius plus one keeps whole circles inside the dirty
            // rectangle.
            setUpdatedRegionOffset((int)mMaxLineWidth + 1);
        }

        Log.d(TAG, "[BaseTool] penWidthScale " + penWidthScale);
        mLineWidth = lineWidth;
        mBSplinePath = new BSplinePath();
        mVelocityFactor = velocityFactor;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint.setColor(COLOR_BLACK);
    }

    /**
     * Returns false for steps outside the range and for the current step, so true means the radius
     * limits and padding were recomputed.
     */
    @Override
    public boolean setLineWidth( int lineWidth) {
        if (lineWidth < LINE_WIDTH_RANGE_MIN || lineWidth > LINE_WIDTH_RANGE_MAX) {
            return false;
        }
        if (mLineWidth == lineWidth) {
            return false;
        }
        mLineWidth = lineWidth;
        mMaxLineWidth = mMinLineWidth + (lineWidth * mDeltaLineWidth);
        mLineWidthPixels = (int) (2 * mMaxLineWidth);
        setUpdatedRegionOffset((int) mMaxLineWidth + 1);
        return true;
    }

    @Override
    public int getLineWidth() {
        return mLineWidth;
    }

    @Override
    public int getLineWidthPixels() {
        return mLineWidthPixels;
    }

    /**
     * An alpha of 0 is stored as 1. The color is then set again so the new alpha is merged into
     * it.
     */
    @Override
    public boolean setAlpha(int alpha) {
        if (alpha < 0 || alpha > 255) {
            return false;
        }
        if (alpha == 0) {
            alpha = 1;
        }
        mBaseAlpha = alpha;
        mBaseAlphaNorm = ChannelBlend.normalize(mBaseAlpha);
        mPaint.setAlpha(mBaseAlpha);
        setColor(mPaint.getColor());
        return true;
    }

    @Override
    public int getAlpha() {
        return mBaseAlpha;
    }

    /**
     * Below full opacity, the color's alpha byte is replaced: alpha 0x80 with 0xff336699 gives
     * 0x80336699. At 255, the color is used as given.
     */
    @Override
    public void setColor(int color) {
        if (mBaseAlpha == 255) {
            mPaint.setColor(color);
        } else {
            mPaint.setColor((mBaseAlpha << 24) | (color & 0xffffff));
        }
    }

    @Override
    public int getColor() {
        return mPaint.getColor();
    }

    protected void setUpdatedRegionOffset(int radius) {
        mUpdateRectOffsetLeftX = radius;
        mUpdateRectOffsetTopY = radius;
        mUpdateRectOffsetRightX = radius;
        mUpdateRectOffsetBottomY = radius;
    }

    protected void setUpdatedRegionOffset(int x, int y) {
        mUpdateRectOffsetLeftX = x;
        mUpdateRectOffsetTopY = y;
        mUpdateRectOffsetRightX = x;
        mUpdateRectOffsetBottomY = y;
    }

    protected void setUpdatedRegionOffset(int left, int top, int right, int bottom) {
        mUpdateRectOffsetLeftX = left;
        mUpdateRectOffsetTopY = top;
        mUpdateRectOffsetRightX = right;
        mUpdateRectOffsetBottomY = bottom;
    }

    /**
     * Returns the shared mUpdatedRect, which is overwritten on each call, or null when there is
     * nothing to report.
     */
    @Override
    public Rect getUpdatedRegion() {
        if (mBSplinePath.getControlPoints().size() == 0) {
            return null;
        }

        // The empty-region sentinel means onDraw has not yet recorded a sample, so short strokes
        // also get null until their end dot is drawn.
        if (mRegionMinX > mRegionMaxX || mRegionMinY > mRegionMaxY) {
            return null;
        }

        // Fewer than four control points means no spline was drawn, so the box is centered on the
        // last control point; the offsets apply here and again below, making it twice the offset
        // on each side.
        if (mBSplinePath.getControlPoints().size() < 4) {
            LinePoint lp = mBSplinePath.getLastControlPoint();
            mRegionMinX = lp.x - mUpdateRectOffsetLeftX;
            mRegionMinY = lp.y - mUpdateRectOffsetTopY;
            mRegionMaxX = lp.x + mUpdateRectOffsetRightX;
            mRegionMaxY = lp.y + mUpdateRectOffsetBottomY;
        }

        // Edges are truncated to int and clamped to [0, screen size].
        mUpdatedRect.left = (int) (mRegionMinX - mUpdateRectOffsetLeftX);
        if (mUpdatedRect.left < 0) {
            mUpdatedRect.left = 0;
        }
        mUpdatedRect.top = (int) (mRegionMinY - mUpdateRectOffsetTopY);
        if (mUpdatedRect.top < 0) {
            mUpdatedRect.top = 0;
        }
        mUpdatedRect.right = (int) (mRegionMaxX + mUpdateRectOffsetRightX);
        if (mUpdatedRect.right > mScreenWidth) {
            mUpdatedRect.right = mScreenWidth;
        }
        mUpdatedRect.bottom = (int) (mRegionMaxY + mUpdateRectOffsetBottomY);
        if (mUpdatedRect.bottom > mScreenHeight) {
            mUpdatedRect.bottom = mScreenHeight;
        }

        return mUpdatedRect;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewBaseLayout(Bitmap base) {
        mScreenWidth = base.getWidth();
        mScreenHeight = base.getHeight();
    }

    @Override
    public void onNewWorkLayout(Bitmap work) {
    }

    /**
     * Starts a new empty path and resets the dirty region and rectangle; the previous-point
     * history used by onNewPoint is kept.
     */
    @Override
    public void onRecreate() {
        mBSplinePath = new BSplinePath();
        mRegionMinX = Float.MAX_VALUE;
        mRegionMinY = Float.MAX_VALUE;
        mRegionMaxX = 0;
        mRegionMaxY = 0;
        mUpdatedRect = new Rect();
    }

    @Override
    public void onRecreate(Bitmap newBase) {
        onRecreate();
    }

    @Override
    public void setCustomPatternSpacing(int spacing) {
    }

    @Override
    public boolean setCustomPattern(Bitmap bitmap) {
        return false;
    }

    @Override
    public boolean setCustomPattern(String filePath) {
        return false;
    }

    @Override
    public Bitmap getCustomPattern() {
        return null;
    }

    /**
     * Handles the final event as an ordinary point, then closes the path whenever any point
     * exists, and returns true so the caller redraws the ending.
     */
    @Override
    public boolean onEndPoint(MotionEvent event, VelocityTracker velocityTracker) {
        boolean newPoint = onNewPoint(event, velocityTracker);
        if (mLastPoint != null) {
            newPoint = true;
            mBSplinePath.addEndPoint();
        }
        return newPoint;
    }

    @Override
    public boolean onNewPoint(MotionEvent event, VelocityTracker velocityTracker) {
        float currentPointX = event.getX();
        float currentPointY = event.getY();

        // The first event of a stroke needs a non-null tracker. Its speed is set to mMinLineWidth
        // / mVelocityFactor so calculateR maps it back to the minimum radius: minimum 2 and factor
        // 0.5 give speed 4 and radius 2.
        if (mBSplinePath.mControlPoints.size() == 0) {

            velocityTracker.addMovement(event);

            LinePoint point = new LinePoint();

            point.x = currentPointX;
            point.y = currentPointY;
            point.pressure = event.getPressure();
            point.velocity = mMinLineWidth / mVelocityFactor;
            point.R = mMinLineWidth;
            point.tilt = event.getAxisValue(MotionEvent.AXIS_TILT);
            addLinePoint(point);

            // The same point object is stored twice and no drawing is requested; with skipping
            // off, the event goes on with a zero offset from itself.
            if (mSkipControlPoints) {
                addLinePoint(point);
                return false;
            }

        }

        float currentDX = currentPointX - mLastPoint.x;
        float currentDY = currentPointY - mLastPoint.y;

        // At a running speed above 0.8 px/ms, moves under 12 px on both axes are ignored,
        // otherwise moves under 4 px.
        if (mSkipControlPoints) {
            float dThresh = mLastVelocity > 0.8 ? MIN2_DISTATION : MIN_DISTATION;
            if (Math.abs(currentDX) < dThresh && Math.abs(currentDY) < dThresh) {
                return false;
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
            velocityTracker.computeCurrentVelocity(1, MAX_VELOCITY);

            float vx = velocityTracker.getXVelocity();
            float vy = velocityTracker.getYVelocity();

            // A zero velocity on both axes drops the event.
            if (Math.abs(vx) < Float.MIN_VALUE && Math.abs(vy) < Float.MIN_VALUE) {
                return false;
            }

            float velocity = (float) (Math.sqrt(vx * vx + vy * vy));

            float distance = (float) (Math.sqrt(currentDX * currentDX + currentDY * currentDY));

            // When speed rises while the step shrinks, or falls while it grows, the reading is
            // taken as jitter and averaged with the previous speed: 6 after 4 gives 5.
            if (mLastDistanceForAdjust > 1 && mLastVelocityForAdjust > 1 && velocity > 1
                    && distance > 1) {
                if (velocity > mLastVelocityForAdjust && distance < mLastDistanceForAdjust ||
                        velocity < mLastVelocityForAdjust
                        && distance > mLastDistanceForAdjust) {
                    velocity = (velocity + mLastVelocityForAdjust) / 2;
                }
            }

            mLastVelocityForAdjust = velocity;
            mLastDistanceForAdjust = distance;
            // mLastVelocity is a running average that sets the skip threshold and the turn-back
            // check.
            mLastVelocity = (velocity + mLastVelocity) / 2;
            LinePoint point = createLinePoint(event, vx, vy, velocity,
                            currentPointX, currentPointY, currentDX, currentDY, velocityTracker);
            if (point == null) {
                return false;
            }
            addLinePoint(point);
            return true;
        }

        Log.e(TAG, "onNewPoint() : velocityTracker is null");
        return false;
    }

    /**
     * Every control point goes through here so that mLastPoint, mPreLastPoint and the squared
     * spacing mLastDistance stay in step with the path.
     */
    private void addLinePoint(LinePoint point) {
        mPreLastPoint = mLastPoint;
        mLastPoint = point;
        if (mPreLastPoint != null) {
            float dx = mPreLastPoint.x - mLastPoint.x;
            float dy = mPreLastPoint.y - mLastPoint.y;
            mLastDistance = dx * dx + dy * dy;
        }
        // Only for the second point added: the first point's radius is lowered to the new one so
        // the stroke does not start with a larger blob. With skipping on, the second point is the
        // first point again, so nothing changes.
        if (mBSplinePath.getControlPoints().size() == 1) {
            LinePoint first = mBSplinePath.getLastControlPoint();
            if (first.R > point.R) {
                first.R = point.R;
                mBSplinePath.getControlPoints().set(0, first);
                Log.d(TAG, "firstPoint.R change");
            }
        }
        mBSplinePath.addControlPoint(point);
    }


    private LinePoint createLinePoint(MotionEvent event, float vx, float vy, float velocity,
            float currentPointX, float currentPointY, float currentDX, float currentDY,
            VelocityTracker velocityTracker) {
        LinePoint point = new LinePoint();

        // The pressure range is read once per tool from the device's pressure axis, with 0..1 when
        // the device or axis is missing. The pressure is then divided by the maximum and averaged
        // with the last two points.
        if (mMinPressure == Float.MAX_VALUE) {
            InputDevice dev = event.getDevice();
            if (dev == null) {
                mMinPressure = 0;
                mMaxPressure = 1;
            } else {
                InputDevice.MotionRange range = dev.getMotionRange(MotionEvent.AXIS_PRESSURE);
                if (range != null) {
                    mMinPressure = range.getMin();
                    mMaxPressure = range.getMax();
                } else {
                    mMinPressure = 0;
                    mMaxPressure = 1;
                }
            }
        }

        // pressure (0 - 1)
        point.pressure = event.getPressure() / mMaxPressure;
        if (mPreLastPoint != null) {
            point.pressure = (mPreLastPoint.pressure + mLastPoint.pressure + point.pressure) / 3;
        }

        // tilt (0 - 60)
        point.tilt = event.getAxisValue(MotionEvent.AXIS_TILT);
        // Tilt is capped at 60 degrees, expressed in radians (about 1.047).
        if (point.tilt > 60 * Math.PI / 180) {
            point.tilt = (float) (60 * Math.PI / 180);
        }

        int size = mBSplinePath.mControlPoints.size();

        // To calculate the new R, need to save the velocity, pressure, tilt.
        int toolType = event.getToolType(0);

        point.x = currentPointX;
        point.y = currentPointY;
        if (vx == 0 && vy == 0) {
            // touch moved = 0, Plus hold, continuous drawing
            point.vx = mLastPoint.vx;
            point.vy = mLastPoint.vy;
            point.velocity = mLastPoint.velocity;
            point.R = calculateR(point.velocity, point.pressure, point.tilt, toolType);

        } else {
            point.vx = vx;
            point.vy = vy;
            point.velocity = velocity;

            if (mPreLastPoint != null) {
                float dx = (mPreLastPoint.x - currentPointX);
                float dy = (mPreLastPoint.y - currentPointY);
                // The new point is closer to the point before last than the last point was, so the
                // stroke is turning back.
                if (mLastDistance > dx * dx + dy * dy) {
                    // During fast strokes, small turning steps under 14 px on both axes are
                    // dropped.
                    if (mLastVelocity > 2 && Math.abs(currentDX) < MIN_ANGLE_DISTATION && Math.abs(currentDY) < MIN_ANGLE_DISTATION) {
                        return null;
                    }
                    // Slows the turning point and recomputes its radius: speeds 3, 5 and 4 give (3
                    // + 5 + 4 - 1) / 4 = 2.75.
                    mLastPoint.velocity = ( mPreLastPoint.velocity + mLastPoint.velocity + point.velocity - 1) / 4;
                    mLastPoint.R = calculateR(mLastPoint.velocity, mLastPoint.pressure,
                            mLastPoint.tilt, toolType);
                    point.velocity = (mLastPoint.velocity + point.velocity) / 2;
                    if (event != null) {
                        // The tracker restarts from this event so motion from before the turn does
                        // not bias the next speed.
                        velocityTracker.clear();
                        velocityTracker.addMovement(event);
                    }
                }
            }

            // Speed is averaged with the last point again unless both are below 1 px/ms.
            if (!(point.velocity < 1 && mLastPoint.velocity < 1)) {
                point.velocity = (mLastPoint.velocity + point.velocity) / 2;

            }

            if (currentDX == 0 && currentDY == 0) {
                point.R = mLastPoint.R;

            } else {
                point.R = calculateR(point.velocity, point.pressure, point.tilt, toolType);
            }

        }

        // Direction of this step once four points exist. The fourth point instead takes the
        // direction from the first point and copies it to the first, last and previous points, so
        // the start of the stroke shares one angle.
        if (size > 3) {
            point.angle = getAngle360(currentDX, currentDY);

        } else if (size == 3) {
            LinePoint firstPoint = mBSplinePath.getControlPoints().get(0);

            currentDX = currentPointX - firstPoint.x;
            currentDY = currentPointY - firstPoint.y;

            point.angle = getAngle360(currentDX, currentDY);

            firstPoint.angle = point.angle;
            mLastPoint.angle = point.angle;
            mPreLastPoint.angle = point.angle;
        }

        return point;

    }

    /*
     * return 1 ~ 4 quadrant
     */
    private int getAngleQuarter(float dX, float dY) {
        // Quadrants follow screen coordinates with y growing downward: 2 is right and down, 3 left
        // and down, 4 left and up, and 1 covers right and up as well as any zero component.
        if (dX > 0 && dY > 0) {
            return 2;
        }
        if (dX < 0 && dY > 0) {
            return 3;
        }
        if (dX < 0 && dY < 0) {
            return 4;
        }
        return 1;
    }

    /*
     * return the angle of ranges 0 ~ 360
     */
    private int getAngle360(float dX, float dY) {

        // The axis cases are handled first because atan needs a nonzero dX; straight down is 90
        // and straight up is 270.
        if (dX == 0) { // this circumstance will not be divided by zero
            return dY > 0 ? 90 : 270;
        }

        if (dY == 0) { // this circumstance will not be divided by zero
            return dX > 0 ? 0 : 180;
        }

        // atan gives (-90, 90) and is truncated toward zero, then shifted by quadrant into 0..360
        // clockwise on screen: (1,1) gives 45, (-1,1) gives -45 + 180 = 135, and (1,-1) gives -45
        // + 360 = 315.
        int angle = (int) Math.toDegrees(Math.atan(10 * dY / (10 * dX)));
        switch (getAngleQuarter(dX, dY)) {
            case 1:
                angle += 360;
                break;

            case 2:
                break;

            case 3:
            case 4:
                angle += 180;
                break;
        }

        return angle;
    }

    /**
     * The base radius depends only on speed, clamped to the width range: factor 2 with range 1..8
     * maps speed 3 to 6 and speed 5 to 8. Subclasses can override it to use pressure, tilt or tool
     * type.
     */
    protected float calculateR(float velocity, float pressure, float tilt, int toolType) {

        float R = velocity * mVelocityFactor;

        if (R < mMinLineWidth) {
            R = mMinLineWidth;
        } else if (R > mMaxLineWidth) {
            R = mMaxLineWidth;
        }

        return R;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stamps only the samples produced since the last call, each as a circle of its own
        // radius.
        LinkedList<LinePoint> newPoints = mBSplinePath.getDrawingPoints();
        if (newPoints != null) {
            Iterator<LinePoint> iterator = newPoints.iterator();
            LinePoint linePoint;
            while (iterator.hasNext()) {
                linePoint = iterator.next();
                canvas.drawCircle(linePoint.x, linePoint.y, linePoint.R, mPaint);
            }
        } else if (mBSplinePath.getControlPoints().size() < 4) {
            // A stroke too short for the spline is drawn as one dot once it has ended. The radius
            // comes from the width step in integer math, so step 5 gives 15 / 4 = 3.
            LinePoint point = mBSplinePath.getDrawingPoint();
            if (point != null) {
                canvas.drawCircle(point.x, point.y, mLineWidth * 3 / 4, mPaint);
            }
        }
    }

    @Override
    public boolean isImageChanged() {
        // True once onDraw has consumed points, either through the spline, which lifts the index
        // to at least 2, or through the end dot.
        return mBSplinePath.mLastPointIndex > 0;
    }

    /**
     * Larger axis distance rounded up, used as the sample count for one spline window.
     */
    protected int calculateSegmentes1(float p1x, float p1y, float p2x, float p2y) {
        double absDX = Math.ceil(Math.abs(p1x - p2x));
        double absDY = Math.ceil(Math.abs(p1y - p2y));

        return (int) (absDX > absDY ? absDX : absDY);
    }

    /**
     * Integer hash noise: int multiplication wraps on overflow, masking with 0x7fffffff keeps the
     * product non-negative, and dividing by 2^30 gives [0, 2), so the result lies in (-1, 1]. The
     * same n always gives the same value.
     */
    protected float noise(int n) {
        n = (n << 13) ^ n;
        return 1.0f - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0f;
    }

    /**
     * Same hash with a random offset of 0..999 added to a, scaled by b, so it varies between
     * calls.
     */
    protected float randomNoise(int a, float b) {
        int n = a + mRandom.nextInt(1000);
        n = (n << 13) ^ n;
        return (1.0f - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0f)
                * b;
    }

    @Override
    public void onDrawItem(DrawItem drawItem, Canvas canvas) {
        // Recomputes each stored point's radius with this tool's current width range and factor,
        // writing it into the stored points, and passes tool type 1.
        setColor(drawItem.getColor());
        ArrayList<LinePoint> points = drawItem.getLinePoints();
        for (int i = 0; i < points.size(); i++) {
            LinePoint p = points.get(i);
            p.R = calculateR(p.velocity, p.pressure, p.tilt, 1);
        }
        // Replaces the live path with an already-ended path over the stored list, so onDraw draws
        // the whole stroke at once and adds it to the dirty region.
        mBSplinePath = new BSplinePath(drawItem.getLinePoints());
        onDraw(canvas);
    }

    @Override
    public DrawItem createDrawItem() {
        return new DrawItem(getName(), getColor(), getDrawPoints());
    }

    /**
     * Returns the live control-point list itself, or null for an empty stroke. A stroke of one to
     * three points is first cut down to its last point, which is what onDraw shows as a dot.
     */
    private ArrayList<LinePoint> getDrawPoints() {

        if (mBSplinePath.mControlPoints.size() == 0) {
            return null;
        }

        if (mBSplinePath.mControlPoints.size() < 4) {
            while (mBSplinePath.mControlPoints.size() != 1) {
                mBSplinePath.mControlPoints.remove(0);
            }
        }

        return mBSplinePath.mControlPoints;
    }

    @Override
    public boolean isPostDrawingTool() {
        return false;
    }

    @Override
    public boolean isPostDrawingFinished() {
        return true;
    }

    /**
     * Maximum gap between stamped points; 1 selects pixel-by-pixel filling, and a larger override
     * selects the stepped filler with fewer stamps.
     */
    protected int getSpace() {
        return 1;
    }

    @Override
    public void setPostDrawingListener(PostDrawingListener listener) {
    }

    @Override
    public void setLoading( boolean loading ) {
        mLoad = loading;
    }
}
