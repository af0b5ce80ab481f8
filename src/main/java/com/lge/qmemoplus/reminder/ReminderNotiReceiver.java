/*
 * Handles the broadcasts from the delete and snooze PendingIntents that ReminderNotiBuilder
 * attaches to reminder notifications. On a dismissal it marks the affected reminders done, then
 * runs ReminderNotiManager's deletion bookkeeping. On a snooze tap it re-arms the reminder through
 * ReminderUtils, removes its notification and shows a toast. registerSnoozeReminder is public and
 * static, so it runs without a receiver instance.
 */
package com.lge.qmemoplus.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Reminder;

import java.util.List;

public class ReminderNotiReceiver extends BroadcastReceiver {

    private static final String TAG = ReminderNotiReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Log.d(TAG, "[onReceive] " + action);

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Defaults to -1 when the extra is absent; the summary's delete intent also sends -1,
        // meaning all visible reminders.
        long vMemoId = intent.getLongExtra("memoId", -1);
        Log.d(TAG, "[onReceive] " + vMemoId);

        if ("com.lge.qmemoplus.action.NOTI_DELETED".equals(action)) {
            long vType = intent.getLongExtra("TYPE", -1);
            MemoFacade facade = new MemoFacade(context);
            // Reminders are marked done before actDeletedNoti counts and regroups the remaining
            // notifications.
            List<Reminder> remindList = facade.getVisibleNotiReminders(false);
            ReminderNotiManager.updateDoneDeletedNoti(context, facade, remindList, vMemoId, vType);
            ReminderNotiManager.actDeletedNoti(context, vMemoId);
        } else if ("com.lge.qmemoplus.action.SELECT_SNOOZE".equals(action)) {
            actSelectSnooze(context, intent);
        }
    }

    private void actSelectSnooze(Context context, Intent intent) {
        MemoFacade facade = new MemoFacade(context);
        long memoId = intent.getLongExtra("memoId", -1);
        // The lookup is keyed by memo id and returns null when no reminder exists, ending the
        // snooze without side effects.
        Reminder reminder = facade.loadReminder(memoId);

        if (reminder == null) {
            Log.d(TAG, "[actionSelectSnooze] reminder is null");
            return;
        }

        // The default text names the time snooze minutes; a location reminder uses the
        // when-leaving text instead.
        String text = context.getString(R.string.reminder_min_later, ReminderConstants.SNOOZE_TIME_MIN);

        if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
            text = context.getString(R.string.reminder_when_leave);
        }

        Log.d(TAG, "[actionSelectSnooze] memoId " + memoId);
        // The reminder is re-armed first; cancelNoti then removes the notification and may regroup
        // the others through actDeletedNoti.
        registerSnoozeReminder(context, facade, reminder);
        ReminderNotiManager.cancelNoti(context, memoId);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * action snooze reminder.
     *
     * @param context context
     * @param facade  db
     * @param reminder   reminder info
     */
    public static void registerSnoozeReminder(Context context, MemoFacade facade, Reminder reminder) {
        Log.d(ReminderManager.TAG, "[registerSnoozeReminder] type " + reminder.getType());

        // Types other than time and location are ignored.
        if (reminder.getType() == ReminderConstants.REMINDER_TYPE_TIME) {
            registerTimeSnooze(context, facade, reminder);
        } else if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
            registerLocationSnooze(context, facade, reminder);
        }
    }

    private static void registerTimeSnooze(Context context, MemoFacade facade, Reminder reminder) {
        long targetMemoId = reminder.getMemoId();
        // The snooze fires SNOOZE_TIME_MILLISEC from now. It is stored as "T" plus that epoch
        // value, the format getMemoText parses back into a time.
        long futureSystemTime = System.currentTimeMillis() + ReminderConstants.SNOOZE_TIME_MILLISEC;
        ReminderManager.updateReminderStatus(context, facade, reminder, DataConstant.Reminder.STATUS_ALARMED,
                "T" + futureSystemTime);
        Log.d(ReminderManager.TAG, "[startTimeSnooze] memoId " + targetMemoId);
        ReminderUtils.addNewTimeReminder(context, targetMemoId);
    }

    private static void registerLocationSnooze(Context context, MemoFacade facade, Reminder reminder) {
        // "L" carries no place text; the location reminder is then re-added through ReminderUtils
        // with false.
        ReminderManager.updateReminderStatus(context, facade, reminder, DataConstant.Reminder.STATUS_ALARMED,
                "L");
        ReminderUtils.addNewLocationReminder(context, reminder.getMemoId(), false);
    }
}
