/*
 * Tracks one notification builder per language key while language data downloads, and keeps a
 * foreground service alive while any of them is shown. postNotification creates the builder, whose
 * extras hold a generated numeric id, then starts the service with that id. updateNotification,
 * downloadCompleteNotification and canceledNotification re-post through NotificationManager with
 * the same id, so they replace the service's foreground notification. dismissNotification drops an
 * entry and stops the service once the map is empty. When the service's task is removed, it sends
 * ACTION_SERVICE_REMOVED through a Messenger to the main-thread handler, which clears everything
 * and calls the callback.
 */
package com.lge.qmemoplus.myscript.download;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.HashMap;

public class DownloadNotification {

    /**
     * Key inside each builder's extras under which its notification id is stored; every later call
     * reads the id back from there.
     */
    public static final String NOTIFICAION_ID = "notificaion_id";
    public static final String DOWNLOAD_NOTIFICATION_SERVICE =
            "com.lge.qmemoplus.myscript.download.DownloadNotificationService";
    public static final String PACKAGE_QMEMOPLUS = "com.lge.qmemoplus";
    private static final String TAG = "[DownloadNotification] ";
    /**
     * Message "what" value that the service sends through the Messenger when its task is removed;
     * only this value triggers clearAllDownloading.
     */
    public static final int ACTION_SERVICE_REMOVED = 444;

    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Language key to builder; an entry means a notification was posted and not yet dismissed, and
     * an empty map leads to stopService.
     */
    private HashMap<String, Builder> mNotifications;
    private IncomingMessageHandler mHandler;
    /**
     * Must be set before the service can report removal, because clearAllDownloading calls it
     * without a null check.
     */
    private IDownloadNotification mCallback;

    public interface IDownloadNotification {
        void onServiceRemoved();
    }

    public void setCallback(IDownloadNotification callback) {
        mCallback = callback;
    }

    public DownloadNotification(Context context) {
        mNotifications = new HashMap<String, Builder>();
        mContext = context;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The main looper makes messages from the service run on the main thread.
        mHandler = new IncomingMessageHandler(Looper.getMainLooper());
    }

    public void clearAllDownloading() {
        String key = "";

        Logd.d(TAG, "[clearAllDownloading]");
        // Keys are copied first because dismissNotification removes entries from the map, and
        // removing while iterating keySet directly would throw ConcurrentModificationException;
        // when the last entry goes, dismissNotification also stops the service.
        Object[] keyList = mNotifications.keySet().toArray();
        for (int i = 0; i < keyList.length; i++) {
            key = (String) keyList[i];
            Logd.d(TAG, "cancel downloading by force : " + key);
            dismissNotification(key);
            mNotifications.remove(key);
        }

        // Also removes any of this app's notifications that are not tracked in the map.
        mNotificationManager.cancelAll();
        mCallback.onServiceRemoved();
    }

