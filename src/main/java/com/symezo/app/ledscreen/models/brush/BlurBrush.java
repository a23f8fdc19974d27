/*
 * Configures a glow brush: a round-capped stroke whose paint carries a solid blur mask. The whole
 * path is redrawn on every stroke update, and the dirty rectangle is padded to cover the blurred
 * edge.
 */
package com.symezo.app.ledscreen.models.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BlurBrush extends Brush {
    public BlurBrush() {
        super();

        // With this set, drawSubStroke keeps the path built so far instead of cutting it to the
        // latest curve, so the glow is repainted along the whole stroke.
        mDrawWholePath = true;
        updateBrush();
    }

    @Override
    public void updateBrush() {
        mBrushPaint.setAntiAlias(true);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mBrushPaint.setStrokeWidth(mBrushSize);     // 画笔宽度，单位px
        mBrushPaint.setColor(mColor);      // 画笔颜色

        // The radius grows with size, so a 20px brush blurs 30px. SOLID keeps the stroke opaque
        // inside and adds the glow outside.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(mBrushSize + 10, BlurMaskFilter.Blur.SOLID);
        mBrushPaint.setMaskFilter(blurMaskFilter);
    }

    @Override
    public void updateDirtyRect(Path path) {
        RectF rectF = new RectF();
        if (path != null) {
            path.computeBounds(rectF, false);

            // Pads by stroke width plus 30 and clamps only left and top at 0: bounds left 100 with
            // width 20 give 100 - 20 - 30 = 50.
            int left = Math.max((int)(rectF.left - mBrushPaint.getStrokeWidth() - 30), 0);
            int top = Math.max((int)(rectF.top - mBrushPaint.getStrokeWidth() - 30), 0);
            int right = (int)(rectF.right + mBrushPaint.getStrokeWidth() + 30);
            int bottom = (int)(rectF.bottom + mBrushPaint.getStrokeWidth() + 30);
            mDirtyRect.set(left, top, right, bottom);
        }
    }
}
