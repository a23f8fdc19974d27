/*
 * Builds an about screen in code: each add method appends a view to one vertical LinearLayout, and
 * build wraps that layout in a ScrollView for the caller to show. addDeveloper, addRate,
 * addQQGroup and addEmail all go through item and then addItem, so their rows share the same icon
 * space, text sizes and padding; only rows given a uri become clickable. Sizes go through dp and
 * sp, so the layout scales with screen density and the user's font scale. The add methods return
 * this so calls can be chained.
 */
package io.github.pritavio.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * An about screen built in code: the about text, then group headings and items in the order they
 * were added.
 */
public class AboutPage {
    /**
     * Creates every view and supplies the display metrics that dp converts with.
     */
    private Context mContext;
    /**
     * Holds all rows; build hands this same instance to a ScrollView, so it can take a parent only
     * once.
     */
    private LinearLayout mContent;

    public AboutPage(Context context) {
        mContext = context;
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns nothing, unlike the add methods, so it cannot be chained; the text lands wherever it
     * is called in the sequence.
     */
    public void setAboutText(String aboutText) {
        TextView about = text(aboutText, 16);
        about.setGravity(Gravity.CENTER);
        about.setPadding(dp(16), dp(24), dp(16), dp(24));
        mContent.addView(about);
    }

    public AboutPage addItem(AboutItem item) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // A minimum only, so a row with a subtitle can grow taller.
        row.setMinimumHeight(dp(56));
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        // An item without an icon keeps the icon's space, so titles line up.
        ImageView icon = new ImageView(mContext);
        // Width and height are taken from the item in px, else 24dp; for example, at density 2 an
        // unset icon takes 48 × 48 px.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                item.width > 0 ? item.width : dp(24), item.height > 0 ? item.height : dp(24));
        iconParams.rightMargin = dp(16);
        // With icon 0 the ImageView stays empty but keeps its size; iconColorRes applies only when
        // there is an icon.
        if (item.icon != 0) {
            icon.setImageResource(item.icon);
            if (item.iconColorRes != 0) {
                // SRC_IN keeps the icon's shape, its alpha, and replaces its colours with the
                // tint.
                icon.setColorFilter(ContextCompat.getColor(mContext, item.iconColorRes), PorterDuff.Mode.SRC_IN);
            }
        }
        row.addView(icon, iconParams);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(item.title, 16));
        // isEmpty covers both null and the empty string, so neither adds a blank line.
        if (!TextUtils.isEmpty(item.subtitle)) {
            texts.addView(text(item.subtitle, 14));
        }
        row.addView(texts);
        // Without a listener the row stays not clickable.
        if (item.clickListener != null) {
            row.setOnClickListener(item.clickListener);
        }
        mContent.addView(row);
        return this;
    }

    public AboutPage addGroup(String title) {
        TextView group = text(title, 14);
        group.setTypeface(Typeface.DEFAULT_BOLD);
        group.setPadding(dp(16), dp(16), dp(16), dp(8));
        mContent.addView(group);
        return this;
    }

    public AboutPage addDeveloper(String title) {
        // No uri, so this row is plain text with no click action.
        return addItem(item(title, null, null));
    }

    public AboutPage addRate(String title) {
        // Opens this app's own market page, named by the context's package name.
        return addItem(item(title, null, "market://details?id=" + mContext.getPackageName()));
    }

    public AboutPage addQQGroup(String title) {
        return addItem(item(title, null, null));
    }

    public AboutPage addEmail(String title, String address) {
        // The address serves as both the subtitle and the mailto: target, which item sends with
        // ACTION_SENDTO.
        return addItem(item(title, address, "mailto:" + address));
    }

    /**
     * Call this once: a second call would add the same content to a second parent, which addView
     * refuses with an IllegalStateException. Rows added after build still appear, because the
     * layout is live.
     */
    public View build() {
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(mContent);
        return scrollView;
    }

    /**
     * A plain item; a click opens uri (mailto: as a mail to that address) when one is given.
     */
    private AboutItem item(String title, String subtitle, final String uri) {
        AboutItem item = new AboutItem();
        item.title = title;
        item.subtitle = subtitle;
        if (uri != null) {
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto: URI reaches mail apps; any other uri is opened
                    // with ACTION_VIEW.
                    String action = uri.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
                    try {
                        v.getContext().startActivity(new Intent(action, Uri.parse(uri)));
                    } catch (ActivityNotFoundException e) {
                        // No market or mail app on this device.
                    }
                }
            };
        }
        return item;
    }

    private TextView text(String s, int sp) {
        TextView textView = new TextView(mContext);
        textView.setText(s);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return textView;
    }

    /**
     * The result is truncated toward zero: at density 1.5, dp(16) gives 24 px and dp(3) gives 4.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
