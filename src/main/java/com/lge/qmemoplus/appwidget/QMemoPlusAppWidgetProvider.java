/*
 * Turns app widget broadcasts into messages for the singleton QMemoAppWidgetHandler, one message
 * per affected widget. Each message carries the widget id in arg1, the Context as obj and a Bundle
 * with "MEMO_ID". onReceive dispatches on the action string to an action helper, and the helper
 * picks its targets through one of three fan-outs: every widget of this provider, only the widgets
 * whose stored memo (from WidgetIdMemoIdMatcher) matches given ids, or a single widget. Before
 * queueing, the fan-outs remove pending messages of the same kind, so a burst of broadcasts leaves
 * only the newest requests. The handler's AppWidgetManager is set before any message is sent.
 */
package com.lge.qmemoplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lge.qmemoplus.ClearDataReceiver;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.utils.CommonUtils;

/**
 * QMemo plus widget provider
 */
public class QMemoPlusAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = QMemoPlusAppWidgetProvider.class.getSimpleName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.i(TAG, "appwidget onUpdate:");
        QMemoAppWidgetHandler handler = QMemoAppWidgetHandler.getInstance();
        handler.setAppWidgetManager(appWidgetManager);
        Bundle errorBundle = new Bundle();
        // -1 is passed as the memo id, the same value onReceive uses when the intent has no
        // memo_id extra.
        errorBundle.putLong("MEMO_ID", -1L);
        sendMessageAllWidget(context, QMemoAppWidgetHandler.UPDATE_ALL_WIDGET_ON_UPDATE, handler, errorBundle);
        CommonUtils.addMLTLog(context, "Qmemo_Widget", "3x3");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG, "appwidget onDeleted:");
        // Drops the stored widget-to-memo mapping for each deleted widget id.
        WidgetIdMemoIdMatcher.removeWidget(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.i(TAG, "appwidget onDisabled");
        WidgetIdMemoIdMatcher.allWidgetRemoved(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own onReceive first routes the standard widget actions to onUpdate,
        // onDeleted and onDisabled. The custom actions below are then checked on top of that.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.i(TAG, "appwidget onReceive:" + action);
        QMemoAppWidgetHandler handler = QMemoAppWidgetHandler.getInstance();
        handler.setAppWidgetManager(AppWidgetManager.getInstance(context));
        // Both extras are read for every action. memoIds is null whenever the intent carries no
        // memo_id_list.
        long memoId = intent.getLongExtra("memo_id", -1);
        long[] memoIds = intent.getLongArrayExtra("memo_id_list");
        if ("com.lge.qmemoplus.ACTION_FLIP".equals(action)) {
            actionFlip(context, intent, handler, memoId);
            return;
        }
        if ("com.lge.qmemoplus.action.MEMO_UPDATE_NEW".equals(action)) {
            actionUpdateNew(context, intent, handler, memoId);
            return;
        }
        if ("com.lge.qmemoplus.action.MEMO_DELETE".equals(action)) {
            actionDelete(context, intent, handler, memoIds);
            return;
        }
        if ("com.lge.qmemoplus.action.MEMO_MOVE".equals(action)) {
            actionMove(context, intent, handler, memoIds);
            return;
        }
        if ("com.lge.qmemoplus.action.ACCOUNT_CHANGE".equals(action)) {
            actionAccountChange(context, handler, memoId);
            return;
        }
        if ("com.lge.qmemoplus.action.MEMO_UPDATE".equals(action)) {
            actionUpdate(context, intent, handler, memoId, memoIds);
            return;
        }
        if ("com.lge.qmemoplus.action.RESET_ALL_WIDGETS".equals(action)) {
            actionReset(context, intent, handler, memoId);
            return;
        }
        if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            actionLauncherRestart(context, handler);
            return;
        }
        if ("com.lge.broadcast.android.intent.action.WALLPAPER_CHANGED".equals(action)) {
            // A wallpaper change reruns onUpdate for every widget id of this provider, which
            // queues a full refresh for each one.
            onUpdate(context, AppWidgetManager.getInstance(context),
                    getAllWidgetIds(context, getClass().getName()));
            return;
        }
        // Any action not matched here gets only the handling done by super.onReceive.
        if ("com.lge.qmemoplus.action.DETAIL_WIDGET_SETTING_CHANGE".equals(action)) {
            actionWidgetSettingChange(context, handler, intent);
        }
    }

    private void actionLauncherRestart(Context context, QMemoAppWidgetHandler handler) {
        Bundle errorBundle = new Bundle();
        errorBundle.putLong("MEMO_ID", -1L);
        sendMessageAllWidget(context, QMemoAppWidgetHandler.UPDATE_ALL_WIDGET_ON_UPDATE, handler, errorBundle);
    }

    private void actionFlip(Context context, Intent intent, QMemoAppWidgetHandler handler,
            long memoId) {
        int widgetId = intent.getIntExtra("APPWIDGET_ID", -1);
        // An intent without FLIP_DIRECTION reads as FLIP_NODIR and so maps to the down message.
        // Removing queued messages of that id lets the newest flip in that direction replace any
        // flip still waiting.
        int messageId = getMessageIdBy(intent.getIntExtra("FLIP_DIRECTION", QMemoFlipView.FLIP_NODIR));
        handler.removeMessages(messageId);
        Bundle flipBundle = new Bundle();
        flipBundle.putLong("MEMO_ID", memoId);
        createSendMessage(handler, messageId, widgetId, context, flipBundle);
    }

    private void actionUpdateNew(Context context, Intent intent, QMemoAppWidgetHandler handler,
            long memoId) {
        if (!isTrashCategory(context, intent)) {
            // The widget id comes from the "new_memo_widget" extra, the same name the utils class
            // puts on the editor intents.
            int clickedWidgetId = intent.getIntExtra("new_memo_widget", -1);
            Bundle response = new Bundle();
            response.putInt("CLICKED_WIDGET_ID", clickedWidgetId);
            response.putLong("MEMO_ID", memoId);
            sendMessageAllWidget(context, QMemoAppWidgetHandler.ACTION_MEMO_UPDATE_NEW, handler, response);
        }
    }

    private void actionDelete(Context context, Intent intent, QMemoAppWidgetHandler handler,
            long[] memoIds) {
        Log.d(TAG, ":DELETE_MEMO");
        // When all_trash_memo is true, nothing is sent, so emptying the trash refreshes no widget.
        if (isRefreshDeleteMemo(context, intent)) {
            sendMessageMatchMemoIdList(context, QMemoAppWidgetHandler.ACTION_MEMO_DELETE, handler, memoIds);
        }
    }

    private void actionMove(Context context, Intent intent, QMemoAppWidgetHandler handler,
            long[] memoIds) {
        // Moving out of trash is checked first. memoIds must then be non-null and non-empty,
        // because only memoIds[0] is sent, and it goes to every widget.
        if (isRefreshMoveMemoFromTrash(context, intent)) {
            Bundle sentSideBySideBundle = new Bundle();
            sentSideBySideBundle.putLong("MEMO_ID", memoIds[0]);
            sendMessageAllWidget(context, QMemoAppWidgetHandler.ACTION_MEMO_MOVE_FROM_ARCHIVE, handler, sentSideBySideBundle);
        } else if (isRefreshMoveMemoToTrash(context, intent)) {
            sendMessageMatchMemoIdList(context, QMemoAppWidgetHandler.ACTION_MEMO_MOVE_TO_ARCHIVE, handler, memoIds);
        }
    }

    private void actionAccountChange(Context context, QMemoAppWidgetHandler handler, long memoId) {
        Bundle sentSideBySideBundle = new Bundle();
        sentSideBySideBundle.putLong("MEMO_ID", memoId);
        sendMessageAllWidget(context, QMemoAppWidgetHandler.ACTION_ACCOUNT_CHANGE, handler, sentSideBySideBundle);
    }

    private void actionWidgetSettingChange(Context context, QMemoAppWidgetHandler handler,
                                           Intent intent) {
        long memoId = intent.getLongExtra("memo_id", -1L);
        // A missing appWidgetId reads as 0, and that id is still messaged.
        int changedAppWidgetId = intent.getIntExtra("appWidgetId", 0);
        Bundle response = new Bundle();
        response.putLong("MEMO_ID", memoId);
        sendMessageWidget(context, QMemoAppWidgetHandler.ACTION_WIDGET_SETTING_CHANGE, handler, response, changedAppWidgetId);
    }

    private void actionUpdate(Context context, Intent intent, QMemoAppWidgetHandler handler,
                              long memoId, long[] memoIds) {
        if (!isTrashCategory(context, intent)) {
            // Pending updates are removed once before the loop. Each widget then gets a message
            // only if its stored memo equals memoId, and all other widgets are left untouched.
            handler.removeMessages(QMemoAppWidgetHandler.ACTION_MEMO_UPDATE);
            final int[] appWidgetIds = getAllWidgetIds(context, getClass().getName());
            for (int i = 0; i < appWidgetIds.length; i++) {
                long widgetMemoId = WidgetIdMemoIdMatcher.getMemoId(context, appWidgetIds[i]);
                Bundle sentSideBySideBundle = new Bundle();
                sentSideBySideBundle.putLong("MEMO_ID", memoId);
                if (widgetMemoId == memoId) {
                    createSendMessage(handler, QMemoAppWidgetHandler.ACTION_MEMO_UPDATE, appWidgetIds[i],
                            context, sentSideBySideBundle);
                }
            }
        } else { // memo updated in the trash category
            Log.d(TAG, "memoIds : " + memoIds);
            sendMessageMatchMemoIdList(context, QMemoAppWidgetHandler.ACTION_MEMO_MOVE_TO_ARCHIVE, handler, memoIds);
        }
    }

    private void actionReset(Context context, Intent intent, QMemoAppWidgetHandler handler,
                             long memoId) {
        Bundle errorBundle = new Bundle();
        errorBundle.putLong("MEMO_ID", memoId);
        sendMessageAllWidget(context, QMemoAppWidgetHandler.UPDATE_ALL_WIDGET_LATEST_MEMO, handler, errorBundle);
        // After queueing the refresh, CLEAR_MODE is forwarded unchanged (-1 when absent) to
        // ClearDataReceiver through an explicit broadcast.
        int clearMode = intent.getIntExtra("CLEAR_MODE", -1);
        Intent sendIntent = new Intent("com.lge.qmemoplus.COMPLETE_SEND_MSG_ALL_WIDGET");
        sendIntent.setClass(context, ClearDataReceiver.class);
        sendIntent.putExtra("CLEAR_MODE", clearMode);
        context.sendBroadcast(sendIntent);
    }

    /**
     * Nothing is sent when memoIds is null. Example: widgets 5→memo 10 and 7→memo 20 with memoIds
     * {20, 30} queue one message, for widget 7 with MEMO_ID 20. The break stops each widget from
     * getting a second message for a duplicate id.
     */
    private void sendMessageMatchMemoIdList(Context context, int msgItem,
            QMemoAppWidgetHandler handler, long[] memoIds) {
        if (memoIds != null) {
            final int[] appWidgetIds = getAllWidgetIds(context, getClass().getName());
            handler.removeMessages(msgItem);
            for (int i = 0; i < appWidgetIds.length; i++) {
                long widgetMemoId = WidgetIdMemoIdMatcher.getMemoId(context, appWidgetIds[i]);
                for (int j = 0; j < memoIds.length; j++) {
                    if (widgetMemoId == memoIds[j]) {
                        Bundle sentSideBySideBundle = new Bundle();
                        sentSideBySideBundle.putLong("MEMO_ID", memoIds[j]);
                        createSendMessage(handler, msgItem, appWidgetIds[i], context,
                                sentSideBySideBundle);
                        break;
                    }
                }
            }
        } else {
            Log.i(TAG, "memoIds == null!!");
        }
    }

    private void createSendMessage(QMemoAppWidgetHandler handler, int msgItem, int appWidgetId,
            Context context, Bundle sentSideBySideBundle) {
        // The arguments are what = msgItem, arg1 = widget id, arg2 = -1 and obj = the Context.
        Message message = handler.obtainMessage(msgItem, appWidgetId, -1, context);
        message.setData(sentSideBySideBundle);
        handler.sendMessage(message);
    }

    private void sendMessageWidget(Context context, int msgItem, QMemoAppWidgetHandler handler,
                                   Bundle data, int appWidgetId) {
        handler.removeMessages(msgItem);
        createSendMessage(handler, msgItem, appWidgetId, context, data);
    }

    private void sendMessageAllWidget(Context context, int msgItem, QMemoAppWidgetHandler handler,
            Bundle sentSideBySideBundle) {
        final int[] appWidgetIds = getAllWidgetIds(context, getClass().getName());
        // The same Bundle instance is attached to every widget's message.
        handler.removeMessages(msgItem);
        for (int i = 0; i < appWidgetIds.length; i++) {
            createSendMessage(handler, msgItem, appWidgetIds[i], context, sentSideBySideBundle);
        }
    }

    private boolean isTrashCategory(Context context, Intent intent) {
        // A missing category_id reads as Long.MIN_VALUE before it is compared with the trash id.
        return intent.getLongExtra("category_id", Long.MIN_VALUE)
                == getTrashCategoryId(context);
    }

    private boolean isRefreshDeleteMemo(Context context, Intent intent) {
        return !intent.getBooleanExtra("all_trash_memo", false);
    }

    // move to trash
    private boolean isRefreshMoveMemoToTrash(Context context, Intent intent) {
        long targetCategoryId = intent.getLongExtra("category_id", Long.MIN_VALUE);
        return getTrashCategoryId(context) == targetCategoryId;
    }

    // move from trash
    private boolean isRefreshMoveMemoFromTrash(Context context, Intent intent) {
        return intent.getBooleanExtra("contain_trash_memo", false);
    }

    private long getTrashCategoryId(Context context) {
        // The trash id is looked up through CategoryUtils by the default name "Trash" on every
        // call.
        return CategoryUtils.getDefaultCategoryId(context, "Trash");
    }

    private int[] getAllWidgetIds(Context context, String widgetName) {
        // getClass().getName() is passed in, so the component is this provider's runtime class
        // within the app's package.
        final ComponentName appWidgetName = new ComponentName(context.getPackageName(), widgetName);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(
                appWidgetName);
    }

    // direction 1 maps to message 1, every other direction to message 2
    private int getMessageIdBy(int direction) {
        return direction != QMemoFlipView.FLIP_UP ? QMemoAppWidgetHandler.FLIP_WIDGET_DOWN : QMemoAppWidgetHandler.FLIP_WIDGET_UP;
    }
}
