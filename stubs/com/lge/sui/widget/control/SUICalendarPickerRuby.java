/*
 * Stand-in for LG SUI's month calendar picker (com.lge.sui.widget.control): here an
 * android.widget.DatePicker in calendar mode; picking a day reports it at once to the listener.
 */
package com.lge.sui.widget.control;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.lge.sui.widget.calendar.SUIDualCalendar;

import java.util.Calendar;

public class SUICalendarPickerRuby extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(SUICalendarPickerRuby view, int calType, Calendar selectedDate);
    }

    private final DatePicker mPicker;
    private final SUIDualCalendar mDualCalendar;
    private OnDateChangedListener mListener;

    public SUICalendarPickerRuby(Context context, SUIDualCalendar dualCalendar,
            SUICalendarStrategy strategy) {
        super(context);
        mDualCalendar = dualCalendar;
        mPicker = new DatePicker(context);
        addView(mPicker);
        if (strategy != null) {
            Calendar min = strategy.getMinDate();
            Calendar max = strategy.getMaxDate();
            if (min != null) {
                mPicker.setMinDate(startOfDay(min).getTimeInMillis());
            }
            if (max != null) {
                mPicker.setMaxDate(max.getTimeInMillis());
            }
        }
        Calendar current = dualCalendar.getCurrentDate();
        mPicker.init(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                current.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> pick(year, month, day));
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mListener = listener;
    }

    /** Picks a day as a tap on it does. */
    public void pick(int year, int month, int dayOfMonth) {
        Calendar selected = (Calendar) mDualCalendar.getCurrentDate().clone();
        selected.set(year, month, dayOfMonth);
        mDualCalendar.setDate(selected);
        if (mListener != null) {
            mListener.onDateChanged(this, mDualCalendar.getType(), selected);
        }
    }

    public SUIDualCalendar getDualCalendar() {
        return mDualCalendar;
    }

    public void refresh() {
        mPicker.requestLayout();
        invalidate();
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