    public void startNotiService(int id, String key, String displayLanguage) {
        Logd.d(TAG, "[startNotiService] languageKey : " + key + ", notificationId : " + id);
        // Wraps mHandler so the service can send ACTION_SERVICE_REMOVED back to this instance.
        Messenger messenger = new Messenger(mHandler);
        ComponentName componentName = new ComponentName(
                PACKAGE_QMEMOPLUS, DOWNLOAD_NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra(DownloadNotificationService.EXTRA_NOTIFICAION_ID, id);
        intent.putExtra(DownloadNotificationService.EXTRA_DISPLAY_NAME, displayLanguage);
        intent.putExtra(DownloadNotificationService.EXTRA_LANGUAGE_KEY, key);
        intent.putExtra(DownloadNotificationService.EXTRA_MESSENGER_KEY, messenger);
        // The service is addressed by explicit package and class name and uses id for its
        // foreground notification, which is what ties later notify(id, ...) calls to it.
        mContext.startService(intent);
    }

    public void postNotification(String key, String displayLanguage) {
        Builder builder = mNotifications.get(key);
        // The builder is created only once per key, so posting the same key again reuses its id
        // and restarts the service with that same id.
        if (builder == null) {
            builder = createNotificationBuilder(mContext, key, displayLanguage);
            mNotifications.put(key, builder);
        }
        int id = mNotifications.get(key).getExtras().getInt(NOTIFICAION_ID, -1);
        Logd.d(TAG, "[postNotification] languageKey : " + key + ", id : " + id);
        startNotiService(id, key, displayLanguage);
    }

    public void updateNotification(String key, String displayLanguage,
                                          int totalSize, int receivedSize) {
        Builder builder = mNotifications.get(key);
        // If this is called before a post, it posts a fresh 0% notification instead; the sizes
        // from this call appear only on the next update.
        if (builder == null) {
            Logd.w(TAG, "[updateNotification] notification was not posted. post now.. : " + key);
            postNotification(key, displayLanguage);
            return;
        }

        int id = builder.getExtras().getInt(NOTIFICAION_ID, -2);
        Logd.d(TAG, "[updateNotification] languageKey : " + key + ", id : " + id);
        // For example, 512 received of 2048 gives 25.0 and the text "25%".
        String percent = getPercent(receivedSize, totalSize);

        // The bar's maximum is totalSize itself, not rescaled to 100.
        builder.setProgress(totalSize, receivedSize, false);
        builder.setContentText(percent);
        mNotificationManager.notify(id, builder.build());
    }

    public void downloadCompleteNotification(String key, String displayLanguage) {
        Builder builder = mNotifications.get(key);
        if (builder == null) {
            Logd.w(TAG, "[downloadCompleteNotification] notification was not posted."
                    + " ignore download complete noti : " + key);
            return;
        }

        int id = builder.getExtras().getInt(NOTIFICAION_ID);
        Logd.d(TAG, "[downloadCompleteNotification] key : " + key + ", id : " + id);
        Intent intent = new Intent(mContext, DownloadNotificationReceiver.class);
        intent.putExtra(DownloadNotificationReceiver.EXTRA_ACTION,
                DownloadNotificationReceiver.ACTION_DONE);
        intent.putExtra(DownloadNotificationReceiver.EXTRA_LANGUAGE_NAME, displayLanguage);
        intent.putExtra(DownloadNotificationReceiver.EXTRA_LANGUAGE_KEY, key);
        // The request code equals the one createNotificationBuilder used for the Cancel intent,
        // and the intent targets the same receiver, so FLAG_UPDATE_CURRENT rewrites that existing
        // PendingIntent's extras rather than creating a separate one.
        PendingIntent doneIntent = PendingIntent.getBroadcast(
                mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action action = new Notification.Action.Builder(R.mipmap.qmemoplus_icon,
                mContext.getResources().getString(R.string.done), doneIntent).build();

        builder.setContentText(mContext.getResources().getText(
                R.string.notification_download_complete));
        // Zero max and progress remove the bar, and setActions replaces the Cancel action with the
        // single Done action.
        builder.setProgress(0, 0, false);
        builder.setActions(action);
        mNotificationManager.notify(id, builder.build());
    }

    public void canceledNotification(String key, String displayLanguage) {
        Builder builder = mNotifications.get(key);
        if (builder == null) {
            return;
        }

        int id = builder.getExtras().getInt(NOTIFICAION_ID);
        Logd.d(TAG, "[canceledNotification] key : " + key + ", id : " + id);
        Intent intent = new Intent(mContext, DownloadNotificationReceiver.class);
        intent.putExtra(DownloadNotificationReceiver.EXTRA_ACTION,
                DownloadNotificationReceiver.ACTION_CANCEL_DONE);
        intent.putExtra(DownloadNotificationReceiver.EXTRA_LANGUAGE_NAME, displayLanguage);
        intent.putExtra(DownloadNotificationReceiver.EXTRA_LANGUAGE_KEY, key);
        PendingIntent canceledIntent = PendingIntent.getBroadcast(
                mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping this action reaches the receiver as ACTION_CANCEL_DONE, which dismisses the
        // notification.
        Notification.Action action = new Notification.Action.Builder(R.mipmap.qmemoplus_icon,
                mContext.getResources().getText(R.string.canceled), canceledIntent).build();

        builder.setContentText(mContext.getResources().getText(R.string.canceled));
        builder.setProgress(0, 0, false);
        builder.setActions(action);
        mNotificationManager.notify(id, builder.build());
    }

    public void dismissNotification(String key) {
        Logd.d(TAG, "[dismissNotification] key : " + key);
        Builder builder = mNotifications.get(key);
        // An unknown key has nothing to cancel, but the service is still stopped when the map is
        // empty, so a late dismiss after clearing still stops it.
        if (builder == null) {
            Logd.d(TAG, "[dismissNotification] no notification left. mNotifications.size() : "
                    + mNotifications.size());
            if (mNotifications.size() == 0) {
                stopService();
            }
            return;
        }

        int id = builder.getExtras().getInt(NOTIFICAION_ID);
        mNotificationManager.cancel(id);
        mNotifications.remove(key);
        Logd.d(TAG, "[dismissNotification] notification removed. remain size : "
                + mNotifications.size());

        // The service runs only while at least one download notification is tracked.
        if (mNotifications.size() == 0) {
            stopService();
        }
    }

    public void stopService() {
        Logd.d(TAG, "[stopService]");
        ComponentName componentName = new ComponentName(
                PACKAGE_QMEMOPLUS, DOWNLOAD_NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        mContext.stopService(intent);
    }

    public static String getDownloadingTitle(Context context, String displayLanguage) {
        StringBuilder sb = new StringBuilder();
        String registerTag = context.getResources().getString(R.string.sp_downloading_NORMAL);

        // In right-to-left languages the parenthesized name comes first: for display name "X" and
        // tag T the title is "(X)\tT", otherwise "T\t(X)".
        if (DeviceInfoUtils.isRTLLanguage()) {
            sb.append("(").append(displayLanguage).append(")\t").append(registerTag);
        } else {
            sb.append(registerTag).append("\t").append("(").append(displayLanguage).append(")");
        }

        return sb.toString();
    }

    public static String getPercent(int size, int totalSize) {
        // The float cast avoids integer division truncating to 0; a totalSize of 0 gives NaN for
        // size 0 (cast to 0, "0%") or Infinity otherwise (cast to Integer.MAX_VALUE).
        float fPercent = ((float) size) / totalSize * 100;
        return getPercent(fPercent);
    }

    public static String getPercent(float percent) {
        // The cast truncates, so 99.9 becomes "99%", or "%99" in right-to-left languages.
        return DeviceInfoUtils.isRTLLanguage() ? ("%" + (int) percent) : ((int) percent + "%");
    }

    public static Builder createNotificationBuilder(Context context, String languageKey,
                                                    String languageName) {
        // A fresh id on each call serves as both notification id and Cancel request code; distinct
        // request codes keep different languages' PendingIntents apart, since intents differing
        // only in extras would otherwise match and FLAG_UPDATE_CURRENT would overwrite each
        // other's key.
        int id = View.generateViewId();
        Logd.d(TAG, "[createNotificationBuilder] languageKey : " + languageKey);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        // This channel id must equal the one passed to the Builder below.
        NotificationUtils.createDownloadingNotificationChannelIfNeeded(context,
                "QMEMOPLUS_DOWNLOAD22",
                R.string.calligraphy);
        String registerTag = getDownloadingTitle(context, languageName);
        String percent = getPercent(0);
        Intent cancelIntent = new Intent(context, DownloadNotificationReceiver.class);
        cancelIntent.putExtra(DownloadNotificationReceiver.EXTRA_ACTION,
                DownloadNotificationReceiver.ACTION_CANCEL);
        cancelIntent.putExtra(DownloadNotificationReceiver.EXTRA_LANGUAGE_NAME, languageName);
        cancelIntent.putExtra(DownloadNotificationReceiver.EXTRA_LANGUAGE_KEY, languageKey);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                context, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action action = new Notification.Action.Builder(
                R.mipmap.qmemoplus_icon,
                context.getResources().getString(R.string.cancel),
                cancelPendingIntent).build();
        // The initial state is 0 of 100 with a Cancel action that sends ACTION_CANCEL along with
        // the key and name.
        Builder builder = new Builder(context, "QMEMOPLUS_DOWNLOAD22")
                .setSmallIcon(R.mipmap.qmemoplus_icon)
                .setContentTitle(registerTag)
                .setContentText(percent)
                .setStyle(bigTextStyle)
                .setProgress(100, 0, false)
                .setActions(action)
                .setAutoCancel(true);

        // Storing the id in the extras lets later calls and the service recover it from the
        // builder alone.
        final Bundle bundle = new Bundle();
        bundle.putInt(NOTIFICAION_ID, id);
        builder.setExtras(bundle);
        Logd.d(TAG, "[createNotificationBuilder][done] languageKey : " + languageKey
                + ", id : " + id);
        return builder;
    }

    /**
     * A non-static inner class, so handled messages act on the owning DownloadNotification's map
     * and callback.
     */
    private class IncomingMessageHandler extends Handler {

        public IncomingMessageHandler(Looper loper) {
            super(loper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logd.d(TAG, "handleMessage what : " + msg.what);
            switch (msg.what) {
                case ACTION_SERVICE_REMOVED:
                    clearAllDownloading();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
