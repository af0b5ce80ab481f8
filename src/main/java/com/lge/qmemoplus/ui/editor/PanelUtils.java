/*
 * Static helpers over the "com.lge.qmemoplus" shared preferences, opened in MODE_MULTI_PROCESS,
 * holding the panel memo id, an entered flag, and a saving channel with an absolute expiry time.
 * Each write commits synchronously. clearHomePanel and closeAnotherEditor also send broadcasts: to
 * the full widget provider and to editors on a given channel.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;

public final class PanelUtils {

    private PanelUtils() {

    }
    private static SharedPreferences getPreference(Context context) {
        // Every helper fetches the preferences anew; MODE_MULTI_PROCESS makes that fetch re-check
        // the file for changes from other processes.
        return context.getSharedPreferences("com.lge.qmemoplus", Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreference(context).edit();
    }

    // The memoId is added when panel is started.
    // The memoId is removed when panel is closed.
    private static final String PANEL_MEMOID_PREF = "HOME_PANEL_MEMO_ID";
    private static final String PREF_ENTERED = "HOME_PANEL_ENTERED";
    private static final String PANEL_SAVING_CHANNEL = "HOME_PANEL_SAVING_CHANNEL";
    private static final String PANEL_SAVING_TIMEOUT = "HOME_PANEL_SAVING_TIMEOUT";
    /**
     * Milliseconds added to the save start time to form the stored expiry.
     */
    private static final int TIMEOUT = 10 * 1000; // 10secs

    public static long getPanelId(Context context) {
        SharedPreferences pref = getPreference(context);
        // Returns MEMO_NO_ID when no panel memo is stored.
        return pref.getLong(PANEL_MEMOID_PREF, EditorConstant.MEMO_NO_ID);
    }

    public static void putPanelId(Context context, long memoId) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(PANEL_MEMOID_PREF, memoId);
        editor.commit();
    }

    public static int getPanelSavingChannel(Context context) {
        SharedPreferences pref = getPreference(context);
        // Returns -1 when no save is in progress.
        return pref.getInt(PANEL_SAVING_CHANNEL, -1);
    }

    public static long getPanelSavingTimeout(Context context) {
        SharedPreferences pref = getPreference(context);
        // An absolute epoch time in milliseconds, or -1 when absent.
        return pref.getLong(PANEL_SAVING_TIMEOUT, -1);
    }

    public static void setPanelSavingChannel(Context context, int channel, long timeMillis) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(PANEL_SAVING_CHANNEL, channel);
        // A save started at 1,000,000 ms stores an expiry of 1,010,000 ms.
        editor.putLong(PANEL_SAVING_TIMEOUT, timeMillis + TIMEOUT);
        editor.commit();
    }

    public static void removeSavingChannel(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(PANEL_SAVING_CHANNEL);
        editor.remove(PANEL_SAVING_TIMEOUT);
        editor.commit();
    }

    public static void clearHomePanel(Context context) {
        // Clears with a list refresh requested.
        clearHomePanel(context, true);
    }

    public static void clearHomePanel(Context context, boolean refreshList) {
        Log.d("PanelUtils", "clearHomePanel!");

        SharedPreferences.Editor editor = getEditor(context);
        // The id is removed and committed before the widget provider is told to update, so the
        // provider sees it gone; LIST_REFRESH carries refreshList.
        editor.remove(PANEL_MEMOID_PREF);
        editor.commit();

        Intent i = new Intent("com.lge.qmemoplus.action.ACTION_UPDATE_HOMEPANEL");
        i.setClass(context, QMemoPlusFullAppWidgetProvider.class);
        i.putExtra("LIST_REFRESH", refreshList);
        context.sendBroadcast(i);
    }

    public static boolean isPanelEntered(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getBoolean(PREF_ENTERED, false);
    }

    public static void putPanelEntered(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(PREF_ENTERED, true);
        editor.commit();
    }

    public static void closeAnotherEditor(Context context, int closeChannel) {
        Log.d("PanelUtils", "closeAnotherEditor:" + closeChannel);
        // The broadcast names no component, so any registered receiver for this action gets it and
        // decides by the CHANNEL extra.
        Intent i = new Intent("com.lge.qmemoplus.intent.action.ACTION_CLOSE_ANOTHER_EDITOR");
        i.putExtra("CHANNEL", closeChannel);
        context.sendBroadcast(i);
    }
}
