/*
 * Checks that one new-memo call and one delete call each send one explicit intent per receiver, in
 * a fixed receiver order. A ContextWrapper sits between the sender and the application and records
 * a copy of each intent passed to sendBroadcast. The first four recorded intents therefore belong
 * to sendNewMemo and the next four to sendDeleteMemo, which the single loop at the end relies on.
 */
package com.lge.qmemoplus.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;


import com.lge.qmemoplus.appwidget.QMemoPlusAppWidgetProvider;
import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;
import com.lge.qmemoplus.appwidget.QMemoPlusListAppWidgetProvider;
import com.lge.qmemoplus.database.entity.Memo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Memo changes go to the three widget providers and to PenPrime. */
@RunWith(RobolectricTestRunner.class)
public class MemoChangeBroadcastTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void eachChangeReachesEveryWidgetAndPenPrime() {
        // Id 41 and category 7 are arbitrary values that the new-memo intents must carry back as
        // long extras.
        Memo memo = new Memo();
        memo.setId(41);
        memo.setCategoryId(7);
        // Android sends a copy of the intent each time; the host here keeps the object, so the
        // copies are taken as they go out
        List<Intent> sent = new ArrayList<>();
        Context sender = new ContextWrapper(mApp) {
            @Override
            public void sendBroadcast(Intent intent) {
                sent.add(new Intent(intent));
                // The intent is still forwarded, so the application receives the broadcast as it
                // would without the wrapper.
                super.sendBroadcast(intent);
            }
        };
        MemoChangeBroadcast.sendNewMemo(sender, memo);
        // The true flag is passed but not asserted on; only the id array is checked on the delete
        // intents.
        MemoChangeBroadcast.sendDeleteMemo(sender, new long[] {41, 42}, true);

        // Eight is four receivers times two calls, so a receiver added to or dropped from either
        // call changes the count.
        assertEquals(8, sent.size());
        // Index i here must match the i-th intent of each call, so this array fixes the order in
        // which the sender addresses its receivers.
        String[] receivers = {
                QMemoPlusAppWidgetProvider.class.getName(),
                QMemoPlusListAppWidgetProvider.class.getName(),
                QMemoPlusFullAppWidgetProvider.class.getName(),
                "com.lge.penprime.MemoEventReceiver"};
        // Intent i is the new-memo intent and intent 4 + i is the delete intent to the same
        // receiver; for example, i = 3 pairs sent.get(3) with sent.get(7), both sent to the
        // string-named receiver.
        for (int i = 0; i < 4; i++) {
            Intent created = sent.get(i);
            assertEquals("com.lge.qmemoplus.action.MEMO_UPDATE_NEW", created.getAction());
            assertEquals(receivers[i], created.getComponent().getClassName());
            // The -1 default makes a missing extra fail the assertion instead of matching by
            // accident.
            assertEquals(41, created.getLongExtra("memo_id", -1));
            assertEquals(7, created.getLongExtra("category_id", -1));
            Intent deleted = sent.get(4 + i);
            assertEquals("com.lge.qmemoplus.action.MEMO_DELETE", deleted.getAction());
            assertEquals(receivers[i], deleted.getComponent().getClassName());
            assertArrayEquals(new long[] {41, 42}, deleted.getLongArrayExtra("memo_id_list"));
        }
    }
}
