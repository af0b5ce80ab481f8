/*
 * Holds the constants used to bind to a service and to query a settings content provider. It also
 * has static helpers that read name/value rows from ABBA_SETTINGS_URI and reduce them to one step
 * code: NO_NEXT_STEP, NEXT_START_ACTIVITY, NEXT_BIND_SERVICE or NEXT_START_SERVICE. Each helper
 * queries synchronously with the given Context, copies values from the cursor into local ints, and
 * closes the cursor in a finally block before deciding. Query and read failures are printed and
 * swallowed, so the caller gets a step code rather than an exception from them.
 * getFrequentNumbersNextStep is the only helper that also writes to the provider.
 */
package com.lge.abba.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class LGAbbaConstants {
    /**
     * The Action For Binding LG Abba API Service
     */
    public static final String ACTION_SERVICE = "com.lge.abba.action.sdk";


    /**
     * Permission needed to use the LG Abba API service.
     */
    public static final String PERMISSION_USE_ABBA_SERVICE = "com.lge.abba.permission.USE_ABBA_SERVICE";

    /**
     * LG Abba package Name
     */
    public static final String PACKAGE_NAME = "com.lge.abba";

    /**
     * @to set search type
     */
    public static final int SEARCH_TYPE_SMS = 101;
    public static final int SEARCH_TYPE_MMS = 102;
    public static final int SEARCH_TYPE_CALL = 103;
    public static final int SEARCH_TYPE_EVENT = 104;
    public static final int SEARCH_TYPE_TASK = 105;
    public static final int SEARCH_TYPE_IMAGE = 106;
    public static final int SEARCH_TYPE_VIDEO = 107;
    public static final int SEARCH_TYPE_QMEMO = 108;
    public static final int SEARCH_TYPE_RCS = 109;

    /**
     * @to Add a new search service type
     */
    public static final String SEARCH_TYPE_GOOGLE_ASSISTANTE = "Google Assistant";
    public static final String SEARCH_TYPE_QVOICE = "Qvoice";
    public static final String SEARCH_TYPE_TV = "TV";

    /**
     * @to start next step after binding to service
     */
    public static final int NO_NEXT_STEP = 0x00;
    /**
     * These are the codes the helpers below return. NO_NEXT_STEP is also the starting value of
     * every setting the helpers read, which matters because it equals SET_OFF.
     */
    public static final int NEXT_START_ACTIVITY = 0x01;
    public static final int NEXT_BIND_SERVICE = 0x02;
    public static final int NEXT_START_SERVICE = 0x03;

    /**
     * @to set proper bind type
     */
    public static final int BIND_TYPE_SRCH_MSG = 1001;
    public static final int BIND_TYPE_SRCH_CALL = 1002;
    public static final int BIND_TYPE_SRCH_EVENT = 1003;
    public static final int BIND_TYPE_SRCH_TASK = 1004;
    public static final int BIND_TYPE_SRCH_MEDIA = 1005;
    public static final int BIND_TYPE_SRCH_QMEMO = 1006;
    public static final int BIND_TYPE_SRCH_QVOICE = 1007;

    public static final int BIND_TYPE_SUGGEST_CALL = 2001;
    public static final int BIND_TYPE_SUGGEST_QVOICE = 2002;
    public static final int BIND_TYPE_SUGGEST_POCKET_ADVISER = 2003;


    /**
     * These are compared with the int in the _value column. Since SET_OFF and NO_NEXT_STEP are
     * both 0, a setting whose row is missing or whose read failed counts as off. A stored value
     * such as 2 equals neither SET_ON nor SET_OFF in the equality checks.
     */
    public static final int SET_ON = 1;
    public static final int SET_OFF = 0;

    /**
     * ABBA Settings Provider
     */
    public static final Uri ABBA_SETTINGS_URI = Uri.parse("content://com.lge.abba.provider.AbbaSettingsProvider/settings");

    /**
     * Each provider row is a name/value pair: the helpers select rows by _name and read _value
     * with getInt. If several returned rows share a name, the later row overwrites the earlier one
     * in the read loop.
     */
    public static final String ABBA_SETTINGS_NAME = "_name";
    public static final String ABBA_SETTINGS_VALUE = "_value";

    public static final String IS_ABBA_ENABLED = "IS_ABBA_ENABLED";
    public static final String IS_ABBA_SEARCH_ENABLED = "IS_ABBA_SEARCH_ENABLED";
    public static final String IS_ABBA_SUGGEST_ENABLED = "IS_ABBA_SUGGEST_ENABLED";
    public static final String IS_ABBA_POCKET_ADVISER_ENABLED = "IS_ABBA_POCKET_ADVISER_ENABLED";

    public static final String NOTICE_SEARCH_MSG = "NOTICE_SEARCH_MSG";
    public static final String NOTICE_SEARCH_CALL = "NOTICE_SEARCH_CALL";
    public static final String NOTICE_SEARCH_EVENT = "NOTICE_SEARCH_EVENT";
    public static final String NOTICE_SEARCH_TASK = "NOTICE_SEARCH_TASK";
    public static final String NOTICE_SEARCH_MEDIA = "NOTICE_SEARCH_MEDIA";
    public static final String NOTICE_SEARCH_QVOICE = "NOTICE_SEARCH_QVOICE";
    public static final String NOTICE_SUGGEST_QVOICE = "NOTICE_SUGGEST_QVOICE";
    public static final String NOTICE_SUGGEST_CALL = "NOTICE_SUGGEST_CALL";
    public static final String NOTICE_SEARCH_QMEMO = "NOTICE_SEARCH_QMEMO";
    public static final String NOTICE_SUGGEST_POCKET_ADVISER = "NOTICE_SUGGEST_POCKET_ADVISER";

    /**
     * @param context
     * @param noticeName
     * @to Check the value of notice settings, whether it is enable or not.
     * Return Value 1. NEXT_START_ACTIVITY : Next step start the consent popup
     * when the notice is off. 2. NEXT_BIND_SERVICE : Next step binding the service.
     * 3. NO_NEXT_STEP : otherwise.
     */
    public static int getSearchNextStep(Context context, String noticeName) {

        // Reads IS_ABBA_ENABLED, IS_ABBA_SEARCH_ENABLED and the row named noticeName in one query,
        // with noticeName bound through the ? placeholder; qvoiceNumberValue holds the
        // IS_ABBA_SEARCH_ENABLED value. The notice is checked first, so an off or missing notice
        // row returns NEXT_START_ACTIVITY whatever the flags say. Example: flags 1 and 1 with
        // notice 1 gives NEXT_BIND_SERVICE. The same flags with no notice row leave
        // noticeNumberValue at 0 and give NEXT_START_ACTIVITY. Notice 1 with IS_ABBA_ENABLED 0
        // gives NO_NEXT_STEP. If noticeName is one of the two flag names, the earlier branches
        // take its row and noticeNumberValue stays 0.
        int noticeNumberValue = NO_NEXT_STEP;
        int qvoiceNumberValue = NO_NEXT_STEP;
        int abbaNumberValue = NO_NEXT_STEP;

        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(ABBA_SETTINGS_URI, null,
                    "(" + ABBA_SETTINGS_NAME + "='" + "IS_ABBA_ENABLED" + "') OR ("
                            + ABBA_SETTINGS_NAME + "='" + "IS_ABBA_SEARCH_ENABLED" + "') OR ("
                            + ABBA_SETTINGS_NAME + "=?)", new String[] { noticeName }, null);

            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    do {
                        if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals("IS_ABBA_ENABLED")) {

                            abbaNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));

                        } else if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals("IS_ABBA_SEARCH_ENABLED")) {

                            qvoiceNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));

                        } else if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals(noticeName)) {

                            noticeNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Any exception from the query or the row loop is printed and swallowed. Values read
            // before it are kept and the rest stay 0, so the decision below still runs.
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        if (noticeNumberValue == LGAbbaConstants.SET_OFF) {
            return NEXT_START_ACTIVITY;
        } else if (abbaNumberValue == LGAbbaConstants.SET_ON && qvoiceNumberValue == LGAbbaConstants.SET_ON) {
            return NEXT_BIND_SERVICE;
        } else {
            return NO_NEXT_STEP;
        }
    }

    /**
     * Reads IS_ABBA_ENABLED, IS_ABBA_SUGGEST_ENABLED and NOTICE_SUGGEST_CALL. If the notice is on
     * (any nonzero value), it returns NEXT_BIND_SERVICE without checking the two flags. If the
     * notice is off or missing, it first switches the notice on, then returns NEXT_BIND_SERVICE
     * only when both flags equal SET_ON, else NEXT_START_ACTIVITY. It never returns NO_NEXT_STEP
     * or NEXT_START_SERVICE. Example: flags 1 and 0 with no notice row inserts
     * NOTICE_SUGGEST_CALL=1 and returns NEXT_START_ACTIVITY. If that insert succeeded, the next
     * call sees the notice on and returns NEXT_BIND_SERVICE.
     */
    public static int getFrequentNumbersNextStep(Context context) {

        int abbaNumberValue = NO_NEXT_STEP;
        int suggestNumberValue = NO_NEXT_STEP;
        int noticeNumberValue = NO_NEXT_STEP;

        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver
                    .query(ABBA_SETTINGS_URI, null, "(" + ABBA_SETTINGS_NAME + "='"
                            + "IS_ABBA_ENABLED" + "') OR (" + ABBA_SETTINGS_NAME + "='"
                            + "IS_ABBA_SUGGEST_ENABLED" + "') OR (" + ABBA_SETTINGS_NAME + "='"
                            + NOTICE_SUGGEST_CALL + "')", null, null);

            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    do {
                        if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals("IS_ABBA_ENABLED")) {

                            abbaNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));

                        } else if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals("IS_ABBA_SUGGEST_ENABLED")) {

                            suggestNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));

                        } else if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals(NOTICE_SUGGEST_CALL)) {

                            noticeNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        if (noticeNumberValue == LGAbbaConstants.SET_OFF) {

            // Turn the notice on, creating the setting if it does not exist yet.
            try {
                // The first cursor was closed in the finally above before this variable is
                // reassigned. A failed update or insert is printed and ignored, and the return
                // value below still comes from the flags read earlier.
                cursor = resolver.query(ABBA_SETTINGS_URI, null,
                        ABBA_SETTINGS_NAME + "='NOTICE_SUGGEST_CALL'", null, null);

                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                    ContentValues values = new ContentValues();
                    values.put(ABBA_SETTINGS_VALUE, LGAbbaConstants.SET_ON);

                    resolver.update(LGAbbaConstants.ABBA_SETTINGS_URI, values,
                            ABBA_SETTINGS_NAME + " = 'NOTICE_SUGGEST_CALL'", null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(ABBA_SETTINGS_NAME, "NOTICE_SUGGEST_CALL");
                    values.put(ABBA_SETTINGS_VALUE, LGAbbaConstants.SET_ON);

                    resolver.insert(LGAbbaConstants.ABBA_SETTINGS_URI, values);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (abbaNumberValue == LGAbbaConstants.SET_ON && suggestNumberValue == LGAbbaConstants.SET_ON) {
                return NEXT_BIND_SERVICE;
            }
            return NEXT_START_ACTIVITY;
        }

        return NEXT_BIND_SERVICE;
    }

    /**
     * Reads only IS_ABBA_ENABLED. A value of 0, a missing row or a failed query returns
     * NEXT_START_ACTIVITY, and any other value, for example 2 or -1, returns NEXT_START_SERVICE.
     * This helper never returns NEXT_BIND_SERVICE or NO_NEXT_STEP.
     */
    public static int getPocketAdvisorNextStep(Context context) {

        int abbaNumberValue = NO_NEXT_STEP;

        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(ABBA_SETTINGS_URI, null, ABBA_SETTINGS_NAME + "='"
                    + "IS_ABBA_ENABLED" + "'", null, null);

            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    do {
                        // No name check is needed here because the selection already limits rows
                        // to IS_ABBA_ENABLED, and the last matching row's value is the one kept.
                        abbaNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        if (abbaNumberValue == LGAbbaConstants.SET_OFF) {
            return NEXT_START_ACTIVITY;
        } else {
            return NEXT_START_SERVICE;
        }
    }

    /**
     * @to return search need step
     */
    public static int getSearchNeedStepNA(Context context) {

        // Reads the same two flags as getSearchNextStep but no notice row. It returns
        // NEXT_BIND_SERVICE only when IS_ABBA_ENABLED and IS_ABBA_SEARCH_ENABLED both equal
        // SET_ON. In every other case, including a missing row or a failed query, it returns
        // NEXT_START_ACTIVITY, so it never returns NO_NEXT_STEP.
        int abbaNumberValue = NO_NEXT_STEP;
        int qvoiceNumberValue = NO_NEXT_STEP;

        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver
                    .query(ABBA_SETTINGS_URI, null, "(" + ABBA_SETTINGS_NAME + "='"
                            + "IS_ABBA_ENABLED" + "') OR (" + ABBA_SETTINGS_NAME + "='"
                            + "IS_ABBA_SEARCH_ENABLED" + "')", null, null);

            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    do {
                        if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals("IS_ABBA_ENABLED")) {

                            abbaNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));

                        } else if (cursor.getString(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_NAME)).equals("IS_ABBA_SEARCH_ENABLED")) {

                            qvoiceNumberValue = cursor.getInt(cursor.getColumnIndex(LGAbbaConstants.ABBA_SETTINGS_VALUE));

                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        if (abbaNumberValue == LGAbbaConstants.SET_ON && qvoiceNumberValue == LGAbbaConstants.SET_ON) {
            return NEXT_BIND_SERVICE;
        } else {
            return NEXT_START_ACTIVITY;
        }
    }
}
