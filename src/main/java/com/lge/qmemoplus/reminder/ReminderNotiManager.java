/*
 * Keeps reminder notification state in step. It mirrors each posted or removed notification to
 * DataLayerSenderService and records a per-memo notification time through MemoFacade. From the
 * visible count it decides whether ReminderNotiBuilder posts single notifications or the merged
 * summary. sendNotification handles a firing reminder. cancelNoti and actDeletedNoti handle
 * removal: they rebuild the summary while enough remain, or split it back into singles once the
 * count drops to one below the merge threshold. updateDoneDeletedNoti marks reminders done when
 * their notification is dismissed.
 */
package com.lge.qmemoplus.reminder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.wear.DataLayerSenderService;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.Iterator;
import java.util.List;

public class ReminderNotiManager {
    private static final String TAG = ReminderNotiManager.class.getSimpleName();

    public static void sendNotification(Context context, MemoFacade facade, Reminder remindData, boolean useEasyHome) {
        boolean isConciergeRunning = DeviceInfoUtils.isServiceRunning(context,
                "com.lge.concierge.service.ConciergeService");
        boolean isLocationMemoEnabled = false;
        boolean usingEasyHome = DeviceInfoUtils.isUsingEasyHome(context);

        Log.d(TAG, "[onReceive] isConciergeRunning : " + isConciergeRunning);
        Log.d(TAG, "[onReceive] isLocationMemoEnabled : " + isLocationMemoEnabled);
        Log.d(TAG, "[onReceive] useEasyHome : " + usingEasyHome);

        // The wear service is told of every firing reminder before the phone notification is
        // posted. The action depends on the type, and the extras carry the bare time text, from
        // isNotiSubText true.
        Intent serviceIntent = new Intent(context, DataLayerSenderService.class);
        if (remindData.getType() == ReminderConstants.REMINDER_TYPE_TIME) {
            serviceIntent.setAction("com.lge.qmemoplus.action.SET_TIME");
        } else {
            serviceIntent.setAction("com.lge.qmemoplus.action.SET_LOCATION");
        }

        long memoId = remindData.getMemoId();

        serviceIntent.putExtra("extra_memo_id", memoId);
        serviceIntent.putExtra("extra_title", ReminderNotiBuilder.getMemoText(context, facade, memoId));
        serviceIntent.putExtra("extra_reminder_text",
                ReminderNotiBuilder.getNotiContents(context, remindData, true));
        serviceIntent.putExtra("extra_is_locked",
                ReminderNotiBuilder.isLockedMemo(facade, memoId));

        // startForegroundService requires the started service to call startForeground promptly, as
        // Android enforces.
        context.startForegroundService(serviceIntent);

        Log.d(TAG, "Notification");
        // The count is read before actAddNoti records this memo. With useEasyHome false, 5 visible
        // gives merged and 4 gives single; in easy mode 4 already gives merged.
        if (isShowMergedNoti(context, useEasyHome)) {
            // The merged path records this memo's noti time before building the summary, while the
            // single path records it after posting.
            actAddNoti(context, memoId);
            ReminderNotiBuilder.sendMergedNotification(context, facade, memoId, useEasyHome);
            showNotiLog(remindData, "Merged");
        } else {
            ReminderNotiBuilder.sendSingleNotification(context, facade, remindData, useEasyHome);
            showNotiLog(remindData, "Single");
            actAddNoti(context, memoId);
        }
    }

