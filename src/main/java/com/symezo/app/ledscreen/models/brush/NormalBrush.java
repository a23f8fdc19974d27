package com.symezo.app.ledscreen.models.brush;

import android.graphics.Paint;

/**
 * Plain round stroke in one colour.
 */
public class NormalBrush extends Brush {
    public NormalBrush() {
        super();
        // The whole path, as the board keeps it for undo; the base class's segment mode keeps only
        // the last curve.
        mDrawWholePath = true;
        updateBrush();
    }

    @Override
    public void updateBrush() {
        mBrushPaint.setAntiAlias(true);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mBrushPaint.setStrokeWidth(mBrushSize);
        mBrushPaint.setColor(mColor);
    }
}
