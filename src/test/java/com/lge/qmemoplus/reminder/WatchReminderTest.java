/*
 * Follows a fired time reminder between phone and watch over the Wearable data layer, with no real
 * connection. Outbound, the AlarmReceiver broadcast starts DataLayerSenderService; the test builds
 * that service from the same intent, gives it a PlayServicesClient as its mGoogleApiClient, and
 * waits for the data item it puts. Inbound, DataLayerListenerService receives a change on the
 * delete path, which must cancel the phone's notification and start a service carrying the memo id
 * back to the watch. Each test clears the reminder manager and installs a home launcher itself,
 * since the class has no setUp.
 */
package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.reminder.wear.DataLayerSenderService;
import com.lge.qmemoplus.wear.DataLayerListenerService;
import com.lge.qmemoplus.wear.PlayServicesClient;
import com.lge.qmemoplus.wear.WatchDataEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A fired reminder goes to the paired watch as a data item; dismissed there, it goes on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WatchReminderTest {

    @Test
    public void firedReminderIsPutForTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReminderTestData.installHomeLauncher(app);
        ReminderTestData.resetReminderManager();
        MemoFacade facade = new MemoFacade(app);
        long memoId = ReminderTestData.makeMemo(facade, "Call the bank");
        // A text object of type 0 is saved with the memo, so the sender has content for the "memo"
        // list checked at the end.
        MemoObject text = new MemoObject();
        text.setMemoId(memoId);
        text.setType(0);
        text.setDesc("Call the bank");
        text.setDescRaw("Call the bank");
        facade.saveMemoObject(text);
        // Due now, so the broadcast below fires it at once.
        facade.saveReminder(ReminderTestData.timeReminder(memoId, System.currentTimeMillis()));

        Intent alarm = new Intent(ReminderConstants.ACTION_SET_TIMEREMINDER).setClass(app, AlarmReceiver.class);
        alarm.putExtra("memoId", memoId);
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();
        // Started services come out in order; this skips ahead to the first aimed at
        // DataLayerSenderService. If there is none, start ends null and the next line fails.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !DataLayerSenderService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.lge.qmemoplus.action.SET_TIME", start.getAction());

        ServiceController<DataLayerSenderService> controller =
                Robolectric.buildService(DataLayerSenderService.class, start).create();
        PlayServicesClient playServices = new PlayServicesClient();
        ReflectionHelpers.setField(controller.get(), "mGoogleApiClient", playServices);
        controller.startCommand(0, 1);
        // the service sends from its worker thread, which waits on the main thread's answers
        for (int i = 0; i < 100 && playServices.mPutItems.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        PutDataRequest item = playServices.mPutItems.get(0);
        assertEquals("/memo_contents", item.getUri().getPath());
        // The item's bytes are a serialized DataMap; the keys read below are the ones put for the
        // watch.
        DataMap map = DataMap.fromByteArray(item.getData());
        assertEquals(memoId, map.getLong("memo_id"));
        assertEquals("Call the bank", map.getString("noti_title"));
        assertFalse(map.getBoolean("is_locked"));
        // Element 0 of the "memo" list is the saved text object, read back as type_text.
        assertEquals("Call the bank", map.getDataMapArrayList("memo").get(0).getString("type_text"));
    }

    @Test
    public void dismissedOnTheWatchTheNotificationGoes() {
        Application app = RuntimeEnvironment.getApplication();
        ReminderTestData.installHomeLauncher(app);
        ReminderTestData.resetReminderManager();
        MemoFacade facade = new MemoFacade(app);
        long memoId = ReminderTestData.makeMemo(facade, "Feed the cat");
        facade.saveReminder(ReminderTestData.timeReminder(memoId, System.currentTimeMillis()));
        Intent alarm = new Intent(ReminderConstants.ACTION_SET_TIMEREMINDER).setClass(app, AlarmReceiver.class);
        alarm.putExtra("memoId", memoId);
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID));
        assertEquals(1, facade.getReminderNotiVisibleCount());

        DataLayerListenerService phone = Robolectric.setupService(DataLayerListenerService.class);
        // The listener gets its own client, set before any data change reaches it.
        ReflectionHelpers.setField(phone, "mGoogleApiClient", new PlayServicesClient());
        PutDataMapRequest dismiss = PutDataMapRequest.create("/path_action_del_noti");
        dismiss.getDataMap().putLong("memo_id", memoId);
        // Delivers the request on /path_action_del_noti as a data change from the watch node.
        phone.onDataChanged(WatchDataEvents.changed("watch", dismiss.asPutDataRequest()));
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(notifications).getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID));
        assertEquals(0, facade.getReminderNotiVisibleCount());
        Intent toWatch = null;
        // Drains every started service; the last one with the NOTI_DELETED action is kept, and if
        // there is none the assertion below fails with a null.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if ("com.lge.qmemoplus.action.NOTI_DELETED".equals(started.getAction())) {
                toWatch = started;
            }
        }
        // The memo id travels back under extra_memo_id, not the memoId key the alarm uses.
        assertEquals(memoId, toWatch.getLongExtra("extra_memo_id", -1));
    }
}
