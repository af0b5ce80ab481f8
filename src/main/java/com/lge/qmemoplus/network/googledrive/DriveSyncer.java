/*
 * Synchronizes memos, their attached media and drawings, and coloring designs between the local
 * database and the Google Drive app data folder. performSync runs a full sync when no change id is
 * stored, otherwise it reads the Drive change list and merges each changed memo by comparing
 * modified times; it then removes pending deletions, uploads memos waiting for upload, syncs My
 * Design items on pen devices and stores the next change id. A memo lives on Drive as one memo
 * info file plus separate media files tied to it by Drive ids; uploads send media before the info
 * file, and downloads look media up in a map of Drive files keyed by id. A sync status on each
 * memo records progress, and most failures put it back to needed so a later run retries.
 * onBackOffStop sets the interrupted flag, which the loops check and turn into a
 * DriveInterruptException.
 */
package com.lge.qmemoplus.network.googledrive;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Property;
import com.lge.qmemoplus.compatible.JsonManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.MyDesignSyncManager;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Fileable;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPackage;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.reminder.ReminderUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Uses mContext, mProvider, mAccount and mService from the superclass, all set in the constructor.
 * mLargestChangeId is the state shared across a run: getChangedFiles can raise it while reading
 * pages, and storeLargestChangeId moves it past the server's latest change and persists it per
 * account.
 */
class DriveSyncer extends DriveSync {
    private static final String LOG_TAG = DriveSyncer.class.getSimpleName();
    // Fields can be return from about resource by Google Drive API service
    private static final String ABOUT_GET_FIELDS = "largestChangeId";
    /**
     * Change id the next partial sync starts from; performSync treats -1 as "nothing stored yet"
     * and runs a full sync instead.
     */
    private long mLargestChangeId;
    /**
     * Every Drive call in this class goes through this manager, which receives this syncer as its
     * constructor argument.
     */
    private DriveRequestManager mRequestManager;

    private JsonManager mJsonManager;
    private MemoFacade mMemoFacade;
    private CategoryFacade mCategoryFacade;

    /**
     * The stored change id is loaded here, so the choice between full and partial sync is fixed
     * when the syncer is built.
     */
    public DriveSyncer(Context context, ContentProviderClient client, Account account) {
        mContext = context;
        mProvider = client;
        mAccount = account;
        // The app data scope matches the 'appdata' parent that getQuery filters on and that each
        // upload sets, so all files read or written here sit in that hidden folder.
        mService = getDriveService("https://www.googleapis.com/auth/drive.appdata");
        mLargestChangeId = getLargestChangeId(mContext, mAccount);
        mCategoryFacade = new CategoryFacade(context);
        mMemoFacade = new MemoFacade(context);
        mJsonManager = new JsonManager(context);
        mRequestManager = new DriveRequestManager(this);
    }

    /**
     * Asks Drive for its largest change id and stores one past it, so the next partial sync starts
     * after everything already handled in this run.
     */
    private void storeLargestChangeId() {
        // -2 marks "no answer from the server" and is kept apart from -1, which performSync reads
        // as "no id stored".
        long newLargestChangeID = -2L;
        try {
            About about = (About) mRequestManager
                    .execute(mService.about().get().setFields(ABOUT_GET_FIELDS));
            if (about != null) {
                newLargestChangeID = about.getLargestChangeId();
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "storeLargestChangeId, there is IOException " + e);
            newLargestChangeID = -2L;
        }

        // On failure the value is reloaded rather than advanced. Example: stored 50, server
        // answers 57, giving 57 + 1 = 58; if getChangedFiles had already raised the field to 57,
        // the check 57 <= 57 still holds and the result is again 58.
        if (newLargestChangeID == -2L) {
            mLargestChangeId = getLargestChangeId(mContext, mAccount);
        } else if (mLargestChangeId <= newLargestChangeID) {
            // next sync starts from the change after the latest known one
            mLargestChangeId = newLargestChangeID + 1L;
        }
        // Update largest change id in preferences.
        SharedPreferences settings = mContext.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // The key carries the account name, so each account keeps its own position in the change
        // list.
        edit.putLong("largest_change_" + mAccount.name, mLargestChangeId);
        // commit writes synchronously, so the id is on disk before performSync logs completion.
        edit.commit();
    }

    /**
     * Only pulls Drive files into the database; the deletion, upload and My Design steps that
     * follow it are run by performSync.
     */
    public void performFullSync() throws GoogleJsonResponseException, DriveInterruptException {
        storeAllDriveFiles();
    }

    public void performSync() throws GoogleJsonResponseException, DriveInterruptException {
        if (mService == null) {
            return;
        }
        // Captured before getChangedFiles can raise mLargestChangeId while paging.
        long targetChangeId = mLargestChangeId;
        int deleted = mMemoFacade.deleteEmptyMemos();
        Log.d(LOG_TAG, "[performSync] Performing sync changeId : "
                + mLargestChangeId + " Deleted Memo : " + deleted);
        if (targetChangeId == -1L) {
            // Full sync when no change id is stored yet
            Log.d(LOG_TAG, "[performSync] Full sync");
            performFullSync();
        } else {
            // Normal sync from Google Drive server side
            // firstly check server side latest changed files
            Map<String, File> driveChangeFile = getChangedFiles(targetChangeId);
            Log.d(LOG_TAG, "[performSync] Partial sync / server changed file count : "
                    + driveChangeFile.size());
            // get all media files from drive for the partial sync
            Map<String, File> allDriveFiles;
            // Media files are fetched as a whole because a changed memo info file can point at
            // media that did not change themselves and so are absent from the change list.
            allDriveFiles = getMemoObjectFilesFromDrive();
            //secondly check client side updated files
            MemoDeleteManager memoDeleteManager = new MemoDeleteManager(mContext, true);
            List<Memo> clientMemos = mMemoFacade.getMemosForSync(mAccount.name);

            Log.d(LOG_TAG, "[performSync] Partial sync / total memo count " + clientMemos.size());

            for (Memo clientMemo : clientMemos) {
                // check whether the memo is in the server change list
                final String fileId = clientMemo.getDriveId();
                // containsKey is checked before get because getChangedFiles stores a null value
                // for a deleted file; a present key with a null value means the server deleted the
                // memo.
                if (driveChangeFile.containsKey(fileId)) {
                    final File driveChange = driveChangeFile.get(fileId);
                    if (driveChange != null) {
                        // has modification from server
                        mergeFiles(clientMemo, driveChange, allDriveFiles);
                    } else {
                        // has deletion from server
                        memoDeleteManager.deleteMemo(clientMemo, false);
                    }
                    // Handled entries are removed so that whatever is left in the change map is
                    // treated below as new on the server.
                    driveChangeFile.remove(clientMemo.getDriveId());
                }
            }
            // remaining changed files are new on server, insert them to database
            allDriveFiles.putAll(driveChangeFile);
            insertNewDriveFiles(allDriveFiles);
        }

        // Runs after the merges, so memos a merge failed on and set back to needed can be picked
        // up by the upload step that follows.
        removeDeletedData();
        uploadNewLocalFilesToDrive();

        // sync my design only on pen supported devices
        if (SystemPropertyInfoUtils.isPenSupported(mContext.getApplicationContext())) {
            syncMyDesign();
        }

        // store the largest change id so the next sync can resume from it
        storeLargestChangeId();
        Log.d(LOG_TAG, "[performSync] Done performing sync");
    }

