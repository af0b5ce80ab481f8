/*
 * Creates and updates the app's notification channels and builds simple notifications for them.
 * Every creator overload funnels into the six-argument createNotificationChannelIfNeeded, which
 * registers a channel only when none with that ID exists yet. So the first creation fixes a
 * channel's settings, and later calls with other arguments change nothing.
 * modifiedCreatedNotificationChannels later rewrites only the names of already registered
 * channels, using the map from getChannels. getNotification takes the channel ID as given, so that
 * channel should be created first.
 */
package com.lge.qmemoplus.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.lge.qmemoplus.R;

import java.util.HashMap;
import java.util.Map;

public final class NotificationUtils {

    /**
     * Channel IDs shared by callers. Each one is the key used both for creation and for the
     * renaming map, so changing a value registers a new channel instead of altering the existing
     * one.
     */
    public static final String NOTIFICATION_CHANNEL_ID_SAVE = "QMEMOPLUS_SAVE";
    public static final String NOTIFICATION_CHANNEL_ID_CREATE_MEMO = "CREATE_MEMO";
    public static final String NOTIFICATION_CHANNEL_ID_LAUNCH = "QMEMOPLUS_LAUNCH";
    public static final String NOTIFICATION_CHANNEL_ID_DRIVE = "QMEMOPLUS_DRIVE";
    public static final String NOTIFICATION_CHANNEL_ID_PEN = "QMEMOPLUS_PEN";
    public static final String NOTIFICATION_CHANNEL_ID_AUDIO = "QMEMOPLUS_AUDIO";
    public static final String NOTIFICATION_CHANNEL_ID_REMINDER = "QMEMOPLUS_REMINDER";
    public static final String NOTIFICATION_CHANNEL_ID_REMINDER_SERVICE = "QMEMOPLUS_REMINDER_SERVICE";
    public static final String NOTIFICATION_CHANNEL_ID_ACCOUNT = "QMEMOPLUS_ACCOUNT33";
    public static final String NOTIFICATION_CHANNEL_ID_DOWNLOAD = "QMEMOPLUS_DOWNLOAD22";
    public static final String NOTIFICATION_CHANNEL_ID_POPANI = "QMEMOPLUS_POPANI";
    public static final String NOTIFICATION_CHANNEL_ID_BACKUP_SERVICE = "QMEMOPLUS_BACKUP_SERVICE";
    public static final String NOTIFICATION_CHANNEL_ID_RESTORE_SERVICE = "QMEMOPLUS_RESTORE_SERVICE";
    public static final String NOTIFICATION_CHANNEL_ID_CROPSHOT = "QMEMOPLUS_CROPSHOT";



    // private to prevent someone from creating a default constructor and instantiate a utility class
    private NotificationUtils() {}

    /**
     * Default-importance, silent, non-vibrating channel named with the generic normal string.
     */
    public static void createNotificationChannelIfNeeded(Context context, String channelId) {
        createNotificationChannelIfNeeded(context, channelId, false,
                NotificationManager.IMPORTANCE_DEFAULT, R.string.sp_settings_general_NORMAL, false);
    }

    /**
     * Same as the default channel but at minimum importance, so its notifications stay out of the
     * status bar.
     */
    public static void createSaveNotificationChannelIfNeeded(Context context, String channelId) {
        createNotificationChannelIfNeeded(context, channelId, false,
                NotificationManager.IMPORTANCE_MIN, R.string.sp_settings_general_NORMAL, false);
    }

    public static void createAudioNotificationChannelIfNeeded(Context context, String channelId, int nameResId) {
        createNotificationChannelIfNeeded(context, channelId, false,
                NotificationManager.IMPORTANCE_DEFAULT, nameResId, false);
    }

    public static void createNotificationChannelIfNeeded(Context context, String channelId, int nameResId) {
        createNotificationChannelIfNeeded(context, channelId, false,
                NotificationManager.IMPORTANCE_DEFAULT, nameResId, false);
    }

    /**
     * Reminder channel. It is the only preset here that enables vibration and the default
     * notification sound, and it uses high importance.
     */
    public static void createAlarmNotificationChannelIfNeeded(Context context, String channelId) {
        createNotificationChannelIfNeeded(context, channelId, true,
                NotificationManager.IMPORTANCE_HIGH, R.string.reminder_memo, true);
    }

