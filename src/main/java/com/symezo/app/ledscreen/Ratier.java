package com.symezo.app.ledscreen;

import android.app.Activity;

/**
 * Asks a user who has used the app for a while to rate it.
 */
public class Ratier {
    public static void rateApp(Activity activity) {
    }
}
