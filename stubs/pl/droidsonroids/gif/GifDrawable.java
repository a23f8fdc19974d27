/*
 * Stand-in for GifDrawable of android-gif-drawable (pl.droidsonroids.gif), whose native code
 * can't run in this build. Written from this app's calls only: it shows the file as Android's
 * own BitmapFactory decodes it (for a GIF, the first frame; no animation).
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        if (filePath == null) {
            throw new NullPointerException("filePath");
        }
        // Read through our own stream rather than decodeFile, which under Robolectric on a
        // newer JDK needs java.io opened to reflection when it closes the file.
        Bitmap bitmap;
        InputStream in = new FileInputStream(filePath);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("can't decode " + filePath);
        }
        return bitmap;
    }
}
