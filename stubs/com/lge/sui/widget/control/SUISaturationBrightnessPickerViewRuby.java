/*
 * Stand-in for LG SUI's saturation/brightness square (com.lge.sui.widget.control): horizontal axis
 * saturation 0..1 over the hue colour, vertical axis brightness 1..0; a touch reports the values.
 */
package com.lge.sui.widget.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SUISaturationBrightnessPickerViewRuby extends View {

    public interface OnSaturationBrightnessChangeListener {
        void onSaturationBrightnessChange(float saturation, float value);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSaturationBrightnessChangeListener mListener;
    private int mHueColor = Color.RED;
    private float mSaturation;
    private float mValue = 1f;

    public SUISaturationBrightnessPickerViewRuby(Context context) {
        this(context, null);
    }

    public SUISaturationBrightnessPickerViewRuby(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHueBrightnessChangeListener(OnSaturationBrightnessChangeListener listener) {
        mListener = listener;
    }

    public void setSaturationBrightnessValue(float saturation, float value) {
        mSaturation = saturation;
        mValue = value;
        invalidate();
    }

    public void setHorizontalShaderColor(int color) {
        mHueColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, mHueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setShader(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        mSaturation = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        mValue = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (mListener != null) {
            mListener.onSaturationBrightnessChange(mSaturation, mValue);
        }
        invalidate();
        return true;
    }
}
