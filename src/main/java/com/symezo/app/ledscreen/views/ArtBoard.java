/*
 * Provides a drawing surface wider than the view that scrolls sideways. Finger strokes are drawn
 * by a Brush onto a stroke bitmap, merged into a larger committed bitmap when the finger lifts,
 * and both are drawn to the SurfaceView at the current horizontal offset. Each redraw also paints
 * a scaled-down preview strip of the whole committed bitmap along the bottom edge, with a
 * translucent box marking the visible part; dragging that box scrolls the board. Each finished
 * stroke is kept as a Record so undo can rebuild the committed bitmap by replaying the rest.
 * Canvas width and height must be set and createCanvas called before touches, reset or
 * setBackupBitmap.
 */
package com.symezo.app.ledscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.brush.Brush;
import com.symezo.app.ledscreen.models.brush.NeonBrush;

import java.util.ArrayList;
import java.util.List;

public class ArtBoard extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ArtBoard";

    private static final float TOUCH_TOLERANCE = 2;
    private SurfaceHolder mHolder = getHolder();
    private OnChangedListener mOnChangedListener;

    public interface OnChangedListener {
        void onChanged();
    }

    /**
     * One finished stroke. Every record made by endLine holds the same mBrush object, which later
     * strokes and undo reconfigure, so the colour and size in force at stroke time must be kept in
     * the record itself.
     */
    public static class Record{
        public Brush brush;
        public Path path;

        // copied from brush
        public int brushColor;
        public float brushSize;

        /**
         * Positive horizontal shift in canvas pixels, the negated board offset at stroke time;
         * undo translates by it so the path lands where it was first drawn.
         */
        public float canvasOffset;

        public Record(Brush brush, Path path, float offset){
            this.brush = brush;
            this.path = path;
            brushColor = brush.getColor();
            brushSize = brush.getBrushSize();
            this.canvasOffset = offset;
        }
    }

    private List<Path> mPathList = new ArrayList<>();
    private List<Record> mRecordList = new ArrayList<>();
    private int mPointerId;

    /**
     * Shared by redraw for mPaint and by mComposePaint, so the stroke bitmap is blended over the
     * committed one.
     */
    private PorterDuffXfermode mSrcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    //used for real time displaying
    private Paint mPaint = new Paint();

    private Paint mTestPaint = new Paint();
    private Paint mComposePaint = new Paint();

    //brush used for drawing
    private Brush mBrush = new NeonBrush();
    private int mBrushColor = Color.BLUE;
    private float mBrushSize = 20;

    private int mBackgroundColor = Color.BLACK;

    /**
     * Multiplies the view width to size the full-area rectangle redraw locks when there is no
     * usable dirty rectangle.
     */
    private int mCanvasSizeRatio = 3;
    private int mCanvasWidth = 0, mCanvasHeight = 0;
    /**
     * Horizontal scroll of the board in pixels. movePreview only ever sets it to zero or below, so
     * redraw shifts the bitmaps left and beginLine translates the stroke canvas right by the same
     * amount.
     */
    private float mCanvasOffset = 0;

    private Bitmap mBitmap;
    private Canvas mCanvas;

    //used for redo/undo
    private Bitmap mBackupBitmap;
    private Canvas mBackupCanvas;
    // the art the board was opened with, which undo starts from
    private Bitmap mBaseBitmap;

    private Bitmap mComposeBitmap;
    private Canvas mComposeCanvas;

    /**
     * Set by undo so the next redraw repaints the whole area instead of only the brush's dirty
     * rectangle; redraw clears it again.
     */
    private boolean mUndoFlag = false;

    public ArtBoard(Context context){
        this(context, null);
    }

    public ArtBoard(Context context, AttributeSet attr){
        this(context, attr, 0);
    }

    public ArtBoard(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
        // beginLine overwrites this colour and size with mBrushColor and mBrushSize at the start
        // of every stroke.
        mBrush.setBrushSize(20);
        mBrush.setColor(Color.GREEN);

        mTestPaint.setColor(Color.WHITE);
        mTestPaint.setStrokeWidth(2);
        mTestPaint.setStyle(Paint.Style.STROKE);
        mComposePaint.setXfermode(mSrcOverMode);

        mPreviewPaint = new Paint();
        mPreviewPaint.setAntiAlias(true);
        mPreviewPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        mPreviewPaint.setStrokeWidth(2);
        mPreviewPaint.setStrokeCap(Paint.Cap.ROUND);
        mPreviewPaint.setStrokeJoin(Paint.Join.ROUND);
        mPreviewPaint.setStyle(Paint.Style.STROKE);

        mCurrentAreaPaint = new Paint();
        mCurrentAreaPaint.setAntiAlias(true);
        mCurrentAreaPaint.setStyle(Paint.Style.FILL);
        mCurrentAreaPaint.setColor(Color.argb(128, 255, 255, 255));

        getHolder().addCallback(this);
    }

    //create the drawing and backup bitmaps
    public void createCanvas() {
        // Both bitmaps are the full canvas size, not the view size; Bitmap.createBitmap throws if
        // setCanvasWidth or setCanvasHeight left either dimension at zero.
        mBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        mBackupBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        clearCanvas(mCanvas, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        mBackupCanvas = new Canvas(mBackupBitmap);
        // Only now is mBackupCanvas non-null, so this is the first redraw that actually paints.
        redraw();
    }

    public void composeBitmap(){
    }

    /**
     * The CLEAR transfer mode turns every pixel inside the area fully transparent. The paint,
     * rectangle and path are static and reused across all instances, so calls must not overlap.
     */
    public static void clearCanvas(Canvas canvas, Rect area) {
        mClearPaint.setColor(Color.TRANSPARENT);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setStyle(Paint.Style.FILL);
        mClearPaint.setXfermode(mClearMode);
        mClearRectF.set(area);

        mClearPath.reset();
        mClearPath.addRect(mClearRectF, Path.Direction.CW);
        canvas.drawPath(mClearPath, mClearPaint);

    }

    private static Paint mClearPaint = new Paint();
    private static RectF mClearRectF = new RectF();
    private static Path mClearPath = new Path();
    private static PorterDuffXfermode mClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Repaints after the surface is created or recreated; redraw does nothing until
        // createCanvas has run.
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever their mode, so the view takes all the space it is
        // offered.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        Log.d(TAG, "width: " +width);
        Log.d(TAG, "height: " +height);
    }

    //touch and move cache
    private PointF mPreTouchPoint = new PointF(), mTouchStartPoint = new PointF();
    private RectF mPreviewRect = new RectF();
    private RectF mCurrentAreaRect = new RectF();
    private Paint mPreviewPaint, mCurrentAreaPaint;

    private boolean mTouchInPreview;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "x: " + ev.getX(mPointerId) + " y: " +ev.getY(mPointerId) + " pointer count "
                +ev.getPointerCount());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only the first pointer is followed; further fingers are not tracked separately.
                mPointerId = 0;
                int pointerIndex = ev.findPointerIndex(mPointerId);
                if (pointerIndex == MotionEvent.INVALID_POINTER_ID || pointerIndex >= ev
                        .getPointerCount())
                    return false;

                mTouchStartPoint.set(ev.getX(mPointerId), ev.getY(mPointerId));
                // mCurrentAreaRect comes from the last drawPreview. Until the first redraw it is
                // empty, so every touch starts a line.
                if(mCurrentAreaRect.contains((int) ev.getX(mPointerId), (int) ev.getY(mPointerId)) ){
                    mTouchInPreview = true;
                }else{
                    beginLine(ev);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if(mTouchInPreview) {
                    movePreview(ev);
                }
                else {
                    moveLine(ev);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a lift, so an interrupted stroke is still recorded and
            // merged.
            case MotionEvent.ACTION_UP:
                if(mTouchInPreview){
                    mTouchInPreview = false;
                    movePreview(ev);
                }else{
                    endLine(ev);
                }

                Log.d(TAG, "draw bitmap");

                mBackupCanvas.save();
                mBackupCanvas.translate(-mCanvasOffset, 0);
                mBackupCanvas.clipRect(mBrush.getDirtyRect());

                mBackupCanvas.restore();
                mBackupCanvas.save();
                // The stroke bitmap already holds the stroke in canvas coordinates, because
                // beginLine translated mCanvas, so it is copied into the committed bitmap without
                // any offset.
                mBackupCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
                mBackupCanvas.restore();

                // The stroke bitmap is emptied after the merge, so it only ever holds the stroke
                // in progress.
                clearCanvas(mCanvas, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
                // With an empty dirty rectangle, the intersect in redraw leaves the full area in
                // place, so the whole board is repainted.
                mBrush.getDirtyRect().setEmpty();
                redraw();

                break;
            default:
                break;
        }
        return true;
    }

    private void moveCanvas(MotionEvent ev){
        float px = ev.getX(mPointerId);
        Log.d(TAG, "x: " + px);
        float offset = px - mTouchStartPoint.x;
        mTouchStartPoint.set(ev.getX(mPointerId), ev.getY(mPointerId));

        mCanvasOffset += offset;
        if(mCanvasOffset < -(mCanvasWidth - getWidth())){
            mCanvasOffset = -(mCanvasWidth - getWidth());
        }
        if(mCanvasOffset > 0){
            mCanvasOffset = 0;
        }
        redraw();
    }

    private void beginLine(MotionEvent ev) {
        // Removes whatever the previous stroke left in the brush's dirty area of the stroke bitmap
        // before the new stroke starts.
        clearCanvas(mCanvas, mBrush.getDirtyRect());

        Path path = new Path();
        mPathList.add(path);
        mBrush.setPath(path);
        mBrush.setColor(this.mBrushColor);
        mBrush.setBrushSize(this.mBrushSize);
        mBrush.updateBrush();

        mCanvas.save();
        // This save is only restored in endLine, so every beginLine must be followed by endLine.
        // Touch x is shifted by the scroll; with offset -1080, a touch at x 100 lands at canvas x
        // 1180.
        mCanvas.translate(-mCanvasOffset, 0);

        mBrush.strokeFrom(mCanvas, ev.getX(mPointerId), ev.getY(mPointerId));

        redraw();

        // The listener fires once per stroke, when it starts, not on each move.
        if (null != mOnChangedListener) {
            mOnChangedListener.onChanged();
        }
    }

    private void moveLine(MotionEvent ev) {
        // Brushes that repaint the whole path on each move need their previous rendering cleared
        // first, or the path would be drawn over itself again and again.
        if(mBrush.isDrawWholePath())
            clearCanvas(mCanvas, mBrush.getDirtyRect());

        // strokeTo reports whether anything was drawn; the surface is repainted only then.
        if(mBrush.strokeTo(mCanvas, ev.getX(mPointerId), ev.getY(mPointerId))){
            redraw();
        }

    }

    private void endLine(MotionEvent ev) {
        if(mBrush.isDrawWholePath())
            clearCanvas(mCanvas, mBrush.getDirtyRect());

        mBrush.strokeEnd(mCanvas, ev.getX(mPointerId), ev.getY(mPointerId));

        // The offset is negated so the record holds the positive translation that undo reapplies.
        mRecordList.add(new Record(mBrush, mBrush.getPath(),  - mCanvasOffset));

        mCanvas.restore();
        redraw();
    }

    /**
     * Turns a horizontal drag of the preview box into a board scroll. The box is clamped inside
     * the preview strip, and its left edge is scaled up by view height over strip height. With a
     * 600 px view the strip is 90 px, so the ratio is about 6.67; a box 162 px right of the
     * strip's left edge gives an offset of about -1080. This undoes the mapping in drawPreview.
     */
    public void movePreview(MotionEvent ev){
        float px = ev.getX(mPointerId);
        Log.d(TAG, "x: " + px);
        float offset = px - mTouchStartPoint.x;
        // Moving the start point each time makes every call apply only the movement since the
        // previous event.
        mTouchStartPoint.set(ev.getX(mPointerId), ev.getY(mPointerId));

        float newLeft = mCurrentAreaRect.left + offset;
        Log.d(TAG, "left " + newLeft);

        if(newLeft < mPreviewRect.left){
            newLeft = mPreviewRect.left;
        }

        if(newLeft + mCurrentAreaRect.width() > mPreviewRect.right){
            Log.d(TAG, "bigger than right");
            newLeft = mPreviewRect.right - mCurrentAreaRect.width();
        }

        float leftOffsetInPreview = newLeft - mPreviewRect.left;
        float ration = this.getHeight() / mPreviewRect.height();

        Log.d(TAG, "ration = " + ration + " offset = " + leftOffsetInPreview);

        mCanvasOffset = -leftOffsetInPreview * ration;
        redraw();
    }

    /**
     * Lays out the preview strip at 15 % of the view height, centred along the bottom, with the
     * committed and stroke bitmaps scaled into it. It records the strip and the visible-area box
     * for touch handling. For a 1080x600 view and a 3240x600 bitmap, the strip is 486x90 at left
     * 297, and the box is 162 wide. The box matches the preview only when the bitmap is as tall as
     * the view.
     */
    public void drawPreview(Canvas canvas){
        float previewRatio = 0.15f;
        float previewHeight = this.getHeight() * previewRatio;
        float heightRatio = previewHeight * 1.f / this.getHeight();
        float previewWidth = mBackupBitmap.getWidth() * (previewHeight * 1.f / mBackupBitmap.getHeight());

        RectF previewRect = new RectF();
        previewRect.left = this.getWidth()/2.f - previewWidth / 2;
        previewRect.right = previewRect.left + previewWidth;
        previewRect.bottom = this.getHeight();
        previewRect.top = this.getHeight()-previewHeight;

        mPreviewRect = previewRect;

        //draw scroll position
        float currentAreaWidth = heightRatio * this.getWidth();
        // The offset is zero or below, so the box moves right as the board scrolls left: an offset
        // of -1080 moves it 162 px, to left 459.
        float scrollPosition = heightRatio * mCanvasOffset;

        RectF currentRect = new RectF();
        currentRect.left = previewRect.left - scrollPosition;
        currentRect.right = currentRect.left + currentAreaWidth;

        currentRect.top = previewRect.top;
        currentRect.bottom = previewRect.bottom;

        Log.d(TAG, "currentRect left " + currentRect.left);

        mCurrentAreaRect = currentRect;

        canvas.save();
        canvas.clipRect(previewRect);
        canvas.drawColor(Color.BLACK);
        // Both bitmaps are scaled into the same rectangle, so a stroke in progress shows in the
        // preview too.
        canvas.drawBitmap(mBackupBitmap, new Rect(0, 0, mBackupBitmap.getWidth(), mBackupBitmap
                .getHeight()), previewRect, null);
        canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                previewRect, null);

        canvas.drawRect(previewRect, mPreviewPaint);

        canvas.drawRect(currentRect, mCurrentAreaPaint);
        canvas.restore();
    }

    public void redraw() {
        // Rendering is serialised on the holder. Nothing is drawn until createCanvas has made the
        // backup canvas.
        synchronized (mHolder) {
            if (mBackupCanvas == null)
                return;

            Rect dirtyRect = new Rect(0, 0, this.getWidth() * mCanvasSizeRatio, this.getHeight());
            // Rect.intersect leaves the rectangle unchanged when there is no overlap, so an empty
            // or distant brush dirty rectangle still gives a full repaint.
            if(!mUndoFlag)
                dirtyRect.intersect(mBrush.getDirtyRect());
            else
                mUndoFlag = false;

            Log.d(TAG, "dirty left " +dirtyRect.left + " top " +dirtyRect.top + " right "
                    +dirtyRect.right + " bottom " +dirtyRect.bottom);

            // lockCanvas returns null when the surface is not ready, such as before
            // surfaceCreated; the frame is then skipped.
            Canvas c = mHolder.lockCanvas(dirtyRect);
            if (null == c)
                return;

            mPaint.setXfermode(mSrcOverMode);

            c.save();
            c.clipRect(dirtyRect);
            // The dirty area is filled with the background first because both bitmaps may contain
            // transparent pixels.
            c.drawColor(mBackgroundColor);

            Log.d(TAG, "canvas offset " + mCanvasOffset);

            c.drawBitmap(mBackupBitmap, mCanvasOffset, 0, null);
            c.drawBitmap(mBitmap, mCanvasOffset, 0, mPaint);

            drawPreview(c);
            c.restore();
            mHolder.unlockCanvasAndPost(c);
        }
    }

    public void redo() {

    }

    /**
     * Rebuilds the backup bitmap from the opened art (or a blank one) by replaying every remaining
     * record at its own offset. Does nothing when there are no records.
     */
    public void undo() {
        if(mRecordList.size() > 0) {
            // Only the newest record is dropped. The committed bitmap is cleared and the opened
            // art is drawn back before replaying, so strokes that were merged but never recorded
            // are lost here.
            mRecordList.remove(mRecordList.size() - 1);

            clearCanvas(mBackupCanvas, new Rect(0, 0, mBackupBitmap.getWidth(), mBackupBitmap.getHeight()));
            if (mBaseBitmap != null) mBackupCanvas.drawBitmap(mBaseBitmap, 0, 0, null);

            for (Record record : mRecordList) {
                mBackupCanvas.save();

                mBackupCanvas.translate(record.canvasOffset, 0);

                // Each record's brush is reconfigured from its stored path, colour and size before
                // drawing, because the brush object is shared and has been changed since.
                record.brush.setPath(record.path);
                record.brush.setColor(record.brushColor);
                record.brush.setBrushSize(record.brushSize);
                record.brush.updateBrush();
                record.brush.drawStroke(mBackupCanvas);

                mBackupCanvas.restore();
            }

            // An empty dirty rectangle plus mUndoFlag makes the next redraw cover the full area,
            // since the replay may touch any part of the board.
            mBrush.setDirtyRect(new Rect());
            mUndoFlag = true;
            redraw();
        }
    }

    public void reset() {
        mPathList.clear();
        mRecordList.clear();
        // Dropping the opened art means later undos rebuild from a blank bitmap. Both canvases
        // must already exist, so createCanvas must have run.
        mBaseBitmap = null;
        mCanvasOffset = 0;

        clearCanvas(mBackupCanvas, new Rect(0, 0, mBackupBitmap.getWidth(), mBackupBitmap.getHeight()));

        clearCanvas(mCanvas, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        mBrush.getDirtyRect().setEmpty();

        redraw();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only stored for the next redraw; nothing is repainted here and the View's own background
        // is not changed.
        this.mBackgroundColor = color;
    }

    /**
     * Returns the live bitmap that strokes are merged into, not a copy.
     */
    public Bitmap getBackupBitmap() {
        return mBackupBitmap;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
    public int getBrushColor() {
        return mBrushColor;
    }
    public float getBrushSize() {
        return mBrushSize;
    }
    public int getCanvasWidth() {
        return mCanvasWidth;
    }
    public int getCanvasHeight() {
        return mCanvasHeight;
    }

    public void setBackupBitmap(Bitmap backupBitmap) {
        this.mBackupBitmap = backupBitmap;
        // The copy is immutable and becomes the base that undo redraws before replaying records.
        // mBackupCanvas must already exist, and the stroke bitmap keeps its old size.
        this.mBaseBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.mBackupCanvas.setBitmap(this.mBackupBitmap);
    }

    public void setBrushSize(float brushSize) {
        // Takes effect at the next beginLine; a stroke in progress keeps its size.
        this.mBrushSize = brushSize;
    }
    public void setBrushColor(int brushColor) {
        this.mBrushColor = brushColor;
    }
    public void setCanvasWidth(int canvasWidth) {
        this.mCanvasWidth = canvasWidth;
    }
    public void setCanvasHeight(int canvasHeight) {
        this.mCanvasHeight = canvasHeight;
    }
    public int getCanvasSizeRatio() {
        return mCanvasSizeRatio;
    }

    public void setCanvasSizeRatio(int canvasSizeRatio) {
        this.mCanvasSizeRatio = canvasSizeRatio;
    }

    public Brush getBrush() {
        return mBrush;
    }

    public void setBrush(Brush brush) {
        // Records already made keep the brush they were drawn with, so undo replays them with that
        // brush.
        this.mBrush = brush;
    }

    public void setOnChangedListener(OnChangedListener l) {
        mOnChangedListener = l;
    }

    public OnChangedListener getOnChangedListener() {
        return mOnChangedListener;
    }
}
