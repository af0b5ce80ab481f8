/*
 * Loads one raw resource fully into memory and keeps it together with a caller-given type tag,
 * both exposed through getters.
 */
package com.lge.qmemoplus.utils.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class PenSound {
    private static final String TAG = PenSound.class.getSimpleName();
    private final byte[] mDrawingSoundData;
    private int mSoundType;

    /**
     * The buffer is sized from the resource descriptor's length and filled by a single read. A
     * short read is only logged, leaving the rest zero. Both the stream and the descriptor are
     * closed.
     */
    public PenSound(int fxType, Context context, int id) {
        mSoundType = fxType;
        InputStream inputStream = context.getResources().openRawResource(id);
        AssetFileDescriptor fd = context.getResources().openRawResourceFd(id);
        int size = (int) fd.getLength();

        mDrawingSoundData = new byte[size];

        try {
            if (inputStream.read(mDrawingSoundData, 0, size) != size) {
                Log.d(TAG, "sound effect- wrong read raw file.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeStream(inputStream);
            FileUtils.closeStream(fd);
        }
    }

    public int getSoundType() {
        return mSoundType;
    }

    /**
     * Returns the internal array itself, so any caller's writes are seen by all users.
     */
    public byte[] getDrawingSound() {
        return mDrawingSoundData;
    }
}
