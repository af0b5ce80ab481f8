package com.lge.qmemoplus.reminder;

import static com.lge.qmemoplus.reminder.ReminderConstants.ACTION_SET_LOCATIONREMINDER;
import static com.lge.qmemoplus.reminder.ReminderConstants.ACTION_SET_TIMEREMINDER;
import static com.lge.qmemoplus.reminder.ReminderConstants.LONG_NULL;
import static com.lge.qmemoplus.reminder.ReminderConstants.MEMO_ID;
import static com.lge.qmemoplus.reminder.ReminderConstants.PREFIX_LOCATION_REMINDER_ALARM;
import static com.lge.qmemoplus.reminder.ReminderConstants.PREFIX_LOCATION_REMINDER_TEXT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.utils.PermissionUtils;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    private MemoFacade mMemoFacade;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // A new facade is built for each broadcast and must be set before either handler runs,
        // since both read it.
        mMemoFacade = new MemoFacade(context);

        Log.d(TAG, "[onReceive] action : " + action);
        // Only the geofence and time actions are handled; any other action is logged and dropped.
        if (ACTION_SET_LOCATIONREMINDER.equals(action)) { // geofencing intent only
            actionLocationReminder(context, intent);
        } else if (ACTION_SET_TIMEREMINDER.equals(action)) {
            actionTimeReminder(context, intent);
        }
    }

    private void actionLocationReminder(Context context, Intent intent) {
        // Without location permission, the whole geofence event is dropped and no reminder status
        // changes.
        if (!PermissionUtils.checkGrantedLocationPermission(context)) {
            Log.d(TAG, "location permission not agreed, so do not notify");
            return;
        }

        List<Geofence> geofences = GeofencingEvent.fromIntent(intent).getTriggeringGeofences();
        Location location = GeofencingEvent.fromIntent(intent).getTriggeringLocation();
        // The triggering list can be null or empty; in that case nothing is notified.
        if (geofences != null && geofences.size() > 0) {
            Log.d(TAG, "[actionSetLocationReminder] geofences size " + geofences.size());
            for (Geofence geofence : geofences) {
                String requestId = geofence.getRequestId();
                Log.d(TAG, "[actionLocationReminder] REQ ID " + requestId);
                // Snooze state comes from the geofence request id, not from the stored reminder.
                boolean isSnooze = ReminderManager.isSnoozeLocationReminder(requestId);
                Log.d(TAG, "[actionLocationReminder] isSnooze " + isSnooze);
                Reminder reminder = ReminderManager.getLocationReminder(context, requestId);
                if (reminder == null) {
                    Log.d(TAG, "[actionLocationReminder] reminder is null");
                    continue;
                }
                // If the memo cannot be loaded, the trash check is skipped and the reminder still
                // goes ahead.
                Memo memo = mMemoFacade.loadMemo(reminder.getMemoId());
                if (memo != null) {
                    // A memo in the default "Trash" category never raises a reminder.
                    long trashCategoryId = CategoryUtils.getDefaultCategoryId(context, "Trash");
                    if (memo.getCategoryId() == trashCategoryId) {
                        Log.d(TAG, "[actionLocationReminder] memoId " + reminder.getMemoId() + " cat: Trash ");
                        continue;
                    }
                }
                Log.d(TAG, "[actionLocationReminder] reminder snooze value : " + reminder.getSnooze() + " isSnooze " + isSnooze);

                // Reminders that fail this check are skipped without any status update.
                boolean isNotify = ReminderManager.isToBeNotifyLocationReminder(context, mMemoFacade, reminder, isSnooze, location);

                Log.d(TAG, "[actionLocationReminder] is Nofity : " + isNotify + " Reminder ID : " + reminder.getId());
                if (!isNotify) {
                    continue;
                }

                if (isSnooze) {
                    Log.d(TAG, "[!!!!!!!!] alarmed snooze ");
                    ReminderManager.updateAlarmedLocationSnooze(context, mMemoFacade, reminder);
                } else {
                    Log.d(TAG, "[!!!!!!!!] alarmed normal location ");
                    // An empty or "A" snooze value is cleared to null; any other value becomes
                    // "L".
                    String snooze = TextUtils.isEmpty(reminder.getSnooze()) || PREFIX_LOCATION_REMINDER_ALARM.equals(reminder.getSnooze()) ?
                            null : PREFIX_LOCATION_REMINDER_TEXT;
                    // This is the same status value the time path sets.
                    ReminderManager.updateReminderStatus(context, mMemoFacade, reminder, DataConstant.Reminder.STATUS_ALARMED, snooze);
                }

                // The notification is sent only after the status has been stored.
                ReminderNotiManager.sendNotification(context, mMemoFacade, reminder, true);
            }
        } else {
            Log.d(TAG, "[actionSetLocationReminder] geofences null or size 0 ");
        }
    }

    private void actionTimeReminder(Context context, Intent intent) {
        // A missing extra yields LONG_NULL (-1); with no matching reminder, the method returns
        // without notifying.
        long memoId = intent.getLongExtra(MEMO_ID, LONG_NULL);
        Log.d(TAG, "[actionTimeReminder] memoId " + memoId);

        Memo memo = mMemoFacade.loadMemo(memoId);
        if (memo != null) {
            long trashCategoryId = CategoryUtils.getDefaultCategoryId(context, "Trash");
            if (memo.getCategoryId() == trashCategoryId) {
                Log.d(TAG, "[actionTimeReminder] memoId " + memoId + " cat: Trash ");
                return;
            }
        }
        Reminder reminder = mMemoFacade.loadReminder(memoId);
        if (reminder == null) {
            Log.d(TAG, "[actionTimeReminder] reminder is null");
            return;
        }
        Log.d(TAG, "[onReceive] Not snooze time");
        // Time reminders always clear the snooze value, unlike location reminders.
        ReminderManager.updateReminderStatus(context, mMemoFacade, reminder, DataConstant.Reminder.STATUS_ALARMED, null);
        ReminderNotiManager.sendNotification(context, mMemoFacade, reminder, true);
    }

}
