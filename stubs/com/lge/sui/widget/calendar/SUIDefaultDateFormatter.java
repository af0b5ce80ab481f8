/*
 * Stand-in for LG SUI's default date formatter (com.lge.sui.widget.calendar): formats a calendar
 * date in the device's date format.
 */
package com.lge.sui.widget.calendar;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class SUIDefaultDateFormatter {
    private final Context mContext;

    public SUIDefaultDateFormatter(Context context) {
        mContext = context;
    }

    public String format(Calendar calendar) {
        return DateFormat.getLongDateFormat(mContext).format(calendar.getTime());
    }
}
