/*
 * Stand-in for GifImageView of android-gif-drawable (pl.droidsonroids.gif), whose native code
 * can't run in this build. Written from this app's use only: a plain ImageView usable as a
 * layout tag.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
