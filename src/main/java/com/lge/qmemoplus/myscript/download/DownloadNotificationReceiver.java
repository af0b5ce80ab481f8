/*
 * Routes taps on notification actions by the integer action extra: Cancel stops the download for
 * the language key, and every other value dismisses that key's notification, both through the
 * VodbDownloadManager singleton.
 */
package com.lge.qmemoplus.myscript.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.qmemoplus.utils.Logd;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_DONE = 2;
    public static final int ACTION_CANCEL_DONE = 3;
    public static final String EXTRA_ACTION = "ACTION";
    public static final String EXTRA_LANGUAGE_NAME = "LANGUAGE_NAME";
    public static final String EXTRA_LANGUAGE_KEY = "LANGUAGE_CODE";
    private static final String TAG = "[DownloadNotificationReceiver] ";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, the same as ACTION_UNKNOWN, which falls to the default
        // branch.
        int action = intent.getIntExtra(EXTRA_ACTION, -1);
        String key = intent.getStringExtra(EXTRA_LANGUAGE_KEY);

        Logd.d(TAG, "[DownloadNotificationReceiver] onReceive : action : "
                + action + ", languageKey : " + key);

        switch(action) {
            case ACTION_CANCEL:
                VodbDownloadManager.getInstance(context).cancelDownloadByNotification(key);
                break;
            case ACTION_DONE:
            case ACTION_CANCEL_DONE:
            // Done, canceled-done and any unrecognized value all dismiss; the key is null if the
            // extra was absent.
            default:
                VodbDownloadManager.getInstance(context).dismissNotification(key);
                break;
         }
    }
}
