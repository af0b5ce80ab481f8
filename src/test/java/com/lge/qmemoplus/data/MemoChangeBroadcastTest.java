package com.lge.qmemoplus.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.lge.qmemoplus.appwidget.QMemoPlusAppWidgetProvider;
import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;
import com.lge.qmemoplus.appwidget.QMemoPlusListAppWidgetProvider;
import com.lge.qmemoplus.database.entity.Memo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Memo changes go to the three widget providers and to PenPrime. */
@RunWith(RobolectricTestRunner.class)
public class MemoChangeBroadcastTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void eachChangeReachesEveryWidgetAndPenPrime() {
        Memo memo = new Memo();
        memo.setId(41);
        memo.setCategoryId(7);
        int before = shadowOf(mApp).getBroadcastIntents().size();
        MemoChangeBroadcast.sendNewMemo(mApp, memo);
        MemoChangeBroadcast.sendDeleteMemo(mApp, new long[] {41, 42}, true);

        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        sent = sent.subList(before, sent.size());
        assertEquals(8, sent.size());
        String[] receivers = {
                QMemoPlusAppWidgetProvider.class.getName(),
                QMemoPlusListAppWidgetProvider.class.getName(),
                QMemoPlusFullAppWidgetProvider.class.getName(),
                "com.lge.penprime.MemoEventReceiver"};
        for (int i = 0; i < 4; i++) {
            Intent created = sent.get(i);
            assertEquals("com.lge.qmemoplus.action.MEMO_UPDATE_NEW", created.getAction());
            assertEquals(receivers[i], created.getComponent().getClassName());
            assertEquals(41, created.getLongExtra("memo_id", -1));
            assertEquals(7, created.getLongExtra("category_id", -1));
            Intent deleted = sent.get(4 + i);
            assertEquals("com.lge.qmemoplus.action.MEMO_DELETE", deleted.getAction());
            assertEquals(receivers[i], deleted.getComponent().getClassName());
            assertArrayEquals(new long[] {41, 42}, deleted.getLongArrayExtra("memo_id_list"));
        }
    }
}
