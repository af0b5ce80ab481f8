/*
 * Routes touch input to the current pen and draws that pen's live content. Move events that carry
 * batched history are replayed one sample at a time as relocated copies. After each event, only
 * the rectangle the pen reports as updated is invalidated. A lasso pen draws its lasso and
 * triggers another redraw on every frame. In scratch mode, a white circle outline sized from the
 * pen width is drawn at the last touch point.
 */
package com.lge.qmemoplus.ui.editor.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.pen.LassoPen;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

@RemoteViews.RemoteView
public class WorkingView extends View {

    //---------------------------------------------------------------------------//
    // Public Methods Definition
    //---------------------------------------------------------------------------//
    public WorkingView(Context context) {
        super(context);
    }

    public WorkingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initEraserCirclePaint();
    }

    /**
     * The new pen receives the current convert mode together with the outgoing and incoming pens
     * before it replaces mPen. With a null pen, drawing and touch handling do nothing.
     */
    public void setPen(IPen pen) {
        if (pen != null) {
            pen.setDrawToTextConvertMode(mIsDrawToTextConvertMode, mPen, pen);
        }

        mPen = pen;
    }

    //---------------------------------------------------------------------------//
    // Fields Definition
    //---------------------------------------------------------------------------//
    private IPen mPen;
    private boolean mIsScratchMode;

    /**
     * Outline paint for the scratch circle, created in onFinishInflate.
     */
    private Paint mCirclePaint;

    /**
     * Updated on every touch event and used as the circle's center in onDraw.
     */
    private PointF mTouchPoint = new PointF();

    private boolean mIsDrawToTextConvertMode;

    //---------------------------------------------------------------------------//
    // Private Methods Definition
    //---------------------------------------------------------------------------//
    private void initEraserCirclePaint(){
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(getContext().getColor(android.R.color.white));
        mCirclePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPen == null) {
            return;
        }

        // A pen whose setting type is LASSO must be a LassoPen, or this cast fails.
        if (mPen.getSetting().getType() == IPenSetting.PenType.LASSO.getTypeCode()) {
            ((LassoPen) mPen).drawLasso(canvas);
            //Update lasso canvasBitmap (Lasso like ants pen draw has dash effect)
            invalidate();
        } else {
            mPen.draw(canvas);
        }

        if (mIsScratchMode) {
            // Example: a minimum dimension of 1440 and a pen width of 40 give a diameter of 40,
            // which becomes 20 at density 160, so the radius is 10.
            float circleDiameter = DeviceInfoUtils.getRealDeviceMinSize(getContext()) / 1440f * mPen.getSetting().getWidth();
            if (DeviceInfoUtils.getDensityDpi(getContext()) == 160) {
                circleDiameter = circleDiameter / 2;
            }
            canvas.drawCircle(mTouchPoint.x, mTouchPoint.y, circleDiameter / 2, mCirclePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mPen == null) {
            return false;
        }

        mTouchPoint.x = event.getX();
        mTouchPoint.y = event.getY();

        int historySize = event.getHistorySize();
        boolean ret = false;
        // Only move events with history take this path. The pen sees each historical sample,
        // oldest first, and ret keeps the result of the last one.
        if (historySize != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            // feed each historical point to the pen as its own move event
            for (int i = 0; i < historySize; i++) {
                if (mPen == null) {
                    return false;
                }
                // Each copy is recycled right after the pen handles it, so the pen must not keep a
                // reference to the event.
                MotionEvent moveEvent = MotionEvent.obtain(event);
                moveEvent.setLocation(event.getHistoricalX(i), event.getHistoricalY(i));
                ret = mPen.onTouchEvent(moveEvent);
                moveEvent.recycle();
                invalidateRegion();
            }
        } else {
            ret = mPen.onTouchEvent(event);
            invalidateRegion();
        }
        return ret;
    }

    private void invalidateRegion() {
        if (mPen != null) {
            // When the pen reports no region, nothing is invalidated.
            Rect rect = mPen.getUpdatedRegion();
            if (rect != null) {
                invalidate(rect);
            }
        }
    }

    public void setScratchMode(boolean isScratchMode) {
        mIsScratchMode = isScratchMode;
    }

    public void setDrawToTextConvertMode(boolean mode) {
        mIsDrawToTextConvertMode = mode;
    }

}
