/*
 * Maps integer brush type codes to Brush subclasses and back, and builds the list of brushes
 * offered for picking. When a brush is added, the type codes and the instanceof checks must be
 * updated together.
 */
package com.symezo.app.ledscreen.models.brush;

import java.util.ArrayList;
import java.util.List;

public class BrushFactory {
    public static final int TYPE_NEON = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_BLUR = 3;
    public static final int TYPE_ERASER = 4;

    public static Brush createBrushWithType(int type) {
        switch (type) {
            case TYPE_NEON:
                return new NeonBrush();
            case TYPE_NORMAL:
                return new NormalBrush();
            case TYPE_BLUR:
                return new BlurBrush();
            case TYPE_ERASER:
                return new EraserBrush();
        }

        // Unknown codes fall back to a neon brush, including the 0 that getTypeOfBrush returns for
        // an unmatched brush.
        return new NeonBrush();
    }

    public static List<Brush> getBrushList() {
        List<Brush> list = new ArrayList<>();
        list.add(new NeonBrush());
        list.add(new BlurBrush());
        list.add(new NormalBrush());
        return list;
    }

    public static int getTypeOfBrush(Brush brush) {
        // The first matching check wins. Anything unmatched yields 0, which no TYPE constant uses.
        if (brush instanceof BlurBrush) {
            return TYPE_BLUR;
        } else if (brush instanceof EraserBrush) {
            return TYPE_ERASER;
        } else if (brush instanceof NeonBrush) {
            return TYPE_NEON;
        } else if (brush instanceof NormalBrush) {
            return TYPE_NORMAL;
        } else {
            return 0;
        }
    }
}
