/*
 * Packages memos into archive files for export or sharing. start writes the memo's JSON info and
 * metadata into its working folder under the app's external files directory, then zips that folder
 * into a randomly named temporary file in the target directory. It then renames the file to a
 * generated export name with the current extension, adjusted to avoid duplicates. exportMultiMemo
 * runs a batch with pacing and progress reports, and in .jpg mode it collects existing thumbnail
 * paths instead of building archives.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.MetadataManager;
import com.lge.qmemoplus.database.entity.DrawingArt;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.qmemoplus.utils.storage.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class LQMExporter {
    /**
     * Defaults to .lqm. setExtension changes the final file name, and ".jpg" switches
     * exportMultiMemo to thumbnail mode.
     */
    private String mExtension = ".lqm";
    /**
     * Selects the Evernote sync metadata mode instead of the plain LQM mode when start writes
     * metadata.
     */
    private boolean mIsEvernoteSync;
    private Context mContext;

    private ProgressUpdateListener mProgressUpdateListener;

    public void setProgressUpdateListener(ProgressUpdateListener listener) {
        mProgressUpdateListener = listener;
    }

    public void setEvernoteSyncMode(boolean isSync) {
        mIsEvernoteSync = isSync;
    }

    public static final String TAG = LQMExporter.class.getSimpleName();

    public LQMExporter(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * multiMemos must be non-empty: the delay is 500 ms divided by its size, so an empty list
     * throws ArithmeticException. With 4 memos each step sleeps 125 ms, about half a second in
     * all; above 500 memos the delay rounds down to 0.
     */
    public ArrayList<String> exportMultiMemo(ArrayList<Memo> multiMemos, int storageType,
                                             ArrayList<File> fileList, boolean isShareMode) {
        ArrayList<String> filePaths = new ArrayList<>();
        String filePath = null;
        long delay = 500 / multiMemos.size();
        ArrayList<Memo> memos = new ArrayList<>();
        memos.addAll(multiMemos);
        int progress = 0;

        for (Memo memo : memos) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ie) {
                Log.d(TAG, "InterruptedException " + ie);
                Thread.currentThread().interrupt();
                break;
            }
            if (".jpg".equals(mExtension)) {
                filePath = getThumbnailPath(memo.getId());
            } else {
                filePath = exportFile(memo.getId(), storageType, fileList, isShareMode);
            }
            if (!TextUtils.isEmpty(filePath)) {
                filePaths.add(filePath);
            }
            // Progress counts every memo handled, including those whose path came back empty.
            if (mProgressUpdateListener != null) {
                progress++;
                mProgressUpdateListener.progressUpdate(progress);
            }
        }

        // The listener is cleared after each batch, so it must be set again before the next call.
        mProgressUpdateListener = null;
        return filePaths;
    }

    /**
     * In share mode the archive goes to the memo's share folder; otherwise it goes to the export
     * path for storageType.
     */
    public String exportFile(long memoId, int storageType, ArrayList<File> fileList,
                             boolean isShareMode) {
        String path = StorageUtils.getExportStoragePath(mContext, storageType);
        String outputPath;

        if (isShareMode) {
            outputPath = FileUtils.getQMemoPlusShareDir(mContext, memoId);
        } else {
            outputPath = path;
        }

        return start(memoId, outputPath, fileList);
    }

    /**
     * Returns null when the memo has no drawing art or its thumbnail name is empty.
     */
    private String getThumbnailPath(long memoId) {
        DrawingArtFacade drawingArtFacade = new DrawingArtFacade(mContext);
        String path = FileUtils.getCurrentObjectsPath(
                mContext, memoId, 0, "images");
        DrawingArt drawingArt = drawingArtFacade.loadDrawingArt(memoId);
        String fileName = drawingArt != null ? drawingArt.getThumbnailFileName() : null;
        String filePath = null;
        if (!TextUtils.isEmpty(fileName)) {
            filePath = path + File.separator + fileName;
        }
        return filePath;
    }

    /**
     * Adds up the working folders of the given memos, skipping folders that do not exist, then
     * converts with integer division; for example 1500 bytes gives 1 KB. Null or empty input gives
     * 0.
     */
    public static long checkExportSizeKB(Context context, ArrayList<Memo> multiMemos) {
        if (multiMemos == null || multiMemos.isEmpty()) {
            return 0;
        }
        long size = 0;
        for (Memo memo : multiMemos) {
            String memoPath = context.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "qmemo_" + memo.getId();
            if (TextUtils.isEmpty(memoPath)) {
                continue;
            }
            File file = new File(memoPath);
            if (file.exists()) {
                size += StorageUtils.checkFolderSize(file, false);
            }
        }
        return (size / 1024);
    }

    public String start(long id, String basePath) {
        return start(id, basePath, null);
    }

    /**
     * An id of -1 yields null. files is passed on to ZipUtils.zip unchanged.
     */
    public String start(long id, String basePath, ArrayList<File> files) {
        if (id == -1) {
            return null;
        }
        String memoPath = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + "qmemo_" + id;
        new JsonManager(mContext).saveMemoInfoFile(id, memoPath);

        MetadataManager.getInstance().makeMetaDataFile(
                mContext, memoPath, mIsEvernoteSync ? MetadataManager.MODE_SYNC_EVERNOTE : MetadataManager.MODE_LQM);

        FileUtils.makeDir(new File(basePath));

        // A UUID-based temporary name lets the zip be written without clashing with existing
        // export names before the final name is chosen.
        String tempName = UUID.randomUUID().toString() + "_" + id
                + ".lqmx";
        String destPathName = basePath + File.separator + tempName;
        String filePath = ZipUtils.zip(memoPath, destPathName, files);

        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // Returns the final path only if the rename succeeds; otherwise returns null.
        String fileFullName = FileUtils.getExportFileName(mContext, basePath, mExtension);
        fileFullName = FileUtils.renameDuplicatedFileName(fileFullName);
        File deletedFile = new File(filePath);

        if (deletedFile.renameTo(new File(fileFullName))) {
            return fileFullName;
        } else {
            return null;
        }
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }
}
