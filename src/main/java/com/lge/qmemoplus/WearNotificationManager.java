/*
 * Builds and posts a watch notification for one memo from a DataMap sent by the handheld. The
 * constructor copies the memo's line list, id, reminder action, title, reminder text and locked
 * flag. sendNotification then renders the lines as text with box marks, sets a background and adds
 * action buttons. The buttons and the delete intent route back to DataLayerSenderService with the
 * memo id, except the edit button, which opens EditToDoActivity. The memo id, cast to int, serves
 * as both notification id and PendingIntent request code.
 */
package com.lge.qmemoplus;

import static com.lge.qmemoplus.WearConstant.*;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.DeviceInfoManager;

import java.util.ArrayList;

public class WearNotificationManager {
    private static final String LOG_TAG = WearNotificationManager.class.getSimpleName();
    private static final String NOTI_GROUP_KEY = "memo_group_key";
    /**
     * Prefixes for checked and unchecked lines in the content text; each prefix is followed by its
     * own spacing character before the item text.
     */
    private static final String CHECKBOX_UNICODE = "\u2713";
    private static final String EMPTYBOX_UNICODE = "\u25FB";
    private static final String FOURPEREM_SPACE_UNICODE = "\u2005";
    private static final String THREEPEREM_SPACE_UNICODE = "\u2002";
    private static final String ALARM_CLOCK_UNICODE = "\u23F0";
    private static final String LINEPEED = "\n";
    private Context mContext;
    private String mNotiTitle;
    private String mReminderText;
    /**
     * One DataMap per memo line, keyed by the line's type: text, checked box or unchecked box.
     */
    private ArrayList<DataMap> mDataList;
    private long mMemoId;
    /**
     * Decides which reminder button and reminder text line are added; any other value adds
     * neither.
     */
    private String mAction;
    private boolean mIsLocked;

    private static final String MAP_KEY_NOTI_TITLE = "noti_title";
    private static final String MAP_KEY_REMINDER_TEXT = "reminder_text";
    private static final String MAP_KEY_TYPE_CHECKED_BOX = "type_checked_box";
    private static final String MAP_KEY_TYPE_UNCHECKED_BOX = "type_unchecked_box";
    private static final String MAP_KEY_TYPE_TEXT = "type_text";
    private static final String MAP_KEY_MEMO = "memo";
    private static final String MAP_KEY_ACTION_TYPE = "action";
    private static final String MAP_KEY_MEMO_ID = "memo_id";
    private static final String MAP_KEY_IS_LOCKED = "is_locked";

    /**
     * Reads every field out of the map once; is_locked defaults to false when it is absent.
     */
    public WearNotificationManager(Context context, DataMap map) {
        mContext = context;
        mDataList = map.getDataMapArrayList(MAP_KEY_MEMO);
        mMemoId = map.getLong(MAP_KEY_MEMO_ID);
        mAction = map.getString(MAP_KEY_ACTION_TYPE);
        mNotiTitle = map.getString(MAP_KEY_NOTI_TITLE);
        mReminderText = map.getString(MAP_KEY_REMINDER_TEXT);
        mIsLocked = map.getBoolean(MAP_KEY_IS_LOCKED, false);
    }

    /**
     * Uses the given bitmap as the wearable background, or, when it is null, a device-sized bitmap
     * filled with the notification background colour.
     */
    public void sendNotification(Bitmap bitmap) {
        Log.d(LOG_TAG, "sendNotification");
        Resources res = mContext.getResources();
        Bitmap bgBitmap = bitmap;
        if (bgBitmap == null) {
            bgBitmap = Bitmap.createBitmap(DeviceInfoManager.sDeviceWidth, DeviceInfoManager.sDeviceHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgBitmap);
            canvas.drawColor(res.getColor(R.color.wear_noti_bg));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.qmemo_icon)
                .setContentTitle(mNotiTitle)
                .setGroup(NOTI_GROUP_KEY)
                .setContentText(buildNotificationContentText(res))
                .setDeleteIntent(getDeletePendingIntent())
                .extend(new NotificationCompat.WearableExtender()
                        .setBackground(bgBitmap));
        addActionItems(notificationBuilder, res);
        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the memo id means a later notification for the same memo replaces this
        // one; the int cast keeps only the low 32 bits of the id.
        notificationManager.notify((int) mMemoId, notificationBuilder.build());
    }

