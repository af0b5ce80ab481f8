/*
 * Tests the route from an event broadcast to a saved memo. broadcast() sends an intent carrying an
 * event name, an intent type and parallel data_keys/data_values lists. It idles the main looper so
 * the receiver runs, then returns the next service the application started, or null if none. The
 * tests build MemoCreateService from that intent and call onHandleIntent on it directly, then read
 * the store through MemoFacade. setUp resets the store, registers the Provider authority and
 * mounts storage.
 */
package com.lge.qmemoplus.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "create memo" broadcast: MemoCreateReceiver hands it to MemoCreateService, which saves the memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoCreateTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
        Robolectric.buildContentProvider(Provider.class).create("com.lge.qmemoplus.provider");
        StoreReset.mountStorage();
    }

    private Intent broadcast(String event, String type, String text) {
        Intent intent = new Intent("com.lge.iftttmanager.intent.ifttt.host");
        intent.putExtra("event_name", event);
        intent.putExtra("intent_type", type);
        // Keys and values pair by index. The "title" value is never checked, and only the "memo"
        // value is expected to become memo text.
        intent.putStringArrayListExtra("data_keys", new ArrayList<>(Arrays.asList("title", "memo")));
        intent.putStringArrayListExtra("data_values", new ArrayList<>(Arrays.asList("ignored", text)));
        mApp.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, so any service start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedService();
    }

    @Test
    public void createMemoBroadcastMakesAMemo() {
        Intent service = broadcast("create_qmemo", "action_notify", "call mom at six");
        assertEquals(MemoCreateService.class.getName(), service.getComponent().getClassName());

        MemoCreateService created = Robolectric.buildService(MemoCreateService.class, service).create().get();
        created.onHandleIntent(service);

        // Looks up memos for the "phone" account with an empty second argument; exactly one should
        // exist, holding the broadcast text as its first object.
        List<Memo> memos = new MemoFacade(mApp).getMemos("phone", "");
        assertEquals(1, memos.size());
        assertEquals("call mom at six",
                new MemoFacade(mApp).loadMemoObjects(memos.get(0).getId()).get(0).getDescRaw());
    }

    @Test
    public void otherEventsStartNothingAndEmptyTextSavesNothing() {
        // A different event name, or a different intent type with the right event, starts no
        // service at all.
        assertNull(broadcast("delete_qmemo", "action_notify", "x"));
        assertNull(broadcast("create_qmemo", "action_other", "x"));

        // With the right event and type but empty text, the service still starts, yet handling the
        // intent leaves the memo table empty.
        Intent service = broadcast("create_qmemo", "action_notify", "");
        Robolectric.buildService(MemoCreateService.class, service).create().get().onHandleIntent(service);
        assertTrue(new MemoFacade(mApp).isMemoTableEmpty());
    }
}