    /**
     * Lists unlocked and locked media files; if building the request throws, request stays null
     * and getDriveMap returns an empty map.
     */
    private Map<String, File> getMemoObjectFilesFromDrive() {
        Drive.Files.List request = null;
        ArrayList<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add("file/mlqm");
        mimeTypes.add("file/lmlqm");

        try {
            request = mService.files().list().setQ(getQuery(mimeTypes));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getDriveMap(request);

    }

    /**
     * Collects changed files keyed by Drive id, paging 1000 entries at a time; a deleted file maps
     * to null and a later entry for the same id replaces an earlier one.
     */
    private Map<String, File> getChangedFiles(long lastDeviceId) {
        // get changed files by paging, maximum 1000 entries per request
        Map<String, File> changedFiles = new HashMap<String, File>();
        Drive.Changes.List request = null;
        try {
            request = mService.changes().list().setStartChangeId(lastDeviceId);
            request.setMaxResults(1000);
        } catch (IOException e) {
            Log.d(LOG_TAG, "[getChangedFiles] " + e);
        }

        do {
            ChangeList changes = (ChangeList) mRequestManager.execute(request);
            // -2 is below any real id, so a page with no response never changes mLargestChangeId.
            long newLastDeviceId = -2L;

            if (changes != null) {
                Log.d(LOG_TAG, "[getChangedFiles] ChangeList size is " + changes.size() + "items");
                newLastDeviceId = changes.getLargestChangeId();
                for (Change change : changes.getItems()) {
                    // Deletions are recorded before the file is inspected, because a deleted
                    // change is read without looking at its file.
                    if (change.getDeleted()) {
                        changedFiles.put(change.getFileId(), null);
                    } else if ("file/jlqm".equals(change.getFile().getMimeType())) {
                        changedFiles.put(change.getFileId(), change.getFile());
                    } else if ("file/mlqm".equals(change.getFile().getMimeType())) {
                        changedFiles.put(change.getFileId(), change.getFile());
                    } else if ("file/ljlqm".equals(change.getFile().getMimeType())) {
                        changedFiles.put(change.getFileId(), change.getFile());
                    } else if ("file/lmlqm".equals(change.getFile().getMimeType())) {
                        changedFiles.put(change.getFileId(), change.getFile());
                    } else if (SystemPropertyInfoUtils.isPenSupported(mContext.getApplicationContext())
                            && "file/xjlqm".equals(change.getFile().getMimeType())) {
                            changedFiles.put(change.getFileId(), change.getFile());
                    }
                }
                // An empty or null next page token ends the do-while loop below.
                request.setPageToken(changes.getNextPageToken());
            } else {
                // A failed page ends the loop rather than retrying the same request.
                request.setPageToken(null);
            }

            // Keeps the highest id seen across pages so storeLargestChangeId can move past it.
            if (newLastDeviceId > mLargestChangeId) {
                mLargestChangeId = newLastDeviceId;
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        return changedFiles;
    }

    // cover function when first sync or change id is not exist
    private void storeAllDriveFiles() throws GoogleJsonResponseException, DriveInterruptException {
        // Full sync: pulls every memo and media file, merges local memos that match by Drive id,
        // then by stored uid, and inserts the rest as new memos. driveFiles is also passed as the
        // media lookup map, so merged and inserted memos can find their media. A null map means
        // the listing failed, and nothing is changed.
        Map<String, File> driveFiles = getMemoFilesFromDrive();
        Map<String, File> extraFileMap = new HashMap<String, File>();
        if (driveFiles == null) {
            Log.d(LOG_TAG, "[storeAllDriveFiles] driveMemoFiles is null");
            return;
        }
        List<Memo> clientMemos = mMemoFacade.getMemosForSync(mAccount.name);
        List<Memo> findingMemos = new ArrayList<Memo>();
        // A memo whose Drive id is in the listing is merged, and its file removed so it is not
        // inserted again as a new memo.
        for (Memo clientMemo : clientMemos) {
            String driveId = clientMemo.getDriveId();
            if (driveFiles.containsKey(driveId)) {
                mergeFiles(clientMemo, driveFiles.get(driveId), driveFiles);
                driveFiles.remove(driveId);
                continue;
            } else if (clientMemo.getUid() != null && driveId == null) {
                findingMemos.add(clientMemo);
            }
        }
        // check uid for search that memo exist in server
        for (File driveFile : driveFiles.values()) {
            // Media files get only a metaVersion property from setProperties, so they never match
            // here; files without properties are skipped outright.
            if (driveFile.getProperties() == null || driveFile.getProperties().isEmpty()) {
                continue;
            }
            for (Property property: driveFile.getProperties()) {
                if (!"uid".equals(property.getKey())) {
                    continue;
                }
                for (Memo clientMemo: findingMemos) {
                    // The first candidate with the same uid is merged, and the inner loop stops
                    // for this property.
                    if (property.getValue().equals(clientMemo.getUid())) {
                        mergeFiles(clientMemo, driveFile, driveFiles);
                        extraFileMap.put(driveFile.getId(), driveFile);
                        break;
                    }
                }
            }
        }

        // Matched files are removed only after the loop because removing them while iterating
        // driveFiles.values() would throw ConcurrentModificationException.
        for (File file: extraFileMap.values()) {
            driveFiles.remove(file.getId());
        }
        insertNewDriveFiles(driveFiles);
    }

    /**
     * Lists memo info and media files; returns null, not an empty map, when the request cannot be
     * built, which storeAllDriveFiles checks for.
     */
    private Map<String, File> getMemoFilesFromDrive() {
        Map<String, File> driveFiles = null;
        try {
            ArrayList<String> mimeTypes = new ArrayList<String>();
            mimeTypes.add("file/jlqm");
            mimeTypes.add("file/mlqm");
            mimeTypes.add("file/ljlqm");
            mimeTypes.add("file/lmlqm");
            // only on pen supported devices
            if (SystemPropertyInfoUtils.isPenSupported(mContext.getApplicationContext())) {
                mimeTypes.add("file/xjlqm");
            }
            Drive.Files.List request = mService.files().list().setQ(getQuery(mimeTypes));
            driveFiles = getDriveMap(request);
        } catch (IOException e) {
            Log.d(LOG_TAG, "[getMemoFilesFromDrive] " + e);
        }
        return driveFiles;

    }

    /**
     * Lists My Design images and backgrounds; as with getMemoFilesFromDrive, null signals that the
     * request could not be built.
     */
    private Map<String, File> getMyDesignFromDrive() {
        Map<String, File> driveFiles = null;
        try {
            ArrayList<String> mimeTypes = new ArrayList<String>();
            mimeTypes.add("file/xmd");
            mimeTypes.add("file/xmdbg");
            Drive.Files.List request = mService.files().list()
                    .setQ(getQuery(mimeTypes)).setOrderBy("createdDate");
            driveFiles = getDriveMap(request);
        } catch (IOException e) {
            Log.d(LOG_TAG, "[getMemoFilesFromDrive] " + e);
        }
        return driveFiles;
    }

    /**
     * Joins the MIME types with "or" and limits the result to the app data folder. Example:
     * [file/mlqm, file/lmlqm] gives (mimeType = 'file/mlqm' or mimeType = 'file/lmlqm') and
     * 'appdata' in parents.
     */
    private String getQuery(ArrayList<String> arrQueryType) {
        StringBuilder query = new StringBuilder();
        query.append("(");
        for (int i = 0; i < arrQueryType.size(); ++i) {
            query.append("mimeType = '");
            query.append(arrQueryType.get(i));
            query.append("'");
            if (i == (arrQueryType.size() - 1)) {
                query.append(") and '");
                query.append("appdata");
                query.append("' in parents");
            } else {
                query.append(" or ");
            }
        }

        final String queryString = query.toString();
        Log.d(LOG_TAG, "getQuery : " + queryString);
        return queryString;
    }

    /**
     * Replaces the file's properties with a private metaVersion of 10, plus a private uid when a
     * memo with a uid is given. Media and My Design files pass null, so they carry only the
     * version; storeAllDriveFiles relies on the uid to match memos.
     */
    private void setProperties(File file, Memo memoDB) {
        List<Property> properties = new ArrayList<Property>();
        Property property = new Property();
        Property property2 = new Property();
        property.setKey("metaVersion");
        property.setValue(String.valueOf(10));
        property.setVisibility("PRIVATE");
        properties.add(property);
        if (memoDB != null) {
            String uid = memoDB.getUid();
            if (uid != null) {
                property2.setKey("uid");
                property2.setValue(uid);
                property2.setVisibility("PRIVATE");
                properties.add(property2);
            }
        }
        file.setProperties(properties);
    }

    /**
     * Pages through a file listing 1000 at a time and keeps only files with a supported
     * metaVersion, keyed by Drive id; a null request yields an empty map.
     */
    private Map<String, File> getDriveMap(Drive.Files.List request) {
        Map<String, File> resultMap = new HashMap<String, File>();

        if (request == null) {
            return resultMap;
        }
        request.setMaxResults(1000);

        // get data by paging
        do {
            FileList files = (FileList) mRequestManager.execute(request);
            if (files != null) {
                for (File file : files.getItems()) {
                    if (isSupportedVersion(file)) {
                        resultMap.put(file.getId(), file);
                    }
                }
                Log.d(LOG_TAG, "[getDriveMap] file size " + resultMap.size());
                request.setPageToken(files.getNextPageToken());
            } else {
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        return resultMap;
    }

    /**
     * Accepts files with no properties or no metaVersion (version stays 0) and rejects versions
     * above 10, the version setProperties writes. Example: metaVersion "11" returns false; "10" or
     * "3" returns true.
     */
    private boolean isSupportedVersion(File file) {
        if (file.getProperties() == null || file.getProperties().isEmpty()) {
            return true;
        }
        int version = 0;
        for (Property property : file.getProperties()) {
            if ("metaVersion".equals(property.getKey())) {
                try {
                    // If more than one metaVersion property exists, the last one read decides.
                    version = Integer.parseInt(property.getValue());
                } catch (NumberFormatException e) {
                    // An unreadable version becomes -1 and is therefore accepted.
                    version = -1;
                }
            }
        }

        if (10 < version) {
            return false;
        }

        return true;
    }

    /**
     * Resolves one local memo against its Drive file by modified time: a newer local copy is
     * uploaded, or deleted from Drive if marked deleted; a newer Drive copy is downloaded over the
     * local memo; equal times do nothing. Upload failures set the memo back to needed, and a quota
     * error or interruption is rethrown after that.
     */
    private void mergeFiles(Memo memoDB, File driveFile, Map<String, File> downloadFiles)
            throws GoogleJsonResponseException, DriveInterruptException {
        long memoDBTimeStamp = memoDB.getModifiedTime();
        // Checked before the null test so an interruption stops the sync even when the Drive file
        // is missing.
        if (isInterrupted()) {
            throw new DriveInterruptException("mergeFiles");
        }
        if (driveFile == null) {
            Log.w(LOG_TAG, "[mergeFiles] driveFile is null");
            return;
        }
        final long timeStamp = driveFile.getModifiedDate().getValue();
        // Only deleted and needed statuses act here; a newer local memo with any other status is
        // left as it is.
        if (memoDBTimeStamp > timeStamp) {
            Log.d(LOG_TAG, "[mergeFiles] client data newer than server data");
            try {
                if (memoDB.getIsSynced() == DataConstant.Memo.SYNC_STATUS_DELETED) {
                    deleteMemoFromDrive(memoDB);
                } else if (memoDB.getIsSynced() == DataConstant.Memo.SYNC_STATUS_NEEDED) {
                    if (!uploadMemoToDrive(memoDB, driveFile, downloadFiles)) {
                        setSyncStatusToNeeded(memoDB);
                    }
                }
            } catch (GoogleJsonResponseException error) {
                // handleQuotaExceededException rethrows a quota error, ending the sync; any other
                // JSON error is only absorbed here.
                setSyncStatusToNeeded(memoDB);
                handleQuotaExceededException(error);
            } catch (IOException e) {
                setSyncStatusToNeeded(memoDB);
                Log.d(LOG_TAG, "[mergeFiles] IOException " + e);
            } catch (DriveInterruptException e) {
                // The status is reset before rethrowing so the interrupted upload is retried on
                // the next run.
                setSyncStatusToNeeded(memoDB);
                throw e;
            }
        } else if (memoDBTimeStamp < timeStamp) {
            Log.d(LOG_TAG, "[mergeFiles] server data newer than client data");
            // Passing memoDB makes insertMemoToDatabase overwrite this memo's row and keep its id
            // and uid instead of creating a new memo.
            boolean success = insertMemoToDatabase(driveFile, downloadFiles, memoDB);
            Log.d(LOG_TAG, "[mergeFiles] insertMemoToDatabase success ? " + success);
        } else {
            Log.d(LOG_TAG, "[mergeFiles] same timeStamp so do nothing");
        }
    }

    /**
     * Deletes the memo's object files, then its drawing files, then the memo info file from Drive,
     * and only then removes the memo locally. Any exception stops before the local delete, so the
     * memo stays marked deleted and removeDeletedData tries again on a later run.
     */
    private void deleteMemoFromDrive(Memo memoDB) throws GoogleJsonResponseException, IOException, DriveInterruptException {
        Log.d(LOG_TAG, "[deleteMemoFromDrive] Deleting Drive file.");
        MemoDeleteManager memoDeleteManager = new MemoDeleteManager(mContext, false);
        String driveFileId;

        // Items without a Drive id were never uploaded, so there is nothing to delete for them.
        for (MemoObject object : mMemoFacade.loadMemoObjects(memoDB.getId())) {
            if (isInterrupted()) {
                throw new DriveInterruptException("deleteMemoFromDrive");
            }
            driveFileId = object.getDriveId();
            if (driveFileId != null) {
                mRequestManager.execute(mService.files().delete(driveFileId));
            }
        }

        for (MemoPath path : mMemoFacade.loadMemoPaths(memoDB.getId())) {
            if (isInterrupted()) {
                throw new DriveInterruptException("deleteMemoFromDrive");
            }
            driveFileId = path.getDriveId();
            if (driveFileId != null) {
                mRequestManager.execute(mService.files().delete(driveFileId));
            }
        }

        // the memo file itself is deleted last
        driveFileId = memoDB.getDriveId();
        if (driveFileId != null) {
            mRequestManager.execute(mService.files().delete(driveFileId));
        }

        // Reached only after every Drive delete call returned without throwing.
        memoDeleteManager.deleteMemo(memoDB, false);
    }

    /**
     * Media are uploaded and their Drive ids written to the database before the memo info file is
     * built, because the download side looks media up by the Drive ids read from that file. A
     * media failure skips the info upload and returns false, and the caller sets the memo back to
     * needed.
     */
    private boolean uploadMemoToDrive(Memo memoDB, File driveFile, Map<String, File> downloadFiles)
            throws GoogleJsonResponseException, IOException, DriveInterruptException {
        Log.d(LOG_TAG, "[mergeFiles] Updating Drive file.");
        setSyncStatusToSyncing(memoDB);
        if (uploadMediaFilesToDrive(memoDB, downloadFiles)) {
            return uploadMemoFileToDrive(memoDB, driveFile);
        }
        return false;
    }

    /**
     * Creates local memos from memo info files in the map; the same map supplies their media files
     * by Drive id.
     */
    private void insertNewDriveFiles(Map<String, File> driveFiles)
            throws DriveInterruptException {
        Log.d(LOG_TAG, "[insertNewDriveFiles] Inserting new Drive files to DB : "
                + driveFiles.size() + " Files");
        for (File driveFile : driveFiles.values()) {
            if (isInterrupted()) {
                throw new DriveInterruptException("insertNewDriveFiles");
            }
            // Only memo info files are inserted here,
            // their media files are taken from the same map while inserting.
            if (driveFile == null || (!"file/jlqm".equals(driveFile.getMimeType())
                    && !"file/ljlqm".equals(driveFile.getMimeType()))
                    && !"file/xjlqm".equals(driveFile.getMimeType())) {
                // Skips null entries (server deletions) and any file that is not a jlqm, ljlqm or
                // xjlqm memo info file, so media files serve only as lookups.
                continue;
            }
            final boolean success = insertMemoToDatabase(driveFile, driveFiles, null);
            Log.d(LOG_TAG, "[insertNewDriveFiles] insertMemoContentDB success ? " + success);
        }
    }

    /**
     * Clears memos marked deleted from Drive and locally, then drops categories marked deleted
     * from the local database only; no Drive call is made for categories.
     */
    private void removeDeletedData() throws DriveInterruptException {
        List<Memo> memos = mMemoFacade.getMemosForSync(mAccount.name, DataConstant.Memo.SYNC_STATUS_DELETED);
        for (Memo memo : memos) {
            try {
                // An IOException leaves the memo marked deleted; an interruption still propagates.
                deleteMemoFromDrive(memo);
            } catch (IOException e) {
                // ignored, deletion is tried again on the next sync
            }
        }

        List<Category> categories = mCategoryFacade.getCategories(mAccount.name, DataConstant.Category.SYNC_STATUS_DELETED);
        for (Category category : categories) {
            Log.d(LOG_TAG, "[removeDeletedData] deleting deleted category, name = " + category.getCategoryName());
            mCategoryFacade.deleteCategory(category.getId());
        }
    }

    /**
     * Uploads every memo waiting for upload, media first and then the memo info file. A memo is
     * marked done only when both succeed; otherwise it goes back to needed for the next run.
     */
    private void uploadNewLocalFilesToDrive() throws GoogleJsonResponseException, DriveInterruptException {
        Map<String, File> downloadFiles = null;
        // The current media listing decides whether each local media file updates its existing
        // Drive file or is inserted as a new one.
        downloadFiles = getMemoObjectFilesFromDrive();
        List<Memo> memos = mMemoFacade.getMemosForSync(mAccount.name, DataConstant.Memo.SYNC_STATUS_NEEDED);
        for (Memo memoDB : memos) {
            if (isInterrupted()) {
                throw new DriveInterruptException("uploadNewLocalFilesToDrive");
            }
            Log.d(LOG_TAG, "[uploadNewLocalFilesToDrive] start");
            boolean uploadMemoObjectFileSuccess = false;
            // Marked syncing before any network call, so the finally block below has to move it on
            // to done or back to needed.
            setSyncStatusToSyncing(memoDB);
            try {
                uploadMemoObjectFileSuccess = uploadMediaFilesToDrive(memoDB, downloadFiles);
            } catch (GoogleJsonResponseException error) {
                handleQuotaExceededException(error);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DriveInterruptException e) {
                throw e;
            } finally {
                // Runs on exceptions too; then the media flag is still false, the memo info upload
                // is skipped and the memo is set back to needed before the exception leaves the
                // loop.
                if (uploadMemoObjectFileSuccess && uploadNewMemoToDrive(memoDB)) {
                    Log.d(LOG_TAG, "[uploadNewLocalFilesToDrive] upload success");
                } else {
                    Log.d(LOG_TAG, "[uploadNewLocalFilesToDrive] upload NOT success, so try next time");
                    setSyncStatusToNeeded(memoDB);
                }
            }
        }
    }

    /**
     * Uploads the memo info JSON, inserting it when the memo has no Drive id and updating its
     * Drive file otherwise. On success the memo stores the Drive id and server modified time and
     * is marked done. Returns false when the JSON cannot be written or nothing is returned from
     * Drive.
     */
    private boolean uploadNewMemoToDrive(Memo memoDB) throws GoogleJsonResponseException {
        File file = new File();
        file.setTitle("memoinfo.jlqm");
        // Locked takes precedence over coloring and scratch, and the same order picks the content
        // type below. Example: a locked coloring memo is sent as file/ljlqm.
        if (memoDB.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            file.setMimeType("file/ljlqm");
        } else if (memoDB.getType() == DataConstant.Memo.TYPE_COLORING || memoDB.getType() == DataConstant.Memo.TYPE_SCRATCH) {
            file.setMimeType("file/xjlqm");
        } else {
            file.setMimeType("file/jlqm");
        }
        file.setParents(Arrays.asList(new ParentReference().setId("appdata")));
        setProperties(file, memoDB);
        String jsonFilePath = makeJsonFile(memoDB.getId());
        if (jsonFilePath == null) {
            Log.d(LOG_TAG, "[uploadNewMemoToDrive] jsonPath is null");
            return false;
        }

        java.io.File jsonFile = new java.io.File(jsonFilePath);
        FileContent jsonFileContent = null;
        if (memoDB.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            jsonFileContent = new FileContent("file/ljlqm", jsonFile);
        } else if (memoDB.getType() == DataConstant.Memo.TYPE_COLORING || memoDB.getType() == DataConstant.Memo.TYPE_SCRATCH) {
            jsonFileContent = new FileContent("file/xjlqm", jsonFile);
        } else {
            jsonFileContent = new FileContent("file/jlqm", jsonFile);
        }

        File insertedFile = null;
        try {
            // A memo with a Drive id has been uploaded before, so its existing file is updated in
            // place.
            if (memoDB.getDriveId() == null) {
                Log.d(LOG_TAG, "[uploadNewMemoToDrive] insert new local memo");
                insertedFile = (File) mRequestManager.insert(mService, file, jsonFileContent);
            } else {
                Log.d(LOG_TAG, "[uploadNewMemoToDrive] update modified local memo");
                insertedFile = (File) mRequestManager.update(mService, file, jsonFileContent, memoDB.getDriveId());
            }
        } catch (GoogleJsonResponseException e) {
            // If the update failed because the file was gone on Drive, the handler inserts it
            // again and copies the new id and date into file, which is then used as the result.
            handleGoogleJsonResponseException(e, null, file, jsonFileContent);
            if (file.getId() != null) {
                insertedFile = file;
            }
        }

        if (insertedFile == null) {
            Log.d(LOG_TAG, "[uploadNewMemoToDrive] insertedFile is null");
            return false;
        }
        // Taking the server's modified time makes a later mergeFiles see equal timestamps for this
        // memo and its file and leave both alone.
        memoDB.setModifiedTime(insertedFile.getModifiedDate().getValue());
        memoDB.setDriveId(insertedFile.getId());
        memoDB.setIsSynced(DataConstant.Memo.SYNC_STATUS_DONE);
        boolean success = mMemoFacade.updateMemo(memoDB);
        if (jsonFile.exists()) {
            // The file in the cache directory is removed once the upload has been recorded.
            jsonFile.delete();
        }

        return success;
    }

    // Inserts the file again when the drive file to update was not found.
    private void handleGoogleJsonResponseException(GoogleJsonResponseException error, File originFile,
            File file, FileContent content) throws GoogleJsonResponseException {
        // Non-JSON errors return false and are ignored; a quota error is thrown from inside the
        // check. Only a 404 with reason notFound leads to a fresh insert, and its id and modified
        // date are copied into file, which the caller then treats as uploaded.
        if (!handleQuotaExceededException(error)) {
            return;
        }
        GoogleJsonError resError = error.getDetails();
        if (resError.getCode() == 404 && "notFound"
                    .equals(resError.getErrors().get(0).getReason())) {
            File newFile = (File) mRequestManager.insert(mService, file, content);
            if (newFile != null) {
                file.setId(newFile.getId());
                file.setModifiedDate(newFile.getModifiedDate());
            }
        }  else {
            Log.d(LOG_TAG, "handleGoogleJsonResponseException / " + error.getMessage());
        }
    }

    /**
     * Returns false when the error has no JSON details, throws the same error back for a 403
     * quotaExceeded, and returns true for any other JSON error so the caller may go on to handle
     * it.
     */
    private boolean handleQuotaExceededException(GoogleJsonResponseException error)
            throws GoogleJsonResponseException {
        GoogleJsonError resError = error.getDetails();
        if (resError == null) {
            Log.w(LOG_TAG, "handleQuotaExceededException / response is not JSON");
            return false;
        }

        if (resError.getCode() == 403 && "quotaExceeded"
                .equals(resError.getErrors().get(0).getReason())) {
            throw error;
        }

        return true;
    }

    /**
     * The memo info is written under the fixed name memoinfo.jlqm in the cache directory, so each
     * call replaces the previous file and uploads of several memos must run one after another.
     */
    private String makeJsonFile(long memoId) {
        String destDir = mContext.getCacheDir().getAbsolutePath();
        if (mJsonManager.saveMemoInfoFile(memoId, destDir)) {
            return destDir + java.io.File.separator + "memoinfo.jlqm";
        }
        return null;
    }

    /**
     * Updates an existing memo info file on Drive only when its content differs. Either way the
     * memo is marked done; only an actual upload also changes its modified time. Returns false
     * when the JSON cannot be written or the update returns nothing.
     */
    private boolean uploadMemoFileToDrive(Memo memoDB, File driveFile)
            throws GoogleJsonResponseException, IOException {
        String jsonFilePath = makeJsonFile(memoDB.getId());
        if (jsonFilePath == null) {
            Log.w(LOG_TAG, "[mergeMemoDBFileToDrive] jsonPath is null");
            return false;
        }
        java.io.File jsonFile = new java.io.File(jsonFilePath);
        File file = null;
        boolean success = false;
        // Taking the id from the Drive file also links memos that storeAllDriveFiles matched only
        // by uid.
        memoDB.setDriveId(driveFile.getId());
        // Comparing MD5 checksums avoids re-uploading a memo whose JSON is byte-for-byte what
        // Drive already holds.
        if (!DriveSyncUtils.getMd5Checksum(jsonFilePath)
                .equals(driveFile.getMd5Checksum())) {
            FileContent jsonFileContent = null;
            if (memoDB.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
                jsonFileContent = new FileContent("file/ljlqm", jsonFile);
            } else if (memoDB.getType() == DataConstant.Memo.TYPE_COLORING || memoDB.getType() == DataConstant.Memo.TYPE_SCRATCH) {
                jsonFileContent = new FileContent("file/xjlqm", jsonFile);
            } else {
                jsonFileContent = new FileContent("file/jlqm", jsonFile);
            }
            driveFile.setParents(Arrays.asList(new ParentReference().setId("appdata")));
            setProperties(driveFile, memoDB);
            file = (File) mRequestManager.update(mService, driveFile, jsonFileContent, driveFile.getId());
            if (file == null) {
                return false;
            }
            // The server's modified time is stored so the memo and its file compare as equal on
            // the next merge.
            memoDB.setModifiedTime(file.getModifiedDate().getValue());
            memoDB.setIsSynced(DataConstant.Memo.SYNC_STATUS_DONE);
            success = mMemoFacade.updateMemo(memoDB);
        } else {
            // Identical content: nothing is uploaded, and the memo's modified time is kept as it
            // is.
            memoDB.setIsSynced(DataConstant.Memo.SYNC_STATUS_DONE);
            success = mMemoFacade.updateMemo(memoDB);
        }
        if (jsonFile.exists()) {
            jsonFile.delete();
        }
        return success;
    }

    /**
     * The && short-circuits, so drawing files are uploaded only when every attached object file
     * succeeded.
     */
    private boolean uploadMediaFilesToDrive(Memo memoContent,
            Map<String, File> downloadFiles) throws GoogleJsonResponseException,
            DriveInterruptException, IOException {
        return uploadAttachedFiles(memoContent, downloadFiles)
                && uploadDrawingFiles(memoContent, downloadFiles);
    }

    /**
     * Uploads the memo's drawing files and then writes back the Drive ids of newly inserted ones.
     */
    private boolean uploadDrawingFiles(Memo memoContent, Map<String, File> downloadFiles)
            throws GoogleJsonResponseException, IOException, DriveInterruptException {
        List<MemoPath> memoPaths = mMemoFacade.loadMemoPaths(memoContent.getId());
        SparseIntArray updatedIndices = new SparseIntArray();
        try {
            return uploadFiles(memoContent, downloadFiles, memoPaths, updatedIndices);
        } finally {
            // Runs in finally so ids of files already inserted are saved even when a later file
            // throws or the sync is interrupted, and those files are not inserted again next time.
            updateDbPath(memoPaths, updatedIndices);
        }
    }

    /**
     * Same as uploadDrawingFiles, for the memo's attached object files.
     */
    private boolean uploadAttachedFiles(Memo memoContent, Map<String, File> downloadFiles)
            throws GoogleJsonResponseException, IOException, DriveInterruptException {
        List<MemoObject> memoObjects = mMemoFacade.loadMemoObjects(memoContent.getId());
        SparseIntArray updatedIndices = new SparseIntArray();
        try {
            return uploadFiles(memoContent, downloadFiles, memoObjects, updatedIndices);
        } finally {
            // Saved in finally for the same reason as the drawing ids: inserted files keep their
            // Drive ids after an exception.
            updateDbObject(memoObjects, updatedIndices);
        }
    }

    /**
     * Uploads each local file of the list, updating the existing Drive file when its id is in
     * downloadFiles and inserting a new one otherwise. A failure does not stop the loop but makes
     * the result false. Indices of newly inserted items go into updatedIndices so the caller can
     * save their new Drive ids.
     */
    private boolean uploadFiles(Memo memoContent, Map<String, File> downloadFiles,
            List<? extends Fileable> fileables, SparseIntArray updatedIndices)
            throws GoogleJsonResponseException, IOException, DriveInterruptException {
        final int size = fileables.size();
        boolean isUploadSuccess = true;
        for (int i = 0; i < size; ++i) {
            if (isInterrupted()) {
                throw new DriveInterruptException("uploadFiles");
            }

            Fileable fileable = fileables.get(i);
            String filePath = getFilePath(fileable, memoContent.getIsLocked());

            // Items with no local path or no file on disk are skipped without counting as a
            // failure.
            if (filePath == null) {
                continue;
            }
            java.io.File fileToUpload = new java.io.File(filePath);
            if (!fileToUpload.exists() || !fileToUpload.isFile()) {
                continue;
            }
            Log.d(LOG_TAG, "[uploadFiles] uploadFiles start, size(byte) = " + fileToUpload.length());
            String driveId = fileable.getDriveId();
            String title =  fileable.getFileName();
            // update only if there is driveId already
            if (driveId != null && downloadFiles.get(driveId) != null) {
                if (!updateMediaFile(memoContent, filePath, downloadFiles, driveId, title)) {
                    isUploadSuccess = false;
                }
            } else {
                File file = insertMediaFile(memoContent, filePath, title);
                if (file == null || TextUtils.isEmpty(file.getId())) {
                    Log.d(LOG_TAG, "[uploadFiles] insertMediaFile is fail");
                    isUploadSuccess = false;
                } else {
                    Log.d(LOG_TAG, "[uploadFiles] insertMediaFile is success");
                    fileable.setDriveId(file.getId());
                    // The SparseIntArray is used only as a set of indices; the stored value is
                    // never read. Example: a list of three where only item 1 is inserted leaves
                    // {1: 0}.
                    updatedIndices.append(i, 0);
                }
            }
        }
        return isUploadSuccess;
    }

    /**
     * Collects the items at the recorded indices (keyAt gives them in ascending order) and writes
     * their new Drive ids in one call, skipping the call when none were inserted.
     */
    private void updateDbObject(List<MemoObject> memoObjects, SparseIntArray updatedIndices) {
        final int updatedSize = updatedIndices.size();
        List<MemoObject> updatedList = new ArrayList<MemoObject>();
        for (int j = 0; j < updatedSize; ++j) {
            updatedList.add(memoObjects.get(updatedIndices.keyAt(j)));
        }
        if (updatedSize > 0) {
            mMemoFacade.updateMemoObjects(updatedList);
        }
        Log.d(LOG_TAG, "[updateDbObject] updateMemoObjects, size = " + updatedSize);
    }

    /**
     * Same as updateDbObject, for drawing paths.
     */
    private void updateDbPath(List<MemoPath> memoPathes, SparseIntArray updatedIndices) {
        final int updatedSize = updatedIndices.size();
        List<MemoPath> updatedList = new ArrayList<MemoPath>();
        for (int j = 0; j < updatedSize; ++j) {
            updatedList.add(memoPathes.get(updatedIndices.keyAt(j)));
        }
        if (updatedSize > 0) {
            mMemoFacade.updateMemoPaths(updatedList);
        }
    }

    // update only if there is driveId already
    private boolean updateMediaFile(Memo memoContent, String FilePath,
            Map<String, File> downloadFiles, String driveId, String title) throws IOException {
        // The caller has already checked that downloadFiles holds driveId, so driveFile is not
        // null here.
        File driveFile = downloadFiles.get(driveId);
        // Matching checksums mean Drive already has this content; that counts as success with no
        // upload.
        if (!DriveSyncUtils.getMd5Checksum(FilePath).equals(driveFile.getMd5Checksum())) {
            Log.d(LOG_TAG, "[updateMediaFile] getMd5Checksum is NOT same, update");
            // Set the parent folder.
            driveFile.setParents(Arrays.asList(new ParentReference().setId("appdata")));
            // Media carry only the metaVersion property, with no uid, which keeps them out of the
            // uid matching in storeAllDriveFiles.
            setProperties(driveFile, null);

            java.io.File fileContent = new java.io.File(FilePath);
            FileContent mediaContent = null;
            if (memoContent.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
                driveFile.setMimeType("file/lmlqm");
                mediaContent = new FileContent("file/lmlqm",
                        fileContent);
            } else {
                driveFile.setMimeType("file/mlqm");
                mediaContent = new FileContent("file/mlqm",
                        fileContent);
            }
            driveFile.setTitle(title);
            driveFile.setOriginalFilename(title);
            File responseFile = (File) mRequestManager.update(mService, driveFile, mediaContent,
                    driveFile.getId());

            // The update counts as successful only when Drive answers with the same file id.
            if (responseFile != null && responseFile.getId().equals(driveFile.getId())) {
                Log.d(LOG_TAG, "[updateMediaFile] update success");
                return true;
            }

            Log.d(LOG_TAG, "[updateMediaFile] update fail");
        } else {
            Log.d(LOG_TAG, "[updateMediaFile] getMd5Checksum is same");
            return true;
        }
        return false;
    }

    /**
     * Creates a new Drive media file in the app data folder, typed lmlqm when the memo is locked
     * and mlqm otherwise; the result can be null, and uploadFiles treats that as a failure.
     */
    private File insertMediaFile(Memo memoContent, String filePath, String title)
            throws IOException {
        Log.d(LOG_TAG, "[insertMediaFile] insert file to drive");
        File newFileMetadata = new File();
        newFileMetadata.setTitle(title);
        newFileMetadata.setParents(Arrays.asList(new ParentReference().setId("appdata")));
        setProperties(newFileMetadata, null);
        java.io.File fileContent = new java.io.File(filePath);
        FileContent mediaContent = null;
        if (memoContent.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            newFileMetadata.setMimeType("file/lmlqm");
            mediaContent = new FileContent("file/lmlqm", fileContent);
        } else {
            newFileMetadata.setMimeType("file/mlqm");
            mediaContent = new FileContent("file/mlqm", fileContent);
        }
        return (File) mRequestManager.insert(mService, newFileMetadata, mediaContent);
    }

    /**
     * Type -1 selects the drawing-file path helper; any other type uses the object-file path
     * helper.
     */
    private String getFilePath(Fileable fileable, int isLocked) {
        if (fileable.getType() == -1) {
            return FileUtils.getDrawingFilePath(mContext, fileable, isLocked);
        }

        return FileUtils.getObjectFilePath(mContext, fileable, isLocked);
    }

    /**
     * Downloads and parses a memo info file and writes it into the database, either as a new memo
     * (newMemo null) or over newMemo's row. The memo row is saved first with an in-progress
     * status, then media are downloaded, and only after that are the child rows replaced and the
     * memo marked done. Returns false, with the status set for a retry, when parsing, saving or
     * media download fails.
     */
    private boolean insertMemoToDatabase(File driveFile, Map<String, File> downloadFiles, Memo newMemo)
            throws DriveInterruptException {
        MemoPackage memoPackage = null;
        try {
            String jsonFilePath = downloadDriveFile(driveFile);
            memoPackage = mJsonManager.getMemoInfoFile(jsonFilePath);
        } catch (IOException e) {
            Log.d(LOG_TAG, "[insertMemoToDatabase] IOException = " + e.getMessage());
        }
        if (memoPackage == null) {
            Log.d(LOG_TAG, "[insertMemoToDatabase] memoPackage is null");
            return false;
        }
        boolean isNew = false;
        long memoId;
        String uid;
        // Merging keeps the local memo's id and uid so the row is overwritten rather than
        // duplicated.
        if (newMemo != null) {
            memoId = newMemo.getId();
            uid = newMemo.getUid();
        } else {
            memoId = -1;
            // A fresh uid is only a fallback: a uid carried in the downloaded package wins just
            // below.
            uid = UUID.randomUUID().toString();
        }
        Memo memo = CategoryUtils.getMemoMatchedCategory(mContext, memoPackage);
        memo.setDriveId(driveFile.getId());
        if (TextUtils.isEmpty(memo.getUid())) {
            memo.setUid(uid);
        }

        // A new memo gets a row with not-complete status first, so the id exists before media are
        // moved into its directory; saveMemo returns -1 on failure.
        if (memoId == -1) {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NOT_COMPLETE);
            memoId = mMemoFacade.saveMemo(memo);
            isNew = true;
        } else if (newMemo.getIsSynced() != DataConstant.Memo.SYNC_STATUS_NOT_COMPLETE) {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_SYNCING);
        } else {
            // An existing memo that was still not complete is handled as new, so a failure resets
            // it with setSyncStatusNotComplete instead of marking it for upload.
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NOT_COMPLETE);
            isNew = true;
        }
        if (memoId == -1) {
            Log.d(LOG_TAG, "[insertMemoToDatabase] returned memoId is -1, memo creation fail.");
            return false;
        }
        memo.setId(memoId);
        // The row is written before any child rows so they can point at its id.
        mMemoFacade.updateMemo(memo, false);
        if (memoPackage.getMemoPathList() != null) {
            for (int i = 0; i < memoPackage.getMemoPathList().size(); ++i) {
                memoPackage.getMemoPathList().get(i).setMemoId(memoId);
            }
        }
        if (memoPackage.getReminder() != null) {
            // The location id is cleared and the memo id reset so the reminder is attached to this
            // memo, not the one the package came from.
            memoPackage.getReminder().setLocationId("");
            memoPackage.getReminder().setMemoId(memoId);
        }

        boolean insertMediaFilesSuccess;
        try {
            insertMediaFilesSuccess = insertMediaFilesToDatabase(memo, memoPackage, downloadFiles);
        } catch (DriveInterruptException e) {
            Log.d(LOG_TAG, "[insertMemoToDatabase] DriveInterruptException = " + e.getMessage());
            if (isNew) {
                // setSyncStatusNotComplete sets modified time to -1, so if this memo goes through
                // mergeFiles again any server time is newer and the download is repeated.
                setSyncStatusNotComplete(memo);
            } else {
                setSyncStatusToNeeded(memo);
            }
            throw e;
        }

        if (!insertMediaFilesSuccess) {
            Log.d(LOG_TAG, "[insertMemoToDatabase] insertMediaFilesToDatabase NOT success");
            if (isNew) {
                setSyncStatusNotComplete(memo);
            } else {
                setSyncStatusToNeeded(memo);
            }
            return false;
        }
        // Existing child rows are cleared first so the rows saved from the package replace them.
        mMemoFacade.deleteMemoChild(memoId);
        mMemoFacade.saveDbFromJson(memoPackage);
        // The Drive modified time is stored so the next merge sees equal timestamps and does
        // nothing.
        memo.setModifiedTime(driveFile.getModifiedDate().getValue());
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_DONE);
        mMemoFacade.updateMemo(memo);
        MemoChangeBroadcast.sendNewMemo(mContext, memo);

        // Add reminder
        ReminderUtils.addReminderForImport(mContext, memoPackage.getReminder(), true);

        return true;
    }

    /**
     * The && short-circuits, so drawings are downloaded only when every attached object succeeded.
     */
    private boolean insertMediaFilesToDatabase(Memo memo, MemoPackage memoPackage,
            Map<String, File> downloadFiles) throws DriveInterruptException {
        return insertAttachFilesToDatabase(memo, memoPackage, downloadFiles)
                && insertDrawingFilesToDatabase(memo, memoPackage, downloadFiles);
    }

    /**
     * Downloads each media object of the package into the memo's local directory and rewrites its
     * file name to the saved one. Every object stays in the list; only a failed download makes the
     * result false.
     */
    private boolean insertAttachFilesToDatabase(Memo memo, MemoPackage memoPackage,
            Map<String, File> downloadFiles) throws DriveInterruptException {
        List<MemoObject> memoObjectList = memoPackage.getMemoObjectList();
        boolean insertMediaFileSuccess = true;
        if (memoObjectList != null && memoPackage.getMemoObjectList().size() > 0) {
            List<MemoObject> resultMemoObjectList = new ArrayList<MemoObject>();
            for (MemoObject object : memoPackage.getMemoObjectList()) {
                // Non-media objects have no Drive file and are only re-linked to this memo.
                if (!isMediaFileType(object)) {
                    object.setMemoId(memo.getId());
                    resultMemoObjectList.add(object);
                    continue;
                }

                String tempFilePath = null;
                // The result code decides between downloading, keeping the identical local file,
                // or just logging an error.
                int resultCode = validateFileCheck(memo.getId(), object, downloadFiles, memo.getIsLocked());
                switch (resultCode) {
                    case SUCCESS_VALIDATION:
                        try {
                            tempFilePath = downloadDriveFile(downloadFiles.get(object.getDriveId()));
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "[insertAttachFilesToDatabase] IOException message = " + e.getMessage());
                            // On failure the flag is set and saveFileFromTemporary still runs with
                            // a null path; the object keeps its old file name when nothing is
                            // saved.
                            insertMediaFileSuccess = false;
                        }
                        String savedFileName = saveFileFromTemporary(object,
                                memo.getId(), tempFilePath, memo.getIsLocked());
                        if (!TextUtils.isEmpty(savedFileName)) {
                            object.setFileName(savedFileName);
                        }
                        break;
                    case VALIDATED_SKIPPED:
                        object.setFileName(object.getFileName());
                        break;
                    // Error codes are only logged, and the object is still added to the list.
                    default:
                        handleDriveErrorCode(resultCode);
                        break;
                }
                object.setMemoId(memo.getId());
                resultMemoObjectList.add(object);

                // A thumbnail replaces the memo's draw image only when the memo already has a
                // non-empty one.
                if (object.getType() == DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL) {
                    if (!TextUtils.isEmpty(object.getFileName()) && !TextUtils.isEmpty(memo.getDrawImage())) {
                        memo.setDrawImage(object.getFileName());
                    }
                }
            }
            memoPackage.setMemoObjectList(resultMemoObjectList);
        }
        return insertMediaFileSuccess;
    }

