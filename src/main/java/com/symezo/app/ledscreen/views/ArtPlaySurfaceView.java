/*
 * Plays a bitmap as a scrolling strip on a surface. When the surface is created, a background
 * thread starts and calls redraw and then update in a loop, pausing about a millisecond between
 * passes. redraw paints the visible window of the bitmap at mOffset over black and overlays the
 * BorderMarquee frame. When a listener is set, it also draws the same frame into an off-screen
 * bitmap and reports it with a progress percentage. update moves mOffset left by mStepLength and
 * wraps it back to the right edge once the bitmap has fully left the view, and the holder itself
 * is the lock that keeps restart and listener changes out of a frame being drawn.
 */
package com.symezo.app.ledscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.symezo.app.ledscreen.models.BorderMarqueeData;

import java.util.Timer;

public class ArtPlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = ArtPlaySurfaceView.class.getSimpleName();

    private final SurfaceHolder mHolder;
    private BorderMarquee mBorderMarquee;
    private Bitmap mBitmap;
    /**
     * Horizontal position of the bitmap in view pixels: with no padding, the bitmap's left edge is
     * drawn at this x, so it starts at the right edge and decreases while scrolling.
     */
    private int mOffset = 0;
    private int mStepLength = 3;
    private DrawThread mDrawThread;
    private int mOrientation = 0;
    private OnUpdateListener mOnUpdateListener;
    private boolean mScroll = true;
    private Canvas mBackendCanvas;
    private Bitmap mBackendBitmap;
    /**
     * Set by update on the pass that wraps the offset and cleared by the next update, so only the
     * redraw right after the wrap reports finished as true.
     */
    private boolean mFinishedOne;
    /**
     * Asks the next redraw to rescale mBitmap to the content height; setBitmap and restart set it.
     */
    private boolean mBitmapChanged = false;
    private Timer mTimer;
    private Paint mClearPaint = new Paint();
    private RectF mClearRectF = new RectF();
    private Path mClearPath = new Path();
    private PorterDuffXfermode mClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private Paint mBitmapPaint;

    public ArtPlaySurfaceView(Context context) {
        this(context, null);
    }

    public ArtPlaySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Handler mHandler;

    public ArtPlaySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.RGBA_8888);
        mHandler = new Handler(context.getMainLooper());
        mBitmapPaint = new Paint();
        mBitmapPaint.setDither(false);
        mBorderMarquee = new BorderMarquee();
    }

    /**
     * Scales uniformly so the result is height pixels tall: a 100x40 origin with height 80 gives a
     * ratio of 2 and a 200x80 bitmap.
     */
    public static Bitmap getScaledBitmap(Bitmap origin, int height) {
        Matrix matrix = new Matrix();
        float yRatio = height * 1.0f / (origin.getHeight() * 1.0f);
        float xRatio = yRatio;
        matrix.postScale(xRatio, yRatio);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    /**
     * Advances the scroll by one step. With step 3, a 200 pixel wide bitmap and offset -198, the
     * next offset is -201, which is at or below -200. It therefore wraps to the view width minus
     * right padding and marks one pass as finished. When scrolling is off, the offset is pinned at
     * 0.
     */
    private void update() {
        mFinishedOne = false;
        if (mScroll) {
            mOffset -= mStepLength;
            if (mBitmap != null && mOffset <= -mBitmap.getWidth()) {
                mOffset = getWidth() - getPaddingRight();
                mFinishedOne = true;
            }
        } else {
            mOffset = 0;
        }
    }

    /**
     * Fills rect with fully transparent pixels, since the CLEAR transfer mode replaces the covered
     * pixels instead of blending over them.
     */
    public void clearCanvas(Canvas canvas, Rect rect) {
        mClearPaint.setColor(Color.TRANSPARENT);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setStyle(Paint.Style.FILL);
        mClearPaint.setXfermode(mClearMode);

        mClearRectF.set(rect);

        mClearPath.reset();
        mClearPath.addRect(mClearRectF, Path.Direction.CW);
        canvas.drawPath(mClearPath, mClearPaint);
    }

    /**
     * Lazily creates the off-screen bitmap at view size, with mBitmap drawn at the origin over
     * black; mBitmap must already be set because it is drawn unconditionally.
     */
    public Bitmap getBackendBitmap() {
        if (mBackendBitmap == null) {
            mBackendBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBackendCanvas = new Canvas(mBackendBitmap);

            mBackendCanvas.drawColor(Color.BLACK);
            mBackendCanvas.drawBitmap(mBitmap, 0, 0, null);
        }
        return mBackendBitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public OnUpdateListener getOnUpdateListener() {
        return mOnUpdateListener;
    }

    public int getStepLength() {
        return mStepLength;
    }

    public boolean isScroll() {
        return mScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure puts the bitmap back at its starting position just inside the right edge.
        mOffset = getMeasuredWidth() - getPaddingRight();
    }

    /**
     * Draws one frame under the holder lock. lockCanvas returns null when the surface is not
     * ready, and the frame is then skipped. A locked canvas is posted back even when there is no
     * bitmap, because the surface stays locked until then.
     */
    public void redraw() {
        synchronized (mHolder) {
            Canvas canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            if (mBitmap == null) {
                mHolder.unlockCanvasAndPost(canvas);
                return;
            }
            // The rescale targets the height inside the vertical padding and also restarts the
            // scroll from the right edge.
            if (mBitmapChanged && mBitmap.getHeight() != getHeight()) {
                mBitmapChanged = false;
                mOffset = getWidth() - getPaddingRight();

                Log.d(TAG, "scale mBitmap height " + getHeight());
                mBitmap = getScaledBitmap(mBitmap, getHeight() - getPaddingBottom() - getPaddingTop());

                Log.d(TAG, "new bitmap height " + mBitmap.getHeight());
            }

            // The off-screen bitmap is made on the first frame after a listener is attached or
            // after restart drops it, so it follows the current view size.
            if (mOnUpdateListener != null && mBackendBitmap == null) {
                mBackendBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mBackendCanvas = new Canvas(mBackendBitmap);
            }

            canvas.drawColor(Color.BLACK);

            // Draw bitmap.
            canvas.save();
            Rect src = new Rect();
            // The source window is as wide as the view and maps 1:1 onto it. With width 300, no
            // padding and offset 300, the window starts at x -300, so the bitmap sits just off the
            // right edge; as the offset falls, it slides into view.
            src.set(getPaddingLeft() - mOffset, 0, getPaddingLeft() - mOffset + getWidth(), getHeight());
            Rect dest = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitmap, src, dest, mBitmapPaint);
            canvas.restore();

            // The marquee is drawn after the bitmap so the border sits on top of it.
            mBorderMarquee.draw(canvas);

            if (mOnUpdateListener != null) {
                // Draw bitmap to back end bitmap with the color of BLACK.
                mBackendCanvas.drawColor(Color.BLACK);

                Rect src2 = new Rect();
                src2.set(getPaddingLeft() - mOffset, 0, getPaddingLeft() - mOffset + getWidth(), getHeight());
                Rect dest2 = new Rect(0, 0, getWidth(), getHeight());
                mBackendCanvas.drawBitmap(mBitmap, src2, dest2, mBitmapPaint);

                mBorderMarquee.draw(mBackendCanvas);

                // Progress is the share of the full travel already covered, from entering at the
                // right edge to leaving at the left. With width 300, no padding and a 200 pixel
                // bitmap, totalWidth is 500; offset 300 gives 0, offset 50 gives 50 and offset
                // -200 gives 100.
                int totalWidth = getWidth() - getPaddingRight() + mBitmap.getWidth();
                int progress = (int) (((totalWidth - (mOffset + mBitmap.getWidth())) * 1.0f / totalWidth) * 100);
                // The same off-screen bitmap object is handed over on each frame until restart
                // drops it, together with the fixed delay value 33.
                mOnUpdateListener.onUpdate(mBackendBitmap, 33, progress, mFinishedOne);
            }

            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    public void restart() {
        // Waits for a frame in progress, which uses the listener's bitmap and canvas.
        synchronized (mHolder) {
            mFinishedOne = false;
            if (mScroll) {
                mOffset = getWidth() - getPaddingRight();
            } else {
                mOffset = 0;
            }
            mBitmapChanged = true;
            mBackendBitmap = null;
            mBackendCanvas = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mBitmapChanged = true;
    }

    public void setBorderMarqueeData(BorderMarqueeData data) {
        mBorderMarquee.setData(data);
    }

    /**
     * Taken under the holder lock because redraw reads the listener twice per frame and uses the
     * off-screen canvas in between, so the change lands between frames.
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        synchronized (mHolder) {
            mOnUpdateListener = onUpdateListener;
        }
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    public void setStepLength(int stepLength) {
        mStepLength = stepLength;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made for each surface, since a Thread that has finished cannot be
        // started again.
        mDrawThread = new DrawThread();
        mDrawThread.start();

        mBorderMarquee.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Stops the loop and waits up to 100 ms for the current pass to end; if the pass takes
        // longer, this method returns anyway.
        mDrawThread.setRunning(false);
        try {
            mDrawThread.join(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "surfaceDestroyed finished");

        // Stop border marquee.
        mBorderMarquee.destroy();
    }

    public interface OnUpdateListener {
        void onUpdate(Bitmap bitmap, long delay, int progress, boolean finished);
    }

    /**
     * Render loop with redraw before update, so the finished flag set by a wrap is seen by the
     * frame drawn right after it.
     */
    class DrawThread extends Thread {

        /**
         * Volatile so that the stop request made from surfaceDestroyed on another thread is seen
         * by the loop.
         */
        private volatile boolean running = true;

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            while (running) {
                redraw();
                update();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }
}
