package io.github.pritavio.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.github.pritavio.updater.OnlineParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other apps for the about page, from the online parameter "apps" that Updater keeps:
 * a JSON array of {"title", "subtitle", "packageName", "url"}. Empty when there is none.
 */
public class MyAppInfos {
    private static MyAppInfos sInstance;

    private List<AboutItem> mApps = new ArrayList<>();

    public static synchronized MyAppInfos getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyAppInfos();
        }
        return sInstance;
    }

    public List<AboutItem> getApps() {
        return mApps;
    }

    /**
     * Rebuilds the list from the stored parameter. An app opens its market page on the Google Play
     * version, its url otherwise.
     */
    public void updateAppInfos(boolean isGooglePlayVersion) {
        List<AboutItem> apps = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(OnlineParams.get("apps", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                AboutItem item = new AboutItem();
                item.title = app.optString("title");
                item.subtitle = app.optString("subtitle");
                final String target = isGooglePlayVersion
                        ? "market://details?id=" + app.optString("packageName") : app.optString("url");
                item.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                        } catch (ActivityNotFoundException e) {
                            // No market app on this device.
                        }
                    }
                };
                apps.add(item);
            }
        } catch (JSONException e) {
            // A malformed value lists nothing.
        }
        mApps = apps;
    }
}
