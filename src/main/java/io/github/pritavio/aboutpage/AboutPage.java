package io.github.pritavio.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import java.util.ArrayList;
import java.util.List;

/**
 * An about screen built in code: a header with the app's icon, label, version and about text, then
 * group headings and items in the order they were added.
 */
public class AboutPage {
    private static final int DEFAULT_ICON_DP = 24;

    private Context mContext;
    private String mAboutText;
    // Each entry is either a String (a group heading) or an AboutItem.
    private List<Object> mEntries = new ArrayList<>();

    public AboutPage(Context context) {
        mContext = context;
    }

    public void setAboutText(String aboutText) {
        mAboutText = aboutText;
    }

    public AboutPage addItem(AboutItem item) {
        if (item != null) {
            mEntries.add(item);
        }
        return this;
    }

    public AboutPage addGroup(String title) {
        mEntries.add(title == null ? "" : title);
        return this;
    }

    public AboutPage addDeveloper(String title) {
        AboutItem item = new AboutItem();
        item.title = title;
        return addItem(item);
    }

    public AboutPage addRate(String title) {
        AboutItem item = new AboutItem();
        item.title = title;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app store installed.
                }
            }
        };
        return addItem(item);
    }

    public AboutPage addQQGroup(String title) {
        AboutItem item = new AboutItem();
        item.title = title;
        return addItem(item);
    }

    public AboutPage addEmail(String title, final String address) {
        AboutItem item = new AboutItem();
        item.title = title;
        item.subtitle = address;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No mail app installed.
                }
            }
        };
        return addItem(item);
    }

    public View build() {
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(true);
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

        content.addView(buildHeader());
        for (Object entry : mEntries) {
            if (entry instanceof AboutItem) {
                content.addView(buildItem((AboutItem) entry));
            } else {
                content.addView(buildGroup((String) entry));
            }
        }
        return scrollView;
    }

    private View buildHeader() {
        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        header.setPadding(padding, padding, padding, padding);

        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo appInfo = mContext.getApplicationInfo();

        ImageView icon = new ImageView(mContext);
        icon.setImageDrawable(appInfo.loadIcon(pm));
        header.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView name = new TextView(mContext);
        name.setText(appInfo.loadLabel(pm));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, dp(8), 0, 0);
        header.addView(name);

        String versionName = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Leave the version out.
        }
        if (!TextUtils.isEmpty(versionName)) {
            TextView version = new TextView(mContext);
            version.setText(versionName);
            version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            version.setGravity(Gravity.CENTER);
            header.addView(version);
        }

        if (!TextUtils.isEmpty(mAboutText)) {
            TextView about = new TextView(mContext);
            about.setText(mAboutText);
            about.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            about.setGravity(Gravity.CENTER);
            about.setPadding(0, dp(16), 0, 0);
            header.addView(about);
        }
        return header;
    }

    private View buildGroup(String title) {
        TextView group = new TextView(mContext);
        group.setText(title);
        group.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        group.setTypeface(Typeface.DEFAULT_BOLD);
        int color = resolveColor(android.R.attr.colorAccent);
        if (color != 0) {
            group.setTextColor(color);
        }
        group.setPadding(dp(16), dp(16), dp(16), dp(8));
        return group;
    }

    private View buildItem(AboutItem item) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(56));
        row.setPadding(dp(16), dp(8), dp(16), dp(8));

        // An item without an icon keeps the icon's space, so titles line up.
        ImageView icon = new ImageView(mContext);
        int width = item.width > 0 ? item.width : dp(DEFAULT_ICON_DP);
        int height = item.height > 0 ? item.height : dp(DEFAULT_ICON_DP);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width, height);
        iconParams.rightMargin = dp(16);
        if (item.icon != 0) {
            icon.setImageResource(item.icon);
            if (item.iconColorRes != 0) {
                icon.setColorFilter(ContextCompat.getColor(mContext, item.iconColorRes), PorterDuff.Mode.SRC_IN);
            }
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        row.addView(icon, iconParams);

        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(item.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        if (!TextUtils.isEmpty(item.subtitle)) {
            TextView subtitle = new TextView(mContext);
            subtitle.setText(item.subtitle);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(subtitle);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        if (item.clickListener != null) {
            row.setOnClickListener(item.clickListener);
            TypedValue background = new TypedValue();
            if (mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)
                    && background.resourceId != 0) {
                row.setBackgroundResource(background.resourceId);
            }
        }
        return row;
    }

    private int resolveColor(int attr) {
        TypedValue value = new TypedValue();
        if (!mContext.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(mContext, value.resourceId);
        }
        return value.data;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
