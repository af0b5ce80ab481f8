/*
 * Stand-in for LG SUI's drum date picker dialog (com.lge.sui.widget.dialog): an AlertDialog holding
 * an SUIDualDatePicker; its positive button reports the picked date.
 */
package com.lge.sui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.sui.widget.calendar.SUIDualCalendar;
import com.lge.sui.widget.control.SUIDualDatePicker;

import java.util.Calendar;

public class SUIDualDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(SUIDualDatePicker view, int calType, Calendar selectedDate);
    }

    private final SUIDualDatePicker mPicker;

    private SUIDualDatePickerDialog(Context context, final OnDateSetListener listener,
            SUIDualCalendar dualCalendar) {
        super(context);
        mPicker = new SUIDualDatePicker(context);
        if (dualCalendar != null) {
            mPicker.setDate(dualCalendar.getType(), dualCalendar.getCurrentDate());
        }
        setView(mPicker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateSet(mPicker, mPicker.getCalendarType(), mPicker.getDate());
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    public SUIDualDatePicker getDualDatePicker() {
        return mPicker;
    }

    public static class Builder {
        private final Context mContext;
        private final OnDateSetListener mListener;
        private SUIDualCalendar mDualCalendar;

        public Builder(Context context, OnDateSetListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setDualCalendar(SUIDualCalendar dualCalendar) {
            mDualCalendar = dualCalendar;
            return this;
        }

        public SUIDualDatePickerDialog build() {
            return new SUIDualDatePickerDialog(mContext, mListener, mDualCalendar);
        }
    }
}
