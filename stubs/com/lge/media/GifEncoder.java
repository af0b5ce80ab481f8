/*
 * Stand-in for com.lge.media.GifEncoder, LG's device GIF encoder (part of the LG platform, not
 * available here). It writes a real animated GIF with com.madgag's AnimatedGifEncoder: each
 * Android bitmap becomes one GIF frame shown for the set delay.
 */
package com.lge.media;

import android.graphics.Bitmap;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;

public class GifEncoder {

    private final AnimatedGifEncoder mEncoder = new AnimatedGifEncoder();

    public GifEncoder() {
        mEncoder.setRepeat(0);
    }

    public void setDelay(int delay) {
        mEncoder.setDelay(delay);
    }

    public boolean start(String path) {
        return mEncoder.start(path);
    }

    public void addFrame(Bitmap bitmap) {
        mEncoder.addFrame(toImage(bitmap));
    }

    public void addFrameDouble(Bitmap bitmap1, Bitmap bitmap2) {
        addFrame(bitmap1);
        addFrame(bitmap2);
    }

    public void addFrameTriple(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        addFrame(bitmap1);
        addFrame(bitmap2);
        addFrame(bitmap3);
    }

    public boolean finish() {
        return mEncoder.finish();
    }

    private static BufferedImage toImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < pixels.length; i++) {
            image.setRGB(i % width, i / width, pixels[i]);
        }
        return image;
    }
}
