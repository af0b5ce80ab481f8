/*
 * Keeps a local SQLite table that maps local ids to server guids and optional linked notebook
 * guids, all reached through static methods. Each method gets the database through getDB, which
 * builds one shared helper on first use and returns its writable database. updateMapping first
 * makes sure a row exists through insertMapping and then fills it in. getLocalId, getGuid and
 * getLinkedNotebookGuid each read back the first matching row, or give null when none is found or
 * the query fails.
 */
package com.evernote.intentsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/*
 * Stores guid mappings in our local DB
 */
public class IntentSyncManagerDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ensyncmanager.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Single helper shared by every caller, built on the first getDB call with that call's Context
     * and never cleared afterwards.
     */
    private static IntentSyncManagerDB sInstance = null;

    /**
     * Synchronized so two threads calling for the first time cannot build two helpers;
     * getWritableDatabase opens the file and runs onCreate when the file is first created.
     */
    public static synchronized SQLiteDatabase getDB(Context ctx) {
        if (sInstance == null) {
            sInstance = new IntentSyncManagerDB(ctx);
        }
        return sInstance.getWritableDatabase();
    }
    
    private IntentSyncManagerDB(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    //
    // Table to store guid mappings
    //
    public static class GuidMapTable {
        public static final String TABLE_NAME = "guid_map";
        
        public static final String LOCAL_ID = "local_id";
        public static final String GUID = "guid";
        public static final String LINKED_NOTEBOOK_GUID = "lnb_guid"; 
        
        /**
         * local_id is the primary key, so each local id has at most one row; guid has no unique
         * constraint, so several local ids can share one guid.
         */
        private static final String CREATE_SQL = 
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" 
                + LOCAL_ID + " VARCHAR(36), "
                + GUID + " TEXT, "
                + LINKED_NOTEBOOK_GUID + " VARCHAR(36), "
                + "PRIMARY KEY (" + LOCAL_ID + ")"
                + ");";
        
        /**
         * Index on guid backs the reverse lookup in getLocalId, which filters by guid rather than
         * by the primary key.
         */
        private static final String CREATE_INDEX_SQL = 
                "CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + GUID + " ON " + TABLE_NAME + " (" + GUID + ");";
    }
    
    /**
     * Adds a row holding only the local id, with guid and lnb_guid left null. For a local id
     * already present, the primary key rejects the row and SQLiteDatabase.insert returns -1 rather
     * than throwing, so the existing row is left unchanged.
     */
    public static void insertMapping(Context ctx, String localId) {
        try {
            SQLiteDatabase db = getDB(ctx);
            ContentValues values = new ContentValues();
            values.put(GuidMapTable.LOCAL_ID, localId);
            
            db.insert(GuidMapTable.TABLE_NAME, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
    }
    
    public static void updateMapping(Context ctx, String localId, String guid, String linkedNotebookGuid) {
        
        // A null or empty guid or local id leaves the table untouched, so a stored guid is never
        // cleared through this method.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(localId)) {
            return;
        }
        
        // update only changes existing rows, so the row is created first; for a local id that is
        // already stored this step does nothing.
        insertMapping(ctx, localId);

        SQLiteDatabase db = getDB(ctx);
        ContentValues values = new ContentValues();
        values.put(GuidMapTable.GUID, guid);
        // A null linkedNotebookGuid is stored as null, overwriting any earlier value for this
        // local id.
        values.put(GuidMapTable.LINKED_NOTEBOOK_GUID, linkedNotebookGuid);
        
        db.update(GuidMapTable.TABLE_NAME, values, 
                GuidMapTable.LOCAL_ID + "=?", 
                new String[]{localId});        
    }

    
    public static String getLocalId(Context ctx, String guid) {        
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        
        SQLiteDatabase db = getDB(ctx);
        Cursor c = null;
        String localId = null;
        try {
            c = db.query(GuidMapTable.TABLE_NAME, new String[]{GuidMapTable.LOCAL_ID}, 
                    GuidMapTable.GUID + "=?", new String[]{guid}, null, null, null);
            // Several rows can hold the same guid; only the first row the cursor returns is used.
            if (c != null && c.moveToFirst()) {
                localId = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return localId;
    }
    
    public static String getGuid(Context ctx, String localId) {
        SQLiteDatabase db = getDB(ctx);
        String guid = null;
        Cursor c = null;
        try {
            c = db.query(GuidMapTable.TABLE_NAME, new String[]{GuidMapTable.GUID}, 
                    GuidMapTable.LOCAL_ID + "=?", new String[]{localId}, null, null, null);
            // The result is null both when no row matches and when the row was made by
            // insertMapping without a later updateMapping.
            if (c != null && c.moveToFirst()) {
                guid = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return guid;
    }
    
    public static String getLinkedNotebookGuid(Context ctx, String localId) {
        SQLiteDatabase db = getDB(ctx);
        String lnGuid = null;
        Cursor c = null;
        try {
            c = db.query(GuidMapTable.TABLE_NAME, new String[]{GuidMapTable.LINKED_NOTEBOOK_GUID}, 
                    GuidMapTable.LOCAL_ID+ "=?", new String[]{localId}, null, null, null);
            if (c != null && c.moveToFirst()) {
                lnGuid = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return lnGuid;
    }
    
    
    //
    // SQLiteOpenHelper
    //

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; both statements use IF NOT EXISTS.
        db.execSQL(GuidMapTable.CREATE_SQL);
        db.execSQL(GuidMapTable.CREATE_INDEX_SQL);
    }

    /**
     * With DATABASE_VERSION at 1 this is never called; raising the version leaves the existing
     * table as it is, since the body is empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
