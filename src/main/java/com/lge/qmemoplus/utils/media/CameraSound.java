/*
 * Plays camera feedback sounds (capture shutter, GIF start, GIF stop) from fixed product audio
 * files. CameraSound requests transient audio focus on the system stream, then lazily creates one
 * CameraSoundPlayer, which decodes and starts the file on its own worker thread. The player frees
 * its MediaPlayer on completion, on error or when no file is found, and release() stops playback,
 * drops the player and abandons focus through the shared listener. After completion the same
 * player object is kept, so the next play() starts a fresh worker on it.
 */
package com.lge.qmemoplus.utils.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CameraSound {
    private static final String TAG = CameraSound.class.getSimpleName();
    
    /**
     * Sound kinds passed as soundType; getSourcePath maps each to a file and any other value to no
     * sound.
     */
    public static final int SOUNDTYPE_CAPTURE = 0;
    public static final int SOUNDTYPE_GIF_START = 1;
    public static final int SOUNDTYPE_GIF_STOP = 2;
    
    private Context mContext;
    private AudioManager mAudioManager;
    private int mSoundType = SOUNDTYPE_CAPTURE;
    /**
     * Created on the first play() and kept until release(), so repeated plays reuse it.
     */
    private CameraSoundPlayer mCameraSoundPlayer = null;
    
    /**
     * Shared with the player so abandonAudioFocus matches the listener used in the request below;
     * focus changes are only logged.
     */
    private OnAudioFocusChangeListener mOnAudioFocusChangeListener  = 
            new OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "[onAudioFocusChange] focusChange : " + focusChange);
                }};
    
    public CameraSound(Context context, int soundType) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSoundType = soundType;
    }
    
    public void play() {
        // Focus is requested on every call, even when the player's worker is still running and the
        // player's play() does nothing more.
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        
        if (mCameraSoundPlayer == null) {
            mCameraSoundPlayer = new CameraSoundPlayer(mSoundType, mAudioManager,
                    mOnAudioFocusChangeListener);
        }
        mCameraSoundPlayer.play();
    }
    
    public void release() {
        // A second call finds the player null and does nothing.
        if (mCameraSoundPlayer != null) {
            mCameraSoundPlayer.release();
            mCameraSoundPlayer = null;
        }
    }

    /**
     * Worker that builds a MediaPlayer for one sound on its own thread and tears it down through
     * release().
     */
    private static class CameraSoundPlayer implements Runnable {
        
        private static final String SOUND_CAM_START = "/product/media/audio/ui/camstart.ogg";
        private static final String SOUND_CAM_STOP = "/product/media/audio/ui/camstop.ogg";
        private static final String SHUTTER_SOUND_CAM_SNAP_0 = 
                "/product/media/audio/ui/cam_snap_0.ogg";
        private static final String SHUTTER_SOUND_CAMERA_CLICK =
                "/product/media/audio/ui/camera_click.ogg";

        private MediaPlayer mPlayer = null;
        /**
         * Non-null from play() until release(); while it is set, play() ignores further calls.
         */
        private Thread mThread = null;
        private int mSoundType;
        private AudioManager mAudioManager;
        private OnAudioFocusChangeListener mOnAudioFocusChangeListener;
        
        public CameraSoundPlayer(int soundType, AudioManager audioManager,
                OnAudioFocusChangeListener focusListener) {
            mSoundType = soundType;
            mAudioManager = audioManager;
            mOnAudioFocusChangeListener = focusListener;
        }

        @Override
        public void run() {
            // A new MediaPlayer is made for each run; the listeners below free it when playback
            // ends or fails.
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "Recieve error event in onError() what(" + what + ") extra(" + extra
                            + ")");
                    release();
                    return false;
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "onCompletion");
                    release();
                }
            });

            try {
                String sourcePath = getSourcePath();

                // No file for this sound type, or an unknown type, ends the run and frees
                // everything at once.
                if (TextUtils.isEmpty(sourcePath)) {
                    release();
                    return;
                }

                mPlayer.setDataSource(sourcePath);
                // system-enforced stream
                mPlayer.setAudioStreamType(7);
                mPlayer.setLooping(false);
                // prepare() is synchronous, so start() below runs only once the file is ready.
                mPlayer.prepare();
            } catch (IOException e) {
                Log.d(TAG, "Error setting up sound ", e);
                release();
                return;
            }

            // A start failure is only logged; the player stays held until release() or finalize().
            try {
                mPlayer.start();
            } catch (Exception e) {
                Log.d(TAG, "Error playing sound ", e);
            }
        }

        /**
         * Resolves the file for mSoundType and returns null when it does not exist; capture
         * prefers cam_snap_0 and falls back to camera_click.
         */
        private String getSourcePath() {
            String path = null;
            File file = null;

            switch (mSoundType) {
                case SOUNDTYPE_GIF_START:
                    file = new File(SOUND_CAM_START);
                    if (file.exists()) {
                        path = SOUND_CAM_START;
                    }
                    break;
                case SOUNDTYPE_GIF_STOP:
                    file = new File(SOUND_CAM_STOP);
                    if (file.exists()) {
                        path = SOUND_CAM_STOP;
                    }
                    break;
                case SOUNDTYPE_CAPTURE:
                    // Try loading new shutter sound at first
                    file = new File(SHUTTER_SOUND_CAM_SNAP_0);
                    if (file.exists()) {
                        path = SHUTTER_SOUND_CAM_SNAP_0;
                    } else {
                        // Fallback if not exists
                        file = new File(SHUTTER_SOUND_CAMERA_CLICK);
                        if (file.exists()) {
                            path = SHUTTER_SOUND_CAMERA_CLICK;
                        }
                    }
                    break;
            };
            return path;
        }

        public void play() {
            // Starts the worker only when none is recorded; a call during playback does nothing.
            if (mThread == null) {
                Log.d(TAG, "play, thread start");
                mThread = new Thread(this);
                mThread.start();
            }
        }

        /**
         * Wakes any waiter on this object and, unless called on the worker itself, waits for the
         * worker to end. Then it stops and frees
         * the player and abandons focus. A repeated call finds both null and only abandons focus
         * again.
         */
        public void release() {
            Log.d(TAG, "release");
            if (mThread != null) {
                synchronized (this) {
                    notifyAll();
                }
                try {
                    // Joining its own thread would never return, so this check lets release() run
                    // from inside run() or its listeners.
                    if (mThread != Thread.currentThread()) {
                        mThread.join();
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "Error thread join ", e);
                }
                mThread = null;
            }

            if (mPlayer != null) {
                Log.d(TAG, "release, stop");
                // stop() throws IllegalStateException in states such as idle or error; catching it
                // lets release() still free the player.
                try {
                    mPlayer.stop();
                } catch (IllegalStateException e) {
                    Log.d(TAG, "Error stopping player ", e);
                }
                mPlayer.release();
                mPlayer = null;
            }

            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            }
        }

        /**
         * Runs release() when the player is collected, so a player dropped without release() gets
         * its MediaPlayer freed and focus abandoned at that point.
         */
        @Override
        protected void finalize() throws Throwable {
            Log.d(TAG, "finalize()");
            super.finalize();
            release();
        }
    }
}
