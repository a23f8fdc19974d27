package com.symezo.app.ledscreen.models.brush;

import android.graphics.Paint;

/**
 * Plain round stroke in one colour.
 */
public class NormalBrush extends Brush {
    public NormalBrush() {
        super();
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