    public static void createDownloadingNotificationChannelIfNeeded(Context context, String channelId, int nameResId) {
        createNotificationChannelIfNeeded(context, channelId, false,
                NotificationManager.IMPORTANCE_DEFAULT, nameResId, false);
    }

    /**
     * Does nothing when a channel with channelId already exists. Otherwise it builds the channel
     * with lights and badge off, tries to hide it, applies vibration and sound according to the
     * flags, and registers it. nameResId must name a valid string resource, or getString throws.
     */
    public static void createNotificationChannelIfNeeded(Context context, String channelId,
            boolean isVibration,
            int importance,
            int nameResId,
            boolean soundEnabled) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel;
            channel = new NotificationChannel(channelId,
                    context.getString(nameResId),
                    importance);
            channel.enableLights(false);
            channel.enableVibration(isVibration);
            channel.setShowBadge(false); // do not set badge
            // setHideChannel is LG's addition to NotificationChannel, reached by name. Where it is
            // missing, the channel stays visible.
            try { //Hide internal channel
                // Only ReflectiveOperationException is caught, which includes an exception thrown
                // inside the invoked method.
                NotificationChannel.class.getMethod("setHideChannel", boolean.class).invoke(channel, true);
            } catch (ReflectiveOperationException e) {
                // do not set when not supported
            }
            if (isVibration) {
                // The pattern is read as alternating off/on durations in milliseconds: wait 100,
                // then vibrate 300.
                channel.setVibrationPattern(new long[]{100, 300});
            }
            if (soundEnabled) {
                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            } else {
                // Cleared explicitly, because a new channel otherwise gets the default
                // notification sound.
                channel.setSound(null, null);
            }
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Title comes from titleId, and the textId string serves as both content text and ticker. The
     * timestamp is build time, and the notification is returned without being posted.
     */
    public static Notification getNotification(Context context, String channelId, int titleId, int textId, int iconId) {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle(context.getResources().getString(titleId))
                .setContentText(context.getResources().getString(textId))
                .setTicker(context.getResources().getString(textId))
                .setSmallIcon(iconId)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    /**
     * Re-registers each channel listed in getChannels with its name re-read from resources.
     * Re-creating an existing channel updates its name. IDs that were never created are skipped,
     * not created.
     */
    public static void modifiedCreatedNotificationChannels(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final HashMap<String, Integer> channels = getChannels();
        for (Map.Entry<String, Integer> entry : channels.entrySet()) {
            final String id = entry.getKey();
            final NotificationChannel channel = notificationManager.getNotificationChannel(id);
            if (channel != null) {
                channel.setName(context.getString(entry.getValue()));
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * IDs absent from this map (reminder service, account, download, backup, restore) keep the
     * name they were created with.
     */
    private static HashMap<String, Integer> getChannels() {
        final HashMap<String, Integer> channels = new HashMap<>();
        channels.put(NOTIFICATION_CHANNEL_ID_DRIVE, R.string.sp_settings_general_NORMAL);
        channels.put(NOTIFICATION_CHANNEL_ID_CREATE_MEMO, R.string.sp_settings_general_NORMAL);
        channels.put(NOTIFICATION_CHANNEL_ID_SAVE, R.string.sp_settings_general_NORMAL);
        channels.put(NOTIFICATION_CHANNEL_ID_LAUNCH, R.string.sp_settings_general_NORMAL);
        channels.put(NOTIFICATION_CHANNEL_ID_POPANI, R.string.sp_settings_general_NORMAL);
        channels.put(NOTIFICATION_CHANNEL_ID_AUDIO, R.string.voice_recordings);
        channels.put(NOTIFICATION_CHANNEL_ID_PEN, R.string.pref_title_pen_mode_qmemoplus);
        channels.put(NOTIFICATION_CHANNEL_ID_REMINDER, R.string.reminder_memo);
        channels.put(NOTIFICATION_CHANNEL_ID_CROPSHOT, R.string.pin_to_screen);
        return channels;
    }

}
