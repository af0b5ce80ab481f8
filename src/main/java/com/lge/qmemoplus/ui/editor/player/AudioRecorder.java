/*
 * Records microphone audio to a given file path with MediaRecorder: AAC at 44100 Hz, mono, 96000
 * bps, capped at 12 hours and 100 MiB. MediaRecorder offers no position query, so the class keeps
 * its own start time and recording flag, and isPlaying and getCurrentPosition report those.
 * prepare must run before start; otherwise start hits an exception, logs it and returns false. Any
 * recorder info event ends the recording through QAudioManager.stop.
 */
package com.lge.qmemoplus.ui.editor.player;

import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder implements IAudioOperation {
    public static final String TAG = AudioRecorder.class.getSimpleName();

    private static final int AUDIO_BITRATE = 96000;
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNEL = 1;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in an int.
     */
    private static final int MAX_RECORD_TIME = 12 * 60 * 60 * 1000; // 12hours

    private MediaRecorder mMediaRecorder;
    private String mRecordPath;

    /**
     * Wall-clock time set in start; getCurrentPosition subtracts it to get the elapsed time.
     */
    private long mStartTime;
    private boolean mIsRecording;

    public AudioRecorder(String path) {
        this.mRecordPath = path;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#prepare()
     */
    @Override
    public boolean prepare() {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        boolean result = false;
        try {
            // reset lets a reused recorder be configured again. MediaRecorder requires the source
            // before the output format, and the format before the encoder and output file, which
            // is the order used below.
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(6);
            mMediaRecorder.setMaxDuration(MAX_RECORD_TIME);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mRecordPath);
            // 100 * 1024 * 1024 = 104,857,600 bytes.
            mMediaRecorder.setMaxFileSize(100 * 1024 * 1024);
            mMediaRecorder.setAudioSamplingRate(AUDIO_SAMPLE_RATE);
            mMediaRecorder.setAudioChannels(AUDIO_CHANNEL);
            mMediaRecorder.setAudioEncodingBitRate(AUDIO_BITRATE);
            mMediaRecorder
                    .setOnInfoListener(new android.media.MediaRecorder.OnInfoListener() {

                        @Override
                        public void onInfo(MediaRecorder mr, int what, int extra) {
                            Log.d(TAG, "[onInfo] what : " + what + " / extra : " + extra);
                            // Every info event ends the recording through QAudioManager.stop. When
                            // what equals 800, QAudioManager.ReachedMaxDurationOfRecord is called
                            // first.
                            if (800 == what) {
                                QAudioManager.ReachedMaxDurationOfRecord();
                            }
                            QAudioManager.stop();
                        }
                    });
            mMediaRecorder.prepare();
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "[prepare] Exception : " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#start()
     */
    @Override
    public boolean start() {
        boolean result = true;

        try {
            // The start time is taken before the focus request and recorder start, so the elapsed
            // time includes that delay.
            mStartTime = System.currentTimeMillis();

            QAudioManager.getAudioFocus();

            mMediaRecorder.start();
            // The flag is set only after start returns; a failed start leaves it unchanged and
            // returns false.
            mIsRecording = true;
        } catch (Exception e) {
            Log.d(TAG, "[start] Exception : " + e.getLocalizedMessage());
            result = false;
        }

        return result;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#stop()
     */
    @Override
    public void stop() {
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            Log.d(TAG, "[stop] Exception : " + e.getLocalizedMessage());
        }
        // The flag is cleared even when stop throws.
        mIsRecording = false;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#release()
     */
    @Override
    public void release() {
        try {
            // Any exception here is logged and ignored, including a call made when prepare never
            // ran.
            mMediaRecorder.release();
        } catch (Exception e) {
            Log.d(TAG, "[release] Exception : " + e.getLocalizedMessage());
        }
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#isPlaying()
     */
    @Override
    public boolean isPlaying() {
        return mIsRecording;
    }

    /**
     * @see com.lge.qmemoplus.ui.editor.player.IAudioOperation#getCurrentPosition()
     */
    @Override
    public int getCurrentPosition() {
        // Elapsed wall-clock milliseconds; for example, a start 90,000 ms ago gives 90000. The
        // value is not frozen by stop.
        return (int) (System.currentTimeMillis() - mStartTime);
    }
}
