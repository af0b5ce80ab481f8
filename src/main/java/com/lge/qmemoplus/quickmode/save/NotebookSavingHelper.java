/*
 * Writes a captured image file into a notebook app through its content provider, in two inserts:
 * first a note row, then an entry row that points at the image and carries the new note's id.
 * pushToNotebook runs both inserts in order. When the note insert fails, it posts a toast to the
 * main thread, with a message picked from the error code. Each insert is a batch of one operation,
 * and the new id is read from the last segment of the returned URI.
 */
package com.lge.qmemoplus.quickmode.save;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;

import java.io.File;
import java.util.ArrayList;

public class NotebookSavingHelper {

    private static final String TAG = NotebookSavingHelper.class.getSimpleName();
    private static final String AUTHORITY = "com.lge.Notebook.provider.SaveNotebook";
    private static final Uri DAILYJOURNAL_TABLE_CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/notes");
    private static final Uri ENTRY_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/notes" + "/entry");
    private static final String NOTE_ENTRY_TABLE_NOTEBOOK_TITLE = "notebook_title";
    private static final String NOTEBOOK_TABLE_MODIFIED_DATE = "time";
    private static final String NOTE_ENTRY_TABLE_MODIFIED_DATE = "modified_date";
    private static final String ATTACHED_IMAGE = "attached_image1";
    private static final String ATTACHED_IMAGE_SET = ATTACHED_IMAGE + "_set";
    private static final String NOTE_ID = "note_id";
    /**
     * Codes compared against the note id. Only NOTEBOOK_ERROR is produced in this class; the
     * others can arrive only as the number that ends the provider's result URI.
     */
    public static final int NOTEBOOK_ERROR = -1;
    public static final int NOTEBOOK_ERROR_EXCEED_PAGES = -2001;
    public static final int NOTEBOOK_ERROR_NOT_INITIALIZED = -2002;
    public static final int NOTEBOOK_ERROR_STORAGE_FULL = -2004;

    private Context mContext;
    /**
     * Holds the last chosen failure text. The posted toast reads this field when it runs, not when
     * it is posted.
     */
    private CharSequence mErrorMsg = "";

    public NotebookSavingHelper(Context context) {
        super();
        mContext = context;
    }

    /**
     * Returns true only when both inserts succeed. A note id of 0 or less counts as failure, while
     * an entry id of 0 or more counts as success. A failed entry insert returns false with no
     * toast.
     */
    public boolean pushToNotebook(File file) {
        boolean result = false;

        // write Notebook and returns note id.
        long noteId = insertNote();
        if (noteId > 0) {
            // write Notebook/entry with note_id and returns entry id.
            long entryId = insertEntry(noteId, file.getAbsolutePath());

            if (entryId >= 0) {
                result = true;
            }

        } else {
            // Generic failure text, replaced below for the three known codes; for example, -2001
            // shows the page-limit message.
            mErrorMsg = mContext.getResources().getText(R.string.notebook_saving_fail);
            if (noteId == NOTEBOOK_ERROR_EXCEED_PAGES) {
                Log.d(TAG, "NOTEBOOK_ERROR_EXCEED_PAGES");
                mErrorMsg = mContext.getResources().getText(R.string.notebook_page_exceed);
            } else if (noteId == NOTEBOOK_ERROR_STORAGE_FULL) {
                Log.d(TAG, "NOTEBOOK_ERROR_STORAGE_FULL");
                mErrorMsg = mContext.getResources().getText(R.string.not_enough_internal_storage);
                // Storage-full returns here, before the toast is posted, so this case shows no
                // message.
                return result;
            } else if (noteId == NOTEBOOK_ERROR_NOT_INITIALIZED) {
                Log.d(TAG, "NOTEBOOK_ERROR_NOT_INITIALIZED");
                mErrorMsg = mContext.getResources().getText(R.string.notebook_not_initialized);
            }
            // Posting to the main looper lets this method run on a worker thread while the Toast
            // is still shown on the UI thread.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mErrorMsg)) {
                        Toast.makeText(mContext,
                                mErrorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return result;
    }

    /**
     * Inserts a note row stamped with the current time in milliseconds and the localized notebook
     * title. Returns the id parsed from the first result's URI, or NOTEBOOK_ERROR if the batch
     * throws or returns no result.
     */
    public long insertNote() {
        ContentResolver cr = mContext.getContentResolver();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Long timeMillis = Long.valueOf(System.currentTimeMillis());
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(DAILYJOURNAL_TABLE_CONTENT_URI);
        builder.withValue(NOTEBOOK_TABLE_MODIFIED_DATE, timeMillis);
        builder.withValue(NOTE_ENTRY_TABLE_NOTEBOOK_TITLE, mContext.getString(R.string.notebook_title));
        if (builder != null) {
            operations.add(builder.build());
        }

        try {
            ContentProviderResult[] results = cr.applyBatch(AUTHORITY,
                    operations);
            if (results != null && results.length >= 1) {
                // ContentUris.parseId reads the last path segment as a long, so a URI ending in
                // /42 gives 42 and a URI with no segment gives -1.
                long id = ContentUris.parseId(results[0].uri);
                return id;
            }

        } catch (RemoteException e) {
            Log.d(TAG, "" + e.getMessage());
            return NOTEBOOK_ERROR;
        } catch (OperationApplicationException e) {
            Log.d(TAG, "" + e.getMessage());
            return NOTEBOOK_ERROR;
        }

        return NOTEBOOK_ERROR;
    }

    /**
     * Inserts an entry row linked by note_id, with the current time, the image path and the
     * image's _set column at 0. Returns its id the same way insertNote does, including
     * NOTEBOOK_ERROR on failure.
     */
    public long insertEntry(long noteId, String filePath) {
        Long timeMillis = Long.valueOf(System.currentTimeMillis());
        File attachedFile = new File(filePath);

        ContentResolver cr = mContext.getContentResolver();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ENTRY_CONTENT_URI);
        builder.withValue(NOTE_ID, noteId);
        builder.withValue(NOTE_ENTRY_TABLE_MODIFIED_DATE, timeMillis);
        // Passing the path through File normalizes it, for example by dropping duplicate or
        // trailing separators.
        builder.withValue(ATTACHED_IMAGE, attachedFile.getPath());
        builder.withValue(ATTACHED_IMAGE_SET, 0);

        if (builder != null) {
            operations.add(builder.build());
        }

        try {
            ContentProviderResult[] results = cr.applyBatch(AUTHORITY,
                    operations);
            if (results != null && results.length >= 1) {
                long id = ContentUris.parseId(results[0].uri);
                return id;
            }

        } catch (RemoteException e) {
            Log.d(TAG, "" + e.getMessage());
            return NOTEBOOK_ERROR;
        } catch (OperationApplicationException e) {
            Log.d(TAG, "" + e.getMessage());
            return NOTEBOOK_ERROR;
        }

        return NOTEBOOK_ERROR;
    }
}
