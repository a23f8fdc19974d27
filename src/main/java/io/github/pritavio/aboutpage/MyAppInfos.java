package io.github.pritavio.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.github.pritavio.updater.OnlineParams;
import io.github.pritavio.updater.Updater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other apps, listed on the about page. They come from the online parameter "apps"
 * that Updater stores from the update JSON: an array of
 * {"title": "...", "subtitle": "...", "packageName": "...", "url": "..."}.
 * Without that parameter (nothing fetched yet, or the server sends none) the list is empty.
 */
public class MyAppInfos {
    private static MyAppInfos sInstance;

    private Context mContext;
    private List<AboutItem> mApps = new ArrayList<>();
    private boolean mGooglePlayVersion;

    private MyAppInfos(Context context) {
        mContext = context;
        load();
    }

    public static synchronized MyAppInfos getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null || sInstance.mContext != appContext) {
            // The list is read from the online parameters Updater keeps for this application.
            Updater.getInstance(appContext);
            sInstance = new MyAppInfos(appContext);
        }
        return sInstance;
    }

    public List<AboutItem> getApps() {
        return mApps;
    }

    /** Rebuilds the list from the stored online parameters. */
    public void updateAppInfos(boolean isGooglePlayVersion) {
        mGooglePlayVersion = isGooglePlayVersion;
        load();
    }

    private void load() {
        List<AboutItem> apps = new ArrayList<>();
        String json = OnlineParams.get("apps", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject app = array.optJSONObject(i);
                    if (app == null) {
                        continue;
                    }
                    AboutItem item = toItem(app);
                    if (item != null) {
                        apps.add(item);
                    }
                }
            } catch (JSONException e) {
                // A malformed value lists nothing.
            }
        }
        mApps = apps;
    }

    private AboutItem toItem(JSONObject app) {
        String title = app.optString("title", "");
        String packageName = app.optString("packageName", "");
        String url = app.optString("url", "");
        if (TextUtils.isEmpty(title) || packageName.equals(mContext.getPackageName())) {
            return null;
        }
        final String target;
        if ((mGooglePlayVersion || TextUtils.isEmpty(url)) && !TextUtils.isEmpty(packageName)) {
            target = "market://details?id=" + packageName;
        } else if (!TextUtils.isEmpty(url)) {
            target = url;
        } else {
            return null;
        }
        AboutItem item = new AboutItem();
        item.title = title;
        item.subtitle = app.optString("subtitle", "");
        item.icon = android.R.drawable.sym_def_app_icon;
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                } catch (ActivityNotFoundException e) {
                    // Nothing can open it.
                }
            }
        };
        return item;
    }
}
