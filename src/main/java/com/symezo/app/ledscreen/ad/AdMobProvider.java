/*
 * Shows AdMob interstitial ads through the AdProvider interface; its open-screen, banner and
 * app-wall methods do nothing. The first showSoptAd call creates the interstitial, keeps it in
 * mInterstitialAd and starts loading it. Later calls show it once it has loaded, or start a new
 * load if it is neither loaded nor loading. Each close starts a fresh load, so the next call can
 * show one at once.
 */
package com.symezo.app.ledscreen.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobProvider implements AdProvider {
    private static final String BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    private static final String INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private static final String TAG = AdMobProvider.class.getSimpleName();

    private Context mContext;
    InterstitialAd mInterstitialAd;

    public AdMobProvider(Context context) {
        mContext = context;
    }

    @Override
    public void showOpenScreenAd(Activity activity, View container, Class<?> target) {

    }

    @Override
    public void addBanner(ViewGroup container, Activity activity) {

    }

    @Override
    public void showSoptAd(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The first call shows nothing: it only creates the interstitial and starts loading it, so
        // an ad appears on a later call at the earliest.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.d(TAG, "广告打开");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "广告关闭");
                    // Reloading here lets the next showSoptAd call find isLoaded true and show
                    // straight away.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "广告加载完成");
                }
            });
        } else {
            // A load already in progress is left alone, and this call shows nothing.
            if (mInterstitialAd.isLoading()) {
                Log.d(TAG, "广告加载中...");
            } else if (mInterstitialAd.isLoaded()) {
                Log.d(TAG, "广告加载完，直接显示");
                mInterstitialAd.show();
            } else {
                Log.d(TAG, "广告没有加载，开始加载广告");
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }

    @Override
    public void showAppwall() {

    }
}
