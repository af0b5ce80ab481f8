/*
 * Collects the constants shared with the content provider: broadcast action names and extra keys,
 * numeric note-change and error codes, intent actions for creating, updating and deleting notes,
 * and content URIs for each table. All URIs are built under the single AUTHORITY. ENAppDB queries
 * the note, attribute and resource URIs defined here, so renaming a path segment changes what
 * those queries reach.
 */
package com.evernote.intentsync;

import android.net.Uri;

public class EvernoteContract {


    /**
     * Intent filters compare action strings exactly, so any change to these values stops matching
     * the same broadcasts.
     */
    public static final class BroadcastActions {
        public static final String ACTION_SYNC_DONE = "com.evernote.action.SYNC_DONE";
        public static final String ACTION_NOTE_UPLOADED = "com.evernote.action.NOTE_UPLOADED";
        public static final String ACTION_SAVE_NOTE_DONE = "com.evernote.action.SAVE_NOTE_DONE";
        public static final String ACTION_LOGOUT_DONE = "com.evernote.action.LOGOUT_DONE";
        public static final String ACTION_NOTE_UPDATED = "com.evernote.action.NOTE_UPDATED";
    }

    /**
     * Keys are case-sensitive: CONTENT_CLASS and NOTEAPPDATA_VALUE are upper-case while the other
     * keys are lower-case.
     */
    public static final class BroadcastExtras {

        // created/updated success
        public static final String EXTRA_SUCCESS = "success";

        // failure error code
        public static final String ERROR_CODE = "error_code";

        // GUID of a note or notebook
        public static final String EXTRA_GUID = "guid";

        // OLD GUID of a note or notebook
        public static final String EXTRA_OLD_GUID = "old_guid";

        // title of a note or notebook
        public static final String EXTRA_TITLE = "title";

        // created time of a note or notebook
        public static final String EXTRA_CREATED_MS = "created_ms";

        // update time of a note or notebook
        public static final String EXTRA_UPDATED_MS = "updated_ms";

        // deleted time of a note or notebook
        public static final String EXTRA_DELETED_MS = "deleted_ms";

        // hash of a resource
        public static final String EXTRA_HASH = "hash";

        // list of bundles
        public static final String EXTRA_BUNDLE_LIST = "bundle_list";

        // content class
        public static final String CONTENT_CLASS = "CONTENT_CLASS";

        // value of note app data
        public static final String NOTEAPPDATA_VALUE = "NOTEAPPDATA_VALUE";

        // Guid of the associated note
        public static final String EXTRA_NOTE_GUID = "note_guid";

        public static final String EXTRA_LINKED_NOTEBOOK_GUID = "linked_notebook_guid";

        public static final String EXTRA_IS_EDITABLE = "is_editable";

        public static final String EXTRA_NOTE_TYPE = "note_type";
    }

    /**
     * Integer codes 1 to 4 for the kind of note change; 0 is not a defined type.
     */
    public static final class ExtraNoteUpdateType {

        public static final int NOTE_TYPE_NEW_NOTE = 1;
        public static final int NOTE_TYPE_NOTE_EDIT = 2;
        public static final int NOTE_TYPE_NOTE_DELETE = 3;
        public static final int NOTE_TYPE_NOTE_MOVE = 4;

        /**
         * Maps a code to its constant's name; any other value, including 0 or negatives, falls
         * through the switch and returns null.
         */
        public static String convertToString(int noteUpdateType) {
            switch (noteUpdateType) {
                case NOTE_TYPE_NEW_NOTE:
                    return "NOTE_TYPE_NEW_NOTE";
                case NOTE_TYPE_NOTE_EDIT:
                    return "NOTE_TYPE_NOTE_EDIT";
                case NOTE_TYPE_NOTE_DELETE:
                    return "NOTE_TYPE_NOTE_DELETE";
                case NOTE_TYPE_NOTE_MOVE:
                    return "NOTE_TYPE_NOTE_MOVE";
            }
            return null;
        }
    }

    /**
     * Error codes 0 to 8, with 0 meaning no error; they are plain ints, so callers compare by
     * value.
     */
    public static final class ExtraNoteErrorCode {
        public static final int NO_ERROR = 0;
        public static final int ERROR_NO_ACCOUNT = 1;
        public static final int ERROR_INVALID_REQUEST = 2;
        public static final int ERROR_SD_CARD_NOT_MOUNTED = 3;
        public static final int ERROR_UNKNOWN = 4;
        public static final int ERROR_NOTE_SIZE_TOO_BIG = 5;
        public static final int ERROR_SD_CARD_FULL = 6;
        public static final int ERROR_GUID_NOT_FOUND = 7;
        public static final int ERROR_NOTEBOOK_NOT_WRITEABLE = 8;
    }

    public static final String AUTHORITY = "com.evernote.evernoteprovider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final class NoteAttributesData {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "noteattrdata");
    }

    /**
     * Intent action to create a new note.
     */
    public static final String CREATE_NEW_NOTE = "com.evernote.action.CREATE_NEW_NOTE.bg";

    /**
     * Intent action to update a note.
     */
    public static final String UPDATE_NOTE = "com.evernote.action.UPDATE_NOTE.bg";

    /**
     * Intent action to delete a note.
     */
    public static final String DELETE_NOTE = "com.evernote.action.DELETE_NOTE.bg";

    public static final class Notes {
        /**
         * Private, and reached only through CONTENT_URI_ALL_ACCOUNT_CONTENTCLASS_NOTES, to which
         * ENAppDB appends the content class as a further segment.
         */
        private static final String _ALL_ACCOUNT_NOTES_CONTENTCLASS_PATH_ = "allaccountnotes/contentclass";

        public static final String _ALL_ACCOUNT_NOTES_PATH_ = "allaccountnotes";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "notes");

        public static final Uri CONTENT_URI_ALL_ACCOUNT_CONTENTCLASS_NOTES =
                Uri.withAppendedPath(AUTHORITY_URI, _ALL_ACCOUNT_NOTES_CONTENTCLASS_PATH_);

        public static final Uri CONTENT_URI_ALL_ACCOUNT_NOTES =
                Uri.withAppendedPath(AUTHORITY_URI, _ALL_ACCOUNT_NOTES_PATH_);
    }

    public static final class Resources {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "resources");
    }

    public static final class LinkedNotebooks {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "linkednotebooks");
    }

    public static final class LinkedNoteAttributesData {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "linkednoteattrdata");
    }


    public static final class LinkedNotes {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "linkednotes");
    }

    public static final class LinkedResources {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "linkedresources");
    }

    public static final class Preference {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "preference");
        public static final String USERNAME = "username";
        public static final String IS_LOGGED_IN = "is_loggedin";

    }

}
