package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.velvevo.smoothdrawer.format.DrawItem;
import com.velvevo.smoothdrawer.tools.ITool;
import com.velvevo.smoothdrawer.tools.LinePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke drawn by one of the velvevo rendering tools (ball pen, brush pen, calligraphic pen,
 * charcoal, highlighter). The tool is shared by every pen of its type (PenManager.sTOOL_MAP), so
 * the pen sets the tool up from its own setting each time it uses it.
 * While the stroke is drawn the tool paints, point by point, into a layer of the base image's
 * size; on ACTION_UP the pen keeps the tool's stroke as a DrawItem and from then on draws by
 * replaying it. Tool coordinates are taken relative to the pen's offsetY (the scroll position when
 * the stroke was drawn), so the layer only needs the size of the screen bitmap.
 * A tool that takes no line width or opacity (the brush pen's) draws at its own size, which stands
 * for the setting's default thickness: the pen gives it the points that many times smaller and
 * draws the layer that many times larger, at the setting's alpha.
 */
public class ERPBasePen implements IPen {
    /** Replays of finished strokes share one layer; the UI thread draws one pen at a time. */
    private static Bitmap sReplayLayer;

    protected Context mContext;
    protected IPenSetting mPenSetting;
    protected ITool mTool;
    private float mScale = 1;
    private long mId = -1;
    private int mPageNo = 1;
    private float mOffsetY;
    private boolean mUndoable;
    private boolean mDirtyStart = true;
    private boolean mDirtyEnd = true;

    private Bitmap mBaseImage;
    private Bitmap mLayer;
    private Canvas mLayerCanvas;
    private VelocityTracker mVelocityTracker;
    /** The finished stroke in layer coordinates; null while drawing. */
    private DrawItem mDrawItem;
    /** Area of the stroke in view coordinates. */
    private Rect mUpdatedRegion;
    private Path mPath = new Path();
    /** How much larger the layer of the stroke being drawn is shown; see layerScale. */
    private float mLayerScale = 1;
    private final Paint mLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ERPBasePen(Context context, IPenSetting setting, ITool tool, float scale) {
        mContext = context;
        mPenSetting = setting;
        mTool = tool;
        mScale = scale;
    }

    public ITool getTool() {
        return mTool;
    }

    /**
     * Puts the pen's colour, width and opacity into the shared tool and clears its last stroke.
     */
    private void prepareTool(Bitmap layer) {
        mTool.onRecreate();
        mTool.onNewBaseLayout(layer);
        mTool.onNewWorkLayout(layer);
        if (mPenSetting == null) {
            return;
        }
        if (mTool.isAlphaSupported()) {
            mTool.setAlpha(mPenSetting.getAlpha());
        }
        if (mTool.isLineWidthSupported()) {
            int width = Math.round(mPenSetting.getWidth() / mScale);
            width = Math.max(ITool.LINE_WIDTH_RANGE_MIN, Math.min(ITool.LINE_WIDTH_RANGE_MAX, width));
            mTool.setLineWidth(width);
        }
        mTool.setColor(mPenSetting.getColor());
    }

    /** 1 for a tool that takes the width itself, else the width (in the setting's range) over the default. */
    private float layerScale() {
        if (mPenSetting == null || mTool.isLineWidthSupported()) {
            return 1;
        }
        int width = Math.max(mPenSetting.getMinThickness(), Math.min(mPenSetting.getMaxThickness(), mPenSetting.getWidth()));
        return width / mScale / mPenSetting.getDefaultThickness();
    }

    /** Opaque for a tool that takes the alpha itself, else at the setting's alpha. */
    private Paint layerPaint() {
        mLayerPaint.setAlpha(mPenSetting == null || mTool.isAlphaSupported() ? 255 : mPenSetting.getAlpha());
        return mLayerPaint;
    }

    /** From layer to view coordinates: scaled, then moved down by offsetY. */
    private Matrix layerMatrix(float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, mOffsetY);
        return matrix;
    }

    private Bitmap newLayer() {
        int width = mBaseImage != null ? mBaseImage.getWidth() : mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mBaseImage != null ? mBaseImage.getHeight() : mContext.getResources().getDisplayMetrics().heightPixels;
        return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTool == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLayerScale = layerScale();
        }
        MotionEvent layerEvent = MotionEvent.obtain(event);
        Matrix toLayer = new Matrix();
        layerMatrix(mLayerScale).invert(toLayer);
        layerEvent.transform(toLayer);
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDrawItem = null;
                    mPath.reset();
                    mPath.moveTo(event.getX(), event.getY());
                    if (mLayer == null) {
                        mLayer = newLayer();
                        mLayerCanvas = new Canvas(mLayer);
                    } else {
                        mLayer.eraseColor(Color.TRANSPARENT);
                    }
                    prepareTool(mLayer);
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                    }
                    mVelocityTracker = VelocityTracker.obtain();
                    mTool.onNewPoint(layerEvent, mVelocityTracker);
                    mTool.onDraw(mLayerCanvas);
                    updateRegion();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mVelocityTracker == null) {
                        return false;
                    }
                    mPath.lineTo(event.getX(), event.getY());
                    mTool.onNewPoint(layerEvent, mVelocityTracker);
                    mTool.onDraw(mLayerCanvas);
                    updateRegion();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mVelocityTracker == null) {
                        return false;
                    }
                    mPath.lineTo(event.getX(), event.getY());
                    mTool.onEndPoint(layerEvent, mVelocityTracker);
                    mTool.onDraw(mLayerCanvas);
                    updateRegion();
                    finishStroke();
                    return true;
                default:
                    return false;
            }
        } finally {
            layerEvent.recycle();
        }
    }

    /** Keeps a copy of the tool's stroke and lets go of the live layer. */
    private void finishStroke() {
        DrawItem item = mTool.createDrawItem();
        ArrayList<LinePoint> points = item != null ? item.getLinePoints() : null;
        if (points == null) {
            points = new ArrayList<>();
        }
        mDrawItem = new DrawItem(item != null ? item.getName() : mTool.getName(), mTool.getColor(), copyPoints(points, mLayerScale));
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mLayer = null;
        mLayerCanvas = null;
    }

    private static ArrayList<LinePoint> copyPoints(List<LinePoint> points, float scale) {
        ArrayList<LinePoint> copy = new ArrayList<>(points.size());
        for (LinePoint p : points) {
            LinePoint c = new LinePoint(p);
            c.x = p.x * scale;
            c.y = p.y * scale;
            copy.add(c);
        }
        return copy;
    }

    private void updateRegion() {
        Rect r = mTool.getUpdatedRegion();
        Rect region;
        if (r != null) {
            RectF bounds = new RectF(r);
            layerMatrix(mLayerScale).mapRect(bounds);
            region = new Rect();
            bounds.roundOut(region);
        } else {
            RectF bounds = new RectF();
            mPath.computeBounds(bounds, true);
            int pad = Math.max((int) (mTool.getLineWidthPixels() * mLayerScale), 1);
            region = new Rect((int) bounds.left - pad, (int) bounds.top - pad,
                    (int) bounds.right + pad, (int) bounds.bottom + pad);
        }
        if (mUpdatedRegion == null) {
            mUpdatedRegion = region;
        } else {
            mUpdatedRegion.union(region);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mTool == null) {
            return;
        }
        if (mDrawItem == null) {
            // Still drawing: the layer holds what the tool painted so far.
            if (mLayer != null) {
                canvas.drawBitmap(mLayer, layerMatrix(mLayerScale), layerPaint());
            }
            return;
        }
        drawItem(canvas, mDrawItem);
    }

    @Override
    public void drawItem(Canvas canvas, DrawItem drawItem) {
        if (mTool == null || drawItem == null || drawItem.getLinePoints() == null
                || drawItem.getLinePoints().isEmpty()) {
            return;
        }
        Bitmap layer = sReplayLayer;
        int width = mBaseImage != null ? mBaseImage.getWidth() : mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mBaseImage != null ? mBaseImage.getHeight() : mContext.getResources().getDisplayMetrics().heightPixels;
        if (layer == null || layer.isRecycled() || layer.getWidth() != width || layer.getHeight() != height) {
            layer = newLayer();
            sReplayLayer = layer;
        } else {
            layer.eraseColor(Color.TRANSPARENT);
        }
        prepareTool(layer);
        float scale = layerScale();
        // The tool works on the points it is given, so it gets a copy.
        DrawItem replay = new DrawItem(drawItem.getName(), drawItem.getColor(), copyPoints(drawItem.getLinePoints(), 1 / scale));
        mTool.onDrawItem(replay, new Canvas(layer));
        canvas.drawBitmap(layer, layerMatrix(scale), layerPaint());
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
    public boolean getUndoable() {
        return mUndoable;
    }

    @Override
    public void setUndoable(boolean undoable) {
        mUndoable = undoable;
    }

    @Override
    public Path getPath() {
        return mPath;
    }

    @Override
    public List<PointF> getCoordinates() {
        ArrayList<PointF> points = new ArrayList<>();
        if (mDrawItem != null) {
            for (LinePoint p : mDrawItem.getLinePoints()) {
                points.add(new PointF(p.x, p.y + mOffsetY));
            }
        }
        return points;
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
    public int getPageNo() {
        return mPageNo;
    }

    @Override
    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
    }

    @Override
    public IPenSetting getSetting() {
        return mPenSetting;
    }

    @Override
    public void setSetting(IPenSetting set) {
        mPenSetting = set;
    }

    @Override
    public Region getRegion() {
        Rect rect = getUpdatedRegion();
        return rect != null ? new Region(rect) : new Region();
    }

    @Override
    public void setPath(Path path) {
        mPath = new Path(path);
    }

    @Override
    public void setRotation(float rotateDegree, float cx, float cy) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, cx, cy);
        transform(matrix, 1, 1, 1, 1, 0, 0, rotateDegree);
    }

    /**
     * Moves the stroke's points by the matrix (given in view coordinates).
     */
    @Override
    public void transform(Matrix matrix, float prevScaleX, float prevScaleY, float scaleX, float scaleY, float moveX, float moveY, float degree) {
        mPath.transform(matrix);
        if (mDrawItem == null) {
            return;
        }
        float[] pt = new float[2];
        for (LinePoint p : mDrawItem.getLinePoints()) {
            pt[0] = p.x;
            pt[1] = p.y + mOffsetY;
            matrix.mapPoints(pt);
            p.x = pt[0];
            p.y = pt[1] - mOffsetY;
        }
        if (mUpdatedRegion != null) {
            RectF r = new RectF(mUpdatedRegion);
            matrix.mapRect(r);
            r.roundOut(mUpdatedRegion);
        }
    }

    @Override
    public Rect getUpdatedRegion() {
        return mUpdatedRegion;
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
        mBaseImage = bitmap;
    }

    @Override
    public void setCurrentDrawingsPath(String currentDrawingsPath) {
    }

    @Override
    public void setDrawToTextConvertMode(boolean isDrawToTextConvertMode, IPen from, IPen to) {
    }

    @Override
    public void dispose() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mLayer = null;
        mLayerCanvas = null;
    }
}
