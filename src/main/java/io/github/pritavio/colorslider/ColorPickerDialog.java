/*
 * Shows a ColorSelector in a dialog pinned to the bottom of the screen at full width. The colour,
 * background colour, preset colours and listener are only stored in fields until onCreate inflates
 * the layout and copies them into the selector, so they must be set before the dialog is first
 * created. Builder gathers the same four values and hands them to a new dialog in create(). Picks
 * made in the dialog reach the caller only through the listener, because the dialog's own color
 * field is never updated from the selector.
 */
package io.github.pritavio.colorslider;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Holds the configuration values separately from any view, since the selector does not exist until
 * onCreate runs.
 */
public class ColorPickerDialog extends AlertDialog {
    private int backgroundColor;
    /**
     * Starting colour for the selector; getColor returns this value, not the user's latest choice.
     */
    private int color;
    private ColorSelector.OnColorChangedListener onColorChangedListener;
    /**
     * May stay null, in which case the selector shows no preset swatches.
     */
    private int[] presetColors;

    public ColorPickerDialog(@NonNull Context context) {
        this(context, R.style.ColorPickerDialog);
        init();
    }

    public ColorPickerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    public ColorPickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getColor() {
        return color;
    }

    public ColorSelector.OnColorChangedListener getOnColorChangedListener() {
        return onColorChangedListener;
    }

    public int[] getPresetColors() {
        return presetColors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent because setContentView attaches the root afterwards.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.colorpicker_dialog, null, false);
        ColorSelector colorSelector = root.findViewById(R.id.color_selector);
        // The colour is set before the presets because setupPresetColors compares each preset with
        // the selector's current colour to decide which swatch starts selected.
        colorSelector.setColor(color);
        colorSelector.setPresetColors(presetColors);
        // The caller's listener is passed straight through, so every change in the selector goes
        // to it without passing through the dialog.
        colorSelector.setOnColorChangedListener(onColorChangedListener);
        ((GradientDrawable)colorSelector.getBackground()).setColor(backgroundColor);
        // The same colour fills the selector's rounded background and the sliders' backgrounds, so
        // the two match.
        colorSelector.setSlidersBackgroundColor(backgroundColor);
        setContentView(root);

        // Window attributes are changed after setContentView so the window is already set up when
        // its layout is adjusted.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnColorChangedListener(ColorSelector.OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public void setPresetColors(int[] presetColors) {
        this.presetColors = presetColors;
    }

    public static class Builder {
        private Context context;
        private int backgroundColor;
        private int color;
        private ColorSelector.OnColorChangedListener onColorChangedListener;
        private int[] presetColors;

        public Builder(Context context) {
            this.context = context;
            // Defaults to opaque black, while the colour stays 0 and the presets stay null unless
            // their setters are called.
            backgroundColor = Color.parseColor("#000000");
        }

        public ColorPickerDialog create() {
            // Uses the single-context constructor, which applies the library's ColorPickerDialog
            // style.
            ColorPickerDialog dialog = new ColorPickerDialog(context);
            dialog.setColor(color);
            dialog.setPresetColors(presetColors);
            dialog.setOnColorChangedListener(onColorChangedListener);
            dialog.setBackgroundColor(backgroundColor);
            // The dialog is returned without being shown; the caller must call show().
            return dialog;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setOnColorChangedListener(ColorSelector.OnColorChangedListener onColorChangedListener) {
            this.onColorChangedListener = onColorChangedListener;
            return this;
        }

        public Builder setPresetColors(int[] presetColors) {
            this.presetColors = presetColors;
            return this;
        }
    }
}
