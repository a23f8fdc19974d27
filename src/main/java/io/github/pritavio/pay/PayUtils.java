package io.github.pritavio.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PayUtils {
    private static final String TAG = "PayUtils";

    /**
     * Draws view as it is laid out now into a bitmap and writes it to file as a JPEG, creating
     * missing parent folders. Runs on the calling (UI) thread. Failures are logged, not thrown;
     * a view that has not been laid out yet writes nothing.
     */
    public static void takeScreenshot(Activity activity, View view, File file) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "takeScreenshot: view has no size yet");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha; transparent parts (e.g. around a dialog) would otherwise turn black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "takeScreenshot: cannot create " + parent.getAbsolutePath());
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "takeScreenshot: cannot write " + file.getAbsolutePath(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "takeScreenshot: close failed", e);
                }
            }
            bitmap.recycle();
        }
    }
}
