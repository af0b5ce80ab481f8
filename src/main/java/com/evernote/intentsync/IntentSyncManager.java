/*
 * Connects an app's own notes to the Evernote app through intents. The static create, update and
 * delete methods record an app-id-to-guid mapping in IntentSyncManagerDB and start the Evernote
 * operation service. They then block on one shared Requester until a matching SAVE_NOTE_DONE
 * broadcast is handled or 10 seconds pass. Each broadcast runs as an AsyncTask on a single
 * response thread and is routed by action to the abstract callbacks. App data carries a
 * "length:json" IdInfo prefix (app id, guid, old guid), which is stripped before notes reach the
 * subclass. A note whose guid matches neither stored guid is treated as a copy: it gets a fresh
 * id, and its IdInfo is rewritten by an update queued on a separate single request thread.
 */
package com.evernote.intentsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses choose a content class and receive callbacks; the static API serializes its service
 * calls on CLASS_LOCK because the Requester tracks only one pending request at a time.
 */
public abstract class IntentSyncManager extends BroadcastReceiver {

  /** Implement this to return the content class your app is handling. */
  protected abstract String getContentClass();

  /**
   * A callback that gets called when a note is created or updated in Evernote.
   *
   * @param context App's context
   * @param note The note that was created or edited. The appdata and title are set to the content
   *     of the note.
   */
  protected abstract void onNoteUpdate(Context context, Note note);

  /**
   * A callback that gets called when a note is deleted from Evernote.
   *
   * @param context App's context
   * @param note The note that was deleted.
   */
  protected abstract void onNoteDelete(Context context, Note note);

  /**
   * A callback that gets called when a note has been uploaded.
   *
   * @param updateType Flag that describes the type of update.
   */
  protected void onNoteUpload(Context context, Note note, int updateType) {}

  /**
   * A callback that gets called when the user logs out of Evernote app or their Evernote account
   */
  protected void onLogoutDone(Context context) {}

  /** A callback that gets called when the Evernote app reports that a sync is done. */
  protected void onSyncDone(Context context, boolean result) {}

