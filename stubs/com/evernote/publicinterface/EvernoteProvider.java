/*
 * Stand-in for the Evernote app's content provider (authority com.evernote.evernoteprovider),
 * which com.evernote.intentsync reads. The Evernote app cannot be had here; this keeps the app's
 * notes in its own SQLite database: notes (guid, title, usn, content_class, linked_notebook_guid,
 * dirty, created, updated, deleted), note app data (guid, key, value), resources (note_guid, hash,
 * filename, mime and the kept file) and the login preference (username, is_loggedin). It answers
 * the reads the client makes (preference/username, preference/is_loggedin, noteattrdata,
 * allaccountnotes[/contentclass/<class>], resources, notes/<guid>/resources/<hash> as a file);
 * ENOperationService, the app's other half, writes through insert/update/delete. Linked
 * notebooks are not kept: their tables answer empty.
 */
package com.evernote.publicinterface;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class EvernoteProvider extends ContentProvider {
    public static final String AUTHORITY = "com.evernote.evernoteprovider";
    public static final Uri NOTES_URI = Uri.parse("content://" + AUTHORITY + "/notes");
    public static final Uri ATTRIBUTES_URI = Uri.parse("content://" + AUTHORITY + "/noteattrdata");
    public static final Uri RESOURCES_URI = Uri.parse("content://" + AUTHORITY + "/resources");
    public static final Uri PREFERENCE_URI = Uri.parse("content://" + AUTHORITY + "/preference");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // With a null name, SQLiteOpenHelper opens an in-memory database, so every note, resource
        // row and login preference kept here is lost when the process ends, unlike the Evernote
        // app, whose notes persist across restarts.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE notes (guid TEXT PRIMARY KEY, title TEXT, usn INTEGER DEFAULT 0,"
                        + " content_class TEXT, linked_notebook_guid TEXT, dirty INTEGER DEFAULT 1,"
                        + " created INTEGER, updated INTEGER, deleted INTEGER DEFAULT 0, tags TEXT)");
                db.execSQL("CREATE TABLE note_attribs_map_data (guid TEXT, key TEXT, value TEXT)");
                db.execSQL("CREATE TABLE resources (note_guid TEXT, hash BLOB, hash_hex TEXT,"
                        + " filename TEXT, mime TEXT, path TEXT)");
                db.execSQL("CREATE TABLE preference (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        switch (first) {
            case "preference": {
                String key = path.size() > 1 ? path.get(1) : null;
                MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
                if ("is_loggedin".equals(key)) {
                    if ("1".equals(preference(db, "is_loggedin"))) {
                        cursor.addRow(new Object[] {1});
                    }
                } else if ("username".equals(key)) {
                    String name = preference(db, "username");
                    if (name != null && "1".equals(preference(db, "is_loggedin"))) {
                        cursor.addRow(new Object[] {name});
                    }
                }
                return cursor;
            }
            case "noteattrdata":
                return db.query("note_attribs_map_data", projection, selection, selectionArgs,
                        null, null, sortOrder);
            case "allaccountnotes": {
                if (!"1".equals(preference(db, "is_loggedin"))) {
                    throw new IllegalArgumentException("no account logged in");
                }
                String where = "deleted = 0";
                String[] args = selectionArgs;
                if (path.size() == 3 && "contentclass".equals(path.get(1))) {
                    where += " AND content_class = ?";
                    args = new String[] {path.get(2)};
                } else if (selection != null) {
                    where += " AND (" + selection + ")";
                }
                return db.query("notes", projection, where, args, null, null, sortOrder);
            }
            case "notes":
                return db.query("notes", projection, selection, selectionArgs, null, null, sortOrder);
            case "resources":
                return db.query("resources", projection, selection, selectionArgs, null, null,
                        sortOrder);
            case "linkednoteattrdata":
            case "linkedresources":
            case "linkednotes":
            case "linkednotebooks":
                return new MatrixCursor(projection != null ? projection : new String[] {"guid"});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String preference(SQLiteDatabase db, String key) {
        try (Cursor c = db.query("preference", new String[] {"value"}, "key = ?",
                new String[] {key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String table(Uri uri) {
        switch (uri.getPathSegments().get(0)) {
            case "notes":
                return "notes";
            case "noteattrdata":
                return "note_attribs_map_data";
            case "resources":
                return "resources";
            case "preference":
                return "preference";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** notes/<guid>/resources/<hash in hex>: the kept file of that resource. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 4 || !"notes".equals(path.get(0)) || !"resources".equals(path.get(2))) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor c = mHelper.getWritableDatabase().query("resources", new String[] {"path"},
                "note_guid = ? AND hash_hex = ?", new String[] {path.get(1), path.get(3)},
                null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Where the Evernote app keeps resource files. */
    static File resourceDir(Context context) {
        File dir = new File(context.getFilesDir(), "evernote_app_resources");
        dir.mkdirs();
        return dir;
    }
}
