/*
 * Holds the URIs, MIME types, table schemas and static read and write helpers for a content
 * provider under the com.lge.privacylock authority, with one nested class per table. Each helper
 * runs a query, update, insert or delete against its table's CONTENT_URI through the caller's
 * ContentResolver. Helpers return 0, false or null when the context or key is null, when no row
 * matches, or when a SQLiteException is thrown; other exceptions from the resolver pass through to
 * the caller. SetLock keeps a single row, and AuthFailureCount keeps one row per key, by deleting
 * before inserting.
 */
package com.lge.privacylock.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class MyContract {

    private static final String TAG="[ContentLock] MyContract";
    static final String AUTHORITY = "com.lge.privacylock";
    private static final Uri AUTHORITY_URI = Uri.parse("content://"
            + AUTHORITY);

    /**
     * Null-safe close, used in finally blocks so a cursor is released whether the query succeeded,
     * returned null or threw.
     */
    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * ID is the autoincrement primary key column of every table below.
     */
    interface BaseColumns {
        String ID = "_id";
    }

    public static final class SetLock implements BaseColumns {
        /**
         * PATH is a compile-time constant, so this qualified forward reference gets "set_lock"
         * rather than null. If PATH stopped being a constant expression, CONTENT_URI would be
         * built from null during class initialization.
         */
        static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                SetLock.PATH);
        static final String PATH = "set_lock";
        /**
         * With CURSOR_DIR_BASE_TYPE this yields
         * vnd.android.cursor.dir/vnd.lge.privacylock.set_lock; the item type below uses
         * vnd.android.cursor.item instead.
         */
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.lge.privacylock."+SetLock.PATH;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.lge.privacylock."+SetLock.PATH;

        public static final String TABLE = "set_lock_table";
        public static final String LOCK_TYPE = "lock_type";

        /**
         * Seeds the table with one row whose lock type is "None". The null id lets AUTOINCREMENT
         * assign it, and because the values are positional, this insert depends on the column
         * order in SQL_CREATE_TABLE.
         */
        static void initData(SQLiteDatabase db) {
            db.execSQL("INSERT INTO " + TABLE + " VALUES"
                    + " (null, '" + "None" + "');");
        }

        //Table creation SQL
        static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                        LOCK_TYPE + " TEXT NOT NULL" + ");";

        /**
         * Null is rejected before touching the table, so a null argument never clears the saved
         * lock.
         */
        public static void saveSetLock(Context context, String lockType) {
            if (lockType == null) {
                Log.w(TAG, "lockType is null.");
                return;
            }

            try {
                ContentResolver contentResolver = context.getContentResolver();
                // Clearing every row first keeps the table to the one row that loadLock reads,
                // replacing the old value instead of adding to it.
                contentResolver.delete(CONTENT_URI, null, null);

                ContentValues contentValues = new ContentValues();
                contentValues.put(LOCK_TYPE, lockType);
                contentResolver.insert(CONTENT_URI, contentValues);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the first row's lock type, or null when the table is empty, the query returns no
         * cursor, or SQLite fails.
         */
        static String loadLock(Context context) {
            String lockType = null;
            Cursor cursor = null;
            try {
                final String[] projection = new String[]{LOCK_TYPE};
                cursor = context.getContentResolver().query(
                        CONTENT_URI, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    lockType = cursor.getString(0);
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
                lockType = null;

            } finally {
                close(cursor);
            }

            return lockType;
        }

        public static boolean existLock(Context context) {
            String lockType = loadLock(context);
            // False for null, "" or the "None" placeholder written by initData; a saved "PIN", for
            // example, gives true.
            return !TextUtils.isEmpty(lockType) && !"None".equals(lockType);
        }
    }

    /**
     * Stores failure counts and block times per lock, keyed by getKey, so an external and an
     * internal lock with the same lockType keep separate rows.
     */
    public static final class AuthFailureCount implements BaseColumns {
        static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                AuthFailureCount.PATH);
        static final String PATH = "auth_failure_count";
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.lge.privacylock."+AuthFailureCount.PATH;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.lge.privacylock."+AuthFailureCount.PATH;

        public static final String TABLE = "auth_failure_count_table";
        public static final String LOCK_TYPE = "lock_type";
        public static final String FAILURE_COUNT = "failure_count";
        public static final String BLOCKED_TIME = "blocked_time";

        /**
         * Prefixes that getKey puts in front of the lock type to form the stored LOCK_TYPE value.
         */
        private static final String EXTERNAL_LOCK = "external_lock";
        private static final String INTERNAL_LOCK = "internal_lock";

        public static final String SQL_CREATE_V4_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                        LOCK_TYPE + " TEXT NOT NULL" + ", " +
                        FAILURE_COUNT + " INTEGER" + ");";

        /**
         * Same as the V4 table plus BLOCKED_TIME, which defaults to 0 for rows inserted without
         * it.
         */
        static final String SQL_CREATE_V5_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                        LOCK_TYPE + " TEXT NOT NULL" + ", " +
                        FAILURE_COUNT + " INTEGER" + ", " +
                        BLOCKED_TIME + " INTEGER DEFAULT 0" + ");";

        /**
         * Gives 0 both when nothing was saved for the key and on failure, so a zero count cannot
         * be told apart from a missing row.
         */
        public static int getSavedAuthFailureCount(Context context, String lockType,
                                                   boolean external) {
            if (context == null || lockType == null) {
                Log.w(TAG, "Invalid arguments (" + lockType + ")");
                return 0;
            }

            int failureCount = 0;
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String lockKey = getKey(lockType, external);

                cursor = contentResolver.query(CONTENT_URI,
                        new String[]{FAILURE_COUNT}, LOCK_TYPE + "=?", new String[]{lockKey}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    failureCount = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                failureCount = 0;
            } finally {
                close(cursor);
            }

            return failureCount;
        }

        /**
         * Reads the stored block time for the key as a long. It gives 0 for no row, bad arguments
         * or a SQLite failure, and its unit is whatever saveAuthFailureCount was given.
         */
        public static long getSavedBlockedTime(Context context, String lockType,
                                               boolean external) {
            if (context == null || lockType == null) {
                Log.w(TAG, "Invalid arguments (" + lockType + ")");
                return 0;
            }

            long time = 0;
            Cursor cursor = null;
            try {
                final String[] projection = new String[]{BLOCKED_TIME};
                final String selection = LOCK_TYPE + "=?";
                final String[] selectionArgs = new String[]{getKey(lockType, external)};
                cursor = context.getContentResolver().query(
                        CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    time = cursor.getLong(0);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                time = 0;
            } finally {
                close(cursor);
            }

            return time;
        }

        /**
         * Writes the count and block time together, so callers must pass the current block time
         * even when only the count changes.
         */
        public static void saveAuthFailureCount(Context context, String lockType,
                                                boolean external, int failureCount, long blockedTime) {
            if (context == null || lockType == null) {
                Log.w(TAG, "Invalid arguments (" + lockType + ")");
                return;
            }

            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(LOCK_TYPE, getKey(lockType, external));
                contentValues.put(FAILURE_COUNT, failureCount);
                contentValues.put(BLOCKED_TIME, blockedTime);

                String lockKey = getKey(lockType, external);
                // Deleting the key's row first leaves at most one row for that key after the write
                // below.
                contentResolver.delete(CONTENT_URI, LOCK_TYPE + "=?", new String[]{lockKey});

                // The update targets the same key, and an insert follows only when it changes no
                // row.
                int updatedCount = contentResolver.update(CONTENT_URI, contentValues,
                        LOCK_TYPE + "=?", new String[]{lockKey});
                if (updatedCount <= 0) {
                    contentResolver.insert(CONTENT_URI, contentValues);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only rows with a positive block time are touched, so the returned count is the number of
         * locks actually unblocked; failure counts stay as they are.
         */
        public static int resetAllBlockedTime(Context context) {
            if (context == null) {
                Log.w(TAG, "context is null.");
                return 0;
            }

            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(BLOCKED_TIME, 0);

                int updatedCount = contentResolver.update(CONTENT_URI, contentValues,
                        BLOCKED_TIME + ">0", null);
                return updatedCount;
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Deletes every row for both external and internal keys, which clears block times as well
         * as counts.
         */
        public static void resetAllAuthFailureCount(Context context) {
            if (context == null) {
                Log.w(TAG, "context is null.");
                return;
            }

            try {
                context.getContentResolver().delete(CONTENT_URI, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        /**
         * For example, lockType "pin" with externalLock true gives "external_lock_pin", and with
         * false gives "internal_lock_pin".
         */
        private static String getKey(String lockType, boolean externalLock) {
            return ((externalLock ? EXTERNAL_LOCK : INTERNAL_LOCK) + "_" + lockType);
        }
    }

    /**
     * Only the table name, columns and creation SQL for backup accounts; no helper in this class
     * reads or writes it.
     */
    public static final class BackupAccount implements BaseColumns {
        static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                BackupAccount.PATH);
        static final String PATH = "backup_account";
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                +"/vnd.lge.privacylock."+BackupAccount.PATH;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                +"/vnd.lge.privacylock."+BackupAccount.PATH;

        public static final String TABLE = "backup_account_table";
        public static final String BACKUP_ACCOUNT = "backup_account";
        public static final String BACKUP_ACCOUNT_OPTIONS = "backup_account_opt";

        static final String SQL_CREATE_TABLE_V2 =
                "CREATE TABLE " + TABLE + "(" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                        BACKUP_ACCOUNT + " TEXT NOT NULL" + ", " +
                        BACKUP_ACCOUNT_OPTIONS + " TEXT" + ");";
    }

    public static final class ExternalLock implements BaseColumns {
        /**
         * Values stored in the TYPE column and passed as type to the helpers below.
         */
        public static final int TYPE_FINGERPRINT = 0;
        public static final int TYPE_HAND = 1;
        public static final int TYPE_FACE = 2;

        static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                ExternalLock.PATH);
        static final String PATH = "external_lock";
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                +"/vnd.lge.privacylock."+ExternalLock.PATH;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                +"/vnd.lge.privacylock."+ExternalLock.PATH;

        public static final String TABLE = "external_lock_table";
        public static final String AVAILABLE = "external_lock_available";
        public static final String TYPE = "external_lock_type";

        public static final String SQL_CREATE_V4_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                        AVAILABLE + " INTEGER DEFAULT 0" + ");";

        /**
         * Adds TYPE to the V4 layout so a row can be picked by type; V4 rows hold only AVAILABLE.
         */
        public static final String SQL_CREATE_V6_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                        TYPE + " INTEGER DEFAULT 0" + ", " +
                        AVAILABLE + " INTEGER DEFAULT 0" + ");";

        public static void setAvailableAllAuth(Context context, int type, boolean available) {
            if (context == null) {
                Log.w(TAG, "context is null.");
                return;
            }
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // For type 2 this gives external_lock_type='2'. SQLite's numeric affinity on the
                // INTEGER column turns '2' into 2 before comparing, so the match works.
                String selection = TYPE + "=" + "'" + type + "'";

                ContentValues contentValues = new ContentValues();
                contentValues.put(ExternalLock.TYPE, type);
                // Stored as 1 or 0, matching the == 1 test in isAllAuthAvailable.
                contentValues.put(AVAILABLE, available ? 1 : 0);

                // Updates every row of this type and inserts a new one only when none exist, so
                // repeated calls add no second row for a type.
                int updatedCount = contentResolver.update(CONTENT_URI, contentValues,
                        selection, null);
                if (updatedCount <= 0) {
                    contentResolver.insert(CONTENT_URI, contentValues);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        public static boolean isAllAuthAvailable(Context context, int type) {
            if (context == null) {
                Log.w(TAG, "context is null.");
                return false;
            }

            boolean allAuthAvailable = false;
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();

                String selection = TYPE + "=" + "'" + type + "'";
                String[] projection = new String[] { AVAILABLE };
                cursor = contentResolver.query(CONTENT_URI, projection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read, and any value other than 1 counts as
                    // not available.
                    allAuthAvailable = (cursor.getInt(0) == 1);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                allAuthAvailable = false;
            } finally {
                close(cursor);
            }
            // False also covers a null context, no row for the type, and a SQLite failure.
            return allAuthAvailable;
        }
    }
}
