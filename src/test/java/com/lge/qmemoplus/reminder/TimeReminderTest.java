/*
 * Tests time reminders end to end under Robolectric. Reminders are written through MemoFacade,
 * armed by running the reminder job that ReminderUtils or the boot broadcast schedules, fired by
 * an explicit broadcast to AlarmReceiver, then acted on through the notification that firing
 * posts. setUp gives the device a default home launcher, which the notification code asks for, and
 * clears the reminder manager singleton so it is built again on this test's application. Alarms
 * and notifications are read back through Robolectric shadows, with a notification found by the
 * memo id as its tag and one fixed id.
 */
package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Time reminders: the alarm, its notification, snooze and dismiss, and the re-registration job. */
@RunWith(RobolectricTestRunner.class)
public class TimeReminderTest {
    private Context mContext;
    private MemoFacade mFacade;
    private NotificationManager mNotificationManager;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mFacade = new MemoFacade(mContext);
        mNotificationManager = mContext.getSystemService(NotificationManager.class);
        // Needed before any alarm fires, since building the notification looks up the default home
        // screen.
        ReminderTestData.installHomeLauncher(mContext);
        ReminderTestData.resetReminderManager();
    }

    /**
     * Sends the broadcast an armed alarm would send, explicit for AlarmReceiver and carrying the
     * memo id extra, and idles the main looper so the receiver's work is done before returning.
     */
    private void fireAlarm(long memoId) {
        Intent intent = new Intent(ReminderConstants.ACTION_SET_TIMEREMINDER);
        intent.setClass(mContext, AlarmReceiver.class);
        intent.putExtra("memoId", memoId);
        mContext.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmSetThenFiredShowsTheMemo() {
        long memoId = ReminderTestData.makeMemo(mFacade, "Buy milk");
        // One hour ahead, so the reminder is still pending when it is armed.
        long when = System.currentTimeMillis() + 60 * 60 * 1000;
        mFacade.saveReminder(ReminderTestData.timeReminder(memoId, when));

        // addNewTimeReminder only schedules the job; no alarm exists until job 354262200 runs.
        ReminderUtils.addNewTimeReminder(mContext, memoId);
        ReminderTestData.runReminderJob(mContext, 354262200);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(mContext.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(when, alarm.getTriggerAtMs());

        fireAlarm(memoId);
        Notification notification = shadowOf(mNotificationManager)
                .getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID);
        assertNotNull(notification);
        assertEquals("Buy milk", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Firing sets the reminder's isDone to 50; dismissing the notification later sets 100, as
        // the dismiss test checks.
        assertEquals(50, mFacade.loadReminder(memoId).getIsDone());
    }

    @Test
    public void remindersSetOnTwoMemosInARowAreBothArmed() {
        long when = System.currentTimeMillis() + 60 * 60 * 1000;
        long first = ReminderTestData.makeMemo(mFacade, "First");
        mFacade.saveReminder(ReminderTestData.timeReminder(first, when));
        long second = ReminderTestData.makeMemo(mFacade, "Second");
        // A second reminder one second later, on another memo.
        mFacade.saveReminder(ReminderTestData.timeReminder(second, when + 1000));

        // Both adds come before the single job run, so the job must arm every pending reminder,
        // not just the one added last: two alarms are expected.
        ReminderUtils.addNewTimeReminder(mContext, first);
        ReminderUtils.addNewTimeReminder(mContext, second);
        ReminderTestData.runReminderJob(mContext, 354262200);
        assertEquals(2, shadowOf(mContext.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    /**
     * The user taps the notification's button or swipes it away: its PendingIntent is sent. Since
     * Android 8 a broadcast reaches a receiver declared in the manifest only when it names it.
     */
    private void sendFromNotification(PendingIntent intent) throws PendingIntent.CanceledException {
        // Fails here, before sending, if the PendingIntent is not explicit for
        // ReminderNotiReceiver.
        assertEquals(ReminderNotiReceiver.class.getName(),
                shadowOf(intent).getSavedIntent().getComponent().getClassName());
        intent.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null once the notification has been cancelled.
     */
    private Notification notification(long memoId) {
        return shadowOf(mNotificationManager)
                .getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID);
    }

    @Test
    public void snoozeFromNotificationRearmsInThirtyMinutes() throws Exception {
        long memoId = ReminderTestData.makeMemo(mFacade, "Call back");
        // Remind time of now, so firing right away matches a due reminder.
        mFacade.saveReminder(ReminderTestData.timeReminder(memoId, System.currentTimeMillis()));
        fireAlarm(memoId);

        // Taken before the tap, so the snooze end must lie at least SNOOZE_TIME_MILLISEC past it.
        long before = System.currentTimeMillis();
        // The first action on the notification is the snooze button.
        sendFromNotification(notification(memoId).actions[0].actionIntent);
        assertNull(shadowOf(mNotificationManager)
                .getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID));
        Reminder reminder = mFacade.loadReminder(memoId);
        // The snooze field is a string starting with "T"; getSnoozeValue turns it back into a time
        // in millis.
        long snoozeUntil = ReminderUtils.getSnoozeValue(reminder.getSnooze());
        assertTrue(reminder.getSnooze().startsWith("T"));
        assertTrue(snoozeUntil >= before + ReminderConstants.SNOOZE_TIME_MILLISEC);

        // Running the reminder job again is what turns the stored snooze time into the next alarm.
        ReminderTestData.runReminderJob(mContext, 354262200);
        assertEquals(snoozeUntil, shadowOf(mContext.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void dismissingTheNotificationMarksTheReminderDone() throws Exception {
        long memoId = ReminderTestData.makeMemo(mFacade, "Water plants");
        mFacade.saveReminder(ReminderTestData.timeReminder(memoId, System.currentTimeMillis()));
        fireAlarm(memoId);
        // Firing makes the notification count as visible: exactly one.
        assertEquals(1, mFacade.getReminderNotiVisibleCount());

        // The delete intent is what a swipe-away sends.
        sendFromNotification(notification(memoId).deleteIntent);
        assertEquals(100, mFacade.loadReminder(memoId).getIsDone());
        assertEquals(0, mFacade.getReminderNotiVisibleCount());
    }

    @Test
    public void afterBootPendingRemindersAreArmedAgain() {
        long pending = ReminderTestData.makeMemo(mFacade, "Pending");
        // Two hours ahead, so still pending when the boot job runs.
        long when = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
        mFacade.saveReminder(ReminderTestData.timeReminder(pending, when));
        long done = ReminderTestData.makeMemo(mFacade, "Done");
        Reminder doneReminder = ReminderTestData.timeReminder(done, when + 1000);
        // Marked done with 100, so re-arming after boot must skip it.
        doneReminder.setIsDone(100);
        mFacade.saveReminder(doneReminder);

        // the device boots: DeviceBroadcastReceiver schedules the reminder job, JobScheduler runs it
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The boot path runs under job id 354262100, not the 354262200 used when a reminder is
        // added.
        ReminderTestData.runReminderJob(mContext, 354262100);

        // Only alarms whose intent carries the time-reminder action are counted; any other alarm
        // is ignored.
        java.util.List<ShadowAlarmManager.ScheduledAlarm> alarms = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(mContext.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if (ReminderConstants.ACTION_SET_TIMEREMINDER.equals(fires.getAction())) {
                alarms.add(alarm);
            }
        }
        assertEquals(1, alarms.size());
        // Exactly one alarm, on the pending memo's time.
        assertEquals(when, alarms.get(0).getTriggerAtMs());
    }
}
