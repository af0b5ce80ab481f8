package com.myscript.atk.resourcemanager.internal.bean;

import androidx.core.app.NotificationCompat;

/**
 * The notification id of one language download and the builder of its notification.
 */
public class NotificationInfo {

    private final int mId;

    private NotificationCompat.Builder mNotification;

    public NotificationInfo(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public NotificationCompat.Builder getNotification() {
        return mNotification;
    }

    public void setNotification(NotificationCompat.Builder notification) {
        mNotification = notification;
    }
}
