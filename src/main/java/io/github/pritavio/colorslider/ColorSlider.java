/*
 * A horizontal HSV component picker: a rounded bar filled with a gradient (a hue rainbow for H,
 * white to the base color for S, black to the base color for V), with a square TextView thumb that
 * shows the value as a whole number. setType and setColor set the dirty flag, and the next onDraw
 * rebuilds the shader through updateState. Two values are kept: value is the committed value and
 * backValue is where the thumb is drawn. onLayout places the thumb from backValue, so animating
 * backValue moves the thumb. A drag or a release maps the touch x to a value and notifies the
 * listener.
 */
package io.github.pritavio.colorslider;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

class ColorSlider extends ViewGroup {

    private static final String TAG = ColorSlider.class.getSimpleName();

    /**
     * Called from onTouchEvent on each move and up event with the committed value. setValue does
     * not call it.
     */
    public interface OnValueChangedListener {
        void onValueChanged(ColorSlider slider, float value);
    }

    /**
     * Picks the range and the gradient. H spans 0..360, and S and V span 0..100.
     */
    public enum Type {
        H,
        S,
        V,
    }

    /**
     * A height-by-height square that onLayout measures and places.
     */
    private TextView thumb;
    private Type type;
    private Paint paint;
    private Paint borderPaint;
    private RectF backgroundRectF;
    private LinearGradient linearGradient;

    /**
     * Set only by setType and 0 for every type. This is why the code divides by the span without
     * subtracting it.
     */
    private float minValue;
    private float maxValue;
    /**
     * 用于显示的值
     */
    private float backValue;

    /**
     * The committed value, read by getColor and shown as the thumb text. An animated setValue sets
     * it to the target at once.
     */
    private float value;
    private int color;

    /**
     * Set by setColor and setType. onDraw rebuilds the shader once and then clears it.
     */
    private boolean dirty;
    private boolean isAnimating;
    private ValueAnimator valueAnimator;
    private OnValueChangedListener onValueChangedListener;

    public ColorSlider(Context context) {
        this(context, null);
    }

    public ColorSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        thumb = new TextView(context);
        thumb.setBackgroundResource(R.drawable.slider_thumb_bg);
        thumb.setTextColor(Color.parseColor("#ccc5b9"));
        thumb.setGravity(Gravity.CENTER);
        thumb.setTextSize(10);
        addView(thumb);

        TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.ColorSlider);
        // The attribute is used as an index into Type.values(), so 0 is H, which is also the
        // default. Any integer outside 0..2 throws.
        int type = tp.getInt(R.styleable.ColorSlider_slider_type, 0);
        setType(Type.values()[type]);
        int color = tp.getColor(R.styleable.ColorSlider_slider_color, Color.RED);
        setColor(color);
        tp.recycle();

        // Setting a background drawable clears the ViewGroup's skip-draw flag, so onDraw runs. The
        // black shows only at the rounded corners.
        setBackgroundColor(Color.BLACK);

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);

        backgroundRectF = new RectF();
    }

    /**
     * Scale is densityDpi divided by the 160 dpi baseline. For example, at 480 dpi the scale is 3,
     * so 4 dp gives 12 px.
     */
    protected float dpToPx(int dp) {
        float densityDpi = (float) getResources().getDisplayMetrics().densityDpi;
        float dpi = (float) getResources().getDisplayMetrics().DENSITY_DEFAULT;
        float scale = densityDpi / dpi;
        Log.d(TAG, "scale " + scale);
        return dp * scale;
    }

    /**
     * H uses value as the hue with full saturation and brightness. S keeps the hue of color, sets
     * saturation to value/100 and forces brightness to 1. V forces saturation to 1 and sets
     * brightness to value/100. For example, S at 50 gives saturation 0.5.
     */
    public int getColor() {
        float[] hsv = new float[3];
        if (type == Type.H) {
            hsv[0] = value;
            hsv[1] = 1.0f;
            hsv[2] = 1.0f;
        } else if (type == Type.S) {
            Color.colorToHSV(this.color, hsv);
            hsv[1] = this.value / (maxValue - minValue);
            hsv[2] = 1.0f;
        } else if (type == Type.V) {
            Color.colorToHSV(this.color, hsv);
            hsv[1] = 1.0f;
            hsv[2] = this.value / (maxValue - minValue);
        }

        return Color.HSVToColor(hsv);
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }

    public Type getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gradient is built from the size at this draw, so the first draw after a change in
        // type or color decides the gradient's width.
        if (dirty) {
            updateState();
            dirty = false;
        }

        backgroundRectF.set(0, 0, getWidth(), getHeight());
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(backgroundRectF, getHeight()/2, getHeight()/2, paint);

        // Four strokes, each more opaque than the last, are drawn over one another to form a light
        // gray rim.
        String[] colors = {"#20CCCCCC", "#40CCCCCC", "#50CCCCCC", "#60CCCCCC"};
        for (String c : colors) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.parseColor(c));
            // borderPaint's stroke width is never set, so this inset is half of the default width.
            backgroundRectF.set(borderPaint.getStrokeWidth() / 2,
                    borderPaint.getStrokeWidth() / 2,
                    getWidth() - borderPaint.getStrokeWidth() / 2,
                    getHeight() - borderPaint.getStrokeWidth() /2);
            canvas.drawRoundRect(backgroundRectF,getHeight()/2,getHeight()/2,borderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The thumb's left edge moves over the width minus the height, so the thumb stays inside
        // the bar. For example, with width 300, height 40 and H backValue 180, left is 0.5 * 260 =
        // 130 and right is 170.
        int left = (int) (valuePercent() * (getWidth() - getHeight()));
        int right = left + getHeight();
        int bottom = getHeight();
        int top = 0;

        thumb.measure(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        thumb.layout(left, top, right, bottom);
        if (thumb != null) {
            // The text comes from value while the position comes from backValue, so during an
            // animation the target number rides on the moving thumb.
            thumb.setText(((int)value) + "");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            // A press on the thumb is consumed, so later move and up events arrive. A press
            // elsewhere falls through to super, which returns false for a view that is not
            // clickable, so no drag follows.
            case MotionEvent.ACTION_DOWN: {
                RectF rect = new RectF(thumb.getLeft(), thumb.getTop(), thumb.getRight(), thumb.getBottom());
                if (rect.contains(x, y)) {
                    return true;
                }
            } break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                // This is a fraction of the whole width, clamped to 0..1. For example, x 150 on
                // width 300 with type H gives 0.5 * 360 = 180. onLayout instead spreads the thumb
                // over the width minus the height.
                x = x / getWidth();
                if (x > 1.0f) {
                    x = 1.0f;
                }
                if (x < 0) {
                    x = 0;
                }

                // This is a jump with no animation, and requestLayout is needed to move the thumb
                // to the new backValue.
                setValue(x * (maxValue - minValue));
                requestLayout();

                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(this, value);
                }
            } break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The base color feeds the S and V gradients and the hue that getColor keeps. Marking it dirty
     * defers the shader rebuild to the next draw.
     */
    public void setColor(int color) {
        this.color = color;
        dirty = true;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * Only the range and the dirty flag change. value is not clamped into the new range, and no
     * invalidate is requested here.
     */
    public void setType(Type type) {
        this.type = type;
        dirty = true;

        if (this.type == Type.H) {
            minValue = 0;
            maxValue = 360;
        } else if (this.type == Type.S) {
            minValue = 0;
            maxValue = 100;
        } else if (this.type == Type.V) {
            minValue = 0;
            maxValue = 100;
        }

    }

    /**
     * Jumps with no clamping and no layout request, cancels a running animation, and moves the
     * committed and displayed values together.
     */
    public void setValue(float value) {
        if (isAnimating) {
            valueAnimator.cancel();
        }
        this.value = value;
        this.backValue  = this.value;
    }

    public void setValue(float value, boolean animation) {
        if (!animation || !ViewCompat.isAttachedToWindow(this)) {
            setValue(value);
            return;
        }

        // A running animation is cancelled, and the new one starts where the thumb is shown.
        if (isAnimating) {
            valueAnimator.cancel();
        }

        // Only backValue is animated, starting from the displayed value. value is set to the
        // target right after start.
        valueAnimator = ValueAnimator.ofFloat(backValue, value);
        valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backValue = (float) animation.getAnimatedValue();
                // The layout pass is what moves the thumb, because onLayout reads backValue.
                requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so this clears the flag
                // on both paths.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        isAnimating = true;
        valueAnimator.start();

        this.value = value;
    }

    public void updateState() {

        if (thumb != null && getWidth() > 0) {
            int barLength = thumb.getMeasuredWidth() / 2 / getWidth();
        }

        paint.setStyle(Paint.Style.FILL);
        // Twelve stops. Index 0 is red at 0, index i (1..10) sits at 0.1*i with hue 36*i, and
        // index 11 is red at 1.0. Hue 360 at index 10 is red again, so the rainbow wraps.
        if (type == Type.H) {
            int[] colors = new int[12];
            float[] positions = new float[12];
            for (int i = 1; i <= 10; i ++) {
                positions[i] = 0.1f * i;

                float[] hsv = new float[3];
                hsv[0] = 360f / 10 * i;
                hsv[1] = 1f;
                hsv[2] = 1f;
                colors[i] = Color.HSVToColor(hsv);
            }
            positions[0] = 0;
            positions[11] = 1.0f;
            colors[0] = Color.RED;
            colors[11] = Color.RED;
            linearGradient = new LinearGradient(0, getHeight()/2, getWidth(), getHeight()/2, colors, positions, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        } else if (type == Type.S) {
            // White has zero saturation, so the bar runs from saturation 0 to the base color.
            int[] colors = new int[2];
            float[] positions = {0.0f, 1.0f};
            colors[0] = Color.WHITE;
            colors[1] = color;
            linearGradient = new LinearGradient(0, getHeight()/2, getWidth(), getHeight()/2, colors, positions, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        } else if (type == Type.V) {
            // Black has zero brightness, so the bar runs from brightness 0 to the base color.
            int[] colors = new int[2];
            float[] positions = {0.0f, 1.0f};
            colors[0] = Color.BLACK;
            colors[1] = color;
            linearGradient = new LinearGradient(0, getHeight()/2, getWidth(), getHeight()/2, colors, positions, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }
    }

    /**
     * backValue over the span. For example, 50 on S or V gives 0.5, and 90 on H gives 0.25.
     */
    protected float valuePercent() {
        return backValue / (maxValue - minValue);
    }
}
