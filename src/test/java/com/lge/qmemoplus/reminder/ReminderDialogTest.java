package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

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
    private EditorRun mEditor;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mFacade = new MemoFacade(mApp);
        ReminderTestData.resetReminderManager();
    }

    /**
     * Taps the editor's reminder button, picks "time reminder", then the day and the time, as the
     * user does; the editor stays open. Returns the memo id.
     */
    private long setTimeReminder(Calendar day, int hour, int minute) throws InterruptedException {
        long memoId = ReminderTestData.makeMemo(mFacade, "Dentist");
        mEditor = ReminderTestData.openEditor(memoId);
        mEditor.tap(R.id.btn_reminder);

        AlertDialog typeDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(typeDialog).clickOnItem(0);
        SUICalendarPickerDialogRuby dateDialog = (SUICalendarPickerDialogRuby) ShadowDialog.getLatestDialog();
        dateDialog.getPicker().pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        SUIDrumTimePickerDialog timeDialog = (SUIDrumTimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.getTimePicker().setTime(hour, minute);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return memoId;
    }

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
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        long memoId = setTimeReminder(tomorrow, 9, 30);
        ReminderTestData.save(mEditor);

        Reminder reminder = mFacade.loadReminder(memoId);
        assertNotNull(reminder);
        long expected = at(tomorrow, 9, 30).getTimeInMillis();
        assertEquals(expected / 60000, reminder.getRemindTime() / 60000);
        assertEquals("T" + reminder.getRemindTime(), mFacade.loadMemo(memoId).getReminderText());

        // (Robolectric keeps a job scheduler per context: the editor's holds the job.) The reminder
        // manager holds the application context: the alarm is on its AlarmManager, beside any the
        // application itself sets.
        ReminderTestData.runReminderJob(mEditor.activity, 354262200);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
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
        assertEquals(reminder.getRemindTime(), alarm.getTriggerAtMs());
    }

    /** The harmless mistake: a time already past today is moved to the same time tomorrow. */
    @Test
    public void timeAlreadyPastMovesToTomorrow() throws Exception {
        Calendar today = Calendar.getInstance();
        long memoId = setTimeReminder(today, 0, 0);
        ReminderTestData.save(mEditor);

        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        long expected = at(tomorrow, 0, 0).getTimeInMillis();
        assertEquals(expected / 60000, mFacade.loadReminder(memoId).getRemindTime() / 60000);
        assertEquals(mApp.getString(R.string.reminder_time_set_tomorrow), ShadowToast.getTextOfLatestToast());
    }
}
