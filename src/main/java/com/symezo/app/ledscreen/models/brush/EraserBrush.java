package com.symezo.app.ledscreen.models.brush;

/**
 * A plain round stroke painted with the colour the board gives it, its background.
 */
public class EraserBrush extends NormalBrush {
    public EraserBrush() {
        super();
    }
}
