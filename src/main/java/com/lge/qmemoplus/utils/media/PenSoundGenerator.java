/*
 * Plays a looping drawing sound whose volume follows stroke speed, through one 44.1 kHz mono
 * 16-bit AudioTrack built in the constructor. Each pen type maps to a sound index read from
 * preferences, and each index maps to a PenSound loaded from a raw resource. touchDown picks the
 * sound and, when the track is stopped, starts two worker threads. One thread keeps writing the
 * sound's PCM bytes into the track; the other plays it and sets the volume from the distance
 * passed to touchMove. touchUp or release clears the shared running flag, which ends both loops,
 * and release also frees the track.
 */
package com.lge.qmemoplus.utils.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.utils.data.PreferenceManager;

import java.util.HashMap;

public class PenSoundGenerator {
    private static final String TAG = PenSoundGenerator.class.getSimpleName();

    /**
     * Raw audio resources; a position in this array is the sound index that preferences store and
     * that the constructor passes to each PenSound.
     */
    private static final int[] SOUND_SOURCE = {
            R.raw.calligraphic,
            R.raw.ballpen,
            R.raw.brush,
            R.raw.highlighter,
            R.raw.charcoal,
            R.raw.electronic,
            R.raw.glitter,
            R.raw.bubble,
            R.raw.comic
    };

    /**
     * Display names in the same order as SOUND_SOURCE, so one index selects both a sound and its
     * label.
     */
    public static final int[] SOUND_NAME = {
            R.string.calligraphic_pen_sound,
            R.string.ball_pen_sound,
            R.string.brush_sound,
            R.string.highlighter_sound,
            R.string.crayon_sound,
            R.string.electronic_sound,
            R.string.glitter_sound,
            R.string.bubble_sound,
            R.string.comic_sound
    };

    public static final int OTHER_SOUND_TYPE_INDEX = 5;

    private PreferenceManager mPreferenceManager;

    /**
     * PenSounds keyed by their getSoundType() value, which touchDown looks up with the index taken
     * from mSoundIndexMap.
     */
    private HashMap<Integer, PenSound> mPenSounds = new HashMap<>();

    private PenSound mCurrentPenSound;

    private AudioTrack mAudioTrack;

    private float mDistance;

    /**
     * Cleared by touchUp and release; both worker loops poll it through isCurrentWorker and end
     * once it is false.
     */
    private volatile boolean mIsRunning = false;

    /**
     * Volatile so a worker can compare itself with the latest thread started by touchDown; a
     * worker from an earlier stroke that no longer matches leaves its loop.
     */
    private volatile Thread mDrawingThread;

    private volatile Thread mNoiseThread;

    private Context mContext;

    private boolean mIsScratch;

    /**
     * Pen type code to sound index, filled only by refreshSoundIndex; isSoundPen tests whether a
     * type is a key here.
     */
    private HashMap<Integer, Integer> mSoundIndexMap = new HashMap<>();

    public PenSoundGenerator(Context context) {
        mContext = context;

        for (int i = 0; i < SOUND_SOURCE.length; i++) {
            registerPenSound(new PenSound(i, mContext, SOUND_SOURCE[i]));
        }
        mPreferenceManager = new PreferenceManager(mContext);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                .build();

        if(mAudioTrack != null) {
            mAudioTrack.release();
        }

        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(44100)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        // If the builder throws, the track stays null and every method that touches it skips that
        // work, so no sound plays.
        try {
            mAudioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setAudioFormat(audioFormat)
                    .build();
        } catch(UnsupportedOperationException e){
            Log.d(TAG, "PenSoundGenerator UnsupportedOperationException");
        }
        refreshSoundIndex();
    }

    public int getSoundTypeCount() {
        return SOUND_SOURCE.length;
    }

    /**
     * Rebuilds the map from preferences stored under "pref_pen_sound_type" plus the type code,
     * with a fixed default index for each of the six pen types. Lookups read only this cached map,
     * so call this again after those preferences change. For example, NORMAL falls back to index
     * 1, the second entry of SOUND_SOURCE.
     */
    public void refreshSoundIndex() {
        mSoundIndexMap.clear();
        int type;
        int soundTypeIndex;

        type = IPenSetting.PenType.NORMAL.getTypeCode();
        soundTypeIndex = mPreferenceManager.getData("pref_pen_sound_type" + type, 1);
        mSoundIndexMap.put(type, soundTypeIndex);

        type = IPenSetting.PenType.CALLIGRAPHIC_PEN.getTypeCode();
        soundTypeIndex = mPreferenceManager.getData("pref_pen_sound_type" + type, 0);
        mSoundIndexMap.put(type, soundTypeIndex);

        type = IPenSetting.PenType.BALL_PEN.getTypeCode();
        soundTypeIndex = mPreferenceManager.getData("pref_pen_sound_type" + type, 2);
        mSoundIndexMap.put(type, soundTypeIndex);

        type = IPenSetting.PenType.HIGHLIGHT.getTypeCode();
        soundTypeIndex = mPreferenceManager.getData("pref_pen_sound_type" + type, 3);
        mSoundIndexMap.put(type, soundTypeIndex);

        type = IPenSetting.PenType.CHARCOAL.getTypeCode();
        soundTypeIndex = mPreferenceManager.getData("pref_pen_sound_type" + type, 4);
        mSoundIndexMap.put(type, soundTypeIndex);

        type = IPenSetting.PenType.CONVERT_FONT_PEN.getTypeCode();
        soundTypeIndex = mPreferenceManager.getData("pref_pen_sound_type" + type, 0);
        mSoundIndexMap.put(type, soundTypeIndex);
    }

