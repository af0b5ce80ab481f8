/*
 * Runs as a started, unbound service that promotes itself to foreground with the notification id
 * chosen by DownloadNotification, so that object's later notify calls with the same id update this
 * foreground notification. It keeps the Messenger from the most recent start and, when the app's
 * task is removed, sends ACTION_SERVICE_REMOVED through it so the notifications can be cleared and
 * the service stopped.
 */
package com.lge.qmemoplus.myscript.download;

import android.app.Notification.Builder;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lge.qmemoplus.utils.Logd;

public class DownloadNotificationService extends Service {

    public static final String EXTRA_NOTIFICAION_ID = "notification_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_LANGUAGE_KEY = "language_key";
    public static final String EXTRA_MESSENGER_KEY = "messenger_key";
    private static final String TAG = "[DownloadNotificationService] ";
    /**
     * Null until the first start command, and replaced on each one, so only the latest sender
     * receives the removal message.
     */
    private Messenger mActivityMessenger;

    @Override
    public void onDestroy() {
        Logd.d(TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logd.d(TAG, "[onUnbind]");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logd.d(TAG, "[onBind] intent : " + intent);
        return null;
    }

    @Override
    public void onCreate() {
        Logd.d(TAG, "[onCreate]");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logd.d(TAG, "[onStartCommand] ");
        int id = intent.getIntExtra(EXTRA_NOTIFICAION_ID, -1);
        String displayLanguage = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        String key = intent.getStringExtra(EXTRA_LANGUAGE_KEY);
        mActivityMessenger = (Messenger) intent.getParcelableExtra(EXTRA_MESSENGER_KEY);

        startForeground(id, displayLanguage, key);
        // The system will not recreate the service with a null intent after killing it, which
        // matters because the extras above are read without a null check.
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logd.d(TAG, "[onTaskRemoved]");
        // Lets DownloadNotification clear all notifications, which in turn stops this service.
        sendMessage(DownloadNotification.ACTION_SERVICE_REMOVED);
        super.onTaskRemoved(rootIntent);
    }
    /**
     * The builder gets its own Cancel PendingIntent with a newly generated request code, but its
     * extras are overwritten with the passed id so the notification id matches
     * DownloadNotification's.
     */
    private void startForeground(int id, String displayLanguage, String key) {

        Logd.d(TAG, "[postNotification][service] notificationId  : " + id + ", displayLanguage : "
                + displayLanguage + ", languageKey : " + key);
        Builder builder = DownloadNotification.createNotificationBuilder(
                getApplicationContext(), key, displayLanguage);
        final Bundle bundle = new Bundle();
        bundle.putInt(DownloadNotification.NOTIFICAION_ID, id);
        builder.setExtras(bundle);
        startForeground(id, builder.build());
    }

    private void sendMessage(int msgWhat) {
        // Reached when the task is removed before any start command has delivered a Messenger.
        if (mActivityMessenger == null) {
            Logd.d(TAG, "[sendMessage] no callback to send a message to.");
            return;
        }

        Message msg = Message.obtain();
        msg.what = msgWhat;
        try {
            mActivityMessenger.send(msg);
        } catch (RemoteException e) {
            Logd.e(TAG, "[sendMessage] Error sending message to.");
        }
    }
}
