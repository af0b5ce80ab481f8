/*
 * Static helpers for reminders. They parse snooze strings, queue per-memo SET_LOCATION and
 * SET_TIME jobs for ReminderService, and register imported reminders directly through
 * ReminderManager without a job. Scheduling merges each new memo into any job still pending under
 * the same fixed id, so rapid calls end up as one job covering every queued memo.
 */
package com.lge.qmemoplus.reminder;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.Arrays;

public final class ReminderUtils {
    private static final String TAG = ReminderUtils.class.getSimpleName();

    private ReminderUtils() {
    }

    /**
     * The first character picks the kind. "L" and "A" map to the two location constants, and "T"
     * is followed by a number, e.g. "T300000" gives 300000. A null or empty string, "T" with
     * non-numeric text such as "Tabc", or any other first letter gives -1.
     */
    public static long getSnoozeValue(String snoozeString) {
        if (TextUtils.isEmpty(snoozeString)) {
            return -1;
        }
        long value = -1;
        String snoozeType = snoozeString.substring(0, 1);
        if ("L".equals(snoozeType)) {
            value = ReminderConstants.SNOOZE_VALUE_LOCATION;
        } else if ("A".equals(snoozeType)) {
            value = ReminderConstants.SNOOZE_VALUE_LOCATION_ALARMED;
        } else if ("T".equals(snoozeType)) {
            try {
                value = Long.parseLong(snoozeString.substring(1));
            } catch (NumberFormatException e) {
                value = -1;
            }
        }
        return value;
    }

    /**
     * Queues a SET_LOCATION job for one memo under its fixed job id. isFromDb is carried through
     * to addLocationReminder when the job runs.
     */
    public static void addNewLocationReminder(Context context, long memoId, boolean isFromDb) {
        PersistableBundle pb = new PersistableBundle();
        pb.putString(ReminderService.KEY_ACTION, "com.lge.qmemoplus.action.SET_LOCATION");
        pb.putLong("memoId", memoId);
        pb.putBoolean("is_from_db", isFromDb);
        registerReminder(context, 354262300, pb);
    }

    /**
     * Queues a SET_TIME job for one memo under its own fixed job id, separate from the location
     * one.
     */
    public static void addNewTimeReminder(Context context, long memoId) {
        PersistableBundle pb = new PersistableBundle();
        pb.putString(ReminderService.KEY_ACTION, "com.lge.qmemoplus.action.SET_TIME");
        pb.putLong("memoId", memoId);
        registerReminder(context, 354262200, pb);
    }

    /**
     * Each action uses its own fixed job id, and scheduling again under an id replaces a job still
     * pending under it, so the memos of that job are carried over in memoIds with this one last.
     */
    private static void registerReminder(Context context, int jobId, PersistableBundle pb) {
        ComponentName jobService = new ComponentName(context, ReminderService.class);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo pendingJob = jobScheduler.getPendingJob(jobId);
        // Example: a pending job holding memoIds [5, 7] and a new memoId of 9 gives [5, 7, 9].
        // With no pending job the array is just [9].
        long[] pendingIds = pendingJob == null ? new long[0] : pendingJob.getExtras().getLongArray("memoIds");
        long[] memoIds = Arrays.copyOf(pendingIds, pendingIds.length + 1);
        memoIds[pendingIds.length] = pb.getLong("memoId");
        pb.putLongArray("memoIds", memoIds);

        // An override deadline of 0 lets the job run as soon as the scheduler can start it, with
        // no other constraints.
        JobInfo jobInfo = new JobInfo.Builder(jobId, jobService)
                .setOverrideDeadline(0)
                .setExtras(pb)
                .build();

        int resultCode = jobScheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job " + jobId + " scheduled.");
        }
    }

    /**
     * Registers one imported reminder at once on the caller's thread instead of through a job. A
     * null reminder does nothing.
     */
    public static void addReminderForImport(Context context, Reminder reminder, boolean setLocation) {
        if (reminder == null) {
            return;
        }
        ReminderManager reminderManager = ReminderManager.getInstance(context);
        addReminderRunActionForImport(context, reminderManager, reminder, setLocation);
    }

    private static void addReminderRunActionForImport(Context context, ReminderManager reminderManager,
                                                      Reminder reminder, boolean setLocation) {
        if (reminder == null) {
            return;
        }
        // A done reminder is removed rather than added. Every other status is added by type, and
        // any type other than location is treated as a time reminder.
        long isDone = reminder.getIsDone();
        if (isDone == DataConstant.Reminder.STATUS_DONE) {
            reminderManager.removeReminder(reminder.getMemoId(), false);
        } else {
            if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
                if (!SystemPropertyInfoUtils.isGmsUnsupportedModel(context)) {
                    reminderManager.addLocationReminder(reminder, setLocation);
                } else {
                    Log.d(TAG, "[addReminderRunActionForImport] isGmsUnsupportedModel");
                }
            } else {
                reminderManager.addTimeReminder(reminder);
            }
        }
    }
}
