/*
 * Stand-in for LG SUI's default date formatter (com.lge.sui.widget.calendar): the date format a
 * dual calendar shows its dates in; here the device's date format.
 */
package com.lge.sui.widget.calendar;

import android.content.Context;

public class SUIDefaultDateFormatter {
    private final Context mContext;

    public SUIDefaultDateFormatter(Context context) {
        mContext = context;
    }
}
