package com.lge.qmemoplus.utils.date;

import android.content.Context;
import android.text.format.DateFormat;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Class Name : DateTimeUtils Class Description : date utility
 */
public class DateTimeUtils {

    /**
     * Change date and time format System format
     *
     * @params context : Context
     * @params when : long
     * @return String format {date} {time}
     */
    public static String changeSystemTotalTimeFormat(Context c, long when) {
        String strDateTime;

        // java.sql.Date is a java.util.Date subclass, so the Android formatters accept it.
        Date time = new Date(when);
        String strDate = DateFormat.getDateFormat(c).format(time);
        String strTime = DateFormat.getTimeFormat(c).format(time);
        // Wraps the time in U+202A/U+202C (left-to-right embedding) so it keeps its order inside
        // right-to-left text.
        if (DeviceInfoUtils.isHebrewKurdishLanguage()) {
            strDateTime = strDate + " " + "\u202A" + strTime + "\u202C";
        } else {
            strDateTime = strDate + " " + strTime;
        }

        return strDateTime;
    }

    /**
     * Change date format to be System format
     *
     * @params context : Context
     * @params when : long
     * @return String format {date}
     */
    public static String changeDateToSystemFormat(Context c, long when) {
        Date time = new Date(when);

        return DateFormat.getDateFormat(c).format(time);
    }

    /**
     * Change time format to be System format
     *
     * @params context : Context
     * @params when : long
     * @return String format {time}
     */
    public static String changeTimetoSystemFormat(Context c, long when) {
        Date time = new Date(when);

        return DateFormat.getTimeFormat(c).format(time);
    }

    /**
     * Sort options 0, 2 and 3 show the creation time with the "created" string. Any other value
     * shows the edited time.
     */
    public static String getDisplayTimeString(Context c, long editedTime, long creationTime) {
        int idxSortOption = new PreferenceManager(c).getData("preference_sort_by", 0);

        int resourceId = R.string.at_updated_PrDdefault_X01;
        long time = editedTime;
        switch (idxSortOption) {
            case 0:
            case 2:
            case 3:
                resourceId = R.string.at_created_PrDdefault_X01;
                time = creationTime;
                break;

        }
        String strTime = getEditedTimeToSystemFormat(c, time);

        // Same left-to-right embedding as in changeSystemTotalTimeFormat, here based on the
        // default locale's language code.
        if ("iw".equalsIgnoreCase(Locale.getDefault().getLanguage()) || "ku".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            strTime = "\u202A" + strTime + "\u202C";
        }

        return String.format(c.getResources().getString(resourceId), strTime);
    }

    public static String getCreatedTimeString(Context context, long createdTime) {
        String strTime = getEditedTimeToSystemFormat(context, createdTime);

        if ("iw".equalsIgnoreCase(Locale.getDefault().getLanguage())
                || "ku".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            strTime = "\u202A" + strTime + "\u202C";
        }
        return String.format(context.getResources().getString(R.string.at_created_PrDdefault_X01), strTime);
    }

    /**
     * Format a time in System format: full date for another year,
     * month and day for another day, otherwise time only
     *
     * @params context : Context
     * @params time : long
     * @return String format {date}, {month day} or {time}
     */
    public static String getEditedTimeToSystemFormat(Context c, long time) {

        java.text.DateFormat sdf;
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Date sysdate = new Date(System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        now.setTime(sysdate);

        if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            sdf = DateFormat.getDateFormat(c);
        } else {
            if (cal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                sdf = getDateFormat(c, date);
            } else {
                sdf = DateFormat.getTimeFormat(c);
            }
        }

        return sdf.format(date);
    }

    /**
     * Builds a day-month pattern without the year. The separator is the first run of non-digits in
     * the formatted date: day.month.year gives "." and "d.M". With no separator the pattern
     * becomes "dM".
     */
    public static SimpleDateFormat getDateFormat(Context ctx, Date dt) {

        String strDateFormat = DateFormat.getDateFormat(ctx).format(dt);

        String sep = "";
        Matcher m = Pattern.compile("[\\D]+").matcher(strDateFormat);
        if (m.find()) sep = m.group(0);
        // The first of 'd' or 'M' in the system order decides the order; a leading 'y' is skipped.
        for (char ch : DateFormat.getDateFormatOrder(ctx)) {
            if (ch == 'd') return new SimpleDateFormat("d"+sep+"M");
            if (ch == 'M') return new SimpleDateFormat("M"+sep+"d");
        }
        return new SimpleDateFormat("M"+sep+"d");
    }

    /**
     * Agreed string with the date formatted as yyyyMMdd
     *
     * @params :Context, :createDateLong
     * @return String
     */
    public static String getAgreeDateLong(Context ctx, long createDateLong) {
        java.util.Date date = new java.util.Date(createDateLong);
        // Fixed yyyyMMdd form in the default time zone, independent of the system date format.
        String strDateTime = new SimpleDateFormat("yyyyMMdd").format(date);
        String str = String.format(ctx.getResources().getString(R.string.ad_agreed_PrDdefault_X01), strDateTime);
        return str;
    }

    public static String getDisableDateLong(Context ctx, long createDateLong) {
        java.util.Date date = new java.util.Date(createDateLong);
        String strDateTime = new SimpleDateFormat("yyyyMMdd").format(date);
        String str = String.format(ctx.getResources().getString(R.string.ad_disabled_PrDdefault_X01), strDateTime);
        return str;
    }
}
