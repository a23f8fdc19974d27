/*
 * Sends analytics events through MobclickAgent. Each method puts the given name into a one-entry
 * attribute map under an event-specific key and logs it.
 */
package com.symezo.app.ledscreen.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Statistics {
    public static void menuEvent(Context context, String menuName) {
        HashMap<String, String> event = new HashMap<>();
        event.put("menu", menuName);
        MobclickAgent.onEvent(context, "MenuClick", event);
    }

    /**
     * The ad methods share the AdEvent id and differ only in the map key (OpenAd, ClickAd, NoAd).
     * Each then logs a second event with no attributes.
     */
    public static void openAdEvent(Context context, String adName) {
        HashMap<String, String> event = new HashMap<>();
        event.put("OpenAd", adName);
        MobclickAgent.onEvent(context, "AdEvent", event);
        MobclickAgent.onEvent(context, "SplashADShow");
    }

    public static void clickAdEvent(Context context, String adName) {
        HashMap<String, String> event = new HashMap<>();
        event.put("ClickAd", adName);
        MobclickAgent.onEvent(context, "AdEvent", event);
        MobclickAgent.onEvent(context, "SplashADClick");
    }

    /**
     * Same pattern for a missing ad, with NoAD as the second event.
     */
    public static void noAdEvent(Context context, String adName) {
        HashMap<String, String> event = new HashMap<>();
        event.put("NoAd", adName);
        MobclickAgent.onEvent(context, "AdEvent", event);
        MobclickAgent.onEvent(context, "NoAD");
    }
}
