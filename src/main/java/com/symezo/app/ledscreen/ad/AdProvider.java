package com.symezo.app.ledscreen.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Common contract for ad networks: a splash ad that leads on to a target activity class, a banner
 * placed in a container, an interstitial, and an app wall.
 */
public interface AdProvider {
    //显示开屏广告
    void showOpenScreenAd(Activity activity,View container, Class<?> target);

    //显示横幅广告
    void addBanner(ViewGroup container, Activity activity);

    //显示插屏广告
    void showSoptAd(Activity activity);

    //显示推荐应用
    void showAppwall();
}
