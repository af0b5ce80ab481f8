/*
 * Plays one audio file through an Android MediaPlayer. prepare creates the player if needed,
 * checks the path, loads the file and installs a completion listener. When playback ends on its
 * own, that listener stops and releases the player, so the field goes back to null. After that,
 * start returns false until prepare runs again. The expected order is prepare, then start, then
 * queries such as seekTo, getCurrentPosition or isPlaying, then stop and release. Every method
 * guards against a null player and logs and swallows IllegalStateException, returning a default
 * instead.
 */
package com.lge.qmemoplus.ui.editor.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements IPlayerOperation {
    public static final String TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    private String mAudioPath;

    public AudioPlayer(String path) {
        this.mAudioPath = path;
    }

    /**
     * False for a null or empty path, or for a file that does not exist. prepare runs this check
     * on every call, so a file deleted between calls is caught.
     */
    public boolean isValidAudioPath() {
        return !TextUtils.isEmpty(mAudioPath) && new File(mAudioPath).exists();
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#prepare()
     */
    @Override
    public boolean prepare() {
        // The player is created before the path is checked, so even when prepare returns false a
        // MediaPlayer exists and release is still needed to free it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        if (!isValidAudioPath()) {
            return false;
        }
        boolean result = false;
        try {
            // reset puts a reused player back in the idle state. Without it, setDataSource throws
            // IllegalStateException on a second prepare.
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mAudioPath);

            // Synchronous prepare, which blocks the calling thread until the file is loaded.
            mMediaPlayer.prepare();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping and releasing here nulls mMediaPlayer, so later calls return their
                    // defaults (false or -1) until prepare runs again.
                    stop();
                    release();
                }
            });
            // Reached only when every setup step succeeded; any caught exception leaves the result
            // false.
            result = true;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "[prepare]IllegalArgumentException : " + e.getLocalizedMessage());
        } catch (SecurityException e) {
            Log.d(TAG, "[prepare]SecurityException : " + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, "[prepare]IllegalStateException : " + e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d(TAG, "[prepare]IOException : " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#start()
     */
    @Override
    public boolean start() {
        if (mMediaPlayer == null) {
            return false;
        }

        boolean result = false;
        try {

            mMediaPlayer.start();
            result = true;
            // Audio focus is requested only after start succeeds; if start throws,
            // QAudioManager.getAudioFocus is never called.
            QAudioManager.getAudioFocus();
        } catch (IllegalStateException e) {
            Log.d(TAG, "[start]IllegalStateException : " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#stop()
     */
    @Override
    public void stop() {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            Log.d(TAG, "[stop]IllegalStateException : " + e.getLocalizedMessage());
        }
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#release()
     */
    @Override
    public void release() {
        if (mMediaPlayer == null) {
            return;
        }
        // Nulling the field lets every other method see that no player exists, and makes the next
        // prepare build a new one.
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#isPlaying()
     */
    @Override
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        boolean isPlaying = false;
        try {
            isPlaying = mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            Log.d(TAG, "[isPlaying] " + e.getMessage());
        }

        return isPlaying;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IPlayerOperation#getDuration()
     */
    @Override
    public int getDuration() {
        if (mMediaPlayer == null) {
            // -1 means there is no player; the same -1 is returned if getDuration throws.
            return -1;
        }
        int duration = -1;
        try {
            duration = mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            Log.d(TAG, "getDuration: " + e.getMessage());
        }
        return duration;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#getCurrentPosition()
     */
    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer == null) {
            // Unlike getDuration, this returns -1 only when there is no player and 0 when the
            // query throws.
            return -1;
        }
        int currentPosition = 0;
        try {
            currentPosition = mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.d(TAG, "getDuration: " + e.getMessage());
        }
        return currentPosition;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IPlayerOperation#seekTo(int)
     */
    @Override
    public void seekTo(int time) {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            // The time is in milliseconds, matching getCurrentPosition and getDuration.
            mMediaPlayer.seekTo(time);
        } catch (IllegalStateException e) {
            Log.d(TAG, "getDuration: " + e.getMessage());
        }
    }
}
