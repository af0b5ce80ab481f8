/*
 * Stand-in for LG SUI's drum time picker dialog (com.lge.sui.widget.dialog): an AlertDialog holding
 * an SUIDrumTimePicker; its positive button reports the picked hour and minute.
 */
package com.lge.sui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.sui.widget.control.SUIDrumTimePicker;

public class SUIDrumTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(SUIDrumTimePicker view, int hourOfDay, int minute);
    }

    private final SUIDrumTimePicker mPicker;

    private SUIDrumTimePickerDialog(Context context, final OnTimeSetListener listener, int hour,
            int minute) {
        super(context);
        mPicker = new SUIDrumTimePicker(context);
        mPicker.setTime(hour, minute);
        setView(mPicker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> {
                    if (listener != null) {
                        listener.onTimeSet(mPicker, mPicker.getCurrentHour(),
                                mPicker.getCurrentMinute());
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    public SUIDrumTimePicker getTimePicker() {
        return mPicker;
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSetListener mListener;
        private int mHour;
        private int mMinute;

        public Builder(Context context, OnTimeSetListener listener) {
            mContext = context;
            mListener = listener;
        }

        /** The second is not shown by the drum picker. */
        public Builder setTime(int hour, int minute, int second) {
            mHour = hour;
            mMinute = minute;
            return this;
        }

        public SUIDrumTimePickerDialog build() {
            return new SUIDrumTimePickerDialog(mContext, mListener, mHour, mMinute);
        }
    }
}
