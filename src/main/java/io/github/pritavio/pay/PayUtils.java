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

public class PayUtils {
    private static final String TAG = "PayUtils";

    /**
     * Writes the view as it is drawn now to file as a JPEG; a failed write is logged.
     */
    public static void takeScreenshot(Activity activity, View view, File file) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha: transparent parts would turn black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "takeScreenshot: cannot write " + file, e);
        }
    }
}
