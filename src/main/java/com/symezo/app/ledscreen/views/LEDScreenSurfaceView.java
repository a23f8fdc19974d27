/*
 * Renders text as a scrolling LED dot-matrix on a SurfaceView: each pixel of a small rasterised
 * text bitmap becomes one round, square or icon-shaped dot in a 2r cell, drawn over a grid of dots
 * in the background colour. Setters only record values and raise mIsDirty; the DrawThread loop
 * sees the flag and posts MSG_SET_DIRTY to a HandlerThread, whose handler rebuilds the background
 * and dot-scaled text bitmaps into staging fields and publishes them through the volatile
 * mBitmapUpdate. Each frame, once more than mInterval ms have passed, the draw thread swaps in any
 * staged bitmaps and composes background and text at offset mCurrentIndex into mBackendBitmap. It
 * then copies that bitmap to the surface canvas, advances the scroll index and notifies the
 * OnUpdateListener. Three lock objects guard the text, icon and backend bitmaps, which the
 * caller's thread, the handler thread and the draw thread share. A Timer can cycle foreground and
 * background colours by posting setter calls to the UI thread.
 */
package com.symezo.app.ledscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.symezo.app.ledscreen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LEDScreenSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = LEDScreenSurfaceView.class.getSimpleName();
    /**
     * Upper bound on the tinted dot bitmaps kept in mPointBitmapList; when the list is full, the
     * oldest entry (index 0) is dropped before a new one is added.
     */
    private static final int MAX_POINT_BITMAP_CACHE_SIZE = 10;


    /**
     * value is only exposed through getValue; drawing compares the enum constants themselves, and
     * every constant other than CIRCLE and RECT is drawn from the icon resource chosen in
     * setPointType.
     */
    public enum PointType {
        CIRCLE(0),
        RECT(1),
        HEART(2),
        STAR(3),
        FLOWER(4),
        CHECKEN(5),
        FISH(6),
        TREE(7);
        private int value;

        PointType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }}
    /**
     * Scroll position in dot cells, not pixels: the text is drawn at x = 2r * mCurrentIndex, so
     * with r = 10 an index of -3 puts it at -60 px.
     */
    private int mCurrentIndex;

    public enum Orientation {
        LEFT,//右边开始进入
        RIGHT,//左边开始进入
        CNETER,//中间闪烁
    }
    /**
     * Bounds of the scroll in dot cells, recomputed by handleDrawMsg from the orientation, the
     * view width and the text bitmap width.
     */
    private int mStartIndex, mEndIndex;
    private Bitmap mBackendBitmap;
    private Canvas mBackendCanvas;
    /**
     * Minimum number of milliseconds between frames; the draw loop renders only when more than
     * this has elapsed since the last frame.
     */
    private int mInterval;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Paint mFgPaint;
    private Paint mAccentPaint;
    private int[] mBitmapData;
    private String text;
    /**
     * Written by setters on any thread and read and cleared by the draw loop, which turns it into
     * one MSG_SET_DIRTY; while no draw thread runs, the flag stays set until the next surface is
     * created.
     */
    private boolean mIsDirty;
    private DrawThread mDrawThread;
    /**
     * Staging field (like mTextDisplayBitmap2) that the handler thread assigns only after its
     * bitmap is fully drawn; the draw thread moves it into mBackgroudBitmap only when
     * mBitmapUpdate is set.
     */
    private Bitmap mBackgroudBitmap2;
    private Bitmap mIconBitmap;
    /**
     * Cache of dot bitmaps tinted per colour, used only by getPointBitmap, which runs on the
     * handler thread while the background and text bitmaps are built.
     */
    private List<PointBitmap> mPointBitmapList = new ArrayList<PointBitmap>();

    /**
     * 矩阵的分辨率
     */
    private int mResolution;
    private OnUpdateListener mOnUpdateListener;
    private int mIconRes;
    private Bitmap mBackgroudBitmap;
    /**
     * 字体大小
     */
    private int mTextSize;
    private PointType mPointType;
    /**
     * 闪烁
     */
    private boolean mFlash;
    private Bitmap mTextBitmap;
    private boolean mAntiAlias = true;
    private boolean mMoving;
    private Orientation mOrientation;
    private int mForegroundColor;
    private int mBgColor;
    private boolean mRestart;
    private boolean mIsLeft2Right;
    private Bitmap mTextDisplayBitmap2;
    private Bitmap mTextDisplayBitmap;
    /**
     * Set by the handler thread after both staging bitmaps are assigned, and cleared by the draw
     * thread when it swaps them in; it is volatile so the draw thread sees it without a lock.
     */
    private volatile boolean mBitmapUpdate;
    private final Object mTextBitmapLock = new Object();
    private final Object mBackendBitmapLock = new Object();
    private final Object mIconBitmapLock = new Object();
    /**
     * Number of dot cells moved per frame by update(); it is read on every frame, so setStep takes
     * effect without a rebuild.
     */
    private int mStep = 1;
    /**
     * Multiplier of the dot radius r for the outer glow; 0 turns off the glow pass. For example, r
     * = 10 and 2 give a 20 px BlurMaskFilter.
     */
    private int mBlurRadius = 0;
    /**
     * Incremented only in update() while the text moves, and reset to 0 by restart(); it drives
     * the flash parity and the CNETER completion every 5 updates.
     */
    private long mUpdateCount;//记录运行的次数
    private int mPointPadding;
    private Timer mTimer;
    private boolean mChangeColorEnable;
    private int[] mFontColors;
    private int[] mBgColors;
    private int mColorIndex;
    private int mChangeColorInterval = 2;
    private boolean mNeonMode = false;

    /**
     * The only message the handler acts on; sendDirty removes queued copies before sending, so
     * rebuild requests coalesce.
     */
    private final int MSG_SET_DIRTY = 0;

    public LEDScreenSurfaceView(Context context) {
        this(context, null);
    }

    public LEDScreenSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LEDScreenSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 前景笔
        mFgPaint = new Paint();
        mFgPaint.setStyle(Paint.Style.FILL);
        mFgPaint.setAntiAlias(false);
        mAccentPaint = new Paint();
        mAccentPaint.setStyle(Paint.Style.FILL);
        mAccentPaint.setAntiAlias(true);
        mAccentPaint.setDither(true);
        mAccentPaint.setColor(Color.argb(40, 255, 255, 255));
        // Defaults: a matrix 16 dots high, 11 px text (11 dot rows before centring), a 1 ms frame
        // interval and scrolling turned on.
        mResolution = 16;
        mTextSize = 11;
        mInterval = 1;
        mMoving = true;
        mPointPadding = 2;
        // setPointType also raises mIsDirty; for CIRCLE no icon resource is chosen, so mIconRes
        // stays 0 until a shaped type is set.
        setPointType(PointType.CIRCLE);
        mFlash = false;
        mOrientation = Orientation.RIGHT;
        // mForegroundColor is still 0 here, so the default text is rasterised in a fully
        // transparent colour until setForegroundColor rebuilds it.
        setText("我 I Love You");
        setIsLeft2Right(false);
        // The surface callbacks start and stop the DrawThread, so no frame is drawn before
        // surfaceCreated.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Bitmap rebuilds run on this dedicated looper thread rather than on the UI or draw
        // thread; it is quit in onDetachedFromWindow.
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
     * Draws one dot inside a cell 2r square. Circles and rectangles are inset by padding on every
     * side, while icon dots are full-cell tinted bitmaps shifted right and down by padding rather
     * than shrunk.
     */
    private void drawPoint(Canvas canvas, Rect rect, Paint paint, int padding) {
        if (mPointType == PointType.CIRCLE) {
            // The radius is half the cell width minus padding; for example, a 20 px cell with
            // padding 2 gives radius 8, centred in the cell.
            canvas.drawCircle(rect.left + rect.width() / 2, rect.top + rect.height() / 2, rect.width() / 2 - padding, paint);
        } else if (mPointType == PointType.RECT) {
            canvas.drawRect(rect.left + padding, rect.top + padding, rect.left + rect.width() - padding, rect.top + rect.height() - padding, paint);
        } else {
            // The paint's colour selects the tinted cache entry, and the same paint is then passed
            // to drawBitmap.
            canvas.drawBitmap(getPointBitmap(paint.getColor()), rect.left + padding, rect.top + padding, paint);
        }
    }

    /**
     * 获取背景View(不变的部分)
     */
    private Bitmap getBackgroudBitmap() {
        // Fills a bitmap the size of the view with unlit dots in mBgColor; it is built on the
        // handler thread.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setColor(mBgColor);
        int x, y, r;
        // getR also recalculates mPointPadding, which drawPoint reads below.
        r = getR();
        y = 0;
        // Rows continue while y <= height, so the last row may lie only partly inside the bitmap
        // or start right at its bottom edge.
        while (y <= getHeight()) {
            x = 0;
            // Cells per row: for example, width 640 and r = 10 give (640 / 10) * 2 = 128 cells of
            // 20 px, reaching x = 2560; cells past the right edge fall outside the bitmap and
            // leave no mark.
            int count = (getWidth() / r) * 2;
            int i = 0;
            while (i < count) {
                drawPoint(canvas, new Rect(x, y, x + r * 2, y + r * 2), paint, mPointPadding);
                x += r * 2;
                i++;
            }
            y += r * 2;
        }
        Log.d(TAG, "r: " + r);
        Log.d(TAG, "y: " + y);
        return bitmap;
    }

    /**
     * Returns a copy of mIconBitmap, 2r square and tinted to color, reusing a cached one when
     * size, colour and point type all match.
     */
    private Bitmap getPointBitmap(int color) {
        int r = getR();
        for (int i = 0; i < mPointBitmapList.size(); i++) {
            PointBitmap pb = mPointBitmapList.get(i);
            // Width serves as the size key because every cached bitmap is square.
            if (pb.bitmap.getWidth() == r * 2 && pb.color == color && pb.type == mPointType) {
                return pb.bitmap;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(r * 2, r * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // LightingColorFilter(color, 0) multiplies each icon channel by the matching channel of
        // color, so white icon pixels take the colour exactly and darker pixels stay
        // proportionally darker.
        paint.setColorFilter(new LightingColorFilter(color, 0));
        // Uses the same lock under which handleDrawMsg replaces mIconBitmap and release() recycles
        // it.
        synchronized (mIconBitmapLock) {
            canvas.drawBitmap(mIconBitmap, new Rect(0, 0, mIconBitmap.getWidth(), mIconBitmap.getHeight()), new Rect(0, 0, r * 2, r * 2), paint);
        }
        // Eviction follows insertion order, regardless of how recently an entry was reused.
        if (mPointBitmapList.size() == MAX_POINT_BITMAP_CACHE_SIZE) {
            mPointBitmapList.remove(0);
        }
        PointBitmap pb = new PointBitmap();
        pb.bitmap = bitmap;
        pb.color = color;
        pb.type = mPointType;
        mPointBitmapList.add(pb);
        return bitmap;
    }

    /**
     * Dot radius in pixels from the view height: height / resolution / 2, plus 0.5, truncated. For
     * example, height 320 at resolution 16 gives 10, and any height below the resolution gives 0.
     */
    private int getR() {
        int r = (int) (getHeight() * 1.0f / (mResolution * 1.0f) / 2.0f + 0.5f);
        // Side effect: padding becomes 20% of r, truncated (r = 10 gives 2, r = 4 gives 0),
        // replacing the constructor value whenever r is computed.
        mPointPadding = (int) (r * 0.2);
        return r;
    }

    /**
     * 构造文本显示图
     */
    private Bitmap getStringData(String string) {
        // Returns null for null or empty text; mTextBitmap is then null, and the draw loop and
        // update() skip the text.
        if (TextUtils.isEmpty(string) || string.length() == 0) {
            return null;
        }
        // Each line is measured and drawn separately; the bitmap is as wide as the widest line and
        // as high as the sum of the line bands, one pixel per LED dot.
        String[] strings = string.split("\n");
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(mAntiAlias);
        float maxWidth = 0;
        int height = 0;
        for (String str : strings) {
            Rect rect = new Rect();
            // Band height comes from the bounds of the whole string rather than of the line, so
            // every line gets the same band height.
            paint.getTextBounds(string, 0, string.length(), rect);
            height += rect.height();
            float measureText = paint.measureText(str);
            if (measureText > maxWidth) {
                maxWidth = measureText;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.round(maxWidth), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The foreground colour is baked into the pixels here, which is why setForegroundColor
        // rebuilds the text bitmap.
        paint.setColor(mForegroundColor);

        int index = 0;
        for (String str : strings) {
            Rect rect = new Rect();
            paint.getTextBounds(string, 0, string.length(), rect);
            int rectH = rect.height();
            float x = 0;
            float y = rectH / 2 + rectH * index - rect.exactCenterY();
            canvas.drawText(str, x, y, paint);
            index++;
        }
        // The pixel array is kept in mBitmapData so getTextDisplayBitmap reads colours by index
        // (row * width + column).
        int[] bitmapData = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(bitmapData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Log.d(TAG, "textbitmap height " + bitmap.getHeight());
        // Written as a side effect; every caller assigns the returned bitmap to mTextBitmap under
        // mTextBitmapLock, which keeps the array and the bitmap paired.
        mBitmapData = bitmapData;
        return bitmap;
    }

    /**
     * Scales the text bitmap up so each text pixel becomes one dot in a 2r cell; for example, a 50
     * x 11 text bitmap with r = 10 gives 1000 x 220 px. It needs mTextBitmap non-null with
     * mTextBitmapLock held, as handleDrawMsg ensures.
     */
    private Bitmap getTextDisplayBitmap() {
        int r = getR();
        Bitmap textBitmap = mTextBitmap;
        int[] bitmapData = mBitmapData;
        Bitmap bitmap = Bitmap.createBitmap(textBitmap.getWidth() * 2 * r, textBitmap.getHeight() * 2 * r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int x, y;
        y = 0;
        BlurMaskFilter maskFilter = null;
        if (mBlurRadius > 0) {
            // Created once and shared by every glowing dot; its radius scales with the dot size.
            maskFilter = new BlurMaskFilter(getR() * mBlurRadius, BlurMaskFilter.Blur.OUTER);
        }
        for (int j = 0; j < textBitmap.getHeight(); j++) {
            x = 0;
            for (int i = 0; i < textBitmap.getWidth(); i++) {
                // In neon mode with a glow, lit dots are drawn here as white cores and the second
                // pass adds the coloured halo; without a glow, neon mode draws the plain colour.
                if (mNeonMode) {
                    if (maskFilter != null && Color.alpha(bitmapData[j * textBitmap.getWidth() + i]) > 0) {
                        mFgPaint.setColor(Color.WHITE);
                    } else {
                        mFgPaint.setColor(bitmapData[j * textBitmap.getWidth() + i]);
                    }
                } else {
                    mFgPaint.setColor(bitmapData[j * textBitmap.getWidth() + i]);
                }
                // mFgPaint is reused for every dot, so a filter left from a second pass, including
                // one from an earlier call, must be cleared or it would blur the cores.
                mFgPaint.setMaskFilter(null);
                drawPoint(canvas, new Rect(x, y, x + r * 2, y + r * 2), mFgPaint, mPointPadding);
                x += r * 2;
            }
            y += r * 2;
        }
        // The second pass revisits the same cells but draws only when a glow is set and the pixel
        // has non-zero alpha, using BlurMaskFilter OUTER so only the halo outside each dot is
        // added.
        y = 0;
        for (int j = 0; j < textBitmap.getHeight(); j++) {
            x = 0;
            for (int i = 0; i < textBitmap.getWidth(); i++) {
                mFgPaint.setColor(bitmapData[j * textBitmap.getWidth() + i]);
                mFgPaint.setMaskFilter(null);
                if (maskFilter != null && Color.alpha(mFgPaint.getColor()) > 0) {
                    mFgPaint.setMaskFilter(maskFilter);
                    drawPoint(canvas, new Rect(x, y, x + r * 2, y + r * 2), mFgPaint, mPointPadding);
                }
                x += r * 2;
            }
            y += r * 2;
        }
        return bitmap;
    }


    /**
     * Runs on the handler thread: reloads the icon, rebuilds both staging bitmaps, recomputes the
     * scroll bounds and finally raises mBitmapUpdate for the draw thread.
     */
    private void handleDrawMsg(Message msg) {
        switch (msg.what) {
            case MSG_SET_DIRTY:
                synchronized (mIconBitmapLock) {
                    // Reloaded on every rebuild so a new mIconRes takes effect; the lock pairs
                    // with getPointBitmap and release().
                    mIconBitmap = BitmapFactory.decodeResource(getResources(), mIconRes);
                }
                // Depends on the current size, resolution, point type and background colour, so
                // changes to any of them show only after this rebuild.
                mBackgroudBitmap2 = getBackgroudBitmap();
                // Held while mTextBitmap and mBitmapData are read, so a setter on another thread
                // cannot swap them mid-build.
                synchronized (mTextBitmapLock) {
                    if (mTextBitmap != null) {
                        mTextDisplayBitmap2 = getTextDisplayBitmap();
                        int r = getR();
                        // The visible width in cells is (width / r) / 2, for example 640 / 10 / 2
                        // = 32; RIGHT starts with the text fully left of the view (-textWidth) and
                        // wraps once the index passes cell 32.
                        if (mOrientation == Orientation.RIGHT) {
                            mStartIndex = -mTextBitmap.getWidth();
                            mEndIndex = (getWidth() / r) / 2;
                        } else if (mOrientation == Orientation.LEFT) {
                            // LEFT is the reverse: it starts at the right edge (cell 32 in that
                            // example) and wraps once the index drops below -textWidth.
                            mStartIndex = (getWidth() / r) / 2;
                            mEndIndex = -mTextBitmap.getWidth();
                        } else if (mOrientation == Orientation.CNETER) {
                            // Centres the text; for example, 32 visible cells and text 50 cells
                            // wide give 32 / 2 - 50 / 2 = 16 - 25 = -9. Start and end are equal
                            // and the index is set at once, and update() does not move it.
                            mStartIndex = ((getWidth() / r) / 2) / 2 - mTextBitmap.getWidth() / 2;
                            mEndIndex = mStartIndex;
                            mCurrentIndex = mStartIndex;
                        }
                        // With scrolling off, the start index becomes 1, which mCurrentIndex takes
                        // only when a restart is pending; otherwise the text stays where it was.
                        if (!mMoving) {
                            mStartIndex = 1;//不滚动,直接展示
                        }
                        // restart() sets mRestart, which also pauses frames and update(); clearing
                        // it here resumes the draw loop from the new start index.
                        if (mRestart) {
                            mCurrentIndex = mStartIndex;
                            mRestart = false;
                        }
                    }
                }
                // Set last, so the draw thread swaps in staging bitmaps only after both are
                // assigned.
                mBitmapUpdate = true;
                break;

            default:
                break;
        }
    }

    /**
     * Coalesces rebuild requests: any queued but unprocessed MSG_SET_DIRTY is dropped, leaving at
     * most one in the queue.
     */
    private void sendDirty() {
        mHandler.removeMessages(MSG_SET_DIRTY);
        mHandler.sendEmptyMessage(MSG_SET_DIRTY);
    }

    /**
     * Cache entry for getPointBitmap, keyed by bitmap size, tint colour and point type.
     */
    class PointBitmap {
        public Bitmap bitmap;
        public int color;
        public PointType type;
    }

    public interface OnUpdateListener {
        /**
         * @param bm       图像
         * @param interval 速度
         * @param progress 进度, 中间闪烁的时候为0
         * @param complete 完成
         */
        void onUpdate(Bitmap bm, long interval, int progress, boolean complete);
    }

    /**
     * Frame loop bound to one SurfaceHolder; surfaceCreated creates it, and surfaceDestroyed stops
     * it through setRun(false) followed by join.
     */
    public class DrawThread extends Thread {
        private String TAG = DrawThread.class.getSimpleName();

        /**
         * Time of the last drawn frame in ms; it starts at 0, so the first pass draws at once.
         */
        long last = 0;

        private final SurfaceHolder mHolder;

        public DrawThread(SurfaceHolder holder) {
            this.mHolder = holder;
        }

        /**
         * Volatile so the loop sees setRun(false) called from the UI thread.
         */
        private volatile boolean mIsRun;

        @Override
        public void run() {
            // The loop never sleeps; it checks the dirty flag and the elapsed time on every pass.
            while (mIsRun) {

                // The flag is cleared before sending, so a setter running between these lines
                // still leaves it set for the next pass.
                if (mIsDirty) {
                    mIsDirty = false;
                    sendDirty();
                }

                long now = System.currentTimeMillis();
                // No frame is drawn or advanced while a restart is pending, so the old position is
                // neither shown nor moved until handleDrawMsg has reset the index.
                if (now - last > mInterval && !mRestart) {
                    last = now;
                    synchronized (mHolder) {
                        Canvas canvas = mHolder.lockCanvas();
                        // A null canvas ends the thread by returning from run, without the final
                        // log.
                        if (canvas == null) {
                            return;
                        }
                        canvas.drawColor(Color.BLACK);
                        if (mBitmapUpdate) {
                            // Swapping under the holder lock between frames keeps the references
                            // from changing partway through a frame.
                            mBackgroudBitmap = mBackgroudBitmap2;
                            mTextDisplayBitmap = mTextDisplayBitmap2;
                            mBitmapUpdate = false;
                        }
                        // The backend bitmap is created on first use and recreated whenever its
                        // width differs from the background's; a height change with the same width
                        // keeps the old bitmap.
                        if (mBackendBitmap == null || (mBackgroudBitmap != null && mBackendBitmap.getWidth() != mBackgroudBitmap.getWidth())) {
                            mBackendBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                            mBackendCanvas = new Canvas(mBackendBitmap);
                        }
                        mBackendCanvas.clipRect(new Rect(0, 0, mBackendBitmap.getWidth(), mBackendBitmap.getHeight()));
                        // This lock is shared with getBackendBitmap and release(), so neither runs
                        // while the backend is cleared and redrawn.
                        synchronized (mBackendBitmapLock) {
                            mBackendCanvas.drawColor(Color.BLACK);
                            // 绘制背景图
                            if (mBackgroudBitmap != null) {
                                mBackendCanvas.drawBitmap(mBackgroudBitmap, 0, 0, null);
                            }
                        }

                        {
                            if (mTextBitmap == null) {
                                Log.d(TAG, "mTextBitmap is null");
                            } else {
                                int r = getR();
                                // Converts the cell index to pixels: r = 10 and index -9 give x =
                                // -180.
                                int x = r * 2 * mCurrentIndex;
                                int y = 0;
                                if (mTextSize < mResolution) {//如果文本尺寸小于分辨率,自动居中显示
                                    // Centres vertically in whole cells: resolution 16 and an
                                    // 11-row text give (16 - 11) / 2 = 2 cells, so y = 2 * 20 = 40
                                    // px with r = 10; the test compares mTextSize, not the bitmap
                                    // height.
                                    y = (mResolution - mTextBitmap.getHeight()) / 2 * r * 2;
                                }
                                // 绘点
                                Paint paint = new Paint();
                                // mUpdateCount advances only in update() while scrolling, so with
                                // moving off the alpha stays fixed.
                                if (mFlash) {
                                    int alpha;
                                    // Flash alternates alpha with the parity of the update count, so
                                    // centred text, whose index stays, flashes too.
                                    if (mUpdateCount % 2 == 0) {
                                        alpha = 128;
                                    } else {
                                        alpha = 255;
                                    }
                                    paint.setAlpha(alpha);
                                }
                                synchronized (mBackendBitmapLock) {
                                    if (mTextDisplayBitmap != null) {
                                        mBackendCanvas.drawBitmap(mTextDisplayBitmap, x, y, paint);
                                    }
                                }

                            }
                        }
                        {
                            // The frame is composed off-screen and copied to the surface in one
                            // draw.
                            canvas.drawBitmap(mBackendBitmap, 0, 0, null);
                        }
                        // update() runs before posting and while the holder lock is held, so the
                        // listener is called on the draw thread with the frame just composed, and
                        // the next frame waits for it to return.
                        update();
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            Log.d(TAG, "destroy!!!");
        }

        public void setRun(boolean run) {
            mIsRun = run;
        }

        /**
         * Advances the scroll by mStep cells, wraps at the end index and reports progress in
         * percent; it does nothing when there is no text, r is 0, scrolling is off or a restart is
         * pending.
         */
        public void update() {
            boolean complete = false;
            int progress = 0;
            if (mTextBitmap != null && getR() != 0 && mMoving && !mRestart) {
                mUpdateCount++;
                if (mOrientation == Orientation.LEFT) {
                    mCurrentIndex -= mStep;
                    if (mCurrentIndex < mEndIndex) {
                        mCurrentIndex = mStartIndex;
                        complete = true;
                    }
                    // For example, start 32, end -50 and index 0 give (32 - 0) / 82 * 100 = 39.
                    progress = (int) ((mStartIndex - mCurrentIndex) * 1.0f / (mStartIndex - mEndIndex) * 100);
                } else if (mOrientation == Orientation.RIGHT) {
                    mCurrentIndex += mStep;
                    // The index may equal mEndIndex for one frame; once it passes, it jumps back
                    // to mStartIndex in the same call, so that update reports progress 0 with
                    // complete true.
                    if (mCurrentIndex > mEndIndex) {
                        mCurrentIndex = mStartIndex;
                        complete = true;
                    }
                    // For example, start -50, end 32 and index 0 give 50 / 82 * 100 = 60.97,
                    // truncated to 60.
                    progress = (int) ((mCurrentIndex - mStartIndex) * 1.0f / (mEndIndex - mStartIndex) * 100);
                } else if (mOrientation == Orientation.CNETER) {
                    // CNETER does not move; it reports completion on every fifth counted update,
                    // and progress stays 0.
                    if (mUpdateCount % 5 == 0) {
                        complete = true;
                    }
                }

                if (mOnUpdateListener != null) {
                    // The live backend bitmap is passed, and the draw thread overwrites it on the
                    // next frame.
                    mOnUpdateListener.onUpdate(mBackendBitmap, mInterval, progress, complete);
                }
            }
        }
    }

    /**
     * Each new surface gets a fresh DrawThread; the previous one was joined in surfaceDestroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // 绘图
        mDrawThread = new DrawThread(holder);
        mDrawThread.setRun(true);
        mDrawThread.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Requests a rebuild because r, the background and the scroll bounds all depend on the
        // view size.
        mIsDirty = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // join waits until run returns, so the draw thread has stopped touching the surface before
        // this callback ends.
        if (mDrawThread != null) {
            mDrawThread.setRun(false);
            try {
                mDrawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDrawThread = null;
        }
        // The next surface's thread sees this on its first pass and sends a rebuild.
        mIsDirty = true;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        mOnUpdateListener = onUpdateListener;
    }

    /**
     * Copied under mBackendBitmapLock so the draw thread is not clearing or redrawing it
     * meanwhile; mBackendBitmap stays null until the first frame.
     */
    public Bitmap getBackendBitmap() {
        synchronized (mBackendBitmapLock) {
            return Bitmap.createBitmap(mBackendBitmap);
        }
    }


    /**
     * Bitmap要自己销毁
     */
    public void release() {
        // Recycles the displayed background and text, the text, icon and backend bitmaps and each
        // cached dot bitmap; the fields are not cleared and keep pointing at the recycled bitmaps.
        if (mBackgroudBitmap != null) {
            Log.d(TAG, "recycle background bitmap");
            mBackgroudBitmap.recycle();
        }
        if (mTextDisplayBitmap != null) {
            mTextDisplayBitmap.recycle();
        }
        synchronized (mTextBitmapLock) {
            if (mTextBitmap != null) {
                mTextBitmap.recycle();
            }
        }
        synchronized (mIconBitmapLock) {
            if (mIconBitmap != null) {
                mIconBitmap.recycle();
            }
        }
        synchronized (mBackendBitmapLock) {
            if (mBackendBitmap != null) {
                mBackendBitmap.recycle();
            }
        }
        for (PointBitmap pb : mPointBitmapList) {
            pb.bitmap.recycle();
        }
    }

    /**
     * Interval:速度(MS)
     */
    public int getInterval() {
        return mInterval;
    }

    public int getForegroundColor() {
        return mForegroundColor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getResolution() {
        return mResolution;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public PointType getPointType() {
        return mPointType;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public boolean isFlash() {
        return mFlash;
    }

    public Bitmap getTextBitmap() {
        return mTextBitmap;
    }

    public boolean isAntiAlias() {
        return mAntiAlias;
    }

    public boolean isMoving() {
        return mMoving;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public boolean isLeft2Right() {
        return mIsLeft2Right;
    }

    public int getStep() {
        return mStep;
    }

    public int getBlurRadius() {
        return mBlurRadius;
    }

    public boolean isNeonMode() {
        return mNeonMode;
    }

    /**
     * @param resolution 分辨率
     */
    public void setResolution(int resolution) {
        this.mResolution = resolution;
        mIsDirty = true;
    }

    /**
     * Rasterises synchronously on the calling thread; the dot-scaled version is rebuilt later on
     * the handler thread.
     */
    public void setText(String text) {
        this.text = text;
        synchronized (mTextBitmapLock) {
            mTextBitmap = getStringData(text);
        }
        mIsDirty = true;
    }

    public void setNeonMode(boolean neonMode) {
        mNeonMode = neonMode;
        mIsDirty = true;
    }

    /**
     * The size is in pixels of the text bitmap, which holds one dot per pixel, so it sets roughly
     * how many dot rows the text spans.
     */
    public void setTextSize(int textSize) {
        mIsDirty = true;
        this.mTextSize = textSize;
        synchronized (mTextBitmapLock) {
            mTextBitmap = getStringData(text);
        }
    }

    /**
     * 前景色
     */
    public void setForegroundColor(int foregroundColor) {
        this.mForegroundColor = foregroundColor;
        synchronized (mTextBitmapLock) {
            mTextBitmap = getStringData(text);
        }
        mIsDirty = true;
    }

    public void setBgColor(int bgColor) {
        this.mBgColor = bgColor;
        mIsDirty = true;
    }

    /**
     * @param interval 速度
     */
    public void setInterval(int interval) {
        this.mInterval = interval;
        mIsDirty = true;
    }

    /**
     * Chooses the icon for the shaped types; CIRCLE and RECT are drawn as shapes and leave
     * mIconRes unchanged.
     */
    public void setPointType(PointType pointType) {
        mIsDirty = true;
        this.mPointType = pointType;
        if (mPointType == PointType.CHECKEN) {
            setIconRes(R.mipmap.checken3);
        } else if (mPointType == PointType.FLOWER) {
            setIconRes(R.mipmap.flower3);
        } else if (mPointType == PointType.STAR) {
            setIconRes(R.mipmap.star3);
        } else if (mPointType == PointType.FISH) {
            setIconRes(R.mipmap.fish3);
        } else if (mPointType == PointType.TREE) {
            setIconRes(R.mipmap.tree3);
        } else if (mPointType == PointType.HEART) {
            setIconRes(R.mipmap.heart3);
        }
    }

    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
        mIsDirty = true;
    }

    /**
     * 闪烁
     */
    public void setFlash(boolean flash) {
        mIsDirty = true;
        this.mFlash = flash;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.mAntiAlias = antiAlias;
        synchronized (mTextBitmapLock) {
            mTextBitmap = getStringData(text);
        }
        mIsDirty = true;
    }

    public void setMoving(boolean moving) {
        this.mMoving = moving;
        mIsDirty = true;
    }

    public void setOrientation(Orientation orientation) {
        mIsDirty = true;
        this.mOrientation = orientation;
    }

    /**
     * 开始重绘
     */
    public void restart() {
        // mRestart pauses frames until the handler, triggered by mIsDirty, resets mCurrentIndex to
        // the start index; resetting the count restarts the flash parity and the CNETER completion
        // count.
        mRestart = true;
        mIsDirty = true;
        mUpdateCount = 0;
    }

    public void setIsLeft2Right(boolean isLeft2Right) {
        this.mIsLeft2Right = isLeft2Right;
        mIsDirty = true;
    }

    public void setStep(int step) {
        // No dirty flag is needed because update() reads mStep on every frame.
        mStep = step;
    }

    public void setBlurRadius(int blurRadius) {
        this.mBlurRadius = blurRadius;
        mIsDirty = true;
    }

    /**
     * 开启颜色轮换
     */
    public void enableColorChange(int changeColorInterval, int[] fontColors, int[] bgColors) {
        // An interval of 0 stops the cycle; null or unequal-length colour arrays return before any
        // new timer starts.
        mChangeColorEnable = true;
        mChangeColorInterval = changeColorInterval;
        mFontColors = fontColors;
        mBgColors = bgColors;
        mColorIndex = 0;
        if (changeColorInterval == 0) {
            stopChangeColorTimer();
        } else {
            if (mFontColors == null || mBgColors == null || mFontColors.length != mBgColors.length) {
                return;
            }
            stopChangeColorTimer();
            startChangeColorTimer();
        }
    }

    private void startChangeColorTimer() {
        mTimer = new Timer();
        // Fires at once and then every mChangeColorInterval seconds; for example, 2 gives 2000 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The index advances before use, so with three colours the order applied
                        // is 1, 2, 0, 1 and so on; post moves these setter calls from the timer
                        // thread to the UI thread.
                        mColorIndex = (mColorIndex + 1) % mFontColors.length;
                        setForegroundColor(mFontColors[mColorIndex]);
                        setBgColor(mBgColors[mColorIndex]);
                    }
                });
            }
        }, 0, mChangeColorInterval * 1000);
    }

    private void stopChangeColorTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        // Jumps the scroll directly; the next update() moves on from here and wraps against the
        // current bounds.
        this.mCurrentIndex = index;
    }

    public void disableColorChange() {
        mChangeColorEnable = false;
        stopChangeColorTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the colour timer and the rebuild thread; nothing restarts the HandlerThread, so
        // this view's rebuilds end here.
        stopChangeColorTimer();
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        Log.d(TAG, "onRestoreInstanceState");
    }

}
