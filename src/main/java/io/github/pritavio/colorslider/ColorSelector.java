/*
 * Lets the user pick a colour with hue, saturation and value sliders, a preview swatch and an
 * optional row of preset swatches. The hsv array is the shared state. Slider listeners write hue
 * in degrees, and saturation and value as 0–100 positions divided by 100. They then call
 * onHSVChanged, which rebuilds the colour, refreshes the preview and swatch selection, and
 * notifies the listener. setColor goes the other way: colour to hsv, then updateViews positions
 * the sliders. Each slider's colour is passed on from hue to saturation to value.
 */
package io.github.pritavio.colorslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ColorSelector extends LinearLayout {
    private int[] presetColors;
    private float[] hsv;
    private ColorSlider hSlider, sSlider, vSlider;
    private ColorPreview preview;
    private LinearLayout presetColorContainer;
    private OnColorChangedListener onColorChangedListener;
    private int color;

    public ColorSelector(Context context) {
        this(context, null);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.colorslider_group, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSelector);
        // Takes the starting colour from the layout attribute, or white if it is absent.
        color = ta.getColor(R.styleable.ColorSelector_selector_color, Color.WHITE);
        ta.recycle();

        setBackgroundResource(R.drawable.colorslider_bg);

        hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hSlider = findViewById(R.id.colorslider_h);
        sSlider = findViewById(R.id.colorslider_s);
        vSlider = findViewById(R.id.colorslider_v);
        preview = findViewById(R.id.preview);
        presetColorContainer = findViewById(R.id.preset_color_container);


        // Changing the hue re-colours both later sliders, because each one takes its colour from
        // the slider before it.
        hSlider.setOnValueChangedListener(new ColorSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(ColorSlider colorSlider, float value) {
                hsv[0] = value;
                sSlider.setColor(hSlider.getColor());
                vSlider.setColor(sSlider.getColor());
                onHSVChanged();
            }
        });

        sSlider.setOnValueChangedListener(new ColorSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(ColorSlider colorSlider, float value) {
                // Slider positions run from 0 to 100, so a position of 40 stores saturation 0.4.
                hsv[1] = value/100f;
                vSlider.setColor(sSlider.getColor());
                onHSVChanged();
            }
        });

        vSlider.setOnValueChangedListener(new ColorSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(ColorSlider colorSlider, float value) {
                hsv[2] = value/100f;
                onHSVChanged();
            }
        });

        updateViews();

        // presetColors is still null here, so this only clears the container until setPresetColors
        // is called.
        setupPresetColors();
    }

    /**
     * Reached only for an unselected swatch, because the click listener filters out selected ones.
     */
    private void onClickColorView(ColorView v) {
        setColor(v.getColor());
        // Clears only the first selected swatch found, which relies on at most one swatch being
        // selected at a time.
        for (int i = 0; i < presetColorContainer.getChildCount(); i ++) {
            if (presetColorContainer.getChildAt(i) instanceof ColorView) {
                ColorView colorView = (ColorView) presetColorContainer.getChildAt(i);
                if (colorView.isSelected()) {
                    colorView.setSelected(false);
                    break;
                }
            }
        }
        v.setSelected(true);

        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    private void onHSVChanged() {
        // Uses exact integer equality below, so a swatch is marked only when the rebuilt colour
        // matches its colour value exactly.
        color = Color.HSVToColor(hsv);
        preview.setColor(color);

        for (int i = 0; i < presetColorContainer.getChildCount(); i ++) {
            if (presetColorContainer.getChildAt(i) instanceof ColorView) {
                ColorView colorView = (ColorView) presetColorContainer.getChildAt(i);
                // Both checks run for every swatch, so several presets with the same colour would
                // all be selected together.
                if (colorView.getColor() == color && !colorView.isSelected()) {
                    colorView.setSelected(true);
                }
                if (colorView.isSelected() && colorView.getColor() != color) {
                    colorView.setSelected(false);
                }
            }
        }

        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color);
        }
    }

    private void setupPresetColors() {
        // Clearing first lets repeated calls replace the swatch row instead of adding to it.
        presetColorContainer.removeAllViews();

        if (presetColors != null) {
            for (int i = 0; i < presetColors.length; i ++) {
                ColorView colorView = (ColorView) LayoutInflater.from(getContext()).inflate(R.layout.colorview, presetColorContainer, false);
                colorView.setColor(presetColors[i]);
                presetColorContainer.addView(colorView);
                // Marks the preset equal to the current colour as selected when it is created.
                if (color == presetColors[i]) {
                    colorView.setSelected(true);
                } else {
                    colorView.setSelected(false);
                }
                colorView.setClickable(true);
                colorView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!v.isSelected()) {
                            onClickColorView((ColorView) v);
                        }
                    }
                });
            }
        }
    }

    private void updateViews() {
        // Converts the fractions back to slider units, so saturation 0.5 becomes position 50,
        // while hue stays in degrees.
        hSlider.setValue(hsv[0], true);
        sSlider.setValue(hsv[1] * 100, true);
        vSlider.setValue(hsv[2] * 100, true);
        hSlider.setColor(color);
        sSlider.setColor(hSlider.getColor());
        vSlider.setColor(sSlider.getColor());
        preview.setColor(getColor());
    }

    /**
     * Derived from hsv rather than the color field, so it reflects slider changes even before
     * color is rewritten.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Returns the live array, so writing into it changes the selector's state without refreshing
     * any view.
     */
    public float[] getHsv() {
        return hsv;
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public int[] getPresetColors() {
        return presetColors;
    }

    public void setColor(int color) {
        // Updates the field, the hsv array and then the views, in that order, so updateViews reads
        // the new values.
        this.color = color;
        Color.colorToHSV(color, hsv);
        updateViews();
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    /**
     * Rebuilds the swatch row immediately; passing null leaves it empty.
     */
    public void setPresetColors(int[] presetColors) {
        this.presetColors = presetColors;
        setupPresetColors();
    }

    public void setSlidersBackgroundColor(int color) {
        hSlider.setBackgroundColor(color);
        sSlider.setBackgroundColor(color);
        vSlider.setBackgroundColor(color);
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
