/*
 * Stand-in for GifEncoder of the androidndkgif library (com.waynejo.androidndkgif), which is not
 * served to this build and needs native code. Written from this app's calls only. It writes a
 * real animated GIF (looping forever) by handing the frames to animated-gif-lib
 * (com.madgag.gif.fmsware.AnimatedGifEncoder).
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import android.util.Log;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GifEncoder {
    private static final String TAG = "GifEncoder";

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    private AnimatedGifEncoder mEncoder;
    private FileOutputStream mOutput;
    private int mWidth;
    private int mHeight;

    public GifEncoder() {
    }

    /**
     * Opens the file at path for a GIF of the given size. The encoding type is accepted but all
     * types encode the same way here.
     */
    public synchronized void init(int width, int height, String path, EncodingType encodingType)
            throws FileNotFoundException {
        close();
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad gif size " + width + "x" + height);
        }
        mOutput = new FileOutputStream(path);
        mWidth = width;
        mHeight = height;
        mEncoder = new AnimatedGifEncoder();
        mEncoder.setRepeat(0);
        mEncoder.setSize(width, height);
        mEncoder.start(mOutput);
    }

    /**
     * Appends bitmap as one frame shown for delayMs. A bitmap of another size is placed at the
     * top left of a black frame of the size given to init. Ignored when not initialised or closed.
     */
    public synchronized void encodeFrame(Bitmap bitmap, int delayMs) {
        if (mEncoder == null || bitmap == null) {
            return;
        }
        int w = Math.min(mWidth, bitmap.getWidth());
        int h = Math.min(mHeight, bitmap.getHeight());
        BufferedImage image = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_RGB);
        if (w > 0 && h > 0) {
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            image.setRGB(0, 0, w, h, pixels, 0, w);
        }
        mEncoder.setDelay(delayMs);
        if (!mEncoder.addFrame(image)) {
            Log.e(TAG, "addFrame failed");
        }
    }

    /**
     * Finishes the GIF and closes the file. Safe to call more than once, or without init.
     */
    public synchronized void close() {
        if (mEncoder != null) {
            mEncoder.finish();
            mEncoder = null;
        }
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            mOutput = null;
        }
    }
}
