/*
 * Tests that an account-removal broadcast reaches the app and that the work it starts changes
 * stored memos and state. setUp resets the store and mounts storage before every test. memo()
 * saves one memo with a chosen category, sync state and drive id. removed() sends the broadcast,
 * idles the main looper so the receiver runs, and returns the service the receiver started, or
 * null. The tests set AccountManager's current account and SyncManager's mode themselves before
 * each broadcast.
 */
package com.lge.qmemoplus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.lge.qmemoplus.content.ProviderTest;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.dao.MemoDAO;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.network.SyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A removed Google account (AccountManageReceiver, then AccountManageService) drops that account's sync data.
 * On an xxhdpi phone: an mdpi phone is the light version, which keeps no sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AccountRemovedTest {
    private static final String GOOGLE = "someone@gmail.com";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, ahead of any memo being saved through MemoFacade.
        StoreReset.reset();
        StoreReset.mountStorage();
    }

    /**
     * Returns the id saveMemo gives; the test uses sync state 1 for a synced memo and 3 for one it
     * expects removed outright.
     */
    private long memo(long category, int syncState, String driveId) {
        Memo memo = MemoConstruct.getDefaultMemo(mApp);
        memo.setCategoryId(category);
        memo.setIsSynced(syncState);
        memo.setDriveId(driveId);
        return new MemoFacade(mApp).saveMemo(memo);
    }

    private Intent removed(String type) {
        Intent intent = new Intent(android.accounts.AccountManager.ACTION_ACCOUNT_REMOVED);
        intent.putExtra("accountType", type);
        mApp.sendBroadcast(intent);
        // Idling lets the broadcast receiver run; it only records a service start, and
        // getNextStartedService answers null when none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedService();
    }

    @Test
    public void removedDriveAccountTurnsItsMemosIntoPhoneMemos() {
        // The account is added to the store, set in memory and saved as current, so all three
        // places agree before removal.
        new AccountFacade(mApp).addAccount(GOOGLE);
        AccountManager.setAccount(GOOGLE);
        AccountManager.saveCurrentAccount(mApp, GOOGLE);
        // This category id is checked again at the end under "phone", to show the same category is
        // handed over rather than a new one made.
        long category = new CategoryFacade(mApp).getOriginalCategoryId(GOOGLE, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long synced = memo(category, 1, "drive-1");
        long deletedButNotSynced = memo(category, 3, "drive-2");
        SyncManager.saveSyncMode(mApp, SyncManager.SYNC_MODE_DRIVE);
        // The saved mode is loaded back so that getMode reports drive sync.
        SyncManager.initSyncMode(mApp);

        Intent service = removed("com.google");
        assertEquals(AccountManageService.class.getName(), service.getComponent().getClassName());
        // The service is only created; its work runs by calling onHandleIntent directly on the
        // test thread, so the assertions below see its result.
        Robolectric.buildService(AccountManageService.class, service).create().get().onHandleIntent(service);

        Memo kept = new MemoFacade(mApp).loadMemo(synced);
        assertNull(kept.getDriveId());
        // The synced memo loses its drive id and its sync state goes from 1 to 2.
        assertEquals(2, kept.getIsSynced());
        assertTrue(new MemoFacade(mApp).getMemosForSync(GOOGLE).isEmpty());
        assertEquals(category, new CategoryFacade(mApp).getOriginalCategoryId("phone", CategoryUtils.DEFAULT_CAT_MYMEMO));
        assertEquals("phone", AccountManager.getAccount());
        assertEquals(SyncManager.SyncMode.NONE, SyncManager.getMode());
        // The memo saved with sync state 3 is gone from the store, not kept as a phone memo.
        assertNull(new MemoDAO(mApp).selectByPK(deletedButNotSynced));
    }

    @Test
    public void removalOfAnAccountTheAppDoesNotSyncWithIsIgnored() {
        // With no sync mode, removing either account type starts no service.
        SyncManager.saveSyncMode(mApp, SyncManager.SYNC_MODE_NONE);
        SyncManager.initSyncMode(mApp);
        assertNull(removed("com.google"));
        assertNull(removed("com.evernote"));

        // Under drive sync only a "com.google" removal matters; another type is still ignored.
        SyncManager.saveSyncMode(mApp, SyncManager.SYNC_MODE_DRIVE);
        SyncManager.initSyncMode(mApp);
        assertNull(removed("com.evernote"));
    }
}

