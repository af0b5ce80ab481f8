/*
 * Stand-in for LG SUI's calendar picker dialog (com.lge.sui.widget.dialog): an AlertDialog holding
 * an SUICalendarPickerRuby; picking a day reports it to the listener.
 */
package com.lge.sui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.sui.widget.calendar.SUIDualCalendar;
import com.lge.sui.widget.control.SUICalendarPickerRuby;
import com.lge.sui.widget.control.SUICalendarStrategy;

public class SUICalendarPickerDialogRuby extends AlertDialog {

    private final SUICalendarPickerRuby mPicker;

    private SUICalendarPickerDialogRuby(Context context,
            SUICalendarPickerRuby.OnDateChangedListener listener, SUIDualCalendar dualCalendar,
            SUICalendarStrategy strategy) {
        super(context);
        mPicker = new SUICalendarPickerRuby(context, dualCalendar, strategy);
        mPicker.setOnDateChangedListener(listener);
        setView(mPicker);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    public SUICalendarPickerRuby getPicker() {
        return mPicker;
    }

    public void refresh() {
        mPicker.refresh();
    }

    public static class Builder {
        private final Context mContext;
        private final SUICalendarPickerRuby.OnDateChangedListener mListener;
        private SUIDualCalendar mDualCalendar;
        private SUICalendarStrategy mStrategy;

        public Builder(Context context, SUICalendarPickerRuby.OnDateChangedListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setDualCalendarWithStrategy(SUIDualCalendar dualCalendar,
                SUICalendarStrategy strategy) {
            mDualCalendar = dualCalendar;
            mStrategy = strategy;
            return this;
        }

        public SUICalendarPickerDialogRuby build() {
            SUIDualCalendar dualCalendar = mDualCalendar != null ? mDualCalendar
                    : new SUIDualCalendar.Builder(mContext).build();
            return new SUICalendarPickerDialogRuby(mContext, mListener, dualCalendar, mStrategy);
        }
    }
}
