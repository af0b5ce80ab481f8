/*
 * Draws a sample stroke of the current pen into an offscreen bitmap sized to the view, so that pen
 * settings can be previewed. Once the view has a size and a PenManager is set, updatePreview
 * builds a horizontal path and samples it into line points. It then creates a pen from the
 * manager's current type and setting, bound to the bitmap, and invalidates. onDraw paints the
 * background and stroke into the bitmap and copies it to the screen. setPenManager must be called
 * before anything is drawn, and destroy releases the bitmap.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.coloring.ScratchActivity;
import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.pen.PathBasePen;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.velvevo.smoothdrawer.format.DrawItem;
import com.velvevo.smoothdrawer.tools.LinePoint;

import java.util.ArrayList;

public class PenPreview extends ImageView implements IPenPreview {
    private static final String TAG = PenPreview.class.getSimpleName();

    /**
     * The path is cut into this many equal segments, giving NUM_OF_PATH_POINTS + 1 sampled points.
     */
    protected static final int NUM_OF_PATH_POINTS = 10;

    protected IPen mPen;
    protected PenManager mPenManager;
    protected Path mPath = new Path();
    protected Bitmap mBitmap;
    protected Canvas mCanvas;
    protected ArrayList<LinePoint> mLinePointList = new ArrayList<LinePoint>();
    protected DrawItem mDrawItem;
    /**
     * Added under the stroke on every draw; setting it does not invalidate, so a new color shows
     * at the next redraw.
     */
    protected int mBGColor;
    private Context mContext;

    /**
     * Shortest physical side of the device in pixels, used to scale the pen width; set by the
     * constructors that take attributes.
     */
    protected int mDeviceWidth;

    public PenPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        mDeviceWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);

        initPreview();

        // In an additional theme or night mode only ScratchActivity gets the preview background;
        // otherwise it is always set.
        if (ThemeUtils.isAdditionalTheme(mContext) || ThemeUtils.isNightModeOn(mContext)) {
            if (mContext instanceof ScratchActivity) {
                setBackground(context.getDrawable(R.drawable.qmemo_popup_pen_preview));
            }
        } else {
            setBackground(context.getDrawable(R.drawable.qmemo_popup_pen_preview));
        }
    }

    public PenPreview(Context context) {
        super(context);
        initPreview();
    }

    public void setPenManager(PenManager penManager) {
        mPenManager = penManager;
    }

    /**
     * Delegates to the three-argument constructor so the device width and background are set.
     */
    public PenPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        mContext = context;
    }

    /**
     * Rebuilds the bitmap for the new size before the base call, then redraws the preview into it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        changeSizes(w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void changeSizes(int newWidth, int newHeight) {
        buildBaseBitmap(newWidth, newHeight);
        updatePreview();
    }

    /**
     * Recycles any previous bitmap first; for a zero or negative size it leaves mBitmap and
     * mCanvas null, which makes drawPreview return early.
     */
    protected void buildBaseBitmap(int width, int height) {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mCanvas = null;

        if (width <= 0 || height <= 0) {
            return;
        }

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        mCanvas = new Canvas(mBitmap);
    }

    /**
     * Order matters: the line points are sampled from mPath, and the pen is created after both
     * exist.
     */
    @Override
    public void updatePreview() {
        // Returns when either side is zero or less.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        if (mPenManager == null) {
            return;
        }

        buildPath(getWidth(), getHeight());
        buildLinePointList(getWidth(), getHeight());
        buildPreviewPen();
        invalidate();
    }

    /**
     * Builds a horizontal line through the vertical center, inset on each side by the padding plus
     * half the scaled pen width. E.g. with a padding of 10, device width 1080 and pen width 20:
     * 1080/1440*20 = 15, half is 7.5, so the line runs from x 17.5 to width - 17.5.
     */
    protected void buildPath(int width, int height) {
        float padding = getContext().getResources().getDimension(R.dimen.popup_pen_selector_pen_preview_padding_width);
        // Half the pen width, scaled from a 1440px reference width to this device
        final float pathStartPoint = padding + ((mDeviceWidth / 1440.0f) * mPenManager.getPenSetting().getWidth()) / 2;

        float pathCenterPoint = 0.5f * height;

        mPath.reset();
        mPath.moveTo(pathStartPoint, pathCenterPoint);
        mPath.lineTo(width - pathStartPoint, pathCenterPoint);
    }

    /**
     * Produces 13 points for pens that render a DrawItem: an entry point at (0, 0.55 of height),
     * the 11 path samples, and an exit point at (width, 0.55 of height).
     */
    protected void buildLinePointList(int width, int height) {
        mLinePointList.clear();

        FloatPoint[] floatPoints = getPoints();

        LinePoint startLinePoint = new LinePoint();
        startLinePoint.pressure = 0.3f;
        startLinePoint.R = 3;
        startLinePoint.velocity = 1.50f;
        mLinePointList.add(new LinePoint(0, 0.55f * height, startLinePoint));
        mLinePointList.add(new LinePoint(floatPoints[0].mX, floatPoints[0].mY, startLinePoint));

        // One template LinePoint is passed each time, with its velocity changed between calls. The
        // velocity is 1.5 for the entry and first sample, 0.03 for samples 1 to 5, then 1.03,
        // 2.03, 3.03 and 4.03 for samples 6 to 9, and 5.03 for the last sample and the exit.
        startLinePoint.velocity = 0.03f;
        for (int idx = 1; idx < NUM_OF_PATH_POINTS; ++idx) {
            if (idx > NUM_OF_PATH_POINTS / 2) {
                startLinePoint.velocity += 1.0f;
            }
            mLinePointList.add(new LinePoint(floatPoints[idx].mX, floatPoints[idx].mY, startLinePoint));
        }
        startLinePoint.velocity += 1.0f;
        mLinePointList.add(new LinePoint(floatPoints[NUM_OF_PATH_POINTS].mX, floatPoints[NUM_OF_PATH_POINTS].mY, startLinePoint));
        mLinePointList.add(new LinePoint(width, 0.55f * height, startLinePoint));
    }

    /**
     * Samples the path at distances 0, L/10, up to 9L/10, then writes the path end after the last
     * sample. E.g. a path from x 20 to x 180 (length 160) gives x 20, 36, and so on to 164, and
     * then 180.
     */
    private FloatPoint[] getPoints() {
        FloatPoint[] points = new FloatPoint[NUM_OF_PATH_POINTS + 1];
        PathMeasure pathMeasure = new PathMeasure(mPath, false);
        float length = pathMeasure.getLength();

        int idx = 0;
        float interval = length / NUM_OF_PATH_POINTS;
        float distance = 0;
        float[] coordinates = {0f, 0f};

        while ((distance < length) && (idx < NUM_OF_PATH_POINTS)) {
            pathMeasure.getPosTan(distance, coordinates, null);
            points[idx++] = new FloatPoint(coordinates[0], coordinates[1]);
            distance += interval;
        }
        pathMeasure.getPosTan(length, coordinates, null);
        points[idx] = new FloatPoint(coordinates[0], coordinates[1]);

        return points;
    }

    class FloatPoint {
        float mX;
        float mY;

        public FloatPoint(float x, float y) {
            mX = x;
            mY = y;
        }
    }

    @Override
    public void setBGColor(int color) {
        mBGColor = color;
    }

    @Override
    public void clearBGColor() {
        mBGColor = Color.TRANSPARENT;
    }

    /**
     * Creates the pen only when a bitmap exists; for a zero size mPen keeps its previous value or
     * stays null.
     */
    protected void buildPreviewPen() {
        if (mCanvas == null) {
            buildBaseBitmap(getWidth(), getHeight());
        }

        mCanvas.drawColor(Color.TRANSPARENT);

        mDrawItem = new DrawItem("", mPenManager.getPenSetting().getColor(), mLinePointList);

        if (mBitmap != null) {
            mPen = PenManager.createPen(getContext(), mPenManager.getType(),
                    mPenManager.getPenSetting(), mDeviceWidth, 1.0f);
            mPen.setBaseImage(mBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPreview(canvas);
    }

    /**
     * Redraws from scratch each time: CLEAR empties the bitmap, and ADD onto empty pixels leaves
     * exactly mBGColor. Normal, eraser and lasso types draw mPath with the pen's Paint; inside
     * ScratchActivity they are drawn over the scratch popup color and a rounded rectangle. Other
     * types let the pen render mDrawItem from the line points. A pen that is not a PathBasePen
     * only logs the cast failure on the path branches.
     */
    protected void drawPreview(Canvas canvas) {
        if (mCanvas == null) {
            return;
        }

        if (mPen == null) {
            return;
        }

        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawColor(mBGColor, PorterDuff.Mode.ADD);
        try {
            mCanvas.drawPath(mPath, ((PathBasePen) mPen).getPaint());
        } catch (ClassCastException e) {
            Log.d(TAG, "ClassCastException " + e.getMessage());
        }

        IPenSetting.PenType type = mPenManager.getType();
        if (type == IPenSetting.PenType.NORMAL || type == IPenSetting.PenType.ERASER || type == IPenSetting.PenType.LASSO) {
            Paint paint = new Paint();
            if (mContext instanceof ScratchActivity) {
                mCanvas.drawColor(getResources().getColor(R.color.scratch_pen_popup_bg_color));
                paint.setColor(getResources().getColor(R.color.scratch_pen_preview_bg_color));
                int round = getResources().getDimensionPixelSize(R.dimen.eraser_preview_round);
                mCanvas.drawRoundRect(0, 0, getWidth(), getHeight(), round, round, paint);
            } else {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.drawColor(mBGColor, PorterDuff.Mode.ADD);
            }
            try {
                mCanvas.drawPath(mPath, ((PathBasePen) mPen).getPaint());
            } catch (ClassCastException e) {
                Log.d(TAG, "ClassCastException " + e.getMessage());
            }
        } else {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.drawColor(mBGColor, PorterDuff.Mode.ADD);
            mPen.drawItem(mCanvas, mDrawItem);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Recycles the bitmap and clears the pen's base image so the pen no longer refers to it; the
     * next size change or update rebuilds both.
     */
    @Override
    public void destroy() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        mCanvas = null;

        if (mPen != null) {
            mPen.setBaseImage(null);
        }
    }

    protected void initPreview() {
    }
}
