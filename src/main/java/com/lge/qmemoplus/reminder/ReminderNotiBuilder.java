/*
 * Builds and posts reminder notifications on the QMEMOPLUS_REMINDER channel under the id
 * QMEMOPLUS_UNIQUE_ID. There are two forms: a single notification tagged with its memo id, or one
 * inbox-style summary tagged "-1" that replaces all of them. Each notification carries
 * PendingIntents back to ReminderNotiReceiver, one for dismissal and one for snooze. It also has a
 * content intent that opens either the editor or the reminder list. getMemoText, getNotiContents
 * and isLockedMemo build the display strings and the lock check, which ReminderNotiManager also
 * uses. sendReminderToConcierge turns the same data into a query-style string and hands it to
 * ActionManager as a card command.
 */
package com.lge.qmemoplus.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.lge.mrg.service.lib.ActionManager;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class ReminderNotiBuilder {
    private static final String TAG = ReminderNotiBuilder.class.getSimpleName();

    /**
     * When ReminderNotiManager counts this many visible reminder notifications, it switches to the
     * merged summary. It is also the most memo lines the summary lists before it appends "...".
     */
    public static final int NOTI_MERGE_COUNT = 5;
    /**
     * Notification type passed to MemoFacade.setReminderNotiTime by the three-argument
     * ReminderNotiManager.setReminderNotiTime overload.
     */
    public static final int TYPE_ALL = 2;

    /**
     * Preference key for the id of the last card sent. It is read as the id of the card to
     * dismiss, then overwritten with the id of the new card.
     */
    private static final String PREF_KEY_LAST_SEND_CONCIERGE = "LAST_SEND_CONCIERGE_ID";

    /**
     * send Notification
     *
     * @param context context
     */
    public static void sendSingleNotification(Context context, MemoFacade facade, Reminder reminder,
            boolean isEasy) {
        long memoId = reminder.getMemoId();
        long snooze_value = ReminderUtils.getSnoozeValue(reminder.getSnooze());
        // Decides the content intent: a locked memo opens the reminder list instead of the editor,
        // so its text stays hidden.
        boolean isLocked = isLockedMemo(facade, memoId);

        boolean isSnoozeBtnVisible = true;
        // The channel must exist before a builder using its id posts, otherwise Android O and
        // later drop the notification.
        NotificationUtils.createAlarmNotificationChannelIfNeeded(context, "QMEMOPLUS_REMINDER");
        Notification.Builder builder = new Notification.Builder(context, "QMEMOPLUS_REMINDER");
        builder.setLocalOnly(true);
        builder.setContentTitle(getMemoText(context, facade, memoId));
        builder.setContentText(getNotiContents(context, reminder, false));
        builder.setShowWhen(true);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.indi_notify_qmemo);
        builder.setContentIntent(getContentsIntent(context, !isLocked, memoId));
        // The delete intent carries the memo id and reminder type, so the receiver marks done only
        // this memo's reminder of that type.
        builder.setDeleteIntent(getDeletedNotiIntent(context, memoId, reminder.getType()));

        // every reminder that is not a location reminder (type 1) is handled as a time reminder
        boolean isTimeNoti = (reminder.getType() != ReminderConstants.REMINDER_TYPE_LOCATION) ? true : false;
        // The flag ends up false only for a location reminder whose snooze value equals
        // SNOOZE_VALUE_LOCATION_ALARMED.
        if (isTimeNoti || snooze_value != ReminderConstants.SNOOZE_VALUE_LOCATION_ALARMED) {
            isSnoozeBtnVisible = true;
        } else {
            isSnoozeBtnVisible = false;
        }

        Log.d(TAG, "[sendNotification] snooze_value " + snooze_value + " isSnoozeBtnVisible " + isSnoozeBtnVisible);
        // A location reminder gets the when_leaving snooze action unless it was already snoozed
        // that way, in which case it gets no action. A time reminder always gets the in_30_min
        // action.
        if (!isTimeNoti && isSnoozeBtnVisible) {
            builder.addAction(getSnoozeAction(context, memoId, R.string.when_leaving));
        } else if (isTimeNoti) {
            builder.addAction(getSnoozeAction(context, memoId, R.string.in_30_min));
        }

        Notification noti = builder.build();
        // DEFAULT_ALL turns on the default sound, vibration and lights, and only callers passing
        // isEasy get them.
        if (isEasy) {
            noti.defaults = Notification.DEFAULT_ALL;
        }

        NotificationManager notimgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag is the memo id, so cancelNoti can remove exactly this notification. A second
        // reminder for the same memo replaces the first.
        String tagStr = String.valueOf(memoId);
        notimgr.notify(tagStr, ReminderConstants.QMEMOPLUS_UNIQUE_ID, noti);
    }

    private static Notification.Action getSnoozeAction(Context context, long memoId, int remindStr) {
        String title = context.getString(remindStr);
        Icon icon = Icon.createWithResource(context, R.drawable.stat_notify_alarm_snooze);
        return new Notification.Action.Builder(icon, title, getSnoozeIntent(context, memoId)).build();
    }

    /**
     * Any non-time reminder yields at_location_reminder filled with the location name. A time
     * reminder formats remindTime as locale date plus time. That is wrapped in the
     * at_time_reminder sentence, or returned bare when isNotiSubText is true, as for the wear
     * service extra.
     */
    public static String getNotiContents(Context context, Reminder reminder, boolean isNotiSubText) {
        String reminderText = null;

        reminderText = context.getString(R.string.at_location_reminder, reminder.getLocationName());

        if (reminder.getType() == ReminderConstants.REMINDER_TYPE_TIME) {
            String timeStr = null;
            long value = reminder.getRemindTime();
            Date date = new Date(value);
            // For Hebrew or Kurdish, the time is wrapped in U+202A and U+202C (left-to-right
            // embedding and pop) so its digits keep left-to-right order inside right-to-left text.
            if (DeviceInfoUtils.isHebrewKurdishLanguage()) {
                timeStr = DateFormat.getDateFormat(context).format(date) + " \u202a"
                        + DateFormat.getTimeFormat(context).format(date) + "\u202c";
            } else {
                timeStr = DateFormat.getDateFormat(context).format(date) + " "
                        + DateFormat.getTimeFormat(context).format(date);
            }

            if (isNotiSubText) {
                reminderText = timeStr;
            } else {
                reminderText = context.getString(R.string.at_time_reminder, timeStr);
            }
        }

        return reminderText;
    }

    /**
     * merged notification.
     *
     * @param context context
     * @param facade db
     */
    public static void sendMergedNotification(Context context, MemoFacade facade, long targetMemoId, boolean isEasy) {

        NotificationUtils.createAlarmNotificationChannelIfNeeded(context, "QMEMOPLUS_REMINDER");
        Notification.Builder builder = new Notification.Builder(context, "QMEMOPLUS_REMINDER");

        builder.setLocalOnly(true);
        builder.setShowWhen(true);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.indi_notify_qmemo);
        // Memo id -1 never opens the editor, so tapping the summary opens the reminder list, with
        // request code -1.
        builder.setContentIntent(getContentsIntent(context, false, -1));
        // Memo id and type -1 make the receiver mark every visible reminder done when the summary
        // is dismissed.
        builder.setDeleteIntent(getDeletedNotiIntent(context, -1, -1));

        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder);

        List<Reminder> remindList = facade.getVisibleNotiReminders(true);
        // The title counts all visible reminders, but the loop lists at most NOTI_MERGE_COUNT
        // memos. For example, 7 reminders give a title count of 7, five memo lines, then "...".
        builder.setContentTitle(context.getString(R.string.new_reminder_count, remindList.size()));
        for (int i = 0; i < remindList.size(); i++) {
            if (i >= ReminderNotiBuilder.NOTI_MERGE_COUNT) {
                inboxStyle.addLine("...");
                break;
            }
            Reminder remind = remindList.get(i);
            String contents = getMemoText(context, facade, remind.getMemoId());
            inboxStyle.addLine(contents);
        }

        Notification noti = inboxStyle.build();
        if (isEasy) {
            noti.defaults = Notification.DEFAULT_ALL;
        }

        NotificationManager notimgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification of the app, including each single one, so the summary stands
        // in for all of them.
        notimgr.cancelAll();
        // The tag "-1" keeps the summary separate from the memo-id tags used by single
        // notifications.
        String tagStr = String.valueOf(-1);
        notimgr.notify(tagStr, ReminderConstants.QMEMOPLUS_UNIQUE_ID, noti);
    }

    /**
     * The request code is the memo id cast to int, so each memo gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private static PendingIntent getContentsIntent(Context context, boolean isView, long targetMemoId) {
        Intent intent;
        if (targetMemoId != -1 && isView) {
            intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
            intent.putExtra("memo_id", targetMemoId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent("com.lge.qmemoplus.action.OPEN_REMINDER");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        return PendingIntent.getActivity(context, (int) targetMemoId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The explicit class targets ReminderNotiReceiver, and the memo id as request code keeps one
     * delete intent per memo.
     */
    private static PendingIntent getDeletedNotiIntent(Context context, long memoId, long type) {
        Intent intent = new Intent("com.lge.qmemoplus.action.NOTI_DELETED");
        intent.setClass(context, ReminderNotiReceiver.class);
        intent.putExtra("memoId", memoId);
        intent.putExtra("TYPE", type);

        return PendingIntent.getBroadcast(context, (int) memoId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Tries a chain of fallbacks for a one-line memo label. Returns null when the memo is missing,
     * or when no field below yields text.
     */
    protected static String getMemoText(Context context, MemoFacade facade, long targetMemoId) {
        String text = null;
        Memo memo = facade.loadMemo(targetMemoId);

        if (memo == null) {
            return null;
        }

        if (isLockedMemo(facade, targetMemoId)) {
            text = context.getString(R.string.locked_memo);
        } else {
            // The description is stored as HTML, so it is reduced to plain text; non-empty text
            // wins immediately.
            text = QHtml.fromHtml(memo.getDesc()).toString();

            if (!TextUtils.isEmpty(text)) {
                return text;
            }

            String image = memo.getPreviewImage();
            String drawing = memo.getDrawImage();
            String objectOrder = memo.getObjectOrder();
            // A preview image, a drawing, or an object order of "A" or "V" all count as multimedia
            // and show the multimedia_memo label.
            if (!TextUtils.isEmpty(image) || !TextUtils.isEmpty(drawing) || "A".equals(objectOrder)
                    || "V".equals(objectOrder)) {
                text = context.getString(R.string.multimedia_memo);
            } else if (!TextUtils.isEmpty(memo.getBrowserUrl())) {
                text = memo.getBrowserUrl();
            } else {
                String temperature = memo.getTemperature();
                String location = memo.getLocation();

                // Temperature comes first with its icon appended, then ", location" if both exist.
                // For example, a temperature with location "Park" gives "<temp+icon>, Park".
                // Location alone is shown bare.
                if (!(TextUtils.isEmpty(temperature) && TextUtils.isEmpty(location))) {
                    if (!TextUtils.isEmpty(temperature)) {
                        text = WeatherConstant.appendTempIcon(temperature);
                        if (!TextUtils.isEmpty(location)) {
                            text += ", " + location;
                        }
                    } else {
                        text = location;
                    }
                } else if (!TextUtils.isEmpty(memo.getReminderText())) {
                    // The first character of the reminder text is a kind flag. After "T" come
                    // epoch milliseconds, as registerTimeSnooze writes them, and they are
                    // formatted as time. For any other flag the rest is used as place text; for
                    // the "L" written by registerLocationSnooze that rest is empty.
                    if ("T".equals(memo.getReminderText().substring(0, 1))) {
                        String displayTime = DateTimeUtils.changeSystemTotalTimeFormat(
                                context, Long.parseLong(memo.getReminderText().substring(1)));
                        String reminderText = context.getString(R.string.reminder_at);
                        text = String.format(reminderText, displayTime);
                    } else {
                        String reminderText = context.getString(R.string.reminder_at);
                        String location1 = memo.getReminderText().substring(1);
                        text = String.format(reminderText, location1);
                    }
                }
            }
        }

        return text;
    }

    /**
     * Returns false when the memo cannot be loaded, so a missing memo counts as unlocked.
     */
    protected static boolean isLockedMemo(MemoFacade facade, long memoId) {
        Memo memo = facade.loadMemo(memoId);
        if (memo != null && memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            return true;
        }

        return false;
    }

   /**
     * get intent in snooze action.
     *
     * @param context Context
     * @param memoId memo ID
     * @return PendingIntent for snooze.
     */
    private static PendingIntent getSnoozeIntent(Context context, long memoId) {
        Log.d(TAG, "[getSnoozeTimeIntent] memoId " + memoId);
        Intent intent = new Intent("com.lge.qmemoplus.action.SELECT_SNOOZE");
        intent.setClass(context, ReminderNotiReceiver.class);

        intent.putExtra("memoId", memoId);

        // FLAG_ONE_SHOT lets the snooze action fire only once.
        return PendingIntent.getBroadcast(context, (int) memoId,
                intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * send the reminder as a card command to the Concierge.
     */
    public static void sendReminderToConcierge(Context context, MemoFacade facade, int notiCount, Reminder reminder) {
        String memoText = "";
        long memoId = reminder.getMemoId();
        memoText = getMemoText(context, facade, memoId);

        StringBuilder aiParam = new StringBuilder();
        PreferenceManager prefManager = new PreferenceManager(context);
        // Defaults to 0 when no card has been sent yet; this id picks the previous card for the
        // dismissal command below.
        String sessionId = prefManager.getData(PREF_KEY_LAST_SEND_CONCIERGE, 0L) + "";
        ActionManager.executeCardCommand(context, 1, "?id=" + sessionId, "com.lge.intent.category.CONCIERGE", null);
        // The current time in milliseconds becomes the new card id and is saved for the next call.
        long id = System.currentTimeMillis();
        prefManager.putData(PREF_KEY_LAST_SEND_CONCIERGE, id);

        String from = "";
        boolean isTimeType = false;
        if (reminder.getType() == ReminderConstants.REMINDER_TYPE_LOCATION) {
            from = "location_reminder";
        } else {
            from = "time_reminder";
            isTimeType = true;
        }

        // More than one notification, or a locked memo, gives the multi-memo form without memo id
        // or source. Otherwise the string looks like
        // "qmemo_one?id=<millis>&memo_id=12&from=time_reminder".
        if (notiCount > 1 || isLockedMemo(facade, memoId)) {
            aiParam.append("qmemo_many");
            aiParam.append("?id=");
            aiParam.append(id);
            aiParam.append("&memo_num=");
            aiParam.append(notiCount);
            aiParam.append("&arabic_num=");
            aiParam.append("memo_num");
        } else {
            aiParam.append("qmemo_one");
            aiParam.append("?id=");
            aiParam.append(id);
            aiParam.append("&memo_id=");
            aiParam.append(memoId);
            aiParam.append("&from=");
            aiParam.append(from);
        }

        aiParam.append("&memo_body_text=");
        String temp = "";

        try {
            // The multimedia label is replaced by a resource placeholder instead of being encoded.
            // Null memo text leaves the value empty.
            if (context.getString(R.string.multimedia_memo).equals(memoText)) {
                temp = "[@string/memo_multi_media]";
            } else if (memoText != null) {
                temp = URLEncoder.encode(memoText, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "[sendReminderToConcierge] UnsupportedEncodingException");
        }

        aiParam.append(temp);
        aiParam.append("&memo_body_source=");
        // The parameter names for source and reminder text depend on the reminder type, matching
        // the from value set above.
        if (isTimeType) {
            aiParam.append("[@string/memo_body_time_source]");
            aiParam.append("&memo_time_reminder=");
        } else {
            aiParam.append("[@string/memo_body_location_source]");
            aiParam.append("&memo_location_reminder=");
        }

        try {
            // The reminder sentence from getNotiContents is URL-encoded so its spaces and
            // punctuation survive in the query string.
            aiParam.append(URLEncoder.encode(getNotiContents(context, reminder, false), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "[sendReminderToConcierge] UnsupportedEncodingException");
        }

        ActionManager.executeCardCommand(context, 0, aiParam.toString(), "com.lge.intent.category.CONCIERGE", null);
    }
}
