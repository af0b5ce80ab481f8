/*
 * Runs reminder jobs scheduled through JobScheduler and turns the action string in each job's
 * extras into calls on ReminderManager. onStartJob does all the work on the spot through runAction
 * and then reports the job finished. Bulk actions reload the reminders the database still has to
 * alarm and add or remove them in one pass. Per-memo actions load each listed memo's Reminder row
 * first and skip memos without one. Models that GMS does not support get no location reminders,
 * whether the work is bulk or per memo.
 */
package com.lge.qmemoplus.reminder;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.List;

/**
 * Actions to register reminders
 */
public class ReminderService extends JobService {
    /**
     * Action string in the job extras that selects the work; per-memo actions also read "memoIds"
     * (or "memoId") and "is_from_db".
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String TAG = ReminderService.class.getSimpleName();

    /**
     * Fetched again at the start of every job, before runAction; every helper below that registers
     * or removes a reminder goes through it.
     */
    private ReminderManager mReminderManager;

    /**
     * The action runs to its end on this call, so jobFinished is reported with false (no
     * reschedule) before returning, and both branches do the same work apart from the extra log
     * line.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        String action = params.getExtras().getString(KEY_ACTION);
        Log.d(TAG, "[onHandleIntent] action : " + action);

        mReminderManager = ReminderManager.getInstance(getApplicationContext());

        if (SystemPropertyInfoUtils.isGmsUnsupportedModel(getApplicationContext())) {
            Log.d(TAG, "[onHandleIntent] isGmsUnsupportedModel");
            runAction(params);
            jobFinished(params, false);
            return true;
        }
        runAction(params);
        jobFinished(params, false);
        return true;
    }

    /**
     * Reached only if the system stops the job while it is still running; returning true asks
     * JobScheduler to reschedule it.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob called.");
        return true;
    }


    /**
     * The three bulk actions return before any memoId is read; the others act on each memo of
     * the job in turn.
     */
    private void runAction(JobParameters params) {
        PersistableBundle pb = params.getExtras();
        String action = pb.getString(KEY_ACTION);
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("com.lge.qmemoplus.action.SET_REMINDERS".equals(action)) {
            addRemindersFromDB();
            return;
        }

        if ("com.lge.qmemoplus.action.SET_REMINDERS_REGISTER_LOCATION".equals(action)) {
            addLocationRemindersFromDB();
            return;
        }
        if ("com.lge.qmemoplus.action.SET_REMINDERS_UNREGISTER_LOCATION".equals(action)) {
            removeLocationRemindersFromDB();
            return;
        }

        // A location action on a model without GMS ends here, before any Reminder row is loaded,
        // so no memo of the job is touched.
        if ("com.lge.qmemoplus.action.SET_LOCATION".equals(action)
                && SystemPropertyInfoUtils.isGmsUnsupportedModel(getApplicationContext())) {
            Log.d(TAG, "[runAction] isGmsUnsupportedModel");
            return;
        }

        // memoIds holds every memo scheduled under this job's id while it was pending; without it
        // the job acts on memoId alone. A missing memoId is passed on as -1, and a missing
        // is_from_db as false.
        long[] memoIds = pb.getLongArray("memoIds");
        if (memoIds == null) {
            memoIds = new long[] {pb.getLong("memoId", -1)};
        }
        boolean isFromDb = pb.getBoolean("is_from_db", false);

        for (long memoId : memoIds) {
            // Every per-memo action, REMOVE_REMINDER included, needs this row to load; when it is
            // null nothing is added or removed for that memo.
            Reminder reminder = new MemoFacade(getApplicationContext()).loadReminder(memoId);
            if (reminder == null) {
                Log.d(TAG, "reminder is null, memoID " + memoId);
                continue;
            }

            if ("com.lge.qmemoplus.action.SET_LOCATION".equals(action)) {
                mReminderManager.addLocationReminder(reminder, isFromDb);
            } else if ("com.lge.qmemoplus.action.SET_TIME".equals(action)) {
                mReminderManager.addTimeReminder(reminder);
            } else if ("com.lge.qmemoplus.action.REMOVE_REMINDER".equals(action)) {
                mReminderManager.removeReminder(memoId, false);
            }
        }
    }

