/*
 * Runs as a background thread that drains a shared bitmap queue into a temporary GIF file through
 * GifEncoderWrapper. The first frame is encoded alone, then each pass takes one frame with
 * blocking take and up to two more with non-blocking poll, and encodes them as one, two or three
 * frames. Every bitmap is recycled right after encoding, so producers must not reuse a bitmap once
 * it is queued. The loop runs until setRunnable(false); exceptions, including an interrupt during
 * take, are only printed, and finish is called after the loop ends.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

public class PopAniEncoder extends Thread {
    private static final String TAG = PopAniEncoder.class.getSimpleName();

    private Context mContext;
    private ArrayBlockingQueue<Bitmap> mArrayBitmapQueue;
    private boolean mIsFirstFrame = true;
    private volatile boolean mIsRunnable = true;
    /**
     * The counter is volatile because the encoding thread writes it while getAddedCount reads it
     * from other threads.
     */
    private volatile int mAddedCount = 0;
    private String mJobUid;

    private GifEncoderWrapper mGifEncoder;
    protected String mFilePath;

    public PopAniEncoder(ArrayBlockingQueue<Bitmap> queue, Context context, float width, float height, String uid) {
        mArrayBitmapQueue = queue;
        mContext = context;
        mJobUid = uid;
        mFilePath = GifSaveUtils.getTempGifFilePath(context, uid);
        mGifEncoder = new GifEncoderWrapper(mFilePath, (int) width, (int) height);
    }

    public boolean isSymphonyEncoder() {
        return mGifEncoder.isSymphonyEncoder();
    }

    @Override
    public void run() {
        super.run();
        // Resets the count each time run starts.
        mAddedCount = 0;
        while(mIsRunnable) {
            try {
                if (mIsFirstFrame) {
                    Bitmap bitmap = mArrayBitmapQueue.take();
                    if (bitmap != null) {
                        mGifEncoder.addFrame(bitmap);
                        bitmap.recycle();
                        mAddedCount++;
                        Log.d(TAG, "first framed : " + mAddedCount);
                        mIsFirstFrame = false;
                    }
                }

                // take blocks until a frame arrives, while poll returns null right away on an
                // empty queue. So the batch size depends on how many frames are waiting; for
                // example, two queued frames take the double path.
                Bitmap bitmapFirst = mArrayBitmapQueue.take();
                Bitmap bitmapSecond = mArrayBitmapQueue.poll();
                Bitmap bitmapThird = mArrayBitmapQueue.poll();
                if (bitmapFirst != null && bitmapSecond != null && bitmapThird != null) {
                    mGifEncoder.addFrameTriple(bitmapFirst, bitmapSecond, bitmapThird);
                    bitmapFirst.recycle();
                    bitmapSecond.recycle();
                    bitmapThird.recycle();
                    mAddedCount+=3;
                    Log.d(TAG, "3 frame added : " + mAddedCount);
                } else if (bitmapFirst != null && bitmapSecond != null) {
                    mGifEncoder.addFrameDouble(bitmapFirst, bitmapSecond);
                    bitmapFirst.recycle();
                    bitmapSecond.recycle();
                    mAddedCount+=2;
                    Log.d(TAG, "2 frame added : " + mAddedCount);
                } else if (bitmapFirst != null) {
                    mGifEncoder.addFrame(bitmapFirst);
                    bitmapFirst.recycle();
                    mAddedCount++;
                    Log.d(TAG, "1 frame added : " + mAddedCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "added All frame " + mAddedCount);

        // Closes the GIF once the loop has stopped.
        mGifEncoder.finish();
    }

    public synchronized int getAddedCount() {
        return mAddedCount;
    }

    /**
     * Reports the temporary file size as whole kilobytes divided by 1000. Example: 2,500,000 bytes
     * give 2441 KB, which returns 2.441. A null path is rebuilt from the job uid first.
     */
    protected float getFileSize() {
        if (mFilePath == null) {
            Log.d(TAG, "file path null");
            mFilePath = GifSaveUtils.getTempGifFilePath(mContext, mJobUid);
        }
        File file = new File(mFilePath);
        return Integer.parseInt(String.valueOf(file.length()/1024)) / 1000.0f;
    }

    protected void setRunnable(boolean on) {
        mIsRunnable = on;
    }
}
