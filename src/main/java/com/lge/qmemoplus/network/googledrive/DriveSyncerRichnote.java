/*
 * Imports memos from Google Drive. It finds the LG_Memos folder, or LG_Memo as a fallback, pages
 * through that folder's non-trashed children, and turns each HTML or Google Docs file into a new
 * local memo in the My memos category. Drive list requests go through DriveRequestManager, which
 * returns the parsed list or null. Ids of imported files are kept in mSyncedItems and saved to
 * per-account SharedPreferences after each file, so a later run skips them. When every listed file
 * counts as done, the saved set is deleted and a per-account done flag is set to true.
 */
package com.lge.qmemoplus.network.googledrive;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.lge.app.richnote.backward.RichNoteHtmlParser;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DimenUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class DriveSyncerRichnote extends DriveSync {

    private final static String LOG_TAG = DriveSyncerRichnote.class.getSimpleName();

    /**
     * Folder titles searched in this order by getFolderId.
     */
    private final String mFolderNameNew = "LG_Memos";
    private final String mFolderNameOld = "LG_Memo";

    private DriveRequestManager mRequestManager;

    /**
     * Every child file of the memo folder, collected across all result pages before any import
     * starts.
     */
    private List<File> mDriveFiles = null;
    /**
     * Drive file ids already turned into memos, loaded from and saved back to SharedPreferences so
     * a resumed run skips them.
     */
    private Set<String> mSyncedItems;

    private MemoFacade mMemoFacade;
    private CategoryFacade mCategoryFacade;

    /**
     * Builds the Drive service with the full Drive scope; a null service makes performSync return
     * at once. The saved id set is copied into a new HashSet so this run can add to it, and with
     * nothing saved it starts empty.
     */
    public DriveSyncerRichnote(final Context context, final ContentProviderClient provider,
            Account account) {
        mContext = context;
        mProvider = provider;
        mAccount = account;
        mService = getDriveService(DriveScopes.DRIVE);
        mCategoryFacade = new CategoryFacade(mContext);
        mMemoFacade = new MemoFacade(mContext);
        mDriveFiles = new ArrayList<File>();
        if (loadLastSyncItems() != null) {
            mSyncedItems = new HashSet<String>(loadLastSyncItems());
        } else {
            mSyncedItems = new HashSet<String>();
        }
        mRequestManager = new DriveRequestManager(this);

    }

    /**
     * Returns without importing if no folder is found or the list request cannot be built.
     * Otherwise it collects every child file first and only then imports, so restoreRichnote
     * measures its success count against the full listing.
     */
    public void performSync() throws DriveInterruptException {
        if (mService == null) {
            Log.d(LOG_TAG, "service is null. fail to get drive service");
            return;
        }
        Log.d(LOG_TAG, "DriveSyncerRichnote performing sync");
        String LG_Memo_Folderid = getFolderId();
        if (LG_Memo_Folderid == null) {
            Log.i(LOG_TAG, "folderId is null. so there is no Richnote contents in Google Drive");
            return;
        }

        Drive.Files.List request = null;
        try {
            request = mService.files().list();
            // Drive query for direct children of the folder that are not in the trash; for folder
            // id F it reads 'F' in parents and trashed = false.
            request.setQ("'" + LG_Memo_Folderid + "' in parents and trashed = false");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (request == null) {
            Log.i(LOG_TAG, "request is null. fail.");
            return;
        }
        setFileList(request);
        restoreRichnote();
        Log.d(LOG_TAG, "DriveSyncerRichnote done performing sync");
    }

    /**
     * A file counts as done if it was imported earlier, or is a Google Docs file (even one with no
     * content), or has any other type (skipped), or is HTML and its id was added to mSyncedItems.
     * An HTML file that fails to download or parse is not counted but does not stop the loop,
     * while an IOException does. Example: 5 files listed and 4 counted gives a false done flag,
     * and the saved ids stay for the next run.
     */
    private void restoreRichnote() throws DriveInterruptException {
        Iterator<File> it = mDriveFiles.iterator();
        int success = 0;
        while (it.hasNext()) {
            // Checked before each file, so onBackOffStop halts the import at the next file by
            // throwing, and the done flag is left as it was.
            if (isInterrupted()) {
                throw new DriveInterruptException("RichNote.performSync");
            }
            File f = it.next();
            Log.d(LOG_TAG, f.getOriginalFilename() + " / " + f.getMimeType());
            try {
                // Imported in an earlier run; counting it lets a resumed run still reach the full
                // total.
                if (mSyncedItems.contains(f.getId())) {
                    success++;
                    continue;
                }
                if ("text/html".equals(f.getMimeType())) {
                    parsingRichnoteHTML(f);
                    // parsingRichnoteHTML adds the id only after it builds a memo, so a missing id
                    // means download or parsing failed and the file is not counted.
                    if (!mSyncedItems.contains(f.getId())) {
                        continue;
                    }
                } else if ("application/vnd.google-apps.document".equals(f.getMimeType())) {
                    parsingRichnoteDOCS(f);
                }
                success++;

            } catch (IOException e) {
                Log.d(LOG_TAG, "[performSync] IOException");
                Log.d(LOG_TAG, "[performSync] " + e.getLocalizedMessage());
                break;
            }
        }
        if (mDriveFiles.size() == success) {
            Log.d(LOG_TAG, "sync totally complete");
            setSyncDone(true);
            deleteLastSyncItems();
        } else {
            Log.d(LOG_TAG, "there are some exceptions so need to re-sync later");
            setSyncDone(false);
        }
    }

    /**
     * Appends each page's items and follows nextPageToken until it is null or empty. A null
     * response ends paging and keeps the pages already read.
     */
    private void setFileList(final Drive.Files.List request) {
        do {
            FileList fileList = (FileList) mRequestManager.execute(request);
            if (fileList != null) {
                mDriveFiles.addAll(fileList.getItems());
                request.setPageToken(fileList.getNextPageToken());
            } else {
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
    }

    /**
     * Returns null when neither folder title matches.
     */
    private String getFolderId() {
        String folderId = getFolderIdFromGoogleDrive(mFolderNameNew);
        if (folderId != null) {
            return folderId;
        }
        folderId = getFolderIdFromGoogleDrive(mFolderNameOld);
        if (folderId != null) {
            return folderId;
        }
        return null;
    }

    /**
     * Drive query for non-trashed folders with an exact title, e.g. title = 'LG_Memos' and
     * mimeType = 'application/vnd.google-apps.folder' and trashed = false.
     */
    private String getFolderQueryString(String folderName) {
        return "title = '" + folderName + "' and " + "mimeType = 'application/vnd.google-apps.folder' and "
                + "trashed = false";
    }

    /**
     * Returns the first matching folder's id. It returns null when nothing matches, when the
     * request manager returns null, or when building the request throws IOException.
     */
    private String getFolderIdFromGoogleDrive(final String folderTitle) {
        String folderId = null;
        try {
            Drive.Files.List request = mService.files().list();
            request.setQ(getFolderQueryString(folderTitle));
            FileList fileList = (FileList) mRequestManager.execute(request);
            if (fileList != null) {
                List<File> items = fileList.getItems();
                if (items.size() > 0) {
                    folderId = items.get(0).getId();
                }
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "[getFolderIdFromGoogleDrive] IOException");
            Log.d(LOG_TAG, "[getFolderIdFromGoogleDrive] " + e.getLocalizedMessage());
        }
        return folderId;
    }

    /**
     * Downloads the file to a local path, parses it into tagged text pairs and a background
     * colour, and builds a memo stamped with the file's modified time. A RuntimeException from the
     * parser returns early without recording the id, and a null path records nothing either, so
     * restoreRichnote does not count the file.
     */
    private void parsingRichnoteHTML(File f) throws IOException {
        long createTime = f.getModifiedDate().getValue();
        final String filePath = downloadDriveFile(f);
        if (filePath != null) {
            RichNoteHtmlParser parser = new RichNoteHtmlParser(filePath, mContext.getContentResolver());
            ArrayList<String[]> dataList;
            try {
                dataList = parser.parseHtml();
            } catch (RuntimeException e) {
                Log.d(LOG_TAG, "[parsingRichnoteHTML] " + e.getLocalizedMessage());
                return;
            }
            int bgColor = parser.getBackGroundColor();
            MemoColorManager manager = MemoColorManager.instance(mContext);
            // Maps the parsed background colour to a memo colour value through MemoColorManager.
            int color = manager.getRichnoteColor(bgColor);

            makeMemoContents(dataList, color, createTime);

            // The downloaded copy is deleted only after the memo is built from it.
            java.io.File file = new java.io.File(filePath);
            if (file.exists()) {
                file.delete();
            }
            // Recorded and persisted right after this file's memo, so a later run skips it even if
            // the rest of this run fails.
            mSyncedItems.add(f.getId());
            saveLastSyncItems(mSyncedItems);
        }
    }

    /**
     * Turns a Google Docs file into a single paragraph memo: the title line followed by the
     * plain-text body. The id is recorded and persisted before the memo is built. A null content
     * result records nothing, yet restoreRichnote still counts the file.
     */
    private void parsingRichnoteDOCS(File f) throws IOException {
        long createTime = f.getModifiedDate().getValue();
        String contents = getFileContent(f);

        if (contents != null) {

            mSyncedItems.add(f.getId());
            saveLastSyncItems(mSyncedItems);

            String[] p = { "p", contents };
            ArrayList<String[]> list = new ArrayList<String[]>();
            list.add(p);

            MemoColorManager manager = MemoColorManager.instance(mContext);
            // A fixed value stands in for the parsed background colour that HTML notes use.
            int color = manager.getRichnoteColor(7);

            makeMemoContents(list, color, createTime);
        }
    }

    /**
     * Uses the file's download URL, or its text/plain export link when there is none, and reads
     * the whole response as text in 1024-char chunks. The result starts with the title and a line
     * separator, so title Groceries with body milk gives Groceries, a newline, then milk. An empty
     * URL returns null. The stream is closed in finally even when reading throws.
     */
    private String getFileContent(File file) throws IOException {
        String downloadUrl = file.getDownloadUrl();
        if (downloadUrl == null) {
            // If downloadUrl attribute not exists, use one of exportLinks.
            downloadUrl = file.getExportLinks().get("text/plain");
        }
        if (downloadUrl.length() > 0) {

            GenericUrl url = new GenericUrl(downloadUrl);
            HttpResponse response = mService.getRequestFactory().buildGetRequest(url).execute();
            InputStream in = null;
            try {
                in = response.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];

                sb.append(file.getTitle() + System.getProperty("line.separator", "\n"));
                int readBytes;

                while ((readBytes = reader.read(buffer)) > 0) {
                    sb.append(buffer, 0, readBytes);
                }
                return sb.toString();

            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        Log.d(LOG_TAG, "[getFileContent] The file doesn't have any content stored on Drive.");
        return null;
    }

    private void saveLastSyncItems(Set<String> items) {
        SharedPreferences prefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The key ends with the account name, so each account resumes separately; apply writes
        // asynchronously.
        edit.putStringSet("remainRichnoteData" + mAccount.name, items);
        edit.apply();
    }

    private Set<String> loadLastSyncItems() {
        SharedPreferences prefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Returns null when this account has no saved set.
        return prefs.getStringSet("remainRichnoteData" + mAccount.name, null);
    }

    /**
     * Called only once every listed file counts as done.
     */
    private void deleteLastSyncItems() {
        SharedPreferences prefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("remainRichnoteData" + mAccount.name);
        edit.apply();
    }

    private void setSyncDone(boolean done) {
        SharedPreferences prefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Per-account flag that records whether the last run imported every listed file.
        edit.putBoolean("syncRichnoteDone" + mAccount.name, done);
        edit.apply();
    }

    /**
     * Saves a bare memo marked as syncing to get its id, inserts the content objects, then updates
     * it to sync-needed and broadcasts it as new. A negative id from saveMemo aborts before any
     * object is inserted.
     */
    private void makeMemoContents(ArrayList<String[]> splitData, int color, long createdTime) {
        Memo memoInfo = new Memo();
        long categoryId = getMyMemosCategory();
        memoInfo.setCategoryId(categoryId);
        memoInfo.setColor(color);
        memoInfo.setCreatedTime(createdTime);
        memoInfo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
        memoInfo.setIsSynced(DataConstant.Memo.SYNC_STATUS_SYNCING);
        memoInfo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));
        long id = mMemoFacade.saveMemo(memoInfo);
        if (id < 0) {
            Log.d(LOG_TAG, "[makeMemoContents] fail to save memo because memoId is not accepable");
            return;
        }
        memoInfo.setId(id);
        // Each imported memo gets a fresh random uid.
        String uid = UUID.randomUUID().toString();
        memoInfo.setUid(uid);

        ArrayList<String> texts = new ArrayList<String>();
        ArrayList<Integer> objectIds = new ArrayList<Integer>();
        // Each pair is {tag, text}. Tags p, li, img and audio become type numbers in a list
        // parallel to texts, and any other tag is dropped. Example: [{p, Hi}, {img, path}] gives
        // texts [Hi, path] and objectIds [0, 1].
        for (String[] line : splitData) {
            if (line[0].equals("p")) {
                texts.add(line[1]);
                objectIds.add(0);
            } else if (line[0].equals("li")) {
                texts.add(line[1]);
                objectIds.add(5);
            } else if (line[0].equals("img")) {
                texts.add(line[1]);
                objectIds.add(1);
            } else if (line[0].equals("audio")) {
                texts.add(line[1]);
                objectIds.add(3);
            }
        }
        InsertObjectManager manager = new InsertObjectManager(mContext, memoInfo);
        manager.insertObjectList(texts, objectIds, false, false);
        memoInfo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        boolean result = mMemoFacade.updateMemo(memoInfo);

        MemoChangeBroadcast.sendNewMemo(mContext, memoInfo);

        Log.d(LOG_TAG, "setPreviewData update memo success ? " + result);
    }

    /**
     * Returns the id of the first non-default category of this account whose original name is My
     * memos; if none is found it returns 1.
     */
    private long getMyMemosCategory() {
        for (Category category : mCategoryFacade.getCategories(mAccount.name)) {
            if (category.getIsDefault().intValue() == 0) {
                if (category.getOriginalCategoryName().equals("My memos")) {
                    return category.getId();
                }
            }
        }
        return 1;
    }

    /**
     * Sets the interrupted flag that restoreRichnote checks before each file.
     */
    @Override
    public void onBackOffStop() {
        setInterrupted(true);
    }

}
