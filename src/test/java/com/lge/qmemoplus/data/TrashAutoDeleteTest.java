/*
 * Drives the trash auto-delete alarm under Robolectric. setUp gives each test a fresh store,
 * mounted storage, permission for exact alarms and the trash switch read from its preference. The
 * first test seeds trash memos and registers the alarm. It then fires the alarm's saved intent
 * into a created TrashAutoDeleteService by calling onHandleIntent directly, and polls until the
 * service has set its next alarm before checking which memos survive. The second test checks the
 * alarm time, that registering twice leaves one alarm, and that turning auto-delete off stops
 * registration.
 */
package com.lge.qmemoplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.lge.qmemoplus.content.ProviderTest;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.ui.main.TrashGuidePopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;

/** The trash empties itself on its daily alarm (TrashAutoDeleteService), memos past a week only. */
@RunWith(RobolectricTestRunner.class)
public class TrashAutoDeleteTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Because the first factor is long,
     * the whole product is long, and 30 * DAY stays long too.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        StoreReset.reset();
        StoreReset.mountStorage();
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Copies the stored trash preference into TrashGuidePopup before each test, so the code
        // under test sees the setting of this test's freshly reset store.
        TrashGuidePopup.setEnableTrash(TrashGuidePopup.getTrashGuidePref(mApp));
    }

    /**
     * Saves a default memo into the given category with a chosen modified time and returns the new
     * id. The alarm run judges a memo's age by this time: 8 days old is removed, 1 day old is
     * kept.
     */
    private long trashMemo(long trash, long modified) {
        Memo memo = MemoConstruct.getDefaultMemo(mApp);
        memo.setCategoryId(trash);
        memo.setModifiedTime(modified);
        return new MemoFacade(mApp).saveMemo(memo);
    }

    @Test
    public void alarmRunDeletesTrashOlderThanAWeekAndSetsTheNextAlarm() throws Exception {
        long trash = CategoryUtils.createTrashCategory(mApp);
        long now = System.currentTimeMillis();
        // the first registration gives the trash already there a full week
        long older = trashMemo(trash, now - 30 * DAY);
        TrashAutoDeleteService.registerAlarm(mApp);
        // Registering the alarm does not delete anything by itself, even though this memo is 30
        // days old.
        assertNotNull(new MemoFacade(mApp).loadMemo(older));

        Memo stamped = new MemoFacade(mApp).loadMemo(older);
        // Back-dated to 8 days, one day past the week, so the alarm run must remove it. The memo
        // added next is one day old and must stay.
        stamped.setModifiedTime(now - 8 * DAY);
        new MemoFacade(mApp).updateMemo(stamped);
        long recent = trashMemo(trash, now - DAY);

        // getNextScheduledAlarm removes the alarm from the shadow's list, so the list stays empty
        // until the service schedules the next one. The loop below relies on this.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        // The PendingIntent's saved intent is what the system would deliver, and it must target
        // the service itself.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TrashAutoDeleteService.class.getName(), fired.getComponent().getClassName());
        TrashAutoDeleteService service = Robolectric.buildService(TrashAutoDeleteService.class, fired).create().get();
        service.onHandleIntent(fired);

        // Sleeps and idles the main looper for up to 300 rounds of 10 ms, about 3 s, until an
        // alarm is scheduled again. The assertions below need that new alarm to exist.
        for (int i = 0; i < 300 && mAlarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(new MemoFacade(mApp).loadMemo(older));
        assertNotNull(new MemoFacade(mApp).loadMemo(recent));
        // Exactly one alarm: the run sets its next alarm once.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmIsSetOnceAtTheNextTwoOClockAndOnlyWithAutoDeleteOn() {
        TrashAutoDeleteService.registerAlarm(mApp);
        // The second call checks that registering twice keeps a single alarm rather than adding
        // another.
        TrashAutoDeleteService.registerAlarm(mApp);
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        // the alarm time comes from the framework's calendar, which runs on the host's test clock
        Calendar at = Calendar.getInstance();

        at.setTimeInMillis(alarm.triggerAtTime);
        // The alarm is at two o'clock sharp, strictly after now and at most one day ahead, that
        // is, the next 02:00 whatever hour the clock shows.
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > ShadowSystem.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= ShadowSystem.currentTimeMillis() + DAY);

        // Clears the alarm and grants exact alarms again, so after auto-delete is turned off an
        // empty list comes from the preference and not from the permission.
        TrashAutoDeleteService.unregisterAlarm(mApp);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        TrashGuidePopup.getTrashGuidePref(mApp).putData(TrashGuidePopup.SHAREDPREF_AUTODELETE_ENABLE, false);
        TrashAutoDeleteService.registerAlarm(mApp);
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }
}

