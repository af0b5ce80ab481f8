/*
 * Stand-in for LG SUI's hue seek bar (com.lge.sui.widget.control): a SeekBar over 0..360 degrees
 * that reports the hue the user drags to.
 */
package com.lge.sui.widget.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SUIHueSeekBarRuby extends SeekBar {

    public interface OnHueChangeListenerRuby {
        void onHueChange(float hue);
    }

    private OnHueChangeListenerRuby mListener;

    public SUIHueSeekBarRuby(Context context) {
        this(context, null);
    }

    public SUIHueSeekBarRuby(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    mListener.onHueChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnHueChangeListenerRuby(OnHueChangeListenerRuby listener,
            SUIHueSeekBarFakeRuby backdrop) {
        mListener = listener;
    }

    public void setHueValue(float hue) {
        setProgress(Math.round(hue));
    }
}
