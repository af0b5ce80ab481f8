/*
 * Exports one memo as a set of files and announces them by broadcast. startExport marks the memo
 * SYNC_STATUS_SYNCING, writes an .lqm file through LQMExporter, copies it into the memo's export
 * folder and exposes the copy through a FileProvider content URI. It then adds the URIs returned
 * by MemoMultiPageExporter, which gets the same relative path. The URIs go out in a CREATE
 * broadcast when the memo has no evernoteId, otherwise in UPDATE. Cancellation is polled between
 * steps; on cancel or failure the memo returns to SYNC_STATUS_NEEDED, and on cancel the collected
 * outputs are deleted.
 */
package com.lge.qmemoplus.compatible.evernote;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.compatible.OnCancelListener;
import com.lge.qmemoplus.compatible.image.MemoMultiPageExporter;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class EvernoteExporter {
    private static final String TAG = EvernoteExporter.class.getSimpleName();

    private Context mContext;

    private OnCancelListener mOnCancelListener;

    /**
     * URIs produced for the memo currently being exported; reset at each startExport and read by
     * onCancel to delete partial output.
     */
    private ArrayList<Uri> mExportList;

    private MemoMultiPageExporter mMmpe;

    private LQMExporter mLqmExporter;

    private MemoFacade mMemoFacade;

    /**
     * Must be set before startExport for cancellation to be observed; the same listener is also
     * handed to MemoMultiPageExporter.
     */
    public void setOnCancelListener(OnCancelListener l) {
        mOnCancelListener = l;
        mMmpe.setOnCancelListener(l);
    }

    public EvernoteExporter(Context context) {
        mContext = context;
        mExportList = new ArrayList<Uri>();
        mMmpe = new MemoMultiPageExporter(mContext.getApplicationContext());
        mMmpe.setIsCropEmptyArea(true);
        mMmpe.setEvernoteExportMode(true);
        mMemoFacade = new MemoFacade(mContext);

        mLqmExporter = new LQMExporter(mContext);
        mLqmExporter.setEvernoteSyncMode(true);
    }

    public void startExport(Memo memo) {
        if (mExportList == null) {
            mExportList = new ArrayList<>();
        } else {
            mExportList.clear();
        }
        // Saved as SYNCING before any file work, so each early return below goes through
        // revertSyncStatus or onCancel to put it back to NEEDED.
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_SYNCING);

        mMemoFacade.updateMemo(memo, false);

        String exportPath = mLqmExporter.exportFile(memo.getId(),
                0, null, false);
        // An empty path means LQMExporter produced nothing; the memo is set back to NEEDED, which
        // puts it in the sync-needed list that EvernoteExportQueue reads.
        if (TextUtils.isEmpty(exportPath)) {
            mExportList = null;
            revertSyncStatus(memo);
            return;
        }
        if (isCancel()) {
            onCancel(memo);
            return;
        }
        File exportedFile = new File(exportPath);

        String relativePath = FileUtils.getEvernoteExportPath(mContext,
                memo.getEvernoteId(), memo.getId());
        File dest = new File(FileUtils.getExportFileName(mContext, relativePath, ".lqm"));
        // The temporary export is deleted only after a successful copy; if the copy fails, it
        // stays where it is and the memo is reverted.
        if (FileUtils.copy(exportedFile.getAbsolutePath(), dest.getAbsolutePath())) {
            exportedFile.delete();
        } else {
            Log.d(TAG, "startExport : copying file fail. so exporting stop");
            revertSyncStatus(memo);
            return;
        }
        Uri uri = FileProvider.getUriForFile(mContext.getApplicationContext(),
                "com.lge.files.qmemoplus.fileprovider", dest);
        // Read permission on the content URI is granted to the receiving package so it can open
        // the file listed in the broadcast.
        mContext.grantUriPermission("com.evernote", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mExportList.add(uri);

        if (isCancel()) {
            onCancel(memo);
            return;
        }

        mMmpe.setExportInfo(memo, 0, 1, 0, relativePath);
        mMmpe.startExport(memo.getIsLocked());
        mExportList.addAll(mMmpe.getExportedList());
        if (isCancel()) {
            Log.d(TAG, "mIsCancel is true");
            onCancel(memo);
            return;
        }
        ArrayList<String> utlList = new ArrayList<>();
        for (Uri i : mExportList) {
            utlList.add(i.toString());
        }

        // 0x01000000 lets receivers running in the background get the broadcast
        Intent intent;
        // A memo with an empty evernoteId gets the CREATE action, any other memo gets UPDATE; both
        // broadcasts carry the memo id and the URIs as strings.
        if (TextUtils.isEmpty(memo.getEvernoteId())) {
            intent = new Intent("com.lge.qmemoplus.compatible.evernote.action.CREATE");
            intent.addFlags(0x01000000);
            intent.putExtra("memoId", memo.getId());
            intent.putStringArrayListExtra("uriList", utlList);
            mContext.sendBroadcast(intent);
        } else {
            intent = new Intent("com.lge.qmemoplus.compatible.evernote.action.UPDATE");
            intent.addFlags(0x01000000);
            intent.putExtra("memoId", memo.getId());
            intent.putStringArrayListExtra("uriList", utlList);
            mContext.sendBroadcast(intent);
        }

    }

    private boolean isCancel() {
        if (mOnCancelListener == null) {
            return false;
        }
        return mOnCancelListener.isCancel();
    }

    /**
     * Reverts the sync status, then deletes each collected output: content URIs through the
     * ContentResolver, and any other URI as a file at its path.
     */
    private void onCancel(Memo memo) {
        revertSyncStatus(memo);
        if (mExportList != null && mExportList.size() > 0) {
            for (Uri uri : mExportList) {
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    mContext.getContentResolver().delete(uri, null, null);
                } else {
                    String path = uri.getPath();
                    FileUtils.deleteFileAvoidEBUSY(new File(path));
                }
            }
            mExportList.clear();
        }

    }

    private void revertSyncStatus(Memo memo) {
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        mMemoFacade.updateMemo(memo, false);
    }

}
