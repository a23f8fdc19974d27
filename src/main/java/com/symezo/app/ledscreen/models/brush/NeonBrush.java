package com.symezo.app.ledscreen.models.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Neon tube: a wide blurred glow in the brush colour under a thin light core, on NormalBrush's
 * round whole-path stroke.
 */
public class NeonBrush extends NormalBrush {
    private Paint mCorePaint;

    @Override
    public void updateBrush() {
        super.updateBrush();
        if (mCorePaint == null) {
            // updateBrush runs from the NormalBrush constructor, before this field is assigned.
            mCorePaint = new Paint();
        }
        mBrushPaint.setMaskFilter(new BlurMaskFilter(mBrushSize / 2 + 10, BlurMaskFilter.Blur.NORMAL));

        mCorePaint.set(mBrushPaint);
        mCorePaint.setMaskFilter(null);
        mCorePaint.setStrokeWidth(mBrushSize / 3);
        // The core is the brush colour blended halfway to white.
        mCorePaint.setColor(Color.rgb((Color.red(mColor) + 255) / 2, (Color.green(mColor) + 255) / 2,
                (Color.blue(mColor) + 255) / 2));
    }

    @Override
    public void drawStroke(Canvas canvas) {
        canvas.drawPath(mPath, mBrushPaint);
        canvas.drawPath(mPath, mCorePaint);
        updateDirtyRect(mPath);
    }

    @Override
    public void updateDirtyRect(Path path) {
        RectF rectF = new RectF();
        if (path != null) {
            path.computeBounds(rectF, false);
            // The glow spreads up to the blur radius beyond the stroke.
            float spill = mBrushPaint.getStrokeWidth() + mBrushSize / 2 + 10;
            mDirtyRect.set(Math.max((int) (rectF.left - spill), 0), Math.max((int) (rectF.top - spill), 0),
                    (int) (rectF.right + spill), (int) (rectF.bottom + spill));
        }
    }
}