    /**
     * Re-registers every reminder still due. Location reminders need both a GMS-supported model
     * and location permission, checked once before the loop. Time reminders are added only while
     * not yet alarmed or while they carry a snooze string.
     */
    private void addRemindersFromDB() {
        // Called with -1 and 0 before any reminder is read, so it runs even when nothing is due
        // afterwards.
        ReminderNotiManager.setReminderNotiTime(getApplicationContext(), -1L, 0L);
        List<Reminder> reminders = getMemoReminders();
        if (reminders == null || reminders.isEmpty()) {
            return;
        }
        boolean isLocationPermitted = PermissionUtils.checkGrantedLocationPermission(getApplicationContext());
        for (Reminder reminder : reminders) {
            // type 1: location reminder, type 0: time reminder
            if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
                if (!SystemPropertyInfoUtils.isGmsUnsupportedModel(getApplicationContext())
                        && isLocationPermitted) {
                    mReminderManager.addLocationReminder(reminder, true);
                } else {
                    Log.d(TAG, "[addRemindersFromDB] isGmsUnsupportedModel or Location permission is not agreed");
                }
            } else if (reminder.getType() == ReminderConstants.REMINDER_TYPE_TIME) {
                // Example: a reminder whose status has already reached STATUS_ALARMED is skipped
                // unless getSnooze() is non-empty, in which case it is scheduled again.
                if (reminder.getIsDone() < DataConstant.Reminder.STATUS_ALARMED
                        || !TextUtils.isEmpty(reminder.getSnooze())) {
                    mReminderManager.addTimeReminder(reminder);
                }
            }
        }
    }

    /**
     * Permission is checked before the model, and both checks come before the notification time is
     * set, so a denied or unsupported case changes nothing. Only location reminders in the due
     * list are registered.
     */
    private void addLocationRemindersFromDB() {
        if (!PermissionUtils.checkGrantedLocationPermission(getApplicationContext())) {
            Log.d(TAG, "[addRemindersFromDBForLocation] Location permission is not agreed");
            return;
        }
        if (SystemPropertyInfoUtils.isGmsUnsupportedModel(getApplicationContext())) {
            Log.d(TAG, "[addRemindersFromDBForLocation] isGmsUnsupportedModel");
            return;
        }
        // Same call as in addRemindersFromDB, but with the location type as an extra argument.
        ReminderNotiManager.setReminderNotiTime(getApplicationContext(), -1L, 0L, ReminderConstants.REMINDER_TYPE_LOCATION);
        List<Reminder> reminders = getMemoReminders();
        if (reminders == null || reminders.isEmpty()) {
            return;
        }
        for (Reminder reminder : reminders) {
            if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
                mReminderManager.addLocationReminder(reminder, true);
            }
        }
    }

    /**
     * Unlike adding, removal does not check location permission. For each due location reminder it
     * drops the geofence stored under its location id and cancels that memo's notification.
     */
    private void removeLocationRemindersFromDB() {
        if (SystemPropertyInfoUtils.isGmsUnsupportedModel(getApplicationContext())) {
            Log.d(TAG, "[removeLocationRemindersFromDB] isGmsUnsupportedModel");
            return;
        }
        List<Reminder> reminders = getMemoReminders();
        if (reminders == null || reminders.isEmpty()) {
            return;
        }
        for (Reminder reminder : reminders) {
            if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
                mReminderManager.removeGeofence(reminder.getLocationId(), true, true);
                ReminderNotiManager.cancelNoti(this, reminder.getMemoId());
            }
        }
    }

    /**
     * Every bulk action reads the same list, passing null to getToBeAlarmReminders; a null or
     * empty result ends the caller with no work.
     */
    private List<Reminder> getMemoReminders() {
        return new MemoFacade(getApplicationContext()).getToBeAlarmReminders(null);
    }
}
