/*
 * Fills the whole view with a vertical gradient that runs from a fully transparent copy of a base
 * color at the top to the opaque base color at the bottom. The base color comes from the view's
 * styled attribute when it is inflated from XML, or from setBaseShaderColor. The Paint is built
 * lazily on the first draw if no one has set it yet.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;

@RemoteViews.RemoteView
public class QMemoGradientShaderView extends ImageView {

    private int mBaseColor = 0;
    private Paint mPaint;

    public QMemoGradientShaderView(Context context) {
        super(context);
    }

    public QMemoGradientShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findBaseColor(attrs);
    }

    public QMemoGradientShaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findBaseColor(attrs);
    }

    private void findBaseColor(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.QMemoGradientShaderView);
            // Index 0 of the styleable array is read. If the attribute is absent, the default 0
            // (transparent black) is used.
            mBaseColor = a.getColor(0, 0);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The one-argument constructor never reads attributes, so mBaseColor stays 0 and the first
        // draw builds a gradient from 0 to 0.
        if (mPaint == null) {
            setBaseShaderColor(mBaseColor);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    public void setBaseShaderColor(int baseColor) {
        final int transparent = Color.argb(0, Color.red(baseColor), Color.green(baseColor),
                Color.blue(baseColor));
        // The gradient's end y is the layout params height rather than the measured height, so
        // this must only run once layout params are attached. CLAMP repeats the end colors past
        // either end.
        LinearGradient gradient = new LinearGradient(0, 0, 0, getLayoutParams().height,
                transparent, baseColor, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setShader(gradient);
        invalidate();
    }
}
