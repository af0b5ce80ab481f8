/*
 * Announces memo and account changes by building action intents with extras and broadcasting each
 * one to three home-screen widget providers and then to a receiver in a separate package. Each
 * send method creates a new intent, fills its extras, and passes it first to sendIntentToWidgets
 * and then to sendIntentToPenPrime. The same intent object is readdressed in place for each
 * target, so its component changes between broadcasts. The detail and list helpers target a single
 * provider instead of all three.
 */
package com.lge.qmemoplus.data;

import android.content.Context;
import android.content.Intent;

import com.lge.qmemoplus.appwidget.QMemoPlusAppWidgetProvider;
import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;
import com.lge.qmemoplus.appwidget.QMemoPlusListAppWidgetProvider;
import com.lge.qmemoplus.database.entity.Memo;

public class MemoChangeBroadcast {

    /**
     * Package and receiver class name used to address the explicit broadcast in
     * sendIntentToPenPrime; both must match the receiving app's declared component, or the
     * broadcast reaches no receiver.
     */
    private static final String PACKAGE_PENPRIME = "com.lge.penprime";
    private static final String PENPRIME_MEMO_EVENT_RECEIVER = "com.lge.penprime.MemoEventReceiver";

    // These broadcasts update the widgets and the PenPrime repository
    private static final Class[] WIDGET_CLASSES = {
            QMemoPlusAppWidgetProvider.class,
            QMemoPlusListAppWidgetProvider.class,
            QMemoPlusFullAppWidgetProvider.class
    };

    /**
     * Sends one explicit broadcast per entry in WIDGET_CLASSES and resets the intent's component
     * before each send. Because the caller's intent is modified, it is left addressed to the last
     * provider in the array.
     */
    public static void sendIntentToWidgets(Context context, Intent intent) {
        for (Class widget_class : WIDGET_CLASSES) {
            intent.setClass(context, widget_class);
            context.sendBroadcast(intent);
        }
    }

    public static void sendIntentToDetailWidgets(Context context, Intent intent) {
        intent.setClass(context, QMemoPlusAppWidgetProvider.class);
        context.sendBroadcast(intent);
    }

    public static void sendIntentToListWidgets(Context context, Intent intent) {
        intent.setClass(context, QMemoPlusListAppWidgetProvider.class);
        context.sendBroadcast(intent);
    }

    /**
     * setClassName replaces whatever component the widget loop left on the intent, so this can be
     * called right after sendIntentToWidgets with the same object.
     */
    public static void sendIntentToPenPrime(Context context, Intent intent) {
        // send pp repository
        intent.setClassName(PACKAGE_PENPRIME, PENPRIME_MEMO_EVENT_RECEIVER);
        context.sendBroadcast(intent);
    }

    public static void sendNewMemo(Context context, Memo memo) {
        Intent new_memo = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE_NEW");
        new_memo.putExtra("memo_id", memo.getId());
        new_memo.putExtra("category_id", memo.getCategoryId());

        sendIntentToWidgets(context, new_memo);
        sendIntentToPenPrime(context, new_memo);
    }

    /**
     * memoId carries every deleted id in one array. trashMemo goes out as all_trash_memo, and
     * MemoDeleteManager sets it to true only when every deleted memo was in the trash category.
     */
    public static void sendDeleteMemo(Context context, long[] memoId, boolean trashMemo) {
        Intent delete_memo = new Intent("com.lge.qmemoplus.action.MEMO_DELETE");
        delete_memo.putExtra("memo_id_list", memoId);
        delete_memo.putExtra("all_trash_memo", trashMemo);

        sendIntentToWidgets(context, delete_memo);
        sendIntentToPenPrime(context, delete_memo);
    }

    public static void sendMoveMemo(Context context, long[] memoIdList,
                                    long categoryId, boolean containTrashMemo) {
        Intent move_memo = new Intent("com.lge.qmemoplus.action.MEMO_MOVE");
        move_memo.putExtra("memo_id_list", memoIdList);
        move_memo.putExtra("category_id", categoryId);
        move_memo.putExtra("contain_trash_memo", containTrashMemo);

        sendIntentToWidgets(context, move_memo);
        sendIntentToPenPrime(context, move_memo);
    }

    public static void sendChangeAccount(Context context) {
        Intent change_account = new Intent("com.lge.qmemoplus.action.ACCOUNT_CHANGE");
        sendIntentToWidgets(context, change_account);
        sendIntentToPenPrime(context, change_account);
    }

    public static void sendResetAllWidgets(Context context, int clear_mode) {
        Intent reset_all_widgets = new Intent("com.lge.qmemoplus.action.RESET_ALL_WIDGETS");
        reset_all_widgets.putExtra("CLEAR_MODE", clear_mode);
        sendIntentToWidgets(context, reset_all_widgets);
        sendIntentToPenPrime(context, reset_all_widgets);
    }

    /**
     * Reuses the new-memo action with Long.MIN_VALUE as the category and no memo_id extra, so
     * receivers get a new-memo event that names no real memo or category.
     */
    public static void sendRefreshAllWidgets(Context context) {
        Intent refresh_all_widget = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE_NEW");
        refresh_all_widget.putExtra(
                "category_id", Long.MIN_VALUE);
        sendIntentToWidgets(context, refresh_all_widget);
        sendIntentToPenPrime(context, refresh_all_widget);
    }

    /**
     * Carries the same extras as sendNewMemo, but under the MEMO_UPDATE action, so receivers can
     * tell an edited memo from a new one only by the action.
     */
    public static void sendUpdateAllWidgets(Context context, Memo memo) {
        Intent update_all_widget = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE");
        update_all_widget.putExtra("memo_id", memo.getId());
        update_all_widget.putExtra("category_id", memo.getCategoryId());

        sendIntentToWidgets(context, update_all_widget);
        sendIntentToPenPrime(context, update_all_widget);
    }
}
