/*
 * Imitates a dot-matrix LED panel by splitting the view height into mResolution rows of circles of
 * radius r. Each draw first paints a grid of background dots in mBgColor. It then renders text at
 * a size of mResolution pixels into a bitmap exactly mResolution rows tall and draws one dot per
 * pixel of that bitmap in the pixel's own colour. Setters store a value and request a redraw, and
 * the rendering itself happens in onDraw.
 */
package com.symezo.app.ledscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class LEDScreenView extends View {

    private static final String TAG = LEDScreenView.class.getSimpleName();
    private int mBgColor;
    private boolean mIsDirty;
    private int mForegroundColor;
    private int mInterval;
    private boolean mIsLeft2Right;
    private int mResolution;
    private String text;
    private Bitmap mTextBitmap;
    private Paint mFgPaint;
    private int[] mBitmapData;
    private boolean mMoving;
    private int mCurrentIndex;
    private boolean mAntiAlias = true;
    private Bitmap mBackgroudBitmap;

    public LEDScreenView(Context context) {
        this(context, null);
    }

    public LEDScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LEDScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFgPaint = new Paint();
        mFgPaint.setStyle(Paint.Style.FILL);
        mFgPaint.setAntiAlias(false);
    }

    /**
     * Draws mResolution rows of touching circles spaced 2r apart. The count per row is getWidth()
     * / r * 2, evaluated left to right, so width 300 and r 5 give 120 dots per row; dots beyond
     * the bitmap's width are clipped.
     */
    private Bitmap getBackgroudBitmap() {
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setColor(mBgColor);
        int r = getR();
        int y = r;
        for (int i = 0; i < mResolution; i++) {
            int x = r;
            for (int j = 0; j < getWidth() / r * 2; j++) {
                c.drawCircle(x, y, r, paint);
                x += r * 2;
            }
            y += r * 2;
        }
        Log.d(TAG, "r: " + r);
        Log.d(TAG, "y: " + y);
        return bmp;
    }

    /**
     * Dot radius is half the row height, rounded: height 160 and resolution 16 give 160 / 16 / 2 +
     * 0.5 = 5.5, which is cast to 5.
     */
    private int getR() {
        return (int) (getHeight() * 1.0f / (mResolution * 1.0f) / 2.0f + 0.5f);
    }

    /**
     * Returns null for null or empty text. It also stores the pixels in mBitmapData row by row, so
     * pixel (x, y) is at index y * width + x.
     */
    private Bitmap getStringData(String text) {
        if (TextUtils.isEmpty(text) || text.length() == 0) {
            return null;
        }
        int height = mResolution;

        Paint paint = new Paint();
        paint.setTextSize(height);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(mAntiAlias);

        // 1.计算文字所占的宽高
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Log.d(TAG, "WIDTH: " + bounds.width());
        // Width is at least 1 because createBitmap rejects a zero width.
        Bitmap bmp = Bitmap.createBitmap(Math.max(bounds.width(), 1), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        paint.setColor(mForegroundColor);
        // The baseline is chosen so the middle of the text bounds lands on the bitmap's vertical
        // middle. exactCenterY is negative above the baseline, so with a 16 pixel bitmap and a
        // centre at -6 the baseline is 14.
        c.drawText(text, 0, height/2 - bounds.exactCenterY(), paint);

        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        mBitmapData = pixels;
        return bmp;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getForegroundColor() {
        return mForegroundColor;
    }

    public int getInterval() {
        return mInterval;
    }

    public int getResolution() {
        return mResolution;
    }

    public String getText() {
        return text;
    }

    public boolean isAntiAlias() {
        return mAntiAlias;
    }

    /**
     * Overrides View.isDirty to report the flag set through setIsDirty.
     */
    @Override
    public boolean isDirty() {
        return mIsDirty;
    }

    public boolean isLeft2Right() {
        return mIsLeft2Right;
    }

    public boolean isMoving() {
        return mMoving;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);

        if (mBackgroudBitmap == null) {
            mBackgroudBitmap = getBackgroudBitmap();
        }

        // The background is rebuilt on every draw, so changes to size, resolution or background
        // colour appear on the next draw.
        mBackgroudBitmap = getBackgroudBitmap();

        // Draw background bitmap.
        canvas.drawBitmap(mBackgroudBitmap, 0, 0, null);

        // Get the text data.
        mTextBitmap = getStringData(text);

        if (mTextBitmap == null) {
            Log.d(TAG, "mTextBitmap is null");
            return;
        }

        // Text starts one dot in from the left, so the first column is centred at 3r.
        mCurrentIndex = 1;

        int r = getR();
        Bitmap bmp = mTextBitmap;
        int[] data = mBitmapData;

        int cx = r + (mCurrentIndex * r * 2);
        int cy = r;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // Once a dot's centre passes the right edge, the rest of that row is skipped.
                if (cx > getWidth()) {
                    break;
                }
                // Fully transparent pixels draw nothing with the default blend and leave the
                // background dot visible, while partly transparent pixels from anti-aliased text
                // blend over it.
                mFgPaint.setColor(data[y * bmp.getWidth() + x]);
                canvas.drawCircle(cx, cy, r, mFgPaint);
                cx += r * 2;
            }
            cx = r + (mCurrentIndex * r * 2);
            cy += r * 2;
        }
    }

    /**
     * postInvalidate schedules a redraw and works from any thread, here and in each setter below.
     */
    public void setAntiAlias(boolean mAntiAlias) {
        this.mAntiAlias = mAntiAlias;
        postInvalidate();
    }

    public void setBgColor(int mBgColor) {
        this.mBgColor = mBgColor;
        postInvalidate();
    }

    public void setForegroundColor(int mForegroundColor) {
        this.mForegroundColor = mForegroundColor;
        postInvalidate();
    }

    public void setInterval(int mInterval) {
        this.mInterval = mInterval;
        postInvalidate();
    }

    public void setIsDirty(boolean mIsDirty) {
        this.mIsDirty = mIsDirty;
        postInvalidate();
    }

    public void setIsLeft2Right(boolean mIsLeft2Right) {
        this.mIsLeft2Right = mIsLeft2Right;
        postInvalidate();
    }

    public void setMoving(boolean mMoving) {
        this.mMoving = mMoving;
        postInvalidate();
    }

    public void setResolution(int mResolution) {
        this.mResolution = mResolution;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }
}