    /**
     * The index first goes through getPenType, so in scratch mode the answer is for the swapped
     * type rather than the one passed in.
     */
    public boolean isSoundPen(int penIndex) {
        int penType = getPenType(penIndex);
        return mSoundIndexMap.containsKey(penType);
    }

    /**
     * The Integer lookup is unboxed, so type must be one of the keys stored by refreshSoundIndex.
     */
    public int getSoundIndex(int type) {
        return mSoundIndexMap.get(type);
    }

    public void registerPenSound(PenSound penSound) {
        mPenSounds.put(penSound.getSoundType(), penSound);
    }

    /**
     * Both lookups unbox or dereference the mapped values, so penIndex must translate to a sound
     * pen. Workers start only when the track is stopped; a call while it still plays only swaps
     * mCurrentPenSound, which a running noise worker has already read.
     */
    public void touchDown(int penIndex) {
        int type = getPenType(penIndex);
        int soundType = mSoundIndexMap.get(type);
        mCurrentPenSound = mPenSounds.get(soundType);

        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
            mIsRunning = true;
            mDrawingThread = new Thread(mDrawingSoundRunner);
            mNoiseThread = new Thread(mNoiseRunner);
            mDrawingThread.start();
            mNoiseThread.start();
        }
    }

    /**
     * Latest stroke distance, read every 5 ms by the drawing worker to set the volume.
     */
    public void touchMove(float distance) {
        mDistance = distance;
    }

    /**
     * Mutes, flushes pending data and stops the track, leaving it in the stopped state that
     * touchDown needs before it starts new workers.
     */
    public void touchUp() {
        mIsRunning = false;
        setAudioTrackVolume(0.0f);

        if (mAudioTrack != null) {
            mAudioTrack.flush();
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                mAudioTrack.stop();
            }
        }
    }

    /**
     * After this the track field is null, so touchDown, touchUp and the volume setter do nothing
     * for this generator.
     */
    public void release() {
        mIsRunning = false;
        if (mAudioTrack != null) {
            mAudioTrack.flush();
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
        }
        mAudioTrack = null;
    }

    /**
     * True only while running and when the calling thread is still the one stored in the given
     * field.
     */
    private boolean isCurrentWorker(Thread worker) {
        return mIsRunning && Thread.currentThread() == worker;
    }

    private void setAudioTrackVolume(float volume) {
        if (mAudioTrack != null) {
            mAudioTrack.setVolume(volume);
        }
    }

    private Runnable mDrawingSoundRunner = new Runnable() {
        @Override
        public void run() {
            // The loop uses this local copy, so release nulling the field does not affect it;
            // calls on a released track throw IllegalStateException, which the catch below logs.
            AudioTrack track = mAudioTrack;
            try {
                if (isCurrentWorker(mDrawingThread) && track != null) {
                    track.play();
                }

                float interpolation = 0.0f;
                while (isCurrentWorker(mDrawingThread) && track != null) {
                    // Exponential smoothing that weights the new distance at 0.9 and the previous
                    // value at 0.1. With a steady distance of 35, interpolation goes to 31.5 and
                    // then 34.65, giving volumes 0.9 and then 0.99. Dividing by 35 and clamping
                    // keep the volume between 0 and 1, and NaN becomes 0.
                    interpolation = (float) ((mDistance * 0.9) + (interpolation * 0.1));

                    float newVolume = interpolation / 35.0f;
                    if (newVolume < 0.0f || Float.isNaN(newVolume)) {
                        newVolume = 0.0f;
                    } else if (newVolume > 1.0f) {
                        newVolume = 1.0f;
                    }
                    track.setVolume(newVolume);
                    SystemClock.sleep(5);
                }

                // Only the worker still stored in mDrawingThread stops the track, so an outdated
                // worker does not stop playback that a newer stroke started.
                if (track != null && Thread.currentThread() == mDrawingThread) {
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        track.stop();
                    }
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, "mDrawingSoundRunner IllegalStateException");
            }
        }
    };

    private Runnable mNoiseRunner = new Runnable() {
        @Override
        public void run() {
            // Each write blocks until the track accepts the buffer, so this loop replays the same
            // sound bytes back to back for as long as the stroke lasts.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            AudioTrack track = mAudioTrack;
            // Read once per stroke, so touchDown must set mCurrentPenSound before it starts this
            // thread.
            byte[] buffer = mCurrentPenSound.getDrawingSound();
            while (isCurrentWorker(mNoiseThread) && track != null) {
                try {
                    track.write(buffer, 0, buffer.length);
                } catch (IllegalStateException e) {
                    Log.d(TAG, "mNoiseRunner IllegalStateException");
                    break;
                }
            }
        }
    };

    /**
     * Maps a pen index to the type used for sound lookup. The font-converting pen always sounds as
     * NORMAL, and outside scratch mode other indexes pass through unchanged. In scratch mode,
     * ERASER maps to NORMAL and any other index maps to ERASER.
     */
    private int getPenType(int penIndex) {
        if (IPenSetting.PenType.CONVERT_FONT_PEN.getTypeCode() == penIndex) {
            return IPenSetting.PenType.NORMAL.getTypeCode();
        }

        if (!mIsScratch) {
            return penIndex;
        }

        if (IPenSetting.PenType.ERASER.getTypeCode() == penIndex) {
            return IPenSetting.PenType.NORMAL.getTypeCode();
        } else {
            return IPenSetting.PenType.ERASER.getTypeCode();
        }
    }

    public void setScratchMode(boolean isScratch) {
        mIsScratch = isScratch;
    }
}
