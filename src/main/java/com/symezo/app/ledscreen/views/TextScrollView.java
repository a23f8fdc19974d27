/*
 * Renders a text message as an LED-style sign on a SurfaceView: it scrolls the text left or right
 * or holds it centered, can make it flash, and draws a border marquee over it. Setters mark the
 * view dirty. The draw thread's redraw sees that flag and posts a message to a background
 * HandlerThread, which measures the text, renders it into scaled bitmaps and raises a volatile
 * flag so the next frame swaps them in. The draw thread starts in surfaceCreated and is joined in
 * surfaceDestroyed; it calls redraw continuously, moves the offset by elapsed time and copies each
 * frame into an off-screen bitmap for an OnUpdateListener. An optional Timer steps the font color
 * through a palette and marks the view dirty again.
 */
package com.symezo.app.ledscreen.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.symezo.app.ledscreen.models.TextScrollData;
import com.symezo.app.ledscreen.utils.ColorUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TextScrollView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "TextScrollView";
    private final SurfaceHolder mHolder;
    /**
     * Canvas over mBackendBitmap, recreated with it whenever a dirty frame is handled and drawn to
     * only when a listener is set.
     */
    private Canvas mBackendCanvas;
    /**
     * Uses PorterDuff CLEAR, so a rect drawn with it wipes pixels to fully transparent before the
     * background color is filled in.
     */
    private Paint mClearPaint;

    private Paint mPaint;
    private Paint mWhitePaint;
    /**
     * Base text size in pixels from getMinFontSize; text is measured and drawn at this size, and
     * the resulting bitmap is then scaled up.
     */
    private float mMinTextSize;

    /**
     * View-sized frame handed to the OnUpdateListener; the same object is overwritten every frame
     * and replaced only when a dirty frame is handled.
     */
    private Bitmap mBackendBitmap;
    /**
     * Text bitmap read by redraw, assigned from mBitmap3 only when mBitmapUpdate is set; when it
     * is null, redraw draws nothing.
     */
    private Bitmap mBitmap;
    /**
     * Unscaled render at the base size, written on the handler thread; mBitmap3 is its copy scaled
     * by the font-size ratio.
     */
    private Bitmap mBitmap2;
    private Bitmap mBitmap3;

    /**
     * Flash counterparts of the three text bitmaps, holding the glyphs as an outer blur only;
     * built only when isFlash() is true at rebuild time.
     */
    private Bitmap mFlashBitmap;
    private Bitmap mFlashBitmap2;
    private Bitmap mFlashBitmap3;
    private Paint mFlashPaint;

    private Timer mTimer;
    private TextScrollData mTextScrollData;
    private Typeface mTypeface;
    private float mScaledTextSize;
    private BlurMaskFilter mBlurMaskFilter;
    private OnUpdateListener mOnUpdateListener;
    /**
     * X position in view pixels of the text bitmap's left edge; advanced each frame when scrolling
     * and recomputed to the center for STATIC.
     */
    private float mOffset;
    private BorderMarquee mBorderMarquee;
    private DrawThread mDrawThread;
    /**
     * Set by setters, surface callbacks and the color timer; redraw clears it and requests one
     * rebuild, so several changes between frames cost a single rebuild.
     */
    private boolean mIsDirty;
    /**
     * Palette the color timer steps through, starting as the ColorUtils rainbow colors.
     */
    private int[] mFontColors;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Volatile so the handler thread's writes to mBitmap3 and mFlashBitmap3, made before this flag
     * is set, are visible to the draw thread once it reads the flag as true.
     */
    private volatile boolean mBitmapUpdate;

    public TextScrollView(Context context) {
        super(context);
        mHolder = getHolder();
        init(context);
    }

    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        init(context);
    }

    public TextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHolder = getHolder();
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHolder = getHolder();
        init(context);
    }

    /**
     * Frames drawn since construction or the last restart; in STATIC mode a loop is reported when
     * this reaches exactly 40.
     */
    private long mRedrawCount = 0;

    /**
     * Width of the widest line at the base size, before scaling; restart uses it for RIGHT and
     * when no bitmap exists yet.
     */
    private float mTextWidth;

    /**
     * Scales with view height: a third of it at density 2 or below, a fifth above. Example: a 300
     * px view gives 100 px at density 2 and 60 px at density 3. Before layout, getHeight() is 0
     * and so is the result.
     */
    private float getMinFontSize() {
        float density = getResources().getDisplayMetrics().density;
        if (density <= 2) {
            return (getHeight() * 1.0f) / 3.0f;
        } else {
            return (getHeight() * 1.0f) / 5.0f;
        }
    }

    /**
     * Index into mFontColors of the color the timer applied last.
     */
    private int mColorIndex;
    /**
     * Which of the plain and flash bitmaps a flashing frame shows; redraw's frame counter flips
     * it.
     */
    private boolean mDrawFlashBitmap;
    private int mFlashCount;

    /**
     * Runs on the HandlerThread. For MSG_SET_DIRTY it splits the text on newlines and measures
     * each line at the base size. It then draws at most the first two lines into an unscaled
     * bitmap filled with the background color and scales that with a filtering Matrix into
     * mBitmap3, plus mFlashBitmap3 for flashing text. It never writes mBitmap; the draw thread
     * picks up the result through mBitmapUpdate. Text with zero measured width yields a null
     * mBitmap3.
     */
    private void handleDrawMsg(Message msg) {
        switch (msg.what) {
            case MSG_SET_DIRTY: {
                String[] splitText = mTextScrollData.getText().split("\n");
                mMinTextSize = getMinFontSize();
                // Font size 30 means scale 1. Example: min size 100 and font size 45 give
                // sizeRatio 1.5, mScaledTextSize 150 and canvasScale 1.5.
                float sizeRatio = (mTextScrollData.getFontSize() * 1.0f) / TextScrollData.MIN_FONT_SIZE;
                mScaledTextSize = sizeRatio * mMinTextSize;

                mPaint.setTextSize(mMinTextSize);
                mPaint.setTypeface(mTypeface);
                mWhitePaint.setTypeface(mTypeface);
                mFlashPaint.setTypeface(mTypeface);
                float maxWidth = 0;
                float totalHeight = 0;
                float exactCenterY = 0;
                // Bitmap height is the sum of all line heights, while exactCenterY ends up taken
                // from the last line and is used for every drawn line.
                for (String aSplitText : splitText) {
                    Rect rect = new Rect();
                    mPaint.getTextBounds(aSplitText, 0, aSplitText.length(), rect);
                    if (rect.width() > maxWidth) {
                        maxWidth = rect.width();
                    }
                    totalHeight += rect.height();
                    exactCenterY = rect.exactCenterY();
                }
                mTextWidth = maxWidth;
                // Equal to sizeRatio, because mScaledTextSize was computed as sizeRatio times
                // mMinTextSize.
                float canvasScale = mScaledTextSize / mMinTextSize;
                Log.d(TAG, "canvasScale=" + canvasScale);
                mPaint.setColor(mTextScrollData.getFontColor());

                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(canvasScale, canvasScale);
                // Brushes 1 and 2 draw a blurred glow under the text, brush 0 draws plain text
                if (mTextScrollData.getBrush() == TextScrollData.BRUSH_NEON ||
                        mTextScrollData.getBrush() == TextScrollData.BRUSH_BLUR) {
                    if (maxWidth > 0) {
                        // Serves as blur radius and padding at 10% of the base size. For example,
                        // size 100 gives 10 px, which adds 20 px to each bitmap dimension for the
                        // glow and starts the text 5 px in.
                        float strokeWidth = mPaint.getTextSize() * 0.1f;
                        // OUTER draws only the halo outside the glyphs; the sharp glyphs come from
                        // mWhitePaint drawn on top, white for neon and the font color for blur.
                        mBlurMaskFilter = new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.OUTER);
                        mPaint.setMaskFilter(mBlurMaskFilter);
                        if (mTextScrollData.getBrush() == TextScrollData.BRUSH_BLUR) {
                            mWhitePaint.setColor(mTextScrollData.getFontColor());
                        } else {
                            mWhitePaint.setColor(Color.WHITE);
                        }
                        mWhitePaint.setTextSize(mPaint.getTextSize());

                        // Adding 0.5 before the int cast rounds to nearest; example: width 412.6
                        // plus 0.5 plus 20 padding truncates to 433.
                        mBitmap2 = Bitmap.createBitmap((int) (maxWidth + 0.5f + strokeWidth * 2),
                                (int) (totalHeight + 0.5f + strokeWidth * 2), Bitmap.Config.ARGB_8888);
                        Canvas textPaintCanvas = new Canvas(mBitmap2);
                        textPaintCanvas.drawRect(0, 0, mBitmap2.getWidth(), mBitmap2.getHeight(), mClearPaint);
                        textPaintCanvas.drawColor(mTextScrollData.getBgColor());
                        if (splitText.length == 1) {
                            // A baseline of height/2 minus exactCenterY puts the text bounds'
                            // center on the bitmap midline; with two lines the centers sit at one
                            // quarter and three quarters of the height.
                            textPaintCanvas.drawText(splitText[0], strokeWidth / 2, mBitmap2.getHeight() / 2 - exactCenterY, mPaint);
                            textPaintCanvas.drawText(splitText[0], strokeWidth / 2, mBitmap2.getHeight() / 2 - exactCenterY, mWhitePaint);
                        } else if (splitText.length > 1) {
                            textPaintCanvas.drawText(splitText[0], strokeWidth / 2, mBitmap2.getHeight() / 4 - exactCenterY, mPaint);
                            textPaintCanvas.drawText(splitText[1], strokeWidth / 2, mBitmap2.getHeight() / 4 * 3 - exactCenterY, mPaint);
                            textPaintCanvas.drawText(splitText[0], strokeWidth / 2, mBitmap2.getHeight() / 4 - exactCenterY, mWhitePaint);
                            textPaintCanvas.drawText(splitText[1], strokeWidth / 2, mBitmap2.getHeight() / 4 * 3 - exactCenterY, mWhitePaint);
                        }
                        // The matrix multiplies both dimensions by canvasScale with filtering on,
                        // so 433 px wide at scale 1.5 becomes about 650 px, smoothly enlarged.
                        mBitmap3 = Bitmap.createBitmap(mBitmap2, 0, 0, mBitmap2.getWidth(), mBitmap2.getHeight(), matrix, true);
                        if (isFlash()) {
                            mFlashBitmap2 = Bitmap.createBitmap((int) (maxWidth + 0.5f + strokeWidth * 2),
                                    (int) (totalHeight + 0.5f + strokeWidth * 2), Bitmap.Config.ARGB_8888);
                            mFlashPaint.setColor(mTextScrollData.getFontColor());
                            // A 2 px OUTER blur in the font color leaves the flash frame showing
                            // only a thin halo around each glyph instead of filled text.
                            mFlashPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.OUTER));
                            mFlashPaint.setTextSize(mPaint.getTextSize());
                            Canvas flashCanvas = new Canvas(mFlashBitmap2);
                            flashCanvas.drawRect(0, 0, mFlashBitmap2.getWidth(), mFlashBitmap2.getHeight(), mClearPaint);
                            flashCanvas.drawColor(mTextScrollData.getBgColor());
                            if (splitText.length == 1) {
                                flashCanvas.drawText(splitText[0], strokeWidth / 2, mFlashBitmap2.getHeight() / 2 - exactCenterY, mFlashPaint);
                            } else if (splitText.length > 1) {
                                flashCanvas.drawText(splitText[0], strokeWidth / 2, mFlashBitmap2.getHeight() / 4 - exactCenterY, mFlashPaint);
                                flashCanvas.drawText(splitText[1], strokeWidth / 2, mFlashBitmap2.getHeight() / 4 * 3 - exactCenterY, mFlashPaint);
                            }
                            mFlashBitmap3 = Bitmap.createBitmap(mFlashBitmap2, 0, 0, mFlashBitmap2.getWidth(), mFlashBitmap2.getHeight(), matrix, true);
                        }
                    } else {
                        mBitmap3 = null;
                    }
                } else if (mTextScrollData.getBrush() == TextScrollData.BRUSH_NORMAL) {
                    if (maxWidth > 0) {
                        float strokeWidth = mPaint.getTextSize() * 0.1f;
                        // Removes any mask filter left on the shared paint by an earlier neon or
                        // blur rebuild.
                        mPaint.setMaskFilter(null);

                        mBitmap2 = Bitmap.createBitmap((int) (maxWidth + 0.5f + strokeWidth * 2),
                                (int) (totalHeight + 0.5f + strokeWidth * 2), Bitmap.Config.ARGB_8888);
                        Canvas textPaintCanvas = new Canvas(mBitmap2);
                        textPaintCanvas.drawRect(0, 0, mBitmap2.getWidth(), mBitmap2.getHeight(), mClearPaint);
                        textPaintCanvas.drawColor(mTextScrollData.getBgColor());
                        if (splitText.length == 1) {
                            textPaintCanvas.drawText(splitText[0], strokeWidth / 2, mBitmap2.getHeight() / 2 - exactCenterY, mPaint);
                        } else if (splitText.length > 1) {
                            textPaintCanvas.drawText(splitText[0], strokeWidth / 2, mBitmap2.getHeight() / 4 - exactCenterY, mPaint);
                            textPaintCanvas.drawText(splitText[1], strokeWidth / 2, mBitmap2.getHeight() / 4 * 3 - exactCenterY, mPaint);
                        }
                        mBitmap3 = Bitmap.createBitmap(mBitmap2, 0, 0, mBitmap2.getWidth(), mBitmap2.getHeight(), matrix, true);
                        if (isFlash()) {
                            mFlashBitmap2 = Bitmap.createBitmap((int) (maxWidth + 0.5f + strokeWidth * 2),
                                    (int) (totalHeight + 0.5f + strokeWidth * 2), Bitmap.Config.ARGB_8888);
                            mFlashPaint.setColor(mTextScrollData.getFontColor());
                            mFlashPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.OUTER));
                            mFlashPaint.setTextSize(mPaint.getTextSize());
                            Canvas flashCanvas = new Canvas(mFlashBitmap2);
                            flashCanvas.drawRect(0, 0, mFlashBitmap2.getWidth(), mFlashBitmap2.getHeight(), mClearPaint);
                            flashCanvas.drawColor(mTextScrollData.getBgColor());
                            if (splitText.length == 1) {
                                flashCanvas.drawText(splitText[0], strokeWidth / 2, mFlashBitmap2.getHeight() / 2 - exactCenterY, mFlashPaint);
                            } else if (splitText.length > 1) {
                                flashCanvas.drawText(splitText[0], strokeWidth / 2, mFlashBitmap2.getHeight() / 4 - exactCenterY, mFlashPaint);
                                flashCanvas.drawText(splitText[1], strokeWidth / 2, mFlashBitmap2.getHeight() / 4 * 3 - exactCenterY, mFlashPaint);
                            }
                            mFlashBitmap3 = Bitmap.createBitmap(mFlashBitmap2, 0, 0, mFlashBitmap2.getWidth(), mFlashBitmap2.getHeight(), matrix, true);
                        }
                    } else {
                        mBitmap3 = null;
                    }
                }
                // Set last, so the draw thread sees the flag only after both result bitmaps are
                // assigned.
                mBitmapUpdate = true;
                break;
            }
            default:
                break;
        }
    }

    // Flashing only applies to fixed (non-scrolling) text
    private boolean isFlash() {
        return mTextScrollData.isFlash() && mTextScrollData.getDirection() == TextScrollData.STATIC;
    }

    /**
     * Calls redraw in a loop with a 1 ms sleep between frames. deltaTime is the elapsed
     * milliseconds divided by 16, so a 32 ms gap gives 2.0, and motion follows wall time rather
     * than frame count.
     */
    class DrawThread extends Thread {
        /**
         * Volatile so setRunning(false) from the UI thread is seen by the loop, which exits after
         * its current frame.
         */
        private volatile boolean running;
        private long last;

        public DrawThread() {
            running = true;
            last = System.currentTimeMillis();
        }

        @Override
        public void run() {
            while (running) {
                long now = System.currentTimeMillis();
                long dt = now - last;
                last = now;
                redraw((1.0f * dt) / 16);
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

    public void setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
        mIsDirty = true;
    }

    public void setBorderMarqueeData(BorderMarqueeData borderMarqueeData) {
        mBorderMarquee.setData(borderMarqueeData);
    }

    /**
     * Called on the draw thread while the holder lock is held. It receives the shared backend
     * frame, the frame interval in ms (16 × deltaTime), the percentage of the pass completed and
     * whether this frame wrapped around.
     */
    public interface OnUpdateListener {
        void onUpdate(Bitmap bitmap, long drawInterval, int progress, boolean loop);
    }

    /**
     * mWhitePaint and mFlashPaint are copied before any color, size or mask filter is set, so they
     * share only dither and anti-aliasing with mPaint. The HandlerThread starts here so rebuild
     * messages have a looper before the surface exists.
     */
    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mWhitePaint = new Paint(mPaint);
        mFlashPaint = new Paint(mPaint);
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mHolder.addCallback(this);
        // An RGBA_8888 surface keeps the alpha channel, so cleared pixels stay transparent.
        mHolder.setFormat(PixelFormat.RGBA_8888);
        mBorderMarquee = new BorderMarquee();
        mFontColors = ColorUtils.getRainbowColor();

        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleDrawMsg(msg);
            }
        };
    }

    /**
     * Draws one frame. It returns early, still posting the canvas, when there is no text data or
     * text. On a dirty flag it queues a rebuild and resizes the backend frame to the view. It then
     * swaps in freshly built bitmaps and moves mOffset by getWidth() × speed × deltaTime for the
     * direction. Finally it draws background, text and marquee. Example: width 1000, speed 0.005
     * and deltaTime 1 move the text 5 px.
     */
    public void redraw(float deltaTime) {
        synchronized (mHolder) {
            Canvas canvas = mHolder.lockCanvas();
            // lockCanvas returns null while the surface cannot be edited; there is then nothing to
            // unlock.
            if (canvas == null) {
                return;
            }
            if (mTextScrollData == null) {
                mHolder.unlockCanvasAndPost(canvas);
                return;
            }
            if (mTextScrollData.getText() == null) {
                mHolder.unlockCanvasAndPost(canvas);
                return;
            }
            if (mIsDirty) {
                mIsDirty = false;
                // The rebuild runs asynchronously, so this and later frames keep drawing the
                // previous text bitmap until mBitmapUpdate is raised.
                sendDirty();
                mBackendBitmap = null;
                mBackendBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mBackendCanvas = new Canvas(mBackendBitmap);
            }

            mRedrawCount++;
            boolean loop = false;
            if (mBitmapUpdate) {
                mBitmap = mBitmap3;
                mFlashBitmap = mFlashBitmap3;
                mBitmapUpdate = false;
            }
            // A null bitmap, as with empty text, skips all drawing including the marquee, but the
            // canvas is still posted.
            if(mBitmap!= null){
                int progress = 0;
                switch (mTextScrollData.getDirection()) {
                    case TextScrollData.LEFT: {
                        mOffset -= getWidth() * mTextScrollData.getSpeed() * deltaTime;
                        // Wraps once the bitmap's right edge passes x=0. Progress example with
                        // usable width W=1000 (width minus right padding) and a 500 px bitmap:
                        // offset 1000 gives 0%, 250 gives 50% and -500 gives 100%.
                        if (mOffset < -mBitmap.getWidth()) {
                            mOffset = getWidth() - getPaddingRight();
                            loop = true;
                        }
                        progress = (int) (((((getWidth() - getPaddingRight()) * 1.0f) - mOffset)
                                / ((getWidth() - getPaddingRight()) + mBitmap.getWidth())) * 100);
                        break;
                    }
                    case TextScrollData.RIGHT: {
                        mOffset += getWidth() * mTextScrollData.getSpeed() * deltaTime;
                        // Wraps once the left edge passes the view width, restarting fully off the
                        // left at minus the bitmap width, which gives 0%; an offset of W gives
                        // 100%.
                        if (mOffset > getWidth()) {
                            mOffset = -mBitmap.getWidth();
                            loop = true;
                        }
                        progress = (int) ((((mOffset + mBitmap.getWidth()) * 1.0f)
                                / ((getWidth() - getPaddingRight()) + mBitmap.getWidth())) * 100);
                        break;
                    }
                    case TextScrollData.STATIC: {
                        // Centers the bitmap horizontally using integer division of both widths.
                        mOffset = getWidth() / 2 - mBitmap.getWidth() / 2;
                        // Since only restart resets the counter, a STATIC pass reports a loop
                        // once, on the 40th frame.
                        if (mRedrawCount == 40) {
                            loop = true;
                        }
                        progress = 100;
                        break;
                    }
                    default:
                        break;
                }
                // Centers the bitmap vertically, again with integer division.
                float yOffset = getHeight() / 2 - mBitmap.getHeight() / 2;
                canvas.save();
                // Clearing first and then filling means a translucent background color replaces
                // the previous frame instead of blending over it.
                canvas.drawRect(0, 0, getWidth(), getHeight(), mClearPaint);
                canvas.drawColor(mTextScrollData.getBgColor());
                if (!isFlash()) {
                    canvas.drawBitmap(mBitmap, mOffset, yOffset, null);
                    if (mOnUpdateListener != null) {
                        // The listener frame repeats the same drawing on the backend canvas and
                        // adds the marquee, so it matches what the screen shows.
                        mBackendCanvas.drawRect(0, 0, getWidth(), getHeight(), mClearPaint);
                        mBackendCanvas.drawColor(mTextScrollData.getBgColor());
                        mBackendCanvas.drawBitmap(mBitmap, mOffset, yOffset, null);
                        mBorderMarquee.draw(mBackendCanvas);
                        mOnUpdateListener.onUpdate(mBackendBitmap, (int) (16 * deltaTime), progress, loop);
                    }
                } else {
                    // Toggle between normal and flash bitmap roughly once per second
                    mFlashCount++;
                    // Counts frames, not time: the 63rd frame (63 × 16 = 1008 > 1000) flips the
                    // bitmap, about one second at 16 ms per frame.
                    if (mFlashCount * 16 > 1000) {
                        mFlashCount = 0;
                        mDrawFlashBitmap = !mDrawFlashBitmap;
                    }
                    // Until a flash bitmap exists, the plain bitmap is drawn in both phases.
                    if (mDrawFlashBitmap && mFlashBitmap != null) {
                        canvas.drawBitmap(mFlashBitmap, mOffset, yOffset, null);
                        if (mOnUpdateListener != null) {
                            mBackendCanvas.drawRect(0, 0, getWidth(), getHeight(), mClearPaint);
                            mBackendCanvas.drawColor(mTextScrollData.getBgColor());
                            mBackendCanvas.drawBitmap(mFlashBitmap, mOffset, yOffset, null);
                            mBorderMarquee.draw(mBackendCanvas);
                            mOnUpdateListener.onUpdate(mBackendBitmap, (int) (16 * deltaTime), progress, loop);
                        }
                    } else {
                        canvas.drawBitmap(mBitmap, mOffset, yOffset, null);
                        if (mOnUpdateListener != null) {
                            mBackendCanvas.drawRect(0, 0, getWidth(), getHeight(), mClearPaint);
                            mBackendCanvas.drawColor(mTextScrollData.getBgColor());
                            mBackendCanvas.drawBitmap(mBitmap, mOffset, yOffset, null);
                            mBorderMarquee.draw(mBackendCanvas);
                            mOnUpdateListener.onUpdate(mBackendBitmap, (int) (16 * deltaTime), progress, loop);
                        }
                    }

                }
                canvas.restore();
                // Drawn after restore so the marquee lies on top of the text.
                mBorderMarquee.draw(canvas);
            }
            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Forces the next frame to rebuild the text and backend frame for the new surface size.
        mIsDirty = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is valid from here, so drawing can start; the dirty flag forces the first
        // text build.
        mDrawThread = new DrawThread();
        mDrawThread.start();
        mIsDirty = true;
        mBorderMarquee.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The join waits for the current redraw to finish, so no frame locks the surface after
        // this callback returns.
        mBorderMarquee.destroy();
        if (mDrawThread != null) {
            mDrawThread.setRunning(false);
            try {
                mDrawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDrawThread = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending rebuilds are dropped and the color timer stopped before the looper quits.
        mHandler.removeCallbacksAndMessages(null);
        stopChangeColorTimer();
        mHandlerThread.quit();
        super.onDetachedFromWindow();

    }

    /**
     * Requires text data to be set. Places the text just outside its entry edge, four frames of
     * travel away at deltaTime 1; for example, width 1000 and speed 0.005 start LEFT at 1020. It
     * also forces a rebuild and resets the frame counter that times the STATIC loop.
     */
    public void restart() {
        switch (mTextScrollData.getDirection()) {
            case TextScrollData.LEFT:
                mOffset = getWidth() + getWidth() * mTextScrollData.getSpeed() * 4;
                break;
            case TextScrollData.RIGHT:
                mOffset = -mTextWidth - getWidth() * mTextScrollData.getSpeed() * 4;
                break;
            case TextScrollData.STATIC:
                if (mBitmap != null) {
                    mOffset = getWidth() / 2 - mBitmap.getWidth() / 2;
                } else {
                    mOffset = getWidth() / 2 - mTextWidth / 2;
                }
                break;
            default:
                break;
        }
        mIsDirty = true;
        mRedrawCount = 0;
    }

    private static final int MSG_SET_DIRTY = 0;

    private void sendDirty() {
        // Removing any pending message first merges repeated dirty frames into a single rebuild.
        mHandler.removeMessages(MSG_SET_DIRTY);
        mHandler.sendEmptyMessage(MSG_SET_DIRTY);
    }

    /**
     * mColorIndex is not reset; the next tick wraps it modulo the new array's length.
     */
    public void setFontColors(int[] fontColors) {
        this.mFontColors = fontColors;
    }

    public int[] getFontColors() {
        return mFontColors;
    }

    /**
     * Fires at once and then every getChangeColorInterval ms. Each tick posts to the UI thread,
     * steps to the next palette color, forces a black background on the shared TextScrollData and
     * marks the view dirty. The palette must be non-empty, because the index is taken modulo its
     * length.
     */
    private void startChangeColorTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mColorIndex = (mColorIndex + 1) % mFontColors.length;
                        mTextScrollData.setFontColor(mFontColors[mColorIndex]);
                        mTextScrollData.setBgColor(Color.BLACK);
                        mIsDirty = true;
                    }
                });
            }
        }, 0, mTextScrollData.getChangeColorInterval());
    }

    private void stopChangeColorTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setTextScrollData(TextScrollData textScrollData) {
        this.mTextScrollData = textScrollData;
        // Stopping before starting keeps a single timer running and applies a changed interval.
        if (mTextScrollData.isChangeColorEnable()) {
            stopChangeColorTimer();
            startChangeColorTimer();
        } else {
            stopChangeColorTimer();
        }
        mIsDirty = true;
    }

    public TextScrollData getTextScrollData() {
        return mTextScrollData;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A blank view-sized placeholder lets redraw draw background and marquee before the
        // rebuilt text arrives; the offset restarts at the right edge inside the padding.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mOffset = getWidth() - getPaddingRight();
        mIsDirty = true;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.mOnUpdateListener = onUpdateListener;
    }

    public OnUpdateListener getOnUpdateListener() {
        return mOnUpdateListener;
    }

    public BorderMarqueeData getBorderMarqueeData() {
        return mBorderMarquee.getData();
    }

    /**
     * Size of the frame given to listeners; 0 until the first dirty frame has been handled.
     */
    public int getBitmapWidth() {
        return mBackendBitmap != null ? mBackendBitmap.getWidth() : 0;
    }

    public int getBitmapHeight() {
        return mBackendBitmap != null ? mBackendBitmap.getHeight() : 0;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
