/*
 * Shows splash, banner and interstitial ads through the com.qq.e ad SDK, using the app and
 * placement IDs held in its fields, and records ad events through Statistics and MobclickAgent. In
 * the splash flow both dismissal and the no-ad case call goToTarget, which starts the target
 * activity and finishes the current one. Banner and interstitial requests are sent fresh on every
 * call. The banner is added to the caller's container, and the interstitial is shown from its
 * receive callback. The app wall does nothing.
 */
package com.symezo.app.ledscreen.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.app.ledscreen.utils.Statistics;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

public class GDTAdProvider implements AdProvider {
    private static final String TAG = GDTAdProvider.class.getSimpleName();
    public static final String PROVIDER_NAME = "腾讯广告";

    /**
     * App ID shared by all three placements; each ad constructor takes it together with the
     * matching placement ID below.
     */
    private String mAppID = "YOUR_GDT_APP_ID";
    private String mBannerID = "YOUR_GDT_BANNER_ID";
    private String mSpotID = "YOUR_GDT_SPOT_ID";
    private String mSplashID = "YOUR_GDT_SPLASH_ID";

    /**
     * Used as the context for MobclickAgent events in the banner and interstitial listeners; the
     * splash flow uses the activity passed in instead.
     */
    private Activity mContext;

    public GDTAdProvider(Activity context) {
        mContext = context;
    }

    @Override
    public void showOpenScreenAd(final Activity activity, View container, final Class<?> target) {
        // The SplashAD is not kept. Everything after this runs through the listener, and both
        // onADDismissed and onNoAD go to the target, so the user moves on whether or not an ad is
        // shown.
        new SplashAD(activity, (ViewGroup) container, mAppID, mSplashID,
                new SplashADListener() {

                    @Override
                    public void onADClicked() {
                        Statistics.clickAdEvent(activity, PROVIDER_NAME);
                    }

                    @Override
                    public void onADDismissed() {
                        goToTarget(activity, target);
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADPresent() {
                        Statistics.openAdEvent(activity, PROVIDER_NAME);
                    }

                    @Override
                    public void onADTick(long tick) {
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        goToTarget(activity, target);
                        Statistics.noAdEvent(activity, PROVIDER_NAME);
                    }
                }, 0);
    }

    @Override
    public void showAppwall() {
    }

    /**
     * Finishing after starting the target removes the splash activity, so it is not left behind
     * the target.
     */
    private void goToTarget(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }

    @Override
    public void addBanner(ViewGroup container, Activity activity) {
        final BannerView bv = new BannerView(activity, ADSize.BANNER, mAppID, mBannerID);
        bv.setRefresh(30);
        bv.setADListener(new BannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                MobclickAgent.onEvent(mContext, "NoAD");
                Log.e(TAG,"onNoAD " + error.getErrorMsg());
            }

            @Override
            public void onADReceiv() {
                MobclickAgent.onEvent(mContext, "ShowAD");
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {
                MobclickAgent.onEvent(mContext, "CloseAD");
            }

            @Override
            public void onADClicked() {
                MobclickAgent.onEvent(mContext, "ClickAD");
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        /* 发起广告请求，收到广告数据后会展示出来 */
        bv.loadAD();
        // The close button is enabled, and closing the banner fires onADClosed, which logs
        // CloseAD.
        bv.setShowClose(true);
        // Added at full container width and wrapped height right after loadAD, so the view is
        // already in place before the ad data arrives.
        container.addView(bv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void showSoptAd(Activity activity) {
        // A new InterstitialAD is built on every call and is not stored; the listener reaches it
        // through the final local ad.
        final InterstitialAD ad = new InterstitialAD(activity, mAppID,
                mSpotID);
        ad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i(TAG, "onADReceive");
                // Shown as soon as it is received, so each showSoptAd call displays an ad whenever
                // one loads. A no-ad result is only logged.
                ad.show();
                MobclickAgent.onEvent(mContext, "ShowSpotAD");
            }

            @Override
            public void onNoAD(AdError error) {
                Log.e(TAG, "onNoAD " + error.getErrorMsg());
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                MobclickAgent.onEvent(mContext, "ClickSpotAD");
            }
        });
        ad.loadAD();
    }

}
