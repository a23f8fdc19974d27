package io.github.pritavio.aboutpage;

import android.view.View;

/**
 * One row of an AboutPage. Zero or null means not set: no icon, no tint, a 24dp icon space, no
 * subtitle, not clickable.
 */
public class AboutItem {
    public String title;
    public String subtitle;
    /** Drawable or mipmap resource. */
    public int icon;
    /** Colour resource the icon is tinted with. */
    public int iconColorRes;
    /** Icon width in px. */
    public int width;
    /** Icon height in px. */
    public int height;
    public View.OnClickListener clickListener;
}
