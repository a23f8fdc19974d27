/*
 * Renders an animated border frame: a rounded-rectangle stroke painted with a sweep gradient that
 * rotates a little on every update. draw is called with each frame's canvas; it records the canvas
 * size, posts an update request to the background thread made by start, and copies the newest
 * finished border bitmap onto the canvas. update runs on that thread, draws into one of two
 * bitmaps, publishes it under mBitmapLock and then switches to the other, so draw reads a bitmap
 * that is not being painted. start must run before draw is called with enabled data, and destroy
 * quits the thread.
 */
package com.symezo.app.ledscreen.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.symezo.app.ledscreen.models.BorderMarqueeData;

public class BorderMarquee {

    private static final int MSG_UPDATE = 0;

    private BorderMarqueeData mData;

    private Shader mShader;
    private Matrix mShaderMatrix;
    private boolean mIsDirty = true;

    private float mAngle = 0;

    private ShaderType mShaderType = ShaderType.SWEEP;

    private Paint mPaint;
    private Paint mClearPaint;
    private Bitmap mBitmap;
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;
    private Canvas mBackendCanvas;
    private RectF mRect;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Guards the handoff of mBitmap between the update thread and the thread that calls draw.
     */
    private final Object mBitmapLock = new Object();
    private Bitmap mDrawingBitmap;
    private boolean mHasUpdated;

    private int mCanvasWidth;
    private int mCanvasHeight;

    public BorderMarquee() {
        mRect = new RectF();
        mPaint = new Paint();
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mShaderMatrix = new Matrix();
    }

    /**
     * Builds one frame of the border on the handler thread and does nothing until draw has
     * supplied a non-zero canvas size.
     */
    private void update() {
        if (mCanvasWidth == 0 || mCanvasHeight == 0) {
            return;
        }

        // Stroke width scales with canvas height and the rect is inset by half of it, so the whole
        // stroke stays on the bitmap: height 100 and ratio 0.1 give a 10 pixel stroke and a rect
        // from 5 to width minus 5.
        float strokeWidth = mData.getWidthRatio() * mCanvasHeight;

        mRect.set(strokeWidth / 2, strokeWidth / 2, mCanvasWidth - strokeWidth / 2, mCanvasHeight -
                strokeWidth / 2);

        // Paint and shader are rebuilt only after setData or a size change, not on every frame.
        if (mIsDirty) {
            mIsDirty = false;

            mPaint.setDither(true);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mData.getPrimaryColor());
            mPaint.setStrokeWidth(strokeWidth);
            switch (mShaderType) {
                case SWEEP:
                    // The gradient runs from primary to accent over the first half of the turn,
                    // holds accent for a quarter, then returns to primary, which matches the
                    // colour at 0 so the two ends meet at the seam.
                    mShader = new SweepGradient(mCanvasWidth / 2, mCanvasHeight / 2, new int[]{
                            mData.getPrimaryColor(),
                            mData.getAccentColor(),
                            mData.getAccentColor(),
                            mData.getPrimaryColor()}, new float[]{0f, 0.5f, 0.75f, 1f});
                    break;
            }
            mPaint.setShader(mShader);
        }

        switch (mShaderType) {
            case SWEEP:
                // The angle wraps at 360, so at 358 with speed 5 it becomes 3. Rotating the
                // shader's local matrix about the centre turns the gradient without rebuilding it.
                mAngle = (mAngle + mData.getSpeed()) % 360;

                mShaderMatrix.reset();
                mShaderMatrix.setRotate(mAngle, mCanvasWidth / 2, mCanvasHeight / 2);
                mShader.setLocalMatrix(mShaderMatrix);
                break;
        }

        // Both buffers are reallocated together when the size changes, and drawing restarts on the
        // first of them.
        if (mBitmap1 == null || mBitmap1.getWidth() != mCanvasWidth || mBitmap1.getHeight() != mCanvasHeight) {
            mBitmap1 = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
            mBitmap2 = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
            mBackendCanvas = new Canvas();
            mDrawingBitmap = mBitmap1;
        }

        mBackendCanvas.setBitmap(mDrawingBitmap);
        // The CLEAR paint first wipes the previous border to transparent, so only the new border
        // covers what draw copies it onto.
        mBackendCanvas.drawRect(0, 0, mDrawingBitmap.getWidth(), mDrawingBitmap.getHeight(), mClearPaint);
        // Corner radius is a fraction of the height: height 100 and ratio 0.2 give 20 pixels.
        mBackendCanvas.drawRoundRect(mRect, mDrawingBitmap.getHeight() * mData.getRadiusRatio(), mDrawingBitmap
                .getHeight() * mData.getRadiusRatio(), mPaint);

        synchronized (mBitmapLock) {
            mBitmap = mDrawingBitmap;
        }

        // Switching buffers makes the next update paint the bitmap that draw is not showing.
        if (mDrawingBitmap == mBitmap1) {
            mDrawingBitmap = mBitmap2;
        } else {
            mDrawingBitmap = mBitmap1;
        }
    }

    public void destroy() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    public void draw(Canvas canvas) {
        if (mData == null || !mData.isEnable()) {
            // We do not draw anything if there's no enabled data available.
            return;
        }
        // A new size rebuilds the stroke width and the gradient's centre too.
        if (canvas.getWidth() != mCanvasWidth || canvas.getHeight() != mCanvasHeight) {
            mIsDirty = true;
        }
        mCanvasWidth = canvas.getWidth();
        mCanvasHeight = canvas.getHeight();
        // One update is queued per drawn frame, so the border advances at the caller's frame rate,
        // and the copy below shows the result of an earlier request.
        mHandler.sendEmptyMessage(MSG_UPDATE);

        synchronized (mBitmapLock) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }
    }

    public BorderMarqueeData getData() {
        return mData;
    }

    public void setData(BorderMarqueeData data) {
        mData = data;
        mIsDirty = true;
    }

    public void start() {
        mHandlerThread = new HandlerThread("BorderMarquee");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        update();
                        break;
                }
            }
        };
    }

    public enum ShaderType {
        SWEEP
    }
}
