/*
 * Runs an update check on a background thread: fetch reads the JSON over HTTP, any params object
 * is saved to OnlineParams, and a versionCode above the installed one posts showUpdateDialog to
 * the main thread. One shared instance holds the application context for network, package and
 * preference work, plus a weak reference to the last activity passed to getInstance for the
 * dialog. Call getInstance and setUpdateUrl before checkUpdate, since a check reads the URL and
 * the activity at the moment it starts. destroy marks the old instance so that a pending result
 * shows no dialog.
 */
package io.github.pritavio.updater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks a JSON file for a newer version and keeps the online parameters it carries:
 * <pre>
 * {"versionCode": 2, "versionName": "1.1", "url": "https://host/app.apk", "changelog": "...",
 *  "params": {"payEnable": "false", "apps": []}}
 * </pre>
 * "params" (if present) replaces the stored {@link OnlineParams}. A failed request or a malformed
 * answer changes nothing and shows nothing.
 */
public class Updater {
    private static final String TAG = "Updater";
    /**
     * Used as both the connect and the read timeout, so a host that does not answer ends the check
     * after about 10 s per phase.
     */
    private static final int TIMEOUT_MS = 10000;

    private static Updater sInstance;

    private Context mAppContext;
    /**
     * Weak, so the singleton does not keep a closed activity alive; null until an activity calls
     * getInstance.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Bound to the main looper, so dialogs posted from the check thread run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUpdateUrl;
    private boolean mDebug;
    /**
     * Volatile because it may be set on a different thread from the main thread that reads it in
     * showUpdateDialog.
     */
    private volatile boolean mDestroyed;

    private Updater(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized Updater getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new Updater(appContext);
            // OnlineParams gets its context only when an instance is created, so its get answers
            // defaults until then.
            OnlineParams.init(appContext);
        }
        // The latest calling activity is the one an update dialog is shown on.
        if (context instanceof Activity) {
            // A call with the application context leaves the last activity reference in place.
            sInstance.mContextRef = new WeakReference<Context>(context);
        }
        return sInstance;
    }

    /**
     * Drops the instance; a check still running shows no dialog.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            // A check thread that already holds this instance still finishes and saves params;
            // only the dialog step reads this flag.
            sInstance.mDestroyed = true;
            sInstance = null;
        }
    }

    public void setUpdateUrl(String url) {
        mUpdateUrl = url;
    }

    /**
     * Logs what the check does.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void checkUpdate(final boolean isGooglePlayVersion) {
        // Captured now, so a later setUpdateUrl or a getInstance from another activity does not
        // change a check already started.
        final String url = mUpdateUrl;
        final WeakReference<Context> contextRef = mContextRef;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = fetch(url);
                if (json == null) {
                    return;
                }
                JSONObject params = json.optJSONObject("params");
                if (params != null) {
                    // Params are saved before the version test, so they refresh even when no
                    // update is offered.
                    OnlineParams.save(mAppContext, params);
                }
                // A missing versionCode reads as 0. For example, online 2 against installed 1
                // posts the dialog, while online 1 against installed 1 does not.
                int versionCode = json.optInt("versionCode", 0);
                int installed = getInstalledVersionCode();
                log("online versionCode " + versionCode + ", installed " + installed);
                if (versionCode > installed) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(contextRef == null ? null : contextRef.get(), isGooglePlayVersion, json);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private JSONObject fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // Any status other than 200 returns null, so the stored params stay as they were.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log("update check answered HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server names; text that is not
                // a JSON object throws JSONException, which is caught below.
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (IOException | JSONException e) {
            log("update check failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, after try-with-resources has already closed the stream.
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int getInstalledVersionCode() {
        try {
            return mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as the newest possible version, so versionCode > installed
            // is false and no dialog appears.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The update button opens the download URL, or the market page for the Google Play version.
     */
    private void showUpdateDialog(final Context context, boolean isGooglePlayVersion, JSONObject json) {
        // A null or collected reference fails the instanceof test, so this one check covers no
        // activity, a closing one and a destroyed Updater.
        if (mDestroyed || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            log("no activity to show the update dialog on");
            return;
        }
        // Fixed before the dialog opens, so a click uses the answer of this check.
        final String target = isGooglePlayVersion
                ? "market://details?id=" + context.getPackageName() : json.optString("url");
        // trim drops the trailing space when versionName is missing, because optString then
        // returns an empty string.
        new AlertDialog.Builder(context)
                .setTitle(("发现新版本 " + json.optString("versionName")).trim())
                .setMessage(json.optString("changelog"))
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // context is the activity checked above, so starting from it needs no
                            // NEW_TASK flag.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                        } catch (ActivityNotFoundException e) {
                            log("nothing can open " + target);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void log(String message) {
        // Silent unless setDebug(true) was called on this instance.
        if (mDebug) {
            Log.d(TAG, message);
        }
    }
}
