/*
 * Stand-in for the Evernote app's background operation service
 * (com.evernote/com.evernote.publicinterface.ENOperationService), which com.evernote.intentsync
 * starts to create, update and delete notes. The Evernote app cannot be had here. This one keeps
 * the notes in EvernoteProvider's store and answers each request with the broadcast the client
 * waits for (com.evernote.action.SAVE_NOTE_DONE with note_guid, note_type 1/2/3, the note's app
 * data and content class, or error_code). It also does what the Evernote app does on its own:
 *   com.evernote.standin.LOGIN (extra "username") and LOGOUT (sends LOGOUT_DONE);
 *   SYNC: uploads the notes saved since the last sync and sends NOTE_UPLOADED (a bundle per note,
 *     note_type 1 for a first upload, 2 otherwise), then SYNC_DONE;
 *   ADD: a note made on another device (title, CONTENT_CLASS, NOTEAPPDATA_VALUE,
 *     android.intent.extra.STREAM), EDIT (note_guid, optional title) and REMOVE (note_guid) of a
 *     note by the user, each told by NOTE_UPDATED with note_type 1, 2 or 3.
 */
package com.evernote.publicinterface;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class ENOperationService extends Service {
    public static final String ACTION_CREATE = "com.evernote.action.CREATE_NEW_NOTE.bg";
    public static final String ACTION_UPDATE = "com.evernote.action.UPDATE_NOTE.bg";
    public static final String ACTION_DELETE = "com.evernote.action.DELETE_NOTE.bg";
    public static final String ACTION_LOGIN = "com.evernote.standin.LOGIN";
    public static final String ACTION_LOGOUT = "com.evernote.standin.LOGOUT";
    public static final String ACTION_SYNC = "com.evernote.standin.SYNC";
    public static final String ACTION_ADD = "com.evernote.standin.ADD";
    public static final String ACTION_EDIT = "com.evernote.standin.EDIT";
    public static final String ACTION_REMOVE = "com.evernote.standin.REMOVE";

    private static final int ERROR_NO_ACCOUNT = 1;
    private static final int ERROR_INVALID_REQUEST = 2;
    private static final int ERROR_GUID_NOT_FOUND = 7;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handle(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_LOGIN:
                putPreference("username", intent.getStringExtra("username"));
                putPreference("is_loggedin", "1");
                break;
            case ACTION_LOGOUT:
                putPreference("is_loggedin", "0");
                broadcast(new Intent("com.evernote.action.LOGOUT_DONE"));
                break;
            case ACTION_CREATE:
                create(intent);
                break;
            case ACTION_UPDATE:
                update(intent);
                break;
            case ACTION_DELETE:
                delete(intent);
                break;
            case ACTION_SYNC:
                sync();
                break;
            case ACTION_ADD:
                add(intent);
                break;
            case ACTION_EDIT:
                edit(intent);
                break;
            case ACTION_REMOVE:
                remove(intent);
                break;
            default:
                break;
        }
    }

    // ---- requests of the client ----

    private void create(Intent request) {
        String contentClass = request.getStringExtra("CONTENT_CLASS");
        String appData = request.getStringExtra("NOTEAPPDATA_VALUE");
        if (!isLoggedIn()) {
            answerError(1, contentClass, appData, ERROR_NO_ACCOUNT);
            return;
        }
        if (TextUtils.isEmpty(contentClass)) {
            answerError(1, contentClass, appData, ERROR_INVALID_REQUEST);
            return;
        }
        String guid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("title", request.getStringExtra(Intent.EXTRA_TITLE));
        note.put("content_class", contentClass);
        note.put("usn", 0);
        note.put("dirty", 1);
        note.put("created", now);
        note.put("updated", now);
        note.put("tags", tags(request));
        getContentResolver().insert(EvernoteProvider.NOTES_URI, note);
        putAppData(guid, request.getStringExtra("NOTEAPPDATA_KEY"), appData);
        putResources(guid, request.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        answer(guid, 1);
    }

    private void update(Intent request) {
        String guid = request.getStringExtra("note_guid");
        String contentClass = request.getStringExtra("CONTENT_CLASS");
        String appData = request.getStringExtra("NOTEAPPDATA_VALUE");
        if (!isLoggedIn()) {
            answerError(2, contentClass, appData, ERROR_NO_ACCOUNT);
            return;
        }
        if (guid == null || !exists(guid)) {
            answerError(2, contentClass, appData, ERROR_GUID_NOT_FOUND);
            return;
        }
        ContentValues note = new ContentValues();
        if (request.hasExtra(Intent.EXTRA_TITLE)) {
            note.put("title", request.getStringExtra(Intent.EXTRA_TITLE));
        }
        if (request.hasExtra("TAG_NAME_LIST")) {
            note.put("tags", tags(request));
        }
        note.put("dirty", 1);
        note.put("updated", System.currentTimeMillis());
        getContentResolver().update(EvernoteProvider.NOTES_URI, note, "guid = ?", new String[] {guid});
        if (request.hasExtra("NOTEAPPDATA_VALUE")) {
            putAppData(guid, request.getStringExtra("NOTEAPPDATA_KEY"), appData);
        }
        if (request.hasExtra(Intent.EXTRA_STREAM)) {
            getContentResolver().delete(EvernoteProvider.RESOURCES_URI, "note_guid = ?",
                    new String[] {guid});
            putResources(guid, request.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
        answer(guid, 2);
    }

    private void delete(Intent request) {
        String guid = request.getStringExtra("note_guid");
        if (!isLoggedIn()) {
            answerError(3, null, null, ERROR_NO_ACCOUNT);
            return;
        }
        if (guid == null || !exists(guid)) {
            // A note deleted before still has its app data, by which the client knows the answer.
            Bundle gone = guid == null ? new Bundle() : noteBundle(guid, 3);
            answerError(3, gone.getString("CONTENT_CLASS"), gone.getString("NOTEAPPDATA_VALUE"),
                    ERROR_GUID_NOT_FOUND);
            return;
        }
        Intent done = saveNoteDone(guid, 3);
        markDeleted(guid);
        broadcast(done);
    }

    // ---- the Evernote app on its own ----

    private void sync() {
        if (!isLoggedIn()) {
            broadcast(new Intent("com.evernote.action.SYNC_DONE").putExtra("success", false));
            return;
        }
        ArrayList<Bundle> uploaded = new ArrayList<>();
        int usn = maxUsn();
        try (Cursor c = getContentResolver().query(EvernoteProvider.NOTES_URI,
                new String[] {"guid", "usn", "content_class"}, "dirty = 1 AND deleted = 0", null, null)) {
            while (c.moveToNext()) {
                String guid = c.getString(0);
                int type = c.getInt(1) == 0 ? 1 : 2;
                ContentValues values = new ContentValues();
                values.put("usn", ++usn);
                values.put("dirty", 0);
                getContentResolver().update(EvernoteProvider.NOTES_URI, values, "guid = ?",
                        new String[] {guid});
                uploaded.add(noteBundle(guid, type));
            }
        }
        // One broadcast per content class, as each app reads only its own.
        ArrayList<String> classes = new ArrayList<>();
        for (Bundle b : uploaded) {
            if (!classes.contains(b.getString("CONTENT_CLASS"))) {
                classes.add(b.getString("CONTENT_CLASS"));
            }
        }
        for (String contentClass : classes) {
            ArrayList<Bundle> list = new ArrayList<>();
            for (Bundle b : uploaded) {
                if (contentClass.equals(b.getString("CONTENT_CLASS"))) {
                    list.add(b);
                }
            }
            broadcast(new Intent("com.evernote.action.NOTE_UPLOADED")
                    .putExtra("CONTENT_CLASS", contentClass)
                    .putParcelableArrayListExtra("bundle_list", list));
        }
        broadcast(new Intent("com.evernote.action.SYNC_DONE").putExtra("success", true));
    }

    private void add(Intent request) {
        String guid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        String contentClass = request.getStringExtra("CONTENT_CLASS");
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("title", request.getStringExtra(Intent.EXTRA_TITLE));
        note.put("content_class", contentClass);
        note.put("usn", maxUsn() + 1);
        note.put("dirty", 0);
        note.put("created", now);
        note.put("updated", now);
        getContentResolver().insert(EvernoteProvider.NOTES_URI, note);
        putAppData(guid, contentClass, request.getStringExtra("NOTEAPPDATA_VALUE"));
        putResources(guid, request.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        noteUpdated(guid, 1);
    }

    private void edit(Intent request) {
        String guid = request.getStringExtra("note_guid");
        if (guid == null || !exists(guid)) {
            return;
        }
        ContentValues note = new ContentValues();
        if (request.hasExtra(Intent.EXTRA_TITLE)) {
            note.put("title", request.getStringExtra(Intent.EXTRA_TITLE));
        }
        note.put("updated", System.currentTimeMillis());
        note.put("usn", maxUsn() + 1);
        getContentResolver().update(EvernoteProvider.NOTES_URI, note, "guid = ?", new String[] {guid});
        noteUpdated(guid, 2);
    }

    private void remove(Intent request) {
        String guid = request.getStringExtra("note_guid");
        if (guid == null || !exists(guid)) {
            return;
        }
        Bundle bundle = noteBundle(guid, 3);
        markDeleted(guid);
        bundle.putLong("deleted_ms", System.currentTimeMillis());
        broadcast(new Intent("com.evernote.action.NOTE_UPDATED")
                .putExtra("CONTENT_CLASS", bundle.getString("CONTENT_CLASS"))
                .putParcelableArrayListExtra("bundle_list", single(bundle)));
    }

    private void noteUpdated(String guid, int type) {
        Bundle bundle = noteBundle(guid, type);
        broadcast(new Intent("com.evernote.action.NOTE_UPDATED")
                .putExtra("CONTENT_CLASS", bundle.getString("CONTENT_CLASS"))
                .putParcelableArrayListExtra("bundle_list", single(bundle)));
    }

    private static ArrayList<Bundle> single(Bundle bundle) {
        ArrayList<Bundle> list = new ArrayList<>();
        list.add(bundle);
        return list;
    }

    // ---- store ----

    private boolean isLoggedIn() {
        try (Cursor c = getContentResolver().query(
                Uri.withAppendedPath(EvernoteProvider.PREFERENCE_URI, "is_loggedin"), null, null, null, null)) {
            return c != null && c.moveToFirst();
        }
    }

    private void putPreference(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getContentResolver().insert(EvernoteProvider.PREFERENCE_URI, values);
    }

    private boolean exists(String guid) {
        try (Cursor c = getContentResolver().query(EvernoteProvider.NOTES_URI, new String[] {"guid"},
                "guid = ? AND deleted = 0", new String[] {guid}, null)) {
            return c.moveToFirst();
        }
    }

    private int maxUsn() {
        try (Cursor c = getContentResolver().query(EvernoteProvider.NOTES_URI,
                new String[] {"MAX(usn)"}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private void markDeleted(String guid) {
        ContentValues values = new ContentValues();
        values.put("deleted", System.currentTimeMillis());
        getContentResolver().update(EvernoteProvider.NOTES_URI, values, "guid = ?", new String[] {guid});
    }

    private void putAppData(String guid, String key, String value) {
        getContentResolver().delete(EvernoteProvider.ATTRIBUTES_URI, "guid = ? AND key = ?",
                new String[] {guid, key});
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("key", key);
        values.put("value", value);
        getContentResolver().insert(EvernoteProvider.ATTRIBUTES_URI, values);
    }

    private String appData(String guid, String key) {
        try (Cursor c = getContentResolver().query(EvernoteProvider.ATTRIBUTES_URI,
                new String[] {"value"}, "guid = ? AND key = ?", new String[] {guid, key}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String tags(Intent request) {
        ArrayList<String> tags = request.getStringArrayListExtra("TAG_NAME_LIST");
        return tags == null ? null : TextUtils.join(",", tags);
    }

    /** Keeps a copy of each attached file as a resource of the note. */
    private void putResources(String guid, ArrayList<Uri> uris) {
        if (uris == null) {
            return;
        }
        for (Uri uri : uris) {
            String name = uri.getLastPathSegment();
            File kept = new File(EvernoteProvider.resourceDir(this), UUID.randomUUID() + "_" + name);
            MessageDigest md5;
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(kept)) {
                md5 = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md5.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
            } catch (IOException | java.security.NoSuchAlgorithmException | RuntimeException e) {
                continue;
            }
            byte[] hash = md5.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            String mime = getContentResolver().getType(uri);
            ContentValues values = new ContentValues();
            values.put("note_guid", guid);
            values.put("hash", hash);
            values.put("hash_hex", hex.toString());
            values.put("filename", name);
            values.put("mime", mime != null ? mime : "application/octet-stream");
            values.put("path", kept.getAbsolutePath());
            getContentResolver().insert(EvernoteProvider.RESOURCES_URI, values);
        }
    }

    private Bundle noteBundle(String guid, int type) {
        Bundle bundle = new Bundle();
        try (Cursor c = getContentResolver().query(EvernoteProvider.NOTES_URI,
                new String[] {"title", "content_class", "created", "updated"}, "guid = ?",
                new String[] {guid}, null)) {
            if (c.moveToFirst()) {
                bundle.putString("title", c.getString(0));
                bundle.putString("CONTENT_CLASS", c.getString(1));
                bundle.putString("NOTEAPPDATA_VALUE", appData(guid, c.getString(1)));
                bundle.putLong("created_ms", c.getLong(2));
                bundle.putLong("updated_ms", c.getLong(3));
            }
        }
        bundle.putString("note_guid", guid);
        bundle.putInt("note_type", type);
        return bundle;
    }

    private Intent saveNoteDone(String guid, int type) {
        Bundle bundle = noteBundle(guid, type);
        Intent done = new Intent("com.evernote.action.SAVE_NOTE_DONE");
        done.putExtras(bundle);
        done.putExtra("success", true);
        return done;
    }

    private void answer(String guid, int type) {
        broadcast(saveNoteDone(guid, type));
    }

    private void answerError(int type, String contentClass, String appData, int error) {
        Intent done = new Intent("com.evernote.action.SAVE_NOTE_DONE");
        done.putExtra("note_type", type);
        done.putExtra("CONTENT_CLASS", contentClass);
        done.putExtra("NOTEAPPDATA_VALUE", appData);
        done.putExtra("success", false);
        done.putExtra("error_code", error);
        broadcast(done);
    }

    private void broadcast(Intent intent) {
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }
}
