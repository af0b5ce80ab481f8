/*
 * Pen tool that draws each sample of the current smoothed path as a filled circle of half the line
 * width. Because the radius comes only from the line width, pressure, velocity, tilt and angle
 * never change the stroke thickness. Line widths run from 1 to 30, and both alpha and line width
 * are reported as adjustable.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.LinkedList;

public class NormalPenTool extends BaseTool {

    private static final float MAX_LINE_WIDTH = 30.f;
    private static final float MIN_LINE_WIDTH = 1.f;

    public NormalPenTool(Context context) {
        super(context, ToolTypes.TYPE_NORMAL_PEN, MIN_LINE_WIDTH, MAX_LINE_WIDTH, 1, 0);
        // SRC mode writes the paint's pixels, alpha included, over whatever is beneath instead of
        // blending with it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSkipControlPoints = false;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        LinkedList<LinePoint> curve = mBSplinePath.getDrawingPoints();
        // With no curve, only the single drawing point is painted, and if that is null too,
        // nothing is drawn.
        if (null != curve) {
            // Draw a circle at each curve point
            for (LinePoint v : curve)
                canvas.drawCircle(v.x, v.y, mLineWidth * 0.5f, mPaint);
        }
        else {
            // Single point
            LinePoint p = mBSplinePath.getDrawingPoint();
            if (p != null)
                canvas.drawCircle(p.x, p.y, mLineWidth * 0.5f, mPaint);
        }

    }

    @Override
    public boolean isAlphaSupported(){
        return true;
    }

    @Override
    public boolean isLineWidthSupported(){
        return true;
    }

    @Override
    protected float calculateR(float pressure, float velocity, float tilt, int angle)
    {
        return getLineWidth() / 2.0f;
    }
}
