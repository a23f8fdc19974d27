/*
 * Counts calls in its own "Ratier" preferences file and shows a three-button dialog once the count
 * reaches the threshold. "Later" resets the count, so the prompt waits for the threshold again.
 * "Rate" and "never" set a flag that stops all counting. The method is meant to be called once per
 * launch from a live activity.
 */
package com.symezo.app.ledscreen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks a user who has used the app for a while to rate it.
 */
public class Ratier {
    private static final String PREF_NAME = "Ratier";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_NEVER = "never";
    /**
     * The prompt comes on this launch, and again this many launches after each "later".
     */
    static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void rateApp(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, the method returns before counting, so the stored count stays
        // frozen.
        if (preferences.getBoolean(KEY_NEVER, false)) {
            return;
        }
        // The count is incremented before the check: the first call stores 1, and the fifth stores
        // 5 and shows the prompt. A dialog dismissed with back runs no listener, so the count
        // stays at or above 5 and the prompt returns on every later call.
        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once rated, the prompt is not shown again.
                        preferences.edit().putBoolean(KEY_NEVER, true).apply();
                        // The market: scheme is handled by an installed store app; the chooser
                        // lets the user pick one.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        activity.startActivity(Intent.createChooser(intent, ""));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting to 0 means the prompt comes back on the fifth call after this
                        // one.
                        preferences.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_NEVER, true).apply();
                    }
                })
                .show();
    }
}
