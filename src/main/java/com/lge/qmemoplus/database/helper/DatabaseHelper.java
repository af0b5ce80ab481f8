/*
 * Defines the SQLite schema for the memo database and keeps it current. One shared helper opens
 * the database file, onCreate builds six tables (category, memo, memoPath, memoObject, reminder,
 * favoritePen) plus a unique index on category, and onUpgrade moves an older file forward one
 * version step at a time. Each table's column list is a single string reused for both the
 * permanent table and a temporary table of the same shape. Callers build those temporary tables
 * with createViewTables and remove them with dropAllViewTables on the connection they use.
 */
package com.lge.qmemoplus.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

    // implements Singleton 
    private static DatabaseHelper sInstance;
    /**
     * Synchronized, so concurrent first calls still create only one helper. It keeps the
     * application context rather than the caller's context, so the long-lived static does not hold
     * on to an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain a helper. DB_VERSION is compared with the
     * version stored in the file on open, which decides whether onCreate, onUpgrade or onDowngrade
     * runs.
     */
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    // end of implements Singleton 

    private static final String DB_NAME = "qmemoplus.db";

    /**
     * < Change Log >
     * Version 3: add "fontsize" to memoTable
     * version 4: add "isEmpty" memoTable
     * version 5: add column "evernoteId" to table "Memo"
     * version 6: add column "snooze", "notitime" to table "Reminder"
     * version 7: add column "isAutolinked" to table "Memo"
     * version 8: add column "type" to memo table
     * version 9: add table "FavoritePen"
     * version 10: add column "orderInList" to memo table
     */
    private static final int DB_VERSION = 10;

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Names of the temporary mirror tables. They are public so that code outside this class can
     * address the copies built by createViewTables.
     */
    public static final String TEMP_CATEGORY = "temp_category";
    public static final String TEMP_MEMO = "temp_memo";
    public static final String TEMP_MEMOPATH = "temp_memoPath";
    public static final String TEMP_MEMOOBJECT = "temp_memoObject";
    public static final String TEMP_REMINDER = "temp_reminder";
    public static final String TEMP_FAVORITEPEN = "temp_favoritePen";

    private static final String CREATE_TABLE = "CREATE TABLE ";
    /**
     * SQLite temporary tables exist only on the connection that created them and disappear when it
     * closes. IF NOT EXISTS lets createViewTables run again on the same connection without
     * failing.
     */
    private static final String CREATE_TEMP_TABLE = "CREATE TEMPORARY TABLE IF NOT EXISTS ";

    /**
     * Unique over the pair (accountName, _id). Because _id is already unique on its own, the index
     * mainly serves lookups by accountName.
     */
    private static final String CREATE_INDEX_CATEGORY = "CREATE UNIQUE INDEX categoryIndex ON "
        + "category"
        + "("
        + "accountName"
        + ", "
        + BaseColumns._ID
        + ")";

    /**
     * Shared by the category table and temp_category, so both always have identical columns. A
     * change here changes both.
     */
    private static final String CATEGORY_COLUMNS = " ("
        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "accountName" + " TEXT, "
        + "categoryName" + " TEXT NOT NULL, "
        + "OriginalCategoryName" + " TEXT, "
        + "icon" + " INTEGER NOT NULL, "
        + "isDefault" + " INTEGER, "
        + "orderNum" + " INTEGER, "
        + "isSynced" + " INTEGER)";

    private static final String CREATE_STATEMENT_CATEGORY = CREATE_TABLE
            + "category" + CATEGORY_COLUMNS;

    private static final String CREATE_STATEMENT_CATEGORY_VIEW = CREATE_TEMP_TABLE
            + TEMP_CATEGORY + CATEGORY_COLUMNS;

    /**
     * Columns added in later versions keep the same DEFAULT clauses that onUpgrade uses, so a
     * fresh install and an upgraded file end up with the same memo schema. New columns must be
     * added both here and in onUpgrade.
     */
    private static final String MEMO_COLUMNS = " ("
        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "categoryId" + " INTEGER, "
        + "createdTime" + " INTEGER, "
        + "modifiedTime" + " INTEGER, "
        + "isLocked" + " INTEGER, "
        + "previewImage" + " TEXT, "
        + "drawImage" + " TEXT, "
        + "driveId" + " TEXT, "
        + "evernoteId" + " TEXT, "
        + "isSynced" + " INTEGER, "
        + "uid" + " TEXT, "
        + "orderNum" + " INTEGER, "
        + "style" + " INTEGER, "
        + "color" + " INTEGER, "
        + "weather" + " INTEGER, "
        + "location" + "  TEXT, "
        + "reminderText" + " TEXT, "
        + "desc" + " TEXT, "
        + "checkboxDesc" + " TEXT, "
        + "objectOrder" + " TEXT, "
        + "temperature" + " TEXT, "
        + "deviceWidth" + " INTEGER, "
        + "browserUrl" + " TEXT, "
        + "drawlayoutHeight" + " INTEGER, "
        + "fontsize" + " INTEGER DEFAULT 0, "
        + "isEmpty" + " INTEGER, "
        + "isAutolinked" + " INTEGER DEFAULT 0, "
        + "type" + " INTEGER DEFAULT 0, "
        + "orderInList" + " INTEGER DEFAULT 0)";

    private static final String MEMOPATH_COLUMNS = " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "memoId" + " INTEGER, "
            + "page" + " INTEGER, "
            + "filename" + " TEXT, "
            + "offset" + " TEXT, "
            + "left" + " TEXT, "
            + "top" + " TEXT, "
            + "driveId" + " TEXT, "
            + "isEmpty" + " INTEGER)";


    private static final String MEMOOBJECT_COLUMNS = " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "alignment" + " INTEGER, "
            + "angle" + " INTEGER, "
            + "desc" + " TEXT, "
            + "fileName" + " TEXT, "
            + "driveId" + " TEXT, "
            + "height" + " INTEGER, "
            + "isChecked" + " INTEGER, "
            + "memoId" + " INTEGER, "
            + "orderNum" + " INTEGER, "
            + "type" + " INTEGER, "
            + "width" + " INTEGER, "
            + "x" + " INTEGER, "
            + "y" + " INTEGER, "
            + "descRaw" + " text)";

    private static final String REMINDER_COLUMNS = " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "locationId" + " TEXT, "
            + "isDone" + " INTEGER, "
            + "latitude" + " TEXT, "
            + "longitude" + " TEXT, "
            + "locationName" + " TEXT, "
            + "memoId" + " INTEGER, "
            + "remindTime" + " INTEGER, "
            + "type" + " INTEGER, "
            + "isLeft" + " integer, "
            + "address" + " text, "
            + "modifiedTime" + " integer, "
            + "radius" + " INTEGER DEFAULT 300, "
            + "snooze" + " TEXT, "
            + "notitime" + " INTEGER DEFAULT 0)";

    private static final String FAVORITEPEN_COLUMNS = " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "penPosition" + " INTEGER, "
            + "penType" + " INTEGER, "
            + "penWidth" + " INTEGER, "
            + "penColor" + " INTEGER, "
            + "penAlpha" + " INTEGER)";

    private static final String CREATE_STATEMENT_MEMO = CREATE_TABLE
            + "memo" + MEMO_COLUMNS;

    private static final String CREATE_STATEMENT_MEMO_VIEW = CREATE_TEMP_TABLE
            + TEMP_MEMO + MEMO_COLUMNS;

    private static final String CREATE_STATEMENT_MEMOPATH = CREATE_TABLE
            + "memoPath" + MEMOPATH_COLUMNS;

    private static final String CREATE_STATEMENT_MEMOPATH_VIEW = CREATE_TEMP_TABLE
            + TEMP_MEMOPATH + MEMOPATH_COLUMNS;

    private static final String CREATE_STATEMENT_MEMOOBJECT = CREATE_TABLE
            + "memoObject" + MEMOOBJECT_COLUMNS;

    private static final String CREATE_STATEMENT_MEMOOBJECT_VIEW = CREATE_TEMP_TABLE
            + TEMP_MEMOOBJECT + MEMOOBJECT_COLUMNS;

    private static final String CREATE_STATEMENT_REMINDER = CREATE_TABLE
            + "reminder" + REMINDER_COLUMNS;

    private static final String CREATE_STATEMENT_REMINDER_VIEW = CREATE_TEMP_TABLE
            + TEMP_REMINDER + REMINDER_COLUMNS;

    private static final String CREATE_STATEMENT_FAVORITEPEN = CREATE_TABLE
            + "favoritePen" + FAVORITEPEN_COLUMNS;

    private static final String CREATE_STATEMENT_FAVORITEPEN_VIEW = CREATE_TEMP_TABLE
            + TEMP_FAVORITEPEN + FAVORITEPEN_COLUMNS;
    /**
     * Unlike CREATE_STATEMENT_FAVORITEPEN, this does not fail when the table already exists, so
     * the upgrade and downgrade paths can run it safely against any file.
     */
    private static final String CREATE_STATEMENT_FAVORITEPEN_UPGRADE = CREATE_TABLE +" IF NOT EXISTS "
            + "favoritePen" + FAVORITEPEN_COLUMNS;

    /**
     * Runs only for a brand-new file and creates the schema directly at DB_VERSION, so no
     * onUpgrade step runs for it. The temporary tables are not created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT_CATEGORY);
        // Must follow the category table creation, because the index refers to that table.
        db.execSQL(CREATE_INDEX_CATEGORY);

        db.execSQL(CREATE_STATEMENT_MEMO);
        db.execSQL(CREATE_STATEMENT_MEMOPATH);
        db.execSQL(CREATE_STATEMENT_MEMOOBJECT);

        db.execSQL(CREATE_STATEMENT_REMINDER);
        db.execSQL(CREATE_STATEMENT_FAVORITEPEN);
    }

    /**
     * Creates the temporary mirrors on the connection that owns db. They must be recreated on
     * every new connection before anything reads from or writes to the temp_ tables.
     */
    public void createViewTables(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT_MEMO_VIEW);
        db.execSQL(CREATE_STATEMENT_CATEGORY_VIEW);
        db.execSQL(CREATE_STATEMENT_MEMOPATH_VIEW);
        db.execSQL(CREATE_STATEMENT_MEMOOBJECT_VIEW);
        db.execSQL(CREATE_STATEMENT_REMINDER_VIEW);
        db.execSQL(CREATE_STATEMENT_FAVORITEPEN_VIEW);
    }

    /**
     * Uses DROP TABLE IF EXISTS, so calling it when some or all of the temporary tables are absent
     * does nothing rather than throwing.
     */
    public void dropAllViewTables(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE + TEMP_CATEGORY);
        db.execSQL(DROP_TABLE + TEMP_MEMO);
        db.execSQL(DROP_TABLE + TEMP_MEMOOBJECT);
        db.execSQL(DROP_TABLE + TEMP_MEMOPATH);
        db.execSQL(DROP_TABLE + TEMP_REMINDER);
        db.execSQL(DROP_TABLE + TEMP_FAVORITEPEN);
    }

    /**
     * The blocks are independent ifs, not else-ifs, so every step newer than oldVersion runs in
     * ascending order. For example, oldVersion 7 runs the blocks for 8, 9 and 10, while oldVersion
     * 1 runs all nine. Each new version needs a new block appended at the end, matching the
     * columns above.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS searchText;");
            addColumnToTable(db, "reminder",
                    "radius", "INTEGER DEFAULT 300");
        }

        if (oldVersion < 3) {
            addColumnToTable(db, "memo", "fontsize", "INTEGER DEFAULT 0");
        }

        // isEmpty is added without a default, so existing rows would hold NULL. The update with a
        // null selection sets 0 on every row already in the table.
        if (oldVersion < 4) {
            addColumnToTable(db, "memo", "isEmpty", "INTEGER");
            ContentValues values = new ContentValues();
            values.put("isEmpty", 0);
            updateColumnValue(db, "memo", values, null, null);
        }

        if (oldVersion < 5) {
            addColumnToTable(db, "memo", "evernoteId", "TEXT DEFAULT NULL");
        }

        if(oldVersion < 6){
            addColumnToTable(db, "reminder", "snooze", "TEXT");
            addColumnToTable(db, "reminder", "notitime", "INTEGER DEFAULT 0");
        }

        if (oldVersion < 7) {
            addColumnToTable(db, "memo", "isAutolinked", "INTEGER DEFAULT 0");
        }

        if (oldVersion < 8) {
            addColumnToTable(db, "memo", "type", "INTEGER DEFAULT 0");
        }

		// Also creates temp_favoritePen, but only on the connection that performed the upgrade.
		if (oldVersion < 9) {
            createTable(db, CREATE_STATEMENT_FAVORITEPEN_UPGRADE);
            createTable(db, CREATE_STATEMENT_FAVORITEPEN_VIEW);
        }

        if (oldVersion < 10) {
            addColumnToTable(db, "memo", "orderInList", "INTEGER DEFAULT 0");
        }
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws when the file's version is
     * newer than DB_VERSION. Here the file is accepted as it is, and favoritePen is recreated only
     * when newVersion is 9.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,int newVersion) {
        if (newVersion == 9) {
            createTable(db, CREATE_STATEMENT_FAVORITEPEN_UPGRADE);
            createTable(db, CREATE_STATEMENT_FAVORITEPEN_VIEW);
        }
    }

    private void createTable(SQLiteDatabase db, String createQuery) {
        db.execSQL(createQuery);
    }

    /**
     * Builds ALTER TABLE ... ADD COLUMN by joining the raw names. SQLite rejects a column that
     * already exists, so each upgrade step must run only once per file.
     */
    private void addColumnToTable(SQLiteDatabase db, String tableName, String columnName, String dataType) {
        db.execSQL("ALTER TABLE " + tableName
                + " ADD COLUMN " + columnName + " " + dataType + ";");
    }

    /**
     * Thin wrapper over SQLiteDatabase.update. A null selection applies the values to every row in
     * tableName.
     */
    private void updateColumnValue(final SQLiteDatabase db, final String tableName, final ContentValues values,
                                   final String selection, final String[] selectionArgs) {
        db.update(tableName, values, selection, selectionArgs);
    }
}
