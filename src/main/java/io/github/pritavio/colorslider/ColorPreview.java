/*
 * Draws the selected colour as a filled rounded rectangle, with corner radius height/5 computed in
 * integer arithmetic, so a 52 px high view gets radius 10. When the colour's HSV value is below
 * 0.2, a 4 px white outline is added so very dark colours stay visible on a dark background.
 * setColor stores the colour and calls invalidate to trigger a redraw.
 */
package io.github.pritavio.colorslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class ColorPreview extends View {
    private Paint paint;
    private int color;
    private RectF rectF;
    /**
     * Scratch array reused on every draw so onDraw does not allocate.
     */
    private float[] hsv;

    public ColorPreview(Context context) {
        this(context, null);
    }

    public ColorPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        rectF = new RectF();
        hsv = new float[3];
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Fills the whole view; the colour is read from the field at draw time.
        rectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, getHeight()/5, getHeight()/5, paint);

        Color.colorToHSV(color, hsv);
        if (hsv[2] < 0.2) {// dark colors get a white outline
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
            // Insets the outline by half the stroke width, 2 px per side, so the full 4 px stroke
            // falls inside the view instead of being clipped at the edges.
            rectF.set(paint.getStrokeWidth()/2, paint.getStrokeWidth()/2, getWidth()-paint.getStrokeWidth()/2, getHeight()-paint.getStrokeWidth()/2);
            canvas.drawRoundRect(rectF, getHeight()/5, getHeight()/5, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
