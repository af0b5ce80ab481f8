/*
 * Checks what App.onCreate does at startup and how App reacts when the current-account setting
 * changes. Robolectric has already created the application once before each test, so each test
 * first changes stored state and then calls onCreate again to model the next start; the account
 * test instead only writes the preference and watches the outcome.
 */
package com.lge.qmemoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.TrashAutoDeleteService;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.popani.PopAniStatus;
import com.lge.qmemoplus.ui.main.TrashGuidePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpPreferencesAndTheAccount() {
        App app = (App) RuntimeEnvironment.getApplication();
        // state a killed process left behind is reset on the next start
        PopAniStatus.setPopAniPreference(app, true);
        PopAniStatus.setGifRecordingPreference(app, true);
        app.onCreate();

        assertFalse(PopAniStatus.getPopAniPreference(app));
        assertFalse(PopAniStatus.getGifRecordingPreference(app));
        assertEquals("phone", AccountManager.getAccount());
        // At least one account row must exist after start, and the current account must be the
        // phone account.
        assertTrue(new AccountFacade(app).getAccounts().size() > 0);
        // The trash-category-order flag must be true after start; it defaults to false if never
        // written.
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("changedTrashCategoryOrder", false));
    }

    @Test
    public void trashAlarmIsSetOnlyWhenAutoDeleteIsOn() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Robolectric's own start ran with auto-delete off, so no alarm may exist yet.
        assertNull(alarms.getNextScheduledAlarm());

        app.getSharedPreferences(TrashGuidePopup.PREFERENCE_TRASH_GUIDE, Context.MODE_PRIVATE).edit()
                .putBoolean(TrashGuidePopup.SHAREDPREF_AUTODELETE_ENABLE, true).commit();
        // Restarting with auto-delete enabled must schedule an alarm whose PendingIntent targets
        // TrashAutoDeleteService.
        app.onCreate();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(TrashAutoDeleteService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void changingTheCurrentAccountSettingSwitchesAndAnnouncesIt() {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Only the preference is written and onCreate is not called again, so the switch and
        // broadcast must follow from the commit alone.
        settings.edit().putString("accountCurrent", "someone@example.com").commit();

        assertEquals("someone@example.com", AccountManager.getAccount());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The announcement is expected as the most recent broadcast, carrying the new account name
        // as an extra.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.lge.qmemoplus.intent.action.ACCOUNT_CHANGED", last.getAction());
        assertEquals("someone@example.com", last.getStringExtra("EXTRA_ACCOUNT_NAME"));
    }
}
