/*
 * Previews the assigned Brush as one stroke at the view centre: each draw refreshes the brush,
 * then calls strokeFrom and strokeEnd at that same point.
 */
package com.symezo.app.ledscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.symezo.app.ledscreen.models.brush.Brush;

public class BrushPreviewView extends View {

    private Brush mBrush;

    public BrushPreviewView(Context context) {
        this(context, null);
    }

    public BrushPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Brush getBrush() {
        return mBrush;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBrush != null) {
            canvas.drawColor(Color.TRANSPARENT);
            mBrush.updateBrush();
            mBrush.strokeFrom(canvas, getWidth() / 2, getHeight() / 2);
            mBrush.strokeEnd(canvas, getWidth() / 2, getHeight() / 2);
        }
    }

    /**
     * Only stores the brush; since this does not invalidate, the preview changes on the view's
     * next draw.
     */
    public void setBrush(Brush brush) {
        mBrush = brush;
    }
}
