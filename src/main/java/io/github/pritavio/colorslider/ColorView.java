/*
 * A round color swatch that fills a circle with its color and draws a white ring inside the edge
 * while selected. setSelected grows the ring width from 0 to 6 px over 120 ms with a linear curve,
 * or shrinks it the other way. It sets the width directly when there is no window or the state is
 * unchanged. setSelectedWithNoAnimation always sets the final width at once.
 */
package io.github.pritavio.colorslider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ColorView extends View {

    private static final String TAG = ColorView.class.getSimpleName();
    private int color;
    private Paint paint = new Paint();
    /**
     * The selected ring width, in pixels rather than dp.
     */
    private float strokeWidth;
    /**
     * The ring width actually drawn. At 0 the ring is skipped.
     */
    private float currentStrokeWidth;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setDither(true);
        strokeWidth = 6.0f;
        currentStrokeWidth = 0;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The radius is half the width, centered in the view.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
        if (currentStrokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(currentStrokeWidth);
            paint.setColor(Color.WHITE);
            // The ring's radius is reduced by half the stroke so it sits inside the circle. For
            // example, width 40 and stroke 6 give radius 17, and the stroke covers 14..20.
            canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - paint.getStrokeWidth()/2, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setSelected(final boolean selected) {
        // The change is read before super updates the state.
        boolean changed = selected != isSelected();
        super.setSelected(selected);


        // Without a window there are no frames, and an unchanged state has nothing to animate, so
        // the final width is set directly.
        if (ViewCompat.isAttachedToWindow(this) && changed) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, strokeWidth);
            valueAnimator.setDuration(120);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (selected) {
                        currentStrokeWidth = (float) animation.getAnimatedValue();
                    } else {
                        // When deselecting, the same 0..6 animation is inverted, so the ring
                        // shrinks from 6 to 0.
                        currentStrokeWidth = strokeWidth - (float) animation.getAnimatedValue();
                    }
                    invalidate();
                }
            });
            valueAnimator.start();
        } else {
            if (selected) {
                currentStrokeWidth = strokeWidth;
            } else {
                currentStrokeWidth = 0;
            }
            invalidate();
        }
    }

    /**
     * Sets the state and ring width at once, whether or not the view is attached.
     */
    public void setSelectedWithNoAnimation(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            currentStrokeWidth = strokeWidth;
        } else {
            currentStrokeWidth = 0;
        }
        invalidate();
    }
}
