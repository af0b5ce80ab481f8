/*
 * Runs account-removal handling off the main thread. Each start first promotes the service to the
 * foreground with a processing notification, and IntentService then hands the intent to
 * onHandleIntent on its worker thread, which runs AccountManager.performDriveAccountSetting for
 * the account-removed action.
 */
package com.lge.qmemoplus.account;

import android.app.IntentService;
import android.content.Intent;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.NotificationUtils;

public class AccountManageService extends IntentService {
    private static final String LOG_TAG = AccountManageService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 0x143;

    public AccountManageService() {
        super(LOG_TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logd.d(LOG_TAG, "[onStartCommand] ");
        // Called on every start before the intent is queued, so the foreground notification is in
        // place as startForegroundService requires.
        doStartForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logd.d(LOG_TAG, "[onHandleIntent] " + intent);

        String action = intent.getAction();

        AccountManager accountManager = new AccountManager(this);

        if (android.accounts.AccountManager.ACTION_ACCOUNT_REMOVED.equals(action)) {
            accountManager.performDriveAccountSetting();
        }
    }

    private void doStartForeground() {
        Logd.d(LOG_TAG, "[doStartForeground] ");

        // The channel is created first because the notification posted next is built on that same
        // channel id.
        NotificationUtils.createSaveNotificationChannelIfNeeded(this,
                "QMEMOPLUS_ACCOUNT33");
        startForeground(NOTIFICATION_ID, NotificationUtils.getNotification(
                getApplicationContext(),
                "QMEMOPLUS_ACCOUNT33",
                R.string.accounts,
                R.string.processing,
                R.mipmap.qmemoplus_icon));
    }
}
