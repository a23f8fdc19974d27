/*
 * Builds color palettes: six preset font colors read from resources, six background colors derived
 * from them, and a fixed seven-step rainbow.
 */
package com.symezo.app.ledscreen.utils;

import android.content.Context;
import android.graphics.Color;

import com.symezo.app.ledscreen.R;

public class ColorUtils {
    /**
     * The context is needed only to read the font color resources that the background shades are
     * derived from.
     */
    public static int[] getPresetBgColors(Context context) {
        // The array is sized for the six font colors, so adding a font color needs this size
        // raised too.
        int[] colors = new int[6];
        int[] presetFontColors = getPresetFontColors(context);
        for (int i = 0; i < presetFontColors.length; i++) {
            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(presetFontColors[i]), Color.green(presetFontColors[i]),
                    Color.blue(presetFontColors[i]), hsv);
            // Keeps hue and saturation but sets the HSV value to 0.2, giving a dark tint of each
            // font color: pure red (0,1,1) becomes (0,1,0.2), which is rgb(51,0,0).
            hsv[2] = 0.2f;
            colors[i] = Color.HSVToColor(hsv);
        }

        return colors;
    }

    public static int[] getPresetFontColors(Context context) {
        return new int[] {
                context.getResources().getColor(R.color.color1Font),
                context.getResources().getColor(R.color.color2Font),
                context.getResources().getColor(R.color.color3Font),
                context.getResources().getColor(R.color.color4Font),
                context.getResources().getColor(R.color.color5Font),
                context.getResources().getColor(R.color.color6Font)
        };
    }

    public static int[] getRainbowColor() {
        return new int[] {
                Color.rgb(255, 0, 0),
                Color.rgb(255, 128, 0),
                Color.rgb(255, 255, 0),
                Color.rgb(0, 255, 0),
                Color.rgb(0, 255, 255),
                Color.rgb(0, 0, 255),
                Color.rgb(128, 9, 255)
        };
    }
}
