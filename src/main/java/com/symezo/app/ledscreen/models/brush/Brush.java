package com.symezo.app.ledscreen.models.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Turns touch points into quadratic curves. Each touch point becomes a control point and the
 * midpoint between touches becomes a curve end, so consecutive curves join smoothly. Subclasses
 * configure mBrushPaint in updateBrush and may widen the dirty rect.
 */
public abstract class Brush {

    /**
     * Moves of 2 px or less on both axes are ignored, so tiny moves add no segment.
     */
    private static final float TOUCH_TOLERANCE = 2;

    /**
     * Current brush size.
     */
    protected float mBrushSize;       // 画笔大小

    /**
     * Current brush color.
     */
    protected int mColor;     // 颜色

    /**
     * {@link Paint} used to draw the brush path.
     */
    protected Paint mBrushPaint = new Paint();

    /** mDrawWholePath : true
     *             the whole path is drawn on each stroke update
     *         false
     *             only the latest curve segment is drawn
     */
    protected boolean mDrawWholePath = false;        // 是否绘制整条路径

    /**
     * Null until strokeFrom runs; drawStroke, strokeTo and strokeEnd all need it set first.
     */
    protected Path mPath;    // 绘制的路径
    /**
     * Overwritten in place by updateDirtyRect; keeps its previous value when the path is null.
     */
    protected Rect mDirtyRect = new Rect();

    private PointF mStartPoint = new PointF();
    private PointF mControlPoint = new PointF();
    private PointF mEndPoint = new PointF();

    private int type;

    //--------------------------------------------------------------------------
    /**
     * let sub-class to override this function.
     */
    public void updateBrush() {

    }

    /**
     * updateDirtyRect.
     * @param path : Path
     */
    public void updateDirtyRect(Path path) {

        // Path bounds widened by the full stroke width. E.g. left 3 with width 10 becomes 0 after
        // clamping; right and bottom are not clamped to the canvas.
        RectF rectF = new RectF();
        if (path != null) {
            path.computeBounds(rectF, false);

            int left = Math.max((int)(rectF.left - mBrushPaint.getStrokeWidth()), 0);
            int top = Math.max((int)(rectF.top - mBrushPaint.getStrokeWidth()), 0);
            int right = (int)(rectF.right + mBrushPaint.getStrokeWidth());
            int bottom = (int)(rectF.bottom + mBrushPaint.getStrokeWidth());
            mDirtyRect.set(left, top, right, bottom);
        }
    }

    /**
     * drawStroke.
     * @param canvas :Canvas
     */
    public void drawStroke(Canvas canvas) {

        canvas.drawPath(mPath, mBrushPaint);

        updateDirtyRect(mPath);
    }

    /**
     * drawSubStroke.
     * @param canvas :Canvas
     */
    public void drawSubStroke(Canvas canvas) {
        // In segment mode the path is replaced by just the latest curve, so earlier segments must
        // already be on the canvas. After this, getPath returns only that last curve.
        if (!mDrawWholePath) {
            mPath.reset();
            mPath.moveTo(mStartPoint.x, mStartPoint.y);
            mPath.quadTo(mControlPoint.x, mControlPoint.y, mEndPoint.x, mEndPoint.y);
        }

        drawStroke(canvas);
    }

    //------------------------------------------------------------------------
    /** ----------------------------------------
     * Starts a new stroke at the given point.
     * @param canvas :Canvas
     * @param x :X
     * @param y :Y
     */
    public void strokeFrom(Canvas canvas, float x, float y) {
        // A fresh Path per stroke, so a path obtained earlier through getPath is not extended by
        // the next stroke.
        mPath = new Path();
        mPath.reset();

        mStartPoint.set(x, y);
        // The control point starts at the touch point, so the first curve runs to the midpoint
        // between the first two touches.
        mControlPoint.set(x, y);
        mPath.moveTo(x, y);
    }

    /** -------------------------------------
     * Continues the stroke to the given point.
     * @param canvas :Canvas
     * @param x :X
     * @param y :Y
     * @return Boolean
     */
    public boolean strokeTo(Canvas canvas, float x, float y) {
        // Distance is measured from the last touch point (the control point), not from the last
        // curve end.
        float dx = Math.abs(mControlPoint.x - x);
        float dy = Math.abs(mControlPoint.y - y);

        if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
            // E.g. control (10,10) and touch (20,30) give end (15,20).
            mEndPoint.x = (x + mControlPoint.x) / 2;
            mEndPoint.y = (y + mControlPoint.y) / 2;

            mPath.quadTo(mControlPoint.x, mControlPoint.y, mEndPoint.x, mEndPoint.y);

            mStartPoint.set(mEndPoint);
            mControlPoint.set(x, y);

            // Returns true only when a segment was added and drawn; false means the point was
            // ignored.
            drawSubStroke(canvas);
            return true;
        }
        return false;
    }

    /** ---------------------------------------
     * Finishes the stroke at the given point.
     * @param canvas :Canvas
     * @param x :X
     * @param y :Y
     */
    public void strokeEnd(Canvas canvas, float x, float y) {

        // A tap without movement is nudged by 0.5 px so the final curve is not zero length.
        if(x == mStartPoint.x && y == mStartPoint.y)
        {
            x = x + 0.5f;
            y = y + 0.5f;
        }

        // Unlike strokeTo, no tolerance check: the finishing segment is always added.
        mEndPoint.x = (x + mControlPoint.x) / 2;        // compute the final point
        mEndPoint.y = (y + mControlPoint.y) / 2;

        mPath.quadTo(mControlPoint.x, mControlPoint.y, mEndPoint.x, mEndPoint.y);

        mStartPoint.set(mEndPoint);
        mControlPoint.set(x, y);

        drawSubStroke(canvas);
    }
    //-----------------------------------------------------------

    /**
     * brush size.
     * @return float
     */
    public float getBrushSize() {
        return mBrushSize;
    }

    /**
     * setBrushSize.
     * @param mBrushSize : mBrushSize
     */
    public void setBrushSize(float mBrushSize) {
        // Setters only store the value; the paint reflects it after updateBrush is called.
        this.mBrushSize = mBrushSize;
    }

    /**
     * getting brush color.
     * @return int
     */
    public int getColor() {
        return mColor;
    }

    /**
     * set defined brush drawing color.
     * @param mColor : mColor
     */
    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    /**
     * check brush drawing type(whole path drawing or double point curve drawing)
     * @return boolean
     */
    public boolean isDrawWholePath() {
        return mDrawWholePath;
    }

    /**
     * set brush working mode(whole path drawing or double point curve drawing).
     * @param mDrawWholePath : mDrawWholePath
     */
    public void setDrawWholePath(boolean mDrawWholePath) {
        this.mDrawWholePath = mDrawWholePath;
    }

    /**
     * brush drawing path.
     * @return Path
     */
    public Path getPath() {
        return mPath;
    }

    /**
     * setPath.
     * @param mPath : Path
     */
    public void setPath(Path mPath) {
        this.mPath = mPath;
    }

    /**
     * brush dirty rectangle(within the bounding rectangle of the drawing content).
     * @return Rect
     */
    public Rect getDirtyRect() {
        return mDirtyRect;
    }

    /** -----------------------
     * setDirtyRect.
     * @param mDirtyRect : mDirtyRect
     */
    public void setDirtyRect(Rect mDirtyRect) {
        // Replaces the Rect that updateDirtyRect writes into and getDirtyRect returns.
        this.mDirtyRect = mDirtyRect;
    }

    /**
     * getType.
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * setType.
     * @param type : type
     */
    public void setType(int type) {
        this.type = type;
    }
}
