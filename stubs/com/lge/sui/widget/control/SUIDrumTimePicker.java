/*
 * Stand-in for LG SUI's drum time picker (com.lge.sui.widget.control): here a spinner-mode
 * android.widget.TimePicker. Time format 1 is 24-hour, 0 is 12-hour.
 */
package com.lge.sui.widget.control;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class SUIDrumTimePicker extends FrameLayout {
    private final TimePicker mPicker;

    public SUIDrumTimePicker(Context context) {
        super(context);
        mPicker = new TimePicker(context);
        addView(mPicker);
    }

    public void setTimeFormat(int format) {
        mPicker.setIs24HourView(format == 1);
    }

    public void setTime(int hour, int minute) {
        mPicker.setHour(hour);
        mPicker.setMinute(minute);
    }

    public int getCurrentHour() {
        return mPicker.getHour();
    }

    public int getCurrentMinute() {
        return mPicker.getMinute();
    }

    public void refresh() {
        mPicker.requestLayout();
        invalidate();
    }
}
