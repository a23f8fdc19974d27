/*
 * Lets a SurfaceView's drawing code run under Robolectric by giving it a holder whose canvases
 * paint into one ARGB_8888 bitmap that tests read back. attach sizes the bitmap to the view and
 * writes the holder into each SurfaceHolder field declared below SurfaceView and into the shadow's
 * fakeSurfaceHolder. It then calls surfaceCreated and surfaceChanged itself, since addCallback
 * records nothing. Posting and every sizing call do nothing, so the bitmap keeps whatever was
 * drawn last.
 */
package com.symezo.app.ledscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/**
 * The host's part for a SurfaceView under Robolectric, whose own holder never gives a canvas:
 * a holder over a Bitmap, put in place of the view's holder fields and of what getHolder() returns,
 * then surfaceCreated.
 */
public class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
    public final Bitmap bitmap;

    private BitmapSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Hands the view a surface of its own size (at least 1x1) and starts its drawing.
     */
    public static BitmapSurface attach(SurfaceView view) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1x1 bitmap instead of an exception.
        BitmapSurface surface = new BitmapSurface(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
        // Only fields declared by subclasses are replaced: the walk stops before SurfaceView, so a
        // plain SurfaceView has no field written here.
        for (Class<?> c = view.getClass(); c != SurfaceView.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == SurfaceHolder.class) {
                    field.setAccessible(true);
                    field.set(view, surface);
                }
            }
        }
        Field fake = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        fake.setAccessible(true);
        fake.set(Shadow.extract(view), surface);
        ((SurfaceHolder.Callback) view).surfaceCreated(surface);
        ((SurfaceHolder.Callback) view).surfaceChanged(surface, 0, surface.bitmap.getWidth(), surface.bitmap.getHeight());
        return surface;
    }

    @Override
    public Canvas lockCanvas() {
        // Each lock wraps the same bitmap in a new unclipped Canvas, so the dirty rectangle below
        // is ignored and frames overwrite one another in place.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
