package io.github.pritavio.updater;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Online parameters carried by the update JSON (its "params" object). Updater stores them in
 * SharedPreferences, so a value read here is the one from the last successful check, also after a
 * restart. Before anything was fetched, or before Updater.getInstance gave this class a context,
 * get answers the default.
 */
public class OnlineParams {
    private static final String PREFS_NAME = "pritavio_online_params";

    private static Context sContext;

    /** Called by Updater.getInstance with the application context. */
    static void init(Context context) {
        sContext = context;
    }

    /**
     * Replaces the stored parameters with those in params, each kept as a string (an array as its
     * JSON text).
     */
    static void save(Context context, JSONObject params) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(key, String.valueOf(params.opt(key)));
        }
        editor.commit();
    }

    public static String get(String key, String defaultValue) {
        if (sContext == null) {
            return defaultValue;
        }
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