    /**
     * Same flow as insertAttachFilesToDatabase, for the package's drawing paths; the result
     * becomes false only when a download throws.
     */
    private boolean insertDrawingFilesToDatabase(Memo memo, MemoPackage memoPackage,
            Map<String, File> downloadFiles) throws DriveInterruptException {
        List<MemoPath> memoPathList = memoPackage.getMemoPathList();
        boolean insertMediaFileSuccess = true;
        if (memoPathList != null && memoPackage.getMemoPathList().size() > 0) {
            List<MemoPath> resultMemoPathList = new ArrayList<MemoPath>();
            for (MemoPath path : memoPackage.getMemoPathList()) {
                if (!isMediaFileType(path)) {
                    path.setMemoId(memo.getId());
                    resultMemoPathList.add(path);
                    continue;
                }

                String tempFilePath = null;

                int resultCode = validateFileCheck(memo.getId(), path, downloadFiles, memo.getIsLocked());
                switch (resultCode) {
                    case SUCCESS_VALIDATION:
                        try {
                            tempFilePath = downloadDriveFile(downloadFiles.get(path.getDriveId()));
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "[insertAttachFilesToDatabase] IOException message = " + e.getMessage());
                            insertMediaFileSuccess = false;
                        }
                        String savedFileName = saveFileFromTemporary(path,
                                memo.getId(), tempFilePath, memo.getIsLocked());
                        if (!TextUtils.isEmpty(savedFileName)) {
                            path.setFileName(savedFileName);
                        }
                        break;
                    case VALIDATED_SKIPPED:
                        path.setFileName(path.getFileName());
                        break;
                    default:
                        handleDriveErrorCode(resultCode);
                        break;
                }
                path.setMemoId(memo.getId());
                resultMemoPathList.add(path);
            }
            memoPackage.setMemoPathList(resultMemoPathList);
        }
        return insertMediaFileSuccess;
    }

    /**
     * Returned when either the item or the listed Drive file has no id.
     */
    private static final int ERROR_WRONG_NULL_ID_FILE_FROM_SERVER = 5;

    /**
     * Checks in order: item Drive id (5), map present (3), file listed (2), listed file id (5),
     * item file name (7). Then it compares against the local file: absent gives SUCCESS_VALIDATION
     * (download), identical MD5 gives VALIDATED_SKIPPED, and a different MD5 gives a code equal to
     * SUCCESS_VALIDATION, so the file is downloaded again. Example: a listed image with no local
     * copy yields 0.
     */
    private int validateFileCheck(long memoId, Fileable item, Map<String, File> downloadFiles, int isLock)
            throws DriveInterruptException {
        File file = null;
        if (item.getDriveId() == null) {
            return ERROR_WRONG_NULL_ID_FILE_FROM_SERVER;
        } else if (downloadFiles == null) {
            return ERROR_VALIDATION_WRONG_EXSIT;
        }

        file = downloadFiles.get(item.getDriveId());
        if (file == null) {
            return ERROR_VALIDATION_WRONG_NOT_FOUND;
        } else if (file.getId() == null) {
            return ERROR_WRONG_NULL_ID_FILE_FROM_SERVER;
        } else if (item.getFileName() == null) {
            return ERROR_VALIDATION_WRONG_NULL_TITLE;
        }

        if (isInterrupted()) {
            throw new DriveInterruptException("insertMemoObjectContentDB");
        }

        // The directory depends on the memo id and lock state; getFile appends the type subfolder.
        String destDir = FileUtils.makeQMemoPlusDir(mContext, memoId, isLock);
        java.io.File dst = getFile(item, destDir);

        // A type getFile does not map gives null, so validation returns SUCCESS_VALIDATION and a
        // download is tried.
        if (dst != null && dst.exists() && dst.isFile()) {
            String md5Checksum = DriveSyncUtils.getMd5Checksum(dst.getPath());
            if (!md5Checksum.equals(file.getMd5Checksum())) {
                Log.d(LOG_TAG, "[insertMemoObjectContentDB] md5Checksum is different!");
                return ERROR_VALIDATION_WRONG_PATH_HAS_DIFFERENT_CONTENTS;
            }
            Log.d(LOG_TAG, "[insertMemoObjectContentDB] md5Checksum is same!");
            return VALIDATED_SKIPPED;
        }
        return SUCCESS_VALIDATION;
    }

    // local file of the item in its type directory
    private java.io.File getFile(Fileable fileable, String destDir) {
        // Maps the item type to a subfolder of destDir: audios, videos, images (images, thumbnails
        // and coloring backgrounds) or drawings. Example: an image named a.jpg under D gives
        // D/images/a.jpg; other types return null.
        java.io.File fileTyped = null;
        switch (fileable.getType()) {
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                fileTyped = new java.io.File(destDir + java.io.File.separator + "audios", fileable.getFileName());
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                fileTyped = new java.io.File(destDir + java.io.File.separator + "videos", fileable.getFileName());
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
                fileTyped = new java.io.File(destDir + java.io.File.separator + "images", fileable.getFileName());
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
                fileTyped = new java.io.File(destDir + java.io.File.separator + "images", fileable.getFileName());
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_COLORING_BACKGROUND_IMAGE:
                fileTyped = new java.io.File(destDir + java.io.File.separator + "images", fileable.getFileName());
                break;
            case DataConstant.MemoPath.TYPE_DRAWING:
                fileTyped = new java.io.File(destDir + java.io.File.separator + "drawings", fileable.getFileName());
                break;
            default:
                break;
        }
        return fileTyped;
    }

    /**
     * Moves a downloaded temp file into the memo's directory for its type and returns the saved
     * name, or null for an unknown type.
     */
    private String saveFileFromTemporary(Fileable item, long memoId, String tempFilePath, int isLock) {
        String result = null;
        switch (item.getType()) {
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
                result = DriveSyncUtils.moveFile(mContext, memoId, tempFilePath, isLock,
                        DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_COLORING_BACKGROUND_IMAGE:
                // Coloring background images are moved as ordinary images, matching the images
                // folder getFile uses for them.
                result = DriveSyncUtils.moveFile(mContext, memoId, tempFilePath, isLock,
                        DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                result = DriveSyncUtils.moveFile(mContext, memoId, tempFilePath, isLock,
                        DataConstant.MemoObject.OBJECT_TYPE_AUDIO);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                result = DriveSyncUtils.moveFile(mContext, memoId, tempFilePath, isLock,
                        DataConstant.MemoObject.OBJECT_TYPE_VIDEO);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
                result = DriveSyncUtils.moveFile(mContext, memoId, tempFilePath, isLock,
                        DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL);
                break;
            case DataConstant.MemoPath.TYPE_DRAWING:
                result = DriveSyncUtils.moveDrawingFile(mContext, memoId, tempFilePath, isLock);
                break;
            default:
                Log.d(LOG_TAG, "[saveFileFromTemporary] Unknown object downloaded ?");
                break;
        }
        return result;
    }

    /**
     * A memo marked deleted keeps that status, so a failed upload cannot bring back a memo that is
     * waiting to be deleted.
     */
    private void setSyncStatusToNeeded(Memo memoDB) {
        if (memoDB.getIsSynced() != DataConstant.Memo.SYNC_STATUS_DELETED) {
            memoDB.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            mMemoFacade.updateMemo(memoDB);
        }
    }

    private void setSyncStatusNotComplete(Memo memoDB) {
        // A modified time of -1 is older than any server time, so a later merge downloads this
        // memo again.
        memoDB.setModifiedTime(-1L);
        memoDB.setIsSynced(DataConstant.Memo.SYNC_STATUS_NOT_COMPLETE);
        mMemoFacade.updateMemo(memoDB);
    }

    private boolean setSyncStatusToSyncing(Memo memoDB) {
        memoDB.setIsSynced(DataConstant.Memo.SYNC_STATUS_SYNCING);
        boolean success = mMemoFacade.updateMemo(memoDB);
        return success;
    }

    /**
     * Only these six types have a Drive file of their own; the download code passes any other
     * object or path through unchanged.
     */
    private boolean isMediaFileType(Fileable object) {
        switch (object.getType()) {
            case DataConstant.MemoPath.TYPE_DRAWING:
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
            case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
            case DataConstant.MemoObject.OBJECT_TYPE_COLORING_BACKGROUND_IMAGE:
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                return true;
        }
        return false;
    }

    /**
     * Codes from validateFileCheck. The different-contents code is the same value as
     * SUCCESS_VALIDATION, so a changed local file is downloaded again rather than reported as an
     * error.
     */
    private static final int SUCCESS_VALIDATION = 0;
    private static final int ERROR_VALIDATION_WRONG_EXSIT = 3;
    private static final int ERROR_VALIDATION_WRONG_NOT_FOUND = 2;
    private static final int ERROR_VALIDATION_WRONG_NULL_TITLE = 7;
    private static final int VALIDATED_SKIPPED = 8;
    private static final int ERROR_VALIDATION_WRONG_PATH_HAS_DIFFERENT_CONTENTS = SUCCESS_VALIDATION;

    /**
     * Logs the code only; the caller goes on to keep the item.
     */
    private void handleDriveErrorCode(int resultCode) {
        Log.w(LOG_TAG, "handleDriveErrorCode = " + resultCode);
    }

    /**
     * Sets the interrupted flag; each isInterrupted check in the sync loops then throws
     * DriveInterruptException, ending the run.
     */
    @Override
    public void onBackOffStop() {
        setInterrupted(true);
    }

    /**
     * Runs in three steps: deletes designs removed locally from Drive, downloads designs on Drive
     * that are not yet known locally, then uploads designs waiting for upload. The pending delete
     * and insert sets are saved back with only the items that still failed, so they are retried on
     * the next sync.
     */
    private void syncMyDesign() {
        Log.d(LOG_TAG, "[syncMyDesign] start My Design sync");

        MyDesignSyncManager manager = new MyDesignSyncManager(mContext);
        HashSet<String> deleteItems = manager.getDeleteItems();
        Iterator<String> iterDelete = deleteItems.iterator();
        File newFile = null;
        while (iterDelete.hasNext()) {
            String deleteItem = iterDelete.next();
            // Only items recorded with a Drive id can be deleted on Drive.
            String driveId = manager.getSyncedItemId(deleteItem);
            if (driveId != null) {
                try {
                    deleteMyDesign(driveId);
                    // The item leaves both the pending set and the synced-id record only after the
                    // Drive delete returns; an IOException keeps it pending.
                    iterDelete.remove();
                    manager.removeSyncedItemId(deleteItem);
                } catch (IOException e) {
                    Log.w(LOG_TAG, "[syncMyDesign] IOException " + e.getMessage());
                }
            } else {
                Log.d(LOG_TAG, "[syncMyDesign] delete My Design drive id is null");
                // An item never uploaded has nothing to delete on Drive, so it is just dropped
                // from the pending set.
                iterDelete.remove();
            }
        }
        manager.setDeleteItems(deleteItems);

        createMyDesign();

        HashSet<String> insertItems = manager.getInsertItems();
        Iterator<String> iterInsert = insertItems.iterator();
        while (iterInsert.hasNext()) {
            String insertItem = iterInsert.next();
            // A successful insert records the new Drive id under the item name and removes it from
            // the pending set; a null result keeps it for the next run.
            newFile = insertMyDesign(insertItem);
            if (newFile != null) {
                manager.setSyncedItemId(insertItem, newFile.getId());
                iterInsert.remove();
            }
        }
        manager.setInsertItems(insertItems);

        Log.d(LOG_TAG, "[syncMyDesign] finish My Design sync");
    }

    /**
     * Uploads one design from local storage; a name containing "_bg" is read from the background
     * folder and typed file/xmdbg, any other from the design folder as file/xmd. Example:
     * flower_bg.png is read from ColoringMyDesignBackground. Returns null on a Drive JSON error.
     */
    private File insertMyDesign(String insertItem) {
        Log.d(LOG_TAG, "[insertMyDesign] insert file to drive");
        String filePath = null;
        boolean isBackground = insertItem.contains("_bg");
        if (isBackground) {
            filePath = FileUtils.getExternalDataAbsolutePath(mContext) + java.io.File.separator
                    + "ColoringMyDesignBackground"
                    + java.io.File.separator + insertItem;
        } else {
            filePath = FileUtils.getExternalDataAbsolutePath(mContext) + java.io.File.separator
                    + "ColoringMyDesign"
                    + java.io.File.separator + insertItem;
        }
        File newFileMetadata = new File();
        newFileMetadata.setTitle(insertItem);
        newFileMetadata.setParents(Arrays.asList(new ParentReference().setId("appdata")));
        setProperties(newFileMetadata, null);
        java.io.File fileContent = new java.io.File(filePath);
        FileContent mediaContent = null;
        newFileMetadata.setMimeType(isBackground ? "file/xmdbg"
                : "file/xmd");
        mediaContent = new FileContent(isBackground ? "file/xmdbg"
                : "file/xmd", fileContent);

        File newItem = null;
        try {
            newItem = (File) mRequestManager.insert(mService, newFileMetadata, mediaContent);
        } catch (GoogleJsonResponseException e) {
            Log.d(LOG_TAG, "[insertMyDesign] GoogleJsonResponseException : " + e.getMessage());
        }
        return newItem;
    }

    /**
     * Deletes a design by its Drive id; an IOException reaches syncMyDesign, which keeps the item
     * pending.
     */
    private void deleteMyDesign(String deleteItem) throws IOException {
        Log.d(LOG_TAG, "[deleteMyDesign]");
        mRequestManager.execute(mService.files().delete(deleteItem));
    }

    /**
     * Downloads designs on Drive whose title has no synced Drive id yet and records the id under
     * the saved file name, so later runs skip them. A download failure is logged, and the loop
     * moves on to the next file.
     */
    private void createMyDesign() {
        Map<String, File> downloadFiles = getMyDesignFromDrive();
        if (downloadFiles == null) {
            Log.d(LOG_TAG, "[createMyDesign] fileMap is null so cannot download");
            return;
        }
        MyDesignSyncManager manager = new MyDesignSyncManager(mContext);
        for (File file : downloadFiles.values()) {
            String fileTitle = file.getTitle();
            if (manager.getSyncedItemId(fileTitle) != null) {
                Log.d(LOG_TAG, "[createMyDesign] already drive id exist so do not download");
                continue;
            }
            try {
                String tempFilePath = downloadDriveFile(file);
                String dirName = null;
                // The MIME type picks the target folder, mirroring the folders insertMyDesign
                // reads from.
                if ("file/xmd".equals(file.getMimeType())) {
                    dirName = "ColoringMyDesign";
                } else if ("file/xmdbg".equals(file.getMimeType())) {
                    dirName = "ColoringMyDesignBackground";
                }
                String savedFile = DriveSyncUtils.moveMyDesignFile(mContext, tempFilePath, dirName);
                manager.setSyncedItemId(savedFile, file.getId());
            } catch (IOException e) {
                Log.d(LOG_TAG, "[createMyDesign] IOException : " + e.getMessage());
            }
        }
    }

}
