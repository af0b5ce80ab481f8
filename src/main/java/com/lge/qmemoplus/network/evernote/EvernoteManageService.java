/*
 * Runs the Evernote logout work as a foreground IntentService. Each start posts the notification
 * first. onHandleIntent then handles the logout action on the worker thread, where
 * removeEvernoteSyncSetting moves the current account's memos back to a local phone account and
 * switches the app's sync mode to none.
 */
package com.lge.qmemoplus.network.evernote;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.account.AccountUtils;
import com.lge.qmemoplus.compatible.evernote.EvernoteExportService;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class EvernoteManageService extends IntentService {

    private static final String LOG_TAG = EvernoteManageService.class.getSimpleName();

    /**
     * The channel and notification id for the foreground notification shown while the work runs.
     */
    private static final String CHANNEL_ID = "QMEMOPLUS_ACCOUNT33";
    private static final int NOTIFICATION_ID = 324;

    public EvernoteManageService() {
        super(LOG_TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logd.d(LOG_TAG, "[onStartCommand] ");
        // Foreground is started before handing off to super. EvernoteManageReceiver starts this
        // service with startForegroundService, which requires startForeground soon after.
        doStartForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logd.d(LOG_TAG, "[onHandleIntent] ");
        // Any other action is ignored.
        if (EvernoteSyncConstant.ACTION_EVERNOTE_LOGOUT.equals(intent.getAction())) {
            removeEvernoteSyncSetting();
        }
    }

    // Moves all memos of the Evernote account back to the phone account and turns Evernote sync off.
    public void removeEvernoteSyncSetting() {
        Context context = getApplicationContext();
        Log.d(LOG_TAG, "removeEvernoteSyncSetting");
        // This does nothing unless the current mode is EVERNOTE. After one run the mode is NONE,
        // so a second logout intent changes nothing.
        if (SyncManager.getMode() != SyncManager.SyncMode.EVERNOTE) {
            return;
        }
        EvernoteSyncManager.initSyncExecutor();
        EvernoteExportService.onChangedAccount();
        MemoFacade memoFacade = new MemoFacade(context);
        AccountFacade accountFacade = new AccountFacade(context);

        List<Memo> memos = new ArrayList<>();
        List<MemoObject> objects = new ArrayList<>();
        List<MemoPath> paths = new ArrayList<>();

        String account = AccountManager.getAccount();
        List<Memo> allMemos = memoFacade.getMemosForSync(account);
        for (Memo memo : allMemos) {
            // Memos marked deleted are removed outright. Every other memo is reset to needing sync
            // with its Drive and Evernote ids cleared, and the Drive ids on its objects and paths
            // are cleared too.
            if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_DELETED) {
                memoFacade.deleteMemo(memo.getId());
            } else {
                memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
                memo.setDriveId(null);
                memo.setEvernoteId(null);
                List<MemoObject> memoObjects = memoFacade.loadMemoObjects(memo.getId());
                for (MemoObject object : memoObjects) {
                    object.setDriveId(null);
                    objects.add(object);
                }
                List<MemoPath> memoPaths = memoFacade.loadMemoPaths(memo.getId());
                for (MemoPath path : memoPaths) {
                    path.setDriveId(null);
                    paths.add(path);
                }
                memos.add(memo);
            }
        }

        // The collected changes are written in three batches after the loop rather than one memo
        // at a time.
        memoFacade.updateMemos(memos, true);
        memoFacade.updateMemoObjects(objects);
        memoFacade.updateMemoPaths(paths);
        // The account is renamed to "phone", and "accountCurrent" is removed, which SyncManager
        // reads as "phone".
        accountFacade.changeAccountName(account, "phone");
        AccountUtils.initLastChangeId(context, account);
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().remove("accountCurrent").apply();
        EvernoteSyncManager.disableEvernoteSyncManager(context);
        EvernoteDataBroadcastReceiver.disableReceiver(context);
        // saveSyncMode only writes the preference, and initSyncMode then reads the stored NONE
        // back into the in-memory mode.
        SyncManager.saveSyncMode(context, SyncManager.SYNC_MODE_NONE);
        SyncManager.initSyncMode(context);
        // The sync service is stopped last, after its receiver and sync manager are disabled.
        context.stopService(new Intent(context, EvernoteSyncService.class));
    }

    private void doStartForeground() {
        Logd.d(LOG_TAG, "[doStartForeground] ");
        NotificationUtils.createSaveNotificationChannelIfNeeded(this, CHANNEL_ID);
        startForeground(NOTIFICATION_ID, NotificationUtils.getNotification(getApplicationContext(), CHANNEL_ID,
                R.string.accounts, R.string.processing, R.mipmap.qmemoplus_icon));
    }
}
