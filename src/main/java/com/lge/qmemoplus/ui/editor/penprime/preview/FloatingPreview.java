/*
 * Builds thumbnails for the current account's memos on a background thread and sends their paths
 * to an external pen service by Intent. makeThumbnail reads the memo list, loads at most 15
 * thumbnails and starts the service with a list of single-entry maps from memo id to thumbnail
 * path. All instances share one single-thread executor, so jobs run one at a time in submission
 * order. The callback fires after each job, whether it completes or a RuntimeException is caught.
 */
package com.lge.qmemoplus.ui.editor.penprime.preview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.compatible.image.MemoThumbnailUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FloatingPreview {
    private static final String TAG = FloatingPreview.class.getSimpleName();

    private static final String ACTION_SEND_FLOATING_PREVIEW_MEMO = "com.lge.qmemoplus.action.SEND_FLOATING_PREVIEW_MEMO";
    private static final String EXTRA_THUMBNAIL_PATH = "thumbnail_path";
    private Context mContext;
    private ExecutorService mExecutor;
    /**
     * Static, so every instance queues work on the same single thread.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public FloatingPreview(Context context) {
        mContext = context;
        mExecutor = sExecutor;
    }

    public void makeThumbnail(JobCallback callback) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                List<Memo> memoList = getMemoList();
                ArrayList<HashMap<String, String>> thumbnailList = new ArrayList<>();
                // The loop breaks once i exceeds 14, so indices 0 to 14 are processed: at most 15
                // memos.
                int max = 14;
                for (int i = 0; i < memoList.size(); i++) {
                    if (i > max) {
                        break;
                    }
                    long startTime = System.currentTimeMillis();
                    loadThumbnail(thumbnailList, memoList.get(i));
                    long elapseTime = System.currentTimeMillis() - startTime;
                    // Prints seconds.millis without zero padding; 1234 ms prints 1.234, but 45 ms
                    // prints 0.45.
                    Log.d(TAG, " thumb time " + (elapseTime / 1000) + "." + (elapseTime % 1000));
                }

                sendThumbnail(thumbnailList);
                } catch (RuntimeException e) {
                    Log.e(TAG, "[makeThumbnail] failed", e);
                } finally {
                    // The finally block fires the callback after both success and a caught
                    // RuntimeException, so the caller is told the job ended either way.
                    callback.onJobFinished();
                }
            }
        });
    }

    private void loadThumbnail(ArrayList<HashMap<String, String>> thumbnailList, Memo memo) {
        String thumbnailPath = MemoThumbnailUtils.getThumbnail(mContext, memo);
        // Memos with no thumbnail are skipped, so the sent list can be shorter than the number of
        // memos read.
        if (TextUtils.isEmpty(thumbnailPath)) return;
        HashMap<String, String> memoInfo = new HashMap<>();
        // Each map holds exactly one entry, keyed by the memo id as a decimal string.
        memoInfo.put(Long.toString(memo.getId()), thumbnailPath);
        thumbnailList.add(memoInfo);
    }

    private void sendThumbnail(ArrayList<HashMap<String, String>> thumbnailList) {
        Log.d(TAG, "[sendThumbnail]");
        // An explicit component sends the intent directly to the named pen service.
        ComponentName compName = new ComponentName("com.lge.penprime", "com.lge.penprime.PenService");
        Intent impIntent = new Intent(FloatingPreview.ACTION_SEND_FLOATING_PREVIEW_MEMO);
        impIntent.setComponent(compName);
        // ArrayList and HashMap are Serializable, so the list travels as a serializable extra.
        impIntent.putExtra(EXTRA_THUMBNAIL_PATH, thumbnailList);
        mContext.startService(impIntent);
    }

    private List<Memo> getMemoList() {
        MemoFacade facade = new MemoFacade(mContext);
        Uri contentUri = Uri.withAppendedPath(Uri.parse("content://com.lge.qmemoplus.status"), "accountName");
        // The account name is read through getType on a status content URI; a null or empty result
        // falls back to AccountManager.getAccount().
        String accountName = mContext.getContentResolver().getType(contentUri);
        return facade.getMemos((TextUtils.isEmpty(accountName)) ? AccountManager.getAccount() : accountName, 1);
    }

    interface JobCallback {
        void onJobFinished();
    }
}
