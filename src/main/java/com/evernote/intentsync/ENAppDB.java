/*
 * Reads note data from a content provider through ContentResolver queries on the URIs in
 * EvernoteContract. getAppData fetches one key's value for a note. getAllNotes and getSingleNote
 * turn note rows into Note objects paired with NoteExtraData holding the guid and linked notebook
 * guid. getAttachments builds Attachment objects whose URIs point back into the provider. Each
 * query closes its cursor in a finally block, and every failure except the "retry" signal in
 * getAllNotes is caught and answered with null or a list.
 */
package com.evernote.intentsync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ENAppDB {

    private static class DatabaseTables {

        static final class NotesTable {
            static final String TABLE_NAME = "notes";

            static final String GUID = "guid";
            static final String TITLE = "title";
            static final String USN = "usn";
        }

        static final class NoteAttributesMapTable {
            static final String TABLE_NAME = "note_attribs_map_data";

            static final String GUID = "guid";

            static final String KEY = "key";

            static final String VALUE = "value";
        }

        /**
         * This table maps linked guid to notebookguid
         */
        static final class LinkedNotesTable {
            static final String TABLE_NAME = "linked_notes";
            static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        }

    }

    /**
     * Carries the note guid and linked notebook guid read from the same row, which the Note
     * objects built here are not given.
     */
    static class NoteExtraData {
        String guid;
        String linkedNotebookGuid;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("guid").append(" = ").append(guid);
            sb.append(", ");
            sb.append("linkedNotebookGuid").append(" = ").append(linkedNotebookGuid);
            sb.append("]");
            return sb.toString();
        }
    }


    /**
     * Queries the regular attribute table first and the linked one only when that gives null or an
     * empty string; if both miss, the second lookup's null or empty result is returned.
     */
    static String getAppData(Context context, String noteGuid, String key) {
        String result = getAppData(context, noteGuid, key, false);
        if (TextUtils.isEmpty(result)) {
            result = getAppData(context, noteGuid, key, true);
        }

        return result;
    }

    /**
     * Returns the value column of the first row matching both guid and key, or null when no row
     * matches, the cursor is null or the query throws (which is logged); isLinked only chooses the
     * URI.
     */
    static String getAppData(Context context, String noteOrLinkedGuid, String key, boolean isLinked) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        try {
            Uri table;
            if (isLinked) {
                table = EvernoteContract.LinkedNoteAttributesData.CONTENT_URI;
            } else {
                table = EvernoteContract.NoteAttributesData.CONTENT_URI;
            }
            // Guid and key go in as selection arguments for the ? placeholders, not spliced into
            // the selection text.
            cur = cr.query(table, new String[] {DatabaseTables.NoteAttributesMapTable.VALUE},
                    DatabaseTables.NoteAttributesMapTable.GUID + " = ? AND " + DatabaseTables.NoteAttributesMapTable.KEY
                            + " = ?", new String[] {noteOrLinkedGuid, key},
                    null);

            if (cur != null && cur.moveToFirst()) {
                return cur.getString(0);
            }
        } catch (Exception ex) {
            Log.e("EN", "Exception while getting app data", ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Return List<Pair<Note, NoteExtraData>> where NoteExtraData has note guid and linkedNotebook Guid
     */
    static List<Pair<Note,NoteExtraData>> getAllNotes(Context context, String contentClass) throws IntentSyncManager.RetryException {
        Cursor cur = null;
        try {
            // The content class is appended unescaped as an extra path segment, so it must already
            // be URI-safe.
            Uri table = EvernoteContract.Notes.CONTENT_URI_ALL_ACCOUNT_CONTENTCLASS_NOTES
                    .buildUpon().appendEncodedPath(contentClass).build();
            // The indexes read below follow this projection: 0 guid, 1 title, 3 content_class, 4
            // linked_notebook_guid, 6 created, 7 updated, 8 deleted; usn and dirty are not read in
            // this loop.
            cur = context.getContentResolver().query(table,
                    new String[] {
                            "guid",
                            "title", "usn",
                            "content_class", "linked_notebook_guid",
                            "dirty",
                            "created", "updated",
                            "deleted"
                    },
                    null, null, null);

            // A null or empty cursor falls through to return null, not an empty list.
            if (cur != null && cur.moveToFirst()) {
                List<Pair<Note, ENAppDB.NoteExtraData>> result = new ArrayList<Pair<Note, ENAppDB.NoteExtraData>>();
                do {
                    Note note = new Note();
                    note.setTitle(cur.getString(1));
                    note.setContentClass(cur.getString(3));
                    ENAppDB.NoteExtraData noteExtra = new ENAppDB.NoteExtraData();
                    noteExtra.guid = cur.getString(0);
                    noteExtra.linkedNotebookGuid = cur.getString(4);
                    // The note's time is the largest of created, updated and deleted; created 100,
                    // updated 250, deleted 0 gives 250, while deleted 300 would give 300.
                    long updated = Math.max(cur.getLong(6), cur.getLong(7));
                    updated = Math.max(updated, cur.getLong(8));
                    note.setUpdated(updated);
                    result.add(new Pair<Note, ENAppDB.NoteExtraData>(note, noteExtra));
                } while (cur.moveToNext());
                return result;
            }
        } catch (IllegalArgumentException ex) {
            Log.e("EN", "user not logged in!", ex);
        } catch (IllegalStateException ex) {
            // Only an IllegalStateException whose message is exactly "retry" becomes
            // RetryException; any other one is dropped unlogged and the method returns null.
            if ("retry".equals(ex.getMessage())) {
                throw new IntentSyncManager.RetryException();
            }
        } catch (Exception ex) {
            Log.e("EN", "unknown exception", ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Same projection and timestamp rule as getAllNotes, filtered by guid. It uses the first row
     * only and also copies usn into the Note, and it returns null when nothing is found or
     * anything throws.
     */
    public static Pair<Note, NoteExtraData> getSingleNote(Context context, String guid) {
        Cursor cur = null;
        try {
            Uri table = EvernoteContract.Notes.CONTENT_URI_ALL_ACCOUNT_NOTES;
            cur = context.getContentResolver().query(table,
                    new String[] {
                            "guid",
                            "title", "usn",
                            "content_class", "linked_notebook_guid",
                            "dirty",
                            "created", "updated",
                            "deleted"
                    },
                    "guid=?", new String[] {guid}, null);

            if (cur != null && cur.moveToFirst()) {
                Note note = new Note();
                ENAppDB.NoteExtraData noteExtra = new ENAppDB.NoteExtraData();
                note.setTitle(cur.getString(1));
                note.mUsn = cur.getInt(2);
                noteExtra.guid = cur.getString(0);
                noteExtra.linkedNotebookGuid = cur.getString(4);
                long updated = Math.max(cur.getLong(6), cur.getLong(7));
                updated = Math.max(updated, cur.getLong(8));
                note.setUpdated(updated);
                return new Pair<Note, ENAppDB.NoteExtraData>(note, noteExtra);
            }
        } catch (IllegalArgumentException ex) {
            Log.e("EN", "user not logged in!", ex);
        } catch (Exception ex) {
            Log.e("EN", "unknown exception", ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    public static ArrayList<Attachment> getAttachments(Context context, String guid, boolean isLinked) {
        ArrayList<Attachment> images = new ArrayList<Attachment>();
        // The path format follows the chosen base: "notes/…" for regular resources,
        // "linkednotes/…" for linked ones.
        Uri base = isLinked ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI;
        String format = base.equals(EvernoteContract.Resources.CONTENT_URI) ?
                "notes/%s/resources/%s" : "linkednotes/%s/resources/%s";

        ContentResolver cr = context.getContentResolver();
        Cursor cur = null;
        try {
            cur = cr.query(base,
                    new String[] {"note_guid", "hash",
                            "filename", "mime"},
                    "note_guid = ?", new String[] {guid}, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    Attachment img = new Attachment();
                    img.setFileName(cur.getString(2));
                    img.setMime(cur.getString(3));
                    // The URI is the authority URI plus the formatted path, filled with the note
                    // guid and the hash blob passed through Util.bytesToHex, e.g.
                    // notes/<guid>/resources/<hex>.
                    img.setFileUri(Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI,
                            String.format(format, guid, Util.bytesToHex(cur.getBlob(1)))).toString());
                    images.add(img);
                } while (cur.moveToNext());
            } else {
                // No rows still yields the empty list; an exception mid-loop returns whatever
                // attachments were already added.
                Log.e("EN", "getImageHashUris()::res not found" + guid);
            }
        } catch (Exception ex) {
            Log.e("EN", "getImageHashUris()::error=", ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return images;
    }
}