    /**
     * Writes a multi-line block of the reminder's fields to the info log. Coordinates, location
     * name and address are added only when isShowPrivacyInfo is true.
     */
    private static void showNotiLog(Reminder reminder, String notiType) {
        int remindType = reminder.getType();
        String rType = "Unknown";

        if (remindType == ReminderConstants.REMINDER_TYPE_LOCATION) {
            rType = "Locatoin";
        } else if (remindType == ReminderConstants.REMINDER_TYPE_TIME) {
            rType = "Time";
        }
        StringBuilder log = new StringBuilder();
        log.append("\u250c\u252c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
        log.append("\u2502\u2502  Reminder Notification  " + "\n");
        log.append("\u251c\u253c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524\n");
        log.append("\u2502\u2502  N-TYPE : " + notiType + "\n");
        log.append("\u2502\u2502  R-TYPE : " + rType + "\n");
        log.append("\u2502\u2502  Reminder ID : " + reminder.getId() + "\n");
        log.append("\u2502\u2502  Location ID : " + reminder.getLocationId() + "\n");
        log.append("\u2502\u2502  isDone : " + reminder.getIsDone() + "\n");

        if (SystemPropertyInfoUtils.isShowPrivacyInfo()) {
            log.append("\u2502\u2502  Latitude : " + reminder.getLatitude() + "\n");
            log.append("\u2502\u2502  Longitude : " + reminder.getLongitude() + "\n");
            log.append("\u2502\u2502  Location : " + reminder.getLocationName() + "\n");
            log.append("\u2502\u2502  Address : " + reminder.getAddress() + "\n");
        }

        log.append("\u2502\u2502  MEMO ID : " + reminder.getMemoId() + "\n");
        log.append("\u2502\u2502  Reminder Time : " + reminder.getRemindTime() + "\n");
        log.append("\u2502\u2502  Reminder Type : " + remindType + "\n");
        log.append("\u2502\u2502  Left : " + reminder.getIsLeft() + "\n");
        log.append("\u2502\u2502  Modified : " + reminder.getModifiedTime() + "\n");
        log.append("\u2502\u2502  RADIUS : " + reminder.getRadius() + "\n");
        log.append("\u2502\u2502  SNOOZE : " + reminder.getSnooze() + "\n");
        log.append("\u2502\u2502  Noti time : " + reminder.getNotiTime() + "\n");
        log.append("\u2514\u2534\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");

        Log.i(TAG, log.toString());
    }

    /**
     * The tag and id match a single notification from sendSingleNotification, so this does not
     * touch the summary tagged "-1".
     */
    public static void cancelNoti(Context context, long targetMemoId) {
        String tagStr = String.valueOf(targetMemoId);
        NotificationManager notimgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notimgr.cancel(tagStr, ReminderConstants.QMEMOPLUS_UNIQUE_ID);

        actDeletedNoti(context, targetMemoId);
    }

    /**
     * Tells the wear service, clears the memo's noti time to 0, then regroups the remaining
     * notifications by the new visible count.
     */
    public static void actDeletedNoti(Context context, long targetMemoId) {
        Intent serviceIntent = new Intent(context, DataLayerSenderService.class);
        serviceIntent.setAction("com.lge.qmemoplus.action.NOTI_DELETED");
        serviceIntent.putExtra("extra_memo_id", targetMemoId);
        context.startForegroundService(serviceIntent);

        // If the noti time cannot be cleared, the count would not change, so regrouping is
        // skipped.
        if (!setReminderNotiTime(context, targetMemoId, 0)) {
            Log.d(TAG, "[actionDeletedNoti] cannot update reminder noti time");
            return;
        }

        int currentNotiCount = checkNotiCount(context);
        Log.d(TAG, "[actionDeletedNoti] deleted, currentNotiCount " + currentNotiCount);

        NotificationManager notimgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        MemoFacade facade = new MemoFacade(context);
        // For example, 5 visible with one dismissed leaves 4: everything is cancelled and each
        // remaining reminder is reposted as a single notification, silently. 5 or more rebuilds
        // the summary. Fewer than 4 needs nothing, as only singles are shown then.
        if (currentNotiCount == ReminderNotiBuilder.NOTI_MERGE_COUNT - 1) {
            notimgr.cancelAll();
            List<Reminder> remindList = facade.getVisibleNotiReminders(false);

            Iterator i = remindList.iterator();
            while (i.hasNext()) {
                Reminder remind = (Reminder) i.next();
                ReminderNotiBuilder.sendSingleNotification(context, facade, remind, false);
                // Each reposted memo gets a fresh noti time of now.
                actAddNoti(context, remind.getMemoId());
            }
        } else if (currentNotiCount >= ReminderNotiBuilder.NOTI_MERGE_COUNT) {
            ReminderNotiBuilder.sendMergedNotification(context, facade, -1, false);
        }
    }

    public static int checkNotiCount(Context context) {
        MemoFacade facade = new MemoFacade(context);
        return facade.getReminderNotiVisibleCount();
    }

    /**
     * Merges once the visible count reaches NOTI_MERGE_COUNT, or one less in easy mode, so that
     * mode switches to the summary one notification earlier.
     */
    public static boolean isShowMergedNoti(Context context, boolean isEasy) {
        int currentNotiCount = checkNotiCount(context);
        Log.d(TAG, "[onReceive] added, currentNotiCount " + currentNotiCount);
        int mergedCount = ReminderNotiBuilder.NOTI_MERGE_COUNT;
        if (isEasy) {
            mergedCount = ReminderNotiBuilder.NOTI_MERGE_COUNT - 1;
        }

        if (currentNotiCount >= mergedCount) {
            return true;
        }

        return false;
    }

    public static void actAddNoti(Context context, long targetMemoId) {
        // Skips ids of zero or below, which covers the -1 used for the summary.
        if (targetMemoId <= 0) {
            return;
        }

        if (!setReminderNotiTime(context, targetMemoId, System.currentTimeMillis())) {
            return;
        }
    }

    /**
     * Uses TYPE_ALL as the notification type.
     */
    public static boolean setReminderNotiTime(Context context, long targetMemoId, long value) {
        MemoFacade facade = new MemoFacade(context);
        return facade.setReminderNotiTime(targetMemoId, value, ReminderNotiBuilder.TYPE_ALL);
    }

    public static boolean setReminderNotiTime(Context context, long targetMemoId, long value, int notiType) {
        MemoFacade facade = new MemoFacade(context);
        return facade.setReminderNotiTime(targetMemoId, value, notiType);
    }

    /**
     * A negative target, as sent by the summary's delete intent, marks every listed reminder done.
     * Otherwise only the reminder whose memo id and type both match is marked done, so a memo's
     * other reminder type is left alone.
     */
    public static void updateDoneDeletedNoti(Context context, MemoFacade facade,
            List<Reminder> reminderList, long targetMemoId, long notiType) {
        Log.d(TAG, "updateDoneDeletedNoti:" + targetMemoId + " " + notiType + " " + reminderList.size());

        for(Reminder reminder: reminderList) {
            if (targetMemoId < 0 || (targetMemoId >= 0 && reminder.getMemoId() == targetMemoId
                    && reminder.getType() == notiType)) {
                ReminderManager.updateReminderStatus(context, facade, reminder, DataConstant.Reminder.STATUS_DONE, "");
            }

        }
    }
}
