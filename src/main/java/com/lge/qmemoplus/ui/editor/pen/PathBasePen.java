/*
 * Freehand stroke: touch events grow a Path of quadratic segments smoothed through midpoints,
 * while a dirty rectangle tracks the touched area for partial redraws. A Prediction filter adds a
 * faint predicted segment ahead of the stroke, which draw shows once and then clears. Paint
 * colour, alpha and width come from the IPenSetting, with width scaled by device size and zoom
 * scale. The path can be sampled into points, rasterised into a Region, rotated or transformed,
 * and subclasses reshape mPaint after this constructor runs.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.ui.editor.pen.util.Prediction;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.velvevo.smoothdrawer.format.DrawItem;

import java.util.ArrayList;

public class PathBasePen implements IPen {
    /**
     * Minimum move in x or y, in pixels, before a MOVE event adds a curve segment.
     */
    private final double mTOUCH_TOLERANCE = 5;
    /**
     * Last point accepted into the path; the next quad segment uses it as its control point.
     */
    protected float mX, mY;
    /**
     * Where the gesture began; compared with the last accepted point on ACTION_UP.
     */
    protected float mDownX, mDownY;
    protected Context mContext;
    protected Path mPath = new Path();
    protected RectF mDirtyRect = new RectF();
    protected int mPageNo = 1;
    /**
     * Vertical page offset; LassoPen uses it to clamp touches and to map path bounds into bitmap
     * rows.
     */
    protected float mOffsetY;
    private long mId = -1;
    private boolean mUndoable;
    private boolean mDirtyStart = true;
    private boolean mDirtyEnd = true;
    protected Paint mPaint;
    protected int mDensityDpi;
    /**
     * Zoom divisor for the stroke width; stays 1 when the setting is null.
     */
    private float mScale = 1;
    protected IPenSetting mPenSetting;
    /**
     * Segment from the last accepted point toward the predicted position; it is cleared after each
     * draw and on ACTION_UP.
     */
    Path mPredictedPath = new Path();
    ArrayList<Path> mLine;
    private Prediction prediction;
    private boolean mIsDrawToTextConvertMode;

    public PathBasePen(Context context, IPenSetting set, float scale) {
        mLine = new ArrayList<>();
        mContext = context;
        mDensityDpi = DeviceInfoUtils.getDensityDpi(mContext);
        // With a null setting the constructor stops here, leaving mPaint, mPenSetting and
        // prediction null.
        if (set == null) {
            return;
        }
        mScale = scale;
        mPenSetting = set;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Colour is set before alpha because setColor also replaces alpha, so the setting's alpha
        // must be applied last.
        mPaint.setColor(mPenSetting.getColor());
        mPaint.setAlpha(mPenSetting.getAlpha());
        setPaintWidth(mPenSetting.getWidth());
        prediction = new Prediction(context);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public Path getPath() {
        return mPath;
    }

    public IPenSetting getSetting() {
        return mPenSetting;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
        if (isPredictionApplied()) {
            // The predicted segment is drawn faintly ahead of the real stroke
            int tempAlpha = mPaint.getAlpha();
            // Example: alpha 255 gives round(76.5) = 77 for the predicted segment, and the
            // original alpha is restored straight after.
            mPaint.setAlpha(Math.round((float) (tempAlpha * 0.3)));
            canvas.drawPath(mPredictedPath, mPaint);
            mPaint.setAlpha(tempAlpha);
            // Because the path is reset after drawing, each predicted segment appears for one
            // frame until the next MOVE rebuilds it.
            mPredictedPath.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx, dy;
        int historySize = event.getHistorySize();
        // getAction is not masked, so pointer actions and ACTION_CANCEL fall to the default branch
        // and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The dirty rect restarts as a square reaching one stroke width on each side of
                // the down point.
                resetDirtyRect(x, y);

                // In draw-to-text mode the old path is kept, so the new stroke is appended to it.
                resetPath();
                mPath.moveTo(x, y);
                mPredictedPath.moveTo(x, y);
                prediction.predictionFilter(event, x, y);
                mX = x;
                mY = y;
                mDownX = mX;
                mDownY = mY;
                break;
            case MotionEvent.ACTION_MOVE:
                mPredictedPath.moveTo(mX, mY);
                prediction.predictionFilter(event, x, y);
                mPredictedPath.lineTo(x + prediction.getPredictedX(),
                        y + prediction.getPredictedY());

                // Example: with the last point at (10,10), a move to (16,12) gives dx = 6, which
                // passes, so quadTo(10,10, 13,11) is added and (16,12) becomes the last point; a
                // further move to (18,13) adds nothing.
                dx = Math.abs(x - mX);
                dy = Math.abs(y - mY);
                if (dx >= mTOUCH_TOLERANCE || dy >= mTOUCH_TOLERANCE) {
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }

                // The dirty rect grows even for moves below the tolerance.
                expandDirtyRect(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Only historical samples widen the dirty rect here; the up point itself is added
                // neither to the rect nor to the path.
                for (int i = 0; i < historySize; i++) {
                    x = event.getHistoricalX(i);
                    y = event.getHistoricalY(i);
                    expandDirtyRect(x, y);
                }

                // If x or y still equals its down value, the end is nudged by 0.1, so the final
                // segment has nonzero length, as with a tap.
                if (Float.compare(mX, mDownX) == 0 || Float.compare(mY, mDownY) == 0) {
                    mPath.lineTo(mX + 0.1f, mY + 0.1f);
                } else {
                    mPath.lineTo(mX, mY);
                }
                mPredictedPath.reset();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Each axis grows at most one side per point; the else-if is enough because left never exceeds
     * right after resetDirtyRect.
     */
    private void expandDirtyRect(float x, float y) {
        if (x < mDirtyRect.left) {
            mDirtyRect.left = x;
        } else if (x > mDirtyRect.right) {
            mDirtyRect.right = x;
        }

        if (y < mDirtyRect.top) {
            mDirtyRect.top = y;
        } else if (y > mDirtyRect.bottom) {
            mDirtyRect.bottom = y;
        }
    }

    private void resetDirtyRect(float x, float y) {
        float strokeWidth = mPaint.getStrokeWidth();
        mDirtyRect.left = x - strokeWidth;
        mDirtyRect.right = x + strokeWidth;
        mDirtyRect.top = y - strokeWidth;
        mDirtyRect.bottom = y + strokeWidth;
    }

    /**
     * Samples the path's first contour every 2.3 units. A length of 10 yields points at 0, 2.3,
     * 4.6, 6.9 and 9.2, and an empty path yields an empty list.
     */
    private ArrayList<PointF> pathToArray() {
        ArrayList<PointF> arrPoints = new ArrayList<>();

        PathMeasure pathMeasure = new PathMeasure(mPath, false);
        float[] point = new float[]{0f, 0f};
        for (float distance = 0f; distance < pathMeasure.getLength(); distance += 2.3) {
            pathMeasure.getPosTan(distance, point, null);
            arrPoints.add(new PointF(point[0], point[1]));
        }

        return arrPoints;
    }

    @Override
    public ArrayList<PointF> getCoordinates() {
        return pathToArray();
    }

    /**
     * Region.setPath keeps the filled interior of the path, clipped to the bounds padded by half
     * the setting width using integer division, so width 9 pads by 4. The setting width is used
     * here unscaled.
     */
    private Region pathToRegion() {
        RectF rect = new RectF();
        mPath.computeBounds(rect, true);
        Region region = new Region();
        int strokeWidth = getSetting().getWidth() / 2;
        region.setPath(mPath, new Region(
                (int) rect.left - strokeWidth, (int) rect.top - strokeWidth,
                (int) rect.right + strokeWidth, (int) rect.bottom + strokeWidth));
        return region;
    }

    @Override
    public Region getRegion() {
        return pathToRegion();
    }

    @Override
    public void setPath(Path path) {
        // The path is copied, so later edits to the caller's path do not alter this pen.
        mPath = new Path(path);
    }

    @Override
    public void setOffsetY(float offset) {
        mOffsetY = offset;
    }

    @Override
    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
    }

    @Override
    public int getPageNo() {
        return mPageNo;
    }

    /**
     * Needs mPaint, so only pens built with a non-null setting can take a new setting.
     */
    @Override
    public void setSetting(IPenSetting set) {
        mPenSetting = set;
        mPaint.setColor(mPenSetting.getColor());
        mPaint.setAlpha(mPenSetting.getAlpha());
        setPaintWidth(mPenSetting.getWidth());
    }

    @Override
    public void drawItem(Canvas canvas, DrawItem drawItem) {
        draw(canvas);
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void setRotation(float rotateDegree, float cx, float cy) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, cx, cy);
        mPath.transform(matrix);
    }

    @Override
    public void transform(Matrix matrix, float prevScaleX, float prevScaleY, float scaleX, float scaleY, float moveX, float moveY, float degree) {
        mPath.transform(matrix);
    }

    /**
     * Pads the dirty rect by half the current stroke width and truncates to int, so the stroke's
     * edge around every tracked point is covered.
     */
    @Override
    public Rect getUpdatedRegion() {
        float strokeWidth = mPaint.getStrokeWidth();
        int left = (int) (mDirtyRect.left - strokeWidth / 2);
        int top = (int) (mDirtyRect.top - strokeWidth / 2);
        int right = (int) (mDirtyRect.right + strokeWidth / 2);
        int bottom = (int) (mDirtyRect.bottom + strokeWidth / 2);
        return new Rect(left, top, right, bottom);
    }

    @Override
    public boolean getUndoable() {
        return mUndoable;
    }

    @Override
    public void setUndoable(boolean undoable) {
        mUndoable = undoable;
    }

    @Override
    public boolean getDirtyStart() {
        return mDirtyStart;
    }

    @Override
    public boolean getDirtyEnd() {
        return mDirtyEnd;
    }

    @Override
    public void setDirtyStart(boolean dirty) {
        mDirtyStart = dirty;
    }

    @Override
    public void setDirtyEnd(boolean dirty) {
        mDirtyEnd = dirty;
    }

    @Override
    public void setFileName(String fileName) {
    }

    @Override
    public String getFileName() {
        return "";
    }

    @Override
    public void setBaseImage(Bitmap bitmap) {
    }

    @Override
    public void setCurrentDrawingsPath(String currentDrawingsPath) {
    }

    /**
     * The mode flag is stored even when from or to is null; only a non-null pair has from's path
     * copied into to.
     */
    @Override
    public void setDrawToTextConvertMode(boolean isDrawToTextConvertMode, IPen from, IPen to) {
        mIsDrawToTextConvertMode = isDrawToTextConvertMode;
        if (!isDrawToTextConvertMode) {
            return;
        }
        if (from == null || to == null) {
            return;
        }
        to.setPath(new Path(from.getPath()));
    }

    private void resetPath() {
        if (mIsDrawToTextConvertMode) {
            return;
        }
        if (mPath != null) {
            mPath.reset();
        }
    }

    private void setPaintWidth(float width) {
        // Width is given relative to a 1440-pixel short side. For example, short side 1080, width
        // 10 and scale 2 give 1080 / 1440 * 10 / 2 = 3.75.
        float zoomedWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext) / 1440f * width / mScale;
        mPaint.setStrokeWidth(zoomedWidth);
    }

    public void setPaintStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    private boolean isPredictionApplied() {
        // Prediction is skipped only when the pen type equals the value that
        // ERASER.getTypeCode() returns.
        return mPenSetting.getType() != IPenSetting.PenType.ERASER.getTypeCode();
    }
}
