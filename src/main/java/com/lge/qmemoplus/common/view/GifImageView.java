/*
 * Plays an animated GIF that is decoded from a file path with Movie on a background AsyncTask.
 * Callers set the path and then call start(). If no movie is loaded, start launches a GifLoadTask,
 * whose onPostExecute calls start again to begin playback. While playing, each onDraw draws the
 * current frame and posts a delayed Handler message, and that message invalidates the view,
 * forming a redraw loop of about 15 fps. Playback is refused when the view's pixel area exceeds
 * the drawing cache limit. stop() ends the loop and restores the layer type captured in the
 * constructor.
 */
package com.lge.qmemoplus.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private static final String TAG = GifImageView.class.getSimpleName();

    /**
     * key properties
     */
    private Movie mMovie;
    /**
     * 0 means no start time yet, and the next frame records the current uptime.
     */
    private long mMovieStart = 0;
    private int mCurrentAnimationTime = 0;
    protected boolean mIsPlay = false;
    private boolean mIsLocalVisible = false;
    private Path mClipPath = null;
    private Handler mPlayHandler = null;
    /**
     * Limit in bytes, compared against four bytes per pixel of the view size.
     */
    private int mMaxCacheSize = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
    private int mOriginalLayerType;

    /**
     * path properties
     */
    private String mGifPath;
    private GifLoadTask mGifLoadTask;

    private static final int FRAME_RATE = 15;
    /**
     * Integer division gives 66 ms between frames.
     */
    private static final int FRAME_RATE_UNIT_MS = 1000 / FRAME_RATE;
    private static final int DEFAULT_MOVIEW_DURATION = 1000;

    public GifImageView(Context context) {
        this(context, null/*Attribute*/);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0/*defStyleAttr*/);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0/*defStyleRes*/);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super (context, attrs, defStyleAttr, defStyleRes);

        mOriginalLayerType = getLayerType();
    }

    public void setGifPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Only a different path resets the movie and clock, so setting the same path again keeps
        // the decoded movie.
        if (!path.equals(mGifPath)) {
            mGifPath = path;
            mMovie = null;

            mMovieStart = 0;
        }
    }

    public void setIsLocalVisible(boolean value) {
        mIsLocalVisible = value;
    }

    public void setClipPath(Path clipPath) {
        mClipPath = clipPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null && mIsPlay) {
            updateAnimtionTime();
            drawGif(canvas);

            // The handler is created once, on the UI thread that runs onDraw, and is reused. Each
            // drawn frame posts exactly one delayed redraw.
            if (mPlayHandler == null) {
                mPlayHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // Playback switches the view to a software layer; stop() restores
                        // mOriginalLayerType.
                        if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        invalidate();
                    }
                };
            }
            mPlayHandler.sendEmptyMessageDelayed(0, FRAME_RATE_UNIT_MS); // 15fps
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // After a resize, a view that is now too large is stopped. Otherwise it resumes only when
        // mIsLocalVisible has been set.
        if (!isAvailableCache(w, h)) {
            stop();
        } else if (mIsLocalVisible) {
            start();
        }
    }

    private boolean isAvailableCache(int w, int h) {
        // For example, 1000 x 600 needs 2,400,000 bytes. The product is an int, so very large
        // sizes can overflow.
        return mMaxCacheSize >= (w * h * 4);
    }

    private void updateAnimtionTime() {
        long now = android.os.SystemClock.uptimeMillis();
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        int dur = mMovie.duration();
        // A duration of 0 would make the modulo divide by zero, so 1000 ms is used instead.
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }
        // The movie loops. With a start of 10000, now 12500 and a duration of 1000, the frame time
        // is 2500 % 1000 = 500.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawGif(Canvas canvas) {
        if (mClipPath != null) {
            canvas.clipPath(mClipPath);
        }

        mMovie.setTime(mCurrentAnimationTime);
        // Each axis is scaled on its own so the movie fills the whole view, without keeping its
        // aspect ratio.
        float scaleFactorX = (float)getWidth() / (float)mMovie.width();
        float scaleFactorY = (float)getHeight() / (float)mMovie.height();
        canvas.scale(scaleFactorX, scaleFactorY);
        canvas.translate((getWidth() / scaleFactorX - mMovie.width()) / 2f,
                (getHeight() / scaleFactorY - mMovie.height()) / 2f);
        mMovie.draw(canvas, 0f, 0f);
    }

    public void start() {
        Log.d(TAG, "[start] start " + mIsPlay);
        if (mIsPlay) return;

        // 0. verify cache
        if (!isAvailableCache(getMeasuredWidth(), getMeasuredHeight())) {
            Log.d(TAG, "[start] cache problem");
            stop();
            return;
        }

        // 1. verify gif
        if (mMovie != null) {
            // A movie with no width or height is never played and stays loaded, so later calls
            // return here too.
            if (mMovie.width() <= 0 || mMovie.height() <= 0) {
                Log.d(TAG, "weird gif file");
                return;
            } else {
                // re started from the fisrt
                mMovieStart = 0;
            }

            Log.d(TAG, "[start] mMovie is not null");
            mIsPlay = true;
            invalidate();
            return;
        }

        // 2. check current task
        if (mGifLoadTask != null) {
            Log.d(TAG, "[start] mGifLoadTask is not null");
            return;
        }

        // 3. start gif load thread
        if (!TextUtils.isEmpty(mGifPath)) {
            Log.d(TAG, "[start] mGifPath not empty");
            mGifLoadTask = new GifLoadTask();
            mGifLoadTask.execute() ;
        }
    }

    public void stop() {
        Log.d(TAG, "[stop] stop");
        if (mGifLoadTask != null) {
            mGifLoadTask.cancel(true);
            mGifLoadTask = null;
        }

        if (mPlayHandler != null) {
            // Removing the pending message breaks the redraw loop. The final invalidate then draws
            // the static image through super.onDraw.
            mPlayHandler.removeMessages(0);
        }

        setLayerType(mOriginalLayerType, null);
        mIsPlay = false;
        invalidate();
    }

    public void dispose() {
        // A later start() decodes mGifPath again.
        mMovie = null;
        if (mGifLoadTask != null) {
            mGifLoadTask.cancel(true);
            mGifLoadTask = null;
        }
    }

    private class GifLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The path is captured when the task is created, so the result can be checked against any
         * path set during decoding.
         */
        private final String mPath = mGifPath;
        private Movie mDecoded;

        protected Void doInBackground(Void... arg) {
            /* Gif Decoding - Decode GIF file from mGifPath */
            mDecoded = Movie.decodeFile(mPath);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A result for a path that has since changed is thrown away. mMovie stays null, so the
            // start() below launches a decode for the new path.
            if (mPath != null && mPath.equals(mGifPath)) {
                mMovie = mDecoded;
                if (mMovie == null) {
                    // A failed decode clears the path, so start() does not retry the same file.
                    mGifPath = null;
                }
            }

            mGifLoadTask.cancel(true);
            mGifLoadTask = null;

            start();
        }
    }
}
