/*
 * Wraps GifEncoder so GIF creation becomes a no-op when the encoder cannot be loaded or started.
 * The constructor picks a frame delay by chipset and starts writing to the given path. If that
 * throws, the encoder stays null, every add and finish call does nothing, and isSymphonyEncoder
 * returns false.
 */
package com.lge.qmemoplus.popani;

import android.graphics.Bitmap;
import android.util.Log;

import com.lge.media.GifEncoder;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class GifEncoderWrapper {

    private static final String TAG = GifEncoderWrapper.class.getSimpleName();
    private static final int DELAY_TIME_SYMPHONY = 65;
    private static final int DELAY_TIME_NATIVE = 100;

    // loading encoder
    private GifEncoder mSymphonyEncoder = null;

    public boolean isSymphonyEncoder() {
        return (mSymphonyEncoder != null);
    }

    /**
     * width and height are not used here. NoClassDefFoundError is caught on its own because it is
     * an Error, not an Exception, and is raised when the encoder class is absent at runtime.
     */
    GifEncoderWrapper(String path, int width, int height) {
        boolean isQualComm = DeviceInfoUtils.isQualcommChipset();
        Log.d(TAG, "Load Symphony encoder");
        try {
            mSymphonyEncoder = new GifEncoder();
            // Qualcomm chipsets get the shorter delay, 65 instead of 100.
            if (isQualComm) {
                mSymphonyEncoder.setDelay(DELAY_TIME_SYMPHONY);
            } else {
                mSymphonyEncoder.setDelay(DELAY_TIME_NATIVE);
            }
            mSymphonyEncoder.start(path);
        } catch (NoClassDefFoundError e) {
            mSymphonyEncoder = null;
            Log.d(TAG, "Load fail NoClassDefFoundError " + e.getMessage());
        } catch (Exception e) {
            mSymphonyEncoder = null;
            Log.d(TAG, "Load fail Exception " + e.getMessage());
        }
    }

    public void addFrameTriple(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        if (mSymphonyEncoder != null) {
            mSymphonyEncoder.addFrameTriple(bitmap1, bitmap2, bitmap3);
        }
    }

    public void addFrameDouble(Bitmap bitmap1, Bitmap bitmap2) {
        if (mSymphonyEncoder != null) {
            mSymphonyEncoder.addFrameDouble(bitmap1, bitmap2);
        }
    }

    public void addFrame(Bitmap bitmap) {
        if (mSymphonyEncoder != null) {
            mSymphonyEncoder.addFrame(bitmap);
        }
    }

    public void finish() {
        if (mSymphonyEncoder != null) {
            mSymphonyEncoder.finish();
        }
    }
}
