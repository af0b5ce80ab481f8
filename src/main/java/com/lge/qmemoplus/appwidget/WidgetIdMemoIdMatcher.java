/*
 * Keeps a mapping from app widget ids to memo ids in two preference strings of
 * underscore-terminated ids, where position i in one string pairs with position i in the other;
 * for example, widgets "12_34_" go with memos "5_9_". setMemoId appends or overwrites pairs,
 * getMemoId looks a widget up by position, removeWidget drops pairs, and allWidgetRemoved deletes
 * both strings. Every method reads, splits and rewrites whole strings, relying on String.split
 * dropping the trailing empty entry.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.utils.data.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class WidgetIdMemoIdMatcher {

    private static final String TAG = "WidgetIdMemoIdMatcher";

    private static final String SEPERATOR_STRING = "_";
    private static final String WIDGET_ID_STRING = "IdStringsWidget";
    private static final String MEMO_ID_STRING = "IdStringsMemo";

    /**
     * Remove widgetIds and its memoIds from preference file.
     */
    public static void removeWidget(final Context context, int[] widgetIds) {
        final PreferenceManager pm = new PreferenceManager(context);

        Log.i(TAG, "remove widgetIds count: " + widgetIds.length);

        String wIdstrings = pm.getData(WIDGET_ID_STRING, "");
        String mIdstrings = pm.getData(MEMO_ID_STRING, "");

        String[] storedWidgetIds = wIdstrings.split(SEPERATOR_STRING);
        String[] storedMemoIds = mIdstrings.split(SEPERATOR_STRING);

        // The list is backed by the array, so an id blanked below is no longer found by indexOf;
        // repeating an id in widgetIds removes the next stored copy, if any, rather than the same
        // one twice.
        List<String> wId = Arrays.asList(storedWidgetIds);

        for (int i = 0; i < widgetIds.length; i++) {
            int idx = wId.indexOf(String.valueOf(widgetIds[i]));
            if (idx != -1) {
                storedWidgetIds[idx] = "";
                storedMemoIds[idx] = "";
            }
        }

        // Rebuilds both strings without the blanked positions so the pairs stay aligned: removing
        // 12 from widgets "12_34_" and memos "5_9_" leaves "34_" and "9_".
        String keptWidgetIds = "";
        String keptMemoIds = "";
        for (int i = 0; i < storedWidgetIds.length; i++) {
            if (!storedWidgetIds[i].equals("") ) {
                keptWidgetIds += storedWidgetIds[i] + SEPERATOR_STRING;
                keptMemoIds += storedMemoIds[i] + SEPERATOR_STRING;
            }
        }
        pm.putData(WIDGET_ID_STRING, keptWidgetIds);
        Log.i(TAG, "result removed widgetIds1 : " + keptWidgetIds);

        pm.putData(MEMO_ID_STRING, keptMemoIds);
        Log.i(TAG, "result removed memoIds1 : " + keptMemoIds);
    }

    public static void allWidgetRemoved(final Context context) {
        final PreferenceManager pm = new PreferenceManager(context);

        pm.remove(WIDGET_ID_STRING);
        pm.remove(MEMO_ID_STRING);
    }

    public static void setMemoId(final Context context, int widgetId, long memoId) {

        final String mIdstring = String.valueOf(memoId);
        final String wIdstring = String.valueOf(widgetId);
        final PreferenceManager pm = new PreferenceManager(context);

        String wIdstrings = pm.getData(WIDGET_ID_STRING, "");
        String mIdstrings = pm.getData(MEMO_ID_STRING, "");
        Log.d(TAG, "setMemoId widgetIds 1: "
                + mIdstring + ":"
                + wIdstring + ":"
                + wIdstrings + ":"
                + mIdstrings);
        // With no widgets stored, both strings are started fresh, and any leftover memo string is
        // overwritten.
        if (wIdstrings.equals("")) {
            pm.putData(WIDGET_ID_STRING, wIdstring + SEPERATOR_STRING);
            pm.putData(MEMO_ID_STRING, mIdstring + SEPERATOR_STRING);
            Log.i(TAG, "setMemoId widgetIds 2: "
                    + mIdstring + ":"
                    + wIdstring + ":"
                    + wIdstrings + ":"
                    + mIdstrings);
        } else {
            String[] storedWidgetIds = wIdstrings.split(SEPERATOR_STRING);
            // Pads or trims the memo string to the widget count first, so an index found in the
            // widget list is valid in the memo list.
            mIdstrings = verifyDataSet(mIdstrings, storedWidgetIds);
            String[] storedMemoIds = mIdstrings.split(SEPERATOR_STRING);

            int idx = Arrays.asList(storedWidgetIds).indexOf(wIdstring);
            // A widget not yet listed, or listed with an empty memo entry, gets a new pair at the
            // end; only a listed widget that has a memo entry is updated in place.
            if (idx == -1 || idx >= storedMemoIds.length || TextUtils.isEmpty(storedMemoIds[idx])) {
                // add new mapping
                wIdstrings = wIdstrings.concat(wIdstring + SEPERATOR_STRING);
                mIdstrings = mIdstrings.concat(mIdstring + SEPERATOR_STRING);
                pm.putData(WIDGET_ID_STRING, wIdstrings);
                pm.putData(MEMO_ID_STRING, mIdstrings);
                Log.i(TAG, "setMemoId widgetIds 4: "
                        + mIdstring + ":"
                        + wIdstring + ":"
                        + wIdstrings + ":"
                        + mIdstrings);
            } else {
                // update mapping
                storedMemoIds[idx] = mIdstring;
                // Only the memo string is rewritten, and the widget string keeps its order:
                // setting widget 34 to memo 7 turns memos "5_9_" into "5_7_".
                StringBuilder memoIdsStringBuilder = new StringBuilder();
                for (String storedMemoId : storedMemoIds) {
                    memoIdsStringBuilder.append(storedMemoId).append(SEPERATOR_STRING);
                }
                pm.putData(MEMO_ID_STRING, memoIdsStringBuilder.toString());
                Log.i(TAG, "setMemoId widgetIds 3: "
                        + mIdstring + ":"
                        + wIdstring + ":"
                        + wIdstrings + ":"
                        + memoIdsStringBuilder.toString());
            }
        }
    }

    // verfy that memo id data always matched with widget id
    private static String verifyDataSet(String mIdData, String[] widgetIds) {
        String verifiedMemoIdData = mIdData;
        String[] memoIds = verifiedMemoIdData.split(SEPERATOR_STRING);
        int diff = memoIds.length - widgetIds.length;

        // Memo ids beyond the widget count are dropped.
        if (memoIds.length > widgetIds.length) {
            verifiedMemoIdData = "";
            for (int i = 0; i < widgetIds.length; i++) {
                verifiedMemoIdData = verifiedMemoIdData + memoIds[i] + SEPERATOR_STRING;
            }
        } else if (memoIds.length < widgetIds.length) {
            // Missing memo ids are padded with -1. An empty memo string splits to one empty entry,
            // so padding then starts at 0, not 1: two widgets with memos "" give "-1_-1_", while
            // one widget with memos "" keeps "".
            for (int i = TextUtils.isEmpty(mIdData) ? 0 : memoIds.length; i < widgetIds.length; i++) {
                verifiedMemoIdData = verifiedMemoIdData + Long.toString(-1) + SEPERATOR_STRING;
            }
        }
        Log.d(TAG, "verifyDataSet: " + diff + ":" +verifiedMemoIdData);
        return verifiedMemoIdData;
    }

    public static long getMemoId(final Context context, int widgetId) {

        final PreferenceManager pm = new PreferenceManager(context);

        String wIdstrings = pm.getData(WIDGET_ID_STRING, "");
        String mIdstrings = pm.getData(MEMO_ID_STRING, "");

        String[] storedWidgetIds = wIdstrings.split(SEPERATOR_STRING);
        String[] storedMemoIds = mIdstrings.split(SEPERATOR_STRING);

        String wIdstring = String.valueOf(widgetId);
        int idx;

        idx = Arrays.asList(storedWidgetIds).indexOf(wIdstring);
        // Returns -1 when the widget is not listed, has no memo entry, or its entry is not a
        // number; padded entries also hold -1, so callers see the same value.
        if (idx == -1 || idx >= storedMemoIds.length
                || TextUtils.isEmpty(storedMemoIds[idx])) {
            return -1;
        } else {
            try {
                return Long.valueOf(storedMemoIds[idx]);
            } catch (NumberFormatException nfe) {
                Log.i(TAG, "NumberFormatException");
                return -1;
            }
        }
    }
}
