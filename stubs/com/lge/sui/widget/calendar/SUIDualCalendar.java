/*
 * Stand-in for LG SUI's dual calendar (com.lge.sui.widget.calendar): a main calendar (here the
 * Gregorian one only, type 0) holding the current date shown by the SUI date pickers.
 */
package com.lge.sui.widget.calendar;

import android.content.Context;

import java.util.Calendar;

public class SUIDualCalendar {
    public static final int TYPE_MAIN = 0;

    private final Calendar mCurrentDate;
    private final SUIDefaultDateFormatter mFormatter;

    private SUIDualCalendar(Calendar calendar, SUIDefaultDateFormatter formatter) {
        mCurrentDate = (Calendar) calendar.clone();
        mFormatter = formatter;
    }

    public int getType() {
        return TYPE_MAIN;
    }

    public void setDate(Calendar calendar) {
        mCurrentDate.setTimeInMillis(calendar.getTimeInMillis());
    }

    public Calendar getCurrentDate() {
        return mCurrentDate;
    }

    public static class Builder {
        private final Context mContext;
        private Calendar mCalendar;
        private SUIDefaultDateFormatter mFormatter;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMainCalendar(Calendar calendar, SUIDefaultDateFormatter formatter) {
            mCalendar = calendar;
            mFormatter = formatter;
            return this;
        }

        public SUIDualCalendar build() {
            Calendar calendar = mCalendar != null ? mCalendar : Calendar.getInstance();
            SUIDefaultDateFormatter formatter = mFormatter != null ? mFormatter
                    : new SUIDefaultDateFormatter(mContext);
            return new SUIDualCalendar(calendar, formatter);
        }
    }

    /** Gives the calendar system of a type; only the default (Gregorian) one exists here. */
    public static class Factory {
        public enum CalendarType {
            DEFAULT
        }

        public static Calendar getInstance(Context context, CalendarType type) {
            return Calendar.getInstance();
        }
    }
}