  /**
   * Creates a new note in Evernote. The note's content class must not be empty. An IdInfo holding
   * the note's id is prefixed to the given app data.
   *
   * @param context App's context
   * @param note The note that shall be created in evernote.
   * @throws EvernoteException if the Evernote service reports an error.
   * @return The unique note id you provided or the one generated for you if you did not provide one
   *     explicitly.
   */
  public static String create(Context context, Note note) throws EvernoteException {
    // Holding CLASS_LOCK for the whole call keeps a second create, update or delete from replacing
    // the Requester's pending note id and type before this call's response arrives.
    synchronized (CLASS_LOCK) {
      log("Creating note through create(). Note = " + note);
      if (TextUtils.isEmpty(note.getContentClass())) {
        throw new IllegalArgumentException(
            "You cannot create a note with an empty content class. Please add a content class to the the note by calling Note.setContentClass()");
      }
      // The generated id is written back into the caller's Note, so the same value is returned,
      // mapped in the DB and embedded in the IdInfo.
      if (TextUtils.isEmpty(note.mId)) {
        note.mId = generateId();
        log("\tNo evernote_id passed. Generating a new one. New evernote_id = " + note.mId);
      }
      Intent intent = new Intent("com.evernote.action.CREATE_NEW_NOTE.bg");
      intent.setClassName("com.evernote", "com.evernote.publicinterface.ENOperationService");
      intent.putExtra(Intent.EXTRA_TITLE, note.getTitle());
      // A file URI that fails to parse is logged and skipped; the remaining attachments are still
      // sent.
      if (note.getAttachments() != null) {
        ArrayList<Uri> uris = new ArrayList<Uri>(note.getAttachments().size());
        for (Attachment attachment : note.getAttachments()) {
          try {
            Uri uri = Uri.parse(attachment.getFileUri());
            uris.add(uri);
            log("\tAttached URI " + uri.toString() + " to " + note.mId);
          } catch (Exception e) {
            Log.e("IntentSyncManager", "failed to parse file uri to Uri");
          }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      }

      intent.putExtra("QUICK_SEND", true);
      intent.putExtra("CONTENT_CLASS", note.getContentClass());
      // The content class doubles as the app data key, and the same key is later used to read the
      // app data back from ENAppDB.
      intent.putExtra("NOTEAPPDATA_KEY", note.getContentClass());
      // The new IdInfo holds only the app id; the guid and old guid are filled in later by the
      // upload and save-done handlers. Example: a 7-character JSON {"a":1} and app data "abc"
      // become 7:{"a":1}abc.
      String appDataContent = appendIdInfoToAppData(note.getAppData(), new IdInfo(note.getId(), null, null));
      intent.putExtra("NOTEAPPDATA_VALUE", appDataContent);
      log("\tAttaching app data to Evernote note as " + appDataContent);
      if (note.getTags() != null) {
        intent.putExtra("TAG_NAME_LIST", note.getTags());
        log("\tAttaching tags = " + note.getTags());
      }

      // The mapping row is inserted with no guid before the request, so the broadcast handlers can
      // fill in the guid with updateMapping once the service reports it.
      IntentSyncManagerDB.insertMapping(context, note.mId);
      log("\tInserting guid mapping to DB : (" + note.mId + ", null)");

      log("\tMaking request to Evernote service ...");
      // Blocks up to 10 seconds. The request is matched by this id and the new-note type against
      // the SAVE_NOTE_DONE broadcast that consumeRequest receives.
      Intent resultIntent = sRequester.request(context, note.getId(), EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NEW_NOTE, intent);
      log("\t... Result received ...");

      // A null result means the wait timed out; an error_code extra means the service reported a
      // failure. Either case raises EvernoteException.
      throwIfErrorFound(resultIntent);
      log("\t... Success!");
      return note.mId;
    }
  }

  /**
   * Updates an existing note in Evernote. Note id and contentClass must not be empty. Title and
   * tags are only sent if not null. The given app data replaces the note's app data.
   *
   * @param context App's context
   * @param note The note to be modified. Note id and contentClass must not be empty.
   * @throws EvernoteException if the note's guid mapping could not be found in the local DB or the
   *     Evernote service reports an error.
   * @throws IllegalArgumentException if the note's content class is empty.
   */
  public static void update(Context context, Note note) throws EvernoteException {
    // Public callers always go through the path that merges in the IdInfo already stored for the
    // note.
    update(context, note, false);
  }

  //hasIdInfo - whether the note has idinfo or whether we just want the old one from evernote first
  private static void update(Context context, Note note, boolean hasIdInfo) throws EvernoteException {
    // hasIdInfo is true only when sendUpdateIdInfoRequest calls this from the request thread; that
    // call also blocks here, on the same lock as the public methods.
    synchronized (CLASS_LOCK) {
      log("Updating a note through update(). Note = " + note);
      if (TextUtils.isEmpty(note.getContentClass())) {
        throw new IllegalArgumentException(
            "You cannot create a note with an empty content class. Please add a content class to the the note by calling Note.setContentClass()");
      }

      log("\tFetching guid from internal DB ... ");
      // The update is addressed by guid, so a note created here whose guid has not yet been
      // recorded by a broadcast handler cannot be updated yet.
      String guid = IntentSyncManagerDB.getGuid(context, note.getId());
      if (guid == null) {
        throw new EvernoteException(
            "Couldn't find the evernote internal id mapping for the given id.", EvernoteContract.ExtraNoteErrorCode.ERROR_UNKNOWN);
      }
      log("\tFound guid! guid = " + guid);

      Intent intent = new Intent("com.evernote.action.UPDATE_NOTE.bg");
      intent.setClassName("com.evernote", "com.evernote.publicinterface.ENOperationService");

      intent.putExtra("note_guid", guid);
      if (note.getTitle() != null) {
        intent.putExtra(Intent.EXTRA_TITLE, note.getTitle());
      }
      if (note.getAttachments() != null) {
        ArrayList<Uri> uris = new ArrayList<Uri>(note.getAttachments().size());
        for (Attachment attachment : note.getAttachments()) {
          try {
            Uri uri = Uri.parse(attachment.getFileUri());
            uris.add(uri);
            log("\tAttaching URI = " + uri.toString());
          } catch (Exception e) {
            Log.e("IntentSyncManager", "failed to parse file uri to Uri");
          }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      }
      // When the mapping records a linked notebook guid, it is passed on the intent, and the
      // linked-notebook flag is used when reading the existing app data below.
      String linkedNbGuid = IntentSyncManagerDB.getLinkedNotebookGuid(context, note.getId());
      if (linkedNbGuid != null) {
        intent.putExtra("linked_notebook_guid", linkedNbGuid);
        log("\tSetting linked notebook guid = " + linkedNbGuid);
      }
      intent.putExtra("QUICK_SEND", true);
      intent.putExtra("CONTENT_CLASS", note.getContentClass());

      //find old app data stuff
      if (!hasIdInfo) {
        //note doesn't have idinfo!
        IdInfo idInfo;
        log("\tCaller didn't explicitly set an IdInfo. Setting it now.");
        // The stored app data is read so that its guid and old guid survive the update; only the
        // app id is replaced with the caller's id.
        String existingAppData = ENAppDB.getAppData(context, guid, note.getContentClass(), linkedNbGuid != null);
        idInfo = getIdInfoFromAppData(existingAppData);
        //set new evernote id so other copy is considered duplicate!
        idInfo.setEvernoteId(note.getId());
        log("\tSetting IdInfo to note = " + idInfo.toString());
        String appDataContent = appendIdInfoToAppData(note.getAppData(), idInfo);
        intent.putExtra("NOTEAPPDATA_VALUE", appDataContent);
      }
      else {
        //note has idinfo, it just wants to update its appdata
        log("\tCaller already set the IdInfo.");
        // In this branch the app data already carries an IdInfo prefix, written by overwriteIdInfo
        // in sendUpdateIdInfoRequest, so it is sent unchanged.
        intent.putExtra("NOTEAPPDATA_VALUE", note.getAppData());
      }
      log("\tFinal app data attached to note = " + note.getAppData());
      intent.putExtra("NOTEAPPDATA_KEY", note.getContentClass());
      if (note.getTags() != null) {
        intent.putExtra("TAG_NAME_LIST", note.getTags());
        log("\tAttaching tags = " + note.getTags());
      }
      log("\tMaking request to Evernote service ... ");
      Intent resultIntent =
          sRequester.request(context, note.getId(), EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_EDIT, intent);
      log("\t... Result received ... ");

      throwIfErrorFound(resultIntent);
      log("\t... Success!");
    }
  }

  /**
   * Deletes the note from evernote.
   *
   * @param context
   * @param noteId The id field of the note you want to delete.
   * @throws EvernoteException if the note's guid mapping was not found in the local DB or the
   *     Evernote service reports an error.
   */
  public static void delete(Context context, String noteId) throws EvernoteException {
    synchronized (CLASS_LOCK) {
      Log.d("IntentSyncManager", "delete :: " + noteId);
      // Deletion needs the service's guid; an id that was never mapped, or has no guid yet, raises
      // EvernoteException before any intent is sent.
      String guid = IntentSyncManagerDB.getGuid(context, noteId);
      if (guid == null) {
        throw new EvernoteException(
            "Couldn't find the evernote internal id mapping for the given id.", EvernoteContract.ExtraNoteErrorCode.ERROR_UNKNOWN);
      }
      String notebookGuid = IntentSyncManagerDB.getLinkedNotebookGuid(context, noteId);

      Intent i = new Intent();
      i.setClassName("com.evernote", "com.evernote.publicinterface.ENOperationService");
      i.setAction("com.evernote.action.DELETE_NOTE.bg");
      i.putExtra("note_guid", guid);
      if (notebookGuid != null) {
        i.putExtra("linked_notebook_guid", notebookGuid);
      }
      i.putExtra("QUICK_SEND", true);
      // Waits like create and update do, matched by note id and the delete type.
      Intent resultIntent = sRequester.request(context, noteId, EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_DELETE, i);
      throwIfErrorFound(resultIntent);
    }
  }

  /**
   * Tells you whether the user has logged in to Evernote app.
   *
   * @param context
   */
  public static boolean isUserLoggedIn(Context context) {
    Uri uri = EvernoteContract.Preference.CONTENT_URI.buildUpon().appendEncodedPath("is_loggedin").build();
    Cursor cursor = null;
    boolean isLoggedIn = false;
    try {
      // Any row at all counts as logged in; a null cursor, no rows, or a query exception all give
      // false.
      cursor = context.getContentResolver().query(uri, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        isLoggedIn = true;
      }
    } catch (Exception e) {
      Log.e("EN", "error while fetching user login status", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return isLoggedIn;
  }

  /**
   * Gives you the username of the user's Evernote account.
   *
   * @param context
   */
  public static String getUsername(Context context) {
    Uri uri = EvernoteContract.Preference.CONTENT_URI.buildUpon().appendEncodedPath("username").build();
    Cursor cursor = null;

    try {
      cursor = context.getContentResolver().query(uri, null, null, null, null);
      // The username is the first column of the first row; null is returned when there is no row
      // or the query fails.
      if (cursor != null && cursor.moveToFirst()) {
        String username = cursor.getString(0);
        return username;
      }
    } catch (Exception e) {
      Log.e("EN", "error while fetching username", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /** Returns the intent that opens Evernote app's login activity. */
  public static Intent getLoginActivityIntent() {
    Intent intent = new Intent("com.evernote.action.LOGIN");
    return intent;
  }

  /** Returns the intent to go to Evernote's account settings screen. */
  public static Intent getAccountSettingsIntent() {
    Intent intent = new Intent("com.evernote.action.SETTINGS");
    // This extra asks the settings activity to open directly on the account info fragment.
    // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
    intent.putExtra(":android:show_fragment", "com.evernote.ui.AccountInfoPreferenceFragment");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Returns all Evernote notes with content class your app is handling. This method will perform
   * the following operations in order: 1) Get all notes from Evernote 2) Resolve duplications 3)
   * Update the guid map DB for each note that has an evernote id 4) Return the list of those notes
   * with internal metadata stripped from app data.
   *
   * @param context
   * @param contentClass
   * @throws RetryException if the notes could not be read yet; try fetching again later.
   */
  public static List<Note> readAllNotes(Context context, String contentClass) throws RetryException {
    log("Reading all content class notes through readAllNotes() ... ");
    // A null result from ENAppDB is passed straight through as null rather than an empty list.
    List<Pair<Note, ENAppDB.NoteExtraData>> notes = ENAppDB.getAllNotes(context, contentClass);
    if (notes == null) {
      return null;
    }
    List<Note> cleanedNotes = new ArrayList<Note>(notes.size());

    String appData;
    IdInfo idInfo;
    for (Pair<Note, ENAppDB.NoteExtraData> p : notes) {
      ENAppDB.NoteExtraData extraData = p.second;
      Note n = p.first;
      if (n != null) {
        log("\tGot Note: " + n);
      }
      if (p.second != null) {
        log("\tNote extra metadata = " + extraData);
      }
      // Rows without a guid cannot be looked up in the app data table, so they are skipped.
      if (TextUtils.isEmpty(extraData.guid)) {
        continue;
      }
      appData = ENAppDB.getAppData(context, extraData.guid, contentClass, extraData.linkedNotebookGuid != null);
      log("\tFetched app data = " + appData);
      idInfo = getIdInfoFromAppData(appData);
      log("\tGot IdInfo = " + idInfo.toString());
      // This may give a copied note a fresh id in idInfo. Because that happens before localId is
      // read below, the copy is mapped and returned under its new id.
      updateIfDuplicate(context, extraData.guid, extraData.linkedNotebookGuid, n, idInfo);

      String localId = idInfo.getEvernoteId();
      // Only notes whose IdInfo holds an app id are returned; notes with app data but no such id
      // are left out.
      if (localId != null) {
        log("\tUpdating the guid mapping in readAllNotes() ... ");
        // insertMapping comes first so that a mapping row exists for updateMapping to fill with
        // the guid and linked notebook guid.
        IntentSyncManagerDB.insertMapping(context, localId);
        IntentSyncManagerDB.updateMapping(context, localId, extraData.guid, extraData.linkedNotebookGuid);
        ArrayList<Attachment> attachments =
            ENAppDB.getAttachments(context, extraData.guid, extraData.linkedNotebookGuid != null);
        n.mId = localId;
        // Callers get the app data with the IdInfo prefix removed and the app id set from that
        // prefix.
        n.setAppData(stripIdInfoFromAppData(appData));
        n.setAttachments(attachments);
        cleanedNotes.add(n);
      }
    }
    return cleanedNotes;
  }

  /**
   * Parses the note from the intent sent to the IntentSyncProxyActivity when the user chooses to
   * view the note. Returns null if the note cannot be found.
   *
   * @param context
   * @param viewIntent the intent sent to your proxy activity. You can get this intent by calling
   *     getIntent() inside the IntentSyncProxyActivity.
   */
  public static Note getNoteFromViewIntent(Context context, Intent viewIntent, String contentClass) {
    String guid = viewIntent.getStringExtra("note_guid");
    // The note guid must come from the view intent; without it the note cannot be looked up, so
    // null is returned.
    if (TextUtils.isEmpty(guid)) {
      Log.e("IntentSyncProxyActivity", "note guid was not passed");
      return null;
    }
    Pair<Note, ENAppDB.NoteExtraData> p = ENAppDB.getSingleNote(context, guid);
    if (p == null || p.first == null || p.second == null) {
      Log.e("IntentSyncProxyActivity", "Note failed to load");
      return null;
    }
    Note note = p.first;
    boolean isLN = p.second.linkedNotebookGuid != null;
    // The app id is not kept on the stored note row; it is parsed from the IdInfo prefix of the
    // app data, and then the prefix is removed.
    String appDataWithId = ENAppDB.getAppData(context, guid, contentClass, isLN);
    String evernoteId = getIdFromAppData(appDataWithId);
    String removedIdInfoAppData = stripIdInfoFromAppData(appDataWithId);
    note.setId(evernoteId);
    note.setAppData(removedIdInfoAppData);

    ArrayList<Attachment> attachments = ENAppDB.getAttachments(context, guid, isLN);
    note.setAttachments(attachments);

    return note;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Every broadcast is handed to one single-thread executor, so handlers run one after another
    // in arrival order and never on the receiver's calling thread.
    new OnReceiveTask(context, intent).executeOnExecutor(sResponseThreadExecutor);
  }

  /**
   * Non-static so that its handlers can call the enclosing receiver's abstract callbacks and
   * getContentClass().
   */
  private class OnReceiveTask extends AsyncTask<Object, Object, Object> {
    Context pContext;
    Intent pIntent;

    OnReceiveTask(Context context, Intent intent) {
      pContext = context;
      pIntent = intent;
    }

    @Override
    protected void onPreExecute() {
      // The helper service is started before the background work and stopped in onPostExecute, so
      // it runs for the span of each broadcast's handling.
      pContext.startService(new Intent(pContext, IntentSyncHelperService.class));
    }

    @Override
    protected Object doInBackground(Object... params) {
      // Calls this task's own onReceive below, not the enclosing receiver's, because the innermost
      // class declaring that method name is searched first.
      onReceive(pContext, pIntent);
      return null;
    }

    public void onReceive(Context context, Intent intent) {
      log("Received broadcast " + intent);

      if (intent == null) {
        return;
      }

      // Logout and sync-done broadcasts are handled before the content-class check, so every
      // subclass gets them whatever its content class.
      if ("com.evernote.action.LOGOUT_DONE".equals(intent.getAction())) {
        log("\tGot log out done broadcast");
        onLogoutDone(context);
        return;
      } else if ("com.evernote.action.SYNC_DONE".equals(intent.getAction())) {
        log("\tGot sync done broadcast");
        boolean success = intent.getBooleanExtra("success", false);
        onSyncDone(context, success);
        return;
      }

      if (!isForThisApp(intent)) {
        log("\tBroadcast is not for this app. Aborting.");
        return;
      }

      // Starts as an empty list so that an intent without bundle_list triggers no per-note
      // callbacks.
      ArrayList<Bundle> bundles = new ArrayList<Bundle>();
      if (intent.hasExtra("bundle_list")) {
        bundles = intent.getParcelableArrayListExtra("bundle_list");
      }

      if ("com.evernote.action.NOTE_UPDATED".equals(intent.getAction())) {
        log("\tGot ACTION_NOTE_UPDATED");
        for (Bundle bundle : bundles) {
          handleActionNoteUpdated(context, bundle);
        }
        return;
      } else if ("com.evernote.action.NOTE_UPLOADED".equals(intent.getAction())) {
        log("\tGot ACTION_NOTE_UPLOADED");
        for (Bundle bundle : bundles) {
          handleActionNoteUploaded(context, bundle);
        }
        return;
      } else if ("com.evernote.action.SAVE_NOTE_DONE".equals(intent.getAction())) {
        log("\tGot ACTION_SAVE_NOTE_DONE");
        handleActionSaveNoteDone(context, intent);
        return;
      }
    }

    @Override
    protected void onPostExecute(Object o) {
      pContext.stopService(new Intent(pContext, IntentSyncHelperService.class));
    }
  }

  /**
   * Runs queued IdInfo updates one at a time. It is separate from the response thread because each
   * queued update blocks until the response thread handles its SAVE_NOTE_DONE.
   */
  private static final ExecutorService sRequestThreadExecutor = Executors.newSingleThreadExecutor();

  /**
   * Runs the OnReceiveTask work for every broadcast in order of receipt.
   */
  private static final ExecutorService sResponseThreadExecutor = Executors.newSingleThreadExecutor();

  /**
   * Single shared instance; CLASS_LOCK keeps at most one request pending on it at a time.
   */
  private static final Requester sRequester = new Requester();

  /**
   * Pairs one outgoing service request with its SAVE_NOTE_DONE broadcast. request sets up a latch,
   * and the broadcast handler calls consumeRequest, which releases it when the note id and type
   * match.
   */
  private static class Requester {
    private CountDownLatch latch;
    private String noteId;
    private int requestType;
    /**
     * Volatile so the waiting thread sees the response written by the response thread after the
     * latch is released.
     */
    private volatile Intent response;

    Intent request(Context context, String noteId, int requestType, Intent serviceIntent) {
      // The fields are set and the service started under the monitor, so a consumeRequest on the
      // response thread cannot see the latch without the matching id and type.
      synchronized (this) {
        latch = new CountDownLatch(1);
        this.noteId = noteId;
        this.requestType = requestType;
        response = null;
        context.startService(serviceIntent);
      }
      if (latch != null) {
        try {
          // The wait happens outside the monitor so consumeRequest can take it. On timeout or
          // interrupt, response stays null and the caller sees it as "no response".
          latch.await(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
          // noop
        }
      }
      return response;
    }

    /**
     * A broadcast matches when its note_type equals the stored request type and the app id parsed
     * from its NOTEAPPDATA_VALUE equals the stored note id.
     */
    synchronized boolean isResponseFromPreviousRequest(Intent intent) {
      int requestTypeFromIntent = getRequestTypeFrom(intent);
      String idFromIntent = getIdFrom(intent);
      log("Checking if response is from previous request:");
      log("\trequestTypeFromIntent = " + requestTypeFromIntent + ", this.requestType = " + requestType
          + ", idFromIntent = " + idFromIntent + ", this.noteId = " + noteId);
      boolean isResponseFromPreviousRequest =
          requestTypeFromIntent == requestType && noteId.equals(getIdFrom(intent));
      return isResponseFromPreviousRequest;
    }

    synchronized boolean consumeRequest(Intent intent) {
      log("Attempting to consume request ...");
      // Before the first request, latch and noteId are null, so a broadcast is only logged and
      // ignored.
      if (intent != null && noteId != null && latch != null) {
        if (isResponseFromPreviousRequest(intent)) {
          // The response is stored before countDown so the woken waiter returns this intent, not
          // null.
          response = intent;
          latch.countDown();
          log("... Successfully consumed request.");
          return true;
        }
        log("... Failed to consume request. ");
        return false;
      }
      log("... Failed to consume request. response = " + intent + ", this.noteId = " + noteId
          + ", this.latch = " + latch);
      return false;
    }
  }

  private void handleActionNoteUpdated(Context context, Bundle bundle) {
    log("\t\tHandling note update from Evernote. Bundle = " + bundle);
    int updateType = getUpdateTypeFrom(bundle);
    log("\t\tupdateType = " + EvernoteContract.ExtraNoteUpdateType.convertToString(updateType));

    log("\t\tGetting Note with raw app data from Bundle...");
    // The app data keeps its IdInfo prefix here so the IdInfo can be parsed before it is stripped
    // below.
    Note note = getNoteFromWithRawAppData(context, bundle);
    if (note == null) return;

    log("\t\t... Success. Note = " + note);

    String guid = getNoteGuidFrom(bundle);
    log("\t\tguid = " + guid);
    IdInfo idInfo = getIdInfoFromAppData(note.getAppData());
    note.setAppData(stripIdInfoFromAppData(note.getAppData()));
    String linkedNotebookGuid = getLinkedNotebookGuidFrom(bundle);

    // For a copy, this replaces note's id with a fresh one and queues an update that rewrites the
    // IdInfo in Evernote.
    updateIfDuplicate(context, guid, linkedNotebookGuid, note, idInfo);

    if (updateType == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NEW_NOTE || updateType == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_EDIT) {

      log("\t\tNote has been created or edited from Evernote.");
      // Without an app id the note cannot be mapped or matched by the app, so no callback is made.
      if (note.mId == null) {
        log("\t\tnote is missing evernote_id! abort!");
        return;
      }

      log("\t\tReading attachments ...");
      note.setAttachments(
          ENAppDB.getAttachments(context, guid, linkedNotebookGuid == null ? false : true));
      log("\t\t... Done");

      log("\t\tUpdating the guid mappin: [" + note.getId() + ", " + guid + "]");
      // Records the guid reported by this broadcast against the app id, so later update and delete
      // calls can address the note.
      IntentSyncManagerDB.updateMapping(context, note.getId(), guid, linkedNotebookGuid);

      log("\t\tCalling onNoteUpdate() callback");
      onNoteUpdate(context, note);
    } else if (updateType == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_DELETE) {
      log("\t\tNote has been deleted from Evernote.");
      // The deleted note is looked up by guid in the local mapping; onNoteDelete is called only
      // for notes this app has mapped.
      String evernoteId = IntentSyncManagerDB.getLocalId(context, getNoteGuidFrom(bundle));
      log("\t\tDeleted note's guid = " + getNoteGuidFrom(bundle) + ", evernote_id = " + evernoteId);
      if (!TextUtils.isEmpty(evernoteId)) {
        log("\t\tCalling onNoteDelete() callback");
        onNoteDelete(context, note);
      }
    }
  }

  private void handleActionNoteUploaded(Context context, Bundle bundle) {
    log("\t\tHandling note upload. Fetching note from app data...");
    Note note = getNoteFromWithRawAppData(context, bundle);
    log("\t\tFound note: " + note);

    // Only a first upload stamps the new guid into the mapping and the IdInfo; later uploads go
    // straight to the callback.
    if (isNewNote(bundle)) {
      log("\t\tA new note has been uploaded.");
      String guid = getNoteGuidFrom(bundle);
      log("\t\tguid = " + guid);
      if (note != null && note.mId != null) {
        log("\t\tUpdating guid mapping = [" + note.mId + ", " + guid + "]");
        IntentSyncManagerDB.updateMapping(
            context, note.mId, guid, getLinkedNotebookGuidFrom(bundle));
      }

      log("\t\tUpdating the IdInfo of the note ...");
      // The guid is written into the IdInfo so later broadcasts can compare incoming guids against
      // it in isDuplicateCopy.
      IdInfo idInfo = getIdInfoFromAppData(note.getAppData());
      log("\t\tIdInfo from app data = " + idInfo.toString());
      idInfo.setGuid(guid);
      log("\t\tSetting guid to IdInfo = " + guid);
      note.setContentClass(getContentClass()); // double make sure !
      // The request works on a deep copy, so stripping note's app data below does not change what
      // is sent.
      sendUpdateIdInfoRequest(
          context, note, idInfo); // this also triggers a second update note
      // request
    }

    log("\t\tStripping internal metadata from appdata. Before stripping = " + note.getAppData());
    note.setAppData(stripIdInfoFromAppData(note.getAppData()));
    log("\t\tAfter stripping = " + note.getAppData());

    log("\t\tCalling onNoteUpload() callback");
    // The callback receives the app data without its IdInfo prefix, and the update type taken from
    // the bundle.
    onNoteUpload(context, note, getUpdateTypeFrom(bundle));
  }

  private void handleActionSaveNoteDone(Context context, Intent intent) {
    try {
      log("\t\tHandling saveNoteDone. Getting note from intent ...");
      Note note = getNoteWithRawAppDataFrom(context, intent);
      if (note == null) {
        Log.e("ENSyncManager", "invalid note received from SAVE_NOTE_DONE broadcast");
        return;
      }
      log("\t\t... found Note " + note);

      // This tells a broadcast answering this app's own pending request apart from one caused by
      // changes made elsewhere.
      boolean isResponse = sRequester.isResponseFromPreviousRequest(intent);
      log("\t\tResponse " + (isResponse ? "is" : "is not") + " from the last request we made.");
      String guid = getNoteGuidFrom(intent);
      log("\t\tguid = " + guid);
      IdInfo idInfo = getIdInfoFromAppData(note.getAppData());
      log("\t\tidInfo = " + idInfo.toString());

      // getUsn returns -1 when the note is not in ENAppDB, so a missing note never passes the usn
      // == 0 check below.
      int usn = getUsn(context, guid);
      log("\t\tusn = " + usn);

      if (isResponse) {
        // response to our own request: remember the guid as old guid if none is set yet
        if (TextUtils.isEmpty(idInfo.getOldGuid()) && usn == 0) {

          log("\t\tno old guid in IdInfo, adding guid = " + guid);
          idInfo.setOldGuid(guid);
          sendUpdateIdInfoRequest(context, note, idInfo);
        }
      } else {

        // check for duplicate copies
        updateIfDuplicate(context, guid, getLinkedNotebookGuidFrom(intent), note, idInfo);

        if (isNewNote(intent) || isUpdate(intent)) {
          log("\t\tThis is for a new note or an update to a note");
          // The note is reloaded from ENAppDB so the callback gets the stored title, attachments
          // and app data rather than only the broadcast extras.
          Pair<Note, ENAppDB.NoteExtraData> p = ENAppDB.getSingleNote(context, getNoteGuidFrom(intent));
          if (p == null || p.first == null || p.second == null) {
            Log.e("ENSyncManager", "note not found in evernote provider while processing SAVE_NOTE_DONE");
            return;
          }
          note.mAttachments = ENAppDB.getAttachments(context, p.second.guid, p.second.linkedNotebookGuid != null);
          note.mTitle = p.first.mTitle;
          note.mAppData = ENAppDB.getAppData(context, p.second.guid, getContentClass(), p.second.linkedNotebookGuid != null);
          // A stored note with no app data for this content class gets no callback; the method
          // returns through the finally block.
          if (TextUtils.isEmpty(note.mAppData)) {
            Log.e("ENSyncManager", "invalid content class note found in Evernote account (missing app data). Ignoring.");
            return;
          }
          note.mAppData = stripIdInfoFromAppData(note.mAppData);
          note.mContentClass = getContentClass();

          log("\t\tCalling onNoteUpdate() callback with note " + note);
          onNoteUpdate(context, note);

        } else if (isDelete(intent)) {
          log("\t\tThis is for a delete. Calling onNoteDelete() callback");
          onNoteDelete(context, note);
        }
      }

      // Runs for both own and foreign new-note and edit broadcasts, so the mapping follows the
      // guid the service reports.
      if (isNewNote(intent) || isUpdate(intent)) {

        String notebookGuid = getLinkedNotebookGuidFrom(intent);
        if (TextUtils.isEmpty(guid)) {
          Log.e("ENSyncManager", "invalid note (no guid) received from SAVE_NOTE_DONE broadcast");
        } else {
          log("\t\tUpdating guid mapping = [" + note.getId() + ", " + guid + "]");
          IntentSyncManagerDB.updateMapping(context, note.getId(), guid, notebookGuid);
        }
      }
    } finally {
      // Consuming in finally, after the mapping update, means a blocked create, update or delete
      // wakes only once the guid is recorded, and also wakes if handling above fails.
      log("\t\tConsuming request");
      // LAST thing we do
      sRequester.consumeRequest(intent);
    }
  }

  private boolean isDelete(Intent intent) {
    return getUpdateTypeFrom(intent) == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_DELETE;
  }

  private boolean isUpdate(Intent intent) {
    return getUpdateTypeFrom(intent) == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_EDIT;
  }

  private boolean isMove(Intent intent) {
    return getUpdateTypeFrom(intent) == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NOTE_MOVE;
  }

  private boolean isNewNote(Intent intent) {
    // Equivalent to comparing getIntExtra with a -1 default; the hasExtra check only makes the
    // missing case explicit.
    return intent.hasExtra("note_type")
        && intent.getIntExtra("note_type", -1) == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NEW_NOTE;
  }

  private boolean isNewNote(Bundle bundle) {
    return bundle.getInt("note_type", -1) == EvernoteContract.ExtraNoteUpdateType.NOTE_TYPE_NEW_NOTE;
  }

  private boolean isForThisApp(Intent intent) {
    // Requires an exact match of the CONTENT_CLASS extra with this subclass's content class; a
    // missing extra never matches.
    return intent.getStringExtra("CONTENT_CLASS") != null
        && intent.getStringExtra("CONTENT_CLASS").equals(getContentClass());
  }

  private String getNoteGuidFrom(Intent intent) {
    if (intent == null) return null;
    String noteGuid = intent.getStringExtra("note_guid");
    // Falls back to the "guid" key when "note_guid" is missing or empty, since either key may
    // carry the guid.
    if (TextUtils.isEmpty(noteGuid)) noteGuid = intent.getStringExtra("guid");
    return noteGuid;
  }

  private String getNoteGuidFrom(Bundle bundle) {
    if (bundle == null) return null;
    String noteGuid = bundle.getString("note_guid");
    if (TextUtils.isEmpty(noteGuid)) noteGuid = bundle.getString("guid");
    return noteGuid;
  }

  private String getLinkedNotebookGuidFrom(Bundle bundle) {
    if (bundle == null) return null;
    return bundle.getString("linked_notebook_guid");
  }

  private String getLinkedNotebookGuidFrom(Intent intent) {
    if (intent == null) return null;
    return intent.getStringExtra("linked_notebook_guid");
  }

  /**
   * Static so that the static Requester class can call it; -1 is returned for a null intent or a
   * missing note_type.
   */
  private static int getRequestTypeFrom(Intent intent) {
    if (intent == null) return -1;
    // this is to make requester work
    return intent.getIntExtra("note_type", -1);
  }

  private static String getIdFrom(Intent intent) {
    if (intent == null) return null;
    // this is to make requester work
    return getIdFromAppData(intent.getStringExtra("NOTEAPPDATA_VALUE"));
  }

  /**
   * Returns the app data with its IdInfo prefix still present. Returns null when no app id is
   * found in either the extras or the app DB.
   */
  protected Note getNoteWithRawAppDataFrom(Context context, Intent intent) {
    if (intent == null) return null;
    String noteGuid = intent.getStringExtra("note_guid");
    String title = intent.getStringExtra("title");
    String contentClass = intent.getStringExtra("CONTENT_CLASS");
    String appData = intent.getStringExtra("NOTEAPPDATA_VALUE");
    // The DB is consulted only when the extra is absent; an extra that is present but empty is
    // kept as is.
    if (!intent.hasExtra("NOTEAPPDATA_VALUE")) {
      appData = ENAppDB.getAppData(context, noteGuid, contentClass);
    }
    String evernoteId = getIdFromAppData(appData);
    if (TextUtils.isEmpty(evernoteId)) {
      evernoteId = getIdFromAppDB(context, intent.getStringExtra("note_guid"));
    }
    if (TextUtils.isEmpty(evernoteId)) return null;

    Note note = new Note();
    note.mId = evernoteId;
    note.setContentClass(contentClass);
    note.setAppData(appData);
    note.setTitle(title);
    return note;
  }

  private Note getNoteFrom(Context context, Intent intent) {
    if (intent == null) return null;
    String noteGuid = intent.getStringExtra("note_guid");
    String title = intent.getStringExtra("title");
    String contentClass = intent.getStringExtra("CONTENT_CLASS");
    String appData = intent.getStringExtra("NOTEAPPDATA_VALUE");
    if (!intent.hasExtra("NOTEAPPDATA_VALUE")) {
      appData = ENAppDB.getAppData(context, noteGuid, contentClass);
    }
    String evernoteId = getIdFromAppData(appData);
    if (TextUtils.isEmpty(evernoteId)) {
      evernoteId = getIdFromAppDB(context, intent.getStringExtra("note_guid"));
    }
    if (TextUtils.isEmpty(evernoteId)) return null;

    Note note = new Note();
    note.mId = evernoteId;
    note.setContentClass(contentClass);
    // Same lookup as getNoteWithRawAppDataFrom, but the IdInfo prefix is removed from the app
    // data.
    note.setAppData(stripIdInfoFromAppData(appData));
    note.setTitle(title);
    return note;
  }

  private Note getNoteFromWithRawAppData(Context context, Bundle bundle) {
    if (bundle == null) return null;
    String title = bundle.getString("title");
    String contentClass = bundle.getString("CONTENT_CLASS");
    String appData = bundle.getString("NOTEAPPDATA_VALUE");
    long updatedMS = bundle.getLong("updated_ms");
    long createdMS = bundle.getLong("created_ms");
    long deletedMS = bundle.getLong("deleted_ms");

    // When the bundle's app data has no id, the id is read from the app data stored under the
    // bundle's guid.
    String evernoteId = getIdFromAppData(appData);
    if (TextUtils.isEmpty(evernoteId)) {
      evernoteId = getIdFromAppDB(context, getNoteGuidFrom(bundle));
    }

    // The content class falls back to this subclass's own when the bundle lacks one.
    if (TextUtils.isEmpty(contentClass)) contentClass = getContentClass();

    Note note = new Note();
    // The Note is returned even when no app id was found, leaving mId null; callers check this
    // themselves.
    note.mId = evernoteId;
    note.setContentClass(contentClass);
    note.setAppData(appData);
    note.setTitle(title);
    // Missing timestamps read as 0, so the latest of the three wins. Example: updated 0, created
    // 1000, deleted 0 gives 1000.
    note.setUpdated(Math.max(updatedMS, Math.max(createdMS, deletedMS)));
    return note;
  }

  private Note getNoteFrom(Context context, Bundle bundle) {
    Note note = getNoteFromWithRawAppData(context, bundle);
    if (note != null && note.getAppData() != null) {
      note.setAppData(stripIdInfoFromAppData(note.getAppData()));
    }
    return note;
  }

  private int getUpdateTypeFrom(Bundle bundle) {
    if (bundle == null) return -1;
    // -1 is returned for a null bundle or a missing note_type.
    return bundle.getInt("note_type", -1);
  }

  private int getUpdateTypeFrom(Intent intent) {
    if (intent == null) return -1;
    return intent.getIntExtra("note_type", -1);
  }

  /** Prefixes the app data with the IdInfo JSON as "length:json". */
  private static String appendIdInfoToAppData(String content, IdInfo idInfo) {
    try {
      log("\t\t\t--> Appending IdInfo (" + idInfo + ") to appdata (" + content + ")");
      // Null content is treated as empty so the result is just the prefix and JSON.
      if (content == null) {
        content = "";
      }
      String jsonStr = idInfo.toJSONString();
      // invalid idInfo
      if (TextUtils.isEmpty(jsonStr)) {
        logE("\t\t\t    idInfo.toJSONString() is empty", new IllegalArgumentException("IdInfo is invalid"));
        // An IdInfo that yields no JSON leaves the content unprefixed rather than writing a
        // zero-length prefix.
        return content;
      }
      // Example: JSON {"a":1} of length 7 and content "abc" give 7:{"a":1}abc; the length lets
      // readers find where the JSON ends without parsing it.
      String result = jsonStr.length() + ":" + (jsonStr + content);
      log("\t\t\t    append result = " + result);
      return result;
    } catch (Throwable e) {
      logE("\t\t\t    append failed!", e);
    }
    // Any failure falls back to the content without a prefix.
    return content;
  }

  private String getIdFromAppDB(Context context, String guid) {
    log("\t\t\t--> Parsing evernote_id from Evernote SQLite DB");
    // Reads app data by guid under this subclass's content class, then parses the app id from its
    // prefix.
    String garbage = ENAppDB.getAppData(context, guid, getContentClass());
    log("\t\t\t    appData = " + garbage);
    return getIdFromAppData(garbage);
  }

  static String getIdFromAppData(final String appData) {
    log("\t\t\t--> Parsing evernote_id from app data : " + appData);
    // getIdInfoFromAppData returns an IdInfo on every path shown, so null comes back only when
    // that IdInfo has no app id.
    IdInfo idInfo = getIdInfoFromAppData(appData);
    if (idInfo != null) {
      return idInfo.getEvernoteId();
    }
    return null;
  }

  static IdInfo getIdInfoFromAppData(final String appData) {
    log("\t\t\t--> Parsing IdInfo from app data : " + appData);
    if (TextUtils.isEmpty(appData)) {
      log("\t\t\t    Failed. app data is empty.");
      return new IdInfo(null, null, null);
    }
    // The first colon ends the length field, since the decimal length itself contains no colon.
    int delIndex = appData.indexOf(":");
    if (delIndex == -1) {
      return new IdInfo(null, null, null);
    }
    log("\t\t\t    delimeter index = " + delIndex);
    String lenStr = appData.substring(0, delIndex);
    int jsonLen = -1;
    try {
      // App data without a numeric prefix, such as "x:y", fails to parse here and yields an empty
      // IdInfo below.
      jsonLen = Integer.parseInt(lenStr);
    } catch (NumberFormatException e) {
      logE("\t\t\t    Failed to parse length!", e);
    }

    if (jsonLen > 0) {
      int jsonStartIndex = delIndex + 1;
      log("\t\t\t    jsonStartIndex = " + jsonStartIndex);
      // Example: for 7:{"a":1}abc, delIndex is 1, the JSON starts at 2 and spans 7 characters up
      // to index 9, giving {"a":1}.
      String jsonStr = appData.substring(jsonStartIndex, (jsonStartIndex + jsonLen));
      log("\t\t\t    jsonStr = " + jsonStr);
      IdInfo idInfo = new IdInfo(jsonStr);
      log("\t\t\t    idInfo = " + idInfo);
      return idInfo;
    }
    return new IdInfo(null, null, null);
  }

  static String stripIdInfoFromAppData(final String appData) {
    log("\t\t\t---> stripping idInfo from app data = " + appData);
    if (TextUtils.isEmpty(appData)) {
      // Null or empty app data is returned unchanged.
      return appData;
    }
    int delIndex = appData.indexOf(":");
    if (delIndex == -1 || delIndex >= appData.length()) {
      return appData;
    }
    String lenStr = appData.substring(0, delIndex);
    int jsonLen = -1;
    try {
      jsonLen = Integer.parseInt(lenStr);
    } catch (NumberFormatException e) {
      // no length prefix, app data is returned as is
    }

    if (jsonLen > 0) {
      int jsonStartIndex = delIndex + 1;
      // Continuing the example 7:{"a":1}abc, the substring from index 9 is "abc".
      String result = appData.substring(jsonStartIndex + jsonLen);
      log("\t\t\t    result = " + result);
      return result;
    }
    // A missing, non-numeric or zero length leaves the app data as it is.
    return appData;
  }

  static String overwriteIdInfo(String appData, IdInfo info) {
    log("\t\t\t--> overwriting idInfo (" + info + ") to appData = " + appData);
    // Stripping first keeps the result to one prefix: any existing IdInfo is replaced, not
    // stacked.
    String stripped = stripIdInfoFromAppData(appData);
    String overwritten = appendIdInfoToAppData(stripped, info);
    log("\t\t\t    result = " + overwritten);
    return overwritten;
  }

  private static int getUsn(Context context, String guid) {
    Pair<Note, ENAppDB.NoteExtraData> p = ENAppDB.getSingleNote(context, guid);
    int usn = -1;
    if (p != null && p.first != null) {
      // -1 signals that the note was not found in ENAppDB.
      usn = p.first.mUsn;
    }
    return usn;
  }

  private static String generateId() {
    // A random UUID string, used both for new notes and for ids given to duplicate copies.
    return UUID.randomUUID().toString();
  }

  private static void throwIfErrorFound(Intent resultIntent) throws EvernoteException {
    // A null result is what Requester.request returns when no matching broadcast arrived within
    // the wait.
    if (resultIntent == null) {
      throw new EvernoteException("No response received from the Evernote service.", EvernoteContract.ExtraNoteErrorCode.ERROR_UNKNOWN);
    }
    if (resultIntent.hasExtra("error_code")) {
      // The service's error code is passed through on the exception.
      throw new EvernoteException(resultIntent.getIntExtra("error_code", EvernoteContract.ExtraNoteErrorCode.ERROR_UNKNOWN));
    }
  }

  private static boolean isDuplicateCopy(String guid, IdInfo idInfo){
    // A copy has an IdInfo that records at least one guid, neither of which equals the note's
    // current guid. Example: guid g2 with stored guid g1 and no old guid is a copy; an IdInfo with
    // neither guid set is never one.
    return !TextUtils.isEmpty(guid) && idInfo != null &&
        (idInfo.getGuid() != null || idInfo.getOldGuid() != null) &&
            !guid.equals(idInfo.getGuid()) && !guid.equals(idInfo.getOldGuid());
  }

  //triggers update request
  private static void sendUpdateIdInfoRequest(final Context context, Note n, final IdInfo idInfo) {
    try {
      log("\t\tScheduling IdInfo update request on the executor. Request : Note = " + n + " IdInfo = " + idInfo.toString());
    } catch (Throwable e) {
    }
    // The copy isolates the queued request from later changes the caller makes to n, such as
    // stripping its app data.
    final Note note = n.deepCopy();
    // Queued on the request thread so the broadcast handler that called this can finish and
    // consume its own request without waiting for this update's response.
    sRequestThreadExecutor.execute(new Runnable() {
      @Override
      public void run() {
        log("[IdInfo update thread] Starting IdInfo update request!");
        // The IdInfo is written into the copy's app data just before sending; update then sends it
        // unchanged because hasIdInfo is true.
        note.setAppData(overwriteIdInfo(note.getAppData(), idInfo));
        try {
          // Failures are only logged, since there is no caller left to report them to.
          update(context, note, true);
        } catch (Exception e) {
          logE("Exception while updating IdInfo", e);
        }
        log("[IdInfo update thread] Done.");
      }
    });
  }

  private static void updateIfDuplicate(final Context context, String guid,
      String linkedNotebookGuid, Note note, IdInfo idInfo) {
    log("\t\tchecking if duplicate ...");
    // Both idInfo and note are changed in place, so callers go on with the new id and guid.
    if (isDuplicateCopy(guid, idInfo)) {
      log("\t\tThis is a duplicate copy!");
      // give the copy its own evernote id
      String newId = generateId();
      log("\t\tGenerated new evernote id = " + newId);
      idInfo.setEvernoteId(newId);
      log("\t\tSetting guid " + guid + " to IdInfo.");
      idInfo.setGuid(guid); //use new guid!
      // Clearing the old guid and setting the current guid means later broadcasts for this copy no
      // longer look like duplicates.
      idInfo.setOldGuid(null);
      note.setId(newId);
      // The mapping is updated before the IdInfo rewrite is queued, so the update call can find
      // the guid for the new id.
      IntentSyncManagerDB.updateMapping(context, note.getId(), guid, linkedNotebookGuid);
      log("\t\tUpdated the guid mapping ... ");
      sendUpdateIdInfoRequest(context, note, idInfo);
    }
  }

  /**
   * Guards create, update and delete, including the updates run on the request thread.
   */
  private static final Object CLASS_LOCK = new Object();

  private static final String APP_DATA_DELIM = ":";

  /**
   * Checked exception declared by readAllNotes for callers that should retry the read later.
   */
  public static class RetryException extends Exception {}

  private static void log(String log) {
    // Debug-level log lines are tagged with the class's simple name.
    Log.d(IntentSyncManager.class.getSimpleName(), log);
  }

  private static void logE(String log, Throwable t) {
    Log.e(IntentSyncManager.class.getSimpleName(), log, t);
  }
}
