package io.github.pritavio.updater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
 * Checks a JSON file for a newer version and keeps the online parameters it carries.
 *
 * The JSON looks like:
 * <pre>
 * {"versionCode": 2, "versionName": "1.1", "url": "https://host/app.apk", "changelog": "...",
 *  "params": {"payEnable": "false", "showAd": "true", "apps": []}}
 * </pre>
 * Only versionCode is needed for the update check; "params" (if present) replaces the stored
 * {@link OnlineParams}. A failed request or a malformed answer changes nothing and shows nothing.
 */
public class Updater {
    private static final String TAG = "Updater";
    private static final int TIMEOUT_MS = 10000;

    private static Updater sInstance;

    private Context mAppContext;
    private WeakReference<Context> mContextRef;
    private Handler mHandler;
    private String mUpdateUrl;
    private boolean mDebug;
    private volatile boolean mDestroyed;

    private Updater(Context appContext) {
        mAppContext = appContext;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized Updater getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // A new application context (only seen when tests run one after another) gets a new
        // instance, so nothing keeps the old application's storage.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new Updater(appContext);
            OnlineParams.init(appContext);
        }
        // The latest calling activity is the one an update dialog is shown on; only a weak
        // reference is kept.
        if (context instanceof Activity) {
            sInstance.mContextRef = new WeakReference<Context>(context);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.mDestroyed = true;
            sInstance.mContextRef = null;
            sInstance = null;
        }
    }

    public void setUpdateUrl(String url) {
        mUpdateUrl = url;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void checkUpdate(final boolean isGooglePlayVersion) {
        final String url = mUpdateUrl;
        if (TextUtils.isEmpty(url)) {
            log("no update url set");
            return;
        }
        final WeakReference<Context> contextRef = mContextRef;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = fetch(url);
                if (json == null) {
                    return;
                }
                JSONObject params = json.optJSONObject("params");
                if (params != null) {
                    OnlineParams.save(mAppContext, params);
                }
                final int versionCode = json.optInt("versionCode", 0);
                int installed = getInstalledVersionCode();
                log("online versionCode " + versionCode + ", installed " + installed);
                if (versionCode <= installed) {
                    return;
                }
                final String versionName = json.optString("versionName", "");
                final String changelog = json.optString("changelog", "");
                final String downloadUrl = json.optString("url", "");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = contextRef == null ? null : contextRef.get();
                        showUpdateDialog(context, isGooglePlayVersion, versionName, changelog, downloadUrl);
                    }
                });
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
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                log("update check answered HTTP " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException | ClassCastException e) {
            log("update check failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int getInstalledVersionCode() {
        try {
            return mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void showUpdateDialog(final Context context, boolean isGooglePlayVersion, String versionName,
                                  String changelog, String downloadUrl) {
        if (mDestroyed || !(context instanceof Activity)) {
            log("no activity to show the update dialog on");
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        final String target;
        if (isGooglePlayVersion || TextUtils.isEmpty(downloadUrl)) {
            target = "market://details?id=" + context.getPackageName();
        } else {
            target = downloadUrl;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(TextUtils.isEmpty(versionName) ? "发现新版本" : "发现新版本 " + versionName);
        if (!TextUtils.isEmpty(changelog)) {
            builder.setMessage(changelog);
        }
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                } catch (ActivityNotFoundException e) {
                    log("nothing can open " + target);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void log(String message) {
        if (mDebug) {
            Log.d(TAG, message);
        }
    }
}
