/*
 * Drives the editor's time-reminder flow through its real dialogs under Robolectric, then checks
 * what lands in the database, on AlarmManager and in toasts. setUp clears the reminder manager
 * singleton and database helper before anything opens, so each test gets ones bound to its fresh
 * application. A test either goes through setTimeReminder or seeds a reminder and opens the editor
 * itself, then saves with ReminderTestData.save and reads the reminder back through MemoFacade.
 * Remind times are compared in whole minutes (millis / 60000), because the picker sets only hour
 * and minute.
 */
package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.sui.widget.dialog.SUICalendarPickerDialogRuby;
import com.lge.sui.widget.dialog.SUIDrumTimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Setting a time reminder on a memo in the editor: its reminder button, then the dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ReminderDialogTest {
    private Application mApp;
    private MemoFacade mFacade;
    /**
     * Set by setTimeReminder or by a test that opens the editor itself; save and runReminderJob
     * need this same editor run afterwards.
     */
    private EditorRun mEditor;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mFacade = new MemoFacade(mApp);
        // Must come before any editor opens, or a reminder manager left from an earlier test would
        // still hold that test's application.
        ReminderTestData.resetReminderManager();
    }

    /**
     * Taps the editor's reminder button, picks "time reminder", then the day and the time, as the
     * user does; the editor stays open. Returns the memo id.
     */
    private long setTimeReminder(Calendar day, int hour, int minute) throws InterruptedException {
        long memoId = ReminderTestData.makeMemo(mFacade, "Dentist");
        mEditor = ReminderTestData.openEditor(memoId);
        // The tap opens the reminder type list, which is then the latest AlertDialog.
        mEditor.tap(R.id.btn_reminder);

        AlertDialog typeDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the type list is the time reminder; choosing it opens the calendar picker,
        // fetched next as the latest dialog.
        shadowOf(typeDialog).clickOnItem(0);
        SUICalendarPickerDialogRuby dateDialog = (SUICalendarPickerDialogRuby) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based and is passed on as it is; choosing a day opens the drum
        // time picker in turn.
        dateDialog.getPicker().pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        SUIDrumTimePickerDialog timeDialog = (SUIDrumTimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.getTimePicker().setTime(hour, minute);
        // Confirming posts the editor's work to the main looper; idling it lets the reminder be
        // applied before the memo id is returned.
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return memoId;
    }

    /**
     * Copies the day and sets its wall-clock time with seconds and millis zeroed, leaving the
     * argument untouched; for example tomorrow 14:07:33.512 with (9, 30) gives tomorrow
     * 09:30:00.000.
     */
    private static Calendar at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void pickedTimeIsSavedWithTheMemoAndArmed() throws Exception {
        // Tomorrow keeps 9:30 in the future whatever hour the test runs at.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        long memoId = setTimeReminder(tomorrow, 9, 30);
        ReminderTestData.save(mEditor);

        Reminder reminder = mFacade.loadReminder(memoId);
        assertNotNull(reminder);
        long expected = at(tomorrow, 9, 30).getTimeInMillis();
        assertEquals(expected / 60000, reminder.getRemindTime() / 60000);
        // The memo's reminder text is "T" followed by the remind time in millis, so it must match
        // the saved reminder to the millisecond.
        assertEquals("T" + reminder.getRemindTime(), mFacade.loadMemo(memoId).getReminderText());

        // (Robolectric keeps a job scheduler per context: the editor's holds the job.) The reminder
        // manager holds the application context: the alarm is on its AlarmManager, beside any the
        // application itself sets.
        ReminderTestData.runReminderJob(mEditor.activity, 354262200);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Several alarms can be listed, so the wanted one is picked by its PendingIntent: aimed at
        // AlarmReceiver and carrying this memo's id. A later match replaces an earlier one.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            if (fired.getComponent() != null
                    && AlarmReceiver.class.getName().equals(fired.getComponent().getClassName())
                    && fired.getLongExtra("memoId", -1) == memoId) {
                alarm = a;
            }
        }
        assertNotNull(alarm);
        // Unlike the minute check above, the armed trigger must equal the stored remind time
        // exactly.
        assertEquals(reminder.getRemindTime(), alarm.getTriggerAtMs());
    }

    /** The harmless mistake: a time already past today is moved to the same time tomorrow. */
    @Test
    public void timeAlreadyPastMovesToTomorrow() throws Exception {
        Calendar today = Calendar.getInstance();
        // Midnight at the start of today is never later than now, so the picked time is already
        // past when confirmed.
        long memoId = setTimeReminder(today, 0, 0);
        ReminderTestData.save(mEditor);

        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        long expected = at(tomorrow, 0, 0).getTimeInMillis();
        assertEquals(expected / 60000, mFacade.loadReminder(memoId).getRemindTime() / 60000);
        // The move to tomorrow is announced with a toast, checked against the string resource.
        assertEquals(mApp.getString(R.string.reminder_time_set_tomorrow), ShadowToast.getTextOfLatestToast());
    }

    /** Only the date of a reminder that has already gone off is changed: the picked day is kept. */
    @Test
    public void newDateOfAPastReminderIsKept() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        long memoId = ReminderTestData.makeMemo(mFacade, "Dentist");
        // The seeded reminder is yesterday at 9:30 and marked done (isDone 100); it is saved
        // before the editor opens so it shows under the memo.
        Reminder past = ReminderTestData.timeReminder(memoId, at(yesterday, 9, 30).getTimeInMillis());
        past.setIsDone(100);
        mFacade.saveReminder(past);
        mEditor = ReminderTestData.openEditor(memoId);

        // the user taps the date of the reminder under the memo and picks another day
        TextView shown = mEditor.activity.findViewById(R.id.textview_front_reminder);
        Spanned text = (Spanned) shown.getText();
        ClickableSpan date = null;
        // The clickable span that starts earliest in the text is taken as the date; any others
        // start later.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (date == null || text.getSpanStart(span) < text.getSpanStart(date)) {
                date = span;
            }
        }
        // Clicking the span opens the calendar picker as the latest dialog.
        date.onClick(shown);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 3);
        SUICalendarPickerDialogRuby dateDialog = (SUICalendarPickerDialogRuby) ShadowDialog.getLatestDialog();
        dateDialog.getPicker().pick(later.get(Calendar.YEAR), later.get(Calendar.MONTH),
                later.get(Calendar.DAY_OF_MONTH));
        ShadowLooper.idleMainLooper();
        ReminderTestData.save(mEditor);

        // Expected: the picked day, three days ahead, with the old 9:30 kept.
        long expected = at(later, 9, 30).getTimeInMillis();
        assertEquals(expected / 60000, mFacade.loadReminder(memoId).getRemindTime() / 60000);
    }
}
