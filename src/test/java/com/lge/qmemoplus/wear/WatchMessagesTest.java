/*
 * Drives DataLayerListenerService the way Play services would, by handing it a MessageEvent or a
 * DataEventBuffer directly. It then runs the main looper so any work left on it finishes before
 * the test checks the memo store. Each test starts from a reset store with storage mounted, and
 * the service's Play services client is replaced by PlayServicesClient so any reply or data put
 * completes in-process. The voice test checks that a memo with the spoken text exists; the
 * checklist test saves a memo with one line and flips that line through two data items.
 */
package com.lge.qmemoplus.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** The watch's voice text becomes a memo; the watch's tick on a checklist line reaches the memo. */
@RunWith(RobolectricTestRunner.class)
public class WatchMessagesTest {
    private Application mApp;
    private DataLayerListenerService mService;

    @Before
    public void setUp() {
        StoreReset.reset();
        StoreReset.mountStorage();
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.setupService(DataLayerListenerService.class);
        // Set after setupService, which has already run onCreate, so this replaces whatever
        // onCreate left in the field. The name must match the service's private field exactly, or
        // setField throws.
        ReflectionHelpers.setField(mService, "mGoogleApiClient", new PlayServicesClient());
    }

    @Test
    public void voiceTextBecomesAMemo() {
        MemoFacade facade = new MemoFacade(mApp);
        mService.onMessageReceived(new MessageEvent() {
            @Override
            public byte[] getData() {
                return "Buy bread".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getPath() {
                return "/path_qmemoplus_voice_text";
            }

            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getSourceNodeId() {
                return "watch";
            }
        });
        // Without idling, anything the service queued on the main looper would not run, and the
        // memo could still be missing.
        ShadowLooper.idleMainLooper();
        boolean found = false;
        // Scans all memos of the current account rather than looking up one id, since
        // onMessageReceived returns nothing; the |= keeps found true once any memo matches.
        for (Memo memo : facade.getMemos(com.lge.qmemoplus.account.AccountManager.getAccount(), 0)) {
            found |= "Buy bread".equals(memo.getDesc());
        }
        assertTrue(found);
    }

    /** The watch changed a data item: Play services calls onDataChanged with it. */
    private void changed(PutDataRequest item) {
        // The node id "watch" is the same id PlayServicesClient reports for its one connected
        // node.
        mService.onDataChanged(WatchDataEvents.changed("watch", item));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tickOnTheWatchChecksTheLine() {
        MemoFacade facade = new MemoFacade(mApp);
        Memo memo = MemoConstruct.getDefaultMemo(mApp);
        memo.setCategoryId(CategoryUtils.makeDefaultCategory(mApp, "My memos"));
        memo.setObjectOrder("C");
        long memoId = facade.saveMemo(memo);
        MemoObject line = new MemoObject();
        line.setMemoId(memoId);
        line.setType(5);
        line.setDesc("Milk");
        // The line starts unchecked, so the first assertion proves that the tick changed it.
        line.setIsChecked(0);
        long lineId = facade.saveMemoObject(line);

        // The path and the object_type strings must match what the service reads. Ticking first
        // and then unticking shows the state moves both ways, rather than the line merely being
        // checked already.
        PutDataMapRequest tick = PutDataMapRequest.create("/path_object_id_to_service");
        tick.getDataMap().putLong("object_id", lineId);
        tick.getDataMap().putString("object_type", "type_checked_box");
        changed(tick.asPutDataRequest());
        assertEquals(1, facade.loadMemoObject(lineId).getIsChecked());

        PutDataMapRequest untick = PutDataMapRequest.create("/path_object_id_to_service");
        untick.getDataMap().putLong("object_id", lineId);
        untick.getDataMap().putString("object_type", "type_unchecked_box");
        changed(untick.asPutDataRequest());
        assertEquals(0, facade.loadMemoObject(lineId).getIsChecked());
    }
}