    /**
     * Adds at most one reminder button, then the edit button when the memo has checklist lines and
     * is not locked, and always ends with the open-on-phone button; for example, a locked
     * time-reminder memo gets two buttons.
     */
    private void addActionItems(NotificationCompat.Builder builder, Resources res) {
        if (INTENT_ACTION_SET_TIMEREMINDER.equals(mAction)) {
            Intent intent = new Intent(mContext, DataLayerSenderService.class);
            intent.putExtra(INTENT_EXTRA_MEMO_ID, mMemoId);
            intent.setAction(INTENT_ACTION_IN_30_MIN);
            // All PendingIntents here use the memo id as request code with FLAG_UPDATE_CURRENT;
            // their differing intent actions keep the reminder, open and delete intents distinct.
            PendingIntent pIntent = PendingIntent.getService(mContext, (int) mMemoId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.action_icon_reminder, res.getString(R.string.in_30_min),
                    pIntent);
        } else if (INTENT_ACTION_SET_LOCATIONREMINDER.equals(mAction)) {
            Intent intent = new Intent(mContext, DataLayerSenderService.class);
            intent.putExtra(INTENT_EXTRA_MEMO_ID, mMemoId);
            intent.setAction(INTENT_ACTION_WHEN_LEAVING);
            PendingIntent pIntent = PendingIntent.getService(mContext, (int) mMemoId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.action_icon_when_leaving,
                    res.getString(R.string.when_leaving), pIntent);
        }
        if (existToDoItem() && !mIsLocked) {
            // Uses the memo_id key that EditToDoActivity reads in onCreate.
            Intent notificationIntent = new Intent(mContext, EditToDoActivity.class);
            notificationIntent.putExtra(MAP_KEY_MEMO_ID, mMemoId);
            PendingIntent editPendingIntent = PendingIntent.getActivity(mContext, (int) mMemoId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.action_icon_edit_todo, res.getString(R.string.edit_todo),
                    editPendingIntent);
        }
        Intent intent = new Intent(mContext, DataLayerSenderService.class);
        intent.putExtra(INTENT_EXTRA_MEMO_ID, mMemoId);
        // Only the open-on-phone action carries the locked flag.
        intent.putExtra(INTENT_EXTRA_IS_LOCKED, mIsLocked);
        intent.setAction(INTENT_ACTION_OPEN_ON_PHONE);
        PendingIntent pIntent = PendingIntent.getService(mContext, (int) mMemoId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.action_icon_open_onphone, res.getString(R.string.open_on_phone),
                pIntent);
    }

    /**
     * Fires DataLayerSenderService with the delete action when the user dismisses the
     * notification.
     */
    private PendingIntent getDeletePendingIntent() {
        Intent intent = new Intent(mContext, DataLayerSenderService.class);
        intent.putExtra(INTENT_EXTRA_MEMO_ID, mMemoId);
        intent.setAction(INTENT_ACTION_DELETE_NOTI);
        PendingIntent pIntent = PendingIntent.getService(mContext, (int) mMemoId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    /**
     * Builds one line per recognised map: plain text as is, checked items after a check mark,
     * unchecked items after an empty box, each ending in a line feed; maps with none of the three
     * keys are dropped. For example, text "Shop", then unchecked "Milk", plus a time reminder
     * gives "Shop", a new line, box, space, "Milk", a new line, then the reminded_time string.
     */
    private CharSequence buildNotificationContentText(Resources res) {
        StringBuilder stBuilder = new StringBuilder();
        for (DataMap map : mDataList) {
            if (map.containsKey(MAP_KEY_TYPE_TEXT)) {
                // QHtml turns the stored HTML into text, but appending it to a StringBuilder keeps
                // only its characters, not any styling.
                stBuilder.append(QHtml.fromHtml((String) map.get(MAP_KEY_TYPE_TEXT)));
                stBuilder.append(LINEPEED);
            } else if (map.containsKey(MAP_KEY_TYPE_CHECKED_BOX)) {
                stBuilder.append(CHECKBOX_UNICODE);
                stBuilder.append(FOURPEREM_SPACE_UNICODE);
                stBuilder.append(QHtml.fromHtml((String) map.get(MAP_KEY_TYPE_CHECKED_BOX)));
                stBuilder.append(LINEPEED);
            } else if (map.containsKey(MAP_KEY_TYPE_UNCHECKED_BOX)) {
                stBuilder.append(EMPTYBOX_UNICODE);
                stBuilder.append(THREEPEREM_SPACE_UNICODE);
                stBuilder.append(QHtml.fromHtml((String) map.get(MAP_KEY_TYPE_UNCHECKED_BOX)));
                stBuilder.append(LINEPEED);
            }
        }
        // The reminder line has no trailing line feed and is added only for the two reminder
        // actions.
        if (INTENT_ACTION_SET_TIMEREMINDER.equals(mAction)) {
            stBuilder.append(res.getString(R.string.reminded_time, mReminderText));
        } else if (INTENT_ACTION_SET_LOCATIONREMINDER.equals(mAction)) {
            stBuilder.append(res.getString(R.string.reminded_place, mReminderText));
        }
        return stBuilder;
    }

    /**
     * Returns true as soon as one checked or unchecked box line is found; an empty list gives
     * false, so no edit button is added.
     */
    private boolean existToDoItem() {
        boolean result = false;
        for (DataMap map : mDataList) {
            if (map.containsKey(MAP_KEY_TYPE_CHECKED_BOX) || map.containsKey(MAP_KEY_TYPE_UNCHECKED_BOX)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
