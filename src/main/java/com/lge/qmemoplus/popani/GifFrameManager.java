/*
 * Saves captured frames to disk in the background. saveFrame puts bitmaps on a bounded queue and
 * starts a SaveAsyncTask when none is running. The task writes each frame as a numbered JPEG in
 * the job's frame folder until the queue stays empty for the timeout. The frame index keeps
 * counting across tasks, so files run 0000.jpg, 0001.jpg and so on in arrival order, and
 * getFrameList reads them back in that order.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.lge.qmemoplus.utils.media.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GifFrameManager {

    private static final String TAG = GifFrameManager.class.getSimpleName();

    private Context mContext;
    private ArrayBlockingQueue<Bitmap> mFrameSaveQueue;
    private int mFrameIndex;
    /**
     * Milliseconds the save task waits for a new frame before it ends.
     */
    private int mQueueTimeout;
    private String mJobUid;
    private boolean mIsSaving;

    private SaveAsyncTask mSaveAsyncTask = null;

    public GifFrameManager(Context context, int capacity, String jobUid) {
        mContext = context;
        mFrameIndex = 0;
        mQueueTimeout = 1000;
        mFrameSaveQueue = new ArrayBlockingQueue<Bitmap>(capacity);
        mJobUid = jobUid;
    }

    /**
     * put blocks while the queue is full. A frame starts the save task when none is running.
     */
    public void saveFrame(Bitmap bitmap) {
        // If interrupted while waiting, the frame is dropped, but a save task can still be started
        // below.
        try {
            mFrameSaveQueue.put(bitmap);
        } catch (InterruptedException e) {
            Log.d(TAG, "[saveFrame] mFrameSaveQueue " + e.getMessage());
        }

        // onPostExecute resets this to null, so a frame that arrives after the task finishes
        // starts a new one.
        if (mSaveAsyncTask == null) {
            Log.d(TAG, "[saveFrame] create asynctask " + mFrameIndex);
            mSaveAsyncTask = new SaveAsyncTask();
            mSaveAsyncTask.execute();
        }
    }

    public boolean isSaving() {
        return mIsSaving;
    }

    /**
     * Counts the entries in the frame folder and looks up names 0000.jpg up to that count minus
     * one, keeping those that exist; with 3 entries it checks 0000, 0001 and 0002. It creates the
     * frame folder if missing, through getFramePath.
     */
    public static ArrayList<String> getFrameList(Context context, String jobUid) {
        ArrayList<String> list = new ArrayList<String>();

        File frameDirFile = new File(GifSaveUtils.getFramePath(context, jobUid));
        String framePath = frameDirFile.getAbsolutePath();

        int fileCount = 0;

        if (frameDirFile.exists()) {
            if (frameDirFile.list() != null) {
                fileCount = frameDirFile.list().length;
            }
        }

        for (int index = 0; index < fileCount; index++) {
            String fileName = String.format("%04d", index);
            File file = new File(framePath + File.separator + fileName + ".jpg");
            if (file.exists()) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;

    }

    private class SaveAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background loop starts; isSaving stays true until
            // onPostExecute.
            mIsSaving = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            File frameDirFile = new File(GifSaveUtils.getFramePath(mContext, mJobUid));
            String framePath = frameDirFile.getAbsolutePath();

            try {
                while (true) {
                    // Waits up to mQueueTimeout (1000 ms) for a frame; no frame in that time ends
                    // the task.
                    Bitmap bitmap = mFrameSaveQueue.poll(mQueueTimeout, TimeUnit.MILLISECONDS);
                    if (bitmap != null) {
                        String fileName = String.format("%04d", mFrameIndex);
                        BitmapUtils.saveBitmapToFile(new File(framePath + File.separator
                                + fileName + ".jpg"), bitmap);
                        Log.d(TAG, "[SaveAsyncTask] save index : " + mFrameIndex);
                        // The bitmap is recycled after writing, so a caller must not use a frame
                        // after passing it to saveFrame.
                        bitmap.recycle();
                        mFrameIndex++;
                    } else {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "[SaveAsyncTask] " + e.getMessage());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mIsSaving = false;
            mSaveAsyncTask = null;
        }
    }
}
