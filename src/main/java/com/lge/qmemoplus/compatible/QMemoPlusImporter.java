/*
 * Imports a zipped memo package from a Uri or a file path, either into the main memo store or, in
 * viewer mode, into a separate view-mode store. A placeholder memo row is created first so that
 * its id names the directory the package is unzipped into. The metadata version is then checked
 * and the memo info JSON loaded. The row is updated with the package's fields, its paths, reminder
 * and objects are repointed to that id, and JsonManager inserts them. When an Evernote note is
 * supplied, a matching existing memo is reused and its directory cleared. A failed step calls
 * cancelToImport to remove the row and the unzipped files; the result is the memo id or -1.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.intentsync.Note;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.MetadataManager;
import com.lge.qmemoplus.database.ViewModeFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoMetaData;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPackage;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.ZipUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class QMemoPlusImporter implements ImportInterface {
    private static final String LOG_TAG = QMemoPlusImporter.class.getSimpleName();
    private Context mContext;
    /**
     * When non-null, createTemporaryMemo looks up a memo by this note's id to reuse it, and
     * setMemoInfo takes times and sync state from the note.
     */
    private Note mEvernote = null;
    /**
     * Consulted only when mEvernote is null; when set, the created and modified times are reset to
     * the import time.
     */
    private boolean mIsFromOtherApp = false;
    private boolean mIsViewerMode = false;
    /**
     * mMemoId and mMemoPath are reset and refilled by createTemporaryMemo on every start call.
     */
    private long mMemoId;
    private MemoFacade mMemoFacade;
    private String mMemoPath;
    /**
     * Created only in viewer mode, and used only on paths guarded by mIsViewerMode.
     */
    private ViewModeFacade mViewModefacade = null;

    public QMemoPlusImporter(Context context, boolean isViewerMode, Note evernote, boolean isFromOtherApp) {
        this.mContext = context;
        this.mMemoFacade = new MemoFacade(this.mContext);
        this.mIsViewerMode = isViewerMode;
        this.mEvernote = evernote;
        this.mIsFromOtherApp = isFromOtherApp;
    }

    public long start(Uri uri) {
        createTemporaryMemo();
        // Without a target directory there is nowhere to unzip, so the import stops.
        if (TextUtils.isEmpty(this.mMemoPath)) {
            return -1;
        }
        // Unzips the content behind the Uri into the memo directory; an empty result rolls back
        // the placeholder row and directory.
        String filePath = ZipUtils.unZipFile(this.mContext, uri, this.mMemoPath);
        if (TextUtils.isEmpty(filePath)) {
            cancelToImport(this.mMemoPath, this.mMemoId);
            return -1;
        }
        return importFile(filePath, this.mMemoId);
    }

    public long start(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        // The empty-path check comes first, so a rejected path creates no placeholder row.
        createTemporaryMemo();
        if (TextUtils.isEmpty(this.mMemoPath)) {
            return -1;
        }
        String zipPath = ZipUtils.unZipFile(filePath, this.mMemoPath);
        if (TextUtils.isEmpty(zipPath)) {
            cancelToImport(this.mMemoPath, this.mMemoId);
            return -1;
        }
        return importFile(zipPath, this.mMemoId);
    }

    private void createTemporaryMemo() {
        this.mMemoId = -1;
        this.mMemoPath = null;
        Memo memo;
        if (!this.mIsViewerMode) {
            if (this.mEvernote == null) {
                // An empty Memo is saved only to reserve an id.
                this.mMemoId = this.mMemoFacade.saveMemo(new Memo());
            } else {
                memo = this.mMemoFacade.loadMemo(this.mEvernote.getId());
                if (memo == null) {
                    this.mMemoId = this.mMemoFacade.saveMemo(new Memo());
                } else {
                    this.mMemoId = memo.getId();
                    // The existing memo's files are deleted so that the incoming package replaces
                    // them rather than mixing with them.
                    FileUtils.deleteMemoDir(this.mContext, this.mMemoId, memo.getIsLocked());
                }
            }
            this.mMemoPath = FileUtils.makeQMemoPlusDir(this.mContext, this.mMemoId, 0);
        } else {
            this.mViewModefacade = new ViewModeFacade(this.mContext);
            memo = new Memo();
            this.mMemoId = this.mViewModefacade.saveMemo(memo);
            // Viewer-mode files live in a temp folder named by the id, for example <temp dir>/42.
            this.mMemoPath = FileUtils.getQMemoPlusTempDir(this.mContext) + File.separator + this.mMemoId;
        }
        Log.d(LOG_TAG, "memoId for Viewer : " + this.mMemoId);
    }

    private long importFile(String filePath, long memoId) {
        MemoMetaData metaData = MetadataManager.getInstance().loadMetaDataFile(filePath);
        // Packages whose metadata fails the version-2 check are rejected, and the memo row and
        // the unzipped files are removed.
        if (!MetadataManager.getInstance().isSupportedVersion(metaData, MetadataManager.MODE_LQM)) {
            cancelToImport(filePath, memoId);
            return -1;
        }
        JsonManager jsonManager = new JsonManager(this.mContext);
        MemoPackage memoPackage = jsonManager.loadMemoInfoFile(filePath);
        if (memoPackage == null) {
            cancelToImport(filePath, memoId);
            return -1;
        }
        // The id is forced to the placeholder's, so the following update targets the reserved row.
        Memo memo = setMemoInfo(memoPackage, memoId);
        if (this.mIsViewerMode) {
            boolean isUpdated = this.mViewModefacade.updateMemo(memo);
            Log.d(LOG_TAG, "importFile(), View Mode : " + isUpdated);
            if (!isUpdated) {
                cancelToImport(filePath, memoId);
                return -1;
            }
        } else {
            boolean isUpdated = this.mMemoFacade.updateMemo(memo, false);
            Log.d(LOG_TAG, "importFile(), Normal Mode : " + isUpdated);
            if (!isUpdated) {
                cancelToImport(filePath, memoId);
                return -1;
            }
        }
        // Must run before insertMemoInfo, so that the inserted paths, reminder and objects
        // reference the reserved id instead of ids carried in the package.
        updateMemoPackage(memoPackage, memoId);
        if (jsonManager.insertMemoInfo(memoPackage, this.mIsViewerMode)) {
            return memoId;
        }
        cancelToImport(filePath, memoId);
        return -1;
    }

    private Memo setMemoInfo(MemoPackage memoPackage, long memoId) {
        long currentTime = System.currentTimeMillis();
        Memo memo = CategoryUtils.getMemoMatchedCategory(this.mContext, memoPackage);
        memo.setId(memoId);
        // Without a note, the memo gets a fresh uid, needs sync and loses any Evernote link from
        // the package. With a note, both times take the note's update time and sync is marked
        // done.
        if (this.mEvernote == null) {
            if (this.mIsFromOtherApp) {
                memo.setCreatedTime(currentTime);
                memo.setModifiedTime(currentTime);
            }
            memo.setUid(UUID.randomUUID().toString());
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            memo.setEvernoteId(null);
        } else {
            memo.setCreatedTime(this.mEvernote.getUpdated());
            memo.setModifiedTime(this.mEvernote.getUpdated());
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_DONE);
            memo.setEvernoteId(this.mEvernote.getId());
        }
        // Imported memos are always unlocked and carry no drive id.
        memo.setIsLocked(DataConstant.Memo.LOCK_STATUS_UNLOCKED);
        memo.setDriveId(null);
        // On light or folder devices, the weather, location, temperature, reminder text and
        // browser URL are dropped.
        if (DeviceInfoUtils.isLightVersion(this.mContext) || DeviceInfoUtils.isFolderSmartPhone(this.mContext)) {
            Log.d(LOG_TAG, "is light version");
            memo.setWeather(null);
            memo.setLocation(null);
            memo.setTemperature(null);
            memo.setReminderText(null);
            memo.setBrowserUrl(null);
        }
        return memo;
    }

    private MemoPackage updateMemoPackage(MemoPackage memoPackage, long memoId) {
        int i;
        List<MemoPath> memoPathList = memoPackage.getMemoPathList();
        if (memoPathList != null) {
            for (i = 0; i < memoPackage.getMemoPathList().size(); i++) {
                ((MemoPath) memoPackage.getMemoPathList().get(i)).setMemoId(memoId);
            }
        }
        if (memoPackage.getReminder() != null) {
            // Those devices also drop the reminder. Elsewhere the reminder's location id is
            // cleared to "" and its memo id is repointed.
            if (DeviceInfoUtils.isLightVersion(this.mContext) || DeviceInfoUtils.isFolderSmartPhone(this.mContext)) {
                Log.d(LOG_TAG, "is light version");
                memoPackage.setReminder(null);
            } else {
                memoPackage.getReminder().setLocationId("");
                memoPackage.getReminder().setMemoId(memoId);
            }
        }
        if (memoPackage.getMemoObjectList() != null && memoPackage.getMemoObjectList().size() >= 0) {
            for (i = 0; i < memoPackage.getMemoObjectList().size(); i++) {
                ((MemoObject) memoPackage.getMemoObjectList().get(i)).setMemoId(memoId);
            }
        }
        return memoPackage;
    }

    /**
     * Deletes the row from the store that matches the mode, then removes the given file or
     * directory if it exists. The path is the memo directory when called from start and the
     * unzipped path when called from importFile.
     */
    private void cancelToImport(String filePath, long memoId) {
        if (!this.mIsViewerMode) {
            this.mMemoFacade.deleteMemo(memoId);
        } else {
            this.mViewModefacade.deleteMemo(memoId);
        }
        File written = new File(filePath);
        if (written.exists()) {
            boolean isDelete = FileUtils.delete(written);
            Log.d(LOG_TAG, "isDelete : " + isDelete);
        }
    }
}
