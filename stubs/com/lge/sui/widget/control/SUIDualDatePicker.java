/*
 * Stand-in for LG SUI's drum date picker (com.lge.sui.widget.control): here a spinner-mode
 * android.widget.DatePicker over the dual calendar's date.
 */
package com.lge.sui.widget.control;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.Calendar;

public class SUIDualDatePicker extends FrameLayout {
    private final DatePicker mPicker;
    private int mCalendarType;
    private Calendar mDate = Calendar.getInstance();

    public SUIDualDatePicker(Context context) {
        super(context);
        mPicker = new DatePicker(context);
        mPicker.setCalendarViewShown(false);
        mPicker.setSpinnersShown(true);
        addView(mPicker);
    }

    public void setDate(int calendarType, Calendar calendar) {
        mCalendarType = calendarType;
        mDate = (Calendar) calendar.clone();
        mPicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The picked day, keeping the time of day of the date that was set. */
    public Calendar getDate() {
        Calendar calendar = (Calendar) mDate.clone();
        calendar.set(mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
        return calendar;
    }

    public int getCalendarType() {
        return mCalendarType;
    }

    public void refresh() {
        mPicker.requestLayout();
        invalidate();
    }
}
